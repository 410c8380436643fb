/*
 * Runs the dock-door "on process" workflow: it lists busy dock doors, releases a door by docket,
 * and renders the processing page. Reader status rows for a docket are the shared state.
 * getBusyDockDoor reads the group 1 rows. startDocketReaders adds the viewer's queue name to each
 * row's session id list. releaseBusyDockDoor stops and totals the rows, then deletes them. On
 * release, camera and RFID counts are written into the docket's summary pallet info, and SendFeed
 * messages go out, with docket details sent only when the RFID total reaches the min_count_to_send
 * setting.
 */
package com.rennedex.rfid.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.dao.DocketDetailsDao;
import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.LocationRepository;
import com.rennedex.rfid.dao.ManualChangedDao;
import com.rennedex.rfid.dao.MultipleDocketDao;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.dao.RulesCountDao;
import com.rennedex.rfid.dao.SiteSettingRepository;
import com.rennedex.rfid.dao.TagDataRepository;
import com.rennedex.rfid.domain.CameraData;
import com.rennedex.rfid.domain.DocketDetails;
import com.rennedex.rfid.domain.Facility;
import com.rennedex.rfid.domain.Location;
import com.rennedex.rfid.domain.MultipleDocket;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.domain.RulesCount;
import com.rennedex.rfid.domain.SiteSetting;
import com.rennedex.rfid.domain.Summary;
import com.rennedex.rfid.domain.User;
import com.rennedex.rfid.helper.CommonsMethod;
import com.rennedex.rfid.helper.SendFeed;
import com.rennedex.rfid.helper.TagDataHelper;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OnProcessController {
	private static final Logger LOGGER = LoggerFactory.getLogger(OnProcessController.class);

	@Autowired MultipleDocketDao multiDao;
	@Autowired SiteSettingRepository siteSettingsRepo;
	@Autowired ReaderStatusRepository readerStatusRepo;
	@Autowired DocketDetailsDao docketDetailsDao;
	/**
	 * Same repository type as readerStatusRepo; the methods below read and write reader status
	 * rows through both names.
	 */
	@Autowired ReaderStatusRepository rsr;
	@Autowired FacilityRepository facilityRepo;
	@Autowired LocationRepository locationRepository;
  /**
   * Destination exchange for the per-session queues that startDocketReaders declares and binds.
   */
  @Autowired DirectExchange directExchange;
  @Autowired private AmqpAdmin adminRabbitMQ;
  @Autowired private AmqpTemplate amqpTemplate;
  @Autowired CameraDataDao cameraDataDao;
  @Autowired TagDataRepository tagDataRepo;
  @Autowired RulesCountDao rulesCountDao;
  @Autowired ManualChangedDao manualChangedDao;

  /*
  Function to get all busy dock doors (group 1)
   */

  @RequestMapping(value = "getBusyDockDoor", method = RequestMethod.POST)
  @ResponseBody
  public String getBusyDockDoor(){
  	// Start times go out in UTC as "yyyy-MM-dd HH:mm:ss", whatever the server's default zone is.
  	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonObject obj = new JsonObject();

		try {
      // One JSON entry is built per reader row, so a docket read by two readers in group 1 appears
      // twice.
      List<ReaderStatus> rsList = rsr.getByGroup(1);
			JsonArray jArr = new JsonArray();
			for (ReaderStatus rs : rsList) {
				JsonObject inner = new JsonObject();
				inner.addProperty("dockname", rs.getDevice().getDockdoorName());
				inner.addProperty("docket", rs.getDocket());
				inner.addProperty("dockdoor", rs.getDevice().getDockdoor());
				inner.addProperty("time", sdf.format(rs.getStartTime()));
				inner.addProperty("palletdocket", rs.getPalletdocket());
				inner.addProperty("ordernumber", rs.getOrdernumber());
				inner.addProperty("isAuto", rs.isAcrdock());

				jArr.add(inner);
			}
		  obj.add("data", jArr);
			return obj.toString();
		} catch (Exception e) {
		  return obj.toString();
    }

  }

  /*
  Function freeing busy dock door
   */

  @RequestMapping(value = "releaseBusyDockDoor", method = RequestMethod.POST)
  @ResponseBody
  public String releaseBusyDockDoor(@RequestParam("docket") String docket) {
		JsonObject obj = new JsonObject();
		Calendar now = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		now.setTimeZone(tz);
		// Kept when there is no authentication or its principal is not a User.
		String username = "demo_user";
		int cameraCount = 0;

		try {
			Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			User user = null;
			if (principal instanceof User) {
				user = ((User) principal);
				username = user.getUsername();
			}
		} catch (Exception e) {
		}

		try {
      int qty = 0;
      Date sTime = null;
      Date eTime = null;
      String code = null;
      String name = "";
      String dockdoor = null;
			List<ReaderStatus> rsList = rsr.findAllByDocket(docket);
			String ordernumber = "";
			for (ReaderStatus rs : rsList) {
				// The dock name comes from the first row only.
				if(name.length() <= 0) {
					name = rs.getDevice().getDockdoorName();
				}
				// Each row is marked stopped and saved. qty sums every row's count (rows of 12 and
				// 8 give 20), while sTime, code, dockdoor and ordernumber end up holding the last
				// row's values.
				rs.setReading(0);
				rs.setEndTime(new Date());
				rs.setIdlestop(1);
				sTime = rs.getStartTime();
				eTime = rs.getEndTime();
				qty += rs.getCount();
				code = rs.getDevice().getReadpoint();
				dockdoor = rs.getDevice().getDockdoor();
				ordernumber = rs.getOrdernumber();
        rsr.update(rs);
			}
			// The "docket" key carries the dock door name, not the docket number.
			obj.addProperty("docket", name);
			obj.addProperty("Reader", "Released!");

      try{
      	// Camera quantities for this dock door from the start time on are summed. Any failure
      	// leaves cameraCount at 0, including null dockdoor and sTime when the docket had no reader
      	// rows.
      	List<CameraData> lis = cameraDataDao.findAllBylocTime(dockdoor, sTime ,0);
      	for (CameraData cd : lis) {
      		cameraCount += cd.getQty();
				}
			}catch(Exception e) {

			}

      //Sending feeds
			String notes = "Freeing Busy Dock Door with Docket "+docket;

			try {
				//try to fetch from docket table
				DocketDetails docketDetails = docketDetailsDao.findByDocket(docket);

				String tmp = "VPSC";
				for (int i = 0; i < 8; i++) {
					tmp += "" + CommonsMethod.getRandomInteger(0, 9);
				}
        String crateacc = "";
        try {
          // Reads crateacc from the docket's summary for the no-details feed below. It then stores
          // the final counts, with actualCount, fusion and rfidCount all set to the RFID qty, and
          // flags the summary stopped and processed. Failures here are only logged, so the feeds
          // still run.
          Summary mC = manualChangedDao.getByDocketTime(docket, 0);
          String tmp_pallet = mC.getPalletinfo();
					JsonObject jsonObject = new JsonParser().parse(tmp_pallet).getAsJsonObject();
					crateacc = jsonObject.get("crateacc") != null?jsonObject.get("crateacc").getAsString():"";
					// Store camera count and the RFID quantity as the final counts
					jsonObject.addProperty("cameraCount", cameraCount);
					jsonObject.addProperty("actualCount", qty);
					jsonObject.addProperty("fusion", qty);
					jsonObject.addProperty("rfidCount", qty);
					mC.setPalletinfo(jsonObject.toString());
					mC.setIsstop(true);
					mC.setProcessed(true);
					manualChangedDao.save(mC);
        }catch(Exception e) {
          LOGGER.info(e.getMessage());
        }
				// A missing or non-numeric setting throws into the outer catch at the end of this
				// block, which skips every feed; the reader rows are still deleted afterwards.
				SiteSetting site = siteSettingsRepo.findByName("min_count_to_send");
				int totalCheck = Integer.parseInt(site.getValue());
				// With docket details, the reference is refTo when present, else the order number,
				// and the feed id is the docket plus the current millis. For example, with a
				// threshold of 50, qty 48 sends the feed but not the details.
				if(docketDetails != null) {
					try {
						// When there were no reader rows, sTime is null, so sTime.getTime() throws
						// and this feed is skipped silently.
						SendFeed.sendFeed(docket,
							docketDetails.getRefTo() != null?docketDetails.getRefTo():ordernumber,
							docket+" "+Long.toString(System.currentTimeMillis()),
							"1",
							"11",
							code,
							qty+"", qty, 0.0, now.getTimeInMillis(),sTime.getTime(), notes, username,
							"Docket", totalCheck);
					}catch(Exception e) {

					}

					if(qty >= totalCheck) {
						SendFeed.sendDocketDetails(Integer.toString(docketDetails.getTransferQty()),
							docketDetails.getConsumerFrom(),
							docketDetails.getConsumerName(),
							Long.toString(docketDetails.getIssueDate().getTime()),
							docketDetails.getMaterialCode(),
							docketDetails.getMaterialDesc(),
							docketDetails.getRefTo(),
							docket,
							docketDetails.getPalletacct(),
							docketDetails.getRefFrom()
							);
					}
				} else {
					// Without docket details, the feed id is the plain docket. The details message
					// carries the threshold as its quantity, plus the summary's crateacc, with the
					// other fields empty.
					try {
						SendFeed.sendFeed(docket,
							ordernumber,
							docket,
							"1",
							"11",
							code,
							qty+"", qty, 0.0, now.getTimeInMillis(),sTime.getTime(), "Auto Approved By Freeing Readers", username,
							"Docket", totalCheck);
					}catch (Exception e) {

					}

					if(qty >= totalCheck) {
						SendFeed.sendDocketDetails(Integer.toString(totalCheck),
							crateacc,
							"",
							"",
							"",
							"",
							"",
							docket,
							"",
							""
						);
					}
				}
			}catch (Exception e) {

			}



			// Deletion runs even after feed errors, because the feed block catches its own
			// exceptions; once the rows are gone, the door no longer shows as busy.
			for (ReaderStatus readerStatus : rsList) {
				rsr.delete(readerStatus);
			}

    	return obj.toString();
		} catch (Exception e) {
    	// Reached when reading or updating the rows fails; the rows are then not deleted, and obj
    	// may still be empty.
    	return obj.toString();
    }
	}

  /*
  Function showing on processing page
   */

	@RequestMapping(value="docketProcessing", method=RequestMethod.POST)
  public String startDocketReaders(@RequestParam("docket") String docketNumber, @RequestParam("dockdoor") String dockdoor,
								   @RequestParam("dockname") String dockname, @RequestParam("time") String time,
								   @RequestParam("palletdocket") String palletdocket, @RequestParam("ordernumber") String ordernumber,
								   ModelMap model,
								   HttpServletRequest request, HttpServletResponse response, HttpSession session) {
    // Camera pallet times on the page are shown in UTC.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// When no docket is posted and the location coded dockname has stype "E", the docket and
		// start time are taken from an ACR reader row on that dock door. If several rows match,
		// the last one wins.
		if(docketNumber == null || docketNumber.length() < 1) {
			Location loc1 = locationRepository.findByCode(dockname);
			if(loc1.getStype().equalsIgnoreCase("E")) {
				List<ReaderStatus> rs = rsr.getByArc(true);
				for(ReaderStatus rStatus : rs) {
					if(rStatus.getDevice().getDockdoor().equalsIgnoreCase(dockname)) {
						docketNumber = rStatus.getDocket();
						time = sdf.format(rStatus.getStartTime());
					}
				}
			}
		}

  	//Docket number from previous page
		model.addAttribute("ordernumber", ordernumber);
    // "usr" carries the docket number to the view.
    model.addAttribute("usr", docketNumber);

    // Default singulation time, used when the setting is missing or unparsable.
    float singulation = 20;

    //Getting total count for docket
		try {
      // Counts come from the summary's pallet info JSON, and any missing key defaults to "0", or
      // to "" for the account fields.
      Summary sum = manualChangedDao.getByDocketTime(docketNumber);
      String tmp = sum.getPalletinfo();

			JsonObject jsonObject = new JsonParser().parse(tmp).getAsJsonObject();
			String total = jsonObject.get("actualCount") != null?jsonObject.get("actualCount").getAsString():"0";
			String rfid = jsonObject.get("rfidCount") != null?jsonObject.get("rfidCount").getAsString():"0";
			String camera = jsonObject.get("cameraCount") != null?jsonObject.get("cameraCount").getAsString():"0";
			String manualCount = jsonObject.get("manual_override") != null?jsonObject.get("manual_override").getAsString():"0";
			String excepted = jsonObject.get("exceptedCount") != null?jsonObject.get("exceptedCount").getAsString():"0";
			String palletacc = jsonObject.get("palletacc") != null?jsonObject.get("palletacc").getAsString():"";
			String crateacc = jsonObject.get("crateacc") != null?jsonObject.get("crateacc").getAsString():"";
			// A manual override above zero replaces the total: actualCount 40 with manual_override
			// 42 shows a total of 42. A non-numeric override throws and skips every attribute in
			// this block.
			int mC = Integer.parseInt(manualCount);
			if(mC > 0) {
				total = manualCount;
			}

			JsonObject extra_pallet = jsonObject.get("extra_pallet") != null?jsonObject.get("extra_pallet").getAsJsonObject():null;
			
			if(extra_pallet != null) {
				// Present values are added as raw JSON elements, absent ones as 0.
				model.addAttribute("lA", extra_pallet.get("LoscamA") != null?extra_pallet.get("LoscamA"):0);
				model.addAttribute("lD", extra_pallet.get("LoscamD") != null?extra_pallet.get("LoscamD"):0);
				model.addAttribute("cA", extra_pallet.get("CHEPA") != null?extra_pallet.get("CHEPA"):0);
				model.addAttribute("cD", extra_pallet.get("CHEPD") != null?extra_pallet.get("CHEPD"):0);
				model.addAttribute("palletdocket", palletdocket);
			}

			model.addAttribute("count", !StringUtils.isBlank(manualCount)?manualCount:0);
			model.addAttribute("total", !StringUtils.isBlank(total)?total:0);
			model.addAttribute("rfid", !StringUtils.isBlank(rfid)?rfid:0);
			model.addAttribute("camera", !StringUtils.isBlank(camera)?camera:0);
			model.addAttribute("excepted", !StringUtils.isBlank(excepted)?excepted:0);
			model.addAttribute("palletacc", palletacc);
			model.addAttribute("crateacc", crateacc);
			model.addAttribute("ordernumber", ordernumber);
		}catch(Exception e) {
		}


		// Find all docket Details

		try{
      // isDD and transferQty fall back to false and 0 when there are no details or the lookup
      // fails.
      DocketDetails dd = docketDetailsDao.findByDocket(docketNumber);
      if(dd != null) {
      	model.addAttribute("isDD", true);
      	model.addAttribute("transferQty", dd.getTransferQty());
			}else {
				model.addAttribute("isDD", false);
				model.addAttribute("transferQty", 0);
			}


		}catch(Exception e) {
			model.addAttribute("isDD", false);
			model.addAttribute("transferQty", 0);
		}

		//List of docket numbers for this pallets

		try{
      // Entries in the dock door's multi-docket JSON that match this docket set palletacc and
      // crateacc, overriding the summary's values. All other entries are listed for the view. The
      // row is then marked processed and saved. When there is no row or the JSON cannot be parsed,
      // isMultiple is false and the list is empty.
      MultipleDocket multiDock = multiDao.getByDockdoor(dockname);

      String tmp = multiDock.getDockets();

				JsonArray tmpArr = new JsonArray();
			JsonArray jsonArray = new JsonParser().parse(tmp).getAsJsonArray();

			for (JsonElement pa : jsonArray) {
				JsonObject jObj = pa.getAsJsonObject();
				String docket = jObj.get("docket").getAsString();
				if(docket.equalsIgnoreCase(docketNumber)) {
					model.addAttribute("palletacc", jObj.get("palletacc") != null?jObj.get("palletacc").getAsString():"");
					model.addAttribute("crateacc", jObj.get("crateacc") != null?jObj.get("crateacc").getAsString():"");
				}else {
				tmpArr.add(jObj);
				}
			}

			multiDock.setProcessed(true);
			multiDao.save(multiDock);
			model.addAttribute("multicount", multiDock.getCount());
      model.addAttribute("multipledockets", tmpArr);
      model.addAttribute("isMultiple", true);
		}catch(Exception e) {
      model.addAttribute("multipledockets", new JsonArray());
      model.addAttribute("multicount", 0);
      model.addAttribute("isMultiple", false);
    }
    //Singulation time
    try {
      // Looked up by this exact setting name.
      SiteSetting settings = siteSettingsRepo.findByName("Singualtion Time (Sec)");
      singulation = Float.parseFloat(settings.getValue());
    }catch(Exception e) {
    }
    model.addAttribute("singulation", singulation);
    
    // Add tag type rules count to the view file
    JsonObject jsonTagType = new JsonObject();
    try {
      // Maps each tag type to its pick value; if a type repeats, the last row's value wins.
      List<RulesCount> tagTypes = rulesCountDao.findAll();
      if(tagTypes != null && tagTypes.size() > 0) {
        for(RulesCount t:tagTypes) {
          jsonTagType.addProperty(t.getTagType().getType(), t.getPick());        
        }
      }
      model.addAttribute("tagType", jsonTagType.toString());
    }catch(Exception e) {
      LOGGER.info("354 OnProcess Controller: "+e.getMessage());
      model.addAttribute("tagType", jsonTagType.toString());
    }

    // The queue is named dockname_sessionid. It is durable, not exclusive and not auto-deleted,
    // and it is bound to the direct exchange with its own name as the routing key. It is purged on
    // each page load, so the page starts with no stale messages.
    String sessionid = session.getId();
    String queueName = dockname+"_"+ sessionid;
    Queue queue = new Queue(queueName, true, false, false);
    Binding binding = new Binding(queue.getName(), Binding.DestinationType.QUEUE, directExchange.getName(), queueName, null);
    adminRabbitMQ.declareQueue(queue);
    adminRabbitMQ.declareBinding(binding);
    adminRabbitMQ.purgeQueue(queue.getName(), true);
		List<ReaderStatus> rs = readerStatusRepo.getList(docketNumber);
		JsonParser parser = new JsonParser();

		boolean isEtype = false;

		// Each row's sessionid must hold a JSON array of queue names, and this parse is outside
		// any try. This viewer's queue name is appended only once: ["D1_a"] with session b becomes
		// ["D1_a","D1_b"].
		for(ReaderStatus r : rs) {
			String parsable = r.getSessionid();
			JsonElement elem = parser.parse(parsable);
			JsonArray elemArr = elem.getAsJsonArray();
			List<String> idArray = new ArrayList<String>();
			for (JsonElement o : elemArr) {
				String id = o.getAsString();
        idArray.add(id);
			}
			// Check  if id already exists
      if(!idArray.contains(dockname+"_"+ sessionid)) {
        elemArr.add(new JsonPrimitive(dockname+"_"+sessionid));
      }

      /// check for acr and autodock reader
			model.addAttribute("isAuto", r.isAcrdock());
			if(r.isAcrdock()) {
				isEtype = true;
			}

			r.setSessionid(elemArr.toString());
			readerStatusRepo.save(r);
    }
    model.addAttribute("isEtype", isEtype);

		/// Checking for camera false positive alert
		boolean falsepositive = false;
		// Without the settings, the camera alert defaults to off and the RFID alert to on.
		boolean falsepositiverfid = true;
		try{
			SiteSetting site = siteSettingsRepo.findByName("false_positive_camera");
			if(site.getValue().equalsIgnoreCase("true")) {
				falsepositive = true;
			} else {
				falsepositive = false;
			}
		}catch(Exception e ) {

		}
		model.addAttribute("falsepositive", falsepositive);

		/// Checking for RFID false positive alert
		try{
			SiteSetting site = siteSettingsRepo.findByName("false_positive_rfid");
			if(site.getValue().equalsIgnoreCase("true")) {
				falsepositiverfid = true;
			} else {
				falsepositiverfid = false;
			}
		}catch(Exception e ) {

		}
		model.addAttribute("falsepositiverfid", falsepositiverfid);

		int stray = 0;
		// ACR dockets force the RFID alert on and take stray from "estray", default 90. Other
		// dockets use "stray", default 0. A non-numeric value is not caught here.
		if(isEtype) {
			model.addAttribute("falsepositiverfid", true);
			SiteSetting stray_setting =  siteSettingsRepo.findByName("estray");
			if(stray_setting != null) {
				model.addAttribute("stray", Integer.parseInt(stray_setting.getValue()));
			}else {
				model.put("stray", 90);
			}
		}else {
			SiteSetting stray_setting =  siteSettingsRepo.findByName("stray");
			if(stray_setting != null) {
				model.put("stray", Integer.parseInt(stray_setting.getValue()));
			}else {
				model.put("stray", 0);
			}
		}

		Calendar now = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		now.setTimeZone(tz);
		Facility fac = facilityRepo.getOneFacility();
		List<Location> loc = locationRepository.findByFacility(fac.getName());
		// Free dock doors for the facility are computed from every reader status row.
		model.addAttribute("loc", CommonsMethod.freeDockDoors(rsr.findAll(), fac.getName(), loc));
		model.put("dockname", dockname);
		model.addAttribute("isStart", true);
		model.put("dockdoor", dockdoor);
		model.addAttribute("docket", docketNumber);
    model.put("excepted_count", 0);
		Date time_d = null;
		//All pallets for selected docket and Dock door
		JsonObject obj = new JsonObject();
		
		JsonArray jArray = new JsonArray();
		
		try {
			LOGGER.info(" Dock name  : "+dockname);
		  // Camera pallets at dockname from the posted time on. time_d ends as the last pallet's
		  // start time and bounds the RFID query below; it stays null when there are no pallets.
		  List<CameraData> cameraDataList = cameraDataDao.getAllByDockdoorTime(time, dockname);

			for (CameraData cd : cameraDataList) {
				JsonObject inner = new JsonObject();
				inner.addProperty("pallet", cd.getPallet());
				inner.addProperty("count", cd.getQty());
				inner.addProperty("time", sdf.format(cd.getStime()));
				
				time_d = cd.getStime();
				jArray.add(inner);
			}
		} catch (Exception e) {
			LOGGER.info("444 OnProcess Controller: "+e.getMessage());
		}
		obj.add("video_data", jArray);

		List<TagDataHelper> lis = new ArrayList<>();
		try {
			LOGGER.info(" RFID : "+dockdoor);
			List<Object[]> obj_tmp = tagDataRepo.getPalletsByDockdoor(dockdoor, time_d, 0);
			for(Object[] tuples : obj_tmp) {
				// Each tuple's first column serves as both the pallet and the tag, its second is a
				// BigInteger count, and its third is the start time.
				lis.add(new TagDataHelper(((String) tuples[0]), ((BigInteger)tuples[1]).longValue(), (Date) tuples[2],  (String) tuples[0]));
			}
		}catch(Exception e) {
			LOGGER.info("457 OnProcess Controller: "+e.getMessage());
		}

		// This formatter has no zone set, so RFID times show as HH:mm:ss in the JVM default zone,
		// unlike the UTC camera times.
		sdf = new SimpleDateFormat("HH:mm:ss");
		JsonArray jarray = new JsonArray();
		ArrayList<String> tmpCountList = new ArrayList<>();

		for(TagDataHelper tg : lis) {
			// Only the first row per tag is kept, so a repeated tag adds no second entry.
			if (tmpCountList.contains(tg.getTag())) continue; ;
			try {
				JsonObject jobj = new JsonObject();
				jobj.addProperty("pallet", ""+tg.getPallet());
				jobj.addProperty("count", ""+tg.getCount());
				jobj.addProperty("time", ""+sdf.format(tg.getStartTime()));
				jarray.add(jobj);
				tmpCountList.add(tg.getTag());
			}catch(Exception e) {

			}
		}

		obj.add("pallets", jarray);
		// Marks the payload as holding both camera and RFID pallet lists.
		obj.addProperty("process", "both");

		model.addAttribute("pallet_data", obj.toString());
		model.addAttribute("pallet_time", time);
  	model.addAttribute("palletdocket", palletdocket);
		// Name of the view template that renders the model.
		return "received/onprocess";
	}
  
}
