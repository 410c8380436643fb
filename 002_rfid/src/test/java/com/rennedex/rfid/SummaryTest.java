package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennedex.rfid.dao.ManualChangedDao;
import com.rennedex.rfid.domain.Summary;

/** The summary and unapproved pages over stopped dockets, approving from them and reading a docket again. */
class SummaryTest extends AppTest {
	static final long DAY = 24 * 3600 * 1000L;
	String docket = "Y" + System.currentTimeMillis();

	@Autowired
	ManualChangedDao summaryRepo;
	@Autowired
	JdbcTemplate db;

	@BeforeAll
	static void reader() throws Exception {
		simulator("127.0.0.44", 5000, "127.0.0.44", "5000", "E200000000000000000C0001", "E200000000000000000C0002");
	}

	@BeforeEach
	void signIn() throws Exception {
		signInAndSync();
	}

	@AfterEach
	void end() throws Exception {
		endDockets(docket);
		post("/deletekeepalive", "dock", "DD07");
		db.update("delete from summary where docket like ?", docket + "%");
	}

	/** A summary row of the docket (with a suffix) at Dock Door 5, stopped unless "open". */
	void summary(String suffix, long age, String palletinfo, String... flags) {
		List<String> f = List.of(flags);
		db.update("insert into summary (docket, dockdoor, date, isstop, processed, isapproved, rerun, unapproved, ordernumber, palletinfo)"
				+ " values (?, ?, ?, ?, 1, ?, ?, 'YES', ?, ?)", docket + suffix, f.contains("salvage") ? "Salvage 1" : "Dock Door 5",
				new Date(System.currentTimeMillis() - age), !f.contains("open"), f.contains("approved"), f.contains("rerun"),
				"O" + docket, palletinfo);
	}

	void rows() {
		summary("", 0, "{\"actualCount\":\"9\",\"manual_override\":0}");
		summary("A", 0, "{}", "approved");
		summary("R", 0, "{}", "rerun");
		summary("O", 0, "{}", "open");
		summary("D", 3 * DAY, "{}");
	}

	void assertListed(String page, String... listed) {
		for (String suffix : List.of("", "A", "R", "O", "D")) {
			assertEquals(List.of(listed).contains(suffix), page.contains(docket + suffix + "<"), "docket" + suffix + " listed");
		}
	}

	static String day(long age) {
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
		f.setTimeZone(TimeZone.getTimeZone("Australia/Melbourne"));
		return f.format(new Date(System.currentTimeMillis() - age));
	}

	/** The page's table row of the docket, from its docket cell on; fails when there is none. */
	static String row(String page, String docket) {
		int row = page.indexOf("<td>" + docket + "</td>");
		assertTrue(row > 0, page);
		return page.substring(row, page.indexOf("</tr>", row));
	}

	static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	// Stopped dockets of the day (or of the days asked for, MM/dd/yyyy), not approved nor read again.
	@Test
	void summaryListsStoppedDockets() throws Exception {
		rows();
		String page = get("/summary").body();
		assertListed(page, "");
		// approved with no manual count (stored as 0): the final count is left blank, which approves the total
		String row = row(page, docket);
		assertFalse(row.contains("(override)"), row);
		assertTrue(row.contains("name=\"count\" value=\"\""), row);
		assertListed(get("/fetchSummaryDate?startDate=" + day(3 * DAY) + "&endDate=" + day(0)).body(), "", "D");
		assertListed(get("/fetchSummaryDate?startDate=" + day(0) + "&endDate=" + day(0)).body(), "");
	}

	@Test
	void finalApproveSendsTheCount() throws Exception {
		summary("", 1000, "{\"actualCount\":\"6\",\"palletacc\":\"PA-300\"}");
		summary("O", 0, "{}", "open");
		String[] form = { "docket", docket, "count", "8", "dockname", "Dock Door 5", "lA", "2", "lD", "0", "cA", "0", "cD", "0",
				"palletdocket", "" };
		assertEquals("{\"msg\":\"success\"}", post("/postFinalApprove", form).body());
		JsonObject feed = feedJson("transaction/", docket);
		assertEquals(8, feed.get("quantity").getAsInt());
		assertEquals("RP05", feed.get("readPoint").getAsString());
		assertEquals("O" + docket, feed.get("orderNumber").getAsString());
		assertEquals("2", feedJson("extra", docket).get("LoscamA").getAsString());
		List<Summary> rows = summaryRepo.getByDocketMul(docket);
		assertTrue(rows.get(1).isIsapproved());
		assertTrue(rows.get(0).isFinalprocess());
		assertEquals("8", json(rows.get(0).getPalletinfo()).get("manual_override").getAsString());

		form[1] = docket + "O";
		assertEquals("{\"msg\":\"fail\"}", post("/postFinalApprove", form).body(), "a docket not stopped is not approved");
		assertNull(feed("transaction/", docket + "O"));
	}

