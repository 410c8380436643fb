/*
 * Backs the docket summary screen with Spring MVC handlers. They list summary rows for today or
 * for a chosen date range, record a final approval as a new summary row and push feeds through
 * SendFeed, and restart a docket. A restart sends feeds and flags the old row, then starts reader
 * tasks for each device and declares a RabbitMQ queue for the session. Every summary row carries a
 * JSON string in palletinfo, with keys such as actualCount, manual_override, palletacc and a
 * nested extra_pallet object, which each handler reads or rebuilds. postFinalApprove saves its row
 * before calling sendSummaryfeeds, and restartSummary sends feeds before it marks the row for
 * rerun.
 */
package com.rennedex.rfid.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.dao.ChannelReadPointRepository;
import com.rennedex.rfid.dao.DevicesRepository;
import com.rennedex.rfid.dao.DocketDetailsDao;
import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.KeepaliveDao;
import com.rennedex.rfid.dao.LocationRepository;
import com.rennedex.rfid.dao.ManualChangedDao;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.dao.RulesCountDao;
import com.rennedex.rfid.dao.SiteSettingRepository;
import com.rennedex.rfid.dao.TagDataRepository;
import com.rennedex.rfid.domain.ChannelReadPoint;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.DocketDetails;
import com.rennedex.rfid.domain.Facility;
import com.rennedex.rfid.domain.Keepalive;
import com.rennedex.rfid.domain.Location;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.domain.RulesCount;
import com.rennedex.rfid.domain.SiteSetting;
import com.rennedex.rfid.domain.Summary;
import com.rennedex.rfid.domain.User;
import com.rennedex.rfid.helper.CommonsMethod;
import com.rennedex.rfid.helper.SendFeed;
import com.rennedex.rfid.helper.SummaryHelper;
import com.rennedex.rfid.helper.TagUniqueHelper;
import com.rennedex.rfid.thread.impnj.ImpnjReadingTag;
import com.rennedex.rfid.thread.sensthys.ReadingTag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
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
 * The injected DAOs, repositories, executor and AMQP beans are the only fields; each handler keeps
 * its working data in locals.
 */
@Controller
public class SummaryController {
	@Autowired
	KeepaliveDao keepaliveDao;
	
	@Autowired
	RulesCountDao rulesCountDao;
	
	@Autowired
	ManualChangedDao manualChangedDao;

	@Autowired
	ChannelReadPointRepository channelReadPointRepo;

	@Autowired
	DocketDetailsDao docketDetailsDao;

	@Autowired
	FacilityRepository facilityRepo;

	@Autowired
	LocationRepository locationRepository;

	@Autowired
	ReaderStatusRepository rsr;

	@Autowired
	DevicesRepository dr;

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	TagDataRepository tagDataRepo;

	@Autowired
	SiteSettingRepository siteSettingsRepo;

	@Autowired
	private TaskExecutor taskExecutor;

	@Autowired
	CameraDataDao cameraDataDao;

	private static final Logger LOGGER = LoggerFactory.getLogger(SummaryController.class);

	/**
	 * Exchange that restartDocket binds each per-session queue to, using the queue name as the
	 * routing key.
	 */
	@Autowired
	DirectExchange directExchange;

	@Autowired
	private AmqpAdmin adminRabbitMQ;

