/*
 * Serves the login and landing pages, checks an expiry date, and manages remembered usernames. The
 * root page sends anonymous users to the login view. Otherwise it builds a dock-door view with the
 * current time in the configured timezone and the free dock doors of the facility. Remembered
 * users are stored as a flag on the User row and in a comma-separated, URL-encoded "username"
 * cookie, and the login page lists only users present in both. The expire page reads a cached
 * expiry date, or fetches one for the facility, and sends the user to login only while that date
 * is in the future.
 */
package com.rennedex.rfid.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.LocationRepository;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.dao.SiteSettingRepository;
import com.rennedex.rfid.dao.UserRepository;
import com.rennedex.rfid.domain.Facility;
import com.rennedex.rfid.domain.Location;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.domain.SiteSetting;
import com.rennedex.rfid.domain.User;
import com.rennedex.rfid.helper.ActiveHelper;
import com.rennedex.rfid.helper.CommonsMethod;
import com.rennedex.rfid.helper.SendFeed;
import com.rennedex.rfid.helper.StartUpHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;

@Controller
@SessionAttributes({ "login", "isStart", "username" })
public class IndexController {
	private static final Logger LOGGER = LoggerFactory.getLogger(IndexController.class);

	boolean isStart = false;
	private List<String> tasks = Arrays.asList("a", "b", "c", "d", "e", "f", "g");
	
	@Autowired
	ReaderStatusRepository readerStatusRepo;

	@Autowired
	FacilityRepository facilityRepo;

	@Autowired
	LocationRepository locationRepository;

	@Autowired
	SiteSettingRepository siteSettingRepo;
	

	@Autowired
	UserRepository userRepo;

	

	@Autowired
	ActiveHelper activeHelper;

	@RequestMapping("/")
	public String main(ModelMap model, HttpServletRequest request, HttpServletResponse response) {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		try {
			// An anonymous token means nobody is logged in, so the login view is rendered directly
			// without a redirect.
			if (auth instanceof AnonymousAuthenticationToken) {
				return "login";
			}
			model.put("isStart", false);
			
			// Timezone comes from the SiteSetting table
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A missing "timezone" setting throws here, and the outer catch renders the login
			// view. An unrecognised zone ID makes TimeZone fall back to GMT.
			SiteSetting site = siteSettingRepo.findByName("timezone");
			sdf.setTimeZone(TimeZone.getTimeZone(site.getValue()));
			model.addAttribute("pallet_time", sdf.format(new Date()));

			List<ReaderStatus> lis = readerStatusRepo.findAll();

			Facility fac = facilityRepo.getOneFacility();

			List<Location> loc = locationRepository.findByFacility(fac.getName());

			// Free dock doors are computed from all reader statuses against the facility's
			// locations. The map is also kept on the session below, where it outlives this model.
			HashMap<String, String> data = CommonsMethod.freeDockDoors(lis, fac.getName(), loc);
			model.put("loc", data);
			model.put("login", model.get("login"));
			try {

				// totalCount exists only if something earlier put it in the model or session. When
				// it is absent, unboxing the null throws, so the catch sets both counters to 0.
				int totalCount = (Integer) model.get("totalCount");
				model.put("ec", 0);
				LOGGER.info("TotalCount  is  :" + totalCount);
				model.put("totalCount", totalCount);
			} catch (Exception e) {
				model.put("totalCount", 0);
				model.put("ec", 0);
			}


			request.getSession().setAttribute("loc", data);
			return "received/dockdoor";
		} catch (Exception e) {
			return "login";
		}
	}

	@RequestMapping(value = "getRemember", method = RequestMethod.POST)
	@ResponseBody
	String getUser(@RequestParam("rem") String user, HttpServletRequest request, HttpServletResponse response) {
		// A stored password is never sent back: the remembered user types it
		return "{\"msg\":\"\"}";
	}

