package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.thread.sensthys.ReadingTag;

/** Reading a docket at a facility with Sensthys readers (the seed). */
class SensthysReadingTest extends AppTest {
	String docket = "S" + System.currentTimeMillis();
	// reading threads running before the test
	Set<Thread> before = readers();

	@BeforeAll
	static void reader() throws Exception {
		simulator("127.0.0.31", 5000, "127.0.0.31", "5000", "E20000000000000000000A01", "E20000000000000000000A02",
				"E20000000000000000000A03");
	}

	@AfterEach
	void end() {
		endDockets(docket, docket + "X");
	}

	int count() {
		return statusRepo.findAllByDocket(docket).get(0).getCount();
	}

	static Set<Thread> readers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ReadingTag).collect(Collectors.toSet());
	}

	boolean readerRunning() {
		return !before.containsAll(readers());
	}

	@Test
	void readsUntilClicked() throws Exception {
		loginAdmin();
		post("/syncdockdoor");
		device("DD01", "127.0.0.31");
		device("DD02", "127.0.0.33");
		startDocket(docket, "DD01");

		List<ReaderStatus> rows = statusRepo.findAllByDocket(docket);
		assertEquals(1, rows.size());
		assertEquals(1, rows.get(0).getReading());
		assertTrue(rows.get(0).getSessionid().startsWith("[\"DD01_"), rows.get(0).getSessionid());
		waitFor(() -> count() == 3, 20);
		assertEquals(3, count());
		// the page's live view gets the count, all tags as one pallet
		assertLivePallet(docket, "DD01", 3);

		// in use: another session gets no reader for the docket at another door, nor for another docket at this door
		HttpClient first = client;
		client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		loginAdmin();
		startDocket(docket, "DD02");
		startDocket(docket + "X", "DD01");
		client = first;
		assertEquals(1, statusRepo.findAllByDocket(docket).size());
		assertTrue(statusRepo.findAllByDocket(docket + "X").isEmpty());

		assertTrue(readerRunning());
		assertEquals("Clicked", get("/docketClick").body());
		waitFor(() -> !readerRunning(), 10);
		assertFalse(readerRunning(), "the reading thread ends");
	}
}
