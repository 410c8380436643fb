package com.impinj.octane;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Impinj reader SDK, which no registry serves: only the members that
 * ImpnjReadingTag calls. It talks to stubs/ReaderSimulator.java's Impinj mode (--impinj) over
 * TCP, one ASCII line per message:
 * <ul>
 * <li>client to reader: {@code SETTINGS <transmit power dBm> <receive sensitivity dBm>},
 * {@code START}, {@code STOP}; each is answered {@code OK} (anything else is a failure);</li>
 * <li>reader to client, from START until STOP: {@code TAG <EPC hex> <antenna port> <peak RSSI dBm>},
 * each handed to the tag report listener as a report of one tag.</li>
 * </ul>
 * isConnected() turns false when the link closes.
 */
public class ImpinjReader {
	public static final int DEFAULT_PORT = 5084;
	private static final int TIMEOUT_MS = 5000;

	private Socket socket;
	private OutputStream out;
	private volatile boolean connected = false;
	private volatile TagReportListener listener;
	private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

	public void connect(String host) throws OctaneSdkException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, DEFAULT_PORT), TIMEOUT_MS);
			out = socket.getOutputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			connected = true;
			Thread receiver = new Thread(() -> receive(in), "ImpinjReader " + host);
			receiver.setDaemon(true);
			receiver.start();
		} catch (IOException e) {
			throw new OctaneSdkException("cannot connect to " + host + ":" + DEFAULT_PORT + ": " + e.getMessage());
		}
	}

	public void disconnect() {
		connected = false;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public Settings queryDefaultSettings() {
		return new Settings();
	}

	public void applySettings(Settings settings) throws OctaneSdkException {
		command("SETTINGS " + settings.getTxPowerDbm() + " " + settings.getRxSensitivityDbm());
	}

	public void setTagReportListener(TagReportListener listener) {
		this.listener = listener;
	}

	public void start() throws OctaneSdkException {
		command("START");
	}

	public void stop() throws OctaneSdkException {
		command("STOP");
	}

	private void command(String line) throws OctaneSdkException {
		if (!connected) {
			throw new OctaneSdkException(line + ": not connected");
		}
		try {
			synchronized (this) {
				out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			String reply = replies.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
			if (!"OK".equals(reply)) {
				throw new OctaneSdkException(line + ": " + (reply == null ? "no answer" : reply));
			}
		} catch (IOException e) {
			throw new OctaneSdkException(line + ": " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new OctaneSdkException(line + ": interrupted");
		}
	}

	// Runs until the link closes: tag lines go to the listener, the rest are command replies.
	private void receive(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.startsWith("TAG ")) {
					replies.add(line);
					continue;
				}
				String[] words = line.split(" ");
				Tag tag = new Tag(words[1], Short.parseShort(words[2]), Double.parseDouble(words[3]));
				TagReportListener current = listener;
				if (current != null) {
					current.onTagReported(this, new TagReport(Collections.singletonList(tag)));
				}
			}
		} catch (IOException e) {
			// link closed
		} finally {
			connected = false;
		}
	}
}
