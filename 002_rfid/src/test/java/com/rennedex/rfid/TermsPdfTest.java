/*
 * Fetches /resources/sens.pdf over the shared client and checks the status, the PDF content type,
 * the file's leading "%PDF" bytes and byte-for-byte equality with the classpath sensterms.pdf.
 */
package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;

class TermsPdfTest extends AppTest {

	// Served to anyone, signed in or not.
	@Test
	void servesTermsPdf() throws Exception {
		// A byte-array body handler keeps the binary content unchanged for the comparison.
		HttpResponse<byte[]> r = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/resources/sens.pdf")).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, r.statusCode());
		assertEquals("application/pdf", r.headers().firstValue("Content-Type").orElse(""));
		// ISO-8859-1 maps each byte to one char, so the first five bytes can be tested as text.
		assertTrue(new String(r.body(), 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		assertArrayEquals(new ClassPathResource("sensterms.pdf").getInputStream().readAllBytes(), r.body());
	}
}
