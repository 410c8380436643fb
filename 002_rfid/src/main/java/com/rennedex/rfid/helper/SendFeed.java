/*
 * Each public method builds a URL or a JSON body and hands it to one of two private routines. get
 * returns the whole response body of an HTTP 200 and null otherwise; post writes a JSON body and
 * logs any answer outside 2xx. Both go through open, which sets the agent, Accept and basic
 * authorization headers on every request. All URLs except the VPS one come from CommonsMethod.
 * vpsUrl is static but Spring fills it through an instance setter, so getVPSData needs the bean to
 * have been created first.
 */
package com.rennedex.rfid.helper;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

// Client of the company server (FeedConstants paths, basic auth) and of the VPS docket service.
// GETs answer the response body, or null when the call fails; POSTs only log a failure.
@Component
public class SendFeed {
	private static final Logger LOGGER = LoggerFactory.getLogger(SendFeed.class);

	/**
	 * Static so the static getVPSData can use it; it stays null until Spring calls setVpsUrl, and
	 * a call made before that builds a URL starting with "null", whose GET fails and returns null.
	 */
	private static String vpsUrl;

	/**
	 * Spring injects the property named by FeedConstants.VPSurlAPI through this instance method,
	 * which writes the shared static field.
	 */
	@Value(FeedConstants.VPSurlAPI)
	public void setVpsUrl(String url) {
		SendFeed.vpsUrl = url;
	}

	// Transaction feed; sent only when the quantity reaches min_count_to_send
	public static void sendFeed(String docket, String orderNumber, String messageId, String feedType, String feedCode,
			String readPoint, String count, int quantity, double amount, long endTime, long startTime, String notes,
			String username, String itemType, int minCountToSend) {
		// Example: quantity 4 with minCountToSend 5 logs and returns here without posting;
		// quantity 5 is sent.
		if (quantity < minCountToSend) {
			LOGGER.info("Feed not sent for docket " + docket + ": quantity " + quantity + " is below " + minCountToSend);
			return;
		}
		// count is added as a JSON string, while quantity, amount and both times are added as JSON
		// numbers; the times are sent as the given longs, with no formatting.
		JsonObject obj = new JsonObject();
		obj.addProperty("docket", docket);
		obj.addProperty("orderNumber", orderNumber);
		obj.addProperty("messageId", messageId);
		obj.addProperty("feedType", feedType);
		obj.addProperty("feedCode", feedCode);
		obj.addProperty("readPoint", readPoint);
		obj.addProperty("count", count);
		obj.addProperty("quantity", quantity);
		obj.addProperty("amount", amount);
		obj.addProperty("endTime", endTime);
		obj.addProperty("startTime", startTime);
		obj.addProperty("notes", notes);
		obj.addProperty("username", username);
		obj.addProperty("itemType", itemType);
		post(CommonsMethod.getUrl(), obj.toString());
	}

	public static void sendDocketDetails(String transferQty, String consumerFrom, String consumerName,
			String issueDate, String materialCode, String materialDesc, String refTo, String docket,
			String palletAcct, String refFrom) {
		// All ten values are added as JSON strings; Gson's addProperty writes a null value as JSON
		// null rather than leaving the key out.
		JsonObject obj = new JsonObject();
		obj.addProperty("transferQty", transferQty);
		obj.addProperty("consumerFrom", consumerFrom);
		obj.addProperty("consumerName", consumerName);
		obj.addProperty("issueDate", issueDate);
		obj.addProperty("materialCode", materialCode);
		obj.addProperty("materialDesc", materialDesc);
		obj.addProperty("refTo", refTo);
		obj.addProperty("docket", docket);
		obj.addProperty("palletAcct", palletAcct);
		obj.addProperty("refFrom", refFrom);
		post(CommonsMethod.getDetailsUrl(), obj.toString());
	}

	// The callers build the extra pallet JSON themselves
	public static void sendExtraFeed(String json) {
		// Posted as given: the text is neither parsed nor checked here.
		post(CommonsMethod.getExtraUrl(), json);
	}

