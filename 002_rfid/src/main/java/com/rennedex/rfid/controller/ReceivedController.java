/*
 * Prepares the dock door docket page. startDocketReaders fills the model with fixed defaults, then
 * adds the dock's stored multiple-docket list, whether it has devices, the current time in the
 * site's configured timezone and whether its location is of type E, and returns the
 * received/docket view. Each lookup except the timezone setting runs in its own try block, so a
 * failed lookup only leaves its attribute at a fallback value. Because isStart is a session
 * attribute, putting false in the model also stores false in the session. The request's dockname,
 * docket and dockdoor cookies are expired and sent back.
 */
package com.rennedex.rfid.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.rennedex.rfid.dao.DevicesRepository;
import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.LocationRepository;
import com.rennedex.rfid.dao.MultipleDocketDao;
import com.rennedex.rfid.dao.SiteSettingRepository;
import com.rennedex.rfid.dao.TagDataRepository;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.Location;
import com.rennedex.rfid.domain.MultipleDocket;
import com.rennedex.rfid.domain.SiteSetting;
import com.rennedex.rfid.helper.CommonsMethod;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttributes;

@Controller
@SessionAttributes({"isStart", "username"})
public class ReceivedController {

	private static final Logger LOGGER = LoggerFactory.getLogger(ReceivedController.class);

	@Autowired
	FacilityRepository facilityRepo;

	@Autowired
	LocationRepository locationRepository;

	@Autowired
	SiteSettingRepository siteSettingRepo;

	@Autowired
	DevicesRepository devicesRepo;

	@Autowired
	TagDataRepository tagDataRepository;

	@Autowired
	MultipleDocketDao multiDao;

	@RequestMapping(value = "/dockdoorselect", method = { RequestMethod.POST, RequestMethod.GET })
	public String startDocketReaders(@RequestParam(value = "dockdoor") String dockdoor,
			@RequestParam(value = "dockname") String dockname, ModelMap model, HttpServletRequest request,
			HttpServletResponse response) {

		model.put("stray", 6);
		model.put("falsepositive", false);
		model.put("falsepositiverfid", false);
		model.put("isStart", false);
		model.addAttribute("multicount", 0);

		try {
			// The lookup is keyed by dockname, not dockdoor. If no record exists, or the dockets
			// string is not a JSON array, the catch sets an empty array while multicount stays 0
			// and cCount is not set.
			MultipleDocket mul = multiDao.getByDockdoor(dockname);
			String tmp = mul.getDockets();
			JsonArray jsonArray = new JsonParser().parse(tmp).getAsJsonArray();
			model.addAttribute("multipledockets", jsonArray);
			model.addAttribute("multicount", mul.getCount());
			model.addAttribute("cCount", mul.getId());

		} catch (Exception e) {
			model.addAttribute("multipledockets", new JsonArray());
		}

		try {
			LOGGER.info("Dockdoor is :  " + dockname);
			List<Devices> device = devicesRepo.findDeviceBydockDoor(dockname);

			// device_aval is true both when the dock has no devices and when the lookup throws, so
			// the page treats a failed lookup the same as having no devices.
			if (device.size() <= 0) {
				model.addAttribute("device_aval", true);
			} else {
				model.addAttribute("device_aval", false);
			}
		} catch (Exception e) {
			model.addAttribute("device_aval", true);
		}

		model.put("login", model.get("login"));
		model.addAttribute("dockdoor", dockdoor);
		model.addAttribute("dockname", dockname);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// This sits outside any try block, so a missing timezone setting throws out of the
		// handler. An unknown zone ID falls back to GMT, as TimeZone.getTimeZone does.
		SiteSetting site = siteSettingRepo.findByName("timezone");

		sdf.setTimeZone(TimeZone.getTimeZone(site.getValue()));
		model.addAttribute("pallet_time", sdf.format(new Date()));
		try {
			// Each cookie found is given max age 0, so the browser drops it once it is sent back,
			// and the values set here do not persist.
			Cookie cookie = CommonsMethod.getCookie(request, "dockname");
			if (cookie != null) {
				cookie.setValue("");
				cookie.setMaxAge(0);
			}

			Cookie docket_cookie = CommonsMethod.getCookie(request, "docket");
			if (docket_cookie != null) {
				docket_cookie.setValue("0");
				docket_cookie.setMaxAge(0);
			}

			Cookie dockdoor_cookie = CommonsMethod.getCookie(request, "dockdoor");
			if (dockdoor_cookie != null) {
				dockdoor_cookie.setValue(URLEncoder.encode(dockdoor, StandardCharsets.UTF_8.toString()));
				dockdoor_cookie.setMaxAge(0);
			}
			// addCookies comes after the location check. If the location lookup or its stype
			// throws, the expired cookies are never sent and isEtype is left unset. For example,
			// stype "e" gives isEtype true.
			Location loc = locationRepository.findByCode(dockname);
			boolean isEtype = false;
			if (loc.getStype().equalsIgnoreCase("E")) {
				isEtype = true;
			}
			model.addAttribute("isEtype", isEtype);
			CommonsMethod.addCookies(response, cookie, docket_cookie, dockdoor_cookie);
		} catch (Exception e) {
			LOGGER.info("Dock door " + dockname + ": " + e.getMessage());
		}
		model.addAttribute("isMultiple", false);
		return "received/docket";
	}
}
