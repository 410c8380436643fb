/*
 * Tests the admin controls over running dockets and the scheduled auto close job by posting to the
 * app's endpoints, then checking reader status rows through statusRepo and site settings and
 * summary rows through JdbcTemplate. Before each test the user is signed in and DD06 is mapped to
 * the reader at 127.0.0.47. After each test every docket on the three test reader IPs is ended,
 * along with the test's own dockets, and DD06's keep-alive entry and the docket's tag and summary
 * rows are deleted.
 */
package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.google.gson.JsonObject;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.scheduler.AutoCloseRestart;

/** The admin screen's control of running dockets, and the daily auto close of auto close dockets (DD05, DD06). */
class SalvageTest extends AppTest {
	/**
	 * The time-based name keeps runs apart in shared tables, and other and third only append a
	 * letter, so the cleanup's "like docket%" also removes their summary rows.
	 */
	String docket = "V" + System.currentTimeMillis();
	String other = docket + "R";
	String third = docket + "T";

	@Autowired
	JdbcTemplate db;
	@Autowired
	AutoCloseRestart autoClose;

	@BeforeAll
	static void reader() throws Exception {
		simulator("127.0.0.47", 5000, "127.0.0.47", "5000", "E200000000000000000D0001", "E200000000000000000D0002");
	}

	@BeforeEach
	void signIn() throws Exception {
		signInAndSync();
		device("DD06", "127.0.0.47");
	}

	@AfterEach
	void end() throws Exception {
		// Dockets are gathered from the reader rows of the test IPs because restarts open VPS
		// dockets whose names the test never chose.
		List<String> dockets = statusRepo.findAll().stream()
				.filter(rs -> rs.getDevice() != null && List.of("127.0.0.47", "127.0.0.48", "127.0.0.49").contains(rs.getDevice().getIp()))
				.map(ReaderStatus::getDocket).collect(Collectors.toList());
		dockets.addAll(List.of(docket, other, third));
		endDockets(dockets.toArray(new String[0]));
		post("/deletekeepalive", "dock", "DD06");
		db.update("delete from tag_data where docket = ?", docket);
		db.update("delete from summary where docket like ?", docket + "%");
	}

	/** The reader rows of the DD06 reader. */
	List<ReaderStatus> readers() {
		return statusRepo.findAll().stream().filter(rs -> rs.getDevice() != null && "127.0.0.47".equals(rs.getDevice().getIp()))
				.collect(Collectors.toList());
	}

	/**
	 * Reads one site_setting value; queryForObject throws when no row or more than one row matches
	 * the name.
	 */
	String setting(String name) {
		return db.queryForObject("select value from site_setting where name = ?", String.class, name);
	}

	/** Starts the docket with auto close at DD06; with tags, one pallet over the E stray limit and a stray one. */
	int startAutoClose(boolean tags) throws Exception {
		startDocket(docket, "DD06", "acrdock", "on");
		// One more than the estray setting, so with estray 10 pallet P1 gets 11 tags, one over the
		// limit.
		int qty = Integer.parseInt(setting("estray")) + 1;
		if (tags) {
			// Each populate call adds tag rows for one pallet of the docket at DD06; P2 gets
			// three.
			String populate = "/handheldapi/testapi/populate/?docket=" + docket + "&dockdoor=DD06&both=rfid&tagType=none&pallet=";
			get(populate + docket + "P1&qty=" + qty);
			get(populate + docket + "P2&qty=3");
		}
		return qty;
	}

	@Test
	void removeAllLeavesAutoCloseDocketsToDeleteDocket() throws Exception {
		device("DD05", "127.0.0.48");
		startDocket(other, "DD05");
		startAutoClose(false);

		// Only a POST removes; a GET is refused with 405 and leaves both rows.
		assertEquals(405, get("/removeall").statusCode(), "a link removes nothing");
		assertEquals(2, statusRepo.findAllByDocket(other).size() + statusRepo.findAllByDocket(docket).size());
		assertTrue(post("/removeall").headers().firstValue("Location").orElse("").endsWith("/facility"));
		assertTrue(statusRepo.findAllByDocket(other).isEmpty());
		// The auto close docket's row outlives removeall and only deleteDocket removes it.
		assertEquals(1, statusRepo.findAllByDocket(docket).size());
		post("/deleteDocket", "id", docket);
		assertTrue(statusRepo.findAllByDocket(docket).isEmpty());
	}

