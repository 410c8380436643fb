// ReaderSimulator: a stand-in for one RFID reader device, for tries and tests. It plays the
// reader protocol that the RFIDReader library (RFIDReader_2 over RFIDReaderComm_2) speaks over
// TCP, answering from state it keeps, so the library, its example and its tests run without a
// reader. With --impinj first it plays an Impinj reader instead, for the SDK stand-in in
// stubs/octane (see the end of this comment).
//
// Run:  java stubs/ReaderSimulator.java [--impinj] [<bind-address> [<port> [<EPC hex> ...]]]
//       defaults: 127.0.0.1 5000 E20000000000000000000001 E20000000000000000000002
//       (port 5084 with --impinj)
//
// Frames, each direction: 1 byte subsystem (0 controller, 1 module), 1 byte command code,
// 2 bytes payload length (high byte first), then the payload. Each command is answered with a
// frame of the same subsystem and command code; a reply status byte of 1 means success.
// CONTINUOUS_TAG_READ (module 0x82) gets no direct answer: the tags are reported again and again
// in 0x82 frames (PC, EPC, RSSI x10 signed, antenna) until STOP_CONTINUOUS_READ (module 0x8C),
// answered with the single byte 0xAB. REBOOT_READER (controller 0xF0) closes the connection.
// Tag operations report errors at reply byte 1: 1 no tag, 2 memory overrun, 3 bank locked,
// 4 wrong password.
//
// Impinj mode: one ASCII line per message. SETTINGS <transmit dBm> <receive dBm>, START and STOP
// are each answered OK (anything else ERROR). From START until STOP the tags are reported again
// and again as TAG <EPC hex> <antenna port 1-2> <peak RSSI dBm> lines; no TAG line follows the OK
// of STOP.

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

public class ReaderSimulator {
	static final int CONTROLLER = 0, MODULE = 1;
	static final int IMPINJ_PORT = 5084;
	static final int CONTINUOUS_TAG_READ = 0x82, STOP_CONTINUOUS_READ = 0x8C, REBOOT_READER = 0xF0;
	static final byte[] OK = { 1 }, FAILED = { 0 };

	// One simulated tag: memory banks 0 reserved (kill and access password), 1 EPC (CRC, PC,
	// EPC), 2 TID, 3 user; a lock flag per bank.
	static class Tag {
		byte[][] banks = new byte[4][];
		boolean[] locked = new boolean[4];
		boolean killed = false;
		int index;

		Tag(int index, byte[] epc) {
			this.index = index;
			banks[0] = new byte[8];
			banks[1] = new byte[4 + epc.length];
			int pc = (epc.length / 2) << 11;
			banks[1][2] = (byte) (pc >> 8);
			banks[1][3] = (byte) pc;
			System.arraycopy(epc, 0, banks[1], 4, epc.length);
			banks[2] = new byte[] { (byte) 0xE2, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) index };
			banks[3] = new byte[16];
		}

		int password(int offset) {
			return toInt(banks[0], offset, 4);
		}

		// PC, EPC, RSSI (tenths of dBm, signed), antenna
		byte[] report() {
			byte[] frame = Arrays.copyOfRange(banks[1], 2, banks[1].length + 3);
			int rssiX10 = -550 - 50 * index;
			frame[frame.length - 3] = (byte) (rssiX10 >> 8);
			frame[frame.length - 2] = (byte) rssiX10;
			frame[frame.length - 1] = (byte) (index % 2);
			return frame;
		}

