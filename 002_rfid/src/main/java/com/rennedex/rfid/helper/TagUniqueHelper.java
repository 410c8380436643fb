package com.rennedex.rfid.helper;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagUniqueHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger(TagUniqueHelper.class);
	public int qty;
	public ArrayList<String> list = new ArrayList<>();
	public HashMap<String, HashMap<String, String>> tmp = new HashMap<>();
	public String state = "idle";
	private long palled_id = System.currentTimeMillis();
	private long last_pallet_id = System.currentTimeMillis();
	
	
	public long getPalled_id() {
		return palled_id;
	}
	public void setPalled_id(long palled_id) {
		this.palled_id = palled_id;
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
			double peekrssi
	) {
		
		
	
		if (!this.tmp.containsKey(key) ){
			
			long end = System.currentTimeMillis();
			float sec = (end - last_pallet_id) / 1000F;
			LOGGER.info("Time Gap: "+sec+" seconds"+(sec>=pallet_interval)+" "+pallet_interval);
			
			
			
			this.setLast_pallet_id(System.currentTimeMillis());
			HashMap<String, String> tp = new HashMap<>();
			if(sec>=pallet_interval) {
				LOGGER.info("in True CAse");
				this.setPalled_id(System.currentTimeMillis());
			
			}
			tp.put("pallet", Long.toString(this.getPalled_id()));
			tp.put("firstReadTime", Long.toString(firstSeenTime));
			tp.put("lastReadTime", Long.toString(lastSeen));
			tp.put("antenna", String.valueOf(antenna));
			tp.put("rssi", String.valueOf(peekrssi));
			tp.put("qty", Integer.toString(1));
			this.tmp.put(key, tp);
			

		} 
		return this.palled_id;
		

	}
}
