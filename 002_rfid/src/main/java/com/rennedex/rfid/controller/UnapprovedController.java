/*
 * Lists today's unapproved dockets. showUnapproved finds midnight of the current day in a fixed
 * timezone and asks manualChangedDao for the summaries from that time. It turns each summary into
 * an UnapprovedHelper row built from its palletinfo JSON and the dock door's read point code.
 * Summaries at salvage dock doors are dropped. The rows go to the model as results for the
 * received/unapproved view, and a failure before the loop leaves the list empty.
 */
package com.rennedex.rfid.controller;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennedex.rfid.dao.ChannelReadPointRepository;
import com.rennedex.rfid.dao.ManualChangedDao;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.domain.ChannelReadPoint;
import com.rennedex.rfid.domain.Summary;
import com.rennedex.rfid.helper.UnapprovedHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class UnapprovedController {
	private static final Logger LOGGER = LoggerFactory.getLogger(UnapprovedController.class);

	@Autowired
	ManualChangedDao manualChangedDao;

	@Autowired
	ReaderStatusRepository rsr;

	@Autowired
	ChannelReadPointRepository crpr;

	@RequestMapping(value = "/unapproved", method = { RequestMethod.POST, RequestMethod.GET })
	public String showUnapproved(ModelMap model) {
		List<UnapprovedHelper> results = new ArrayList<UnapprovedHelper>();
		try {
			Calendar cal = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone("Australia/Melbourne");
			cal.setTimeZone(tz);
			// Only hour, minute and second are cleared. Milliseconds remain, but the formatter
			// drops them, so the string always ends in 00:00:00 in that zone.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(tz);
			String time = sdf.format(cal.getTime());
			List<Summary> summaries = manualChangedDao.getUnapproved(time);
			for (Summary s : summaries) {
				// a summary that fails is left out, the others are still shown
				try {
					// Any dock door whose lower-cased name contains "sal", such as "Salvage 2", is
					// skipped by one of the two checks. A null dock door throws here and drops
					// only this summary.
					String sDockdoor = s.getDockdoor().toLowerCase();
					if (sDockdoor.contains("salvage")) {
						continue;
					} else if (sDockdoor.contains("sal")) {
						continue;
					}
					// Blank palletinfo becomes an empty object, so the row is still listed, with
					// every count "0" and an empty order and pallet docket.
					String tmp = "{}";
					if (!StringUtils.isBlank(s.getPalletinfo())) {
						tmp = s.getPalletinfo();
					}

					// palletinfo that parses to anything other than a JSON object throws here, and
					// the catch below leaves the summary out.
					JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
					if (jsonObject == null) {
						continue;
					}
					UnapprovedHelper helper = new UnapprovedHelper();
					helper.setDocket(s.getDocket());

					// These four stay empty strings, not "0", when palletinfo has no extra_pallet
					// object. When it has one, each key missing inside it becomes "0".
					String lA = "";
					String lD = "";
					String cA = "";
					String cD = "";

					String cameraCount = jsonObject.get("cameraCount") != null ? jsonObject.get("cameraCount").getAsString() : "0";
					String rfidCount = jsonObject.get("rfidCount") != null ? jsonObject.get("rfidCount").getAsString() : "0";
					String actualCount = jsonObject.get("actualCount") != null ? jsonObject.get("actualCount").getAsString() : "0";
					// The key is read as spelled, exceptedCount.
					String exp = jsonObject.get("exceptedCount") != null ? jsonObject.get("exceptedCount").getAsString() : "0";
					String palletDocket = jsonObject.get("palletdocket") != null ? jsonObject.get("palletdocket").getAsString()
							: "";
					String order = jsonObject.get("ordernumber") != null ? jsonObject.get("ordernumber").getAsString() : "";

					if (jsonObject.get("extra_pallet") != null) {
						JsonObject extra = jsonObject.get("extra_pallet").getAsJsonObject();

						lA = extra.get("LoscamA") != null ? extra.get("LoscamA").getAsString() : "0";
						lD = extra.get("LoscamD") != null ? extra.get("LoscamD").getAsString() : "0";
						cA = extra.get("CHEPA") != null ? extra.get("CHEPA").getAsString() : "0";
						cD = extra.get("CHEPD") != null ? extra.get("CHEPD").getAsString() : "0";

					}

					// A dock door with no read point makes crp.getCode() throw, which drops this
					// summary only.
					ChannelReadPoint crp = crpr.getByLocName(s.getDockdoor());

					helper.setDocket(s.getDocket());
					helper.setOrder_refno(order);
					helper.setPalletdocket(palletDocket);
					helper.setReadPoint(crp.getCode());
					helper.setlA(lA);
					helper.setlD(lD);
					helper.setcD(cD);
					helper.setcA(cA);

					helper.setExp(exp);
					helper.setCamera(cameraCount);
					helper.setRfid(rfidCount);
					helper.setTotal(actualCount);

					results.add(helper);
				} catch (Exception e) {
					LOGGER.info("Unapproved docket " + s.getDocket() + ": " + e.getMessage());
				}
			}
		} catch (Exception e) {
		}
		model.addAttribute("results", results);
		return "received/unapproved";
	}

}