	/**
	 * Not a request mapping; postFinalApprove and restartSummary call it. It loads the summary
	 * row, picks the count, and sends the main feed through SendFeed.sendFeed. It then sends an
	 * extra pallet feed only when a pallet count is positive, and finally flags the row
	 * finalprocess and saves it. The result is a JSON string, "success" or "fail". Any exception
	 * outside the inner extra-feed block ends in "fail" with the row left unflagged: a missing
	 * row, palletinfo that is not a JSON object, a missing or non-numeric min_count_to_send, an
	 * unknown read point or a non-numeric count.
	 */
	public String sendSummaryfeeds(String docket, String count, String dockname, String lA, String lD, String cA,
			String cD, String palletdocket,String notes,String username) {
		try {
			// getTimeInMillis is an epoch value, so the Melbourne zone set here does not change
			// the timestamps passed to sendFeed.
			Calendar now = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone("Australia/Melbourne");
			now.setTimeZone(tz);

			// Both the fallback actualCount and the row that gets flagged at the end come from
			// this lookup; a null result throws and gives "fail".
			Summary s = manualChangedDao.getByDocketTime(docket, 1);
			String tmp = s.getPalletinfo();
			JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
			String actualCount = jsonObject.get("actualCount") != null ? jsonObject.get("actualCount").getAsString()
					: "";

			DocketDetails docketDetails = docketDetailsDao.findByDocket(docket);

			ChannelReadPoint crp = channelReadPointRepo.getByLocName(dockname);

			// The setting must exist and hold an integer; its value is passed to sendFeed as the
			// last argument.
			SiteSetting site = siteSettingsRepo.findByName("min_count_to_send");
			int totalCheck = Integer.parseInt(site.getValue());

			// Count falls back from the request value to the row's actualCount, then to "0".
			// Example: count "" with actualCount "42" sends 42; both blank sends 0. A non-numeric
			// count still fails at parseInt below.
			if (count == null || StringUtils.isBlank(count)) {
				count = actualCount;
			}
			if (count == null || StringUtils.isBlank(count)) {
				count = "0";
			}
			if (docketDetails != null) {
				// With docket details, the order reference is refTo when set, otherwise the
				// summary's ordernumber.
				SendFeed.sendFeed(docket,docketDetails.getRefTo()!=null?docketDetails.getRefTo():s.getOrdernumber(), docket, "1", "11", crp.getCode(), count, Integer.parseInt(count), 0.0,
						now.getTimeInMillis(), now.getTimeInMillis(), notes, username, "Docket",
						totalCheck);
				
				// The extra feed sits in its own try, so its failures are only logged and the row
				// is still flagged and "success" returned.
				try {
					LOGGER.info(username);
					JsonObject obj=new JsonObject();
					obj.addProperty("username", username);
					obj.addProperty("readPoint", crp.getCode());
					obj.addProperty("docket", docket);
					obj.addProperty("palletdocket", palletdocket);
					obj.addProperty("LoscamA", lA!=null?lA:"0");
					obj.addProperty("LoscamD", lD!=null?lD:"0");
					obj.addProperty("CHEPA", cA!=null?cA:"0");
					obj.addProperty("CHEPD", cD!=null?cD:"0");
					// A palletinfo without palletacc makes get return null, and the exception here
					// skips the extra feed.
					obj.addProperty("palletacc", jsonObject.get("palletacc").getAsString());
					// Order reference for the extra feed prefers refTo, then refFrom, then the
					// summary's ordernumber.
					obj.addProperty("order_refno",docketDetails.getRefTo()!=null?docketDetails.getRefTo():docketDetails.getRefFrom()!=null?docketDetails.getRefFrom():s.getOrdernumber());

					// Blank input becomes "0", and "0" stays "0", so only non-blank values reach
					// parseInt. Example: lA null gives 0, lA "5" gives 5, and lA "x" throws into
					// the inner catch.
					int loscamA_int=Integer.parseInt(!StringUtils.isBlank(lA)?!lA.equalsIgnoreCase("0")?lA:"0":"0");
					int loscamD_int=Integer.parseInt(!StringUtils.isBlank(lD)?!lD.equalsIgnoreCase("0")?lD:"0":"0");
					int chepA_int=Integer.parseInt(!StringUtils.isBlank(cA)?!cA.equalsIgnoreCase("0")?cA:"0":"0");
					int chepD_int=Integer.parseInt(!StringUtils.isBlank(cD)?!cD.equalsIgnoreCase("0")?cD:"0":"0");

					// The extra feed goes out only if at least one of the four pallet counts is
					// above zero.
					if(loscamA_int>0||loscamD_int>0||chepA_int>0||chepD_int>0) {
						SendFeed.sendExtraFeed(obj.toString());
					}

				}catch (Exception e) {
					LOGGER.info("173 Docket Controller");
					LOGGER.info(e.getMessage());
				}

			} else {
				// Without docket details, the order reference is always the summary's ordernumber,
				// and the extra feed below carries no palletacc key.
				SendFeed.sendFeed(docket, s.getOrdernumber(), docket, "1", "11", crp.getCode(), count, Integer.parseInt(count), 0.0,
						now.getTimeInMillis(), now.getTimeInMillis(), notes, username, "Docket", totalCheck);
				try {
					LOGGER.info(username);
					JsonObject obj=new JsonObject();
					obj.addProperty("username", username);
					obj.addProperty("readPoint", crp.getCode());
					obj.addProperty("docket", docket);
					obj.addProperty("palletdocket", palletdocket);
					obj.addProperty("LoscamA", lA!=null?lA:"0");
					obj.addProperty("LoscamD", lD!=null?lD:"0");
					obj.addProperty("CHEPA", cA!=null?cA:"0");
					obj.addProperty("CHEPD", cD!=null?cD:"0");
					obj.addProperty("order_refno", s.getOrdernumber());

					int loscamA_int=Integer.parseInt(!StringUtils.isBlank(lA)?!lA.equalsIgnoreCase("0")?lA:"0":"0");
					int loscamD_int=Integer.parseInt(!StringUtils.isBlank(lD)?!lD.equalsIgnoreCase("0")?lD:"0":"0");
					int chepA_int=Integer.parseInt(!StringUtils.isBlank(cA)?!cA.equalsIgnoreCase("0")?cA:"0":"0");
					int chepD_int=Integer.parseInt(!StringUtils.isBlank(cD)?!cD.equalsIgnoreCase("0")?cD:"0":"0");

					if(loscamA_int>0||loscamD_int>0||chepA_int>0||chepD_int>0) {
						SendFeed.sendExtraFeed(obj.toString());
					}

				}catch (Exception e) {
					LOGGER.info("173 Docket Controller");
					LOGGER.info(e.getMessage());
				}
			}
			// Set only after the main feed call returned without an exception.
			s.setFinalprocess(true);
			manualChangedDao.save(s);
			return "{\"msg\":\"success\"}";
		} catch (Exception e) {
			LOGGER.info(e.getMessage());
		}
		return "{\"msg\":\"fail\"}";
	}

