package com.rennedex.rfid.thread.impnj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.impinj.octane.ImpinjReader;
import com.impinj.octane.OctaneSdkException;
import com.impinj.octane.Settings;
import com.impinj.octane.Tag;
import com.impinj.octane.TagReport;
import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.KeepaliveDao;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.dao.TagDataRepository;
import com.rennedex.rfid.domain.CameraData;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.Keepalive;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.domain.TagData;
import com.rennedex.rfid.helper.SendFeed;
import com.rennedex.rfid.helper.TagDataHelper;
import com.rennedex.rfid.helper.TagUniqueHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Reads one Impinj reader for a docket. init connects and applies the power and
 * sensitivity (isError when that fails); run() reads: each EPC new to the docket gets its pallet
 * from the shared TagUniqueHelper and is saved as a tag_data row, the count goes to the docket's
 * reader_status row for this reader and a live message to the row's queues. Ends, stopping the
 * read and disconnecting, when the row is stopped or gone, or when the reader drops and keepalive
 * is off or its reconnects run out.
 */
@Component("impnjReadingTag")
@Scope("prototype")
public class ImpnjReadingTag implements Runnable {
	private static final Logger LOGGER = LoggerFactory.getLogger(ImpnjReadingTag.class);

	// polls before the row, saved by the caller after execute(), must have appeared
	private static final int ROW_WAIT_POLLS = 30;

	public volatile boolean isError = false;

	@Autowired
	private AmqpTemplate amqpTemplate;

	@Autowired
	DirectExchange directExchange;

	@Autowired
	CameraDataDao cameraDataDao;

	@Autowired
	KeepaliveDao keepaliveDao;

	@Autowired
	FacilityRepository facilityRepo;

	String docket;
	String ip;
	String readpoint;
	String dockname;
	ReaderStatusRepository rsr;
	Devices device;
	String username;
	TagDataRepository tagDataRepo;
	String pallet_time;
	double power_level;
	TagUniqueHelper tuh;
	double sensitivity;
	String keepalive_dockdoor;
	int interval;
	int threshold;
	boolean keepalive_active;

	ImpinjReader reader;
	Date startTime;
	Set<String> epcs = ConcurrentHashMap.newKeySet();

	public void init(String docket, String ip, String readpoint, String dockname, ReaderStatusRepository rsr,
			Devices device, String username, TagDataRepository tagDataRepo, String pallet_time, double power_level,
			TagUniqueHelper tuh, double sensitivity, String keepalive_dockdoor, int interval, int threshold,
			boolean keepalive_active) {
		this.docket = docket;
		this.ip = ip;
		this.readpoint = readpoint;
		this.dockname = dockname;
		this.rsr = rsr;
		this.device = device;
		this.username = username;
		this.tagDataRepo = tagDataRepo;
		this.pallet_time = pallet_time;
		this.power_level = power_level;
		this.tuh = tuh;
		this.sensitivity = sensitivity;
		this.keepalive_dockdoor = keepalive_dockdoor;
		this.interval = interval;
		this.threshold = threshold;
		this.keepalive_active = keepalive_active;
		startTime = new Date();
		try {
			connect();
		} catch (OctaneSdkException e) {
			LOGGER.info("ImpnjReadingTag " + ip + ": " + e.getMessage());
			isError = true;
		}
	}

	private void connect() throws OctaneSdkException {
		reader = new ImpinjReader();
		reader.connect(ip);
		try {
			Settings settings = reader.queryDefaultSettings();
			settings.setTxPowerDbm(power_level);
			settings.setRxSensitivityDbm(sensitivity);
			reader.applySettings(settings);
			reader.setTagReportListener(this::onTagReported);
		} catch (OctaneSdkException e) {
			reader.disconnect();
			throw e;
		}
	}

	@Override
	public void run() {
		if (isError) {
			return;
		}
		try {
			reader.start();
			boolean seen = false;
			int failures = 0;
			long retryAt = 0;
			for (int polls = 0;; polls++) {
				Thread.sleep(1000);
				ReaderStatus rs = findRow(rsr, docket, ip);
				if (rs == null) {
					if (seen || polls >= ROW_WAIT_POLLS) {
						break;
					}
				} else {
					seen = true;
					if (rs.getReading() == 0) {
						break;
					}
				}
				if (!reader.isConnected()) {
					// reconnect every interval ms, at most threshold times in a row
					if (!keepalive_active || failures >= threshold) {
						LOGGER.info("ImpnjReadingTag " + ip + " dropped");
						break;
					}
					if (retryAt == 0) {
						retryAt = System.currentTimeMillis() + interval;
					} else if (System.currentTimeMillis() >= retryAt) {
						if (reconnect()) {
							failures = 0;
							retryAt = 0;
						} else {
							failures++;
							retryAt = System.currentTimeMillis() + interval;
						}
					}
					continue;
				}
				// publish on every poll: a tag is counted in epcs before its tag_data row is saved
				if (rs != null) {
					if (rs.getCount() != epcs.size()) {
						rsr.updateCount(rs.getId(), epcs.size());
					}
					publish(rs);
				}
			}
		} catch (Exception e) {
			LOGGER.info("ImpnjReadingTag " + ip + ": " + e.getMessage());
		} finally {
			try {
				if (reader.isConnected()) {
					reader.stop();
				}
			} catch (OctaneSdkException e) {
				LOGGER.info("ImpnjReadingTag stop " + ip + ": " + e.getMessage());
			}
			reader.disconnect();
		}
		LOGGER.info("ImpnjReadingTag " + ip + " ended for docket " + docket + " with " + epcs.size() + " tags");
	}

