/*
 * Runs a simulator holding two tags and checks continuous reads through RFIDReader_2. Starting
 * without a callback is refused, an inventory filter narrows the reads to one tag, and clearing
 * the filter returns both tags with their RSSI and antenna. Afterwards a direct ReadNextTag gives
 * up instead of blocking. The helper read sets a callback, reads for a while and stops, then waits
 * until no thread has a TagReadThread frame on its stack, so each read ends before the next filter
 * change.
 */
package RFIDReader;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InventoryTest {
	static final String EPC1 = "E20000000000000000000001";
	static final String EPC2 = "E20000000000000000000002";
	static Simulator simulator;

	@BeforeAll
	static void startSimulator() throws Exception {
		// Port 15104 differs from the ports of the other test classes, so each class talks only to
		// its own simulator.
		simulator = new Simulator("127.0.0.2", 15104, EPC1, EPC2);
	}

	@AfterAll
	static void stopSimulator() throws Exception {
		simulator.close();
	}

	@Test
	void continuousRead() throws Exception {
		RFIDReader_2 reader = simulator.connect();
		try {
			// A fresh reader has no callback yet, so StartContinuousRead must throw before any
			// read starts.
			assertThrows(RFIDReaderCallbackException.class, reader::StartContinuousRead);

			assertTrue(reader.SetInventoryFilter(Simulator.epcMask(EPC2)));
			assertEquals(Set.of(EPC2), read(reader).stream().map(tag -> tag.EPC).collect(Collectors.toSet()));

			assertTrue(reader.ClearInventoryFilter(false));
			List<TagReadInfo> tags = read(reader);
			TagReadInfo tag1 = tags.stream().filter(tag -> tag.EPC.equals(EPC1)).findFirst().orElseThrow();
			TagReadInfo tag2 = tags.stream().filter(tag -> tag.EPC.equals(EPC2)).findFirst().orElseThrow();
			assertEquals(-55.0, tag1.RSSI);
			assertEquals(0, tag1.antennaNumber);
			assertEquals(-60.0, tag2.RSSI);
			assertEquals(1, tag2.antennaNumber);

			// The receive timeout is finite again: waiting for a tag that never comes gives up.
			TagReadInfo none = assertTimeoutPreemptively(Duration.ofSeconds(15), reader::ReadNextTag);
			assertNull(none.EPC);
			assertEquals(-1, none.tagReadStatus, "not a tag");
		} finally {
			reader.Shutdown();
		}
	}

	/** Reads for a while through the callback, stops, and waits for the read thread to end. */
	static List<TagReadInfo> read(RFIDReader_2 reader) throws Exception {
		// CopyOnWriteArrayList, because the callback adds from the tag read thread while this
		// thread later reads the list.
		List<TagReadInfo> tags = new CopyOnWriteArrayList<>();
		reader.SetTagReadCallback(tags::add);
		assertTrue(reader.StartContinuousRead());
		// 600 ms of reading gives the simulator time to report its tags before the stop command.
		Thread.sleep(600);
		assertTrue(reader.StopContinuousRead());

		// Polls every 20 ms for up to 5 s; the read thread ends only after it takes the stop
		// reply.
		long deadline = System.currentTimeMillis() + 5000;
		while (readThreadRunning() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertFalse(readThreadRunning(), "the tag read thread is still running");
		assertFalse(tags.isEmpty());
		return tags;
	}

	/**
	 * Scans the stacks of all live threads for a TagReadThread frame; true while any of its run
	 * calls is still on a stack.
	 */
	static boolean readThreadRunning() {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().equals(TagReadThread.class.getName()));
	}
}
