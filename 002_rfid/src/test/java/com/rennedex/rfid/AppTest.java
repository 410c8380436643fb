package com.rennedex.rfid;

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

import org.junit.jupiter.api.AfterAll;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * Runs the whole program on a random port, with the company server stand-in on port 8443 (the
 * seeded "server" setting) trusted, and talks to it over HTTP as a browser or handheld would.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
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
}
