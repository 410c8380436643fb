/*
 * Contract for storing one observation built from a HandheldRequest.
 */
package com.rennedex.rfid.controller.api.service;

import com.rennedex.rfid.controller.api.request.HandheldRequest;

public interface ObserveApiService {
    void persist(HandheldRequest request);
}
