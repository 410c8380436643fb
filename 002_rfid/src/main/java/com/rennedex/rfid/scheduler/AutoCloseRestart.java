/*
 * A scheduled Spring job that closes the reader sessions returned by getByGroup(1, true) and then
 * restarts reading on their dock doors. The first pass counts pallets for each distinct docket
 * into the docknames map and marks every session as not reading. After a five-second pause, a
 * second pass deletes those sessions. For each docket, it then either sends a feed (plus docket
 * details once the count reaches min_count_to_send) or, if no DocketDetails row exists, saves a
 * closed Summary. Finally it starts a reader task on every device at that dock door under a new
 * "VPS" docket taken from the persisted counter setting, and records an "arrive" CameraData row.
 */
package com.rennedex.rfid.scheduler;

import com.google.gson.JsonArray;
import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.dao.DevicesRepository;
import com.rennedex.rfid.dao.DocketDetailsDao;
import com.rennedex.rfid.dao.EruleDao;
import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.KeepaliveDao;
import com.rennedex.rfid.dao.LocationRepository;
import com.rennedex.rfid.dao.ManualChangedDao;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.dao.RulesCountDao;
import com.rennedex.rfid.dao.SiteSettingRepository;
import com.rennedex.rfid.dao.TagDataRepository;
import com.rennedex.rfid.domain.CameraData;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.DocketDetails;
import com.rennedex.rfid.domain.Erules;
import com.rennedex.rfid.domain.Facility;
import com.rennedex.rfid.domain.Keepalive;
import com.rennedex.rfid.domain.Location;
import com.rennedex.rfid.domain.ReaderStatus;
import com.rennedex.rfid.domain.SiteSetting;
import com.rennedex.rfid.domain.Summary;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class AutoCloseRestart {

private static final Logger LOGGER = LoggerFactory.getLogger(AutoCloseRestart.class);

	@Autowired
	ManualChangedDao mc;	
	@Autowired
	ReaderStatusRepository rsr;
	@Autowired
	DevicesRepository dr;
	@Autowired
	FacilityRepository facilityRepo;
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
	@Autowired
	DocketDetailsDao docketDetailsDao;
	@Autowired
	LocationRepository locRepo;
	@Autowired
	RulesCountDao ruleCountDao;
	@Autowired
	KeepaliveDao keepaliveDao;
	@Autowired
	EruleDao eruleDao;

	/**
	 * Age limit in hours for the session-age checks; being public and static, it is shared by
	 * every instance and writable from other classes.
	 */
	public static int restartTime = 24;
	@Bean
	public String getCronValue() {
		SiteSetting site = siteSettingsRepo.findByName("cron");
		return site.getValue();
	}

	/**
	 * The cron expression is taken from the getCronValue bean, so it is fixed when that bean is
	 * created.
	 */
	@Scheduled(cron = "#{@getCronValue}")
	public void freeReaders() {

		// Starts as "None", is overwritten by each session's dock door and by any keepalive record
		// found, and is passed to the Impinj reader's init.
		String keepalive_dockdoor = "None";
		
		LOGGER.info("Calling Auto Close Reader");
		List<ReaderStatus> list = rsr.getByGroup(1, true);

		// Pallets whose tag count is at or below estray are ignored; a missing or unparsable
		// setting leaves it at 50.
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

		// Time zone does not affect the elapsed-time arithmetic, which uses epoch milliseconds;
		// the set/get round trip just yields the same instant.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Maps each docket to its pallet account, user, dock door, read point, count and start
		// time; its keys drive every later loop.
		HashMap<String, HashMap<String, String>> docknames = new HashMap<>();

		Iterator<ReaderStatus> it1 = list.iterator();

		// Ensures the e-rules are loaded only while handling the first session.
		int c = 0;
		String docket = "";
		String stype = "";

		int qty = 0;
		// elist holds the rule thresholds (cqty) and eMap maps each threshold to the quantity
		// counted in its place; with duplicate cqty values, eMap keeps the last quantity.
		List<Integer> elist = new ArrayList<>();
		HashMap<Integer, Integer> eMap = new HashMap<>();
		while (it1.hasNext()) {
			ReaderStatus rs = it1.next();
			keepalive_dockdoor = rs.getDevice().getDockdoor();
			docket = rs.getDocket();
			cal.setTime(rs.getStartTime());
			Date date1 = cal.getTime();
			cal.setTime(new Date());
			Date date2 = cal.getTime();

			long diffInMillies = Math.abs(date2.getTime() - date1.getTime());
			// Truncates to whole hours, e.g. 5,400,000 ms becomes 1.
			long diff = TimeUnit.HOURS.convert(diffInMillies, TimeUnit.MILLISECONDS);
			if (diff < restartTime) {

			}
			if (c == 0) {

				Location l = locRepo.findByReadPoint(rs.getDevice().getReadpoint());
				stype = l.getStype();

				ruleCountDao.findByTagType(stype);
				List<Erules> eRules = eruleDao.findAll();

				for (Erules erule : eRules) {
					elist.add(erule.getCqty());
					eMap.put(erule.getCqty(), erule.getQty());
				}

				// Ascending order makes the first threshold at or above a count the smallest such
				// threshold.
				Collections.sort(elist);

				LOGGER.info(" RulesCount Quantity is :  " + elist);

				c++;
			}

			// Each docket is counted only once, even if several readers share it
			if (!docknames.containsKey(docket)) {
				long tmp_count = 0;
				// Each row's element 1 is a BigInteger tag count for one pallet seen at this dock
				// door since the session started.
				List<Object[]> obj_tmp = tagDataRepo.getPalletsByDockdoor(rs.getDevice().getDockdoor(),
						rs.getStartTime(), 0);
				for (Object[] tuples : obj_tmp) {
					long l = ((BigInteger) tuples[1]).longValue();
					// Example with estray 50 and rules {60→48, 100→96}: 40 is skipped, 55 adds 48,
					// 120 matches no threshold and adds 120, giving 168.
					if (l > estray) {
						// A count within an e-rule's limit is replaced by that rule's quantity
						boolean mem_flag = false;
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

				HashMap<String, String> tmp = new HashMap<String, String>();
				tmp.put("palletAccount", rs.getPalletacc());
				tmp.put("palletdocket", rs.getPalletdocket());
				tmp.put("user", rs.getUser());
				tmp.put("dockdoor", rs.getDevice().getDockdoor());
				tmp.put("code", rs.getDevice().getReadpoint());
				tmp.put("count", String.valueOf(tmp_count));
				// Stored as an epoch-millisecond string and parsed back with Long.parseLong when
				// the feed is sent.
				tmp.put("time", String.valueOf(rs.getStartTime().getTime()));
				docknames.put(rs.getDocket(), tmp);

			}

			// The session is marked not reading and saved before the pause; the same objects are
			// deleted in the second pass.
			rs.setReading(0);
			rsr.save(rs);

		}
		int interval = 60000;
		int threshold = 10;

		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
		}

		// Its text, "[]", becomes the session id of each restarted ReaderStatus.
		JsonArray jArray = new JsonArray();
		String sessionsid = jArray.toString();
		it1 = list.iterator();

		while (it1.hasNext()) {

			ReaderStatus rs = it1.next();

			sessionsid = rs.getSessionid();

			cal.setTime(rs.getStartTime());
			Date date1 = cal.getTime();
			cal.setTime(new Date());
			Date date2 = cal.getTime();

			long diffInMillies = Math.abs(date2.getTime() - date1.getTime());
			long diff = TimeUnit.HOURS.convert(diffInMillies, TimeUnit.MILLISECONDS);
			if (diff < restartTime) {

			}

			Set<String> allDockets = docknames.keySet();
			// Every session whose docket got an entry in docknames in the first pass is deleted
			// here.
			if (allDockets != null && allDockets.size() > 0 && allDockets.contains(rs.getDocket())) {
				rsr.delete(rs);
			}

		}

		// The facility's device type decides which reader implementation is started below.
		Facility fac = facilityRepo.getOneFacility();

		String pallet_time = "10";
		double power_level = 30;
		double sensitivity = -30;
		float singulation = 20;
		int totalCheck = 0;
		int start_range = 0;
		int end_range = 0;
		// Seed for the "VPS" docket names; it is incremented and written back to the "counter"
		// setting once per docket.
		long counter = 4444444L;

		// A parse failure ends this loop, so any setting not yet reached keeps its default.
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
			LOGGER.info("Error Reading Site Settings " + e.getMessage());
		}

		Calendar now = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		now.setTimeZone(tz);

		for (String key : docknames.keySet()) {

			// Lookup first uses the key's first space-separated token, e.g. "D12 B" looks up
			// "D12", and falls back to the full key.
			String[] tmp_key = key.split(" ");
			String dock_details = key;
			if (tmp_key.length > 1) {
				dock_details = tmp_key[0];
			}
			// Exceptions in this block are swallowed, so the device restart below still runs for
			// this docket.
			try {
				String tmp = "VPS" + counter;
				DocketDetails docketDetails = docketDetailsDao.findByDocket(dock_details);
				if (docketDetails == null) {
					docketDetails = docketDetailsDao.findByDocket(key);
				}
				if (docketDetails != null) {

					try {
						// The reference falls back to the current "VPS" name when the docket has
						// no refTo; the count is passed both as text and as an int.
						SendFeed.sendFeed(key,
								(docketDetails.getRefTo() != null ? docketDetails.getRefTo() : tmp), key, "1",
								"11", docknames.get(key).get("code"), (docknames.get(key).get("count") + ""),
								Integer.parseInt(docknames.get(key).get("count")), 0.0, now.getTimeInMillis(),
								Long.parseLong(docknames.get(key).get("time")), "Auto Close",
								docknames.get(key).get("user"), "Docket", totalCheck);

					} catch (Exception e) {
						LOGGER.info("Auto Close of " + key + ", feed not sent: " + e.getMessage());
					}
					int tmp_c = Integer.parseInt(docknames.get(key).get("count"));
					// With the default totalCheck of 0, any count sends the docket details.
					if (tmp_c >= totalCheck) {
						SendFeed.sendDocketDetails(Integer.toString(docketDetails.getTransferQty()),
								docketDetails.getConsumerFrom(), docketDetails.getConsumerName(),
								Long.toString(docketDetails.getIssueDate().getTime()), docketDetails.getMaterialCode(),
								docketDetails.getMaterialDesc(), docketDetails.getRefTo(), key,
								docketDetails.getPalletacct(), docketDetails.getRefFrom());
					}
				} else {

					try {
						// Without docket details, the docket is recorded as a stopped, processed
						// and approved Summary; the second setIsapproved call leaves it true.
						Summary sum = new Summary();
						sum.setCount(Integer.parseInt(docknames.get(key).get("count")));
						sum.setDate(now.getTime());
						sum.setDockdoor(docknames.get(key).get("dockdoor"));
						sum.setDocket(key);
						sum.setFinalprocess(true);
						sum.setProcessed(true);
						sum.setIsapproved(false);
						sum.setOrdernumber(key);
						sum.setIsmulti(false);
						sum.setIsstop(true);
						sum.setIsapproved(true);

						sum.setRerun(true);
						mc.save(sum);

					} catch (Exception e) {
						LOGGER.info("Auto Close of " + key + ", summary not saved: " + e.getMessage());
					}

					try {
						SendFeed.sendFeed(key, key, key, "1", "11", docknames.get(key).get("code"),
								(docknames.get(key).get("count") + ""),
								Integer.parseInt(docknames.get(key).get("count")), 0.0, now.getTimeInMillis(),
								Long.parseLong(docknames.get(key).get("time")), "Auto Close",
								docknames.get(key).get("user"), "Docket", totalCheck);

					} catch (Exception e) {

					}

				}

			} catch (Exception e) {

			}

			// Every device registered at the docket's dock door is restarted.
			List<Devices> lis = dr.findDeviceBydockDoor(docknames.get(key).get("dockdoor"));
			TagUniqueHelper tuh = new TagUniqueHelper();
			String readPoint = "";
			// Taken before the increment, so counter 4444444 gives "VPS4444444" and the stored
			// setting becomes 4444445.
			String tmp = "VPS" + counter;
			try {
				counter = counter + 1;
				// If the setting is missing, the exception is swallowed, but the in-memory counter
				// still advances for the next docket.
				SiteSetting site = siteSettingsRepo.findByName("counter");
				site.setValue(counter + "");
				siteSettingsRepo.save(site);
			} catch (Exception e) {

			}
			for (Devices device : lis) {
				try {
					readPoint = device.getReadpoint();
					LOGGER.info("Auto Restart Device is : " + device.getDeviceName());
					boolean keepalive_active = false;

					try {
						// interval, threshold, keepalive_active's inputs and keepalive_dockdoor
						// live at method level, so a device without a record gets the values left
						// by an earlier device, or the defaults 60000 and 10.
						Keepalive keepalive_tmp = keepaliveDao.findByType("reader", device.getIp());

						if (keepalive_tmp != null) {
							// Converts minutes to milliseconds, e.g. 5 becomes 300000.
							interval = keepalive_tmp.getKainterval() * 60 * 1000;
							threshold = keepalive_tmp.getKathreshold();
							keepalive_active = true;
							keepalive_dockdoor=keepalive_tmp.getDockdoor();
							
							keepalive_tmp.setAutorestart(true);
							keepalive_tmp.setKadate(new Date());
							keepaliveDao.save(keepalive_tmp);

						}
					} catch (Exception e) {

					}

					boolean isError = false;

					// IMPINJ, in any case, runs a context bean through the task executor; any
					// other type starts a ReadingTag thread directly.
					if (fac.getDeviceType().getType().equalsIgnoreCase("IMPINJ")) {

						ImpnjReadingTag rd = (ImpnjReadingTag) applicationContext.getBean("impnjReadingTag");
						// init must run before execute because it hands the reader its docket,
						// device, settings and keepalive values.
						rd.init(tmp, device.getIp(), device.getReadpoint(), docknames.get(key).get("dockdoor"),
								rsr, device, docknames.get(key).get("user"), tagDataRepo, pallet_time, power_level, tuh,
								sensitivity, keepalive_dockdoor, interval,  threshold, keepalive_active);
						taskExecutor.execute(rd);
						isError = rd.isError;
					} else {

						ReadingTag rd = new ReadingTag(tmp, device.getIp(), device.getReadpoint(),
								docknames.get(key).get("dockdoor"), rsr);
						rd.start();
					}
					if (!isError) {

						// The replacement session carries the new "VPS" docket and the closed
						// session's user, pallet docket and pallet account, starting at the
						// current time.
						ReaderStatus rStatus = new ReaderStatus();
						rStatus.setDevice(device);
						rStatus.setDocket(tmp);
						rStatus.setReading(1);
						rStatus.setStartTime(now.getTime());
						rStatus.setIdleTime(now.getTime());
						rStatus.setUser(docknames.get(key).get("user"));
						rStatus.setPalletdocket(docknames.get(key).get("palletdocket"));
						rStatus.setAcrdock(true);
						rStatus.setSessionid(jArray.toString());
						rStatus.setPalletacc(docknames.get(key).get("palletAccount"));
						rsr.save(rStatus);
					}

				} catch (Exception e) {
					LOGGER.info("Auto Restart of " + device.getDeviceName() + " failed: " + e.getMessage());
				}

			}

			try {
				now = Calendar.getInstance();
				tz = TimeZone.getTimeZone("UTC");
				now.setTimeZone(tz);
				String tag = Long.toString(System.currentTimeMillis());
				CameraData sd = new CameraData();
				// readPoint holds the last device's read point, or "" if the dock door had no
				// devices.
				sd.setReadpoint(readPoint);
				// The current epoch millisecond string doubles as tag, container and order number.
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

	}

}
