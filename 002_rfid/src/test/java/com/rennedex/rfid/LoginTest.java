/*
 * Tests sign-in, sign-out, role-based links and cookies. The checks read the Location header of
 * redirects, so the client returns redirects rather than following them. Covered are wrong and
 * right passwords, the login page's redirects, an administrator added to the database, choosing a
 * dock door and the remember-me flag.
 */
package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class LoginTest extends AppTest {
	@Autowired
	JdbcTemplate db;

	static String location(HttpResponse<String> r) {
		// Empty when there is no redirect, so a plain page compares equal to "".
		return r.headers().firstValue("Location").orElse("");
	}

	@Test
	void signInAndOut() throws Exception {
		// A wrong password redirects back to the login page with an error flag, and "/" still
		// demands sign-in.
		assertTrue(location(login("admin", "wrong")).endsWith("/login?error"));
		assertTrue(location(get("/")).endsWith("/login"));
		// the sign-in page asks for a remembered user before sign-in: no password is sent back
		assertEquals("{\"msg\":\"\"}", post("/getRemember", "rem", "admin").body());

		assertTrue(location(loginAdmin()).endsWith("/"));
		// the seeded administrator gets the administration links
		String home = get("/").body();
		assertTrue(home.contains("/facility\"") && home.contains("/ipsettings\"") && home.contains("/discover\""), home);
		// the sign-in page sends a signed-in user home
		assertTrue(location(get("/login")).endsWith("/"));

		post("/logout");
		assertTrue(location(get("/")).endsWith("/login"));
		// After sign-out the login page is served directly, with no redirect.
		assertEquals("", location(get("/login")));
	}

	// An administrator's role includes the superuser's: the administration links too
	@Test
	void administratorGetsTheAdminLinks() throws Exception {
		String name = "adm" + System.currentTimeMillis();
		// User and role rows are inserted straight into the tables, then deleted in finally: role
		// rows first, since they are found through the user's id.
		db.update("insert into user (username, first_name, password, rememberme) values (?, 'Ad', 'pass', 0)", name);
		db.update("insert into user_role (role, user) select 'ROLE_ADMINISTRATOR', id from user where username = ?", name);
		try {
			login(name, "pass");
			assertTrue(get("/").body().contains("/facility\""));
		} finally {
			db.update("delete r from user_role r join user u on u.id = r.user where u.username = ?", name);
			db.update("delete from user where username = ?", name);
		}
	}

	// Picking a dock door opens its docket page and clears an earlier docket's cookies, any of which may be missing
	@Test
	void pickDockDoorClearsTheDocketCookies() throws Exception {
		loginAdmin();
		// "+" stands for a space in the value; path "/" makes the client send the cookie to every
		// page.
		HttpCookie door = new HttpCookie("dockdoor", "Dock+Door+2");
		door.setPath("/");
		((CookieManager) client.cookieHandler().get()).getCookieStore().add(URI.create("http://localhost:" + port), door);
		HttpResponse<String> page = get("/dockdoorselect?dockdoor=Dock%20Door%201&dockname=DD01");
		assertEquals(200, page.statusCode());
		// Max-Age=0 tells the browser to drop the cookie.
		assertTrue(page.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("dockdoor=") && c.contains("Max-Age=0")),
				page.headers().toString());
	}

	@Test
	void storeRememberMarksUserAndSetsCookie() throws Exception {
		// The flag is reset before and after the test, so a stored 1 can only come from this call.
		db.update("update user set rememberme = 0 where username = ?", "admin");
		loginAdmin();
		HttpResponse<String> r = post("/storeRemember", "rem", "admin");
		assertTrue(r.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("username=admin")),
				r.headers().toString());
		assertEquals(1, db.queryForObject("select rememberme from user where username = ?", Integer.class, "admin"));
		db.update("update user set rememberme = 0 where username = ?", "admin");
	}
}
