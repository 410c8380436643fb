package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ExpireTest extends AppTest {

	// The company server's licence path refuses: with no licence date file the answer is the expire page.
	@Test
	void refusedLicenceShowsExpire() throws Exception {
		Path file = Path.of("active.txt");
		assumeFalse(Files.exists(file), "a licence date file is present");
		HttpResponse<String> r = get("/expire");
		assertNotEquals(302, r.statusCode(), r.headers().toString());
		assertFalse(r.headers().firstValue("Location").isPresent());
		assertFalse(Files.exists(file));
	}
}
