/*
 * Runs a docket's receiving session at a dock door: it starts the dock's RFID readers, polls their
 * results, stops them, and records the approved count. startDocketReaders records the docket in a
 * Summary row and in the dock's optional multi-docket JSON, starts one reader per device, and
 * saves one ReaderStatus row per started reader. It also declares a RabbitMQ queue named
 * dockname_sessionId, which docketDetails drains. stopDocketReaders ends those rows, checks the
 * counts against a tolerance band and may send the feed itself; completeReceiving (docketSummary)
 * sends the final count through SendFeed, then deletes the reader rows and the queues. The docket,
 * dockname and dockdoor cookies link a browser to a running docket between calls, and the
 * remaining handlers edit, cancel or report on the same Summary JSON.
 */
package com.rennedex.rfid.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfAction;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.dao.ChannelReadPointRepository;
import com.rennedex.rfid.dao.DevicesRepository;
import com.rennedex.rfid.dao.DocketDao;
import com.rennedex.rfid.dao.DocketDetailsDao;
import com.rennedex.rfid.dao.EruleDao;
import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.KeepaliveDao;
import com.rennedex.rfid.dao.LocationRepository;
import com.rennedex.rfid.dao.ManualChangedDao;
import com.rennedex.rfid.dao.MultipleDocketDao;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.dao.RsrCheckDao;
import com.rennedex.rfid.dao.RulesCountDao;
import com.rennedex.rfid.dao.SiteSettingRepository;
import com.rennedex.rfid.dao.TagDataRepository;
import com.rennedex.rfid.domain.CameraData;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.DocketDetails;
import com.rennedex.rfid.domain.Facility;
import com.rennedex.rfid.domain.Keepalive;
import com.rennedex.rfid.domain.Location;
import com.rennedex.rfid.domain.MultipleDocket;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.domain.RulesCount;
import com.rennedex.rfid.domain.SiteSetting;
import com.rennedex.rfid.domain.Summary;
import com.rennedex.rfid.domain.User;
import com.rennedex.rfid.helper.CommonsMethod;
import com.rennedex.rfid.helper.FeedConstants;
import com.rennedex.rfid.helper.ImageHelper;
import com.rennedex.rfid.helper.MultiDocketHelper;
import com.rennedex.rfid.helper.SendFeed;
import com.rennedex.rfid.helper.TagUniqueHelper;
import com.rennedex.rfid.thread.impnj.ImpnjReadingTag;
import com.rennedex.rfid.thread.sensthys.ReadingTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.core.task.TaskExecutor;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DocketController {
	private static final Logger LOGGER = LoggerFactory.getLogger(DocketController.class);

	/**
	 * Same DAO type as multiDao; the start, stop and cancel handlers go through multiDao, while
	 * completeReceiving deletes a dock's multi-docket record through this field.
	 */
	@Autowired
	MultipleDocketDao multipleDocketDao;

	@Autowired
	MultipleDocketDao multiDao;
	
	/**
	 * Exchange that every dock queue declared in startDocketReaders is bound to, with the queue
	 * name itself used as the routing key.
	 */
	@Autowired
	DirectExchange directExchange;

	/**
	 * Declares, purges, inspects and deletes the per-session dock queues; a null result from
	 * getQueueProperties is read throughout as the queue not existing.
	 */
	@Autowired
	private AmqpAdmin adminRabbitMQ;
	
	/**
	 * Only docketDetails uses this template, to pull messages off a dock queue.
	 */
	@Autowired
	private AmqpTemplate amqpTemplate;
	
	@Autowired
	private AmqpTemplate amqpTemplateIdle;
	
	@Autowired
	DevicesRepository dr;

	/**
	 * ReaderStatus rows record which readers are running for which docket; startDocketReaders
	 * treats a docket or dock door that already has rows here as busy.
	 */
	@Autowired
	ReaderStatusRepository rsr;
	
	/**
	 * stopDocketReaders saves the ended ReaderStatus rows through this DAO instead of rsr.
	 */
	@Autowired
	RsrCheckDao rsrCheckDao;
	
	@Autowired
	RulesCountDao rulesCountDao;

	@Autowired
	FacilityRepository facilityRepo;

	@Autowired
	LocationRepository locationRepository;

	@Autowired
	TagDataRepository tagDataRepo;

	@Autowired
	SiteSettingRepository siteSettingsRepo;

	@Autowired
	CameraDataDao cameraDataDao;

	@Autowired
	ChannelReadPointRepository channelReadPointRepository;

	@Autowired
	DocketDetailsDao docketDetailsDao;

	@Autowired
	DocketDao docketDao;
	
	@Autowired
	private TaskExecutor taskExecutor;

	/**
	 * Stores the Summary rows for each docket run, whose palletinfo field is a JSON string that
	 * most handlers below parse, extend with keys and save back.
	 */
	@Autowired
	ManualChangedDao manualChangedDao;
	
	/**
	 * Supplies the impnjReadingTag bean, fetched once per device in startDocketReaders.
	 */
	@Autowired
	private ApplicationContext applicationContext;
	
	/**
	 * Keepalive rows are keyed by type "reader" and device IP; startDocketReaders refreshes them
	 * on E-type docks and reads interval and threshold from them, and stopDocketReaders turns off
	 * their autorestart flag.
	 */
	@Autowired
	KeepaliveDao keepaliveDao;
	
	@Value("${device.type}")
	String property;

	@Autowired
	EruleDao eruleDao;

	// method for opening the stat docket page
	@RequestMapping(value = "docket", method = RequestMethod.POST)
	public String startDocketReaders(@RequestParam("docket") String docketNumber,
			@RequestParam("dockdoor") String dockdoor, @RequestParam("dockname") String dockname,
			@RequestParam("palletdocket") String palletdocket, @RequestParam("ordernumber") String ordernumber,
			@RequestParam("palletacc") String palletacc, @RequestParam(value = "acrdock",required = false) String acrdock,
			@RequestParam(value = "ecount",required = false) String ecount,
			@RequestParam(value = "mulitdocket",required = false) String old_multi,
			@RequestParam(value = "crateacc",required = false) String crateacc, ModelMap model,
			HttpServletRequest request, HttpServletResponse response, HttpSession session) {
		
		// The crate account comes from the request when given, otherwise from the docket's
		// DocketDetails consumerFrom, otherwise an empty string, so the page always gets a
		// non-null value. The rest of the method registers the docket, refuses a busy docket or
		// dock door, loads settings, writes the Summary, starts readers and declares the session
		// queue, in that order.
		if(crateacc != null) {
			model.addAttribute("crateacc", crateacc);
		}else {
			DocketDetails dd = docketDetailsDao.findByDocket(docketNumber);
			if(dd!=null) {
				model.addAttribute("crateacc", dd.getConsumerFrom());
			}else {
				model.addAttribute("crateacc", "");
			}
		}
		
		// The "server" setting is copied into a static field, so every request overwrites one
		// value shared by all requests; this runs outside any try block, so the setting must exist
		// for the page to load at all.
		SiteSetting site  = siteSettingsRepo.findByName("server");
		FeedConstants.site =  site.getValue();
		LOGGER.info("FeedConstants.site: "+FeedConstants.site);
		
		boolean autocloserestart = false;
		List<String> allDockets = new ArrayList<String>();
		boolean isDocketPresent = false;
		try {
			boolean isCurrDocketPresent = false;
			MultipleDocket multiDock = null;
			// When the form carries the previous dock of a multi-docket run, that dock's record is
			// loaded; otherwise the record of the dock being started is used.
			if(StringUtils.isBlank(old_multi)){
				multiDock = multiDao.getByDockdoor(dockname);
			}else{
				multiDock = multiDao.getByDockdoor(old_multi);
			}
			
			if(multiDock != null){
				isDocketPresent = true;
			}
			
			// With no multi-docket record, multiDock is null, this dereference throws, and the
			// catch block below shows the page as a single-docket run without saving anything.
			String tmp = multiDock.getDockets() != null ? multiDock.getDockets() : "";
			// Creating json array from dockets string
			JsonArray tmpArr = new JsonArray();
			JsonArray jsonArray = new JsonParser().parse(tmp).getAsJsonArray();
			// The stored dockets string is a JSON array of objects keyed by "docket"; every docket
			// number goes into allDockets for the Summary update later, while tmpArr keeps all
			// entries except the current docket for display.
			for(JsonElement pa : jsonArray){
				JsonObject jObj = pa.getAsJsonObject();
				String docket = jObj.get("docket").getAsString();
				allDockets.add(docket);
				if(docket.equalsIgnoreCase(docketNumber)){
					isCurrDocketPresent = true;
				}else{
					tmpArr.add(jObj);
				}
			}
			
			
			// The current docket is appended only when the array already holds entries and does
			// not contain it yet; an empty array stays empty, so an empty dockets string does not
			// start a multi-docket list.
			if(jsonArray.size()>0 && !isCurrDocketPresent){
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("docket", docketNumber);
				allDockets.add(docketNumber);
				jsonObject.addProperty("palletacc", palletacc);
				jsonObject.addProperty("crateacc", crateacc);
				jsonObject.addProperty("palletdocket", palletdocket);
				jsonObject.addProperty("count", ecount);
				jsonObject.addProperty("ordernumber", ordernumber);
				jsonArray.add(jsonObject);
				multiDock.setDockets(jsonArray.toString());
			}
			
			// Expected counts accumulate across the dockets of a dock; for example, a stored count
			// of 40 plus ecount "25" saves 65, and a blank ecount adds 0. A non-numeric ecount
			// throws here, so the record is not saved and the page falls back to single-docket
			// mode.
			int tmp_ecount = multiDock.getCount() + Integer.parseInt((!StringUtils.isBlank(ecount)) ? ecount : "0");
			multiDock.setCount(tmp_ecount);
			multiDock.setDockdoor(dockname);
			multiDock.setProcessed(true);
			multiDao.save(multiDock);
			model.addAttribute("multicount", multiDock.getCount());
			model.addAttribute("cCount", multiDock.getId());
			model.addAttribute("multipledockets", tmpArr);
			model.addAttribute("isMultiple", true);
		}catch(Exception e){
			model.addAttribute("multipledockets", new JsonArray());
			model.addAttribute("multicount", 0);
			model.addAttribute("isMultiple", false);
		}
		
		// A checked HTML checkbox submits "on", which turns on auto close/restart for every
		// ReaderStatus row created below.
		if(acrdock!=null && acrdock.equalsIgnoreCase("on")){
			autocloserestart = true;
		}
		
		try{
			// Without a dock door the page is only shown, not started. Otherwise any group-1
			// ReaderStatus already on this dock marks it as in use and stops here. Exceptions in
			// this check are swallowed, so a lookup failure lets the start go on.
			if (dockdoor == null || StringUtils.isEmpty(dockdoor)) {
				model.put("isStart", false);
				return "received/docket";
			}else{
				List<ReaderStatus> lis = rsr.getByGroup(1);
				for (ReaderStatus readerStatus : lis) {
					if(readerStatus.getDevice().getDockdoor().equalsIgnoreCase(dockname)){
						model.put("dockdoorUsed", true);
						model.put("isStart", false);
						return "received/docket";
					}
				}
			}		
		}catch(Exception e){
			
		}
		model.addAttribute("palletacc", palletacc);
		JsonObject jsonTagType = new JsonObject();
		try {		
			// Builds a JSON object that maps each tag type name to its pick value, for the page
			// script; on failure the partly filled object is still sent.
			List<RulesCount> tagTypes = rulesCountDao.findAll();
			if(tagTypes!=null && tagTypes.size()>0){
				for (RulesCount t : tagTypes) {
					jsonTagType.addProperty(t.getTagType().getType(), t.getPick());
				}
			}
			model.addAttribute("tagType",jsonTagType.toString());
		} catch (Exception e) {
			model.addAttribute("tagType",jsonTagType.toString());
		}
		// the HTTP session id is used to name this dock's message queue
		String sessionid = session.getId();
		LOGGER.info(sessionid);
		// Start and idle times of the new ReaderStatus rows come from this UTC calendar.
		Calendar now = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		now.setTimeZone(tz);
		model.put("dockname", dockname);
		model.addAttribute("ordernumber", ordernumber);
		// Both the single facility and the dock's Location must exist; a null from either lookup
		// throws outside any try block and fails the request.
		Facility fac = facilityRepo.getOneFacility();
		List<Location> loc = locationRepository.findByFacility(fac.getName());
		boolean isEtype = false;
		Location location = locationRepository.findByCode(dockname);
		String keepalive_dockdoor = "None";
		// Defaults used when a device has no keepalive row: a one-minute interval in milliseconds
		// and a threshold of 10.
		int interval = 1000*60;
		int threshold = 10;
		// On E-type docks each reader's keepalive row gets the current date, autorestart on, and
		// the device's name and IP. A device without a row throws, which is logged and ends the
		// loop for the devices after it.
		if(location.getStype().equalsIgnoreCase("E")){
			isEtype = true;
			
			try{
				List<Devices> devices = dr.findDeviceBydockDoor(dockname);
				for (Devices device : devices) {	
					Keepalive keepalive_tmp = keepaliveDao.findByType("reader", device.getIp());
					keepalive_tmp.setKadate(new Date());
					keepalive_tmp.setAutorestart(true);
					keepalive_tmp.setName(device.getDeviceName());
					keepalive_tmp.setIp(device.getIp());
					keepaliveDao.save(keepalive_tmp);
				}				
			}catch(Exception e){
				LOGGER.info(" Not Storing Keep Alive, Some error: "+e.getMessage());
			}
		}
		
		// Free dock doors are worked out from all ReaderStatus rows, not just this docket's.
		model.addAttribute("loc", CommonsMethod.freeDockDoors(rsr.findAll(), fac.getName(), loc));
		model.put("dockdoor", dockdoor);
		boolean alreadyRunning = false;
		try{
			  // A docket cookie equal to this docket means the browser is returning to a run it
			  // started, so readers are not started again and the page resumes in the started
			  // state.
			  Cookie docketCookie = CommonsMethod.getCookie(request, "docket");
			  if(docketCookie != null && (docketCookie.getValue() != null) && docketCookie.getValue().equalsIgnoreCase(docketNumber)){
				  alreadyRunning = true;
				  model.put("isStart", true);
				  LOGGER.info("Reading from cookie");
			  } else{
				  LOGGER.info("Empty Cookie");
				  model.put("isStart", false);
			  }
		}catch(Exception e){
			
		}
		try {
			if(!alreadyRunning){
					// Any ReaderStatus row for this docket means another session is running it, so
					// the page reports the docket as used and does not start.
					List<ReaderStatus> checkList = rsr.getList(docketNumber);
					if(checkList.size() > 0){
						model.put("docketUsed", true);
						model.put("isStart", false);
						return "received/docket";
					}
			}
		} catch (Exception e) {
			LOGGER.info(e.getMessage());
		}
		// Stays "dockuser" when there is no authenticated principal or it is not a User, because
		// the failed cast is swallowed.
		String username = "dockuser";
		model.put("docket", docketNumber);
		model.put("totalCount", -1);
		// Get a list of all readers on a dock
		List<Devices> lis = dr.findDeviceBydockDoor(dockname);
		int exceptionCount = 0;
		LOGGER.info("Device Size: " + lis.size());
		LOGGER.info("Dockdoor: " + dockname);
		try {
			Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			User user = (User) principal;
			username = user.getUsername();
		} catch (Exception e) {

		}
		// Defaults for the reader and page settings. The names below are matched
		// case-insensitively, and a value that fails to parse aborts the whole loop, so every
		// setting after it keeps its default.
		String pallet_time = "10";
		double power_level = 30;
		double sensitivity = -30;
		float singulation = 20;
		double epower_level = 30;
		double estray = 90;
		double stray = 6;
		boolean falsepositive = false;
		boolean falsepositiverfid = true;
		try {
			List<SiteSetting> settings = siteSettingsRepo.findAll();
			for (SiteSetting s: settings){
				if (s.getName().equalsIgnoreCase("Timegap (Sec)")){
					pallet_time = s.getValue();
				}else if (s.getName().equalsIgnoreCase("power level")){
					power_level = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("sensitivity")){
					sensitivity = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("Singualtion Time (Sec)")){
					singulation = Float.parseFloat(s.getValue());
				} else if (s.getName().equalsIgnoreCase("epower level")){
					epower_level = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("estray")){
					estray = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("false_positive_camera")){
					if(s.getValue().equalsIgnoreCase("true")){
						falsepositive = true;
					}else{
						falsepositive = false;
					}
				} else if (s.getName().equalsIgnoreCase("stray")){
					stray = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("false_positive_rfid")){
					if(s.getValue().equalsIgnoreCase("true")){
						falsepositiverfid = true;
					}else{
						falsepositiverfid = false;
					}
				}
			}
		}catch (Exception e) {
			LOGGER.info("402 Docket Controller: "+e.getMessage());
		}

		model.addAttribute("stray", stray);
		model.addAttribute("falsepositive",falsepositive);
		model.addAttribute("falsepositiverfid",falsepositiverfid);
		model.addAttribute("singulation",singulation);
		model.addAttribute("isEtype",isEtype);

		// E-type docks always get RFID false-positive handling turned on and an estray count,
		// whatever the stored false_positive_rfid setting says.
		if(isEtype){
			model.addAttribute("eStrayCount",estray);
			model.addAttribute("falsepositiverfid",true);
		}
		int excepted_count = 0;
		try {
			model.put("excepted_count", excepted_count);
		} catch (Exception e) {
			model.put("excepted_count", excepted_count);
		}

		// A fresh start writes the Summary. The latest Summary for the docket is reused when it is
		// dated the same UTC day; otherwise a new row is made. For example, a row from yesterday
		// gives a new row, while one from this morning is reset to count 0 and re-dated now. Both
		// paths mark it unapproved and store palletacc, ordernumber, palletdocket, crateacc and,
		// when known, the expected count in palletinfo.
		if (!alreadyRunning) {
			try {
				DocketDetails docketDetails = docketDetailsDao.findByDocket(docketNumber);
				if(docketDetails!=null){
					model.addAttribute("exceptedCount", docketDetails.getTransferQty());
				}
				Summary s = manualChangedDao.getByDocketTime(docketNumber);
				Calendar date1 = Calendar.getInstance();
				date1.setTimeZone(tz);
				Calendar date2 = Calendar.getInstance();
				date2.setTimeZone(tz);
				boolean createnew = false;
				if(s!=null){
					date2.setTime(s.getDate());
					if(!DateUtils.isSameDay(date1, date2)){
						createnew = true;
					}
				}else{
					createnew = true;
				}
				JsonObject jsonObjInitial = new JsonObject();
				jsonObjInitial.addProperty("palletacc", palletacc);
				jsonObjInitial.addProperty("ordernumber", ordernumber);
				jsonObjInitial.addProperty("palletdocket", palletdocket);
				jsonObjInitial.addProperty("crateacc", StringUtils.defaultString(crateacc));
				
				if(docketDetails!=null){
					jsonObjInitial.addProperty("exceptedCount", docketDetails.getTransferQty());
				}
				if(createnew){
					Summary summary = new Summary();
					summary.setCount(0);
					summary.setDate(new Date());
					summary.setDocket(docketNumber);
					if(isDocketPresent){
						summary.setIsmulti(true);
					}else{
						summary.setIsmulti(false);
					}
					summary.setProcessed(true);
					summary.setDockdoor(dockdoor);
					summary.setPalletinfo(jsonObjInitial.toString());
					summary.setOrdernumber(ordernumber);
					summary.setUnapproved("YES");
					manualChangedDao.save(summary);
				}else{
					s.setCount(0);
					if(isDocketPresent){
						s.setIsmulti(true);
					}else{
						s.setIsmulti(false);
					}
					
					s.setDockdoor(dockdoor);
					s.setDate(new Date());
					s.setProcessed(true);
					if(docketDetails!=null){
						jsonObjInitial.addProperty("exceptedCount", docketDetails.getTransferQty());
					}
					s.setPalletinfo(jsonObjInitial.toString());
					s.setOrdernumber(ordernumber);
					s.setUnapproved("YES");
					manualChangedDao.save(s);
				}
			} catch (Exception e) {
				LOGGER.info("411 DC : "+e.getMessage());
			}
			
			// In a multi-docket run, every docket of the dock gets its Summary marked processed
			// and moved to this dock door. A docket without a Summary throws and stops the loop,
			// which is only logged.
			try {
				if(isDocketPresent){
					for(String docket : allDockets){
						Summary summary = manualChangedDao.getByDocketTime(docket);
						summary.setProcessed(true);
						summary.setDockdoor(dockdoor);
						manualChangedDao.save(summary);
					}
				}
			} catch (Exception e) {
				LOGGER.info("502 Docket Controller: "+e.getMessage());
			}
			
			// One TagUniqueHelper is shared by every reader started in this request.
			TagUniqueHelper tuh = new TagUniqueHelper();
			String readPoint = "";

			// Each device failure is counted instead of aborting, so one unreachable reader does
			// not stop the others from starting.
			for (Devices device : lis) {
				try{
					readPoint = device.getReadpoint();
					LOGGER.info("Device is : "+device.getDeviceName());
					boolean keepalive_active = false;
					// The keepalive interval is stored in minutes and turned into milliseconds,
					// for example 5 gives 300000. The variables live outside the loop, so a device
					// without a keepalive row reuses the values of the previous device that had
					// one.
					try{
						Keepalive keepalive_tmp = keepaliveDao.findByType("reader", device.getIp());
						if (keepalive_tmp != null) {
							interval = keepalive_tmp.getKainterval() * 60 * 1000;							
							threshold = keepalive_tmp.getKathreshold();
							keepalive_active = true;
							keepalive_dockdoor = keepalive_tmp.getDockdoor();
						}
					}catch(Exception e){
						
					}
					
					boolean isError = false;
					// For the IMPINJ device type, a reader bean is set up with the E-type power
					// level on E-type docks and the normal power level elsewhere, then handed to
					// the task executor.
					if(fac.getDeviceType().getType().equalsIgnoreCase("IMPINJ")){
						ImpnjReadingTag rd = (ImpnjReadingTag) applicationContext.getBean("impnjReadingTag");
						if(isEtype){
							rd.init( docketNumber, device.getIp(), device.getReadpoint(), dockname, rsr, device,
									username,tagDataRepo, pallet_time, epower_level, tuh, sensitivity,keepalive_dockdoor,interval,threshold,keepalive_active);
						}else{
							rd.init( docketNumber, device.getIp(), device.getReadpoint(), dockname, rsr, device,
									username,tagDataRepo, pallet_time, power_level, tuh, sensitivity,keepalive_dockdoor,interval,threshold,keepalive_active);
						}
						
						
						taskExecutor.execute(rd);
						isError = rd.isError;
					}else{
						// Other device types run their own thread. It is stored in the session as
						// reader1 for docketClick, so with several devices only the last one stays
						// reachable there.
						ReadingTag rd = new ReadingTag(docketNumber, device.getIp(), device.getReadpoint(), dockname, rsr);
						rd.start();
						request.getSession().setAttribute("reader1", rd);
					}
					// Each started reader gets a ReaderStatus row with reading 1. Its sessionid
					// field is a JSON array holding the queue name dockname_sessionId, which the
					// stop and summary handlers parse to delete the queue.
					if(!isError){
						ReaderStatus rs = new ReaderStatus();
						rs.setDevice(device);
						rs.setDocket(docketNumber);
						rs.setReading(1);
						rs.setStartTime(now.getTime());
						rs.setIdleTime(now.getTime());
						rs.setUser(username);
						rs.setPalletdocket(palletdocket);
						rs.setAcrdock(autocloserestart);
						JsonArray jArray = new JsonArray();
						jArray.add(new JsonPrimitive(dockname + "_" + sessionid));
						rs.setSessionid(jArray.toString());
						rs.setPalletacc(palletacc);
						rs.setOrdernumber(ordernumber);
						rsr.save(rs);	
					}else{
						exceptionCount = exceptionCount +1;
					}
				}catch(Exception e){
					exceptionCount = exceptionCount +1;
				}									
			}
			
			// Saves an "arrive" CameraData marker for the run, using the readpoint of the last
			// device in the loop, the current time in milliseconds as tag, container and order
			// number, and the username in the pallet field.
			try{
				now = Calendar.getInstance();
				tz = TimeZone.getTimeZone("UTC");
				now.setTimeZone(tz);
				String tag = Long.toString(System.currentTimeMillis());
				CameraData sd = new CameraData();
				sd.setReadpoint(readPoint);
				sd.setTag(tag);
				sd.setStime(now.getTime());
				sd.setEtime(now.getTime());
				sd.setPallet(username);
				sd.setQty(0);
				sd.setContainer(tag);
				sd.setOrdernum(tag);
				sd.setStatus("arrive");
				cameraDataDao.save(sd);
			}catch(Exception e){
				
			}
			
		}
		
		// When every device failed, or the dock has no devices (0 >= 0), the page is shown not
		// started and no queue is made. A resumed run has an exceptionCount of 0, so with devices
		// present it reaches the else branch but skips the queue setup.
		if(exceptionCount >= lis.size()){
			model.put("isStart", false);
		}else{
			if (!alreadyRunning) {
				// Declaring A Queue on Rabbit MQ named after the dock and the
				// session id
				LOGGER.info(directExchange.getName());
				String queueName = dockname + "_" + sessionid;
				// The queue is durable, not exclusive and not auto-deleted, so it survives broker
				// restarts and must be deleted explicitly by the stop or summary handler.
				Queue queue = new Queue(queueName, true, false, false);
				Binding binding = new Binding(queue.getName(), Binding.DestinationType.QUEUE, directExchange.getName(), queueName, null);
				adminRabbitMQ.declareQueue(queue);
				adminRabbitMQ.declareBinding(binding);

				// PURGING QUEUE TO REMOVE GARBAGE
			    adminRabbitMQ.purgeQueue(queue.getName(),true);
				LOGGER.info("Creating Queue! dockname");
				// Starting the reading and sending true to isStart property in
				// docket page
				model.put("isStart", true);	
				// The dockname, docket and dockdoor cookies are written URL-encoded; the docket
				// cookie is what later marks a reload of this page as an already running run.
				try {
					Cookie cookie = CommonsMethod.getCookie(request, "dockname");
					if(cookie != null){
						  cookie.setValue(URLEncoder.encode(dockname, StandardCharsets.UTF_8.toString()));
					  }else{
						  cookie = new Cookie("dockname", 
								  URLEncoder.encode(dockname, StandardCharsets.UTF_8.toString()));
						  cookie.setMaxAge(7*24*60*60); // expires in 7 days
					  }			   
					Cookie docket_cookie = CommonsMethod.getCookie(request, "docket");
					if(docket_cookie != null){
						  docket_cookie.setValue(URLEncoder.encode(docketNumber, StandardCharsets.UTF_8.toString()));
					  }else{
						  docket_cookie = new Cookie("docket", 
								  URLEncoder.encode(docketNumber, StandardCharsets.UTF_8.toString()));
						  docket_cookie.setMaxAge(7*24*60*60); // expires in 7 days
					  }
					Cookie dockdoor_cookie = CommonsMethod.getCookie(request, "dockdoor");
					if(dockdoor_cookie != null){
						dockdoor_cookie.setValue(URLEncoder.encode(dockdoor, StandardCharsets.UTF_8.toString()));
					  }else{
						  dockdoor_cookie = new Cookie("dockdoor", 
								  URLEncoder.encode(dockdoor, StandardCharsets.UTF_8.toString()));
						  dockdoor_cookie.setMaxAge(7*24*60*60); // expires in 7 days
					  }		
					
					response.addCookie(cookie);
					response.addCookie(docket_cookie);
					response.addCookie(dockdoor_cookie);

				 }catch(Exception e){
					 
				 }
			}
		}
		// The pallet_time model attribute is set to the current UTC time, not the Timegap setting
		// read earlier.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));			
		model.addAttribute("pallet_time", sdf.format(new Date()));
				
		LOGGER.info("Is Start: " + model.get("isStart"));
		model.addAttribute("palletdocket", palletdocket);
		return "received/docket";
	}

	/**
	 * Sets the click flag on the reader thread stored in the session by startDocketReaders for
	 * non-IMPINJ devices; with no such reader in the session the cast reference is null and the
	 * request fails.
	 */
	@RequestMapping(value = "docketClick", method = RequestMethod.GET)
	public @ResponseBody String docketClick(HttpServletRequest request) {
		ReadingTag rd = (ReadingTag) request.getSession().getAttribute("reader1");
		rd.clickCalled = true;
		return "Clicked";
	}
	
	/**
	 * Picks the count closest to the expected count. Blank inputs count as 0, and with no expected
	 * count the actual total is returned as is. Ties go to the camera count over RFID, and to that
	 * choice over the total, because the comparisons are strict. Example: expected 100, rfid 97,
	 * camera 105, total 90 gives |3| < |5|, so 97, then |10| is not below |3|, so 97 is returned.
	 */
	public static int getClosestToExpected(String exceptedCount,String cameraCount, String rfidCount, String actualCount){
		int ex =  StringUtils.isBlank(exceptedCount) ? 0 : Integer.parseInt(exceptedCount);
		int rfid =  StringUtils.isBlank(rfidCount) ? 0 : Integer.parseInt(rfidCount);
		int camera =  StringUtils.isBlank(cameraCount) ? 0 : Integer.parseInt(cameraCount);
		int total =  StringUtils.isBlank(actualCount) ? 0 : Integer.parseInt(actualCount);
		
		if(ex > 0){
			int temp = (Math.abs(ex - rfid)<(Math.abs(ex - camera))) ? rfid : camera ;
			return (Math.abs(ex - total)<(Math.abs(ex - temp))) ? total : temp ;
		}else{
			return total;
		}
	}

	// stops the readers of a docket and prepares the approval page
	@RequestMapping(value = "docketStop", method = RequestMethod.POST)
	public String stopDocketReaders(@RequestParam("palletdocket") String palletdocket,
			@RequestParam("docket") String docketNumber, @RequestParam("dockdoor") String dockdoor,
			@RequestParam("dockname") String dockname, @RequestParam("exceptedCount") String exceptedCount,
			@RequestParam("cameraCount") String cameraCount, @RequestParam("rfidCount") String rfidCount,
			@RequestParam("actualCount") String actualCount,HttpServletRequest request, 
			ModelMap model, HttpServletResponse response) throws InterruptedException {
		
		// The fused count is what the approval page shows as totalCount, while totalCount below
		// starts from the submitted actual count.
		int fusion = getClosestToExpected(exceptedCount, cameraCount, rfidCount, actualCount);
		String docket_account = "";	
		
		try{
			// The stop time is shown as hours and minutes in a fixed named time zone, not UTC.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			TimeZone tz = TimeZone.getTimeZone("Australia/Melbourne");
			sdf.setTimeZone(tz);
			model.put("stopped_time", sdf.format(new Date()));
		}catch(Exception e){
			
		}
		
		LOGGER.info("Exiting RabbitMQ");
		int excepted_count = 0;
		int camera_count = 0;
		int rfid_count = 0;
		LOGGER.info("Excepted  Count: " + exceptedCount+ " " + exceptedCount.length());
		// Blank counts become 0; a non-numeric count throws out of the handler before anything is
		// stopped.
		if(!StringUtils.isBlank(exceptedCount)){
			excepted_count = Integer.parseInt(exceptedCount);
		}
		
		if(!StringUtils.isBlank(cameraCount)){
			camera_count = Integer.parseInt(cameraCount);
		}
		
		if(!StringUtils.isBlank(rfidCount)){
			rfid_count = Integer.parseInt(rfidCount);
		}
				
		// The three run cookies are emptied with max age 0, so the browser drops them and a later
		// visit to the start page no longer resumes this docket.
		try {
			Cookie cookie = CommonsMethod.getCookie(request, "dockname");
			if(cookie != null){
				  cookie.setValue("");
				  cookie.setMaxAge(0);;
			 }			   
			Cookie docket_cookie = CommonsMethod.getCookie(request, "docket");
			if(docket_cookie != null){
				  docket_cookie.setValue("0");
				  docket_cookie.setMaxAge(0);
			  }
			Cookie dockdoor_cookie = CommonsMethod.getCookie(request, "dockdoor");
			if(dockdoor_cookie != null){
				dockdoor_cookie.setValue(
						  URLEncoder.encode(dockdoor, StandardCharsets.UTF_8.toString()));
				  dockdoor_cookie.setMaxAge(0);
			 }		
			
			CommonsMethod.addCookies(response, cookie, docket_cookie, dockdoor_cookie);
		}catch(Exception e){
			
		}
		LOGGER.info("Stopping Unloading");
		try{
			// Turns off autorestart on every keepalive row of the dock, so stopped readers are no
			// longer flagged for restart.
			List<Keepalive> keepalives = keepaliveDao.findByDock(dockname);
			for (int i=0; i<keepalives.size(); i++){
				Keepalive tmp = keepalives.get(i);
				tmp.setAutorestart(false);
				keepaliveDao.save(tmp);
			}
		}catch(Exception e){
			LOGGER.error("803 stop reader: "+e.getMessage());
		}
		
		// getting a list of readers by docket
		LOGGER.info("Camera Deleted");
		LOGGER.info("IdleTime Deleted");
		List<ReaderStatus> readStatus = null;
		try {
			// If this lookup fails, readStatus stays null, and the loops below that use it throw
			// and are swallowed.
			readStatus = rsr.getList(docketNumber);
			LOGGER.info("DocketID: " + docketNumber + " Size:" + readStatus.size());
		} catch (Exception e) {

		}
		String username = "dockuser";
		try {
			Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			User user = null;
			if (principal instanceof User) {
				user = (User) principal;
				username = user.getUsername();
				LOGGER.info(" Reading Stopped by User" + username + " for Docket: "
						+ docketNumber);

			}
		} catch (Exception e) {

		}
		int totalCount = !StringUtils.isBlank(actualCount) ? Integer.parseInt(actualCount) : 0;
		Calendar now = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		now.setTimeZone(tz);
		String readPoint = "";
		try{
			// marking each reader as stopped with its end time
			for (ReaderStatus readerStatus : readStatus) {
				LOGGER.info("Device Id: " + Long.toString(readerStatus.getId()));
				readerStatus.setReading(0);
				readerStatus.setEndTime(now.getTime());
				readerStatus.setIdlestop(0);
				readPoint = readerStatus.getDevice().getReadpoint();
				rsrCheckDao.save(readerStatus);
			}
		}catch(Exception e){
			
		}
		// Saves the matching "depart" CameraData marker, built the same way as the "arrive" marker
		// written when the run started.
		try {
			now = Calendar.getInstance();
			tz = TimeZone.getTimeZone("UTC");
			now.setTimeZone(tz);
			String tag = Long.toString(System.currentTimeMillis());
			CameraData sd = new CameraData();
			sd.setReadpoint(readPoint);
			sd.setTag(tag);
			sd.setStime(now.getTime());
			sd.setEtime(now.getTime());
			sd.setPallet(username);
			sd.setQty(0);
			sd.setContainer(tag);
			sd.setOrdernum(tag);
			sd.setStatus("depart");
			cameraDataDao.save(sd);
		} catch (Exception e) {

		}
		Facility fac = facilityRepo.getOneFacility();
		List<Location> loc = locationRepository.findByFacility(fac.getName());
		// Unlike the start page, free dock doors are worked out from this docket's reader rows
		// only.
		model.addAttribute("loc", CommonsMethod.freeDockDoors(readStatus, fac.getName(), loc));
		model.put("dockdoor", dockdoor);
		model.put("dockname", dockname);
		model.put("docket", docketNumber);
		model.addAttribute("isStart", false);
		model.addAttribute("rfidCount", rfidCount);
		model.addAttribute("totalCount", fusion);
		model.addAttribute("isStop", true);
		model.addAttribute("alreadyDone", false);

		// The view gets 2 only when an expected count exists, neither the total nor the camera
		// count matches it, and the camera and total counts agree; for example expected 100, total
		// 90, camera 90 gives 2, and any other case gives 10.
		if(excepted_count > 0 && totalCount != excepted_count && camera_count != excepted_count && (camera_count == totalCount) ){
			model.addAttribute("auto_approve", 2);
		}else{
			model.addAttribute("auto_approve", 10);
		}

		model.addAttribute("exceptedCount", excepted_count);
		model.addAttribute("cameraCount", camera_count);

		// A missing, unparsable or negative tolerance setting leaves the tolerance at 0, which
		// requires an exact match.
		int tolerance = 0;
		try {
			SiteSetting site = siteSettingsRepo.findByName("tolerance");
			int tol = Integer.parseInt(site.getValue());
			if (tol >= 0) {
				tolerance = tol;
			}
		} catch (Exception e) {

		}
		
		int qty = 0;
		Date sTime = null;
		Date eTime = null;
		String code = null;
		String ordernumber = null;
		// The rows are reloaded after the update above; start time, end time, readpoint code and
		// order number come from the last row.
		try {
			// getting a list of readers by docket
			readStatus = rsr.getList(docketNumber);
			for (ReaderStatus readerStatus : readStatus) {
				LOGGER.info("Device Id: " + Long.toString(readerStatus.getId()));
				sTime = readerStatus.getStartTime();
				eTime = readerStatus.getEndTime();
				qty = qty + readerStatus.getCount();
				code = readerStatus.getDevice().getReadpoint();
				ordernumber = readerStatus.getOrdernumber();
			}
		} catch (Exception e) {
		
		}
		model.addAttribute("readPoint", code);
		
		
		model.addAttribute("totalCount", fusion);
		model.addAttribute("overrideTotal", "Total Count Overrided by RFID Count");
		
		// tolerance is a percentage of the expected count, rounded up
		float percentage = (float) Math.ceil(excepted_count * tolerance / 100.0);
		// Example: expected 100 with tolerance 5 gives ceil(500 / 100.0) = 5 and a band of 95 to
		// 105; expected 37 gives ceil(1.85) = 2 and a band of 35 to 39. The product is taken in
		// int before dividing.
		float excepted_count_upper = excepted_count + percentage;
		float excepted_count_lower = excepted_count - percentage;
		
		// Auto approval needs an expected count and any of the total, RFID or camera counts inside
		// the band. They are tried in that order, and the first one that fits becomes the
		// totalCount sent on.
		if(excepted_count>0 && 
				((excepted_count_upper>=totalCount && excepted_count_lower<=totalCount)||
				(excepted_count_upper>=rfid_count && excepted_count_lower<=rfid_count)||
				(excepted_count_upper>=camera_count && excepted_count_lower<=camera_count) )){
			String msg = "";	
			if(excepted_count_upper>=totalCount && excepted_count_lower<=totalCount){
				model.addAttribute("overrideTotal", "Total Count has been Approved.");
				msg = "Crates count is Auto Approved. Auto Approved using Total Count";
			}else if(excepted_count_upper>=rfid_count && excepted_count_lower<=rfid_count){
				totalCount = rfid_count;
				msg = "Overriding Total Count with RFID Count, Crates count is Auto Approved.";
				model.addAttribute("overrideTotal", "Total Count Overrided by RFID Count");
			}else if(excepted_count_upper>=camera_count && excepted_count_lower<=camera_count){
				totalCount = camera_count;
				msg = "Overriding Total Count with Camera Count, Crates count is Auto Approved.";
				model.addAttribute("overrideTotal", "Total Count Overrided by Camera Count");				
			}else{				
				int distance = Math.abs(rfid_count - excepted_count) ;
				int tmp = Math.abs(camera_count - excepted_count);
				if(tmp<distance){
					distance = tmp;
				}
				tmp = Math.abs(fusion - totalCount);
				if(tmp<distance){
					distance = tmp;
				}
				model.addAttribute("totalCount", distance);
			}
			
			try {
				// The min_count_to_send setting is passed to sendFeed and also gates
				// sendDocketDetails; if it is missing or unparsable, this whole block is skipped
				// and nothing is sent.
				SiteSetting site = siteSettingsRepo.findByName("min_count_to_send");
				int totalCheck = Integer.parseInt(site.getValue());
				try {
					DocketDetails docketDetails = docketDetailsDao.findByDocket(docketNumber);
					if (docketDetails != null) {
						try {
							// The feed reference is the docket's refTo when set, otherwise the
							// order number from the reader rows. A null start time throws on
							// sTime.getTime(), which is caught and logged, and the details send
							// below still runs.
							SendFeed.sendFeed(docketNumber,
									(docketDetails.getRefTo() != null) ? docketDetails.getRefTo() : ordernumber,
											docketNumber, "1", "11", code, totalCount + "",
											totalCount, 0.0, now.getTimeInMillis(), sTime.getTime(), msg, username,"Docket",totalCheck);
						} catch (Exception e) {
							LOGGER.info("731 Docket Controller");
							LOGGER.info(e.getMessage());
						}
						if (totalCount >= totalCheck) {
							SendFeed.sendDocketDetails(
									Integer.toString(docketDetails.getTransferQty()),
									docketDetails.getConsumerFrom(), docketDetails.getConsumerName(),
									Long.toString(docketDetails.getIssueDate().getTime()),
									docketDetails.getMaterialCode(), docketDetails.getMaterialDesc(),
									docketDetails.getRefTo(), docketNumber,docketDetails.getPalletacct(),docketDetails.getRefFrom());
						}
						if(docketDetails.getRefTo()!=null){
							model.addAttribute("order_refno",docketDetails.getRefTo());
						}else{
							model.addAttribute("order_refno",ordernumber);
						}	
					} else {
						// Without DocketDetails, a display reference is built from a fixed prefix
						// and eight random digits, with "C" appended, and shown only for E-type
						// read points; other read points show the order number. The feed itself
						// always gets the order number.
						try {
							String tmp = "VPSC";
							for(int i=0;i<8;i++) {
								tmp = tmp+""+CommonsMethod.getRandomInteger(0, 9);
							}
							try {
								Location location = locationRepository.findByReadPoint(code);
								if(location != null && location.getStype().equalsIgnoreCase("E")) {
									tmp = tmp + "C";
									SendFeed.sendFeed(docketNumber, ordernumber, docketNumber, "1", "11", code, totalCount+"", totalCount, 0.0, now.getTimeInMillis(), sTime.getTime() ,msg,username,"Docket",totalCheck);
									model.addAttribute("order_refno",tmp);
								}else{
									SendFeed.sendFeed(docketNumber, ordernumber, docketNumber, "1", "11", code, totalCount+"", totalCount, 0.0, now.getTimeInMillis(), sTime.getTime() ,msg,username,"Docket",totalCheck);
									model.addAttribute("order_refno",ordernumber);
								}
							}catch(Exception e) {
							
							}
						} catch (Exception e) {
							LOGGER.info("750 Docket Controller");
							LOGGER.info(e.getMessage());
						}
						
						// The details message here carries only the count and docket_account,
						// which is still empty at this point.
						if (totalCount >= totalCheck) {
							SendFeed.sendDocketDetails(Integer.toString(totalCount), docket_account, "", "",
								"", "", "", docketNumber, "", "");
						}
					}
					model.addAttribute("isAutoSubmit", true);
				} catch (Exception e) {
					LOGGER.info("757 Docket Controller");
					LOGGER.info(e.getMessage());
				}
				// Queue names come from the first reader row only; each name in its JSON array
				// whose queue still exists is deleted.
				String sessionids = "";
				for (ReaderStatus readerStatus : readStatus) {
					sessionids = readerStatus.getSessionid();
					break;
				}

				try {
					JsonParser parser = new JsonParser();
					JsonElement elem = parser.parse(sessionids);
					JsonArray elemArr = elem.getAsJsonArray();
					Iterator<JsonElement> elemarrItr = elemArr.iterator();
					while (elemarrItr.hasNext()) {
						JsonElement o3 = elemarrItr.next();
						String docknameId = o3.getAsString();
						Properties props = adminRabbitMQ.getQueueProperties(docknameId);						
						if(props!=null){
							try{
							    adminRabbitMQ.deleteQueue(docknameId);
							}catch(Exception e){
								
							}
						}
					}
				} catch (Exception e) {

				}
				
			} catch (Exception e) {
			}
			// Marks the docket as already sent so the page does not ask for approval again, and
			// sets auto_approve to 0.
			model.addAttribute("alreadyDone", true);
			model.addAttribute("auto_approve", 0);
		} else {
			model.addAttribute("alreadyDone", false);
		}
		
		// This runs after the branch above, so any order_refno set there, including a generated
		// reference, is replaced by the docket's refTo or the order number.
		try{
			DocketDetails docketDetails = docketDetailsDao.findByDocket(docketNumber);
			if(docketDetails!=null){
				try{
					model.addAttribute("order_refno",docketDetails.getRefTo());
				}catch(Exception e){
					model.addAttribute("order_refno",ordernumber);
				}				
			}else{
				model.addAttribute("order_refno",ordernumber);
			}
				
		}catch(Exception e) {
			
		}
		
		model.addAttribute("palletdocket", palletdocket);		
		// Multi Docket Details
		ArrayList<MultiDocketHelper> multiDockets = new ArrayList<MultiDocketHelper>();
		boolean isMultipleTrue = false;
		try{
			MultipleDocket multiDock = multiDao.getByDockdoor(dockname);		
			String tmp = multiDock.getDockets();		
			JsonArray jsonArray = new JsonParser().parse(tmp).getAsJsonArray();
			for (JsonElement pa : jsonArray) {
				JsonObject jObj = pa.getAsJsonObject();
				String docket_m = jObj.get("docket").getAsString();
				String palletacc_m = jObj.get("palletacc").getAsString();
				String palletdocket_m = jObj.get("palletdocket").getAsString();
				String ordernumber_m = jObj.get("ordernumber").getAsString();
				
				try{
					Summary mC = manualChangedDao.getByDocketTime(docket_m,0);
					if(mC==null){
						mC = new Summary();
						JsonObject jsonObject = new JsonObject();
						mC.setDocket(docket_m);
						jsonObject.addProperty("palletacc", palletacc_m);
						jsonObject.addProperty("ordernumber", ordernumber_m);
						jsonObject.addProperty("palletdocket",palletdocket_m);
						jsonObject.addProperty("exceptedCount", exceptedCount);
						jsonObject.addProperty("cameraCount", cameraCount);
						jsonObject.addProperty("actualCount", fusion);
						jsonObject.addProperty("fusion", actualCount);
						jsonObject.addProperty("rfidCount", rfidCount);
						mC.setPalletinfo(jsonObject.toString());
						mC.setIsstop(true);
						mC.setProcessed(true);
						mC.setUnapproved("YES");
						// A Summary created here is dated with the run's start time from the
						// reader rows, which is null when no rows were found.
						mC.setDate(sTime);
						mC.setDockdoor(dockdoor);
					}else{
						String tmp_data = mC.getPalletinfo();
						JsonObject jsonObject = new JsonParser().parse(tmp_data).getAsJsonObject();
						jsonObject.addProperty("exceptedCount", exceptedCount);
						jsonObject.addProperty("cameraCount", cameraCount);
						jsonObject.addProperty("actualCount", fusion);
						jsonObject.addProperty("fusion", actualCount);
						jsonObject.addProperty("rfidCount", rfidCount);
						mC.setPalletinfo(jsonObject.toString());
						mC.setIsstop(true);
						mC.setProcessed(true);
						mC.setUnapproved("YES");
					}					
					manualChangedDao.save(mC);						
				}catch(Exception e){
					LOGGER.info(" Error Storing Summary: "+e.getMessage());
				}
				
				MultiDocketHelper docketEntry = new MultiDocketHelper();
				docketEntry.setDocket(docket_m);
				docketEntry.setOrdernumber(ordernumber_m);
				docketEntry.setPalletAcc(palletacc_m);
				docketEntry.setPalletDocket(palletdocket_m);
				multiDockets.add(docketEntry);
			}
			// Reached only when the multi-docket record exists and every entry has the four keys;
			// otherwise the catch below leaves the single-docket path.
			isMultipleTrue = true;		
			model.put("multiDockets", multiDockets);
			model.put("jsmultiDockets", tmp);
			model.put("cCount", multiDock.getId());
		}catch(Exception e){
			model.put("multiDockets", multiDockets);
		}
		model.addAttribute("readPoint",readPoint);
		
		// Multi-docket runs go to the multi approval page; single runs first store the counts and
		// stopped flag on their Summary.
		if(isMultipleTrue){
			return "received/approvemulti";
		}else{
			try{
				Summary mC = manualChangedDao.getByDocketTime(docketNumber, 0);
				String tmp = mC.getPalletinfo();
				JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
				docket_account = (jsonObject.get("crateacc")!=null) ?  jsonObject.get("crateacc").getAsString() : "";
				jsonObject.addProperty("exceptedCount", exceptedCount);
				jsonObject.addProperty("cameraCount", cameraCount);
				jsonObject.addProperty("actualCount", fusion);
				jsonObject.addProperty("fusion", actualCount);
				jsonObject.addProperty("rfidCount", rfidCount);
				mC.setPalletinfo(jsonObject.toString());
				mC.setIsstop(true);
				mC.setProcessed(true);
				manualChangedDao.save(mC);
			}catch(Exception e){
				LOGGER.info(e.getMessage());
			}
			return "received/approve";
		}
		
	}

	static int counter = 0;
	// returns the latest message from this dock's session queue

	@RequestMapping(value = "docketDetails", method = { RequestMethod.GET})
	public @ResponseBody String docketDetails(@RequestParam("docket") String docket,
			@RequestParam("readpoint") String readpoint, @RequestParam("time") String time, HttpServletRequest request,
			ModelMap model, HttpSession session) {
		String id = session.getId();
		Calendar now = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		now.setTimeZone(tz);
		JsonObject obj = new JsonObject();
		try {
			String tmp = "";
			Properties props = adminRabbitMQ.getQueueProperties(readpoint + "_" + id);
			if(props!=null){
				Integer messageCount = Integer.parseInt(props.get("QUEUE_MESSAGE_COUNT").toString());
				if (messageCount > 0) {
					for(int i=0;i<messageCount; i++){
						tmp = (String) amqpTemplate.receiveAndConvert(readpoint + "_" + id);
					}					
				}
			}else{
				obj.addProperty("docket", docket);
				if(!readpoint.contains("SAL")){
					obj.addProperty("stopped", 1);	
				}else{
					obj.addProperty("restart", true);
					obj.add("pallets", new JsonArray());
					obj.add("video_data", new JsonArray());
					obj.addProperty("process", "both");
				}			
			}
			
			if (tmp != null) {
				obj = new JsonParser().parse(tmp).getAsJsonObject();
			}
		} catch (Exception e) {

		}
		return obj.toString();
	}

	/**
	 * Final approval of a docket. It stores the approved count on the Summary and marks it
	 * approved, sends the feed, deletes the docket's reader rows and queues, and, when called from
	 * the unapproved screen for a multi-docket run, removes the dock's multi-docket record.
	 */
	@RequestMapping(value = "docketSummary", method = RequestMethod.POST)
	public @ResponseBody String completeReceiving(@RequestParam("docket") String docket,
			@RequestParam("count") String count, @RequestParam("notes") String notes,
			@RequestParam(value = "manualCount", required = false) String manualCount,
			@RequestParam("readPoint") String readPoint) {
		
		boolean isMultiple = false;
		String dockname = "";
		String username = "dockuser";
		try {
			Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			User user = null;
			if (principal instanceof User) {
				user = (User) principal;
				username = user.getUsername();
			}
		} catch (Exception e) {

		}
		LOGGER.info(username);
		// A principal that is a User with a null username is recorded as "backupuser".
		if (username == null) {
			username = "backupuser";
		}
		// From here on notes is never blank, which matters for the unapproved-screen check at the
		// end.
		if(StringUtils.isBlank(notes)){
			notes = "Manual Override";
		}

		// Formats the end time in the JVM's default zone, with the zone name included.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm z");
		try {
			// A non-numeric count throws to the outer catch, which skips the Summary update, the
			// feed and the cleanup.
			int qty = Integer.parseInt(count);
			Date sTime = null;
			Date eTime = null;
			String code = null;
			String dockdoor = null;
			String ordernumber = "";
			// getting a list of readers by docket
			List<ReaderStatus> readStatus = rsr.getList(docket);
			for (ReaderStatus readerStatus : readStatus) {
				LOGGER.info("Device Id: " + Long.toString(readerStatus.getId()));
				sTime = readerStatus.getStartTime();
				eTime = readerStatus.getEndTime();
				code = readerStatus.getDevice().getReadpoint();
				dockdoor = readerStatus.getDevice().getDockdoor();
				ordernumber = readerStatus.getOrdernumber();
			}
			String crateacc = "";

			// The Summary records the manual override (0 when none), end time, final count and
			// user, and is marked unapproved "NO". A missing end time becomes now, a missing start
			// time falls back to the Summary date, and the Summary's order number replaces the
			// reader rows' one.
			try {
				Summary mC = manualChangedDao.getByDocketTime(docket);
				String tmp = mC.getPalletinfo();
				JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
				if(manualCount!=null && !(StringUtils.isEmpty(manualCount))){
					jsonObject.addProperty("manual_override", manualCount);
				}else{
					jsonObject.addProperty("manual_override", 0);
				}
				
				crateacc = (jsonObject.get("crateacc")!=null) ? jsonObject.get("crateacc").getAsString() : "";
				if(eTime==null){
					eTime = new Date();
				}
				if(sTime==null){
					sTime = mC.getDate();
				}

				ordernumber = mC.getOrdernumber();
				jsonObject.addProperty("eTime", sdf.format(eTime));
				jsonObject.addProperty("finalCount", count);
				jsonObject.addProperty("username", username);
				mC.setPalletinfo(jsonObject.toString());
				mC.setProcessed(true);
				mC.setUnapproved("NO");
				isMultiple = mC.isIsmulti();
				dockname = mC.getDockdoor();
				manualChangedDao.save(mC);
				
				try{
					// Every multi-docket Summary row for this docket is also marked approved.
					List<Summary> mC1 = manualChangedDao.getByDocketMul(docket);
					for(int i=0;i<mC1.size();i++){
						Summary s = mC1.get(i);
						s.setUnapproved("NO");
						manualChangedDao.save(s);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				LOGGER.info(e.getMessage());
			}
			// A manual count replaces the submitted count as the quantity sent in the feed.
			if(manualCount!=null && !(StringUtils.isEmpty(manualCount))){
				qty = Integer.parseInt(manualCount);
			}
			Calendar now = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone("UTC");
			now.setTimeZone(tz);
			String shipping_type = "";
			try {
				LOGGER.info(docket);
				DocketDetails docketDetails = docketDetailsDao.findByDocket(docket);
				String tmp = "VPSC";
				for(int i=0;i<8;i++) {
					tmp = tmp+""+CommonsMethod.getRandomInteger(0, 9);
				}
				try {
					// An E-type location sets the shipping type, which selects between branches
					// below that make the same sendFeed call.
					Location location = locationRepository.findByReadPoint(code);
					if(location != null && location.getStype().equalsIgnoreCase("E")) {
						shipping_type = location.getStype();
						tmp = tmp + "C";						
					}
				}catch(Exception e) {
				
				}

				// With no reader rows, the readpoint submitted by the page is used as the code.
				if(StringUtils.isBlank(code)){
					code = readPoint;
				}
				// This setting must exist and parse, otherwise the outer catch skips every feed
				// below.
				SiteSetting site = siteSettingsRepo.findByName("min_count_to_send");
				int totalCheck = Integer.parseInt(site.getValue());
				// With DocketDetails, the reference sent is refTo when set, otherwise the order
				// number; the docket details message follows only when the quantity reaches
				// min_count_to_send.
				if (docketDetails != null && docketDetails.getDocket() != null) {
					try {
						if (notes != null) {
							if(docketDetails.getRefTo()!=null){
								SendFeed.sendFeed(
										docket, (docketDetails.getRefTo() != null) ? docketDetails.getRefTo() : ordernumber, docket, "1", "11", code,
										String.valueOf(qty), qty, 0.0, now.getTimeInMillis(), sTime.getTime(), notes, username,"Docket",totalCheck);
							}else{
								if(shipping_type.equalsIgnoreCase("E")) {
									SendFeed.sendFeed(
											docket, ordernumber, docket, "1", "11", code,
											String.valueOf(qty), qty, 0.0, now.getTimeInMillis(), sTime.getTime(), notes, username,"Docket",totalCheck);
								}else {
									SendFeed.sendFeed(
											docket, ordernumber, docket, "1", "11", code,
											String.valueOf(qty), qty, 0.0, now.getTimeInMillis(), sTime.getTime(), notes, username,"Docket",totalCheck);
								}
							}
						}else{
							if(docketDetails.getRefTo()!=null){
								SendFeed.sendFeed(docket, (docketDetails.getRefTo() != null) ? docketDetails.getRefTo() : ordernumber , docket, "1", "11", code,
										String.valueOf(qty), qty, 0.0, now.getTimeInMillis(), sTime.getTime(), "", username,"Docket",totalCheck);	
							}else{
								if(shipping_type.equalsIgnoreCase("E")) {
									SendFeed.sendFeed(docket, ordernumber, docket, "1", "11", code,
											String.valueOf(qty), qty, 0.0, now.getTimeInMillis(), sTime.getTime(), "", username,"Docket",totalCheck);	
								}else {
									SendFeed.sendFeed(docket, ordernumber, docket, "1", "11", code,
											String.valueOf(qty), qty, 0.0, now.getTimeInMillis(), sTime.getTime(), "", username,"Docket",totalCheck);	
								}
							}
						}
					} catch (Exception e) {
						LOGGER.info("1013 Docket Controller");
						LOGGER.info(e.getMessage());
					}
					if (qty >= totalCheck) {
						try {
							SendFeed.sendDocketDetails(Integer.toString(docketDetails.getTransferQty()),
									docketDetails.getConsumerFrom(), docketDetails.getConsumerName(),
									Long.toString(docketDetails.getIssueDate().getTime()),
									docketDetails.getMaterialCode(), docketDetails.getMaterialDesc(),
									docketDetails.getRefTo(), docket, docketDetails.getPalletacct(),docketDetails.getRefFrom());
						} catch (Exception e) {
							
						}
					}
				} else {
					// Without DocketDetails, the first count argument is the submitted count text,
					// while the numeric argument is qty, which a manual count may have replaced.
					try {
						if (notes != null) {
							if(shipping_type.equalsIgnoreCase("E")) {
								SendFeed.sendFeed(docket, ordernumber, docket, "1", "11", code, count, qty, 0.0,
										now.getTimeInMillis(), sTime.getTime(), notes, username,"Docket",totalCheck);
							}else {
								SendFeed.sendFeed(docket, ordernumber, docket, "1", "11", code, count, qty, 0.0,
										now.getTimeInMillis(), sTime.getTime(), notes, username,"Docket",totalCheck);
							}		
						} else {
							if(shipping_type.equalsIgnoreCase("E")) {
								SendFeed.sendFeed(docket, ordernumber, docket, "1", "11", code, qty+"", qty, 0.0,
										now.getTimeInMillis(), sTime.getTime(), "", username,"Docket",totalCheck);
							}else {
								SendFeed.sendFeed(docket, ordernumber, docket, "1", "11", code, qty+"", qty, 0.0,
										now.getTimeInMillis(), sTime.getTime(), "", username,"Docket",totalCheck);
							}
							
						}
						if (qty >= totalCheck) {
							SendFeed.sendDocketDetails(Integer.toString(qty),
								crateacc, "", "", "", "", "", docket, "", "");
						}
					} catch (Exception e) {
						LOGGER.info("1042 Docket Controller");
						LOGGER.info(e.getMessage());
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				LOGGER.info(e.getMessage());
			}

			// Reader rows are deleted, and the queue names are read from the last row deleted.
			String sessionids = "";
			for (ReaderStatus readerStatus : readStatus) {
				sessionids = readerStatus.getSessionid();
				rsr.delete(readerStatus);
			}

			
			try {
				JsonParser parser = new JsonParser();
				JsonElement elem = parser.parse(sessionids);
				JsonArray elemArr = elem.getAsJsonArray();
				Iterator<JsonElement> elemarrItr = elemArr.iterator();
				while (elemarrItr.hasNext()) {
					JsonElement o = elemarrItr.next();
					String docknameId = o.getAsString();
					Properties props = adminRabbitMQ.getQueueProperties(docknameId);
					
					if(props!=null){
						try{
						    adminRabbitMQ.deleteQueue(docknameId);
						}catch(Exception e){
							
						}
					}
				}
			} catch (Exception e) {

			}
		} catch (Exception e) {
			LOGGER.info(e.getMessage());
		}
		// Only approval from the unapproved screen removes the dock's multi-docket record. The
		// Summary's dock door is looked up as a location name to get the code the record is keyed
		// by.
		if(notes.equalsIgnoreCase("From UnApproved Screen")){
			if(isMultiple){ // Removing the multi docket entry of the dock
				try{
					Location loc = locationRepository.findByName(dockname);
					MultipleDocket multiDock = multipleDocketDao.getByDockdoor(loc.getCode());
					multipleDocketDao.delete(multiDock);
				}catch(Exception e){
				}			
			}
		}
		return "Success";
	}

	/**
	 * Records extra pallet counts for a docket. The four counts, with blanks stored as "0", are
	 * added under extra_pallet in the docket's Summary, the Summary is marked not approved, and
	 * the counts go out as an extra feed when any of them is positive.
	 */
	@RequestMapping(value = "/extraPallet", method = RequestMethod.POST)
	public @ResponseBody String docketDetailsExtraPallet(@RequestParam("palletA") String palletA,
			@RequestParam("palletB") String palletB, @RequestParam("palletC") String palletC,
			@RequestParam("palletD") String palletD, @RequestParam("docket") String docket,
			@RequestParam("palletdocket") String palletdocket, @RequestParam("order_refno") String order_refno, 
			@RequestParam("readPoint") String readPoint) {
		try{
			String username = "dockuser";
			try {
				Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
				User user = null;
				if (principal instanceof User) {
					user = (User) principal;
					username = user.getUsername();
				}
			} catch (Exception e) {

			}
			LOGGER.info(username);
			JsonObject obj = new JsonObject();
			obj.addProperty("docket", docket);
			obj.addProperty("palletdocket", palletdocket);
			obj.addProperty("LoscamA", !StringUtils.isBlank(palletA) ? palletA : "0");
			obj.addProperty("LoscamD", !StringUtils.isBlank(palletB) ? palletB : "0");
			obj.addProperty("CHEPA", !StringUtils.isBlank(palletC) ? palletC : "0");
			obj.addProperty("CHEPD", !StringUtils.isBlank(palletD) ? palletD : "0");
			if(!StringUtils.isBlank(order_refno)) {
				// A given order reference is sent with the suffix _P; a blank one is sent empty.
				obj.addProperty("order_refno", ""+order_refno+"_P");
			}else {
				obj.addProperty("order_refno", "");
			}
			
			obj.addProperty("readPoint", readPoint);
			obj.addProperty("username", username);
			Summary mC = manualChangedDao.getByDocketTime(docket);
			String tmp = mC.getPalletinfo();
			JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
			jsonObject.add("extra_pallet", obj);
			// The pallet account is taken from the Summary's palletinfo, so a Summary without that
			// key throws here and the feed is not sent.
			obj.addProperty("palletacc",jsonObject.get("palletacc").getAsString());
			mC.setPalletinfo(jsonObject.toString());
			mC.setIsapproved(false);
			manualChangedDao.save(mC);
			
			// Blank counts parse as 0. A non-numeric count throws after the Summary has already
			// been saved, so the data is stored but no feed is sent.
			int palletA_int = Integer.parseInt((!StringUtils.isBlank(palletA)) ? (palletA.equalsIgnoreCase("0") ? "0": palletA ) : "0" );
			int palletB_int = Integer.parseInt((!StringUtils.isBlank(palletB)) ? (palletB.equalsIgnoreCase("0") ? "0": palletB ) : "0" );
			int palletC_int = Integer.parseInt((!StringUtils.isBlank(palletC)) ? (palletC.equalsIgnoreCase("0") ? "0": palletC ) : "0" );
			int palletD_int = Integer.parseInt((!StringUtils.isBlank(palletD)) ? (palletD.equalsIgnoreCase("0") ? "0": palletD ) : "0" );

			if(palletA_int>0 || palletB_int>0 || palletC_int>0 || palletD_int>0){
				SendFeed.sendExtraFeed(obj.toString());				
			}
			
		}catch(Exception e){
			LOGGER.info("1248 Docket Controller");
			LOGGER.info(e.getMessage());
		}
		return "/";
	}

	// updates one pallet count in the stored summary of a docket
	@RequestMapping(value = "manualChanged", method = RequestMethod.GET)
	public @ResponseBody String manualChanged(@RequestParam("pallet") String pallet,
			@RequestParam("count") String count, @RequestParam("docket") String docket,
			@RequestParam("time") String time) {
		try {
			// Overwrites one key of the Summary's palletinfo with the count as a string, creating
			// the key if it is absent; the Summary is chosen by docket, time and the flag 0.
			Summary mC = manualChangedDao.getByDocketTime(docket, time, 0);
			String tmp = mC.getPalletinfo();
			JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
			jsonObject.addProperty(pallet, count);
			mC.setPalletinfo(jsonObject.toString());
			manualChangedDao.save(mC);
		} catch (Exception e) {
			LOGGER.info(e.getMessage());
		}
		return "done!";
	}

	/**
	 * Cancels a started docket. It re-renders the start page with the form values, settings and
	 * remaining multi-docket entries, deletes the docket's reader rows, clears the run cookies,
	 * lists free dock doors and marks today's Summary as cancelled.
	 */
	@RequestMapping(value = "cancel", method = RequestMethod.POST)
	public String cancelDocketReaders(@RequestParam("palletdocket") String palletdocket,
			@RequestParam("docket") String docketNumber, @RequestParam("dockdoor") String dockdoor,
			@RequestParam("dockname") String dockname, @RequestParam("palletacc") String palletacc,
			@RequestParam("crateacc") String crateacc, @RequestParam("ordernumber") String ordernumber, 
			HttpServletRequest request, ModelMap model, HttpServletResponse response) throws InterruptedException {
		Facility fac = facilityRepo.getOneFacility();
		List<Location> loc = locationRepository.findByFacility(fac.getName());
		boolean isEtype = false;
		boolean falsepositiverfid = true;
		
		// The dock's Location must exist; a null here throws outside any try block.
		Location location = locationRepository.findByCode(dockname);
		if(location.getStype().equalsIgnoreCase("E")){
			isEtype = true;
		}
		
		try{
			// Shows the dock's full multi-docket list first; the block further down replaces it
			// with the list minus this docket when it succeeds.
			MultipleDocket mul = multiDao.getByDockdoor(dockname);					
			String tmp = mul.getDockets();		
			JsonArray jsonArray = new JsonParser().parse(tmp).getAsJsonArray();
			model.addAttribute("multipledockets", jsonArray);
			model.addAttribute("multicount", mul.getCount());
			model.addAttribute("cCount", mul.getId());
		}catch(Exception e){
			e.printStackTrace();
			model.addAttribute("multipledockets", new JsonArray());
		}
		
		
		model.addAttribute("isEtype",isEtype);
		model.put("isStart", false);
		model.put("isCancel", true);
		model.addAttribute("crateacc", crateacc);
		model.addAttribute("dockdoor", dockdoor);
		model.addAttribute("dockname", dockname);
		model.addAttribute("docket", docketNumber);
		model.addAttribute("palletdocket", (palletdocket!=null) ? palletdocket : "");
		model.addAttribute("palletacc", (palletacc!=null) ? palletacc : "");
		model.addAttribute("ordernumber", (ordernumber!=null) ? ordernumber : "");
		String pallet_time = "10";
		double power_level = 30;
		double sensitivity = -30;
		float singulation = 20;
		double epower_level = 30;
		double estray = 90;
		double stray = 6;
		boolean falsepositive = false;
		try {
			List<SiteSetting> settings = siteSettingsRepo.findAll();
			for (SiteSetting s: settings){
				if (s.getName().equalsIgnoreCase("Timegap (Sec)")){
					pallet_time = s.getValue();
				}else if (s.getName().equalsIgnoreCase("power level")){
					power_level = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("sensitivity")){
					sensitivity = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("Singualtion Time (Sec)")){
					singulation = Float.parseFloat(s.getValue());
				} else if (s.getName().equalsIgnoreCase("epower level")){
					epower_level = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("estray")){
					estray = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("stray")){
					stray = Double.parseDouble(s.getValue());
				} else if (s.getName().equalsIgnoreCase("false_positive_camera")){
					String tmp = s.getValue();
					if(tmp.equalsIgnoreCase("true")){
						falsepositive = true;
					}					
				}else if (s.getName().equalsIgnoreCase("false_positive_rfid")){
					if(s.getValue().equalsIgnoreCase("true")){
						falsepositiverfid = true;
					}else{
						falsepositiverfid = false;
					}
				}
			}
		}catch (Exception e) {
			LOGGER.info("402 Docket Controller: "+e.getMessage());
		}
		model.addAttribute("singulation",singulation);
		if(isEtype){
			model.addAttribute("eStrayCount",estray);
		}
		model.addAttribute("stray", stray);
		
		model.addAttribute("falsepositive",falsepositive);
		model.addAttribute("falsepositiverfid",falsepositiverfid);

		// For the cancelled docket, its own pallet and crate accounts replace the form values, the
		// rest stay listed, and the record is marked not processed.
		try {
			MultipleDocket multiDock = multiDao.getByDockdoor(dockname);
			String tmp = multiDock.getDockets();
			// Creating json array from dockets string
			JsonArray tmpArr = new JsonArray();
			JsonArray jsonArray = new JsonParser().parse(tmp).getAsJsonArray();
			for (JsonElement pa : jsonArray) {
				JsonObject jObj = pa.getAsJsonObject();
				String docket = jObj.get("docket").getAsString();
				if (docket.equalsIgnoreCase(docketNumber)) {
					model.addAttribute("palletacc", (jObj.get("palletacc") != null) ? jObj.get("palletacc").getAsString() : "");
					model.addAttribute("crateacc", (jObj.get("crateacc") != null) ? jObj.get("crateacc").getAsString() : "");
				} else {
					tmpArr.add(jObj);
				}
			}
			multiDock.setProcessed(false);
			multiDao.save(multiDock);
			model.addAttribute("multicount", multiDock.getCount());
			model.addAttribute("multipledockets", tmpArr);
			model.addAttribute("isMultiple", true);
		} catch (Exception e) {
			model.addAttribute("multipledockets", new JsonArray());
			model.addAttribute("multicount", 0);
			model.addAttribute("isMultiple", false);
		}

		// Deleting the rows releases both the docket and its dock door for the busy checks in
		// startDocketReaders.
		List<ReaderStatus> lis = rsr.findAllByDocket(docketNumber);
		for (ReaderStatus s : lis) {
			rsr.delete(s);
		}
		
		try {
			Cookie cookie = CommonsMethod.getCookie(request, "dockname");
			if(cookie != null){
				  cookie.setValue("");
				  cookie.setMaxAge(0);;
			 }			   
			Cookie docket_cookie = CommonsMethod.getCookie(request, "docket");
			if(docket_cookie != null){
				  docket_cookie.setValue("0");
				  docket_cookie.setMaxAge(0);
			  }
			Cookie dockdoor_cookie = CommonsMethod.getCookie(request, "dockdoor");
			if(dockdoor_cookie != null){
				dockdoor_cookie.setValue(
						  URLEncoder.encode(dockdoor, StandardCharsets.UTF_8.toString()));
				  dockdoor_cookie.setMaxAge(0);
			 }		
			
			CommonsMethod.addCookies(response, cookie, docket_cookie, dockdoor_cookie);
		}catch(Exception e){
			
		}

		// A dock door counts as free when no group-1 reader row uses its code.
		try {
			List<ReaderStatus> rsList = rsr.getByGroup(1);
			List<String> dockdoors = new ArrayList<String>();
			for (ReaderStatus rs : rsList) {
				dockdoors.add(rs.getDevice().getDockdoor());
			}
			List<Location> free_loc = new ArrayList<Location>();
			for (Location l : loc) {
				if (!dockdoors.contains(l.getCode()))
					free_loc.add(l);
			}
			model.addAttribute("loc", free_loc);
		} catch (Exception e) {

		}
		
		// Only a Summary dated the same UTC day as now is marked cancelled; an older one is left
		// unchanged.
		try{
			Summary s = manualChangedDao.getByDocketTime(docketNumber, 0);		
			TimeZone tz = TimeZone.getTimeZone("UTC");
			Calendar date1 = Calendar.getInstance();
			date1.setTimeZone(tz);
			Calendar date2 = Calendar.getInstance();
			date2.setTimeZone(tz);
			boolean createnew = false;
			if(s!=null){
				LOGGER.info("Summary: "+s.getId());
				date2.setTime(s.getDate());
				if(DateUtils.isSameDay(date1, date2)){
					s.setIscancel(true);
					manualChangedDao.save(s);
				}
			}
		}catch(Exception e){
			LOGGER.info("1386 DC: "+e.getMessage());
		}
		
		
		return "received/docket";
	}
	
	/**
	 * Builds the one-page summary report for a docket from its approved Summary (flag 1). The
	 * report goes to a file in the working directory first, then that file is read back and
	 * stamped with a document-level JavaScript action straight into the response.
	 */
	@RequestMapping(value = "openpdf", method = RequestMethod.GET)
	public @ResponseBody String pdf(
			@RequestParam("docket") String docket,
			@RequestParam("dockdoor") String dockdoor,
			HttpServletRequest request,
			HttpServletResponse response) {
		
		Summary mC = manualChangedDao.getByDocketTime(docket,1);
		String tmp = mC.getPalletinfo();
		JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
		
		response.setContentType("application/pdf");
		// path separators are replaced so the docket cannot point outside the working directory
		String filename = ""+docket.replaceAll("[\\\\/]", "_")+".pdf\\";
		OutputStream outputStream = null;
		try{  
			File fileObj = new File(filename);
			outputStream = new FileOutputStream(fileObj);
			// Landscape A3 with 10-point margins on three sides and none at the bottom, so the
			// table can use the full width.
			Document document=new Document(PageSize.A3.rotate(), 10, 10, 10, 0);
			PdfWriter.getInstance(document, outputStream);
			document.open();       
			
			String requestURL = request.getRequestURL().toString();
	        // The base URL is cut at the end of the context path and is only logged.
	        String baseUrl = requestURL.substring(0, requestURL.indexOf(request.getContextPath())+ request.getContextPath().length());
	        URL url = null;
	        try{
	        	LOGGER.info("Protocol is : "+baseUrl);
	    			// A missing or unreadable logo is logged and the report is built without it.
	    			Image logo = Image.getInstance(ImageHelper.getImageBytes("newSenslogo.png"));
	    			logo.scaleAbsolute(100f, 50f);
	    			document.add(logo);
	        }catch(Exception w){
	                LOGGER.info("1332 DC");
	        }
	        LOGGER.info("After Logo");
	        document.add(new Paragraph("\n"));
	        document.add(new Paragraph("\n"));
	        document.add(new Paragraph("Summary Report At Dock Door:     "+dockdoor));
	        document.add(new Paragraph("\n"));
	        // Dates in the report use a fixed named zone, unlike the UTC times stored elsewhere.
	        SimpleDateFormat reportDateFormat = new SimpleDateFormat ("MM-dd HH:mm z");
	        TimeZone melbourneZone = TimeZone.getTimeZone("Australia/Melbourne");
	        reportDateFormat.setTimeZone(melbourneZone);
	        document.add(new Paragraph("\n"));
	        document.add(new Paragraph("\n"));
	        // Twelve columns: six docket detail fields, the docket, the pallet docket and four
	        // pallet counts, matching the header cells below.
	        PdfPTable table = new PdfPTable(12);
	        table.setWidthPercentage(100);
	        table.addCell("2ic Ref");
	        table.addCell("2ic Qty");
	        table.addCell("2ic Other TP Account");
	        table.addCell("2ic Other TP Name");
	        table.addCell("2ic Date");
	        table.addCell("2ic Equipment");
	        table.addCell("2ic Docket");	        
	        table.addCell("2ic Pallet Docket");
	        table.addCell("Loscam A");
	        table.addCell("Loscam D");
	        table.addCell("CHEP A");
	        table.addCell("CHEP D");
	        
	        DocketDetails dd = docketDetailsDao.findByDocket(docket);
	        // Without DocketDetails, the quantity and date columns come from the Summary's
	        // finalCount and eTime, written by completeReceiving, and the other four stay empty.
	        if(dd!=null) {
	        	table.addCell((dd.getRefTo()!=null) ? dd.getRefTo() : "");
	       		table.addCell(""+dd.getTransferQty());
	       		table.addCell(dd.getConsumerFrom());
	       		table.addCell(dd.getConsumerName());
	       		String date = reportDateFormat.format(dd.getIssueDate());
	       		table.addCell(date);
	       		table.addCell(dd.getMaterialCode());
	        }else {
	        	table.addCell("");
	      		table.addCell((jsonObject.get("finalCount") != null ) ? jsonObject.get("finalCount").getAsString() : ""); 
	      		table.addCell("");
       			table.addCell("");
	       		table.addCell((jsonObject.get("eTime") != null ) ? jsonObject.get("eTime").getAsString() : "");
	       		table.addCell("");
	        }
	        table.addCell(docket);
	        // These cells need the extra_pallet object written by extraPallet; if it is missing,
	        // this throws, the error is logged and nothing is stamped into the response.
	        table.addCell(jsonObject.get("extra_pallet").getAsJsonObject().get("palletdocket").getAsString());
	        table.addCell(jsonObject.get("extra_pallet").getAsJsonObject().get("LoscamA").getAsString());	       	
	       	table.addCell(jsonObject.get("extra_pallet").getAsJsonObject().get("LoscamD").getAsString());
	       	table.addCell(jsonObject.get("extra_pallet").getAsJsonObject().get("CHEPA").getAsString());	       		
	       	table.addCell(jsonObject.get("extra_pallet").getAsJsonObject().get("CHEPD").getAsString());
		        
	        document.add(table);
	        document.add(new Paragraph("\n"));
	        document.add(new Paragraph("\n"));
	        document.add(new Paragraph("For access to Sens Server for tracking details of shipments, send email to support@vendor.example"));
	        document.close();	        
		    // The finished file is reopened so the stamper can copy it to the response with the
		    // JavaScript action added.
		    PdfReader reader  = new PdfReader(filename);			    
		    PdfStamper stamper = new PdfStamper(reader,response.getOutputStream());
		    PdfWriter writer = stamper.getWriter();
		    StringBuffer javascript = new StringBuffer();
		    javascript.append("JSSilentPrint(this)"); 
		    PdfAction pdfAction = PdfAction.javaScript(javascript.toString(), writer);
		    writer.addJavaScript(pdfAction);
		    stamper.close();
		}catch(Exception e){
		   LOGGER.info("Line 1403 in DocketController "+e.getMessage());
		}
		finally{
		    try { 
		        if(outputStream != null) {
		        	outputStream.close();  
		        } 
		   }catch(IOException e1){   
			   LOGGER.info("Line 1411 in DocketController "+e1.getMessage());
		   }
		}
		return "Please Retry!!!";
	}
	
	/**
	 * Returns the text from SendFeed.getVPSData for the docket unchanged.
	 */
	@RequestMapping(value = "vpsDetails", method = RequestMethod.GET)
	public @ResponseBody String vpsDetails(@RequestParam("docket") String docket,
			 HttpServletRequest request, ModelMap model, HttpSession session){
		
		String result = SendFeed.getVPSData(docket);
		return result;
	}
}
