package com.rennedex.rfid.controller.api.service;

import com.rennedex.rfid.controller.api.request.ObserveServiceRequest;

public interface ObserveApiService {
    void presist(ObserveServiceRequest ob);
}
