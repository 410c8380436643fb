package com.rennedex.rfid.controller.api.response;

import java.io.Serializable;

public class ObserveServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	String message;

	public ObserveServiceResponse(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
