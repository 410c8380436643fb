/*
 * On bean creation, loadDate reads the text kept by ActiveHelper and parses it into the static
 * date field. The field stays null when the file is missing or empty and keeps its earlier value
 * when parsing fails.
 */
package com.rennedex.rfid.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

// Loads the licence date from the licence date file at start-up
@Component
public class StartUpHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger(StartUpHelper.class);

	/**
	 * Public and static, so any class can read it without injecting this bean; it is null until a
	 * valid date is loaded.
	 */
	public static Date date;

	@Autowired
	ActiveHelper activeHelper;

	@PostConstruct
	public void loadDate() {
		String data = activeHelper.readFromFile();
		if (data == null || data.isEmpty()) {
			return;
		}
		try {
			// The same yyyy-MM-dd hh:mm:ss pattern that getExpiryDate's answer uses, read as UTC;
			// hh is the 1 to 12 hour field.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			StartUpHelper.date = sdf.parse(data);
		} catch (Exception e) {
			LOGGER.info("Licence date not read: " + e.getMessage());
		}
	}
}
