/*
 * Drives the admin endpoints through the running app while signed in as admin, and checks each
 * effect straight in the database with JdbcTemplate rather than through the pages. The sync tests
 * post to the sync jobs, which read from the feed server that AppTest starts on port 8443, and
 * compare the resulting rows with that feed's data. All tests share one database, so each test
 * puts back what it changes, usually in a finally block, so that later tests still see the seeded
 * facility, settings and devices.
 */
package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.http.HttpClient;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.rennedex.rfid.dao.DevicesRepository;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.helper.FeedConstants;

class AdminTest extends AppTest {
	/**
	 * The exact body the admin endpoints answer on success; comparing the whole body means any
	 * extra field in the answer fails the test.
	 */
	static final String OK = "{\"msg\":\"success\"}";

	@Autowired
	JdbcTemplate db;
	@Autowired
	DevicesRepository devices;

	/**
	 * JUnit makes a new test instance, and so a new HttpClient with an empty cookie store, for
	 * each test, so the admin session must be opened again every time.
	 */
	@BeforeEach
	void signIn() throws Exception {
		loginAdmin();
	}

	/**
	 * queryForObject throws when the query finds zero rows or more than one, so a missing or
	 * duplicated row fails the test with an exception instead of giving null.
	 */
	String one(String sql, Object... args) {
		return db.queryForObject(sql, String.class, args);
	}

	// A second sync takes the update branch: stale rows get the feed's values again.
	@Test
	void syncFacilityDockDoorsAndReadPoints() throws Exception {
		for (String job : List.of("/syncfacility", "/syncdockdoor", "/syncreadpoint")) {
			assertEquals(OK, post(job).body());
		}
		// Spoils rows the first sync wrote; if the second sync skipped rows that already exist,
		// the assertions below would still read 'stale'.
		db.update("update warehouse set name = 'stale', code = 'stale' where id = 1");
		db.update("update location set name = 'stale', stype = 'stale' where id = 103");
		db.update("update channel_read_point set code = 'stale' where id = 207");
		for (String job : List.of("/syncfacility", "/syncdockdoor", "/syncreadpoint")) {
			assertEquals(OK, post(job).body());
		}
		// concat_ws joins the non-null columns with single spaces, so one string pins several
		// columns at once: name FAC1, description Facility 1 and code FAC1 give "FAC1 Facility 1
		// FAC1".
		assertEquals("FAC1 Facility 1 FAC1", one("select concat_ws(' ', name, description, code) from warehouse where id = 1"));
		assertEquals("Dock Door 3 DD03 FAC1 E", one("select concat_ws(' ', name, code, facility, stype) from location where id = 103"));
		// Seven rows for ids 101 to 107 shows the second sync updated the existing locations
		// instead of inserting copies.
		assertEquals(7, db.queryForObject("select count(*) from location where id between 101 and 107", Integer.class));
		assertEquals("DD07 RP07 Dock Door 7 read point", one("select concat_ws(' ', location, code, description) from channel_read_point where id = 207"));
	}

	@Test
	void syncUsersThenEncryptPasswords() throws Exception {
		assertEquals(OK, post("/users").body());
		// A repeated sync must still succeed and must leave dock1 with exactly one role, as the
		// list comparison below requires.
		assertEquals(OK, post("/users").body());
		List<String> roles = db.queryForList("select r.role from user_role r join user u on u.id = r.user where u.username = ?",
				String.class, "dock1");
		assertEquals(List.of("ROLE_USER"), roles);
		assertEquals("Dora dock1pass", one("select concat_ws(' ', first_name, password) from user where username = ?", "dock1"));

		// Before this call the password column holds the feed's plain value; afterwards it must
		// differ, and login below must still accept the plain value.
		assertEquals(OK, post("/usersPass").body());
		assertNotEquals("dock1pass", one("select password from user where username = ?", "dock1"));
		// A fresh client has no admin session cookie, so this login is decided by the stored
		// password alone; a Location ending in "/" is taken as a successful sign-in.
		client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		assertTrue(login("dock1", "dock1pass").headers().firstValue("Location").orElse("").endsWith("/"));
		assertTrue(login("admin", "admin").headers().firstValue("Location").orElse("").endsWith("/"));
	}

	@Test
	void changeFacility() throws Exception {
		// The one() query below joins facility to device_type, so the facility table must hold a
		// single row; the finally block restores the seeded description and type.
		post("/syncfacility");
		try {
			post("/changeFac", "json", "FAC1:Changed", "deviceType", "IMPINJ");
			assertEquals("FAC1 FAC1 Changed IMPINJ", one("select concat_ws(' ', f.name, f.code, f.description, t.type) "
					+ "from facility f join device_type t on t.id = f.device_type"));
		} finally {
			post("/changeFac", "json", "FAC1:Facility 1", "deviceType", "SENSTHYS");
		}
		assertEquals("FAC1 Facility 1 SENSTHYS", one("select concat_ws(' ', f.name, f.description, t.type) "
				+ "from facility f join device_type t on t.id = f.device_type"));
	}

