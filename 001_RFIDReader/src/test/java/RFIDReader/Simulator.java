/*
 * Starts the reader simulator as a child java process bound to a host and port with the given
 * EPCs, and waits until the port accepts a connection. It then gives tests a way to connect, to
 * stop the process and to build EPC masks. The script path ../stubs is resolved against the
 * working directory.
 */
package RFIDReader;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs stubs/ReaderSimulator.java the way a user does, as its own java process.
 */
class Simulator implements AutoCloseable {
	final String host;
	final int port;
	private final Process process;

	Simulator(String host, int port, String... epcs) throws Exception {
		this.host = host;
		this.port = port;
		// Uses the running JVM's java launcher in source-file mode, so the simulator runs without
		// a separate compile step.
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				Paths.get("..", "stubs", "ReaderSimulator.java").toAbsolutePath().normalize().toString(), host, Integer.toString(port)));
		command.addAll(Arrays.asList(epcs));
		// inheritIO sends the simulator's output to the test's console.
		process = new ProcessBuilder(command).inheritIO().start();

		// Retries a connect every 100 ms for up to 30 s; a probe that connects is closed at once
		// and the constructor returns.
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket probe = new Socket(host, port)) {
				return;
			} catch (IOException ex) {
				// If the process died or the time ran out, the process is stopped before failing,
				// so none is left running.
				if (!process.isAlive() || System.currentTimeMillis() > deadline) {
					close();
					throw new IllegalStateException("The simulator did not start on " + host + ":" + port);
				}
				Thread.sleep(100);
			}
		}
	}

	RFIDReader_2 connect() {
		return new RFIDReader_2(host, port);
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		// Waits for the exit, so the process has ended before close returns.
		process.waitFor();
	}

	/**
	 * Two hex digits per byte, so "E2" gives the first byte 0xE2; an odd trailing digit is
	 * dropped.
	 */
	static byte[] hex(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int idx = 0; idx < bytes.length; ++idx) {
			bytes[idx] = (byte) Integer.parseInt(text.substring(idx * 2, idx * 2 + 2), 16);
		}
		return bytes;
	}

	/** A mask selecting one tag by its 96-bit EPC. */
	static TagMask epcMask(String epc) {
		TagMask mask = new TagMask();
		mask.maskBank = 1;
		// Bank 1 from bit 32 for 96 bits; a 24-digit hex EPC gives exactly the 12 mask bytes.
		mask.maskStartBitAddress = 32;
		mask.maskBitLength = 96;
		mask.mask = hex(epc);
		return mask;
	}
}
