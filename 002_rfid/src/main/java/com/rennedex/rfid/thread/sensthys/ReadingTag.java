package com.rennedex.rfid.thread.sensthys;

import com.google.gson.JsonArray;
import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.thread.impnj.ImpnjReadingTag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.DirectExchange;

import RFIDReader.RFIDReader_2;

/**
 * Reads one Sensthys reader for a docket: counts the distinct EPCs and keeps that count in the
 * docket's reader_status row for this reader, and sends the live message (all its EPCs as one
 * pallet) to the row's queues on every poll. Ends, stopping the read and closing the link, when
 * the row is stopped or gone, or when clickCalled is set.
 */
public class ReadingTag extends Thread {
	private static final Logger LOGGER = LoggerFactory.getLogger(ReadingTag.class);

	public static final int READER_PORT = 5000;
	// polls before the row, saved by the caller after start(), must have appeared
	private static final int ROW_WAIT_POLLS = 30;

	public volatile boolean clickCalled = false;

	// set at start-up by RabbitMQDirectConfig, as the callers make this thread with new
	public static AmqpTemplate amqpTemplate;
	public static DirectExchange directExchange;
	public static CameraDataDao cameraDataDao;

	String docket;
	String ip;
	String readpoint;
	String dockname;
	ReaderStatusRepository rsr;
	Set<String> epcs = ConcurrentHashMap.newKeySet();
	Date startTime = new Date();

	public ReadingTag(String docket, String ip, String readpoint, String dockname, ReaderStatusRepository rsr) {
		this.docket = docket;
		this.ip = ip;
		this.readpoint = readpoint;
		this.dockname = dockname;
		this.rsr = rsr;
	}

	@Override
	public void run() {
		RFIDReader_2 reader = null;
		try {
			reader = new RFIDReader_2(ip, READER_PORT);
			reader.SetTagReadCallback(info -> epcs.add(info.EPC));
			reader.StartContinuousRead();
			boolean seen = false;
			for (int polls = 0; !clickCalled; polls++) {
				Thread.sleep(1000);
				ReaderStatus rs = ImpnjReadingTag.findRow(rsr, docket, ip);
				if (rs == null) {
					if (seen || polls >= ROW_WAIT_POLLS) {
						break;
					}
					continue;
				}
				seen = true;
				if (rs.getReading() == 0) {
					break;
				}
				if (rs.getCount() != epcs.size()) {
					rsr.updateCount(rs.getId(), epcs.size());
				}
				publish(rs);
			}
		} catch (Exception e) {
			LOGGER.info("ReadingTag " + ip + ": " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.StopContinuousRead();
				} catch (Exception e) {
					LOGGER.info("ReadingTag stop " + ip + ": " + e.getMessage());
				}
				reader.Shutdown();
			}
		}
		LOGGER.info("ReadingTag " + ip + " ended for docket " + docket + " with " + epcs.size() + " tags");
	}

	private void publish(ReaderStatus rs) {
		try {
			JsonArray pallets = new JsonArray();
			if (!epcs.isEmpty()) {
				pallets.add(ImpnjReadingTag.pallet("1", epcs.size(), new SimpleDateFormat("HH:mm:ss").format(startTime)));
			}
			ImpnjReadingTag.publish(amqpTemplate, directExchange, cameraDataDao, rs, docket, dockname, startTime, pallets);
		} catch (Exception e) {
			LOGGER.info("ReadingTag publish " + ip + ": " + e.getMessage());
		}
	}
}
