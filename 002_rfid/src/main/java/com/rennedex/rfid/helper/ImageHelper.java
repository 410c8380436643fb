package com.rennedex.rfid.helper;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.FileCopyUtils;

public class ImageHelper {

	public static byte[] getImageBytes(String path) {
		try {
			ClassPathResource classPathResource = new ClassPathResource("/static/images/" + path);
			byte[] bytes = FileCopyUtils.copyToByteArray(classPathResource.getInputStream());
			return bytes;

		} catch (Exception e) {
			byte[] fallback = {10, 2, 15, (byte) 255, (byte) 255, (byte) 255};
            return fallback;
		}
	}
}