	/**
	 * Marks the latest row for the docket approved, then saves a copy as a new processed,
	 * unapproved row. The copy's palletinfo gains manual_override and the four extra pallet
	 * counts. Only after that are the feeds sent through sendSummaryfeeds.
	 */
	@RequestMapping(value = {"postFinalApprove"}, method = RequestMethod.POST)
	public @ResponseBody String postFinalApprove(@RequestParam("docket") String docket, @RequestParam("count") String count,
			@RequestParam("dockname") String dockname, @RequestParam("lA") String lA, @RequestParam("lD") String lD,
			@RequestParam("cA") String cA, @RequestParam("cD") String cD,
			@RequestParam("palletdocket") String palletdocket) {
		// Username falls back to "fieldoperator" when there is no authentication or the principal
		// is not a User; any exception while reading it is ignored.
		String username = "fieldoperator";
		try {
			Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			User user = null;
			if (principal instanceof User) {
				user = ((User) principal);
				username = user.getUsername();
			}
		} catch (Exception e) {
		}
		LOGGER.info(username);
		// A User whose username is null is recorded as "backupoperator".
		if (username == null) {
			username = "backupoperator";
		}

		try {
			// A missing row throws here and the handler returns "fail" before any feed.
			Summary old = manualChangedDao.getByDocketTime(docket);
			old.setIsapproved(true);
			manualChangedDao.save(old);
			Summary sum = new Summary();
			// a blank count is no manual count (0 here); sendSummaryfeeds then sends the total
			sum.setCount(!StringUtils.isBlank(count) ? Integer.parseInt(count) : 0);
			sum.setDate(new Date());
			sum.setDockdoor(old.getDockdoor());
			sum.setDocket(old.getDocket());
			// finalprocess is copied from the old row, not reset.
			sum.setFinalprocess(old.isFinalprocess());
			sum.setIsapproved(false);
			sum.setIsmulti(old.isIsmulti());
			sum.setIsstop(old.isIsstop());
			sum.setProcessed(true);
			sum.setOrdernumber(old.getOrdernumber());
			JsonObject jsonObject = new JsonParser().parse(old.getPalletinfo()).getAsJsonObject();
			if (jsonObject != null) {
				// Stores the raw request count, blank included; the listing sets pick to 1 only
				// when this value is non-blank.
				jsonObject.addProperty("manual_override", count);
				try {
					// Only an existing extra_pallet object is updated. If none exists, the
					// exception is swallowed and this row keeps no pallet counts, though
					// sendSummaryfeeds still sends them.
					JsonObject extra_pallet = jsonObject.get("extra_pallet").getAsJsonObject();
					extra_pallet.addProperty("LoscamA", lA);
					extra_pallet.addProperty("LoscamD", lD);
					extra_pallet.addProperty("CHEPA", cA);
					extra_pallet.addProperty("CHEPD", cD);
				} catch (Exception ex) {
				}
			}
			sum.setPalletinfo(jsonObject.toString());
			// Saved before the feeds run, so a later "fail" from sendSummaryfeeds leaves both the
			// approval and the new row in place.
			manualChangedDao.save(sum);
		} catch (Exception e) {
			// no approval is kept, so none is sent
			LOGGER.info("Approval of " + docket + " not saved: " + e.getMessage());
			return "{\"msg\":\"fail\"}";
		}
		return sendSummaryfeeds(docket, count, dockname, lA, lD, cA, cD, palletdocket," Summary Page Approval",username);
	}

