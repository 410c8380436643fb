/*
 * Reads a file under /static/images/ on the classpath into a byte array, and on any failure
 * returns a fixed six-byte array instead of throwing.
 */
package com.rennedex.rfid.helper;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.FileCopyUtils;

public class ImageHelper {

	public static byte[] getImageBytes(String path) {
		try {
			ClassPathResource classPathResource = new ClassPathResource("/static/images/" + path);
			return FileCopyUtils.copyToByteArray(classPathResource.getInputStream());

		} catch (Exception e) {
			return new byte[] {10, 2, 15, (byte) 255, (byte) 255, (byte) 255};
		}
	}
}
