/*
 * Accepts a handheld upload by POST on any path under /handheldapi/transaction and builds one
 * string from the request parameters and body. It saves a JSON-unescaped copy of that string to a
 * new file under ./handheldlogs, then hands the raw string to TransactionApiService.runBackground.
 * The reply is "error" only when reading the body throws. Otherwise it is "success" once
 * runBackground returns, even if the file could not be written.
 */
package com.rennedex.rfid.controller.api;

import com.rennedex.rfid.controller.api.response.HandheldResponse;
import com.rennedex.rfid.controller.api.service.TransactionApiService;

import java.io.BufferedReader;
import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/handheldapi/transaction/**")
public class TransactionApiController {
    private static final Logger LOGGER= LoggerFactory.getLogger(TransactionApiController.class);
    @Autowired
    TransactionApiService transactionApiService;
    @RequestMapping(method = RequestMethod.POST)
    public @ResponseBody
    HandheldResponse pickup(HttpServletRequest request, HttpServletResponse response) {
        LOGGER.info("TAC 46: Thread ID IS : " + Thread.currentThread().getId());
        Instant start = Instant.now();
        // The payload is assembled from the request parameters (key followed by value) and the request body
        String jsonInputString="";
        // Only the first value of each parameter is used, and key and value are appended with no
        // separator, so a parameter k=v adds "kv". Parameters follow the map's key iteration
        // order.
        Map params = request.getParameterMap();
        Iterator keyIterator = params.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            String value = ((String[]) params.get(key))[0];
            jsonInputString = jsonInputString + key;
            jsonInputString = jsonInputString + value;
        }
        // Only the parameter part is trimmed; body lines are appended later as they are read.
        jsonInputString=jsonInputString.trim();
        try {
            LOGGER.info("Transaction API in 65");

            String folderPath=FilenameUtils.concat("./", "handheldlogs");
            File folder = new File(folderPath);
            // mkdir creates only the last folder. If it fails, createNewFile below throws
            // IOException and the outer catch logs it. The upload then still goes to
            // runBackground, but without the body, which is never read.
            if(!folder.exists()){
                folder.mkdir();
            }
            File file = new File(FilenameUtils.concat(folderPath, (new Date()).getTime() + ".json"));
            // a new name where a post of the same millisecond has the file already
            while(!file.createNewFile()) {
                file = new File(FilenameUtils.concat(folderPath, (new Date()).getTime() + ".json"));
            }
            LOGGER.info(" TAC in 77");
            try{
                String inputLine="";
                // readLine drops line breaks, so the lines of a multi-line body are joined without
                // them. A failure here returns "error" before runBackground is ever called.
                BufferedReader br= request.getReader();
                while ((inputLine=br.readLine())!=null){
                    jsonInputString=jsonInputString+inputLine;
                }
            }
            catch(Exception e){
                LOGGER.error(" TAC Line 85: "+e.getMessage());
                return new HandheldResponse("error");
            }
            LOGGER.info(" TAC "+" ---------- 88 ----------------");
            // The file gets the unescaped text, for example \" becomes ", while runBackground
            // below receives the string exactly as it was built.
            FileUtils.writeStringToFile(file, StringEscapeUtils.unescapeJson(jsonInputString), "UTF-8");
            LOGGER.info("Stored to file "+ file.getAbsolutePath());
            LogFactory.getLog(getClass()).info(file.getAbsolutePath());
        }
        catch ( Exception e ) {
            LOGGER.error("Error :  ", e.getMessage());
            LogFactory.getLog(getClass()).error(e);
        }

        // With Spring async enabled this returns before any parsing, so "success" does not mean
        // the rows were saved.
        transactionApiService.runBackground(jsonInputString);
        Instant finish = Instant.now();
        // Measures only the controller's own work, not the background save.
        long timeElapsed = Duration.between(start, finish).toMillis();  //in millis
        LOGGER.info("Time Elapsed For Response in Milliseconds: "+timeElapsed);
        return new HandheldResponse("success");
    }
}