	@RequestMapping(value = "storeRemember", method = RequestMethod.POST)
	@ResponseBody
	String storeUser(@RequestParam("rem") String user, HttpServletRequest request, HttpServletResponse response) {
		try {
			// If the lookup gives no user, the exception that follows is swallowed. No cookie is
			// set, but the response text is the same.
			User usr = userRepo.findByUsername(user);
			usr.setRememberme(true);
			userRepo.save(usr);

			// Save as Cookie
			Cookie cookie = CommonsMethod.getCookie(request, "username");
			if (cookie != null) {
				String username = URLDecoder.decode(cookie.getValue(), "UTF-8"); // Decode
				// A name is appended only if it is not already listed. For example, cookie "user1"
				// plus user "user2" becomes "user1,user2" and is then re-encoded.
				if (!Arrays.asList(username.split(",")).contains(user)) {
					username += ("," + user);
					cookie.setValue(URLEncoder.encode(username, StandardCharsets.UTF_8.toString()));
					// 60*60*24*7 = 604800 seconds.
					cookie.setMaxAge(60 * 60 * 24 * 7); // 7 days
				}
			} else {
				cookie = new Cookie("username",
						URLEncoder.encode(user, StandardCharsets.UTF_8.toString()));
				cookie.setMaxAge(60 * 60 * 24 * 7); // 7 days
			}

			response.addCookie(cookie);

		} catch (Exception e) {

		}
		return "called Server!";
	}

	@RequestMapping("/expire")
	public String expire(Model map, HttpServletRequest request, HttpServletResponse response) {
		try {
			String data = activeHelper.readFromFile();
			// Both the cached and the fetched dates are parsed as UTC with this pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// A cached value of two characters or fewer counts as nothing stored. The date is then
			// fetched for the facility and, if still in the future, cached to file and published
			// in StartUpHelper.date.
			if (data == null || data.length() <= 2) {
				Facility fac = facilityRepo.getOneFacility();
				String respString = SendFeed.getExpiryDate(fac.getName());
				JsonObject jsonObject = new JsonParser().parse(respString).getAsJsonObject();
				String strDate = jsonObject.get("date").getAsString();
				
				Date date1 = sdf.parse(strDate);
				Date date2 = new Date();
				
				if (date1.after(date2)) {
					activeHelper.writeToFile(strDate);
					StartUpHelper.date = date1;
					return "redirect:login";
				} else {
					return "expire";
				}
			} else {

				Date date = sdf.parse(data);
				Date date2 = new Date();
				// A cached date still ahead of now leads to login. A past date shows the expire
				// page without fetching again.
				if (date.after(date2)) {
					StartUpHelper.date = date;
					return "redirect:login";
				} else {
					return "expire";
				}
				
			}

		} catch (Exception e) {
			 // Any failure, including a parse error or a failed fetch, ends on the expire page.
			 e.printStackTrace();
			return "expire";
		}
	}
	
	  @RequestMapping("/login") 
	  public String showLogin(Model map, HttpServletRequest request, HttpServletResponse 	response) { 
		  try {
			  Calendar cal = Calendar.getInstance();								
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				// If StartUpHelper.date is still null, setTime throws. The catch then skips
				// building the list, so "usernames" is left out of the model.
				cal.setTime(StartUpHelper.date);
				Date date1 = cal.getTime();
				
				cal.setTime(new Date());
				Date date2 = cal.getTime();
				
				if(date1.before(date2)) {
				}
				
			List<User> users = userRepo.findAll();
			Cookie cookie = CommonsMethod.getCookie(request, "username");
			JsonArray usernames = new JsonArray();
			if (cookie != null) {
				String username = URLDecoder.decode(cookie.getValue(), "UTF-8"); // Decode
				String[] tmp = username.split(",");
				List<String> lis = Arrays.asList(tmp);

				// A user is offered only if listed in the cookie and still flagged rememberme in
				// the database. Clearing the flag hides the name even while the cookie holds it.
				for (User user : users) {
					if (lis.contains(user.getUsername())) {
						if (user.isRememberme()) {
							usernames.add(new JsonPrimitive(user.getUsername()));

						}

					}

				}
			}
			
			// The list handed to the view is never empty, because a "dummy" entry is added when no
			// user qualifies.
			if(usernames.size() <= 0) {
				usernames.add(new JsonPrimitive("dummy"));
			}
			
			map.addAttribute("usernames", usernames);
			
			}
			catch(Exception e) {
				LOGGER.info(e.getMessage());
			}
			try {
				// For an anonymous login the principal is a String, so the cast to User throws and
				// the login view is shown. A logged-in User principal is redirected to the root
				// page.
				Object principal  = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
				  User user = (User) principal;
				  String username = user.getUsername();
				  
				 if(username == null) return "login";
				 return "redirect:/";
			}catch(Exception e) {
				return "login";
			}
	  }
}
