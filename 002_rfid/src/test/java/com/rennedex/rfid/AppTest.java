package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennedex.rfid.dao.DevicesRepository;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.ReaderStatus;

import org.junit.jupiter.api.AfterAll;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * Runs the whole program on a random port, with the company server stand-in on port 8443 (the
 * seeded "server" setting) trusted, on its own database (rfid_test), and talks to it over HTTP as a
 * browser or handheld would.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/rfid_test")
public abstract class AppTest {
	static final Path STUBS = Paths.get("../stubs").toAbsolutePath().normalize();
	static final Path POSTS = Paths.get("target/feed-posts.log").toAbsolutePath();
	static final List<Process> simulators = new ArrayList<>();

	static {
		try {
			Path trust = Paths.get("target/feed-trust.p12").toAbsolutePath();
			Process feed = java(STUBS.resolve("FeedServer.java").toString(), "8443",
					STUBS.resolve("feed-data.json").toString(), POSTS.toString(), trust.toString());
			Runtime.getRuntime().addShutdownHook(new Thread(feed::destroy));
			waitForPort("127.0.0.1", 8443);
			System.setProperty("javax.net.ssl.trustStore", trust.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@LocalServerPort
	int port;

	HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@Autowired
	DevicesRepository deviceRepo;
	@Autowired
	ReaderStatusRepository statusRepo;
	@Autowired
	AmqpAdmin amqpAdmin;
	final List<Devices> devicesAdded = new ArrayList<>();

	static Process java(String... args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString()));
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).inheritIO().start();
	}

	/** Starts the reader simulator (args as on its command line) and waits for its port. */
	static void simulator(String address, int port, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(STUBS.resolve("ReaderSimulator.java").toString()));
		cmd.addAll(List.of(args));
		simulators.add(java(cmd.toArray(new String[0])));
		waitForPort(address, port);
	}

	@AfterAll
	static void stopSimulators() {
		simulators.forEach(Process::destroy);
		simulators.clear();
	}

	static void waitForPort(String address, int port) throws Exception {
		waitFor(() -> {
			try (Socket s = new Socket(address, port)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		}, 60);
	}

	static void waitFor(BooleanSupplier check, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && !check.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	static String posts() throws IOException {
		return Files.exists(POSTS) ? Files.readString(POSTS) : "";
	}

	/** The last body the company server got on a path under /trackaware/handheldapi/ for a docket, or null. */
	static String feed(String path, String docket) throws IOException {
		return posts().lines().filter(l -> l.startsWith("/trackaware/handheldapi/" + path + " ") && l.contains("\"docket\":\"" + docket + "\""))
				.reduce((a, b) -> b).map(l -> l.substring(l.indexOf(' ') + 1)).orElse(null);
	}

	/** The last JSON posted on the path for the docket; fails when there is none. */
	static JsonObject feedJson(String path, String docket) throws IOException {
		String body = feed(path, docket);
		assertNotNull(body, "nothing posted to " + path + " for " + docket);
		return JsonParser.parseString(body).getAsJsonObject();
	}

	HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	/** Posts a form; args are name, value, name, value, ... */
	HttpResponse<String> post(String path, String... args) throws Exception {
		List<String> pairs = new ArrayList<>();
		for (int i = 0; i < args.length; i += 2) {
			pairs.add(URLEncoder.encode(args[i], StandardCharsets.UTF_8) + "=" + URLEncoder.encode(args[i + 1], StandardCharsets.UTF_8));
		}
		return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(pairs.stream().collect(Collectors.joining("&")))).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	HttpResponse<String> login(String username, String password) throws Exception {
		return post("/login", "username", username, "password", password);
	}

	HttpResponse<String> loginAdmin() throws Exception {
		return login("admin", "admin");
	}

	/** Signs in as admin and syncs the dock doors and read points from the company-server stand-in. */
	void signInAndSync() throws Exception {
		loginAdmin();
		post("/syncdockdoor");
		post("/syncreadpoint");
	}

	/** Saves a reader at a dock door (code DD0n, read point RP0n); endDockets removes it. */
	Devices device(String dock, String ip) {
		Devices d = new Devices();
		d.setDockdoor(dock);
		d.setDockdoorName("Dock Door " + dock.substring(3));
		d.setReadpoint("RP" + dock.substring(2));
		d.setIp(ip);
		d.setDeviceName("Reader " + ip);
		devicesAdded.add(deviceRepo.save(d));
		return d;
	}

	/** Starts reading a docket at a dock door (code DD0n), posted as the docket page posts it; extra: more name, value pairs. */
	HttpResponse<String> startDocket(String docket, String dock, String... extra) throws Exception {
		List<String> args = new ArrayList<>(List.of("docket", docket, "dockname", dock, "dockdoor", "Dock Door " + dock.substring(3),
				"palletdocket", "P" + docket, "ordernumber", "O" + docket, "palletacc", "PA-300"));
		args.addAll(List.of(extra));
		return post("/docket", args.toArray(new String[0]));
	}

	/** The client's HTTP session id (live-count queues are named after it). */
	String session() {
		return ((CookieManager) client.cookieHandler().get()).getCookieStore().getCookies().stream()
				.filter(c -> c.getName().equals("JSESSIONID")).findFirst().get().getValue();
	}

	/** Polls the live view of a docket at a dock door (code) until a reply holds text, or 10 s; answers the last reply. */
	String live(String docket, String dock, String text) throws Exception {
		String[] reply = { "" };
		waitFor(() -> {
			try {
				reply[0] = get("/docketDetails?docket=" + docket + "&readpoint=" + dock + "&time=00:00:00").body();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return reply[0].contains(text);
		}, 10);
		return reply[0];
	}

	/** Asserts that the live view of a docket at a dock door gets a message of one pallet of count tags. */
	void assertLivePallet(String docket, String dock, int count) throws Exception {
		String message = live(docket, dock, "\"count\":\"" + count + "\"");
		JsonObject live = JsonParser.parseString(message).getAsJsonObject();
		assertEquals(docket, live.get("docket").getAsString());
		JsonArray pallets = live.getAsJsonArray("pallets");
		assertEquals(1, pallets.size(), message);
		assertEquals(String.valueOf(count), pallets.get(0).getAsJsonObject().get("count").getAsString());
	}

	/** Ends the dockets (reader rows, which ends their threads, and live-count queues) and removes the devices added. */
	void endDockets(String... dockets) {
		for (String docket : dockets) {
			for (ReaderStatus rs : statusRepo.findAllByDocket(docket)) {
				JsonParser.parseString(rs.getSessionid()).getAsJsonArray().forEach(q -> amqpAdmin.deleteQueue(q.getAsString()));
				statusRepo.delete(rs);
			}
		}
		deviceRepo.deleteAll(devicesAdded);
		devicesAdded.clear();
	}
}
