/*
 * Lists addresses from the Windows ARP table. It runs "arp -a" through cmd.exe, passes each output
 * line with the filter to CommonsMethod.mapIP, and collects each non-null result in order. On an
 * IOException or interruption the error is logged and the addresses gathered so far are returned.
 */
package com.rennedex.rfid.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScannedIPAddress {
	private static final Logger LOGGER = LoggerFactory.getLogger(ScannedIPAddress.class);

	public static ArrayList<String> getScannedIP(String filter) {
		ArrayList<String> lis = new ArrayList<String>();
		LOGGER.info("Filter is : "+filter.equalsIgnoreCase("*"));
		ProcessBuilder processBuilder = new ProcessBuilder();
		// Windows
		processBuilder.command("cmd.exe", "/c", "arp -a");

		try {
			Process process = processBuilder.start();
			BufferedReader reader = 
					   new BufferedReader(new InputStreamReader(process.getInputStream()));

					  String line;
					  // All output is read before waitFor, so the child never blocks on a full
					  // output pipe while this thread waits for it to exit.
					  while ( (line = reader.readLine()) != null) {
					   String ip = CommonsMethod.mapIP(line,filter);
					   LOGGER.info(line);
					   if(ip!=null) {
						   lis.add(ip);   
					   }
						
					  }
			reader.close();

			int exitCode = process.waitFor();
			LOGGER.info("\nExited with error code : " + exitCode);

		} catch (IOException e) {
			LOGGER.info("40 OnProcess Controller: "+e.getMessage());
		} catch (InterruptedException e) {
			LOGGER.info("42 OnProcess Controller: "+e.getMessage());
		}
		
		
		return lis;
	}

}
