package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class DocketLookupTest extends AppTest {
	@Autowired
	JdbcTemplate db;

	@Test
	void lookUpAndStoreDocket() throws Exception {
		loginAdmin();
		String body = get("/vpsDetails?docket=1000002").body();
		JsonElement expected = JsonParser.parseString(Files.readString(STUBS.resolve("feed-data.json")))
				.getAsJsonObject().getAsJsonObject("dockets").get("1000002");
		assertEquals(expected, JsonParser.parseString(body));

		// the page adds the docket, dock door and multi flag; a unique transfer number keeps runs apart. The
		// details, the docket and the summary are kept under the transfer number, which may differ from the docket.
		String docket = Long.toString(System.currentTimeMillis());
		String transfer = docket + "7";
		JsonObject data = JsonParser.parseString(body).getAsJsonObject();
		data.getAsJsonArray("transfers").get(0).getAsJsonObject().addProperty("TransferNo", "000" + transfer);
		data.addProperty("docket", docket);
		data.addProperty("dockdoor", "DD02");
		data.addProperty("multi", false);
		try {
			for (int i = 0; i < 2; i++) {
				assertEquals("{\"excepted\":\"12\",\"refTo\":\"SO-7001\"}", post("/docketDetailsStore", "jsonData", data.toString()).body());
			}
			// the second lookup of the day updates the row it stored, and adds to the summary's count
			assertEquals("1 12 PA-300 S200 Example Supplier SO-7001 CR01", db.queryForObject("select concat_ws(' ', count(*), "
					+ "max(transfer_qty), max(palletacct), max(consumer_from), max(consumer_name), max(ref_to), max(material_code)) "
					+ "from docket_details where docket = ?", String.class, transfer));
			assertEquals(db.queryForObject("select id from docket_details where docket = ?", Long.class, transfer),
					db.queryForObject("select docket_details from docket where docket = ?", Long.class, transfer));
			assertEquals("1 DD02 24", db.queryForObject("select concat_ws(' ', count(*), max(dockdoor), max(count)) from summary "
					+ "where docket = ?", String.class, transfer));
		} finally {
			db.update("delete from docket where docket like ?", docket + "%");
			db.update("delete from docket_details where docket like ?", docket + "%");
			db.update("delete from summary where docket like ?", docket + "%");
		}
	}
}
