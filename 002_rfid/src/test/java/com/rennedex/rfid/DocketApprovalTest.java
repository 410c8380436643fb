package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennedex.rfid.dao.ManualChangedDao;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.domain.Summary;

/** Stopping a docket at dock door DD02, approving its count and what follows. */
class DocketApprovalTest extends AppTest {
	/**
	 * A millisecond timestamp keeps dockets apart across runs; JUnit builds a new instance per
	 * test, so each test gets its own value.
	 */
	String docket = "A" + System.currentTimeMillis();
	/**
	 * Only the cancel test starts this docket, but cleanup ends it either way.
	 */
	String other = docket + "B";

	@Autowired
	ManualChangedDao summaryRepo;

	@BeforeEach
	void start() throws Exception {
		signInAndSync();
		// The device has to be registered at the door before the docket is started there.
		device("DD02", "127.0.0.34");
		startDocket(docket, "DD02");
	}

	@AfterEach
	void end() throws Exception {
		endDockets(docket, other);
		Files.deleteIfExists(Paths.get(docket + ".pdf\\"));
	}

	/**
	 * Counts are sent as strings and may be blank; the door goes as display name "Dock Door 2"
	 * plus code DD02.
	 */
	HttpResponse<String> stop(String expected, String camera, String rfid, String actual) throws Exception {
		return post("/docketStop", "palletdocket", "P" + docket, "docket", docket, "dockdoor", "Dock Door 2", "dockname", "DD02",
				"exceptedCount", expected, "cameraCount", camera, "rfidCount", rfid, "actualCount", actual);
	}

	String feed(String path) throws Exception {
		return feed(path, docket);
	}

	JsonObject sent(String path) throws Exception {
		return feedJson(path, docket);
	}

	JsonObject palletinfo() {
		return JsonParser.parseString(summaryRepo.getByDocketTime(docket).getPalletinfo()).getAsJsonObject();
	}

	@Test
	void stopWithinToleranceAutoApproves() throws Exception {
		// The session id holds a JSON array whose first string is the live-count queue name. It is
		// read before the stop, which changes the row.
		String queue = JsonParser.parseString(statusRepo.findAllByDocket(docket).get(0).getSessionid()).getAsJsonArray().get(0).getAsString();
		// 5 % of 30 is 1.5, rounded up: 28..32 is approved
		stop("30", "0", "3", "32");

		ReaderStatus row = statusRepo.findAllByDocket(docket).get(0);
		assertEquals(0, row.getReading());
		assertNotNull(row.getEndTime());
		JsonObject sent = sent("transaction/");
		// The quantity sent is the actual count 32, not the RFID count 3.
		assertEquals(32, sent.get("quantity").getAsInt());
		assertEquals("RP02", sent.get("readPoint").getAsString());
		assertTrue(sent.get("notes").getAsString().contains("Auto Approved"));
		sent("docketDetails/");
		// Spring AMQP returns null properties for a queue that does not exist.
		assertNull(amqpAdmin.getQueueProperties(queue), "the live-count queue is deleted");
	}

	@Test
	void stopWithBlankActualCount() throws Exception {
		// A blank actual count must still answer 200 and end the reading.
		assertEquals(200, stop("30", "0", "3", "").statusCode());
		assertEquals(0, statusRepo.findAllByDocket(docket).get(0).getReading());
	}

	@Test
	void stopOutsideToleranceWaitsForManualApproval() throws Exception {
		// 33 lies outside 28..32, so nothing is sent yet; the summary is marked stopped and keeps
		// the RFID count.
		stop("30", "0", "33", "33");
		assertNull(feed("transaction/"));
		assertTrue(summaryRepo.getByDocketTime(docket).isIsstop());
		assertEquals("33", palletinfo().get("rfidCount").getAsString());

		// Manual approval sends manualCount 31 with the notes, while palletinfo's finalCount
		// records the posted count 33. The summary is then marked approved and the docket's status
		// rows are removed.
		assertEquals("Success", post("/docketSummary", "docket", docket, "count", "33", "manualCount", "31", "notes", "Checked",
				"readPoint", "RP02").body());
		JsonObject sent = sent("transaction/");
		assertEquals(31, sent.get("quantity").getAsInt());
		assertEquals("Checked", sent.get("notes").getAsString());
		assertEquals("NO", summaryRepo.getByDocketTime(docket).getUnapproved());
		assertEquals("33", palletinfo().get("finalCount").getAsString());
		assertTrue(statusRepo.findAllByDocket(docket).isEmpty());
	}

	@Test
	void palletCountsExtraPalletsAndPdf() throws Exception {
		// an older summary of the docket after the time too: the newest is changed
		Summary older = new Summary();
		older.setDocket(docket);
		older.setDate(new Date(System.currentTimeMillis() - 60000));
		older.setPalletinfo("{}");
		summaryRepo.save(older);
		String query = "&docket=" + docket + "&count=7&time=";
		// The year-2000 time is before both summaries, so only the newest summary gets "early".
		assertEquals("done!", get("/manualChanged?pallet=early" + query + "2000-01-01%2000:00:00").body());
		get("/manualChanged?pallet=late" + query + "2999-01-01%2000:00:00");
		assertEquals("7", palletinfo().get("early").getAsString());
		assertNull(palletinfo().get("late"), "only a summary dated at or after the given time changes");

		stop("30", "0", "0", "10");
		String extra = "/extraPallet?docket=" + docket + "&palletdocket=P" + docket + "&order_refno=O" + docket + "&readPoint=RP02";
		// All-zero or blank pallet fields answer "/" and send nothing.
		assertEquals("/", post(extra + "&palletA=0&palletB=&palletC=0&palletD=0").body());
		assertNull(feed("extra"), "no extra pallets, nothing sent");
		// Trace: palletA 2 is sent as LoscamA 2, and palletD 0 is sent as LoscamD 0. palletC 1 is
		// stored in palletinfo as CHEPA 1. The order reference gains a "_P" suffix, and the pallet
		// account PA-300 comes from the docket, since it is not posted here.
		post(extra + "&palletA=2&palletB=&palletC=1&palletD=0");
		JsonObject sent = sent("extra");
		assertEquals("2", sent.get("LoscamA").getAsString());
		assertEquals("0", sent.get("LoscamD").getAsString());
		assertEquals("O" + docket + "_P", sent.get("order_refno").getAsString());
		assertEquals("PA-300", sent.get("palletacc").getAsString());
		assertEquals("1", palletinfo().getAsJsonObject("extra_pallet").get("CHEPA").getAsString());

		HttpResponse<String> pdf = get("/openpdf?docket=" + docket + "&dockdoor=Dock%20Door%202");
		assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").orElse(""));
		// A PDF body starts with "%PDF", so this checks the content itself and not only the
		// header.
		assertTrue(pdf.body().startsWith("%PDF"));
	}

	@Test
	void cancelFreesTheDockDoor() throws Exception {
		post("/cancel", "palletdocket", "P" + docket, "docket", docket, "dockdoor", "Dock Door 2", "dockname", "DD02",
				"palletacc", "PA-300", "crateacc", "", "ordernumber", "O" + docket);
		assertTrue(statusRepo.findAllByDocket(docket).isEmpty());
		assertTrue(summaryRepo.getByDocketTime(docket, 0).isIscancel());

		// Starting another docket on DD02 succeeds only because the cancel removed the first
		// docket's status rows.
		startDocket(other, "DD02");
		assertEquals(1, statusRepo.findAllByDocket(other).size());
	}
}
