package com.rennedex.rfid.controller.api.response;

// The observe API's answer: the same message as HandheldResponse
public class ObserveServiceResponse extends HandheldResponse {

	private static final long serialVersionUID = 1L;

	public ObserveServiceResponse(String message) {
		super(message);
	}
}