	/**
	 * Lists the rows from the start of the current Melbourne day. Midnight Melbourne time is
	 * converted to a UTC "yyyy-MM-dd HH:mm:ss" string and passed to getByAll with flags 1, 1, 0.
	 * Each row's palletinfo is then flattened into a SummaryHelper for the received/summary view.
	 */
	@RequestMapping(value = { "/summary"}, method = { RequestMethod.POST, RequestMethod.GET })
	public String showSummary(ModelMap model) {

		try {
			Calendar cal = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone("Australia/Melbourne");
			cal.setTimeZone(tz);
			// Milliseconds are not cleared, but the format pattern has none, so the string is
			// still exact to the second.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(tz);

			Date t = cal.getTime();

			// The Date is the same instant in both calendars; only the formatter's switch to UTC
			// changes the text. Example: 00:00:00 Melbourne at UTC+10 becomes 14:00:00 of the
			// previous day.
			cal = Calendar.getInstance();
			tz = TimeZone.getTimeZone("UTC");
			cal.setTimeZone(tz);
			cal.setTime(t);

			sdf.setTimeZone(tz);
			String time = sdf.format(cal.getTime());
			
			List<Summary> s = manualChangedDao.getByAll(time, 1, 1, 0);
			List<SummaryHelper> sh = new ArrayList<SummaryHelper>();
			for (Summary r : s) {
				// Blank palletinfo is read as "{}", so every field of that row becomes "".
				String tmp = !StringUtils.isBlank(r.getPalletinfo()) ? r.getPalletinfo() : "{}";
				JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
				if (jsonObject != null) {
					SummaryHelper shelper = new SummaryHelper();
					String docket = r.getDocket();
					String dockname = r.getDockdoor();

					// Absent keys give "". A key holding JSON null returns a JsonNull whose
					// getAsString throws, which aborts the whole listing into the empty-list
					// catch.
					String crateacc = jsonObject.get("crateacc") != null ? jsonObject.get("crateacc").getAsString()
							: "";
					String palletacc = jsonObject.get("palletacc") != null ? jsonObject.get("palletacc").getAsString()
							: "";
					String palletdocket = jsonObject.get("palletdocket") != null
							? jsonObject.get("palletdocket").getAsString()
							: "";

					String ordernumber = jsonObject.get("ordernumber") != null
							? jsonObject.get("ordernumber").getAsString()
							: "";
					String exceptedCount = jsonObject.get("exceptedCount") != null
							? jsonObject.get("exceptedCount").getAsString()
							: "";
					String cameraCount = jsonObject.get("cameraCount") != null
							? jsonObject.get("cameraCount").getAsString()
							: "";
					String rfidCount = jsonObject.get("rfidCount") != null ? jsonObject.get("rfidCount").getAsString()
							: "";
					String manualCount = jsonObject.get("manual_override") != null
							? jsonObject.get("manual_override").getAsString()
							: "";
					String actualCount = jsonObject.get("actualCount") != null
							? jsonObject.get("actualCount").getAsString()
							: "";
					String fusion = jsonObject.get("fusion") != null ? jsonObject.get("fusion").getAsString() : "";
					String LoscamA = "", LoscamD = "", CHEPA = "", CHEPD = "";
					try {
						// extra_pallet is optional; when absent, the exception is logged and the
						// four counts stay "". When present, its palletdocket replaces the
						// top-level one, and becomes "" if it has none.
						JsonObject extra_pallet = jsonObject.get("extra_pallet").getAsJsonObject();
						if (extra_pallet != null) {
							palletdocket = extra_pallet.get("palletdocket") != null
									? extra_pallet.get("palletdocket").getAsString()
									: "";
							LoscamA = extra_pallet.get("LoscamA") != null ? extra_pallet.get("LoscamA").getAsString()
									: "";
							LoscamD = extra_pallet.get("LoscamD") != null ? extra_pallet.get("LoscamD").getAsString()
									: "";
							CHEPA = extra_pallet.get("CHEPA") != null ? extra_pallet.get("CHEPA").getAsString() : "";
							CHEPD = extra_pallet.get("CHEPD") != null ? extra_pallet.get("CHEPD").getAsString() : "";

						}
					} catch (Exception e) {
						LOGGER.info("196:SC " + e.getMessage());
					}
					// Row dates are shown as "dd-MM-yyyy HH:mm" in Melbourne time.
					sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
					sdf.setTimeZone(TimeZone.getTimeZone("Australia/Melbourne"));

					shelper.setCamera(cameraCount);
					shelper.setDate(sdf.format(r.getDate()));
					shelper.setDockdoor(dockname);
					shelper.setDocket(docket);
					shelper.setExcepted(exceptedCount);
					shelper.setManual(manualCount);
					shelper.setRfid(rfidCount);
					shelper.setTotal(actualCount);
					shelper.setlA(LoscamA);
					shelper.setlD(LoscamD);
					shelper.setcA(CHEPA);
					shelper.setcD(CHEPD);
					shelper.setPalletdocket(palletdocket);
					// pick is 1 exactly when manual_override is non-blank.
					shelper.setPick(!StringUtils.isBlank(manualCount) ? 1 : 0);
					shelper.setOrdernumber(ordernumber);
					shelper.setPalletacc(palletacc);
					shelper.setFusion(fusion);
					shelper.setCrateacc(crateacc);
					sh.add(shelper);
				}
			}
			model.addAttribute("summarys", sh);
		} catch (Exception e) {
			LOGGER.info("343:SC " + e.getMessage());
			// Any other failure still renders the page, with an empty list.
			model.addAttribute("summarys", new ArrayList<>());
		}

		return "received/summary";
	}

