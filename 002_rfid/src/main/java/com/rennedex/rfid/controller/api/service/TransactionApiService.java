/*
 * Contract for saving an upload, either as a parsed request or as raw JSON text.
 */
package com.rennedex.rfid.controller.api.service;

import com.rennedex.rfid.controller.api.request.HandheldRequest;

public interface TransactionApiService {

    void transact(HandheldRequest pickupRequest);
    public void runBackground(String jsonInputString);
}
