package com.rennedex.rfid.helper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

// Keeps the licence date in a plain file of the working folder
@Component
public class ActiveHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger(ActiveHelper.class);
	private static final Path FILE = Paths.get("active.txt");

	// The stored licence date, or null when there is none
	public String readFromFile() {
		try {
			if (!Files.exists(FILE)) {
				return null;
			}
			return new String(Files.readAllBytes(FILE), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			LOGGER.info("Reading " + FILE + " failed: " + e.getMessage());
			return null;
		}
	}

	public void writeToFile(String data) {
		try {
			Files.write(FILE, data.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			LOGGER.info("Writing " + FILE + " failed: " + e.getMessage());
		}
	}
}