	/**
	 * Same listing as showSummary, but for a day range. The start and end dates are parsed as
	 * "MM/dd/yyyy" in Melbourne at 00:00:00 and 23:59:59, then reformatted in UTC for
	 * getByDateRange.
	 */
	@RequestMapping(value = { "/fetchSummaryDate"}, method = { RequestMethod.POST, RequestMethod.GET })
	public String dateBySummary(ModelMap model, @RequestParam("startDate") String startDate,
			@RequestParam("endDate") String endDate) {
		// Date Logic
		Calendar cal = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		TimeZone tz1 = TimeZone.getTimeZone("Australia/Melbourne");

		cal.setTimeZone(tz);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		sdf.setTimeZone(tz1);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf1.setTimeZone(tz);
		try {
			// summaries
			Date sdate = sdf.parse(startDate + " 00:00:00");
			Date edate = sdf.parse(endDate + " 23:59:59");

			cal.setTime(sdate);
			String strSDate = sdf1.format(cal.getTime());
			cal.setTime(edate);
			String strEDate = sdf1.format(cal.getTime());

			// Only ParseException is caught. A bad date leaves "summarys" unset, while other
			// runtime errors in the loop propagate out of the handler.
			List<Summary> s = manualChangedDao.getByDateRange(strSDate, strEDate);
			List<SummaryHelper> sh = new ArrayList<SummaryHelper>();
			for (Summary r : s) {
				String tmp = !StringUtils.isBlank(r.getPalletinfo()) ? r.getPalletinfo() : "{}";
				JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
				if (jsonObject != null) {
					SummaryHelper shelper = new SummaryHelper();
					String docket = r.getDocket();
					String dockname = r.getDockdoor();

					String palletacc = jsonObject.get("palletacc") != null ? jsonObject.get("palletacc").getAsString()
							: "";
					String crateacc = jsonObject.get("crateacc") != null ? jsonObject.get("crateacc").getAsString()
							: "";

					String palletdocket = jsonObject.get("palletdocket") != null
							? jsonObject.get("palletdocket").getAsString()
							: "";

					String ordernumber = jsonObject.get("ordernumber") != null
							? jsonObject.get("ordernumber").getAsString()
							: "";
					String exceptedCount = jsonObject.get("exceptedCount") != null
							? jsonObject.get("exceptedCount").getAsString()
							: "";
					String cameraCount = jsonObject.get("cameraCount") != null
							? jsonObject.get("cameraCount").getAsString()
							: "";
					String rfidCount = jsonObject.get("rfidCount") != null ? jsonObject.get("rfidCount").getAsString()
							: "";
					String manualCount = jsonObject.get("manual_override") != null
							? jsonObject.get("manual_override").getAsString()
							: "";
					String actualCount = jsonObject.get("actualCount") != null
							? jsonObject.get("actualCount").getAsString()
							: "";
					String fusion = jsonObject.get("fusion") != null ? jsonObject.get("fusion").getAsString() : "";
					String LoscamA = "", LoscamD = "", CHEPA = "", CHEPD = "";
					try {
						JsonObject extra_pallet = jsonObject.get("extra_pallet").getAsJsonObject();
						if (extra_pallet != null) {
							palletdocket = extra_pallet.get("palletdocket") != null
									? extra_pallet.get("palletdocket").getAsString()
									: "";
							LoscamA = extra_pallet.get("LoscamA") != null ? extra_pallet.get("LoscamA").getAsString()
									: "";
							LoscamD = extra_pallet.get("LoscamD") != null ? extra_pallet.get("LoscamD").getAsString()
									: "";
							CHEPA = extra_pallet.get("CHEPA") != null ? extra_pallet.get("CHEPA").getAsString() : "";
							CHEPD = extra_pallet.get("CHEPD") != null ? extra_pallet.get("CHEPD").getAsString() : "";

						}
					} catch (Exception e) {
						LOGGER.info("196:SC " + e.getMessage());
					}
					// Reassigning sdf is harmless here because both range dates were already
					// parsed.
					sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
					sdf.setTimeZone(TimeZone.getTimeZone("Australia/Melbourne"));

					shelper.setCamera(cameraCount);
					shelper.setDate(sdf.format(r.getDate()));
					shelper.setDockdoor(dockname);
					shelper.setDocket(docket);
					shelper.setExcepted(exceptedCount);
					shelper.setManual(manualCount);
					shelper.setRfid(rfidCount);
					shelper.setTotal(actualCount);
					shelper.setlA(LoscamA);
					shelper.setlD(LoscamD);
					shelper.setcA(CHEPA);
					shelper.setcD(CHEPD);
					shelper.setPalletdocket(palletdocket);
					shelper.setPick(!StringUtils.isBlank(manualCount) ? 1 : 0);
					shelper.setOrdernumber(ordernumber);
					shelper.setPalletacc(palletacc);
					shelper.setFusion(fusion);
					shelper.setCrateacc(crateacc);
					sh.add(shelper);
				}
			}
			model.addAttribute("summarys", sh);
		} catch (ParseException e) {
			LOGGER.info(" 442 SummaryController " + e.getMessage());
		}

		return "received/summary";
	}

