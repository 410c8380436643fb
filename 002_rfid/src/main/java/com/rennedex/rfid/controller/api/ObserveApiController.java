/*
 * Accepts handheld observation posts as JSON. signPost finds the JSON either in a request
 * parameter or in the body and writes a copy to a timestamped file in a handheldlogs folder. It
 * then parses the JSON with Gson into a HandheldRequest and passes it to
 * ObserveApiService.persist. Failures in the file copy are only logged and do not stop the parse.
 */
package com.rennedex.rfid.controller.api;

import com.google.gson.Gson;
import com.rennedex.rfid.controller.api.request.HandheldRequest;
import com.rennedex.rfid.controller.api.response.ObserveServiceResponse;
import com.rennedex.rfid.controller.api.service.ObserveApiService;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/handheldapi/observe/**")
public class ObserveApiController {

	private static final Logger LOGGER = LoggerFactory.getLogger(ObserveApiController.class);

	@Autowired
	ObserveApiService observeApiService;

	@RequestMapping(method = RequestMethod.POST)
	public @ResponseBody ObserveServiceResponse signPost(HttpServletRequest request, HttpServletResponse response) {
		LOGGER.info("OAC 41");
		String jsonInputString = "";
		Map<String, String[]> params = request.getParameterMap();
		// A form-encoded JSON body can arrive as a parameter name or as a value. Whichever
		// contains HandHeldId is taken, and when several match, the last one iterated wins.
		for (Iterator<String> i = params.keySet().iterator(); i.hasNext();) {
			String key = i.next();
			String value = params.get(key)[0];
			if (key.contains("HandHeldId")) {
				jsonInputString = key;
			} else if (value.contains("HandHeldId")) {
				jsonInputString = value;
			}
		}
		try {
			String folderPath = FilenameUtils.concat("/opt/bitnami/prod/", "handheldlogs");
			File folder = new File(folderPath);
			// mkdir creates only the last folder, so the base folder must already exist. Otherwise
			// file creation throws, and the error is only logged.
			if (!folder.exists())
				folder.mkdir();
			File file = new File(FilenameUtils.concat(folderPath, new Date().getTime() + ".json"));
			// a new name where a post of the same millisecond has the file already
			while (!file.createNewFile())
				file = new File(FilenameUtils.concat(folderPath, new Date().getTime() + ".json"));
			String inputLine = "";
			// Body lines are appended to any parameter text without line breaks.
			while ((inputLine = request.getReader().readLine()) != null) {
				jsonInputString += inputLine;
			}
			// The file gets the unescaped text, while Gson below parses the string as read.
			// writeStringToFile in this form uses the platform default charset.
			FileUtils.writeStringToFile(file, StringEscapeUtils.unescapeEcmaScript(jsonInputString));
			LogFactory.getLog(getClass()).info(file.getAbsolutePath());
		} catch (Exception e) {
			LogFactory.getLog(getClass()).error(e);
		}
		// A persist failure is only logged, so the client still gets success. A Gson syntax error
		// is not caught and leaves the handler.
		if (StringUtils.isNotBlank(jsonInputString)) {
			Gson gson = new Gson();
			HandheldRequest observeServiceRequest = gson.fromJson(jsonInputString, HandheldRequest.class);
			try {
				observeApiService.persist(observeServiceRequest);
			} catch (Exception e) {
				LogFactory.getLog(getClass()).error(e);
			}

			return new ObserveServiceResponse("success");

		} else {
			LogFactory.getLog(getClass()).error("Sending error to the client.");
			return new ObserveServiceResponse("empty");
		}
	}

}
