/*
 * Serves the admin screen of an RFID dock-reader application through Spring MVC. Form posts change
 * the stored facility, site settings, keep-alive rows and count rules, then redirect to /facility,
 * which rebuilds the page model from those repositories. Sync endpoints pull JSON arrays from
 * remote feeds through SendFeed, parse them with Gson, and upsert warehouses, locations, read
 * points and users by remote id or username, answering with a {"msg":...} string. The docket paths
 * resetReader and closeDocket first total pallet counts per docket from tag data, then retire the
 * ReaderStatus rows, pause, start reading tasks for each device on the dock door and store fresh
 * ReaderStatus rows. Site settings are shared state across these calls: "estray", timing and
 * reader values are read on every close or reset, and the "counter" setting seeded by saveSetting
 * is advanced by closeDocket to name new dockets.
 */
package com.rennedex.rfid.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.dao.ChannelReadPointRepository;
import com.rennedex.rfid.dao.DeviceTypeRepository;
import com.rennedex.rfid.dao.DevicesRepository;
import com.rennedex.rfid.dao.DocketDetailsDao;
import com.rennedex.rfid.dao.EruleDao;
import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.KeepaliveDao;
import com.rennedex.rfid.dao.LocationRepository;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.dao.RulesCountDao;
import com.rennedex.rfid.dao.SiteSettingRepository;
import com.rennedex.rfid.dao.TagDataRepository;
import com.rennedex.rfid.dao.TagTypeDao;
import com.rennedex.rfid.dao.UserRepository;
import com.rennedex.rfid.dao.UserRoleRepo;
import com.rennedex.rfid.dao.WarehouseRepository;
import com.rennedex.rfid.domain.CameraData;
import com.rennedex.rfid.domain.ChannelReadPoint;
import com.rennedex.rfid.domain.DeviceType;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.DocketDetails;
import com.rennedex.rfid.domain.Erules;
import com.rennedex.rfid.domain.Facility;
import com.rennedex.rfid.domain.Keepalive;
import com.rennedex.rfid.domain.Location;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.domain.RulesCount;
import com.rennedex.rfid.domain.SiteSetting;
import com.rennedex.rfid.domain.TagType;
import com.rennedex.rfid.domain.User;
import com.rennedex.rfid.domain.UserRole;
import com.rennedex.rfid.domain.Warehouse;
import com.rennedex.rfid.helper.FeedConstants;
import com.rennedex.rfid.helper.SendFeed;
import com.rennedex.rfid.helper.TagUniqueHelper;
import com.rennedex.rfid.thread.impnj.ImpnjReadingTag;
import com.rennedex.rfid.thread.sensthys.ReadingTag;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.task.TaskExecutor;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every dependency is field-injected. locationRepository and locRepo, siteSettingRepo and
 * siteSettingsRepo, and facilityRepository and facilityRepo are each declared with the same type,
 * and the methods use either name of a pair.
 */
@Controller
public class AdminController {
	private static final Logger LOGGER = LoggerFactory.getLogger(AdminController.class);

	/**
	 * rsr is handed into every reader task that the restart paths start, so those tasks work on
	 * the same repository reference as this controller.
	 */
	@Autowired
	ReaderStatusRepository rsr;

	@Autowired
	TagTypeDao tagTypeDao;
	@Autowired
	FacilityRepository facilityRepository;

	@Autowired
	DeviceTypeRepository deviceTypeRepo;

	@Autowired
	DevicesRepository dr;

	@Autowired
	WarehouseRepository warehouseRepository;

	@Autowired
	LocationRepository locationRepository;

	@Autowired
	ChannelReadPointRepository channelReadPointRepository;

	@Autowired
	UserRepository userRepository;

	@Autowired
	UserRoleRepo userRolerepo;

	@Autowired
	SiteSettingRepository siteSettingRepo;

	@Autowired
	RulesCountDao rulesCountDao;

	@Autowired
	LocationRepository locRepo;

	@Autowired
	TagDataRepository tagDataRepo;

	@Autowired
	SiteSettingRepository siteSettingsRepo;

	@Autowired
	FacilityRepository facilityRepo;

	@Autowired
	CameraDataDao cameraDataDao;

	@Autowired
	DocketDetailsDao docketDetailsDao;

	/**
	 * Runs the ImpnjReadingTag tasks asynchronously; the non-IMPINJ ReadingTag path starts its own
	 * thread instead.
	 */
	@Autowired
	private TaskExecutor taskExecutor;

	/**
	 * Used only to fetch the "impnjReadingTag" bean, once for each device being restarted.
	 */
	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	KeepaliveDao keepaliveDao;