	/**
	 * Sends the feeds for the current docket, ignoring their outcome, then marks the row for rerun
	 * and finally processed. It then fills the received/rerun page with the submitted values,
	 * using "-" or 0 for blanks, the dock's location code and the map of free dock doors.
	 */
	@RequestMapping(value = {"/restart.html" }, method = RequestMethod.POST)
	public String restartSummary(ModelMap model, @RequestParam("docket") String docket,
			@RequestParam("count") String manualCount, @RequestParam("total") String total,
			@RequestParam("dockname") String dockname, @RequestParam("lA") String lA, @RequestParam("lD") String lD,
			@RequestParam("cA") String cA, @RequestParam("cD") String cD,
			@RequestParam("palletdocket") String palletdocket, @RequestParam("rfid") String rfid,
			@RequestParam("camera") String camera, @RequestParam("excepted") String excepted,
			@RequestParam("palletacc") String palletacc, @RequestParam("ordernumber") String ordernumber,
			@RequestParam("crateacc") String crateacc) {

		String username = "fieldoperator";
		try {
			Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			User user = null;
			if (principal instanceof User) {
				user = ((User) principal);
				username = user.getUsername();
			}
		} catch (Exception e) {
		}
		LOGGER.info(username);

		try {
			// A manual count wins over the total. sendSummaryfeeds usually reports failure as
			// "fail" rather than throwing, and the result is not checked, so the rerun goes ahead
			// either way.
			sendSummaryfeeds(docket, !StringUtils.isBlank(manualCount) ? manualCount : total, dockname, lA, lD, cA, cD,
					palletdocket," Before Restarting Docket Approval", username);
		} catch (Exception e) {
		}

		// Not guarded; a missing row throws out of the handler.
		Summary sum = manualChangedDao.getByDocketTime(docket, 1);
		sum.setRerun(true);
		sum.setFinalprocess(true);
		manualChangedDao.save(sum);

		model.addAttribute("docket", docket);
		model.addAttribute("dockdoor", dockname);
		model.addAttribute("lA", lA);
		model.addAttribute("lD", lD);
		model.addAttribute("cA", cA);
		model.addAttribute("cD", cD);
		model.addAttribute("palletdocket", palletdocket);

		model.addAttribute("crateacc", !StringUtils.isBlank(crateacc) ? crateacc : "-");
		model.addAttribute("palletacc", !StringUtils.isBlank(palletacc) ? palletacc : "-");
		model.addAttribute("ordernumber", !StringUtils.isBlank(ordernumber) ? ordernumber : "-");
		model.addAttribute("count", !StringUtils.isBlank(manualCount) ? manualCount : 0);
		model.addAttribute("total", !StringUtils.isBlank(total) ? total : 0);
		model.addAttribute("rfid", !StringUtils.isBlank(rfid) ? rfid : 0);
		model.addAttribute("camera", !StringUtils.isBlank(camera) ? camera : 0);
		model.addAttribute("excepted", !StringUtils.isBlank(excepted) ? excepted : 0);

		try {
			List<ReaderStatus> rsList = rsr.getByGroup(1);
			List<String> dockdoors = new ArrayList<>();
			for (ReaderStatus rs : rsList) {
				dockdoors.add(rs.getDevice().getDockdoor());
			}

			Facility fac = facilityRepo.getOneFacility();

			List<Location> loc = locationRepository.findByFacility(fac.getName());
			List<ReaderStatus> lis = rsr.findAll();
			for (Location l : loc) {
				// The dock name is matched case-insensitively against location names; with no
				// match, the dockname attribute stays unset.
				if (l.getName().equalsIgnoreCase(dockname)) {
					model.addAttribute("dockname", l.getCode());
				}
			}
			// Built from every reader status, the facility name and its locations; the page
			// receives it as "loc".
			HashMap<String, String> data = CommonsMethod.freeDockDoors(lis, fac.getName(), loc);
			model.addAttribute("loc", data);
		} catch (Exception e) {
		}

		// Errors in the dock lookup block are swallowed, so the page renders without "loc" or
		// "dockname".
		return "received/rerun";
	}

