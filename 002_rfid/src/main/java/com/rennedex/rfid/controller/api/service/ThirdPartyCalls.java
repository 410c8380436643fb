/*
 * Contract for looking up the expected count for an order number.
 */
package com.rennedex.rfid.controller.api.service;

public interface ThirdPartyCalls {
    public int getExpectedCount(String orderNumber);
}
