/*
 * Holds one count; the Long argument is unboxed, so passing null throws NullPointerException.
 */
package com.rennedex.rfid.helper;

public class CameraDataHelper {

	long count;

	public CameraDataHelper(Long count) {
		this.count = count;
	}

	public long getCount() {
		return count;
	}
}