	/**
	 * Starts a new reading run for a docket. It saves a fresh unprocessed summary row, fills the
	 * received/rerundock model, and refreshes keepalive rows for E-type locations. It then starts
	 * one reader task per device at the dock, saving a ReaderStatus for each, and declares the
	 * session's RabbitMQ queue. dockname is used as a location name and dockdoor as a location
	 * code.
	 */
	@RequestMapping(value = {"/rerundocket.html" }, method = RequestMethod.POST)
	public String restartDocket(ModelMap model, @RequestParam("docket") String docket,
			@RequestParam("count") String manualCount, @RequestParam("total") String total,
			@RequestParam("dockname") String dockname, @RequestParam("dockdoor") String dockdoor,@RequestParam("lA") String lA, @RequestParam("lD") String lD,
			@RequestParam("cA") String cA, @RequestParam("cD") String cD,@RequestParam("palletdocket") String palletdocket, @RequestParam("rfid") String rfid,
			@RequestParam("camera") String camera, @RequestParam("excepted") String excepted,
			@RequestParam("palletacc") String palletacc, @RequestParam("ordernumber") String ordernumber,HttpSession session) {

		// The previous row supplies only crateacc, fusion and finalCount; a missing row throws.
		Summary old = manualChangedDao.getByDocketTime(docket);
		String tmp = !StringUtils.isBlank(old.getPalletinfo()) ? old.getPalletinfo() : "{}";
		JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();

		String crateacc = "";
		if (jsonObject != null) {
			crateacc = jsonObject.get("crateacc") != null ? jsonObject.get("crateacc").getAsString() : "";
		}

		Summary sum = new Summary();
		// Uses the manual count when given, otherwise the total; both blank throws
		// NumberFormatException.
		sum.setCount(!StringUtils.isBlank(manualCount) ? Integer.parseInt(manualCount) : Integer.parseInt(total));
		sum.setDate(new Date());
		sum.setDockdoor(dockname);
		sum.setDocket(docket);
		sum.setRerun(false);
		sum.setProcessed(false);
		sum.setOrdernumber(ordernumber);

		JsonObject jsonObjInitial = new JsonObject();
		jsonObjInitial.addProperty("crateacc", crateacc);
		jsonObjInitial.addProperty("palletacc", palletacc);
		jsonObjInitial.addProperty("ordernumber", ordernumber);
		jsonObjInitial.addProperty("palletdocket", palletdocket);
		jsonObjInitial.addProperty("exceptedCount", excepted);
		jsonObjInitial.addProperty("rfidCount", rfid);
		jsonObjInitial.addProperty("cameraCount", camera);
		jsonObjInitial.addProperty("actualCount", total);
		if (jsonObject.get("fusion") != null)
			jsonObjInitial.addProperty("fusion", jsonObject.get("fusion").getAsString());
		if (jsonObject.get("finalCount") != null)
			jsonObjInitial.addProperty("finalCount", jsonObject.get("finalCount").getAsString());
		// Unlike count, a blank manualCount is stored as blank here, so the listing shows pick 0.
		jsonObjInitial.addProperty("manual_override", manualCount != null ? manualCount : "0");

		JsonObject extra_pallet = new JsonObject();
		extra_pallet.addProperty("LoscamA", lA != null ? lA : "0");
		extra_pallet.addProperty("LoscamD", lD != null ? lD : "0");
		extra_pallet.addProperty("CHEPA", cA != null ? cA : "0");
		extra_pallet.addProperty("CHEPD", cD != null ? cD : "0");

		jsonObjInitial.add("extra_pallet", extra_pallet);
		sum.setPalletinfo(jsonObjInitial.toString());

		manualChangedDao.save(sum);

		model.addAttribute("docket", docket);
		// The view gets the dock name under "dockdoor" and the dock code under "dockname".
		model.addAttribute("dockdoor", dockname);
		model.addAttribute("dockname", dockdoor);
		model.addAttribute("lA", lA);
		model.addAttribute("lD", lD);
		model.addAttribute("cA", cA);
		model.addAttribute("cD", cD);
		model.addAttribute("palletdocket", palletdocket);
		// The previous row's finalCount, when present, is shown in place of the submitted total.
		model.addAttribute("total", jsonObject.get("finalCount") != null ? jsonObject.get("finalCount").getAsString() : total);
		model.addAttribute("count", !StringUtils.isBlank(manualCount) ? manualCount : 0);
		model.addAttribute("rfid", !StringUtils.isBlank(rfid) ? rfid : 0);
		model.addAttribute("camera", !StringUtils.isBlank(camera) ? camera : 0);
		model.addAttribute("excepted", !StringUtils.isBlank(excepted) ? excepted : 0);
		model.addAttribute("palletacc", palletacc);
		model.addAttribute("ordernumber", ordernumber);
		model.addAttribute("isStart",true);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Current time in UTC, "yyyy-MM-dd HH:mm:ss".
		model.addAttribute("pallet_time", sdf.format(new Date()));
		
		JsonObject jsonTagType = new JsonObject();
		try {
			// Maps each rule's tag type name to its pick value; a repeated type name keeps the
			// last rule, and a failure keeps what was added so far.
			List<RulesCount> tagTypes = rulesCountDao.findAll();
			if (tagTypes != null&&tagTypes.size()>0){
				for (RulesCount t : tagTypes) {
					jsonTagType.addProperty(t.getTagType().getType(), t.getPick());
				}
			}
			model.addAttribute("tagType", jsonTagType.toString());
		}catch (Exception e) {
			model.addAttribute("tagType", jsonTagType.toString());
		}
		List<Devices> lis = dr.findDeviceBydockName(dockname);
		Facility fac = facilityRepo.getOneFacility();
	
		// Defaults used when a setting is missing. A value that fails to parse ends the loop
		// there, keeping earlier values and the defaults for later settings.
		String pallet_time = "10";
		double power_level = 30.0, sensitivity = -30.0;
		float singulation = 20.0f;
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
				}
			}
		} catch (Exception e) {
		}
		
		// Same username fallback as the other handlers, but without the "backupoperator" case.
		String username = "fieldoperator";
		try {
			Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			User user = null;
			if (principal instanceof User) {
				user = ((User) principal);
				username = user.getUsername();
			}
		} catch (Exception e) {
		}
		
		// The location must exist for the given code, and its stype must be non-null.
		Location loc=locationRepository.findByCode(dockdoor);
		String stype=loc.getStype();
		String keepalive_dockdoor="";
		// Defaults of 60000 ms and 10. Each device with a keepalive row overwrites them, and the
		// values carry over to later devices that have none.
		int interval=60*1000;
		int threshold=10;

		// For E-type locations, each reader keepalive row of the dock's devices gets the current
		// date, autorestart on, and the device name and IP. Devices without a row are skipped.
		if(stype.equalsIgnoreCase("E")) {
			Keepalive keepalive=null;
			List<Devices> devices=dr.findDeviceBydockDoor(dockdoor);
			for(Devices device:devices) {
				keepalive = keepaliveDao.findByType("reader", device.getIp());
				if (keepalive == null)
					continue;
				keepalive.setKadate(new Date());
				keepalive.setAutorestart(true);
				keepalive.setName(device.getDeviceName());
				keepalive.setIp(device.getIp());
				keepaliveDao.save(keepalive);

			}
			if (keepalive != null)
				keepaliveDao.save(keepalive);
		}

		LOGGER.info(username);
		Calendar now =Calendar.getInstance();
		TimeZone tz=TimeZone.getTimeZone("UTC");
		now.setTimeZone(tz);
		// One helper instance is shared by every IMPINJ task started in this request.
		TagUniqueHelper tuh=new TagUniqueHelper();
		// The HTTP session id ties the queue name and the ReaderStatus rows together as dockdoor +
		// "_" + sessionid.
		String sessionid = session.getId();
		LOGGER.info(sessionid);
		for (Devices d : lis) {
				try {
					LOGGER.info("After Summary Restart Device is : "+d.getDeviceName());
					boolean keepalive_active=false;
					try {
						Keepalive keepalive_tmp = keepaliveDao.findByType("reader", d.getIp());
						if (keepalive_tmp != null) {
							// kainterval is read as minutes: 2 becomes 120000 ms.
							interval=keepalive_tmp.getKainterval()*60*1000;
							threshold=keepalive_tmp.getKathreshold();
							keepalive_active=true;
							keepalive_dockdoor=keepalive_tmp.getDockdoor();
						}
					} catch (Exception ex) {
						
					}

					boolean isError=false;
					// The facility's device type, compared case-insensitively, picks the reader
					// implementation. IMPINJ tasks come from the application context, are
					// initialised, and run on the task executor.
					if (fac.getDeviceType().getType().equalsIgnoreCase("IMPINJ")) {
						ImpnjReadingTag rd = (ImpnjReadingTag) applicationContext.getBean("impnjReadingTag");
						rd.init(docket, d.getIp(), d.getReadpoint(), d.getDockdoorName(), rsr, d, username,
								tagDataRepo, pallet_time, power_level, tuh,sensitivity,keepalive_dockdoor,interval,threshold,keepalive_active);

						taskExecutor.execute(rd);
						
						// A true isError on the task skips the ReaderStatus row for this device.
						isError=rd.isError;
					} else {
						// For other types a ReadingTag thread is started directly and isError
						// stays false, so a status row is always saved.
						ReadingTag rd = new ReadingTag(docket, d.getIp(), d.getReadpoint(), d.getDockdoorName(), rsr);
						rd.start();
					}
					if(!isError) {
						// Marks the device as reading for this docket, with start and idle times
						// set to now.
						ReaderStatus rStatus = new ReaderStatus();
						rStatus.setDevice(d);
						rStatus.setDocket(docket);
						rStatus.setReading(1);
						rStatus.setStartTime(now.getTime());
						rStatus.setIdleTime(now.getTime());
						rStatus.setUser(username);
						rStatus.setPalletdocket(palletdocket);
						rStatus.setAcrdock(false);
	
						JsonArray jArray = new JsonArray();
						jArray.add(new JsonPrimitive(dockdoor+"_"+sessionid));
						// Stored as a one-element JSON array holding the queue name declared
						// below.
						rStatus.setSessionid(jArray.toString());
						rStatus.setPalletacc(palletacc);
						rsr.save(rStatus);
					}
					LOGGER.info(directExchange.getName());
				}catch (Exception ex) {
					// A failure on one device is logged and the loop moves on to the next.
					LOGGER.info("Rerun of " + docket + " on " + d.getDeviceName() + " failed: " + ex.getMessage());
				}
			}
			
			try {
				LOGGER.info(directExchange.getName());
				
				String queueName = dockdoor+"_"+sessionid;
				// Durable, non-exclusive, not auto-deleted, and bound to the direct exchange with
				// its own name as the routing key.
				Queue queue = new Queue(queueName, true, false, false);
				Binding binding = new Binding(queue.getName(), Binding.DestinationType.QUEUE, directExchange.getName(),queueName,
						null);
				adminRabbitMQ.declareQueue(queue);
				adminRabbitMQ.declareBinding(binding);
				// The purge runs after the declare and bind, so messages left in a queue of the
				// same name are dropped before reading starts.
				adminRabbitMQ.purgeQueue(queue.getName(), true);

				LOGGER.info("Creating Queue! dockname");
			} catch (Exception e) {
				LOGGER.info("630 OnProcess Controller: " + e.getMessage());
			}
		

		// A queue setup failure is only logged; the page still renders.
		return "received/rerundock";
	}

}