	// The page opens before a facility is chosen
	@Test
	void facilityPageWithoutFacility() throws Exception {
		Map<String, Object> fac = db.queryForMap("select * from facility");
		// The row is copied with queryForMap first and inserted again in finally, so the facility
		// comes back even when the page request fails.
		db.update("delete from facility");
		try {
			assertEquals(200, get("/facility").statusCode());
		} finally {
			db.update("insert into facility (id, name, code, description, device_type) values (?, ?, ?, ?, ?)", fac.get("id"),
					fac.get("name"), fac.get("code"), fac.get("description"), fac.get("device_type"));
		}
	}

	@Test
	void siteSettingsAddEditDelete() throws Exception {
		// A timestamped name cannot clash with seeded settings or rows left by an earlier run.
		String name = "test_" + System.currentTimeMillis();
		post("/saveSiteSettings", "name", name, "value", "1");
		String id = one("select id from site_setting where name = ?", name);
		post("/editSetting", "id", id, "name", name, "value", "2");
		assertEquals("2", one("select value from site_setting where id = ?", id));
		post("/deleteSiteSetting", "name", name);
		assertEquals(0, db.queryForObject("select count(*) from site_setting where name = ?", Integer.class, name));

		// the feeds follow the server setting
		String server = one("select id from site_setting where name = 'server'");
		try {
			// An edit to the server setting takes effect at once in FeedConstants.site, so the
			// sync that follows goes to the new address and answers failure.
			post("/editSetting", "id", server, "name", "server", "value", "localhost:9");
			assertEquals("localhost:9", FeedConstants.site);
			assertEquals("{\"msg\":\"failure\"}", post("/syncfacility").body());
		} finally {
			// Puts back the address of the feed server AppTest started; the sync after it proves
			// the feeds work again.
			post("/editSetting", "id", server, "name", "server", "value", "localhost:8443");
		}
		assertEquals("localhost:8443", FeedConstants.site);
		assertEquals(OK, post("/syncfacility").body());
	}

	// The seed's tag types are the dock doors' types, offered on the facility page
	@Test
	void rulesAddAndDelete() throws Exception {
		String name = "rule_" + System.currentTimeMillis();
		assertTrue(get("/facility").body().contains("<option value=\"E\">E</option>"));
		try {
			post("/addRule", "name", name, "desc", "a rule", "role_picker", "pick", "tagType", "E", "qty", "3");
			Map<String, Object> rule = db.queryForMap("select r.id, r.qty, r.pick, t.type from rules_count r "
					+ "join tag_type t on t.id = r.tag_type where r.name = ?", name);
			assertEquals("3 pick E", rule.get("qty") + " " + rule.get("pick") + " " + rule.get("type"));
			assertTrue(get("/facility").body().contains("<td>" + name + "</td>"));
			// The rule's id is sent in the parameter called name; the finally delete removes the
			// rule by its name if this delete did not.
			post("/rulesConfDel", "name", rule.get("id").toString());
			assertEquals(0, db.queryForObject("select count(*) from rules_count where name = ?", Integer.class, name));
		} finally {
			db.update("delete from rules_count where name = ?", name);
		}
	}

	@Test
	void keepaliveAddAndDelete() throws Exception {
		Devices device = new Devices();
		device.setDockdoor("DD01");
		device.setDockdoorName("Dock Door 1");
		device.setIp("127.0.0.21");
		device.setDeviceName("KA reader");
		device.setReadpoint("RP01");
		// The device must exist before /keepalive, since the keepalive row takes its ip and name
		// from the device at that dock door and only interval, threshold and email from the form.
		device = devices.save(device);
		try {
			post("/keepalive", "kdockdoor", "DD01", "interval", "5", "threshold", "10", "email", "ka@example.com");
			assertEquals("reader 127.0.0.21 KA reader 5 10 ka@example.com",
					one("select concat_ws(' ', stype, ip, name, kainterval, kathreshold, email) from keepalive where dockdoor = 'DD01'"));
			post("/deletekeepalive", "dock", "DD01");
			assertEquals(0, db.queryForObject("select count(*) from keepalive where dockdoor = 'DD01'", Integer.class));
		} finally {
			// Deleting by ip covers a failed deletekeepalive, and the device goes only after its
			// keepalive rows.
			db.update("delete from keepalive where ip = '127.0.0.21'");
			devices.delete(device);
		}
	}
}
