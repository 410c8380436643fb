package com.rennedex.rfid.controller.api.service;

public interface ThirdPatyCalls {
    public int getExceptedCount(String OrderNumber);
}