		// Impinj mode: EPC hex, antenna port (1-based), peak RSSI dBm
		String impinjReport() {
			StringBuilder epc = new StringBuilder();
			for (int idx = 4; idx < banks[1].length; ++idx) {
				epc.append(String.format("%02X", banks[1][idx]));
			}
			return "TAG " + epc + " " + (index % 2 + 1) + " " + (-55.0 - 5 * index);
		}
	}

	final String bindAddress;
	final int bindPort;
	final List<Tag> tags = new ArrayList<>();
	final Set<String> listening = new HashSet<>();
	Map<String, byte[]> config;
	Map<String, byte[]> saved;
	byte[] errors;
	boolean impinj = false;

	public static void main(String[] args) throws IOException {
		boolean impinj = args.length > 0 && args[0].equals("--impinj");
		if (impinj) {
			args = Arrays.copyOfRange(args, 1, args.length);
		}
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : impinj ? IMPINJ_PORT : 5000;
		List<String> epcs = args.length > 2 ? Arrays.asList(args).subList(2, args.length)
				: Arrays.asList("E20000000000000000000001", "E20000000000000000000002");
		ReaderSimulator sim = new ReaderSimulator(host, port, epcs);
		sim.impinj = impinj;
		sim.listen(InetAddress.getByName(host), port);
	}

	ReaderSimulator(String bindAddress, int bindPort, List<String> epcs) {
		this.bindAddress = bindAddress;
		this.bindPort = bindPort;
		for (String epc : epcs) {
			tags.add(new Tag(tags.size(), hex(epc)));
		}
		config = defaults();
		saved = copy(config);
		// two seeded errors: when (4 bytes), code, data1, data2 (2 bytes each)
		errors = new byte[] { 2, 0, 0, 0x0E, 0x10, 0x01, 0x01, (byte) 0xFF, (byte) 0xFB, 0x00, 0x07, 0, 0, 0x1C, 0x20, 0x02, 0x03, 0x01, 0x2C,
				(byte) 0xFF, (byte) 0xFF };
	}

	Map<String, byte[]> defaults() {
		Map<String, byte[]> c = new HashMap<>();
		c.put("name", Arrays.copyOf("Dock Door 1".getBytes(StandardCharsets.UTF_8), 32));
		byte[] ipv4 = new byte[19];
		try {
			System.arraycopy(InetAddress.getByName(bindAddress).getAddress(), 0, ipv4, 0, 4);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		ipv4[4] = (byte) 255;
		ipv4[17] = (byte) (bindPort >> 8);
		ipv4[18] = (byte) bindPort;
		c.put("ipv4", ipv4);
		c.put("heartbeat", new byte[16]);
		c.put("locator", new byte[] { 0 });
		c.put("24v", new byte[] { 0, 0 });
		c.put("gpio", new byte[] { 1, 0x0F, 0 });
		c.put("readGap", new byte[] { 0x01, (byte) 0xF4, 0x00, 0x32 });
		c.put("sequence", new byte[] { 4, 0, 1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		c.put("modulePower", new byte[] { 0, 0, 0x0B, (byte) 0xB8, 0x0B, (byte) 0xB8 });
		byte[] antennaPowers = new byte[20];
		for (int ant = 0; ant < 4; ++ant) {
			antennaPowers[ant * 5] = (byte) ant;
			antennaPowers[ant * 5 + 1] = 0x0B;
			antennaPowers[ant * 5 + 2] = (byte) 0xB8;
			antennaPowers[ant * 5 + 3] = 0x0B;
			antennaPowers[ant * 5 + 4] = (byte) 0xB8;
		}
		c.put("antennaPowers", antennaPowers);
		c.put("activeAntenna", new byte[] { 1 });
		c.put("gen2", new byte[] { 0x01, 0x40, (byte) 0xFD, 0x14, 0, 0, 0, 0 });
		c.put("searchMode", new byte[] { 0x02 });
		c.put("linkParams", new byte[] { 0x02 });
		c.put("tempSetup", new byte[] { 0x00, 0x3C, 0x00, 0x0A, 0x11, (byte) 0xC6, 0x17, 0x70 });
		c.put("filter", new byte[6]);
		return c;
	}

	static Map<String, byte[]> copy(Map<String, byte[]> from) {
		Map<String, byte[]> to = new HashMap<>();
		for (Map.Entry<String, byte[]> entry : from.entrySet()) {
			to.put(entry.getKey(), entry.getValue().clone());
		}
		return to;
	}

	// *************************************************************************
	// command dispatch: returns the reply payload
	// *************************************************************************
	synchronized byte[] controllerCommand(int command, byte[] p) {
		switch (command) {
		case 0x00: return new byte[] { 1, 2, 0 }; // GET_HARDWARE_ID
		case 0x02: return new byte[] { 2, 5, 1 }; // GET_FIRMWARE_ID
		case 0x06: return config.get("locator");
		case 0x08: return set("locator", p);
		case 0x0A: return "SIM0001\0".getBytes(StandardCharsets.UTF_8); // GET_SERIAL_NUMBER
		case 0x10: return config.get("ipv4");
		case 0x12: return setIPv4(p);
		case 0x14: return config.get("heartbeat");
		case 0x16: return set("heartbeat", p);
		case 0x1A: config = defaults(); return OK; // RESET_TO_DEFAULT_CONFIG
		case 0x1C: config = copy(saved); listenOn(config.get("ipv4")); return OK; // RESTORE_SAVED_CONFIG
		case 0x1E: saved = copy(config); return OK; // SAVE_CURRENT_CONFIG
		case 0x20: return config.get("24v");
		case 0x22: return set("24v", p);
		case 0x60: return config.get("readGap");
		case 0x62: return set("readGap", p);
		case 0x64: return config.get("sequence");
		case 0x66: return set("sequence", p);
		case 0x68: return config.get("modulePower");
		case 0x6A: return set("modulePower", p);
		case 0x70: return config.get("tempSetup");
		case 0x72: return set("tempSetup", p);
		case 0xA0: return config.get("name");
		case 0xA2: return p.length > 32 ? FAILED : set("name", Arrays.copyOf(p, 32));
		case 0xA4: return Arrays.copyOf("SIM-4 UHF Dock Door Reader".getBytes(StandardCharsets.UTF_8), 64); // GET_READER_TYPE
		case 0xA8: return new byte[] { 0x01 }; // GET_READER_CONFIG: 4 antennas
		case 0xE0: return errors;
		case 0xE2: errors = new byte[] { 0 }; return OK;
		default: return FAILED;
		}
	}

	synchronized byte[] moduleCommand(int command, byte[] p) {
		byte active = config.get("activeAntenna")[0];
		switch (command) {
		case 0x00: return new byte[] { 3, 1, 0 }; // GET_MODULE_HARDWARE_ID
		case 0x02: return new byte[] { 4, 0, 2 }; // GET_MODULE_FIRMWARE_ID
		case 0x04: return new byte[] { 0x00, 0x01, (byte) 0xE2, 0x40 }; // GET_MODULE_ID
		case 0x10: // SET_ANTENNA_POWER: 0, antenna, read power, write power
			if (p[1] < 0 || p[1] > 3) {
				return FAILED;
			}
			System.arraycopy(p, 2, config.get("antennaPowers"), p[1] * 5 + 1, 4);
			return OK;
		case 0x12: return concat(OK, config.get("antennaPowers"));
		case 0x20: return set("gen2", Arrays.copyOf(p, 8));
		case 0x22: return config.get("gen2");
		case 0x28: return set("activeAntenna", new byte[] { p[2] });
		case 0x2A: return new byte[] { 1, active };
		case 0x2E: return new byte[] { 1, 0x08 }; // GET_REGION_SETTING: FCC
		case 0x32: return (active == 1 || active == 2) ? new byte[] { 1, 0x01, 0x20 } : new byte[] { 1, (byte) 0xFF, (byte) 0xFF };
		case 0x34: return new byte[] { 1, 0x09, (byte) 0xC4 }; // GET_MODULE_TEMP: 25.00
		case 0x3A: return new byte[] { 0 }; // GET_TEMP_PROTECT: off
		case 0x46: return set("gpio", new byte[] { 1, p[0], p[1] });
		case 0x48: return config.get("gpio");
		case 0x52: return set("linkParams", new byte[] { p[2] });
		case 0x54: return new byte[] { 1, 0, config.get("linkParams")[0] };
		case 0x64: return new byte[] { 1, (byte) 0xFD, 0x12 }; // GET_ENV_RSSI: -75.0
		case 0x6A: return set("searchMode", new byte[] { p[1] });
		case 0x6C: return new byte[] { 1, config.get("searchMode")[0] };
		case 0x6E: return set("filter", p);
		case 0x84: return readTagData(p);
		case 0x86: return writeTagData(p);
		case 0x88: return lockTag(p);
		case 0x8A: return killTag(p);
		default: return FAILED;
		}
	}

	byte[] set(String key, byte[] value) {
		config.put(key, value.clone());
		return OK;
	}

	byte[] setIPv4(byte[] p) {
		if (!listenOn(p)) {
			return FAILED;
		}
		return set("ipv4", p);
	}

	// *************************************************************************
	// tags
	// *************************************************************************
	// The tags that a mask of the given bank/start bit/bit length selects; every live tag for a
	// bit length of 0.
	List<Tag> select(int bank, int startBit, int bitLength, byte[] mask, int maskOffset) {
		List<Tag> found = new ArrayList<>();
		for (Tag tag : tags) {
			boolean matches = !tag.killed && (bitLength == 0 || startBit + bitLength <= tag.banks[bank].length * 8);
			for (int bit = 0; matches && bit < bitLength; ++bit) {
				matches = bit(tag.banks[bank], startBit + bit, 0) == bit(mask, bit, maskOffset);
			}
			if (matches) {
				found.add(tag);
			}
		}
		return found;
	}

	static int bit(byte[] buf, int bit, int byteOffset) {
		return (buf[byteOffset + bit / 8] >> (7 - bit % 8)) & 1;
	}

	synchronized List<Tag> inventory() {
		byte[] f = config.get("filter");
		return select(f[1] & 0x03, toInt(f, 2, 2), toInt(f, 4, 2), f, 6);
	}

	// Tag command header: password (4), mask bank (1), start bit (2), bit length (2), mask bytes.
	// Runs op on the selected tag and the first byte after the header, once the password matches
	// the tag's password word (0 kill, 4 access); else answers error 1 (no tag) or 4 (password).
	byte[] withTag(byte[] p, int passwordWord, BiFunction<Tag, Integer, byte[]> op) {
		int bitLength = toInt(p, 7, 2);
		List<Tag> found = select(p[4] & 0x03, toInt(p, 5, 2), bitLength, p, 9);
		if (found.isEmpty()) {
			return tagError(1);
		}
		if (toInt(p, 0, 4) != found.get(0).password(passwordWord)) {
			return tagError(4);
		}
		return op.apply(found.get(0), 9 + (bitLength + 7) / 8);
	}

	static byte[] tagError(int code) {
		return new byte[] { 0, (byte) code };
	}

	byte[] readTagData(byte[] p) {
		return withTag(p, 4, (tag, at) -> {
			byte[] bank = tag.banks[p[at] & 0x03];
			int start = toInt(p, at + 1, 2) * 2, length = toInt(p, at + 3, 2) * 2;
			if (start + length > bank.length) {
				return tagError(2);
			}
			return concat(new byte[] { 1, 0, p[at + 3], p[at + 4] }, Arrays.copyOfRange(bank, start, start + length));
		});
	}

	byte[] writeTagData(byte[] p) {
		return withTag(p, 4, (tag, at) -> {
			int bankNumber = p[at] & 0x03;
			int start = toInt(p, at + 1, 2) * 2, length = toInt(p, at + 3, 2) * 2;
			if (start + length > tag.banks[bankNumber].length) {
				return tagError(2);
			}
			if (tag.locked[bankNumber]) {
				return tagError(3);
			}
			System.arraycopy(p, at + 5, tag.banks[bankNumber], start, length);
			return new byte[] { 1, 0 };
		});
	}

	// Lock word: mask bits 19-10 and action bits 9-0, two per area: kill password, access
	// password, EPC, TID, user. A set mask pair applies the pair's write-lock action bit.
	byte[] lockTag(byte[] p) {
		return withTag(p, 4, (tag, at) -> {
			int lockWord = toInt(p, at, 3);
			int[] areaBank = { 0, 0, 1, 2, 3 };
			for (int area = 0; area < 5; ++area) {
				if (((lockWord >> (18 - 2 * area)) & 0x03) != 0) {
					tag.locked[areaBank[area]] = ((lockWord >> (9 - 2 * area)) & 0x01) != 0;
				}
			}
			return new byte[] { 1, 0 };
		});
	}

	byte[] killTag(byte[] p) {
		return withTag(p, 0, (tag, at) -> {
			tag.killed = true;
			return new byte[] { 1, 0 };
		});
	}

	// *************************************************************************
	// network
	// *************************************************************************
	// Listens on the address and port of a 19-byte IPv4 setting too; false if that fails.
	synchronized boolean listenOn(byte[] ipv4) {
		try {
			listen(InetAddress.getByAddress(Arrays.copyOf(ipv4, 4)), toInt(ipv4, 17, 2));
			return true;
		} catch (IOException ex) {
			System.out.println("ReaderSimulator: cannot listen there: " + ex);
			return false;
		}
	}

	synchronized void listen(InetAddress address, int port) throws IOException {
		String where = address.getHostAddress() + ":" + port;
		if (!listening.add(where)) {
			return;
		}
		ServerSocket server;
		try {
			server = new ServerSocket(port, 50, address);
		} catch (IOException ex) {
			listening.remove(where);
			throw ex;
		}
		System.out.println("ReaderSimulator: " + (impinj ? "Impinj " : "") + "RFID reader stand-in listening on " + where + " with " + tags.size() + " tag(s)");
		new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					new Thread(impinj ? new ImpinjConnection(socket) : new Connection(socket)).start();
				} catch (IOException ex) {
					System.out.println("ReaderSimulator: accept failed: " + ex);
					return;
				}
			}
		}).start();
	}

	// One client connection: reads command frames and answers them.
	class Connection implements Runnable {
		final Socket socket;
		OutputStream out;
		volatile boolean reading = false;
		Thread readThread = null;

		Connection(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				out = s.getOutputStream();
				while (true) {
					int subsystem = in.readUnsignedByte();
					int command = in.readUnsignedByte();
					byte[] payload = new byte[in.readUnsignedShort()];
					in.readFully(payload);

					if (subsystem == MODULE && command == CONTINUOUS_TAG_READ) {
						startReading();
					} else if (subsystem == MODULE && command == STOP_CONTINUOUS_READ) {
						stopReading();
						send(MODULE, STOP_CONTINUOUS_READ, new byte[] { (byte) 0xAB });
					} else if (subsystem == CONTROLLER && command == REBOOT_READER) {
						break;
					} else if (subsystem == CONTROLLER) {
						send(subsystem, command, controllerCommand(command, payload));
					} else {
						send(subsystem, command, moduleCommand(command, payload));
					}
				}
			} catch (IOException | InterruptedException ex) {
				// connection closed
			} finally {
				reading = false;
			}
		}

		void startReading() {
			if (reading) {
				return;
			}
			reading = true;
			readThread = new Thread(() -> {
				try {
					while (reading) {
						for (Tag tag : inventory()) {
							if (!reading) {
								break;
							}
							report(tag);
							Thread.sleep(50);
						}
						Thread.sleep(10);
					}
				} catch (IOException | InterruptedException ex) {
					reading = false;
				}
			});
			readThread.start();
		}

		void stopReading() throws InterruptedException {
			reading = false;
			if (readThread != null) {
				readThread.join();
			}
		}

		void report(Tag tag) throws IOException {
			send(MODULE, CONTINUOUS_TAG_READ, tag.report());
		}

		void send(int subsystem, int command, byte[] payload) throws IOException {
			byte[] frame = concat(new byte[] { (byte) subsystem, (byte) command, (byte) (payload.length >> 8), (byte) payload.length }, payload);
			synchronized (this) {
				out.write(frame);
				out.flush();
			}
		}
	}

	// One client connection in Impinj mode: reads command lines and answers them.
	class ImpinjConnection extends Connection {
		ImpinjConnection(Socket socket) {
			super(socket);
		}

		@Override
		public void run() {
			try (Socket s = socket) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
				out = s.getOutputStream();
				String line;
				while ((line = in.readLine()) != null) {
					String[] words = line.trim().split(" +");
					if (words[0].equals("SETTINGS") && words.length == 3) {
						System.out.println("ReaderSimulator: Impinj settings: transmit " + words[1] + " dBm, receive " + words[2] + " dBm");
						send("OK");
					} else if (words[0].equals("START")) {
						send("OK");
						startReading();
					} else if (words[0].equals("STOP")) {
						stopReading();
						send("OK");
					} else {
						send("ERROR " + line);
					}
				}
			} catch (IOException | InterruptedException ex) {
				// connection closed
			} finally {
				reading = false;
			}
		}

		@Override
		void report(Tag tag) throws IOException {
			send(tag.impinjReport());
		}

		void send(String line) throws IOException {
			synchronized (this) {
				out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		}
	}

	// *************************************************************************
	// helpers
	// *************************************************************************
	static int toInt(byte[] buf, int offset, int length) {
		int value = 0;
		for (int idx = offset; idx < offset + length; ++idx) {
			value = (value << 8) | (buf[idx] & 0xff);
		}
		return value;
	}

	static byte[] concat(byte[] first, byte[] second) {
		byte[] both = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, both, first.length, second.length);
		return both;
	}

	static byte[] hex(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int idx = 0; idx < bytes.length; ++idx) {
			bytes[idx] = (byte) Integer.parseInt(text.substring(idx * 2, idx * 2 + 2), 16);
		}
		return bytes;
	}
}
