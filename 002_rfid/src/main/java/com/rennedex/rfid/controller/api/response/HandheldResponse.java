/*
 * Carries one message string as a serializable response body, read back through getMessage;
 * ObserveServiceResponse reuses it unchanged.
 */
package com.rennedex.rfid.controller.api.response;

import java.io.Serializable;

public class HandheldResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	String message;

	public HandheldResponse(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
