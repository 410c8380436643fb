/*
 * Queues several dockets on dock door DD02 and receives them together. Dockets are queued with
 * /multipledockets and removed with /removeFromQueue. Reading the door marks the queue processed,
 * and stopping one docket stops every queued one. Counts for all of them are then stored at once
 * with /storemulticount. After each test, the second docket is ended and any DD02 queue row is
 * deleted, so every test starts without a queue.
 */
package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennedex.rfid.dao.ManualChangedDao;
import com.rennedex.rfid.dao.MultipleDocketDao;
import com.rennedex.rfid.domain.MultipleDocket;
import com.rennedex.rfid.domain.Summary;

/** Several dockets queued on dock door DD02 and received together. */
class MultipleDocketsTest extends AppTest {
	/**
	 * Timestamp names keep runs apart; the second is derived from the first.
	 */
	String first = "M" + System.currentTimeMillis();
	String second = first + "B";

	@Autowired
	MultipleDocketDao multiRepo;
	@Autowired
	ManualChangedDao summaryRepo;

	@BeforeEach
	void signIn() throws Exception {
		signInAndSync();
	}

	@AfterEach
	void end() {
		endDockets(second);
		MultipleDocket queue = multiRepo.getByDockdoor("DD02");
		if (queue != null) {
			multiRepo.delete(queue);
		}
	}

	/**
	 * Pallet account, crate account and order number are fixed. The answer has a running "count"
	 * and a "jObj" string holding the queued dockets.
	 */
	JsonObject queue(String docket, int count) throws Exception {
		return JsonParser.parseString(post("/multipledockets", "docket", docket, "palletacc", "PA-300", "palletdocket", "P" + docket,
				"dockdoor", "DD02", "count", "" + count, "ordernumber", "O" + docket, "crateacc", "CA-1").body()).getAsJsonObject();
	}

	/**
	 * "jObj" is JSON text inside a string, so it is parsed a second time.
	 */
	static JsonArray dockets(JsonObject answer) {
		return JsonParser.parseString(answer.get("jObj").getAsString()).getAsJsonArray();
	}

	@Test
	void queueAndRemove() throws Exception {
		queue(first, 10);
		JsonObject answer = queue(second, 5);
		// 10 plus 5 gives the total of 15.
		assertEquals(15, answer.get("count").getAsInt());
		assertEquals(2, dockets(answer).size());
		Summary summary = summaryRepo.getByDocketTime(first);
		assertTrue(summary.isIsmulti());
		assertFalse(summary.isProcessed());
		assertEquals("Dock Door 2", summary.getDockdoor());

		answer = JsonParser.parseString(post("/removeFromQueue", "docket", first, "dockdoor", "DD02").body()).getAsJsonObject();
		// Removing the first docket leaves the second docket's count, 5.
		assertEquals(5, answer.get("count").getAsInt());
		assertEquals(1, dockets(answer).size());
		assertEquals(second, dockets(answer).get(0).getAsJsonObject().get("docket").getAsString());
	}

	@Test
	void readingAQueuedDockDoorReceivesEveryDocket() throws Exception {
		queue(first, 10);
		device("DD02", "127.0.0.35");
		startDocket(second, "DD02");
		// The live-count queue name is taken from the session id's first element.
		String queue = JsonParser.parseString(statusRepo.findAllByDocket(second).get(0).getSessionid()).getAsJsonArray().get(0).getAsString();
		MultipleDocket multi = multiRepo.getByDockdoor("DD02");
		assertTrue(multi.isProcessed());
		assertTrue(multi.getDockets().contains(second));

		// A blank expected count is accepted; stopping the second docket also stops the first.
		post("/docketStop", "palletdocket", "P" + second, "docket", second, "dockdoor", "Dock Door 2", "dockname", "DD02",
				"exceptedCount", "", "cameraCount", "0", "rfidCount", "12", "actualCount", "12");
		assertTrue(summaryRepo.getByDocketTime(first).isIsstop(), "every queued docket is stopped");

		// "count" carries the queue's id, each docket name maps to its approved count, and "la"
		// plus a name gives that docket's LoscamA extra pallets. Trace: first gets 9 with 2
		// pallets, second gets 4 with none.
		JsonObject counts = new JsonObject();
		counts.addProperty("count", multi.getId());
		counts.addProperty(first, "9");
		counts.addProperty(second, "4");
		counts.addProperty("la" + first, "2");
		assertEquals("{\"msg\":\"Data Processed Successfully\"}", post("/storemulticount", "dockets", counts.toString()).body());
		amqpAdmin.deleteQueue(queue);

		JsonObject sent = feedJson("transaction/", first);
		assertEquals(9, sent.get("quantity").getAsInt());
		assertEquals("RP02", sent.get("readPoint").getAsString());
		assertEquals(4, feedJson("transaction/", second).get("quantity").getAsInt());
		// The crate account CA-1 posted when queueing is sent as consumerFrom.
		assertEquals("CA-1", feedJson("docketDetails/", first).get("consumerFrom").getAsString());
		assertEquals("2", feedJson("extra", first).get("LoscamA").getAsString());
		assertNull(feed("extra", second), "no extra pallets, nothing sent");
		JsonObject palletinfo = JsonParser.parseString(summaryRepo.getByDocketTime(first).getPalletinfo()).getAsJsonObject();
		// The approved count 9 is recorded in palletinfo as manual_override.
		assertEquals("9", palletinfo.get("manual_override").getAsString());
		assertTrue(statusRepo.findAllByDocket(second).isEmpty());
		assertNull(multiRepo.getByDockdoor("DD02"), "the queue is done");
	}

	// A docket with no summary gets one, and its extra pallets are sent with the queue's pallet account
	@Test
	void docketWithoutSummaryGetsOne() throws Exception {
		queue(first, 10);
		// Deletes the summary that queueing created, so /storemulticount must create a new one.
		summaryRepo.delete(summaryRepo.getByDocketTime(first));
		JsonObject counts = new JsonObject();
		counts.addProperty("count", multiRepo.getByDockdoor("DD02").getId());
		counts.addProperty(first, "9");
		counts.addProperty("la" + first, "2");
		post("/storemulticount", "dockets", counts.toString());

		// The extra pallets carry the queue's pallet account PA-300.
		assertEquals("PA-300", feedJson("extra", first).get("palletacc").getAsString());
		JsonObject palletinfo = JsonParser.parseString(summaryRepo.getByDocketTime(first).getPalletinfo()).getAsJsonObject();
		assertEquals("2", palletinfo.getAsJsonObject("extra_pallet").get("LoscamA").getAsString());
	}
}