	// No final count: the total is approved, and the approval is kept
	@Test
	void finalApproveWithoutCountSendsTheTotal() throws Exception {
		summary("", 1000, "{\"actualCount\":\"6\",\"palletacc\":\"PA-300\"}");
		assertEquals("{\"msg\":\"success\"}", post("/postFinalApprove", "docket", docket, "count", "", "dockname", "Dock Door 5",
				"lA", "0", "lD", "0", "cA", "0", "cD", "0", "palletdocket", "").body());
		assertEquals(6, feedJson("transaction/", docket).get("quantity").getAsInt());
		assertEquals(2, summaryRepo.getByDocketMul(docket).size());
	}

	String[] counts(String... more) {
		List<String> args = new ArrayList<>(List.of("docket", docket, "count", "", "total", "6", "lA", "1", "lD", "0", "cA", "0",
				"cD", "0", "palletdocket", "", "rfid", "6", "camera", "0", "excepted", "6", "palletacc", "", "ordernumber", ""));
		args.addAll(List.of(more));
		return args.toArray(new String[0]);
	}

	@Test
	void restartSendsTheTotalAndMarksTheDocketRerun() throws Exception {
		summary("", 1000, "{}");
		post("/restart.html", counts("dockname", "Dock Door 5", "crateacc", ""));
		JsonObject feed = feedJson("transaction/", docket);
		assertEquals(6, feed.get("quantity").getAsInt(), "no manual count: the total");
		assertEquals(" Before Restarting Docket Approval", feed.get("notes").getAsString());
		assertTrue(summaryRepo.getByDocketTime(docket).isRerun());
	}

	// The form names the door by its name in "dockname" and by its code in "dockdoor". At an E dock
	// (DD07) the readers' keep-alive entries are marked to restart.
	@Test
	void rerunDocketReadsAgain() throws Exception {
		device("DD07", "127.0.0.44");
		post("/keepalive", "kdockdoor", "DD07", "interval", "1", "threshold", "10", "email", "ops@example.com");
		summary("", 1000, "{\"crateacc\":\"CR-1\",\"fusion\":\"6\",\"finalCount\":\"6\"}");
		assertEquals(200, post("/rerundocket.html", counts("dockname", "Dock Door 7", "dockdoor", "DD07")).statusCode());
		String session = session();
		Summary s = summaryRepo.getByDocketTime(docket);
		assertFalse(s.isProcessed());
		assertEquals("CR-1", json(s.getPalletinfo()).get("crateacc").getAsString());
		assertEquals("1", json(s.getPalletinfo()).getAsJsonObject("extra_pallet").get("LoscamA").getAsString());
		assertEquals("6", json(s.getPalletinfo()).get("fusion").getAsString());
		assertEquals("[\"DD07_" + session + "\"]", statusRepo.findAllByDocket(docket).get(0).getSessionid());
		assertNotNull(amqpAdmin.getQueueProperties("DD07_" + session));
		assertEquals(1, db.queryForObject("select autorestart from keepalive where ip = '127.0.0.44'", Integer.class));
		waitFor(() -> statusRepo.findAllByDocket(docket).get(0).getCount() == 2, 20);
		assertEquals(2, statusRepo.findAllByDocket(docket).get(0).getCount());
	}

	// A summary with no fusion nor final count (as a multiple docket's), at an E dock whose reader has no keep-alive entry
	@Test
	void rerunDocketWithoutFinalCountNorKeepAlive() throws Exception {
		device("DD07", "127.0.0.44");
		summary("", 1000, "{}");
		assertEquals(200, post("/rerundocket.html", counts("dockname", "Dock Door 7", "dockdoor", "DD07")).statusCode());
		assertEquals(1, statusRepo.findAllByDocket(docket).size());
	}

	// Salvage doors are left out; the extra pallets come from the summary's extra_pallet; a summary that
	// cannot be read is left out alone.
	@Test
	void unapprovedListsTodaysDocketsWithTheirExtraPallets() throws Exception {
		summary("U", 0, "not json", "open");
		summary("", 1000, "{\"actualCount\":\"6\",\"extra_pallet\":{\"LoscamA\":\"7\",\"LoscamD\":\"8\",\"CHEPA\":\"9\",\"CHEPD\":\"3\"}}",
				"open");
		summary("S", 0, "{}", "open", "salvage");
		summary("D", 3 * DAY, "{}", "open");

		String page = get("/unapproved").body().replaceAll(">\\s+<", "><");
		String cells = row(page, docket);
		assertTrue(cells.contains("<td>RP05</td>") && cells.contains("<td>7</td><td>8</td><td>9</td><td>3</td>"), cells);
		assertFalse(page.contains(docket + "S") || page.contains(docket + "D"));
	}
}
