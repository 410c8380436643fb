/*
 * Tests what handhelds and cameras post under /handheldapi/, by sending raw request bodies and
 * then checking the camera_data, tag_data and image_api tables and files on disk. Each test uses a
 * timestamp id as location, label or docket. After each test, the rows carrying that id are
 * deleted, along with every path added to files. A test must register each file it causes so it is
 * removed. Package transactions, observe posts in both form shapes, a multipart image upload and
 * the test populate route are covered.
 */
package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** What handhelds and cameras post to /handheldapi/: camera rows, images, test data. */
class HandheldApiTest extends AppTest {
	/**
	 * Relative to the working directory; the server writes one log file per transaction post here.
	 */
	static final Path LOGS = Paths.get("handheldlogs");
	String id = "H" + System.currentTimeMillis();
	/**
	 * Deleted in list order; Files.deleteIfExists fails on a non-empty directory, so a folder must
	 * come after its files.
	 */
	List<Path> files = new ArrayList<>();

	@Autowired
	JdbcTemplate db;

	@AfterEach
	void end() throws Exception {
		// Also matches container, because the populate test marks its camera row by setting
		// container to the id.
		db.update("delete from camera_data where readpoint = ? or container = ?", id, id);
		db.update("delete from tag_data where docket = ?", id);
		db.update("delete from image_api where label = ?", id);
		for (Path f : files) {
			Files.deleteIfExists(f);
		}
	}