	// Called by a start-up bean: never throws
	public static void sendKAFeed(String status, String email, String name, String ip, String time,
			String facility) {
		try {
			JsonObject obj = new JsonObject();
			obj.addProperty("status", status);
			obj.addProperty("email", email);
			obj.addProperty("name", name);
			obj.addProperty("ip", ip);
			obj.addProperty("time", time);
			obj.addProperty("facility", facility);
			post(CommonsMethod.getKAUrl(), obj.toString());
		} catch (Exception e) {
			LOGGER.info("Keep alive feed failed: " + e.getMessage());
		}
	}

	// Locations (dock doors) of the facility, a JSON array
	public static String sendGet(String facility) {
		// The facility is URL-encoded, so "North Dock" is sent as North+Dock and an & inside a
		// name cannot split the query.
		return get(CommonsMethod.getUrlLoc() + "?facility=" + encode(facility));
	}

	// Read points of a location ("all" for every location) of the facility, a JSON array
	public static String getReadpoints(String location, String facility) {
		return get(CommonsMethod.getUrlRP() + "?location=" + encode(location) + "&facility=" + encode(facility));
	}

	// All facilities, a JSON array
	public static String sendFacilityGet() {
		return get(CommonsMethod.getUrlFacility());
	}

	// Users of the facility with their roles, a JSON array
	public static String getSensDockUsers(String facility) {
		return get(CommonsMethod.getUserUrl() + "?facility=" + encode(facility));
	}

	// Licence expiry of the facility: {"date": "yyyy-MM-dd hh:mm:ss"}
	public static String getExpiryDate(String facility) {
		// No query name is used: the encoded facility is appended straight to the path returned by
		// getUrlExp.
		return get(CommonsMethod.getUrlExp() + encode(facility));
	}

	// Docket data from the VPS service
	public static String getVPSData(String docket) {
		// The docket goes into the path as it stands, without encode.
		return get(vpsUrl + "/" + docket);
	}

	/**
	 * URL-encodes with UTF-8; when encoding throws, as it does for a null value, the catch returns
	 * the value unchanged, so null is returned for null.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		} catch (Exception e) {
			return value;
		}
	}

	private static HttpsURLConnection open(String url, String method) throws Exception {
		// The cast accepts https URLs only; an http URL fails with ClassCastException, which get
		// and post catch and log.
		HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		con.setRequestProperty("User-Agent", FeedConstants.USER_AGENT);
		con.setRequestProperty("Accept", "application/json");
		// The credentials from FeedConstants are joined as user:password and Base64-encoded for
		// basic authentication on every call.
		String auth = FeedConstants.USER_NAME + ":" + FeedConstants.USER_PASSWORD;
		con.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		return con;
	}

	private static String get(String url) {
		try {
			LOGGER.info("GET " + url);
			HttpsURLConnection con = open(url, "GET");
			// getResponseCode sends the request and waits for the status line; a connection
			// failure throws here and is caught below.
			int code = con.getResponseCode();
			// Only 200 counts as success; any other code, 201 or 204 included, gives null.
			if (code != HttpsURLConnection.HTTP_OK) {
				LOGGER.info("GET " + url + " answered " + code);
				con.disconnect();
				return null;
			}
			// The whole body is read into memory and then decoded as UTF-8.
			String body = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			con.disconnect();
			return body;
		} catch (Exception e) {
			LOGGER.info("GET " + url + " failed: " + e.getMessage());
			return null;
		}
	}

	private static void post(String url, String body) {
		try {
			LOGGER.info("POST " + url + " " + body);
			HttpsURLConnection con = open(url, "POST");
			// Headers and setDoOutput come before getOutputStream, because request properties can
			// no longer change once the connection is open.
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			con.setDoOutput(true);
			OutputStream os = con.getOutputStream();
			os.write(body.getBytes(StandardCharsets.UTF_8));
			os.close();
			// Reading the response code completes the exchange; codes from 200 to 299 pass
			// silently, and only the others are logged.
			int code = con.getResponseCode();
			if (code < 200 || code > 299) {
				LOGGER.info("POST " + url + " answered " + code);
			}
			con.disconnect();
		} catch (Exception e) {
			LOGGER.info("POST " + url + " failed: " + e.getMessage());
		}
	}
}