	// Called on the reader's receiving thread
	private void onTagReported(ImpinjReader r, TagReport report) {
		for (Tag tag : report.getTags()) {
			String epc = tag.getEpcHex();
			try {
				long now = System.currentTimeMillis();
				long pallet;
				boolean isNew;
				// the helper is shared by every reader of the docket: a tag is new once per docket
				synchronized (tuh) {
					isNew = !tuh.tags.containsKey(epc);
					pallet = tuh.setData(epc, Float.parseFloat(pallet_time), startTime.getTime(), now, now, tag.getAntennaPort(),
							tag.getPeakRssiDbm());
				}
				if (!epcs.add(epc) || !isNew) {
					continue;
				}
				TagData td = new TagData();
				td.setDocket(docket);
				td.setDockdoor(dockname);
				td.setPallet(Long.toString(pallet));
				td.setEpc(epc);
				td.setAntenna(String.valueOf(tag.getAntennaPort()));
				td.setRssi(String.valueOf(tag.getPeakRssiDbm()));
				td.setStartTime(new Date(now));
				td.setEndTime(new Date(now));
				td.setDevice(device.getId());
				tagDataRepo.save(td);
			} catch (Exception e) {
				LOGGER.info("ImpnjReadingTag tag " + epc + ": " + e.getMessage());
			}
		}
	}

	private boolean reconnect() {
		reader.disconnect();
		try {
			connect();
			reader.start();
		} catch (OctaneSdkException e) {
			LOGGER.info("ImpnjReadingTag reconnect " + ip + ": " + e.getMessage());
			return false;
		}
		LOGGER.info("ImpnjReadingTag " + ip + " reconnected");
		try {
			Keepalive keepalive = keepaliveDao.findByType("reader", ip);
			keepalive.setKadate(new Date());
			keepaliveDao.save(keepalive);
			if (keepalive.isSendfeed()) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SendFeed.sendKAFeed("reconnected", keepalive.getEmail(), keepalive.getName(), ip, sdf.format(new Date()),
						facilityRepo.getOneFacility().getName());
			}
		} catch (Exception e) {
			LOGGER.info("ImpnjReadingTag keepalive " + ip + ": " + e.getMessage());
		}
		return true;
	}

	private void publish(ReaderStatus rs) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			JsonArray pallets = new JsonArray();
			for (TagDataHelper tg : tagDataRepo.findPalletCount(docket, startTime)) {
				pallets.add(pallet("" + tg.getPallet(), tg.getCount(), sdf.format(tg.getStartTime())));
			}
			publish(amqpTemplate, directExchange, cameraDataDao, rs, docket, dockname, startTime, pallets);
		} catch (Exception e) {
			LOGGER.info("ImpnjReadingTag publish " + ip + ": " + e.getMessage());
		}
	}

	public static JsonObject pallet(String pallet, long count, String time) {
		JsonObject inner = new JsonObject();
		inner.addProperty("pallet", pallet);
		inner.addProperty("count", "" + count);
		inner.addProperty("time", time);
		return inner;
	}

	// The live message, built as OnProcessController builds pallet_data, to each of the row's queues.
	// Also sent by the Sensthys thread.
	public static void publish(AmqpTemplate amqpTemplate, DirectExchange directExchange, CameraDataDao cameraDataDao,
			ReaderStatus rs, String docket, String dockname, Date startTime, JsonArray pallets) {
		JsonObject obj = new JsonObject();
		obj.addProperty("docket", docket);
		obj.add("pallets", pallets);

		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonArray video = new JsonArray();
		for (CameraData cd : cameraDataDao.getAllByDockdoorTime(utc.format(startTime), dockname)) {
			JsonObject inner = new JsonObject();
			inner.addProperty("pallet", cd.getPallet());
			inner.addProperty("count", cd.getQty());
			inner.addProperty("time", utc.format(cd.getStime()));
			video.add(inner);
		}
		obj.add("video_data", video);
		obj.addProperty("process", "both");

		for (JsonElement queue : JsonParser.parseString(rs.getSessionid()).getAsJsonArray()) {
			amqpTemplate.convertAndSend(directExchange.getName(), queue.getAsString(), obj.toString());
		}
	}

	// The docket's reader_status row of the reader at ip, or null. Also used by the Sensthys thread.
	public static ReaderStatus findRow(ReaderStatusRepository rsr, String docket, String ip) {
		for (ReaderStatus rs : rsr.findAllByDocket(docket)) {
			if (rs.getDevice() != null && ip.equals(rs.getDevice().getIp())) {
				return rs;
			}
		}
		return null;
	}
}
