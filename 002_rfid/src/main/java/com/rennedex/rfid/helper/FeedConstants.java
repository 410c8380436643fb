/*
 * Holds the remote handheld API paths and a set of short string constants, and does startup wiring
 * through Spring. As a component it receives two repositories. Its getServerAddress bean reads the
 * "server" setting into the static site field that CommonsMethod's URL builders use, then sends a
 * startup keep-alive, and getVPSURL exposes the "vpsurl" setting as a bean. The @Value setter
 * copies feed.password into the static USER_PASSWORD, so static readers see these values only
 * after Spring has created the component and its beans.
 */
package com.rennedex.rfid.helper;

import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.SiteSettingRepository;
import com.rennedex.rfid.domain.Facility;
import com.rennedex.rfid.domain.SiteSetting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class FeedConstants {

	@Autowired
	SiteSettingRepository siteSettingsRepo;
	@Autowired
	FacilityRepository facilityRepo;

	public static final String Exits = "E";
	public static final String USER_AGENT = "Mozilla/5.0";
	public static final String urlProtocol = "https://";
	public static final String VPSurlAPI = "#{@getVPSURL}"; 

	public static final String userUrl = "/trackaware/handheldapi/user/getSensDockUsers";
	public static final String transactUrl = "/trackaware/handheldapi/transaction/";
	public static final String extraUrl = "/trackaware/handheldapi/extra";

	public static final String kaUrl = "/trackaware/handheldapi/keepalive";

	public static final String locUrl = "/trackaware/handheldapi/location";
	public static final String expUrl = "/trackaware/handheldapi/liscense/";
	public static final String facilityUrl = "/trackaware/handheldapi/location/facility";
	public static final String rpUrl = "/trackaware/handheldapi/readpoint/getByLoc";
	public static final String authUrl = "/trackaware/handheldapi/UCuserauth/";
	public static final String detailsUrl = "/trackaware/handheldapi/docketDetails/";


	// Loads the server address from the site settings and sends a startup keep-alive feed
	@Bean
	public  String getServerAddress() {
		// The results are used without null checks, so a setting named "server" and a facility
		// must exist, or bean creation and context startup fail.
		SiteSetting site =siteSettingsRepo.findByName("server");
		// Writing the static field here is what points every CommonsMethod URL getter at the
		// configured server.
		FeedConstants.site = site.getValue();
		Facility fac = facilityRepo.getOneFacility();
		 // The keep-alive carries the current time, formatted as yyyy-MM-dd HH:mm:ss, and the
		 // facility's name.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		SendFeed.sendKAFeed("startup", "support@vendor.example", "",  "",sdf.format(new Date()), fac.getName());

	    return site.getValue();
	}
	/**
	 * Bean method that reads the "vpsurl" setting; like getServerAddress, it needs that setting to
	 * exist.
	 */
	@Bean
	public  String getVPSURL() {
		SiteSetting site =siteSettingsRepo.findByName("vpsurl");
		
	    return site.getValue();
	}
	public static String site = "#{@getServerAddress}";
	public static final String USER_NAME = "handheldapi";
	// The password comes from the setting feed.password
	public static String USER_PASSWORD;
	@Value("${feed.password}")
	void setUserPassword(String password) {
		USER_PASSWORD = password;
	}
	public static final String EXPECTED_COUNT = "https://prod-02.australiaeast.logic.azure.com:443/workflows/WORKFLOW_ID/triggers/manual/paths/invoke";
	public static final String tmo ="";
	public static final String TIMEZONE = "timezone";
	public static final String PALLET = "Timegap (Sec)";
	public static final String RFIDLOCK = "Singualtion Time (Sec)";
	public static final String STRAY = "stray";
	public static final String ESTRAY = "estray";
	public static final String FEED_TAGDATA = "feed";
	public static final String POWERLEVEL = "power level";
	public static final String EPOWERLEVEL = "epower level";
	public static final String SENSITIVITY = "sensitivity";
	public static final String EXP_TOLERANCE = "tolerance";
	public static final String ORDER_CHECK = "order_check";
	public static final String CRON = "cron";
	public static final String TOTALCOUNT = "min_count_to_send";
	public static final String FALSEPOSITIVE = "false_positive_camera";
	public static final String FALSEPOSITIVERFID = "false_positive_rfid";
	public static final String START_RANGE = "start_range";
	public static final String END_RANGE = "end_range";
	

	/**
	 * Double-brace initialisation creates an anonymous HashMap subclass that maps e1 to e5 to 1 to
	 * 5. The field is final, but the map itself stays mutable.
	 */
	public static final HashMap<String, Integer> boxes = new HashMap<String, Integer>() {
		{
			put("e1", 1);
			put("e2", 2);
			put("e3", 3);
			put("e4", 4);
			put("e5", 5);

		}
	};
}