	// The same docket reads on with new reading threads; the reader's newest keep-alive entry is used.
	@Test
	void resetReaderReadsTheSameDocketAgain() throws Exception {
		post("/keepalive", "kdockdoor", "DD06", "interval", "1", "threshold", "10", "email", "ops@example.com");
		post("/keepalive", "kdockdoor", "DD06", "interval", "2", "threshold", "10", "email", "ops@example.com");
		startAutoClose(false);
		// Waits until the reader has reported both of its tags before taking the row as a
		// baseline.
		waitFor(() -> readers().get(0).getCount() == 2, 20);
		ReaderStatus before = readers().get(0);

		assertEquals("{\"msg\":\"Success\"}", post("/resetReader", "id", docket).body());
		ReaderStatus after = statusRepo.findAllByDocket(docket).get(0);
		assertTrue(after.isAcrdock());
		// The reset keeps the docket's original start time.
		assertEquals(before.getStartTime(), after.getStartTime());
		// Setting the count back to 0 makes the next wait prove that the new reading threads count
		// again, rather than passing on the old count.
		statusRepo.updateCount(after.getId(), 0);
		waitFor(() -> readers().get(0).getCount() == 2, 20);
		assertEquals(2, readers().get(0).getCount(), "a reader reads the docket");
	}

	@Test
	void resetReaderWithoutKeepAliveReadsAgain() throws Exception {
		startAutoClose(false);
		assertEquals("{\"msg\":\"Success\"}", post("/resetReader", "id", docket).body());
		assertEquals(1, statusRepo.findAllByDocket(docket).size());
	}

	@Test
	void salvageStopSendsTheCountAndFreesTheDoor() throws Exception {
		int qty = startAutoClose(true);
		// Read before the stop, because the feed's order number is "VPS" plus this value.
		long counter = Long.parseLong(setting("counter"));

		assertEquals("{\"msg\":\"Success\"}", post("/salStopDocket", "id", docket).body());
		JsonObject feed = feedJson("transaction/", docket);
		// The quantity is qty alone, so the three tags of stray pallet P2 are not counted.
		assertEquals(qty, feed.get("quantity").getAsInt());
		assertEquals("VPS" + counter, feed.get("orderNumber").getAsString());
		assertEquals("Auto Close", feed.get("notes").getAsString());
		assertTrue(readers().isEmpty(), "nothing restarts");
	}

	// At an E dock door (DD03) the readers' keep-alive entries are updated where they have one
	@Test
	void salvageStopAtAnEDockWithoutKeepAlive() throws Exception {
		// DD03 has no keep-alive entry, and the stop must still succeed and remove the row.
		device("DD03", "127.0.0.48");
		startDocket(other, "DD03", "acrdock", "on");
		assertEquals("{\"msg\":\"Success\"}", post("/salStopDocket", "id", other).body());
		assertTrue(statusRepo.findAllByDocket(other).isEmpty());
	}

	@Test
	void salvageRestartGoesOnUnderTheNextVpsDocket() throws Exception {
		startAutoClose(false);
		// If counter is 41, the restart opens VPS41 and moves the setting to 42.
		long counter = Long.parseLong(setting("counter"));

		assertEquals("{\"msg\":\"Success\"}", post("/salreStartDocket", "id", docket).body());
		List<ReaderStatus> now = readers();
		assertEquals(1, now.size());
		assertEquals("VPS" + counter, now.get(0).getDocket());
		assertTrue(now.get(0).isAcrdock() && now.get(0).getReading() == 1);
		// The new docket records the old one with a "P" prefix as its pallet docket.
		assertEquals("P" + docket, now.get(0).getPalletdocket());
		assertEquals(String.valueOf(counter + 1), setting("counter"));
	}

	// The scheduled job closes the auto close dockets only, keeps each count as an approved summary of its
	// dock door and restarts the doors.
	@Test
	void freeReadersClosesAndRestartsAutoCloseDockets() throws Exception {
		device("DD05", "127.0.0.48");
		startDocket(other, "DD05");
		device("DD04", "127.0.0.49");
		startDocket(third, "DD04", "acrdock", "on");
		int qty = startAutoClose(true);

		autoClose.freeReaders();
		// other was started without auto close, so the job leaves its row.
		assertEquals(1, statusRepo.findAllByDocket(other).size());
		List<ReaderStatus> now = readers();
		assertEquals(1, now.size());
		assertTrue(now.get(0).getDocket().startsWith("VPS") && now.get(0).isAcrdock() && now.get(0).getReading() == 1);
		JsonObject feed = feedJson("transaction/", docket);
		assertEquals(qty, feed.get("quantity").getAsInt());
		assertEquals("Auto Close", feed.get("notes").getAsString());
		// The closed count is stored as a rerun, final and approved summary row.
		assertEquals(qty, db.queryForObject("select count from summary where docket = ? and rerun and finalprocess and isapproved",
				Integer.class, docket));
		String closed = "select dockdoor from summary where docket = ? and rerun and finalprocess and isapproved";
		assertEquals("DD06", db.queryForObject(closed, String.class, docket));
		assertEquals("DD04", db.queryForObject(closed, String.class, third));
	}
}
