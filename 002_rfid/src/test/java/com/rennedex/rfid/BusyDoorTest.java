/*
 * Tests the list of busy dock doors, freeing one, and the processing page joining a docket's live
 * counts, against two reader simulators started once for the whole class. A typical test saves
 * devices at a dock door, starts a docket there, and waits until the reader_status counts reach
 * the simulators' tag totals. It then calls the endpoints and checks the answers, database rows,
 * feed posts and queue names. After each test the dockets are ended and their camera, details and
 * summary rows deleted.
 */
package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.*;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennedex.rfid.domain.ReaderStatus;

/** Busy dock doors (DD04, DD05, DD07): listing them, freeing one, the in-process page joining the live counts. */
class BusyDoorTest extends AppTest {
	/**
	 * A fresh timestamped docket per test instance; the last test also uses this value with "E"
	 * appended, which the cleanup covers.
	 */
	String docket = "B" + System.currentTimeMillis();

	@Autowired
	JdbcTemplate db;

	@BeforeAll
	static void readers() throws Exception {
		// The simulator at .41 holds three EPCs and the one at .42 holds two, which gives the
		// totals start() waits for; AppTest's @AfterAll stops both.
		simulator("127.0.0.41", 5000, "127.0.0.41", "5000", "E200000000000000000B0001", "E200000000000000000B0002",
				"E200000000000000000B0003");
		simulator("127.0.0.42", 5000, "127.0.0.42", "5000", "E200000000000000000B0004", "E200000000000000000B0005");
	}

	@BeforeEach
	void signIn() throws Exception {
		signInAndSync();
	}

	@AfterEach
	void end() {
		// Ending the dockets deletes their reader rows and live-count queues; the summary delete
		// uses a LIKE pattern so it also matches the "E" docket.
		endDockets(docket, docket + "E");
		db.update("delete from camera_data where tag = ?", docket);
		db.update("delete from docket_details where docket = ?", docket);
		db.update("delete from summary where docket like ?", docket + "%");
	}

	void start(String... readers) throws Exception {
		for (String ip : readers) {
			device("DD04", ip);
		}
		startDocket(docket, "DD04", "crateacc", "CR-1");
		// Two readers give 3 + 2 = 5 tags; one reader is always .41 in these tests, giving 3.
		// waitFor returns after 20 s without failing, so a count that never arrives shows up in
		// later assertions.
		int tags = readers.length == 2 ? 5 : 3;
		waitFor(() -> statusRepo.findAllByDocket(docket).stream().mapToInt(ReaderStatus::getCount).sum() == tags, 20);
	}

	List<JsonObject> busy() throws Exception {
		List<JsonObject> list = new ArrayList<>();
		// The list holds every busy door, so only this docket's entries are kept; doors left busy
		// by other dockets do not change the counts.
		JsonParser.parseString(post("/getBusyDockDoor").body()).getAsJsonObject().getAsJsonArray("data").forEach(e -> {
			if (e.getAsJsonObject().get("docket").getAsString().equals(docket)) {
				list.add(e.getAsJsonObject());
			}
		});
		return list;
	}

	String summary(String key) {
		// json_value reads one field of the palletinfo JSON of the stopped summary row, for
		// example the path "$.rfidCount".
		return db.queryForObject("select json_value(palletinfo, ?) from summary where docket = ? and isstop = 1", String.class,
				"$." + key, docket);
	}

