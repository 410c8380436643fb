/*
 * Tests the device endpoints for dock door DD01 against the devices table, an appconfig.json file
 * and the Linux ARP table. Every test signs in as administrator first. After each test, the
 * devices saved on DD01 with names starting "Test " are deleted, along with the config file. Tests
 * must therefore name their devices that way. Three areas are covered: saving, reloading,
 * relabelling and removing a device; keeping each address once in the config file; and discovery,
 * which lists ARP addresses not yet saved as devices.
 */
package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class DevicesTest extends AppTest {
	/**
	 * Relative path, so it resolves against the test process's working directory, and the server
	 * must write the file into that same directory.
	 */
	static final Path CONFIG = Path.of("appconfig.json");

	@Autowired
	JdbcTemplate db;

	@BeforeEach
	void signIn() throws Exception {
		loginAdmin();
	}

	@AfterEach
	void cleanUp() throws Exception {
		// The name pattern covers "Test A", its rename "Test B" and "Test ARP", so every device
		// these tests save is removed.
		db.update("delete from devices where dockdoor = 'DD01' and device_name like 'Test %'");
		Files.deleteIfExists(CONFIG);
	}

	/**
	 * The device endpoints answer a JSON object whose "dock" array lists the door's devices;
	 * parsing throws if the body is not an object.
	 */
	JsonArray dock(String json) {
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("dock");
	}

	String saveDevice(String name, String ip) throws Exception {
		// Read point RP01 and display name "Dock Door 1" are fixed, so the assertions below can
		// spell them out.
		return post("/saveip", "dockdoor", "DD01", "name", name, "ip", ip, "rp", "RP01", "dockdoorN", "Dock Door 1").body();
	}

	@Test
	void saveLoadRenameRemove() throws Exception {
		JsonArray saved = dock(saveDevice("Test A", "127.0.0.22"));
		// The newly saved device is expected to be the last element of the returned list.
		JsonObject device = saved.get(saved.size() - 1).getAsJsonObject();
		// In the answer, "dockdoor" carries the display name and "dockdoorCode" carries the code
		// DD01.
		assertEquals("Test A 127.0.0.22 RP01 Dock Door 1 DD01", device.get("name").getAsString() + " " + device.get("ip").getAsString()
				+ " " + device.get("rp").getAsString() + " " + device.get("dockdoor").getAsString() + " " + device.get("dockdoorCode").getAsString());
		assertEquals(saved, dock(post("/ipsettingsload", "dockdoor", "DD01").body()));

		// The device is addressed by its ip through "eid"; the response is not checked, only the
		// stored name.
		post("/changeIPLabel", "eLabel", "Test B", "eid", "127.0.0.22");
		assertEquals("Test B", db.queryForObject("select device_name from devices where ip = ?", String.class, "127.0.0.22"));

		JsonArray left = dock(post("/ipsettingsRemove", "id", "127.0.0.22", "dockdoor", "DD01").body());
		assertEquals(saved.size() - 1, left.size());
		assertEquals(0, db.queryForObject("select count(*) from devices where ip = ?", Integer.class, "127.0.0.22"));
	}

	/**
	 * This endpoint answers a bare JSON array of config entries, not a "dock" object; the dock
	 * door goes in "idocket".
	 */
	JsonArray config(String name, String ip) throws Exception {
		return JsonParser.parseString(post("/ipsettingsConfig", "idocket", "DD01", "ipname", name, "ip", ip).body()).getAsJsonArray();
	}

	@Test
	void configFileKeepsEachAddressOnce() throws Exception {
		assumeFalse(Files.exists(CONFIG), "appconfig.json is present");
		// Trace: R1 at .23 gives 1 entry, and R2 at .24 gives 2. R3 at .23 repeats an address, so
		// there are still 2 entries and the file keeps the first name, R1, with ids 1 and 2.
		assertEquals(1, config("R1", "127.0.0.23").size());
		assertEquals(2, config("R2", "127.0.0.24").size());
		JsonArray again = config("R3", "127.0.0.23");
		assertEquals(2, again.size());
		assertEquals("127.0.0.24", again.get(1).getAsJsonObject().get("ipaddress").getAsString());
		assertEquals("[{\"id\":1,\"ipaddress\":\"127.0.0.23\",\"name\":\"R1\",\"docket\":\"DD01\"},"
				+ "{\"id\":2,\"ipaddress\":\"127.0.0.24\",\"name\":\"R2\",\"docket\":\"DD01\"}]", Files.readString(CONFIG));
	}

	// Lists the ARP table's addresses, less those saved as devices.
	@Test
	void discoverListsUnsavedArpAddresses() throws Exception {
		// Skips the header line of /proc/net/arp and keeps the first whitespace-separated column,
		// the IP address. Reading throws on a system without that file.
		List<String> arp = Files.readAllLines(Path.of("/proc/net/arp")).stream().skip(1)
				.map(l -> l.split("\\s+")[0]).collect(Collectors.toList());
		List<String> expected = new ArrayList<>(arp);
		expected.removeAll(db.queryForList("select ip from devices", String.class));
		// Sorting with a null comparator uses natural order; discovered() sorts the same way, so
		// the server's order does not matter.
		expected.sort(null);
		assertEquals(expected, discovered());
		// With an empty ARP list there is nothing to save, so the save-then-hide step is skipped.
		if (!expected.isEmpty()) {
			saveDevice("Test ARP", expected.get(0));
			assertFalse(discovered().contains(expected.get(0)));
		}
	}

	List<String> discovered() throws Exception {
		// The "*" filter asks for every address; the answer holds an "rp" array and an "ip" array.
		JsonObject found = JsonParser.parseString(post("/discoverip", "dockdoor", "DD01", "filter", "*").body()).getAsJsonObject();
		// The read points must match DD01's codes in the same order the query returns them.
		assertEquals(db.queryForList("select code from channel_read_point where location = 'DD01'", String.class), strings(found, "rp"));
		assertTrue(found.has("ip"), found.toString());
		List<String> ips = strings(found, "ip");
		ips.sort(null);
		return ips;
	}

	static List<String> strings(JsonObject o, String key) {
		List<String> list = new ArrayList<>();
		// Throws if the key is absent or not an array; each element is read with getAsString.
		o.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
		return list;
	}
}