	/**
	 * Sends exact bytes with a chosen Content-Type, which the form helper cannot do for JSON, raw
	 * form text or multipart bodies.
	 */
	HttpResponse<String> send(String path, String type, byte[] body) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).header("Content-Type", type)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	List<Map<String, Object>> camera(int rows) throws Exception {
		String sql = "select tag, ordernum, container, pallet, qty, status from camera_data where readpoint = ? order by tag";
		// Polls for up to 10 (in waitFor's unit) until at least the given number of rows exist. It
		// then reads them ordered by tag, so row 0 has the lowest tag.
		waitFor(() -> db.queryForList(sql, id).size() >= rows, 10);
		return db.queryForList(sql, id);
	}

	List<Path> logs() throws Exception {
		// A missing folder yields an empty list; try-with-resources closes the directory stream
		// that Files.list opens.
		try (Stream<Path> s = Files.exists(LOGS) ? Files.list(LOGS) : Stream.empty()) {
			return s.collect(Collectors.toList());
		}
	}

	// Each package becomes a camera row of the handheld's location; the post is kept in a log file.
	@Test
	void transactionBecomesCameraRows() throws Exception {
		// A snapshot taken before the upload, so the log file it writes can be told apart.
		List<Path> before = logs();
		// Leading zeros in LabelNum and OrderNum are expected to be dropped: 000123 is stored as
		// tag 123 and 0045-A as ordernum 45-A.
		String pkg = "{\"LabelNum\":\"000123\",\"OrderNum\":\"0045-A\",\"ContainerNum\":\"C9\",\"Quantity\":\"4\",\"Pallet\":\"PL1\"}";
		String json = "{\"HandHeldId\":\"HH1\",\"Location\":\"" + id + "\",\"Status\":\"tender\",\"Packages\":[" + pkg + ","
				+ pkg.replace("000123", "000124") + "]}";
		assertEquals("{\"message\":\"success\"}", send("/handheldapi/transaction/", "application/json", json.getBytes()).body());

		List<Map<String, Object>> rows = camera(2);
		List<Path> written = logs();
		written.removeAll(before);
		files.addAll(written);
		assertEquals(2, rows.size());
		// queryForList keeps the column order, so the map's text follows the select list.
		assertEquals("{tag=123, ordernum=45-A, container=C9, pallet=PL1, qty=4, status=tender}", rows.get(0).toString());
		assertEquals(1, written.size());
		assertTrue(Files.readString(written.get(0)).contains(id));

		// an upload with a bad quantity saves none of its packages
		db.update("delete from camera_data where readpoint = ?", id);
		// lastIndexOf finds the second package's quantity; skipping 3 characters drops exactly the
		// quoted "4", which is replaced by "x".
		int last = json.lastIndexOf("\"4\"");
		send("/handheldapi/transaction/", "application/json", (json.substring(0, last) + "\"x\"" + json.substring(last + 3)).getBytes());
		// A fixed wait, because the expected outcome is no rows and waitFor cannot detect that.
		Thread.sleep(2000);
		assertEquals(0, db.queryForObject("select count(*) from camera_data where readpoint = ?", Integer.class, id));
		// Registers any log file the rejected upload still wrote, so cleanup removes it.
		logs().stream().filter(f -> !before.contains(f) && !files.contains(f)).forEach(files::add);
		// the folder goes after its files
		if (before.isEmpty()) {
			files.add(LOGS);
		}
	}

	// The observe post carries its JSON as a form field name; one without a handheld id stores nothing.
	@Test
	void observeBecomesACameraRow() throws Exception {
		// Posting as form-urlencoded makes the whole JSON text the field name. User is stored in
		// the pallet column and Status in the status column.
		String json = "{\"HandHeldId\":\"HH1\",\"Location\":\"" + id + "\",\"User\":\"driver1\",\"Status\":\"arrive\"}";
		assertEquals("{\"message\":\"success\"}",
				send("/handheldapi/observe/", "application/x-www-form-urlencoded", json.getBytes()).body());
		List<Map<String, Object>> rows = camera(1);
		assertEquals(1, rows.size());
		assertEquals("driver1 arrive", rows.get(0).get("pallet") + " " + rows.get(0).get("status"));

		// A form carrying only Location, with no handheld id, is answered "empty" and stores
		// nothing.
		assertEquals("{\"message\":\"empty\"}", post("/handheldapi/observe/", "Location", id).body());
		// or as a field's value
		assertEquals("{\"message\":\"success\"}", post("/handheldapi/observe/", "data", json.replace("driver1", "driver2")).body());
		assertEquals("driver2", camera(2).get(1).get("pallet"));
	}

	// Only the file's own name is kept: a path in the uploaded name cannot leave palletImages/.
	@Test
	void imageUploadIsStored() throws Exception {
		String name = id + ".png";
		// Both possible paths are registered up front, so cleanup removes whichever one the upload
		// creates.
		files.addAll(List.of(Paths.get("palletImages", name), Paths.get(name)));
		// Arbitrary bytes; the check is only that they are stored unchanged.
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		// The id doubles as the multipart boundary; each part opens with "--" plus the boundary.
		String b = "--" + id, part = "\r\nContent-Disposition: form-data; name=";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Three parts: label, confidence and a file whose filename carries "../" in front of the
		// name.
		body.writeBytes((b + part + "\"label\"\r\n\r\n" + id + "\r\n" + b + part + "\"confidence\"\r\n\r\n0.93\r\n" + b + part
				+ "\"files\"; filename=\"../" + name + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes());
		body.writeBytes(image);
		// The closing boundary ends with an extra "--".
		body.writeBytes(("\r\n" + b + "--\r\n").getBytes());

		HttpResponse<String> answer = send("/handheldapi/multilabels/", "multipart/form-data; boundary=" + id, body.toByteArray());
		assertEquals(200, answer.statusCode(), answer.body());
		assertArrayEquals(image, Files.readAllBytes(Paths.get("palletImages", name)));
		assertFalse(Files.exists(Paths.get(name)));
		// The stored path is relative to palletImages and followed by a comma.
		assertEquals("0.93 ./palletImages/" + name + ",",
				db.queryForObject("select concat(confidence, ' ', path) from image_api where label = ?", String.class, id));
	}

	@Test
	void populateStoresTagAndCameraRows() throws Exception {
		signInAndSync();
		// The highest id before the test; coalesce gives 0 on an empty table. Rows created later
		// can then be told apart.
		long last = db.queryForObject("select coalesce(max(id), 0) from camera_data", Long.class);
		String query = "/handheldapi/testapi/populate/?pallet=" + id + "P&docket=" + id + "&dockdoor=DD05&tagType=none";
		// both=rfid stores tag rows, three here, and answers with the docket id; both=camera
		// stores camera rows.
		assertEquals("{\"msg\":\"" + id + "-Stored\"}", get(query + "&qty=3&both=rfid").body());
		get(query + "&qty=5&both=camera");

		assertEquals(3, db.queryForObject("select count(*) from tag_data where docket = ? and pallet = ? and dockdoor = 'DD05'",
				Integer.class, id, id + "P"));
		// Marks the new camera row at RP05 with quantity 5 by setting container to the id. Cleanup
		// then deletes it, and the count checks that there is exactly one such row.
		db.update("update camera_data set container = ? where id > ? and readpoint = 'RP05' and qty = 5 and status = 'tender'", id, last);
		assertEquals(1, db.queryForObject("select count(*) from camera_data where container = ?", Integer.class, id));
	}
}