	// Two readers on one door: listed once, their counts summed, the door's camera rows counted once.
	@Test
	void releaseSendsTheCountsAndFreesTheDoor() throws Exception {
		start("127.0.0.41", "127.0.0.42");
		List<JsonObject> listed = busy();
		assertEquals(1, listed.size());
		assertEquals("Dock Door 4", listed.get(0).get("dockname").getAsString());
		assertEquals("DD04", listed.get(0).get("dockdoor").getAsString());
		assertEquals("O" + docket, listed.get(0).get("ordernumber").getAsString());
		assertFalse(listed.get(0).get("isAuto").getAsBoolean());

		// Camera rows at RP04 (quantity 4) and RP05 (quantity 9); the expected cameraCount of 4
		// shows only the door's own read point is counted.
		for (String[] row : new String[][] { { "RP04", "4" }, { "RP05", "9" } }) {
			db.update("insert into camera_data (readpoint, tag, qty, status, stime) values (?, ?, ?, 'tender', ?)", row[0], docket,
					row[1], new Date());
		}
		db.update("insert into docket_details (docket, ref_to, transfer_qty, issue_date) values (?, ?, 20, ?)", docket,
				"SO-" + docket, new Date());

		// The quantity of 5 that follows is both readers' counts summed, and orderNumber comes
		// from the docket_details ref_to inserted above.
		assertEquals("{\"docket\":\"Dock Door 4\",\"Reader\":\"Released!\"}", post("/releaseBusyDockDoor", "docket", docket).body());
		assertTrue(statusRepo.findAllByDocket(docket).isEmpty());
		assertTrue(busy().isEmpty());
		JsonObject feed = feedJson("transaction/", docket);
		assertEquals(5, feed.get("quantity").getAsInt());
		assertEquals("SO-" + docket, feed.get("orderNumber").getAsString());
		assertTrue(feed.get("messageId").getAsString().startsWith(docket + " "));
		assertEquals("20", feedJson("docketDetails/", docket).get("transferQty").getAsString());
		assertEquals("5", summary("rfidCount"));
		assertEquals("4", summary("cameraCount"), "the door's camera rows since the start");
	}

	@Test
	void releaseWithoutDocketDetailsAutoApproves() throws Exception {
		start("127.0.0.41");
		post("/releaseBusyDockDoor", "docket", docket);
		// With no docket_details row, the order number falls back to the "O" value startDocket
		// posted, and the crate account passed as an extra pair becomes consumerFrom.
		JsonObject feed = feedJson("transaction/", docket);
		assertEquals(3, feed.get("quantity").getAsInt());
		assertEquals(docket + " O" + docket, feed.get("messageId").getAsString() + " " + feed.get("orderNumber").getAsString());
		assertEquals("Auto Approved By Freeing Readers", feed.get("notes").getAsString());
		assertEquals("CR-1", feedJson("docketDetails/", docket).get("consumerFrom").getAsString(), "the crate account");
	}

	List<String> queues(String docket) {
		List<String> names = new ArrayList<>();
		// The sessionid column holds a JSON array of queue names for each reader row.
		statusRepo.findAllByDocket(docket).forEach(rs -> JsonParser.parseString(rs.getSessionid()).getAsJsonArray()
				.forEach(q -> names.add(q.getAsString())));
		return names;
	}

	// Another session opening the page gets its own queue on the docket's readers, once; at an E dock
	// with no docket posted, the page takes the auto close docket reading there.
	@Test
	void processingPageJoinsTheLiveCounts() throws Exception {
		device("DD05", "127.0.0.43");
		device("DD07", "127.0.0.45");
		startDocket(docket, "DD05");
		startDocket(docket + "E", "DD07", "acrdock", "on");
		// A new client opens a second session, different from the one that started the dockets.
		client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		loginAdmin();
		String session = session();

		String[] page = { "docket", docket, "dockdoor", "Dock Door 5", "dockname", "DD05", "time", "2000-01-01 00:00:00",
				"palletdocket", "P" + docket, "ordernumber", "O" + docket };
		post("/docketProcessing", page);
		// Posting the page twice must add only one queue: two in total, the one from starting the
		// docket and this session's, appended second.
		post("/docketProcessing", page);
		assertEquals(2, queues(docket).size(), queues(docket).toString());
		assertEquals("DD05_" + session, queues(docket).get(1));
		assertNotNull(amqpAdmin.getQueueProperties("DD05_" + session));

		// With an empty docket, the page at DD07 finds the docket started there with acrdock on
		// and adds this session's queue to it.
		post("/docketProcessing", "docket", "", "dockdoor", "Dock Door 7", "dockname", "DD07", "time", "2000-01-01 00:00:00",
				"palletdocket", "", "ordernumber", "");
		assertTrue(queues(docket + "E").contains("DD07_" + session), queues(docket + "E").toString());
	}
}