	@Autowired
	EruleDao eruleDao;

// Delete all active dockets
	@RequestMapping(value = "/removeall", method = RequestMethod.POST)
	public String removeAll() {
		// The principal is cast straight to User outside any try. A principal of another type
		// throws ClassCastException from the handler before any row is touched.
		Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		User user = (User) principal;
		String username = user.getUsername();
		try {
			List<ReaderStatus> lis = rsr.findAll();
			for (ReaderStatus rs : lis) {
				try {
					// Only rows with acrdock false are removed. Rows written by resetReader and
					// closeDocket set acrdock to true, so they survive this bulk delete.
					if (!rs.isAcrdock()) {
						LOGGER.info("Deleting Docket: " + rs.getDocket() + " , Initiated by User: " + username);
						// Each delete sits in its own try, so one failing row does not stop the
						// loop. Any other failure is swallowed too, and the redirect always
						// happens.
						rsr.delete(rs);
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return "redirect:facility";
	}

	// Stop Docket readers
	@RequestMapping(value = "/deleteDocket", method = RequestMethod.POST)
	public String deleteDocket(@RequestParam("id") String id, ModelMap model) {

		// Starts at 50 and is replaced by the value of a setting named "estray", matched ignoring
		// case. If a value fails to parse, the last good value stays and the log line records it.
		int estray = 50;
		try {
			List<SiteSetting> settings = siteSettingsRepo.findAll();
			for (SiteSetting s : settings) {

				if (s.getName().equalsIgnoreCase("estray")) {
					estray = Integer.parseInt(s.getValue());
				}
			}
		} catch (Exception e) {
			LOGGER.info("Salvage Report Reading E-Stray Error : " + estray + " Stray");
		}

		try {
			List<ReaderStatus> lis = rsr.getList(id);
			// The zone is set to UTC, but getTime() returns an instant that does not depend on the
			// zone. The stored end time is therefore the same Date either way.
			Calendar now = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone("UTC");
			now.setTimeZone(tz);
			for (ReaderStatus rs : lis) {
				try {
					// The end time and idlestop 0 are persisted first. After a one-second pause
					// the row is deleted, so a docket with N rows holds the request thread for at
					// least N seconds.
					rs.setEndTime(now.getTime());
					rs.setIdlestop(0);
					rsr.update(rs);
					Thread.sleep(1000);
					rsr.delete(rs);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return "redirect:facility";
	}

	// Save Facility
	@RequestMapping(value = "/changeFac", method = RequestMethod.POST)
	public String saveFacility(@RequestParam("json") String json, @RequestParam("deviceType") String deviceType,
			ModelMap model) {

		// Splits on ":". For example, "WH1:Main store" gives name "WH1" and description "Main
		// store", and "WH1" alone gives an empty description. For "A:B:C" only "B" becomes the
		// description.
		String tmp[] = json.split(":");
		Facility fac = new Facility();
		Warehouse wh = null;
		try {
			// A failed warehouse lookup is ignored. The facility then keeps no code, as it also
			// does when the warehouse has a null code.
			wh = warehouseRepository.findByName(tmp[0]);
		} catch (Exception e) {

		}
		if (wh != null && wh.getCode() != null) {
			fac.setCode(wh.getCode());
		}
		fac.setName(tmp[0]);
		fac.setDescription(tmp.length > 1 ? tmp[1] : "");
		fac.setDeviceType(deviceTypeRepo.findByType(deviceType));

		// All facility rows are cleared before the new one is saved, so at most one facility row
		// remains. getOneFacility reads that row in the other handlers.
		facilityRepository.deleteAll();
		facilityRepository.save(fac);
		model.addAttribute("facility", tmp[0]);

		return "redirect:facility";
	}

	// Show list of facility
	@RequestMapping(value = "/changefacility", method = { RequestMethod.POST, RequestMethod.GET })
	public String changeFacility(ModelMap model) {
		try {
			// A warehouse query failure is only logged and leaves "facility" out of the model. The
			// device type query that follows is not guarded.
			List<Warehouse> lis = warehouseRepository.findAll();
			model.put("facility", lis);
		} catch (Exception e) {
			LOGGER.info("214 Admin Controller: " + e.getMessage());
		}
		List<DeviceType> lis = deviceTypeRepo.findAll();
		model.put("deviceType", lis);
		return "changefacility";
	}

	// Sync DockDoor / Location / Stray List
	@RequestMapping(value = "/syncdockdoor", method = RequestMethod.POST)
	public @ResponseBody String syncDockDoor(ModelMap model) {
		try {
			// If no facility is stored, fac is null and fac.getName() throws. The catch then turns
			// that into the failure response.
			Facility fac = facilityRepository.getOneFacility();

			// The reply must be a JSON array whose objects each carry name, code, facility, stype
			// and id. A missing key makes get(...) return null and throw, which ends the sync as a
			// failure; rows saved before that point stay saved.
			String s = SendFeed.sendGet(fac.getName());

			JsonParser parser = new JsonParser();
			JsonElement elem = parser.parse(s);
			JsonArray elemArr = elem.getAsJsonArray();

			for (JsonElement o : elemArr) {
				JsonObject obj = (JsonObject) o;
				String name = obj.get("name").getAsString();
				String code = obj.get("code").getAsString();
				String facility = obj.get("facility").getAsString();
				String stype = obj.get("stype").getAsString();
				long id = obj.get("id").getAsLong();
				LOGGER.info("Name: " + name + " Code:" + code + " facility: " + facility);
				// Upsert keyed on the remote id. An existing location is updated in place,
				// otherwise a new one is inserted under the same id, so local and remote ids stay
				// equal.
				Location location = locationRepository.findById(id);

				if (location != null) {
					locationRepository.update(name, code, facility, id, stype);
				} else {
					location = new Location();
					location.setCode(code);
					location.setFacility(facility);
					location.setId(id);
					location.setName(name);
					location.setStype(stype);
					locationRepository.save(location);
				}
			}
			return "{\"msg\":\"success\"}";
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.info("258 Admin Controller: " + e.getMessage());
			return "{\"msg\":\"failure\"}";
		}

	}

	// Sync Readpoint List
	@RequestMapping(value = "/syncreadpoint", method = RequestMethod.POST)
	public @ResponseBody String syncreadpoint(ModelMap model) {
		try {
			Facility fac = facilityRepository.getOneFacility();
			// Method to extract the read point data
			String tmp = SendFeed.getReadpoints("all", fac.getName());

			JsonParser parser = new JsonParser();
			JsonElement elem = parser.parse(tmp);

			// Collects the codes of every local location. A new read point is inserted only when
			// its "loc" value matches one of these codes, while existing read points are updated
			// whatever their location.
			List<Location> loc_lis = locRepo.findAll();
			List<String> loc_str = new ArrayList<String>();

			for (Location loc : loc_lis) {
				loc_str.add(loc.getCode());
			}

			JsonArray elemArr = elem.getAsJsonArray();

			for (JsonElement o : elemArr) {
				JsonObject obj = (JsonObject) o;
				String name = obj.get("loc").getAsString();
				String code = obj.get("code").getAsString();
				String description = obj.get("description").getAsString();
				long id = obj.get("id").getAsLong();

				ChannelReadPoint readPoint = channelReadPointRepository.findById(id);

				// The check against known codes applies only to inserts. An already stored read
				// point is updated even if its location is no longer present locally.
				if (readPoint != null) {
					channelReadPointRepository.update(name, code, description, id);
				} else {
					if (loc_str.contains(name)) {
						readPoint = new ChannelReadPoint();
						readPoint.setCode(code);
						readPoint.setDescription(description);
						readPoint.setId(id);
						readPoint.setLocation(name);
						channelReadPointRepository.save(readPoint);
					}
				}

			}
			return "{\"msg\":\"success\"}";
		} catch (Exception e) {
			LOGGER.info("299 Admin Controller: " + e.getMessage());
			return "{\"msg\":\"failure\"}";
		}
	}

	// Sync facility remote

	@RequestMapping(value = "/syncfacility", method = RequestMethod.POST)
	public @ResponseBody String syncFacility(ModelMap model) {
		// Defaults to an empty array, but on any failure the handler returns failure without
		// parsing this default.
		String s = "[]";
		try {
			// Method call to extract the facility details
			s = SendFeed.sendFacilityGet();
			LOGGER.info(s);
			JsonParser parser = new JsonParser();
			JsonElement jsonTree = parser.parse(s);
			JsonArray jsonArray = jsonTree.getAsJsonArray();
			for (JsonElement element : jsonArray) {
				JsonObject facilityObj = element.getAsJsonObject();
				long id = facilityObj.get("id").getAsLong();
				String name = facilityObj.get("name").getAsString();
				String description = facilityObj.get("description").getAsString();
				String code = facilityObj.get("code").getAsString();
				// Warehouses are upserted by remote id, mirroring the location and read point
				// syncs.
				Warehouse warehouse = warehouseRepository.findById(id);

				if (warehouse != null) {
					warehouseRepository.update(name, description, id, code);
				} else {
					warehouse = new Warehouse();
					warehouse.setDescription(description);
					warehouse.setId(id);
					warehouse.setName(name);
					warehouse.setCode(code);
					warehouseRepository.save(warehouse);
				}
			}
			return "{\"msg\":\"success\"}";

		} catch (Exception e) {
			LOGGER.info("336 Admin Controller: " + e.getMessage());
			return "{\"msg\":\"failure\"}";
		}

	}

	// Go to the Admin Screen
	// ModelMap has all active dockets and other parameters for the JSP
	@RequestMapping(value = "/facility", method = { RequestMethod.POST, RequestMethod.GET })
	public String fetchDocketReaders(ModelMap model) {
		List<ReaderStatus> lisA = null;
		List<ReaderStatus> lisSA = null;
		// Falls back to "none" when no facility row exists. The location query then filters on
		// that literal name.
		String facility = "none";

		try {
			Facility fac = facilityRepository.getOneFacility();

			facility = fac.getName();
		} catch (Exception e) {
			facility = "none";
		}

		// Each query is guarded separately, so one failing part still leaves the others in the
		// model. findAllByArc(0) fills "active" and findAllByArc(1) fills "salactive".
		try {
			lisA = rsr.findAllByArc(0);
		} catch (Exception e) {
			lisA = new ArrayList<ReaderStatus>();
		}
		try {
			lisSA = rsr.findAllByArc(1);
		} catch (Exception e) {
			lisSA = new ArrayList<ReaderStatus>();
		}

		try {
			List<SiteSetting> siteSetting = siteSettingRepo.findAll();
			model.addAttribute("siteSettings", siteSetting);
		} catch (Exception e) {
			model.addAttribute("siteSettings", new ArrayList<SiteSetting>());
		}

		try {

			List<RulesCount> lis = rulesCountDao.findAll();

			model.put("rulesConf", lis);
		} catch (Exception e) {
		}
		try {

			List<TagType> tagType = tagTypeDao.findAll();
			model.put("tagType", tagType);
		} catch (Exception e) {
		}

		// This query is not wrapped in a try, so a failure here fails the whole page.
		List<Location> loc = locationRepository.findByFacility(facility);
		model.put("loc", loc);

		try {
			List<Keepalive> keep = keepaliveDao.findByGroup();
			model.put("keeps", keep);
		} catch (Exception e) {
			e.printStackTrace();
			model.put("keep", null);
		}

		model.put("active", lisA);
		model.put("salactive", lisSA);

		model.put("facility", facility);
		return "facility";
	}

	// Delete active site setting
	@RequestMapping(value = "/deleteSiteSetting", method = RequestMethod.POST)
	public String deleteSetting(@RequestParam("name") String name, ModelMap model) {

		try {
			// A missing name or a failing delete is swallowed, and the redirect happens either
			// way.
			SiteSetting site = siteSettingRepo.findByName(name);

			siteSettingRepo.delete(site);
		} catch (Exception e) {
		}
		return "redirect:facility";
	}

	// Save new Site Setting
	@RequestMapping(value = "/saveSiteSettings", method = RequestMethod.POST)
	public String saveSetting(@RequestParam("name") String name, @RequestParam("value") String value, ModelMap model) {

		try {
			SiteSetting site = new SiteSetting();

			site.setName(name);
			site.setValue(value);

			// Saving "start_range" also stores a "counter" setting with the same value.
			// closeDocket reads "counter" as the number behind each new "VPS" docket name and
			// advances it.
			siteSettingRepo.save(site);

			if (name.equalsIgnoreCase("start_range")) {
				site = new SiteSetting();

				site.setName("counter");
				site.setValue(value);

				siteSettingRepo.save(site);
			}
		} catch (Exception e) {
		}
		return "redirect:facility";
	}

	// Update site setting
	@RequestMapping(value = "/editSetting", method = RequestMethod.POST)
	public String editSetting(@RequestParam("id") String id, @RequestParam("name") String name,
			@RequestParam("value") String value, ModelMap model) {
		// The id must parse as a long. Otherwise NumberFormatException leaves the handler before
		// anything is updated.
		siteSettingRepo.update(name, value, Long.parseLong(id));
		if (name.equalsIgnoreCase("server")) {
			// Editing the "server" setting also overwrites the static FeedConstants.site, so the
			// in-process value changes together with the stored row.
			FeedConstants.site = value;
		}
		return "redirect:facility";
	}

	/**
	 * Adds one Keepalive row for each device on the dock door, copying that device's name and ip.
	 * Each call inserts new rows without looking for existing ones. A non-numeric interval or
	 * threshold throws inside the loop, is printed, and ends the loop.
	 */
	@RequestMapping(value = "/keepalive", method = RequestMethod.POST)
	public String saveKeepAliveSetting(@RequestParam("kdockdoor") String dockdoor, @RequestParam("interval") String interval,
			@RequestParam("threshold") String threshold, @RequestParam("email") String email, ModelMap model) {
		try {
			Keepalive keepalive = null;
			List<Devices> devices = dr.findDeviceBydockDoor(dockdoor);
			for (Devices device : devices) {
				keepalive = new Keepalive();
				keepalive.setAutorestart(false);
				keepalive.setKadate(new Date());
				keepalive.setDockdoor(dockdoor);
				keepalive.setEmail(email);
				keepalive.setKainterval(Integer.parseInt(interval));
				keepalive.setKathreshold(Integer.parseInt(threshold));
				keepalive.setStype("reader");
				keepalive.setName(device.getDeviceName());
				keepalive.setIp(device.getIp());
				keepalive.setSendfeed(true);
				keepaliveDao.save(keepalive);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "redirect:facility";
	}

	@RequestMapping(value = "/users", method = RequestMethod.POST)
	public @ResponseBody String syncUsers(ModelMap model) {
		try {
			// Users are taken from the remote server for the single stored facility; a missing
			// facility throws and yields failure.
			Facility fac = facilityRepo.getOneFacility();
			// Fetch the users of this facility from the remote server
			String tmp = SendFeed.getSensDockUsers(fac.getName());

			JsonParser parser = new JsonParser();
			JsonElement elem = parser.parse(tmp);
			JsonArray jArray = elem.getAsJsonArray();

			for (JsonElement o : jArray) {
				JsonObject user = (JsonObject) o;
				String firstname = user.get("firstName").getAsString();
				String lastname = user.get("lastName").getAsString();
				String username = user.get("userName").getAsString();
				String password = user.get("password").getAsString();
				String email = user.get("email").getAsString();
				// User
				try {
					User userI = userRepository.findByUsername(username);
					if (userI != null) {
						userI.setEmail(email);
						userI.setFirstName(firstname);
						userI.setLastName(lastname);
						userI.setPassword(password);
						userRepository.save(userI);
					} else {
						User newUser = new User();
						newUser.setEmail(email);
						newUser.setFirstName(firstname);
						newUser.setLastName(lastname);
						newUser.setPassword(password);
						newUser.setUsername(username);
						userRepository.save(newUser);
					}
				} catch (Exception e) {
					User newUser = new User();
					newUser.setEmail(email);
					newUser.setFirstName(firstname);
					newUser.setLastName(lastname);
					newUser.setPassword(password);
					newUser.setUsername(username);
					userRepository.save(newUser);
				}
				// user role

				LOGGER.info(username);

				JsonArray lis = user.get("lis").getAsJsonArray();
				// The user is read again after saving, so roles attach to the persisted entity
				// whichever branch ran above.
				User userI = userRepository.findByUsername(username);
				try {
					// Existing roles are deleted before the "lis" array is applied, so the final
					// roles match the remote list. If getUserRoles is null, the catch skips the
					// deletion.
					List<UserRole> ur = userI.getUserRoles();
					for (int i = 0; i < ur.size(); i++) {
						userRolerepo.delete(ur.get(i));
					}
				} catch (Exception e) {

				}
				// Each role is saved in its own try, so one bad role does not stop the others. An
				// element without "role" still throws outside that try and ends the sync as
				// failure.
				for (JsonElement el : lis) {
					JsonObject role = (JsonObject) el;
					String user_role = role.get("role").getAsString();
					LOGGER.info(user_role);
					try {
						UserRole ur = new UserRole();
						ur.setRole(user_role);
						ur.setUser(userI);
						userRolerepo.save(ur);
					} catch (Exception e) {
					}
				}

			}
			return "{\"msg\":\"success\"}";

		} catch (Exception e) {
			LOGGER.info("501 Admin Controller: " + e.getMessage());
			return "{\"msg\":\"failure\"}";
		}

	}

	@RequestMapping(value = "/usersPass", method = RequestMethod.POST)
	public @ResponseBody String syncUsersPass(ModelMap model) {
		try {
			List<User> users = userRepository.findAll();

			// Each password goes through setNewpassword and comes back through getNewpassword into
			// password before the save. One failing user returns failure, but users saved earlier
			// stay changed.
			for (User user : users) {
				String pass = user.getPassword();
				user.setNewpassword(pass);
				user.setPassword(user.getNewpassword());
				LOGGER.info(user.getUsername());
				userRepository.save(user);
			}

			return "{\"msg\":\"success\"}";
		} catch (Exception e) {
			return "{\"msg\":\"failure\"}";
		}

	}

	@RequestMapping(value = "/addRule", method = RequestMethod.POST)
	public String addRule(@RequestParam("name") String name, @RequestParam("desc") String description,
			@RequestParam("role_picker") String pick, @RequestParam("tagType") String tagType,
			@RequestParam("qty") String qty, ModelMap model) {

		// The tag type is looked up by its type string. qty must be an integer, or
		// NumberFormatException escapes the handler before saving.
		TagType tType = tagTypeDao.findByType(tagType);

		RulesCount rc = new RulesCount();
		rc.setName(name);
		rc.setDescription(description);
		rc.setPick(pick);
		rc.setTagType(tType);
		rc.setQty(Integer.parseInt(qty));
		rulesCountDao.save(rc);

		return "redirect:facility";
	}

	@RequestMapping(value = "/rulesConfDel", method = RequestMethod.POST)
	public String rulesConfDel(@RequestParam("name") String ruleId) {
		// The form field named "name" actually carries the numeric rule id.
		Long id = Long.parseLong(ruleId);

		RulesCount rc = rulesCountDao.getOne(id);
		rulesCountDao.delete(rc);
		return "redirect:facility";
	}

	@RequestMapping(value = "/resetReader", method = RequestMethod.POST)
	public @ResponseBody String resetReaders(@RequestParam("id") String docket) {
		Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		User user = (User) principal;
		String username = user.getUsername();

		LOGGER.info("Salvage Restart executed by User: " + username + "");

		// The lookup sits outside the try, so only failures inside resetReader produce the failure
		// reply.
		List<ReaderStatus> rsList = rsr.findAllByDocket(docket);
		try {
			resetReader(rsList);
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"msg\":\"failure\"}";
		}
		return "{\"msg\":\"Success\"}";
	}

	/**
	 * Restarts every reader row of a docket under the same docket name. Its steps run in order:
	 * count pallets, delete rows, refresh keep-alive, load settings, wait five seconds, start a
	 * reading task for each device, then write new rows.
	 */
	public void resetReader(List<ReaderStatus> rsList) throws InterruptedException {

		// docket is never reassigned in this method. The containsKey test on it therefore checks
		// the empty string, so every row is counted, and a later row with the same docket replaces
		// the earlier map entry.
		String docket = "";
		int c = 0;
		String stype = "";

		// just to keep track of docket in case of multiple docket associated with a
		// count
		HashMap<String, HashMap<String, String>> docknames = new HashMap<>();
		int estray = 50;
		try {
			List<SiteSetting> settings = siteSettingsRepo.findAll();
			for (SiteSetting s : settings) {

				if (s.getName().equalsIgnoreCase("estray")) {
					estray = Integer.parseInt(s.getValue());
				}
			}
		} catch (Exception e) {
			LOGGER.info("Salvage Report Reading E-Stray Error : " + estray + " Stray");
		}
		String keepalive_dockdoor = "";
		List<Integer> elist = new ArrayList<Integer>();
		HashMap<Integer, Integer> eMap = new HashMap<Integer, Integer>();
		for (ReaderStatus rs : rsList) {

			// Runs for the first row only. It reads the location stype and loads all Erules into
			// elist, sorted by cqty ascending, and into eMap from cqty to qty. A null location
			// throws out of resetReader. With duplicate cqty values, elist holds both copies and
			// eMap keeps the qty of the one seen last.
			if (c == 0) {
				Location l = locRepo.findByReadPoint(rs.getDevice().getReadpoint());
				stype = l.getStype();
				List<RulesCount> lis = rulesCountDao.findByTagType(stype);

				// To find the E-Rules from the database
				List<Erules> eRules = eruleDao.findAll();
				for (Erules erule : eRules) {
					elist.add(erule.getCqty());
					eMap.put(erule.getCqty(), erule.getQty());
				}
				Collections.sort(elist);
				LOGGER.info(" RulesCount Quantity is :  " + elist);
				c++;
			}

			if (!docknames.containsKey(docket)) {
				long tmp_count = 0;
				boolean mem_flag; // to check is list of rule (elist) contains wither "qty (1,2,3)"

				List<Object[]> obj_tmp = tagDataRepo.getPalletsByDockdoor(rs.getDevice().getDockdoor(),
						rs.getStartTime(), 0);

				// tuples[1] is the per-pallet read count as a BigInteger. Counts not above estray
				// are skipped. Each remaining count is replaced by the qty of the smallest cqty at
				// or above it, or added as-is when it exceeds every cqty. Example with estray 50
				// and rules 100→80 and 200→150: counts 40, 90, 150 and 250 add 0+80+150+250, for a
				// total of 480.
				for (Object[] tuples : obj_tmp) {
					long l = ((BigInteger) tuples[1]).longValue();
					if (l > estray) {

						mem_flag = false;

						// reflect cqty in eMap (cqty,qty)
						for (Integer tmp : elist) {

							if (l <= tmp) {

								tmp_count += eMap.get(tmp);
								mem_flag = true;
								break;
							}
						}

						if (!mem_flag) {
							tmp_count += l;
						}
					}
				}
				// Per-docket data used once the rows are gone. "time" holds the start as epoch
				// milliseconds, and closeDocket reads it back with Long.parseLong.
				HashMap<String, String> tmp = new HashMap<>();
				tmp.put("palletAccount", rs.getPalletacc());
				tmp.put("palletdocket", rs.getPalletdocket());
				tmp.put("user", rs.getUser());
				tmp.put("dockdoor", rs.getDevice().getDockdoor());
				keepalive_dockdoor = rs.getDevice().getDockdoor();
				tmp.put("code", rs.getDevice().getReadpoint());
				tmp.put("count", String.valueOf(tmp_count));
				tmp.put("time", String.valueOf(rs.getStartTime().getTime()));
				docknames.put(rs.getDocket(), tmp);
			}
			// The row is deleted right after it is counted. The new rows written at the end of the
			// method replace it.
			rsr.delete(rs);
		}

		// Uses keepalive_dockdoor from the last row counted, so only that dock door's reader
		// keep-alives are stamped with the current date and autorestart false.
		List<Devices> devices = dr.findDeviceBydockDoor(keepalive_dockdoor);
		for (Devices device : devices) {
			Keepalive keepalive = keepaliveDao.findByType("reader", device.getIp());
			if (keepalive == null)
				continue;
			keepalive.setKadate(new Date());
			keepalive.setAutorestart(false);
			keepalive.setName(device.getDeviceName());
			keepalive.setIp(device.getIp());
			keepaliveDao.save(keepalive);
		}
		// select facility
		Facility fac = facilityRepo.getOneFacility();

		// Defaults apply when a setting is absent. Names are compared ignoring case only, so they
		// must match the stored setting names exactly, spelling included. A parse failure stops
		// the loop and leaves the later settings at their defaults.
		String pallet_time = "10";
		double power_level = 30.0f;
		double sensitivity = -30.0f;
		float singulation = 20.0f;
		int totalCheck = 1;
		int start_range = 0;
		int end_range = 0;

		long counter = 4982000;
		try {
			List<SiteSetting> settings = siteSettingsRepo.findAll();
			for (SiteSetting s : settings) {
				if (s.getName().equalsIgnoreCase("Timegap (Sec)")) {
					pallet_time = s.getValue();
				} else if (s.getName().equalsIgnoreCase("power level")) {
					power_level = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("sensitivity")) {
					sensitivity = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("Singualtion Time (Sec)")) {
					singulation = Float.parseFloat(s.getValue());
				} else if (s.getName().equalsIgnoreCase("min_count_to_send")) {
					totalCheck = Integer.parseInt(s.getValue());
				} else if (s.getName().equalsIgnoreCase("start_range")) {
					start_range = Integer.parseInt(s.getValue());
				} else if (s.getName().equalsIgnoreCase("end_range")) {
					end_range = Integer.parseInt(s.getValue());
				} else if (s.getName().equalsIgnoreCase("counter")) {
					counter = Long.parseLong(s.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar now = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		now.setTimeZone(tz);
		// Reader tasks start only after this five-second pause that follows the deletes. The
		// method declares InterruptedException for it.
		Thread.sleep(5000);

		for (String key : docknames.keySet()) {
			String tmp_key[] = key.split(" ");
			String dock_details = key;
			if (tmp_key.length > 1) {
				dock_details = tmp_key[0];
			}

			List<Devices> lis = dr.findDeviceBydockDoor(docknames.get(key).get("dockdoor"));

			// One TagUniqueHelper is shared by every device of this docket.
			TagUniqueHelper tuh = new TagUniqueHelper(); // To Store unique tags for each reader ticket wise
			// A keep-alive row sets interval to minutes × 60 × 1000; for example, 2 becomes 120000
			// ms. These variables are declared outside the device loop, so a device without a
			// keep-alive row reuses the last values set for an earlier device.
			int interval = 5;
			int threshold = 10;
			for (Devices device : lis) {
				try {

					LOGGER.info("Auto Restart Device is : " + device.getDeviceName());
					boolean isError = false;
					boolean keepalive_active = false;
					try {
						Keepalive keepalive_tmp = keepaliveDao.findByType("reader", device.getIp());
						if (keepalive_tmp != null) {
							interval = keepalive_tmp.getKainterval() * 60 * 1000;
							threshold = keepalive_tmp.getKathreshold();
							keepalive_active = true;
							keepalive_tmp.setAutorestart(true);
							keepaliveDao.save(keepalive_tmp);
							keepalive_dockdoor = keepalive_tmp.getDockdoor();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The facility's device type chooses the reader implementation. For IMPINJ, a
					// bean is fetched from the context, initialised and handed to the executor.
					// For any other type, a ReadingTag thread is created and started directly.
					if (fac.getDeviceType().getType().equalsIgnoreCase("IMPINJ")) {
						ImpnjReadingTag rd = (ImpnjReadingTag) applicationContext.getBean("impnjReadingTag");
						rd.init(key, device.getIp(), device.getReadpoint(),
								docknames.get(key).get("dockdoor"), rsr, device, docknames.get(key).get("user"),
								tagDataRepo, pallet_time, power_level, tuh, sensitivity, keepalive_dockdoor, interval,
								threshold, keepalive_active);
						taskExecutor.execute(rd);
						isError = rd.isError;
					} else {
						ReadingTag rd = new ReadingTag(key, device.getIp(), device.getReadpoint(),
								docknames.get(key).get("dockdoor"), rsr);

						rd.start();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// Writes a replacement for every original row, with the same docket, start time, count and
		// session. Reading is 1, idle time is now, and acrdock is true, so removeAll leaves these
		// rows in place.
		for (ReaderStatus rs : rsList) {
			ReaderStatus rStatus = new ReaderStatus();
			rStatus.setDevice(rs.getDevice());
			rStatus.setDocket(rs.getDocket());
			rStatus.setReading(1);
			rStatus.setStartTime(rs.getStartTime());
			rStatus.setIdleTime(now.getTime());
			rStatus.setUser(rs.getUser());
			rStatus.setCount(rs.getCount());
			rStatus.setPalletdocket(rs.getPalletdocket());
			rStatus.setAcrdock(true);

			rStatus.setSessionid(rs.getSessionid());

			rStatus.setPalletacc(rs.getPalletacc());
			rStatus.setOrdernumber(rs.getOrdernumber());

			rsr.save(rStatus);
		}
	}

// method to call restart for salvage docket stopped earlier
	@RequestMapping(value = "/salreStartDocket", method = RequestMethod.POST)
	public @ResponseBody String salreStart(@RequestParam("id") String docket) {
		Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		User user = (User) principal;
		String username = user.getUsername();

		LOGGER.info("Salvage Restart executed by User: " + username + "");

		// closeDocket runs with restart true. Its result is ignored, and the reply is "Success"
		// whatever happened.
		List<ReaderStatus> rsList = rsr.findAllByDocket(docket);
		closeDocket(rsList, true);

		return "{\"msg\":\"Success\"}";
	}

	// Delete Keep-Alive for dock door
	@RequestMapping(value = "/deletekeepalive", method = RequestMethod.POST)
	public String deleteKeepalive(@RequestParam("dock") String dockdoor) {
		// Deletes every keep-alive row for the dock door, one at a time.
		List<Keepalive> keeps = keepaliveDao.findByDock(dockdoor);
		for (Keepalive keep : keeps) {
			keepaliveDao.delete(keep);
		}
		return "redirect:facility";
	}

	// Stop Docket
	@RequestMapping(value = "/salStopDocket", method = RequestMethod.POST)
	public @ResponseBody String salStopDocket(@RequestParam("id") String docket) {
		Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		User user = (User) principal;
		String username = user.getUsername();

		LOGGER.info("Salvage Stopped by User: " + username + "");

		// Same close path with restart false. Counts, feeds, counter advance and camera records
		// still run, but no reader is started.
		List<ReaderStatus> rsList = rsr.findAllByDocket(docket);
		closeDocket(rsList, false);

		return "{\"msg\":\"Success\"}";
	}

	// processing to close docket and reset readers if required
	private int closeDocket(List<ReaderStatus> list, boolean restart) {
		String docket = "";
		int c = 0;
		String stype = "";

		// just to keep track of docket in case of multiple docket associated with a
		// count
		HashMap<String, HashMap<String, String>> docknames = new HashMap<>();

		int estray = 50;
		try {
			List<SiteSetting> settings = siteSettingsRepo.findAll();
			for (SiteSetting s : settings) {

				if (s.getName().equalsIgnoreCase("estray")) {
					estray = Integer.parseInt(s.getValue());
				}
			}
		} catch (Exception e) {
			LOGGER.info("Salvage Report Reading E-Stray Error : " + estray + " Stray");
		}
		String keepalive_dockdoor = "";
		List<Integer> elist = new ArrayList<Integer>();
		HashMap<Integer, Integer> eMap = new HashMap<Integer, Integer>();

		JsonArray jArray = new JsonArray();

		for (ReaderStatus rs : list) {

			if (c == 0) {
				Location l = locRepo.findByReadPoint(rs.getDevice().getReadpoint());
				stype = l.getStype();
				List<RulesCount> lis = rulesCountDao.findByTagType(stype);

				// To find the E-Rules from the database
				List<Erules> eRules = eruleDao.findAll();
				for (Erules erule : eRules) {
					elist.add(erule.getCqty());
					eMap.put(erule.getCqty(), erule.getQty());
				}
				Collections.sort(elist);
				LOGGER.info(" RulesCount Quantity is :  " + elist);
				c++;
			}

			// As in resetReader, docket stays empty, so this test passes for each row, and the
			// latest row of a docket decides that docket's map entry.
			if (!docknames.containsKey(docket)) {
				long tmp_count = 0;
				boolean mem_flag; // to check is list of rule (elist) contains wither "qty (1,2,3)"

				List<Object[]> obj_tmp = tagDataRepo.getPalletsByDockdoor(rs.getDevice().getDockdoor(),
						rs.getStartTime(), 0);

				for (Object[] tuples : obj_tmp) {
					long l = ((BigInteger) tuples[1]).longValue();
					if (l > estray) {

						mem_flag = false;

						// reflect cqty in eMap (cqty,qty)
						for (Integer tmp : elist) {

							if (l <= tmp) {

								tmp_count += eMap.get(tmp);
								mem_flag = true;
								break;
							}
						}

						if (!mem_flag) {
							tmp_count += l;
						}
					}
				}
				HashMap<String, String> tmp = new HashMap<>();
				tmp.put("palletAccount", rs.getPalletacc());
				tmp.put("palletdocket", rs.getPalletdocket());
				tmp.put("user", rs.getUser());
				tmp.put("dockdoor", rs.getDevice().getDockdoor());
				keepalive_dockdoor = rs.getDevice().getDockdoor();
				tmp.put("code", rs.getDevice().getReadpoint());
				tmp.put("count", String.valueOf(tmp_count));
				tmp.put("time", String.valueOf(rs.getStartTime().getTime()));
				docknames.put(rs.getDocket(), tmp);
			}
			// Rows are first saved with reading 0 and are deleted only after the pause below.
			rs.setReading(0);

			rsr.save(rs);
		}

		// Extract the restart interval
		int interval = 60000;
		int threshold = 10;

		// Update keep-alive entries for E type locations
		if (stype.equalsIgnoreCase("E")) {
			Keepalive keepalive = null;
			List<Devices> devices = dr.findDeviceBydockDoor(keepalive_dockdoor);
			for (Devices device : devices) {
				keepalive = keepaliveDao.findByType("reader", device.getIp());
				if (keepalive == null)
					continue;
				keepalive.setKadate(new Date());
				keepalive.setAutorestart(false);
				keepalive.setName(device.getDeviceName());
				keepalive.setIp(device.getIp());
				keepaliveDao.save(keepalive);
			}
		}

		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}

		// Every row's docket is a key of docknames, so each row passed in is deleted. A failing
		// delete is swallowed.
		for (ReaderStatus rs : list) {
			Set<String> allDockets = docknames.keySet();

			if (allDockets != null && allDockets.size() > 0) {
				if (allDockets.contains(rs.getDocket())) {
					try {
						rsr.delete(rs);
					} catch (Exception e) {
					}
				}
			}

		}
		// select facility
		Facility fac = facilityRepo.getOneFacility();

		String pallet_time = "10";
		double power_level = 30.0f;
		double sensitivity = -30.0f;
		float singulation = 20.0f;
		int totalCheck = 1;
		int start_range = 0;
		int end_range = 0;
		long counter = 4982000;
		try {
			List<SiteSetting> settings = siteSettingsRepo.findAll();
			for (SiteSetting s : settings) {
				if (s.getName().equalsIgnoreCase("Timegap (Sec)")) {
					pallet_time = s.getValue();
				} else if (s.getName().equalsIgnoreCase("power level")) {
					power_level = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("sensitivity")) {
					sensitivity = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("Singualtion Time (Sec)")) {
					singulation = Float.parseFloat(s.getValue());
				} else if (s.getName().equalsIgnoreCase("min_count_to_send")) {
					totalCheck = Integer.parseInt(s.getValue());
				} else if (s.getName().equalsIgnoreCase("start_range")) {
					start_range = Integer.parseInt(s.getValue());
				} else if (s.getName().equalsIgnoreCase("end_range")) {
					end_range = Integer.parseInt(s.getValue());
				} else if (s.getName().equalsIgnoreCase("counter")) {
					counter = Long.parseLong(s.getValue());
				}
			}
		} catch (Exception e) {

		}

		Calendar now = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		now.setTimeZone(tz);
		for (String key : docknames.keySet()) {

			String tmp_key[] = key.split(" ");
			String dock_details = key;
			if (tmp_key.length > 1) {
				dock_details = tmp_key[0];
			}

			try {
				// The name joins "VPS" with the current counter. Docket details are looked up
				// first by the part of the key before its first space, then by the whole key.
				String newDocket = "VPS" + counter;
				DocketDetails docketDetails = docketDetailsDao.findByDocket(dock_details);
				if (docketDetails == null) {
					docketDetails = docketDetailsDao.findByDocket(key);
				}

				if (docketDetails != null) {
					try {
						// The feed sends refTo when it is set, otherwise the new docket name. The
						// count string is parsed as an int, so a total beyond int range throws
						// here and is only logged.
						SendFeed.sendFeed(key, (docketDetails.getRefTo() != null ? docketDetails.getRefTo() : newDocket),
								key, "1", "11", docknames.get(key).get("code"), docknames.get(key).get("count") + "",
								Integer.parseInt(docknames.get(key).get("count")), 0.0, now.getTimeInMillis(),
								Long.parseLong(docknames.get(key).get("time")), "Auto Close",
								docknames.get(key).get("user"), "Docket", totalCheck);
					} catch (Exception e) {
						LOGGER.info("Close of " + key + ", feed not sent: " + e.getMessage());
					}

					int count = Integer.parseInt(docknames.get(key).get("count"));

					// Docket details are forwarded only when the count is strictly above
					// min_count_to_send. With the default of 1, a count of 1 sends nothing and a
					// count of 2 sends the details.
					if (count > totalCheck) {
						SendFeed.sendDocketDetails(Integer.toString(docketDetails.getTransferQty()),
								docketDetails.getConsumerFrom(), docketDetails.getConsumerName(),
								Long.toString(docketDetails.getIssueDate().getTime()), docketDetails.getMaterialCode(),
								docketDetails.getMaterialDesc(), docketDetails.getRefTo(), key,
								docketDetails.getPalletacct(), docketDetails.getRefFrom());
					}

				} else {
					try {
						SendFeed.sendFeed(key, newDocket, key, "1", "11", docknames.get(key).get("code"),
								docknames.get(key).get("count") + "", Integer.parseInt(docknames.get(key).get("count")),
								0.0, now.getTimeInMillis(), Long.parseLong(docknames.get(key).get("time")),
								"Auto Close", docknames.get(key).get("user"), "Docket", totalCheck);
					} catch (Exception e) {
						LOGGER.info("Close of " + key + ", feed not sent: " + e.getMessage());
					}

				}
			} catch (Exception e) {
				LOGGER.info("Close of " + key + ", feeds not sent: " + e.getMessage());
			}

			List<Devices> lis = dr.findDeviceBydockDoor(docknames.get(key).get("dockdoor"));

			TagUniqueHelper tuh = new TagUniqueHelper(); // To Store unique tags for each reader ticket wise
			String readPoint = docknames.get(key).get("code");
			// Built from the counter before it is incremented, so the feed and the restarted
			// readers use the same name. For example, counter 1000 gives "VPS1000", and 1001 is
			// then stored for the next key.
			String newDocket = "VPS" + counter;
			try {
				counter = counter + 1;
				// The counter advances once per docket even when restart is false. If no "counter"
				// row exists, the failure is swallowed, but the in-memory value still advances for
				// the next key in this call.
				SiteSetting site = siteSettingsRepo.findByName("counter");
				site.setValue(counter + "");
				siteSettingsRepo.save(site);
			} catch (Exception e) {

			}
			for (Devices device : lis) {

				// With restart false every device is skipped, so readPoint keeps the docket's code
				// for the camera record below.
				if (!restart) {
					continue;
				}

				try {
					readPoint = device.getReadpoint();
					LOGGER.info("Auto Restart Device is : " + device.getDeviceName());
					boolean isError = false;

					// Extract the restart interval
					boolean keepalive_active = false;

					try {
						Keepalive keepalive_tmp = keepaliveDao.findByType("reader", device.getIp());
						if (keepalive_tmp != null) {
							// interval and threshold are declared outside the loops, so a device
							// without a keep-alive row reuses the values of an earlier device.
							interval = keepalive_tmp.getKainterval() * 60 * 1000;
							threshold = keepalive_tmp.getKathreshold();
							keepalive_active = true;
							keepalive_tmp.setAutorestart(true);

							keepaliveDao.save(keepalive_tmp);
							keepalive_dockdoor = keepalive_tmp.getDockdoor();
						}
					} catch (Exception e) {
					}

					if (fac.getDeviceType().getType().equalsIgnoreCase("IMPINJ")) {
						ImpnjReadingTag rd = (ImpnjReadingTag) applicationContext.getBean("impnjReadingTag");
						rd.init(newDocket, device.getIp(), device.getReadpoint(),
								docknames.get(key).get("dockdoor"), rsr, device, docknames.get(key).get("user"),
								tagDataRepo, pallet_time, power_level, tuh, sensitivity, keepalive_dockdoor, interval,
								threshold, keepalive_active);
						taskExecutor.execute(rd);
						isError = rd.isError;
					} else {
						ReadingTag rd = new ReadingTag(newDocket, device.getIp(), device.getReadpoint(),
								docknames.get(key).get("dockdoor"), rsr);

						rd.start();
					}

					// isError stays false on the ReadingTag branch. On the IMPINJ branch it is the
					// field's value at the moment it is read, just after the task is handed to the
					// executor.
					if (isError)
					{
						continue;
					}

					// The new row carries the new docket name, start and idle time of now, and
					// acrdock true. Its session id is the text of jArray, which stays an empty
					// array in this method. No count is set.
					ReaderStatus rStatus = new ReaderStatus();
					rStatus.setDevice(device);
					rStatus.setDocket(newDocket);
					rStatus.setReading(1);
					rStatus.setStartTime(now.getTime());
					rStatus.setIdleTime(now.getTime());
					rStatus.setUser(docknames.get(key).get("user"));

					rStatus.setPalletdocket(docknames.get(key).get("palletdocket"));
					rStatus.setAcrdock(true);

					rStatus.setSessionid(jArray.toString());

					rStatus.setPalletacc(docknames.get(key).get("palletAccount"));

					rsr.save(rStatus);

				} catch (Exception e) {
				}

			}

			// Record a camera data entry for the closed docket
			try {

				// One camera record is written per docket, restart or not. Its tag, container and
				// order number are all the same current-millisecond string, and the pallet field
				// holds the user name.
				now = Calendar.getInstance();
				tz = TimeZone.getTimeZone("UTC");
				now.setTimeZone(tz);
				String tag = Long.toString(System.currentTimeMillis());
				CameraData sd = new CameraData();

				// readPoint is the docket's stored code, or the read point of the last device
				// visited when readers were restarted.
				sd.setReadpoint(readPoint);
				sd.setTag(tag);
				sd.setStime(now.getTime());
				sd.setEtime(now.getTime());
				sd.setPallet(docknames.get(key).get("user"));
				sd.setQty(0);
				sd.setContainer(tag);
				sd.setOrdernum(tag);
				sd.setStatus("arrive");

				cameraDataDao.save(sd);
			} catch (Exception e) {
			}

		}

		// Always returns 1; both callers ignore it.
		return 1;
	}

}
