/*
 * Saves one CameraData row per HandheldRequest, using only the request-level fields and none of
 * the packages. With Spring async enabled, persist runs on another thread, so callers neither wait
 * for the save nor see its errors.
 */
package com.rennedex.rfid.controller.api.service.impl;

import com.rennedex.rfid.controller.api.request.HandheldRequest;
import com.rennedex.rfid.controller.api.service.ObserveApiService;
import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.domain.CameraData;

import java.util.Calendar;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class ObserveApiServiceImpl implements ObserveApiService {
    @Autowired
    CameraDataDao cameraDao;
    private static final Logger LOGGER= LoggerFactory.getLogger(ObserveApiServiceImpl.class);
    @Override
    @Async
    public void persist(HandheldRequest observeServiceRequest) {
        LOGGER.info("Location: "+ observeServiceRequest.getLocation());
        LOGGER.info("Pallet: "+ observeServiceRequest.getDriverName());
        // Setting the zone to UTC does not change the instant that getTime returns. stime and
        // etime get the same moment.
        Calendar now = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        now.setTimeZone(tz);
        // The current time in milliseconds, as text, fills tag, container and order number, so all
        // three are equal on the saved row.
        String tag=Long.toString(System.currentTimeMillis());
        CameraData sd=new CameraData();
        sd.setReadpoint(observeServiceRequest.getLocation());
        sd.setTag(tag);
        sd.setStime(now.getTime());
        sd.setEtime(now.getTime());
        sd.setPallet(observeServiceRequest.getDriverName());
        // Quantity is always zero for these rows.
        sd.setQty(0);
        sd.setContainer(tag);
        sd.setOrdernum(tag);
        sd.setStatus(observeServiceRequest.getStatus());
        cameraDao.save(sd);
    }


}
