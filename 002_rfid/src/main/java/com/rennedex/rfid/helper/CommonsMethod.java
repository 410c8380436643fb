/*
 * Static helpers for strings, random values, cookies, remote API URLs, arp output lines and
 * location maps, with no state of their own. Each URL getter joins FeedConstants.urlProtocol, the
 * mutable FeedConstants.site and a fixed path, so its result depends on FeedConstants having set
 * site at startup. mapIP is the line parser that ScannedIPAddress applies to each arp line.
 */
package com.rennedex.rfid.helper;

import com.rennedex.rfid.domain.Location;
import com.rennedex.rfid.domain.ReaderStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonsMethod {
	private static final Logger LOGGER = LoggerFactory.getLogger(CommonsMethod.class);
	private static final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static String removeLeadingZeros(String str) {
		  if (str == null) {
		    return null;
		  }
		  // Scans up to the first character that is not '0'. "00120" gives "120", "120" is
		  // returned as the same instance, and "000" gives the empty string.
		  char[] chars = str.toCharArray();
		  int index;
		  for (index = 0; index < str.length(); index++) {
		    if (chars[index] != '0') {
		      break;
		    }
		  }
		  return index == 0? str: str.substring(index);
		}
	
	public static String mapIP(String txt, String filter) {
		LOGGER.info("-------------------------------");
		LOGGER.info(txt);
		// Skips lines containing "Interface" or "Internet". Lines that lack the filter are also
		// skipped unless the filter is "*", and the filter match is case-sensitive.
		if (!txt.contains("Interface") && !txt.contains("Internet")
				&& (filter.equalsIgnoreCase("*") || txt.contains(filter))) {
			// Splitting on single spaces turns runs of spaces into empty tokens, which the length
			// test drops. The first token longer than five characters is returned, or null if
			// there is none.
			String[] txt1 = txt.split(" ");
			for (String ips : txt1) {
				if (ips.length() > 5) {
					return ips;

				}

			}
		}

		return null;
	}

	/**
	 * Returns 0 to limit - 1; Random.nextInt throws IllegalArgumentException unless limit is
	 * positive.
	 */
	public static int generateRandomNumber(int limit) {
		Random rand = new Random();
		return rand.nextInt(limit);
	}

	public static Cookie getCookie(HttpServletRequest request, String key) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		// Names are matched ignoring case and the first match wins. The result is null when the
		// request has no cookies or none match.
		for (Cookie cookie : cookies) {
			if (cookie.getName().equalsIgnoreCase(key)) {
				return cookie;
			}

		}
		return null;
	}

	/** Adds each cookie that is not null to the response. */
	public static void addCookies(HttpServletResponse response, Cookie... cookies) {
		for (Cookie cookie : cookies) {
			if (cookie != null) {
				response.addCookie(cookie);
			}
		}
	}

	public static String randomAlphaNumeric(int count) {
		StringBuilder builder = new StringBuilder();
		// Draws count characters, each chosen uniformly from the 36 letters and digits; a count of
		// 0 gives the empty string.
		while (count-- != 0) {
			int character = (int) (Math.random() * ALPHA_NUMERIC_STRING.length());
			builder.append(ALPHA_NUMERIC_STRING.charAt(character));
		}
		return builder.toString();
	}

	public static String getDetailsUrl() {
		return FeedConstants.urlProtocol + FeedConstants.site + FeedConstants.detailsUrl;

	}

	public static String getUserUrl() {
		return FeedConstants.urlProtocol + FeedConstants.site + FeedConstants.userUrl;

	}
	
	public static String getUrl() {
		return FeedConstants.urlProtocol + FeedConstants.site + FeedConstants.transactUrl;

	}
	
	public static String getExtraUrl() {
		return FeedConstants.urlProtocol + FeedConstants.site + FeedConstants.extraUrl;

	}
		
	public static String getKAUrl() {
		return FeedConstants.urlProtocol + FeedConstants.site + FeedConstants.kaUrl;

	}
		
	public static String getUrlLoc() {
		return FeedConstants.urlProtocol + FeedConstants.site + FeedConstants.locUrl;

	}
	
	public static String getUrlFacility() {
		return FeedConstants.urlProtocol + FeedConstants.site + FeedConstants.facilityUrl;

	}
	
	public static String getUrlRP() {
		return FeedConstants.urlProtocol + FeedConstants.site + FeedConstants.rpUrl;

	}
		
	public static String getUrlExp() {
		return FeedConstants.urlProtocol + FeedConstants.site + FeedConstants.expUrl;

	}
		
	public static String getAuthUrl(String server) {
		return FeedConstants.urlProtocol + server + FeedConstants.authUrl;

	}
	public static String getExpUrl() {
		return FeedConstants.EXPECTED_COUNT;

	}
	
	/**
	 * The result lies in [minimum, maximum), so getRandomInteger(10, 5) returns 5 to 9.
	 */
	public static int getRandomInteger(int maximum, int minimum) {
		return ((int) (Math.random() * (maximum - minimum))) + minimum;
	}
	
	/**
	 * Maps each location's code to its name, and a repeated code keeps the last name. An exception
	 * stops the loop and returns the entries added so far.
	 */
	public static HashMap<String, String> devicesData( List<Location> loc ) {
		HashMap<String, String> data = new HashMap<>();
		try {
			for (Location o : loc) {
				String name = o.getName();
				String code = o.getCode();
				data.put(code, name);
				
			}

		} catch (Exception e) {
			LOGGER.info("135 CM Controller: "+e.getMessage());
		}

		return data;
	}
	public static HashMap<String, String> freeDockDoors(List<ReaderStatus> lis, String facility, List<Location> loc ) {

		HashMap<String, String> data = new HashMap<>();
		try {
			for (Location o : loc) {
				String name = o.getName();
				String code = o.getCode();
				// Keeps the locations whose code matches, ignoring case, no reader's device dock
				// door. With a null or empty reader list every location is kept, and an exception
				// mid-loop returns the partial map.
				if(lis!=null && lis.size()>0) {
					boolean hasReader = false;
					for( ReaderStatus doc: lis) {
						if(doc.getDevice().getDockdoor().equalsIgnoreCase(code)) {
							hasReader = true;
						}
						
					}
					if(hasReader==false) {
						data.put(code, name);
					}
				}else {
					data.put(code, name);	
				}
					
				}

		} catch (Exception e) {
			LOGGER.info("163 CM Controller: "+e.getMessage());
		}

		return data;

	}


	
}
