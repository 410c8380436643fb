/*
 * Turns raw upload text into CameraData rows. runBackground parses the string with Gson into a
 * HandheldRequest and calls transact. transact builds one row per package from the request's
 * location and status plus the package fields. It looks up the TagType by the package's tag type
 * text and saves all rows in one saveAll. Errors after the blank check are logged and not
 * rethrown; only a blank string raises an exception.
 */
package com.rennedex.rfid.controller.api.service.impl;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.rennedex.rfid.controller.api.request.HandheldRequest;
import com.rennedex.rfid.controller.api.request.PackageItem;
import com.rennedex.rfid.controller.api.service.TransactionApiService;
import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.dao.TagTypeDao;
import com.rennedex.rfid.domain.CameraData;
import com.rennedex.rfid.domain.TagType;

import java.io.StringReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.LogFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class TransactionApiServiceImpl implements TransactionApiService {

    private static final Logger LOGGER= LoggerFactory.getLogger(TransactionApiServiceImpl.class);
    @Autowired
    CameraDataDao cameraDao;
    @Autowired
    TagTypeDao tagTypeDao;
    @Override
    public void transact(HandheldRequest pickupRequest) {
        Instant start = Instant.now();
        LOGGER.info("In Transact API");
        // saved together once every package is read, so a bad package saves none of the upload
        List<CameraData> rows = new ArrayList<>();
        // A null Packages list throws NullPointerException here, and runBackground's inner catch
        // logs it.
        for (PackageItem packageItem : pickupRequest.getPackages()) {
            // Calling getRcNumber first matters: with an empty LabelNum it rewrites the order and
            // container fields. The container and order number read below are therefore the
            // processed values.
            LOGGER.info("RC NUMBER: "+ packageItem.getRcNumber());
            Calendar now = Calendar.getInstance();
            TimeZone  tz= TimeZone.getTimeZone("UTC");
            // The UTC zone does not change the instant; stime and etime receive the same moment.
            now.setTimeZone(tz);
            CameraData sd=new CameraData();
            sd.setReadpoint(pickupRequest.getLocation());
            sd.setTag(packageItem.getRcNumber());
            sd.setStime(now.getTime());
            sd.setEtime(now.getTime());
            LOGGER.info(packageItem.getPallet());
            sd.setPallet(packageItem.getPallet());
            // Integer.parseInt throws NumberFormatException on a null or non-integer Quantity such
            // as "2.0", and runBackground's inner catch logs it.
            sd.setQty(Integer.parseInt(packageItem.getQuantity()));
            sd.setContainer(packageItem.getContainerNumber());
            sd.setOrdernum(packageItem.getOrderNumber());
            sd.setStatus(pickupRequest.getStatus());
            // One lookup per package; the row gets whatever findByType returns for the "Tag Type"
            // text.
            TagType tagType=tagTypeDao.findByType(packageItem.getTagType());
            sd.setTagType(tagType);
            rows.add(sd);
        }
        cameraDao.saveAll(rows);

        Instant finish = Instant.now();
        long timeElapsed = Duration.between(start, finish).toMillis();  //in millis
        LOGGER.info("Saving Camera Feed To DB: Time: "+ new Date());
        LOGGER.info("Saving Camera Feed To DB: Time Elapsed For Response in Milliseconds: "+timeElapsed);
    }

    @Override
    @Async
    public void runBackground(String jsonInputString) {
        LOGGER.info("Run BackGROUND TAC 55: Thread ID IS : " + Thread.currentThread().getId());
        Instant start = Instant.now();
        Gson gson = null;
        if (StringUtils.isNotBlank(jsonInputString)) {
            HandheldRequest pickupRequest = null;
            try {

                LOGGER.info(jsonInputString);

                gson  = new Gson();
                JsonReader reader = new JsonReader(new StringReader(jsonInputString));
                // Lenient mode lets Gson accept relaxed JSON, such as unquoted names or
                // single-quoted strings.
                reader.setLenient(true);

                LOGGER.info(jsonInputString);
                // Only the first JSON value is read. A parameter-only string such as "a1" is not
                // an object, so fromJson throws and the outer catch logs it at info level. The
                // input "null" yields a null request, and transact then fails inside the inner
                // catch.
                pickupRequest=gson.fromJson(reader, HandheldRequest.class);

                try {
                    this.transact(pickupRequest);

                    Instant finish = Instant.now();
                    long timeElapsed = Duration.between(start, finish).toMillis();  //in millis
                    LOGGER.info("Run Background Time Elapsed For Response in Milliseconds: "+timeElapsed);
                }
                catch (Exception e) {
                    LogFactory.getLog(getClass()).error(e);
                }
            } catch (Exception e) {
                LOGGER.info("Transaction API 114:  "+ e.getMessage());
            }
        } else {
            LogFactory.getLog(getClass()).error("Sending error to the client.");
            // Only a blank string reaches here. With Spring async enabled, the exception goes to
            // the async error handler, not back to the controller.
            throw new IllegalStateException("No pickup was uploaded.");
        }
    }
}
