package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class LoginTest extends AppTest {
	@Autowired
	JdbcTemplate db;

	static String location(HttpResponse<String> r) {
		return r.headers().firstValue("Location").orElse("");
	}

	@Test
	void signInAndOut() throws Exception {
		assertTrue(location(login("admin", "wrong")).endsWith("/login?error"));
		assertTrue(location(get("/")).endsWith("/login"));
		// the sign-in page fetches a remembered user's password before sign-in
		assertEquals("{\"msg\":\"admin\"}", post("/getRemember", "rem", "admin").body());

		assertTrue(location(loginAdmin()).endsWith("/"));
		// the seeded administrator gets the administration links
		String home = get("/").body();
		assertTrue(home.contains("/facility\"") && home.contains("/ipsettings\"") && home.contains("/discover\""), home);
		// the sign-in page sends a signed-in user home
		assertTrue(location(get("/login")).endsWith("/"));

		post("/logout");
		assertTrue(location(get("/")).endsWith("/login"));
		assertEquals("", location(get("/login")));
	}

	@Test
	void storeRememberMarksUserAndSetsCookie() throws Exception {
		db.update("update user set rememberme = 0 where username = ?", "admin");
		loginAdmin();
		HttpResponse<String> r = post("/storeRemember", "rem", "admin");
		assertTrue(r.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("username=admin")),
				r.headers().toString());
		assertEquals(1, db.queryForObject("select rememberme from user where username = ?", Integer.class, "admin"));
		db.update("update user set rememberme = 0 where username = ?", "admin");
	}
}
