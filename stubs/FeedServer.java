// Stand-in for the company server (the "server" site setting: FeedConstants paths under
// /trackaware/handheldapi/, always https) and for the VPS docket service (the "vpsurl" site
// setting, e.g. https://localhost:<port>/vps): one HTTPS server on 127.0.0.1.
// Usage: java stubs/FeedServer.java <port> <data.json> <post-log-file> <truststore-out>
// At start it makes its own certificate (SAN localhost, 127.0.0.1) with keytool and writes it
// into <truststore-out> (PKCS12, password changeit) for the app's -Djavax.net.ssl.trustStore.
// GETs answer from <data.json>:
//   {"facilities": [...], "locations": {"<facility>": [...]}, "readpoints": {"<facility>": [...]},
//    "users": {"<facility>": [...]}, "dockets": {"<docket>": {...}}}
//   GET /trackaware/handheldapi/location/facility               -> facilities
//   GET /trackaware/handheldapi/location?facility=F             -> locations[F]
//   GET /trackaware/handheldapi/readpoint/getByLoc?facility=F   -> readpoints[F]
//   GET /trackaware/handheldapi/user/getSensDockUsers?facility=F -> users[F]
//   GET <any other path>/<docket> outside /trackaware/         -> dockets[docket] (VPS service)
//   anything not in the data file                              -> 404
// Every POST is appended to <post-log-file> as one line: "<path> <body>".
// The licence path /trackaware/handheldapi/liscense/... always refuses with 403.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FeedServer {
	static final String API = "/trackaware/handheldapi";
	static final char[] PASS = "changeit".toCharArray();

	static Map<String, String> data;
	static Path postLog;

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("usage: java stubs/FeedServer.java <port> <data.json> <post-log-file> <truststore-out>");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		data = members(Files.readString(Paths.get(args[1])));
		postLog = Paths.get(args[2]);
		Path trustStore = Paths.get(args[3]);

		// own certificate: keytool into a temporary PKCS12 key store
		Path dir = Files.createTempDirectory("feedserver");
		Path keyStoreFile = dir.resolve("server.p12");
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "feedserver", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "365", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", keyStoreFile.toString(), "-storepass", "changeit", "-keypass", "changeit")
				.inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStoreFile)) {
			ks.load(in, PASS);
		}
		Files.delete(keyStoreFile);
		Files.delete(dir);

		// export the certificate into the trust store the app uses; the certificate is stored
		// unencrypted so that the store is read with or without -Djavax.net.ssl.trustStorePassword
		System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "NONE");
		Certificate cert = ks.getCertificate("feedserver");
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, PASS);
		ts.setCertificateEntry("feedserver", cert);
		try (OutputStream out = Files.newOutputStream(trustStore)) {
			ts.store(out, PASS);
		}

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", FeedServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("FeedServer listening on https://localhost:" + port + " (trust store " + trustStore
				+ ", POST log " + postLog + ")");
	}

	static void handle(HttpExchange ex) {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.startsWith(API + "/liscense")) {
				answer(ex, 403, "{\"msg\":\"no licence\"}");
			} else if (method.equals("POST")) {
				logPost(ex.getRequestURI().toString() + " " + body.replace('\r', ' ').replace('\n', ' '));
				answer(ex, 200, "{\"msg\":\"success\"}");
			} else if (method.equals("GET")) {
				String json = lookup(path, query(ex.getRequestURI().getRawQuery()));
				if (json == null) {
					answer(ex, 404, "{\"msg\":\"not found\"}");
				} else {
					answer(ex, 200, json);
				}
			} else {
				answer(ex, 405, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	// the data file's answer for a GET, or null
	static String lookup(String path, Map<String, String> query) {
		String facility = query.get("facility");
		switch (path) {
		case API + "/location/facility":
			return data.get("facilities");
		case API + "/location":
			return entry("locations", facility);
		case API + "/readpoint/getByLoc":
			return entry("readpoints", facility);
		case API + "/user/getSensDockUsers":
			return entry("users", facility);
		default:
			if (path.startsWith("/trackaware/") || path.endsWith("/")) {
				return null;
			}
			return entry("dockets", path.substring(path.lastIndexOf('/') + 1));
		}
	}

	static String entry(String group, String key) {
		String obj = data.get(group);
		if (obj == null || key == null) {
			return null;
		}
		return members(obj).get(key);
	}

	static synchronized void logPost(String line) throws Exception {
		Files.write(postLog, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	static void answer(HttpExchange ex, int code, String body) throws Exception {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
		ex.close();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	// --- just enough JSON: the members of an object, each value kept as its raw text ---

	static Map<String, String> members(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		int[] pos = { skipWs(text, 0) };
		expect(text, pos, '{');
		pos[0] = skipWs(text, pos[0]);
		if (text.charAt(pos[0]) == '}') {
			return map;
		}
		while (true) {
			pos[0] = skipWs(text, pos[0]);
			int start = pos[0];
			skipValue(text, pos);
			String key = unquote(text.substring(start, pos[0]));
			pos[0] = skipWs(text, pos[0]);
			expect(text, pos, ':');
			pos[0] = skipWs(text, pos[0]);
			start = pos[0];
			skipValue(text, pos);
			map.put(key, text.substring(start, pos[0]));
			pos[0] = skipWs(text, pos[0]);
			char c = text.charAt(pos[0]++);
			if (c == '}') {
				return map;
			}
			if (c != ',') {
				throw new IllegalArgumentException("bad JSON at " + (pos[0] - 1));
			}
		}
	}

	static void skipValue(String t, int[] pos) {
		char c = t.charAt(pos[0]);
		if (c == '"') {
			pos[0]++;
			while (t.charAt(pos[0]) != '"') {
				pos[0] += t.charAt(pos[0]) == '\\' ? 2 : 1;
			}
			pos[0]++;
		} else if (c == '{' || c == '[') {
			int depth = 0;
			do {
				char d = t.charAt(pos[0]);
				if (d == '"') {
					skipValue(t, pos);
					continue;
				}
				if (d == '{' || d == '[') {
					depth++;
				} else if (d == '}' || d == ']') {
					depth--;
				}
				pos[0]++;
			} while (depth > 0);
		} else {
			while (pos[0] < t.length() && ",}] \t\r\n".indexOf(t.charAt(pos[0])) < 0) {
				pos[0]++;
			}
		}
	}

	static String unquote(String s) {
		if (s.length() < 2 || s.charAt(0) != '"') {
			throw new IllegalArgumentException("bad JSON key " + s);
		}
		return s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\");
	}

	static int skipWs(String t, int i) {
		while (i < t.length() && Character.isWhitespace(t.charAt(i))) {
			i++;
		}
		return i;
	}

	static void expect(String t, int[] pos, char c) {
		if (t.charAt(pos[0]) != c) {
			throw new IllegalArgumentException("bad JSON at " + pos[0] + ": expected " + c);
		}
		pos[0]++;
	}
}
