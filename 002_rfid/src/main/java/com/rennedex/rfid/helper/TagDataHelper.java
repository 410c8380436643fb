/*
 * Holds a pallet, a tag count, a start time and a tag; the reader thread reads the pallet, count
 * and start time of each one into its live message. A null Long count throws NullPointerException
 * on unboxing.
 */
package com.rennedex.rfid.helper;

import java.util.Date;

public class TagDataHelper {

	String pallet;
	long count;
	Date startTime;
	String tag;

	public TagDataHelper(String pallet, Long count, Date startTime, String tag) {
		this.pallet = pallet;
		this.count = count;
		this.startTime = startTime;
		this.tag = tag;
	}

	public String getPallet() {
		return pallet;
	}

	public long getCount() {
		return count;
	}

	public Date getStartTime() {
		return startTime;
	}

	public String getTag() {
		return tag;
	}
}
