/*
 * Accepts a JSON docket feed posted as the jsonData parameter and records it in three tables. Each
 * transfer gets a DocketDetails row, each new transfer number gets a Docket row, and each docket
 * gets a daily Summary count. An existing DocketDetails found by transfer number is updated only
 * if its issue date falls on today's Melbourne date; otherwise a new row and, when missing, its
 * Docket are created. After the loop, the last transfer's number and quantity drive the Summary
 * update. The response JSON holds the expected quantity and RefTo of the last transfer saved, or
 * is "{}" if none was.
 */
package com.rennedex.rfid.controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennedex.rfid.dao.DocketDao;
import com.rennedex.rfid.dao.DocketDetailsDao;
import com.rennedex.rfid.dao.ManualChangedDao;
import com.rennedex.rfid.dao.SiteSettingRepository;
import com.rennedex.rfid.domain.Docket;
import com.rennedex.rfid.domain.DocketDetails;
import com.rennedex.rfid.domain.SiteSetting;
import com.rennedex.rfid.domain.Summary;
import com.rennedex.rfid.helper.CommonsMethod;
import com.rennedex.rfid.helper.FeedConstants;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DocketDetailsController {
	@Autowired
	DocketDetailsDao docketDetailsDao;
	@Autowired
	DocketDao docketDao;
	@Autowired
	ManualChangedDao manualChangedDao;

	@Autowired
	SiteSettingRepository siteSettingsRepo;
	private static final Logger LOGGER = LoggerFactory.getLogger(DocketDetailsController.class);

	@RequestMapping(value = "docketDetailsStore", method = RequestMethod.POST)
	@ResponseBody
	public String docketDetailsStore(@RequestParam("jsonData") String jsonData) {
		// The "server" setting is copied into the static FeedConstants.site on every call. A null
		// result would throw here, before any parsing and outside any try.
		SiteSetting site = siteSettingsRepo.findByName("server");
		FeedConstants.site = site.getValue();
		LOGGER.info("Docket Accessing is : " + jsonData);

		// These are declared outside the try so the Summary step after the loop can use the values
		// of the last transfer parsed. transferQty stays "" if no transfer was read.
		String transferNo = "";
		String transferQty = "";
		String docket = "";
		boolean isMulti = false;
		String dockdoor = "";
		// Same-day checks below compare calendar dates in this zone. During standard time
		// (UTC+10), 13:00 UTC is 23:00 local and 15:00 UTC is 01:00 the next local day, so those
		// two times count as different days.
		TimeZone tz = TimeZone.getTimeZone("Australia/Melbourne");
		
		JsonObject res = new JsonObject();

		JsonParser parser = new JsonParser();
		// Parsing happens before the try, so malformed JSON or a non-object body throws out of the
		// handler instead of returning a result.
		JsonElement elem = parser.parse(jsonData);
		JsonObject feed = elem.getAsJsonObject();
		String refTo = "";
		// A missing key or wrong type anywhere in the feed throws inside this block. The error is
		// logged and processing jumps to the Summary step with whatever fields were read so far.
		try {
			JsonObject company = feed.get("company").getAsJsonObject();
			LOGGER.info(company.toString());
			String palletAccount = feed.get("palletacc").getAsString();
			isMulti = feed.get("multi").getAsBoolean();
			dockdoor = feed.get("dockdoor").getAsString();
			docket = feed.get("docket").getAsString();

			String companyCode = company.get("CompanyCode").getAsString();
			String companyName = company.get("CompanyName").getAsString();
			String customerTo = company.get("CustomerTo").getAsString();
			String customerToName = company.get("CustomerToName").getAsString();
			String customerFrom = company.get("CustomerFrom").getAsString();
			String customerFromName = company.get("CustomerFromName").getAsString();
			String refFrom = company.get("RefFrom").getAsString();
			refTo = company.get("RefTo").getAsString();
			company.get("IssueDate").getAsString();
			// Records are stamped with the server's current time, and later same-day checks
			// compare against this stamp.
			Date issueDate = new Date();

			JsonArray transfer = feed.get("transfers").getAsJsonArray();
			LOGGER.info("transfers" + transfer.toString());
			int count = 0;
			for (JsonElement o : transfer) {
				// A non-object array element throws ClassCastException. The outer catch then ends
				// the loop, leaving earlier transfers saved.
				JsonObject obj = (JsonObject) o;
				LOGGER.info(obj.toString());
				String materialCode = obj.get("MaterialCode").getAsString();
				String materialDesc = obj.get("MaterialDescription").getAsString();
				transferQty = obj.get("TransferQty").getAsString();
				String baseUnit = obj.get("BaseUnit").getAsString();
				String transferComment = obj.get("TransferComment").getAsString();
				// The normalised transfer number is the key for the DocketDetails lookup and for
				// the Docket and Summary rows.
				transferNo = CommonsMethod.removeLeadingZeros(obj.get("TransferNo").getAsString());
				LOGGER.info("Transfer No. " + transferNo);
				String itemStatus = obj.get("ItemStatus").getAsString();
				String transferItemNo = obj.get("TransferItemNo").getAsString();
				DocketDetails docketDetails = docketDetailsDao.findByDocket(transferNo);
				boolean createNewDocketDetails = false;
				if (docketDetails != null) {
					Calendar date1 = Calendar.getInstance();
					date1.setTimeZone(tz);
					Calendar date2 = Calendar.getInstance();
					date2.setTimeZone(tz);
					date2.setTime(docketDetails.getIssueDate());
					// Only a record issued on today's Melbourne date is overwritten in place. A
					// record from an earlier day is kept and a fresh one is created, so one
					// transfer number can gain several DocketDetails rows across days.
					if (DateUtils.isSameDay(date1, date2)) {
						docketDetails.setCompanyCode(companyCode);
						docketDetails.setCompanyName(companyName);
						docketDetails.setCustomerTo(customerTo);
						docketDetails.setCustomertoName(customerToName);
						docketDetails.setConsumerName(customerFromName);
						docketDetails.setConsumerFrom(customerFrom);
						docketDetails.setRefFrom(refFrom);
						docketDetails.setRefTo(refTo);
						docketDetails.setRefno(transferNo);
						docketDetails.setIssueDate(issueDate);
						docketDetails.setMaterialCode(materialCode);
						docketDetails.setMaterialDesc(materialDesc);
						// parseInt throws on a blank or non-numeric TransferQty, so this record is
						// not saved and the remaining transfers are skipped.
						docketDetails.setTransferQty(Integer.parseInt(transferQty));
						res.addProperty("excepted",transferQty);
						res.addProperty("refTo",refTo);
						
						docketDetails.setBaseUnit(baseUnit);
						docketDetails.setTransferComment(transferComment);
						docketDetails.setItemStatus(itemStatus);
						docketDetails.setTransferitemno(transferItemNo);
						if (transferNo != null)
							docketDetails.setDocket(transferNo);
						else
							docketDetails.setDocket(docket);
						if (palletAccount != null)
							docketDetails.setPalletacct(palletAccount);
						docketDetails = docketDetailsDao.save(docketDetails);

					} else {
						
						createNewDocketDetails = true;
					}
					
				} else {
					
					createNewDocketDetails = true;
				}
				if (createNewDocketDetails) {
					DocketDetails dd = new DocketDetails();
					dd.setCompanyCode(companyCode);
					dd.setCompanyName(companyName);
					dd.setCustomerTo(customerTo);
					dd.setCustomertoName(customerToName);
					dd.setConsumerName(customerFromName);
					dd.setConsumerFrom(customerFrom);
					dd.setRefFrom(refFrom);
					dd.setRefTo(refTo);
					dd.setRefno(transferNo);
					dd.setIssueDate(issueDate);
					dd.setMaterialCode(materialCode);
					dd.setMaterialDesc(materialDesc);
					dd.setTransferQty(Integer.parseInt(transferQty));
					res.addProperty("excepted",transferQty);
					res.addProperty("refTo",refTo);
					
					dd.setBaseUnit(baseUnit);
					dd.setTransferComment(transferComment);
					dd.setItemStatus(itemStatus);
					dd.setTransferitemno(transferItemNo);
					if (transferNo != null)
						dd.setDocket(transferNo);
					else
						dd.setDocket(docket);
					if (palletAccount != null)
						dd.setPalletacct(palletAccount);
					dd = docketDetailsDao.save(dd);

					if (transferNo == null)
						transferNo = docket;
					// Save in Docket
					try {
						// A Docket is created only when none exists for this transfer number, and
						// it is linked to the details just saved. An existing Docket keeps its
						// original details link.
						Docket doc = docketDao.findByDocket(transferNo);
						if (doc == null) {
							doc = new Docket();
							doc.setDocket(transferNo);
							doc.setState(0);
							doc.setDocketDetails(dd);
							docketDao.save(doc);
						}
					} catch (Exception e) {

					}
					
					
					count = 2;
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}

				
		// The Summary step runs even after a failure in the loop. It is keyed on the last transfer
		// number or, if none was read, on the docket field.
		try {
			if (StringUtils.isBlank(transferNo))
				transferNo = docket;
			Summary s = manualChangedDao.getByDocketTime(transferNo);
			Calendar date1 = Calendar.getInstance();
			date1.setTimeZone(tz);
			Calendar date2 = Calendar.getInstance();
			date2.setTimeZone(tz);
			boolean createnew = false;
			if (s != null) {
				date2.setTime(s.getDate());
				if (DateUtils.isSameDay(date1, date2)) {
					int sCounttmp = s.getCount();
					// Adds this feed's quantity to today's running count: a stored count of 10
					// plus TransferQty "5" saves 15. A blank transferQty makes parseInt throw, and
					// the count is left unchanged.
					sCounttmp += Integer.parseInt(transferQty);
					s.setCount(sCounttmp);
					manualChangedDao.save(s);
				} else
					createnew = true;
			} else
				createnew = true;

			if (createnew) {
				Summary summary = new Summary();

				// A new Summary falls back to a count of 0 when no quantity was parsed.
				if (transferQty != null && !StringUtils.isBlank(transferQty))
					summary.setCount(Integer.parseInt(transferQty));
				else
					summary.setCount(0);
				summary.setDate(new Date());
				summary.setDocket(transferNo);
				summary.setIsmulti(isMulti);
				summary.setPalletinfo(new JsonObject().toString());
				summary.setProcessed(false);
				summary.setDockdoor(dockdoor);
				summary.setOrdernumber(refTo);
				summary.setPalletinfo("");
				// saveAndFlush writes the row to the database at once, so the getByDocketTime
				// query that follows can see it.
				summary = manualChangedDao.saveAndFlush(summary);
				s = manualChangedDao.getByDocketTime(transferNo, 0);

			}

		} catch (Exception de) {
			LOGGER.info("265 DDC: " + de.getMessage());
		}

		return res.toString();
	}
}
