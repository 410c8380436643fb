/*
 * Groups RFID tag reads into pallets by time gap. setData records each tag key once and gives it
 * the current pallet id. It starts a new pallet id when the gap since the previous new tag reaches
 * pallet_interval seconds. idleCheck uses the same gap to set state back to "idle", and both ids
 * are millisecond timestamps.
 */
package com.rennedex.rfid.helper;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagUniqueHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger(TagUniqueHelper.class);
	public int qty;
	public ArrayList<String> list = new ArrayList<>();
	public HashMap<String, HashMap<String, String>> tags = new HashMap<>();
	public String state = "idle";
	private long pallet_id = System.currentTimeMillis();
	private long last_pallet_id = System.currentTimeMillis();
	
	
	public long getPallet_id() {
		return pallet_id;
	}
	public void setPallet_id(long pallet_id) {
		this.pallet_id = pallet_id;
	}
	
	public long getLast_pallet_id() {
		return last_pallet_id;
	}
	public void setLast_pallet_id(long last_pallet_id) {
		this.last_pallet_id = last_pallet_id;
	}
	public void idleCheck(
			float pallet_interval	) {
		try {
			long end = System.currentTimeMillis();
			float sec = (end - last_pallet_id) / 1000F;
			if(sec>=pallet_interval) {
				this.state="idle";
			}
			
		} catch (Exception e) {
			LOGGER.info("Error TUH 58: "+e.getMessage());
		}
	}
	public long setData(String key,
			float pallet_interval ,
			long unique_startTime,
			long firstSeenTime,
			long lastSeen,short antenna,
			double peakRssi
	) {
		
		
	
		// A key already in tags is ignored: nothing is updated, last_pallet_id stays the same, and
		// the current pallet id is returned.
		if (!this.tags.containsKey(key) ){
			
			long end = System.currentTimeMillis();
			float sec = (end - last_pallet_id) / 1000F;
			LOGGER.info("Time Gap: "+sec+" seconds"+(sec>=pallet_interval)+" "+pallet_interval);
			
			
			
			this.setLast_pallet_id(System.currentTimeMillis());
			HashMap<String, String> tp = new HashMap<>();
			// With pallet_interval 2, a new tag 2.5 s after the previous new tag gets a fresh
			// pallet id, while one 1.5 s after shares the old one.
			if(sec>=pallet_interval) {
				LOGGER.info("in True CAse");
				this.setPallet_id(System.currentTimeMillis());
			
			}
			tp.put("pallet", Long.toString(this.getPallet_id()));
			tp.put("firstReadTime", Long.toString(firstSeenTime));
			tp.put("lastReadTime", Long.toString(lastSeen));
			tp.put("antenna", String.valueOf(antenna));
			tp.put("rssi", String.valueOf(peakRssi));
			tp.put("qty", Integer.toString(1));
			this.tags.put(key, tp);
			

		} 
		return this.pallet_id;
		

	}
}
