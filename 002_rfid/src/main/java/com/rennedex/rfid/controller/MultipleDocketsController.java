/*
 * Spring MVC controller that keeps a queue of dockets for each dock door, stored in a
 * MultipleDocket record as a JSON array string together with a running total count. addToQueue
 * appends a docket to the door's queue and creates or resets a Summary row for it. removeFromQueue
 * drops a docket and subtracts its count. storemulticount walks a whole queue, deleting reader
 * statuses, sending feeds through SendFeed, updating each docket's Summary and pallet info, and
 * finally deleting the queue record. The Summary rows written by addToQueue are found again
 * through manualChangedDao.getByDocketTime when the queue is counted.
 */
package com.rennedex.rfid.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennedex.rfid.dao.ChannelReadPointRepository;
import com.rennedex.rfid.dao.DocketDetailsDao;
import com.rennedex.rfid.dao.LocationRepository;
import com.rennedex.rfid.dao.ManualChangedDao;
import com.rennedex.rfid.dao.MultipleDocketDao;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.dao.SiteSettingRepository;
import com.rennedex.rfid.domain.ChannelReadPoint;
import com.rennedex.rfid.domain.DocketDetails;
import com.rennedex.rfid.domain.Location;
import com.rennedex.rfid.domain.MultipleDocket;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.domain.SiteSetting;
import com.rennedex.rfid.domain.Summary;
import com.rennedex.rfid.domain.User;
import com.rennedex.rfid.helper.SendFeed;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MultipleDocketsController 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MultipleDocketsController.class);

	/**
	 * Used by addToQueue to resolve a door code to its name; storemulticount uses locRepo instead.
	 */
	@Autowired
	LocationRepository locationRepository;
	
	@Autowired
	MultipleDocketDao multipleDocketDao;
	
	/**
	 * Reader statuses of a docket are deleted when its queue is counted.
	 */
	@Autowired
	ReaderStatusRepository rsr;
	
	@Autowired
	ChannelReadPointRepository crpRepo;
	
	/**
	 * Stores Summary rows, looked up by docket with getByDocketTime.
	 */
	@Autowired
	ManualChangedDao manualChangedDao;
	
	@Autowired
	LocationRepository locRepo;
	
	@Autowired
	DocketDetailsDao docketDetailsDao;

	@Autowired
	SiteSettingRepository siteSettingsRepo;
	
	/**
	 * The dockets parameter is a JSON object: its "count" key holds the MultipleDocket id, each
	 * docket key holds the entered quantity, and keys "la", "ld", "ca", "cd" prefixed to a docket
	 * hold pallet counts. For {"count":"7","D1":"12","laD1":"2"}, queue 7 is processed, D1 is sent
	 * with quantity 12 and an extra pallet feed of 2. Any exception outside the inner try blocks
	 * returns the error message and leaves the queue record in place.
	 */
	@RequestMapping(value="storemulticount", method=RequestMethod.POST)
	@ResponseBody
	public String storemulticount(@RequestParam("dockets") String dockets)
	{
		
		try
		{
			JsonObject counts = new JsonParser().parse(dockets).getAsJsonObject();
			String id=counts.get("count").getAsString();
			// If no record has this id, the next line throws and the request ends in the outer
			// catch.
			MultipleDocket multiDock = multipleDocketDao.findUsingId(Long.parseLong(id));
			List<ChannelReadPoint> crp = crpRepo.findByDockDoor(multiDock.getDockdoor());
			// Stays empty when the dock door has no read points, and is passed on as is.
			String code = "";
			// Only the first read point of the dock door is used
			for(ChannelReadPoint c:crp)
			{
				code = c.getCode();
				break;
			}
			Location loc = locRepo.findByReadPoint(code);
			// Kept when there is no authentication or the principal is not a User; any exception
			// while reading it is ignored.
			String username ="defaultuser";
			try
			{
				Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
				User user = null;
				if (principal instanceof User) 
				{
					user = (User) principal;
					username = user.getUsername();
				}
			}
			catch(Exception e){}
			LOGGER.info(username);
			

			String tmp = multiDock.getDockets();
			JsonArray queuedDockets = new JsonParser().parse(tmp).getAsJsonArray();
			// One timestamp, taken once, serves as both feed times for every docket in this
			// request.
			Calendar now = Calendar.getInstance();
	        now.setTimeZone(TimeZone.getTimeZone("UTC"));
			for (JsonElement element : queuedDockets) 
			{
				JsonObject jObj = element.getAsJsonObject();
				String docket = jObj.get("docket").getAsString();
				String palletdocket = jObj.get("palletdocket").getAsString();
				
				// May be null when the docket was never queued through addToQueue.
				Summary manualSummary = manualChangedDao.getByDocketTime(docket);
				String ordernumber = "";
				// The summary's order number wins when not blank; otherwise the docket itself is
				// used.
				if(manualSummary != null && !StringUtils.isBlank(manualSummary.getOrdernumber())) 
				{
					ordernumber = manualSummary.getOrdernumber();
				}
				else 
				{
					ordernumber = jObj.get("docket").getAsString();
				}
				
				// A docket with no key in counts throws here and ends the loop in the outer catch:
				// dockets before it are already sent and saved, and the queue record is not
				// deleted.
				String qty_tmp = counts.get(docket).getAsString();
				// A blank quantity counts as 0; a non-numeric one throws to the outer catch.
				int qty = !StringUtils.isBlank(qty_tmp) ? Integer.parseInt(qty_tmp) : 0;  
				
				try
				{
					// Failures while deleting reader statuses are ignored so the docket is still
					// processed.
					List<ReaderStatus> rs=rsr.findAllByDocket(docket);
					for(ReaderStatus r:rs)	
					{
						rsr.delete(r);
					}
				}
				catch(Exception e){}
				
				// A missing setting or non-numeric value throws to the outer catch, stopping the
				// remaining dockets.
				SiteSetting site = siteSettingsRepo.findByName("min_count_to_send");
				int totalCheck = Integer.parseInt(site.getValue());
				
				try 
				{
					// Sent for every docket whatever its quantity; a failure is logged and
					// processing of this docket continues.
					SendFeed.sendFeed(docket, ordernumber, docket, "1", "11", code,String.valueOf(qty), qty, 0.0,now.getTimeInMillis(),now.getTimeInMillis()," Multiple Docket ",username,"Docket", totalCheck);
				}
				catch(Exception e) 
				{
					LOGGER.info("MultiDocket Controller, feed not sent for " + docket + ": " + e.getMessage());
				}
				boolean docketDetailsAvailable = false; 
				try
				{
					// Docket details go out only at or above the minimum: with min_count_to_send
					// 5, quantity 4 skips this block and 5 enters it.
					if(qty >= totalCheck) 
					{
						
						// Docket Details Feed
						DocketDetails docketDetails =  docketDetailsDao.findByDocket(docket);
						if(docketDetails != null)
						{
							SendFeed.sendDocketDetails((Integer.toString(docketDetails.getTransferQty())), docketDetails.getConsumerFrom(), 
									docketDetails.getConsumerName(), Long.toString(docketDetails.getIssueDate().getTime()), docketDetails.getMaterialCode(),
									docketDetails.getMaterialDesc(), docketDetails.getRefTo(), docket, docketDetails.getPalletacct(), docketDetails.getRefFrom());
							
							docketDetailsAvailable = true;
						}
						else 
						{
							
							docketDetailsAvailable = false;
							// The crate account comes from the queue entry, else from the pallet
							// info of an existing summary.
							String crateacc = jObj.get("crateacc") != null ? jObj.get("crateacc").getAsString() : "";
							if(StringUtils.isBlank(crateacc) && manualSummary != null) 
							{
								String tmp_pallets = manualSummary.getPalletinfo();
								JsonObject jsonObject = new JsonParser().parse(tmp_pallets).getAsJsonObject();
								crateacc = (jsonObject.get("crateacc") != null) ? jsonObject.get("crateacc").getAsString() : "";
								
							}
							
							SendFeed.sendDocketDetails("", crateacc, "", "", "", "", "", docket, "", "");
						}
						
					}
					
				}
				catch(Exception e) 
				{
					LOGGER.info("170 MultiDocket Controller: " + e.getMessage());
				}
				
				
				try
				{
					// An existing summary keeps its exceptedCount if present and is marked
					// unapproved "YES"; a new one gets zeroed counts, the whole queue total as
					// count, and unapproved "NO". Both record the raw entered quantity as
					// manual_override.
					if(manualSummary != null) 
					{
						String tmp_pallets = manualSummary.getPalletinfo();
						JsonObject jsonObject = new JsonParser().parse(tmp_pallets).getAsJsonObject();
						if(jsonObject.get("exceptedCount") == null) 
						{
							jsonObject.addProperty("exceptedCount" , (jObj.get("count") != null ? jObj.get("count").getAsString() : "0"));
						}
						
						jsonObject.addProperty("manual_override" , qty_tmp);
						manualSummary.setPalletinfo(jsonObject.toString());
						manualSummary.setProcessed(true);
						manualSummary.setIsstop(true);
						manualSummary.setUnapproved("YES");
					}
					else 
					{
						manualSummary = new Summary();
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("exceptedCount" , (jObj.get("count") != null ? jObj.get("count").getAsString() : "0"));
						jsonObject.addProperty("cameraCount" , 0);
						jsonObject.addProperty("actualCount" , 0);
						jsonObject.addProperty("rfidCount" , 0);
						jsonObject.addProperty("manual_override" , qty_tmp);
						// A queue entry without palletacc throws here, so the new summary is not
						// saved.
						jsonObject.addProperty("palletacc" , jObj.get("palletacc").getAsString());
						
						manualSummary.setPalletinfo(jsonObject.toString());
						manualSummary.setCount(multiDock.getCount());
						manualSummary.setDate(new Date());
						// A null location from the read point lookup throws here and skips saving
						// this summary.
						manualSummary.setDockdoor(loc.getName());
						manualSummary.setDocket(docket);
						manualSummary.setFinalprocess(false);
						manualSummary.setProcessed(true);
						
						manualSummary.setOrdernumber(ordernumber);
						manualSummary.setIsmulti(true);
						manualSummary.setIsstop(true);
						manualSummary.setUnapproved("NO");
					}
					
					manualChangedDao.save(manualSummary);
				}
				catch(Exception e) 
				{
					LOGGER.info("187 MultiDocket Controller: " + e.getMessage());
				}
				
				
				try
				{
					// Keys are the prefix plus the docket: for docket "D1", the Loscam A count is
					// read from "laD1".
					String palletA = ( counts.get("la"+docket) != null) ?  counts.get("la"+docket).getAsString() : "";
					String palletB = ( counts.get("ld"+docket) != null) ?  counts.get("ld"+docket).getAsString() : "";
					String palletC = ( counts.get("ca"+docket) != null) ?  counts.get("ca"+docket).getAsString() : "";
					String palletD = ( counts.get("cd"+docket) != null) ?  counts.get("cd"+docket).getAsString() : "";
			
					JsonObject obj = new JsonObject();
					obj.addProperty("docket", docket);
					obj.addProperty("palletdocket", palletdocket);
					obj.addProperty("LoscamA", palletA );
					obj.addProperty("LoscamD", palletB);
					obj.addProperty("CHEPA", palletC);
					obj.addProperty("CHEPD", palletD);
					if(!StringUtils.isBlank(ordernumber)) 
						obj.addProperty("order_refno", ordernumber +"_P" );
					else 
						obj.addProperty("order_refno", "");
					
					obj.addProperty("readPoint", code);
				    obj.addProperty("username", username);
				    
				    // Re-read so the pallet info includes what was just saved; a null result
				    // throws and the extra pallet feed is skipped.
				    manualSummary = manualChangedDao.getByDocketTime(docket);
				    String tmp_pallets = manualSummary.getPalletinfo() != null ? manualSummary.getPalletinfo() : "{}";
				    JsonObject jsonObject = new JsonParser().parse(tmp_pallets).getAsJsonObject();
				    jsonObject.add("extra_pallet" , obj);
				    // Adding the palletacc inside the extra_pallets
				    obj.addProperty("palletacc", jsonObject.get("palletacc").getAsString());
				    manualSummary.setPalletinfo(jsonObject.toString());
					manualSummary.setProcessed(true);
					manualSummary.setIsstop(true);
					
					LOGGER.info(obj.toString());
					
					// Blank values count as 0; a non-numeric value throws and the summary is not
					// saved again.
					int palletA_int = Integer.parseInt(!StringUtils.isBlank(palletA) ? (palletA.equalsIgnoreCase("0") ? "0" : palletA ) : "0");
					int palletB_int = Integer.parseInt(!StringUtils.isBlank(palletB) ? (palletB.equalsIgnoreCase("0") ? "0" : palletB ) : "0");
					int palletC_int = Integer.parseInt(!StringUtils.isBlank(palletC) ? (palletC.equalsIgnoreCase("0") ? "0" : palletC ) : "0");
					int palletD_int = Integer.parseInt(!StringUtils.isBlank(palletD) ? (palletD.equalsIgnoreCase("0") ? "0" : palletD ) : "0");
					// The extra feed is sent only if some pallet count is positive; the summary is
					// saved either way.
					if(palletA_int > 0 || palletB_int > 0 || palletC_int > 0 || palletD_int > 0 ) 
					{
						SendFeed.sendExtraFeed(obj.toString()); 
					}
					
					manualChangedDao.save(manualSummary);
				}
				catch(Exception e) 
				{
					LOGGER.info("224 MultiDocket Controller: " + e.getMessage());
				}
			}

			//Last of all, delete the multi-docket from the data-base.
			multipleDocketDao.delete(multiDock);

			return "{\"msg\":\"Data Processed Successfully\"}";
		}
		catch(Exception e) 
		{
			LOGGER.info("232 MultiDocket Controller: " + e.getMessage());
			return "{\"msg\":\"error\"}";
		}
	}
	
	/**
	 * Entries whose docket matches case-insensitively are removed and the matching entry's count
	 * is subtracted from the total; with several matches only the last count is subtracted.
	 * Returns the stored queue and total; after an exception it returns tmpArr serialized, which
	 * is "[]" if the failure came before the loop and the kept entries otherwise.
	 */
	@RequestMapping(value="removeFromQueue", method=RequestMethod.POST)
	@ResponseBody
	public String removeFromQueue(@RequestParam("docket") String docket, @RequestParam("dockdoor") String dockdoor)
	{
		String tmp = "";
		JsonArray tmpArr =  new JsonArray();
		try
		{
			MultipleDocket multiDock = multipleDocketDao.getByDockdoor(dockdoor);
			tmp = multiDock.getDockets();
			JsonArray jsonArray = new JsonParser().parse(tmp).getAsJsonArray();
			
			int count = 0;
			for (JsonElement element : jsonArray) 
			{
				JsonObject jObj = element.getAsJsonObject();
				String entryDocket = jObj.get("docket").getAsString();
				if(entryDocket.equalsIgnoreCase(docket)) 
				{
					// With a total of 30 made of D1 (10) and D2 (20), removing "d1" leaves only D2
					// and a total of 20.
					count = jObj.get("count").getAsInt();
				}
				else 
				{
					tmpArr.add(jObj);
				}
			}
			multiDock.setCount((multiDock.getCount() - count));
			multiDock.setDockets(tmpArr.toString());
			multipleDocketDao.save(multiDock);
			
			// Re-read so the response reflects what was stored.
			multiDock = multipleDocketDao.getByDockdoor(dockdoor);
			JsonObject res = new JsonObject();
			res.addProperty("jObj", multiDock.getDockets());
			res.addProperty("count", multiDock.getCount());
			return res.toString();
		}
		catch(Exception e) 
		{
			
		}
		return tmpArr.toString();
	}
	
	/**
	 * Creates the door's queue record on first use; otherwise appends the docket unless already
	 * listed. Then creates or resets the docket's Summary and returns the stored queue and total,
	 * or "{}" on failure.
	 */
	@RequestMapping(value="multipledockets", method=RequestMethod.POST)
	@ResponseBody
	public String addToQueue(@RequestParam("docket") String docket, @RequestParam("palletacc") String palletacc
			, @RequestParam("palletdocket") String palletdocket, @RequestParam("dockdoor") String dockdoor
			, @RequestParam("count") int count, @RequestParam("ordernumber") String ordernumber, @RequestParam("crateacc") String crateacc)
	{
		try
		{
			MultipleDocket multiDockets = multipleDocketDao.getByDockdoor(dockdoor);
			if(multiDockets==null)
			{
				JsonArray jsonArray = new JsonArray();
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("docket", docket);
				jsonObject.addProperty("palletacc", palletacc);
				jsonObject.addProperty("palletdocket", palletdocket);
				jsonObject.addProperty("count", count);
				jsonObject.addProperty("ordernumber", ordernumber);
				jsonObject.addProperty("crateacc", crateacc);
				jsonArray.add(jsonObject);	
			
				MultipleDocket newObj = new MultipleDocket();
				newObj.setDatetime(new Date());
				newObj.setDockdoor(dockdoor);
				newObj.setDockets(jsonArray.toString());
				newObj.setCount(count);
				multipleDocketDao.save(newObj);
			}
			else
			{
				String tmp = multiDockets.getDockets();
				JsonArray jsonArray = new JsonParser().parse(tmp).getAsJsonArray();
				JsonObject jsonObject = new JsonObject();
				boolean flag = false;
				for (JsonElement element : jsonArray) 
				{
					JsonObject jObj = element.getAsJsonObject();
					String entryDocket = jObj.get("docket").getAsString();
					if(entryDocket.equalsIgnoreCase(docket)) 
					{
						flag = true;
					}
				}
				// A docket already listed, compared case-insensitively, is not added again, nor
				// its count to the total below.
				if(!flag) 
				{
					jsonObject.addProperty("docket", docket);
					jsonObject.addProperty("palletacc", palletacc);
					jsonObject.addProperty("palletdocket", palletdocket);
					jsonObject.addProperty("count", count);
					jsonObject.addProperty("ordernumber", ordernumber);
					jsonObject.addProperty("crateacc", crateacc);
					jsonArray.add(jsonObject);
				}
				multiDockets.setDockets(jsonArray.toString());
				int tmpC = multiDockets.getCount();
				if(!flag)
					tmpC = tmpC + count;
				multiDockets.setCount(tmpC);
				multipleDocketDao.save(multiDockets);
			}
			
			try
			{
				TimeZone tz = TimeZone.getTimeZone("UTC");
				Summary existing = manualChangedDao.getByDocketTime(docket);
				Calendar date1 = Calendar.getInstance();
				date1.setTimeZone(tz);
				Calendar date2 = Calendar.getInstance();
				date2.setTimeZone(tz);
				// A new Summary is made when none exists or its date falls on a different UTC day:
				// yesterday's row is left and a new one saved, while today's row is reset to count
				// 0, unprocessed, with its pallet info replaced.
				boolean createnew = false;
				if(existing!=null)
				{
					date2.setTime(existing.getDate());
					if(!DateUtils.isSameDay(date1, date2))
						createnew = true;
				}
				else
					createnew = true;
				
				JsonObject jsonObjInitial = new JsonObject();
				jsonObjInitial.addProperty("palletacc",palletacc);
				jsonObjInitial.addProperty("ordernumber",ordernumber);
				jsonObjInitial.addProperty("palletdocket",palletdocket);
				
				// A null location throws here; the queue is already saved, so only the summary is
				// skipped and the response is still returned.
				Location loc = locationRepository.findByCode(dockdoor);
				String dockname = loc.getName();
				if(createnew)
				{
					Summary summary = new Summary();
					summary.setCount(0);
					summary.setDate(new Date());
					summary.setDocket(docket);
					summary.setIsmulti(true);
					summary.setProcessed(false);
					summary.setDockdoor(dockname);
					summary.setPalletinfo(jsonObjInitial.toString());
					summary.setOrdernumber(ordernumber);
					
					manualChangedDao.save(summary);
				}
				else
				{
					existing.setCount(0);
					existing.setIsmulti(true);
					existing.setDockdoor(dockname);
					existing.setDate(new Date());
					existing.setProcessed(false);
					existing.setPalletinfo(jsonObjInitial.toString());
					existing.setOrdernumber(ordernumber);
					
					manualChangedDao.save(existing);
				}
				
			}
			catch(Exception e){
				LOGGER.info("MultiDocket Controller, summary of " + docket + " not saved: " + e.getMessage());
			};
			
			// Re-read so the response carries the stored dockets and total.
			multiDockets = multipleDocketDao.getByDockdoor(dockdoor);
			JsonObject res = new JsonObject();
			res.addProperty("jObj", multiDockets.getDockets());
			res.addProperty("count", multiDockets.getCount());
			return res.toString();
		}
		catch(Exception e)
		{
			LOGGER.info(" Multiple Docket 89: " + e.getMessage());
		}

		
		return new JsonObject().toString();
	}
}
