/*
 * Manages reader device addresses per dock door and serves the pages and JSON used to set them up.
 * Two stores are used: ipsettings keeps a list in a local JSON file keyed by address, while the
 * other endpoints read and write Devices through DevicesRepository. getIPS builds the
 * {"dock":[...]} reply that the load, remove and save endpoints return for one dock door.
 * discoverIP pairs the door's read point codes with scanned addresses not yet registered, and the
 * ipsettings page passes read point codes grouped by location to its view as JSON.
 */
package com.rennedex.rfid.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.rennedex.rfid.dao.ChannelReadPointRepository;
import com.rennedex.rfid.dao.DeviceTypeRepository;
import com.rennedex.rfid.dao.DevicesRepository;
import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.LocationRepository;
import com.rennedex.rfid.dao.ReaderStatusRepository;
import com.rennedex.rfid.domain.ChannelReadPoint;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.Facility;
import com.rennedex.rfid.domain.Location;
import com.rennedex.rfid.helper.CommonsMethod;
import com.rennedex.rfid.helper.IPAddressHelper;
import com.rennedex.rfid.helper.ScannedIPAddress;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class IpsettingsController {

	private static final Logger LOGGER = LoggerFactory.getLogger(IpsettingsController.class);

	@Autowired
	DevicesRepository dr;
	@Autowired
	ReaderStatusRepository readerStatusRepo;
	@Autowired
	DeviceTypeRepository dTR;
	@Autowired
	FacilityRepository facilityRepo; 


	@Autowired
	ChannelReadPointRepository channelReadPointRepository;
	@Autowired
	LocationRepository locationRepository;

	//Device type from the application configuration
	@Value("${device.type}")
	String property;

	/**
	 * Six fixed entries with ids 1 to 6, all tagged "dockdoor1".
	 */
	List<IPAddressHelper> ips = new ArrayList<IPAddressHelper>(Arrays.asList( new IPAddressHelper(1, "169.254.123.73", "D53 LTop", "dockdoor1"), 
			new IPAddressHelper(2, "169.254.53.13", "D53 RTop", "dockdoor1"), 
			new IPAddressHelper(3, "169.254.55.166", "D53 LMiddle", "dockdoor1"), 
			new IPAddressHelper(4, "169.254.53.87", "D53 RMiddle", "dockdoor1"),
			new IPAddressHelper(5, "169.254.123.152", "D53 LBottom", "dockdoor1"), 
			new IPAddressHelper(6, "169.254.119.176", "D53 RBottom", "dockdoor1")
			));
	/**
	 * Relative path, so java.io.File resolves it against the process working directory.
	 */
	String path = "appconfig.json";



	/**
	 * Appends one entry to the JSON file unless its address is already saved, then returns the
	 * full list. synchronized keeps two requests in this instance from each reading the old list
	 * and overwriting the other's write.
	 */
	@RequestMapping(value = "/ipsettingsConfig", method = RequestMethod.POST)
	@ResponseBody
	public synchronized List<IPAddressHelper> ipsettings(@RequestParam(value="idocket", required=true) String docket, @RequestParam(value="ipname", required=true) String name, @RequestParam(value="ip", required=true) String ip) {
		LOGGER.info("INIPSETTINGS ");
		Gson gson = new Gson();


		List<IPAddressHelper> savedIps = null;
		File file = new File(path);
		try {
			// Creating the file first lets the FileReader below open it; an empty new file makes
			// Gson return null, which the null check below replaces with an empty list.
			if (file.createNewFile()){
				LOGGER.info("File has been created.");
			}else{
				LOGGER.info("File already exists." + file.getAbsolutePath());
			}
		} catch (IOException e1) {
			// If creation fails the file may still be absent, and the FileReader then throws,
			// which surfaces as UncheckedIOException.
			e1.printStackTrace();
		}

		try (Reader reader = new FileReader(file)) {

			// Convert JSON File to Java Object
			Type listType = new TypeToken<ArrayList<IPAddressHelper>>() {
			}.getType();
			savedIps = gson.fromJson(reader, listType);

		} catch (IOException e) {
			// the saved entries could not be read: rewriting the file would lose them
			throw new UncheckedIOException(e);
		}

		if(savedIps == null) {
			savedIps = new ArrayList<IPAddressHelper>(); 
		}
		boolean isNew = true;
		LOGGER.info("DocketVale: " + docket);
		LOGGER.info(""+savedIps.size() + " Name:"+name + " ip:"+ip);
		// The id is the next position: with 3 saved entries the new one gets id 4. It is only
		// stored if the address turns out to be new.
		IPAddressHelper obj = new IPAddressHelper(savedIps.size()+1, ip, name, docket);

		// Duplicates are matched on address alone, ignoring case; a matching entry keeps its old
		// name and docket, and nothing is written.
		for(IPAddressHelper saved : savedIps) {
			if(saved.getIpaddress().equalsIgnoreCase(ip)) {
				isNew= false;
				break;
			}
		}
		if(isNew) {
			savedIps.add(obj);
			gson = new GsonBuilder().create();
			try {
				// FileWriter truncates the file, so the whole list is rewritten each time.
				try (Writer writer = new FileWriter(file)) {
					//Convert Java Object to JSON File
					gson.toJson(savedIps, writer);
					writer.flush();
				}
			} catch (JsonIOException | IOException e) {
				// A write failure is only logged, so the returned list can include an entry that
				// was not persisted.
				LOGGER.info("163 IPSetting Controller: " + e.getMessage());
			}
		}
		return savedIps;
	}

	@RequestMapping(value = "/ipsettingsload", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public String ipFetch(@RequestParam(value="dockdoor", required=true) String dockdoor){
		LOGGER.info(""+dockdoor+": Loadnig  IP");
		return getIPS(dockdoor);
	}

	/**
	 * Returns {"dock":[{id, rp, name, ip, dockdoor, dockdoorCode}, ...]} for the devices the
	 * repository finds for the door; with none found it returns {"dock":[]}.
	 */
	public String getIPS(String dockdoor) {
		List<Devices> device = dr.findDeviceBydockDoor(dockdoor);
		LOGGER.info(""+device.size());
		JsonArray jArr = new JsonArray();
		for(Devices d : device) {
			LOGGER.info(""+d.getDockdoor()+" --> " +dockdoor);
			JsonObject obj = new JsonObject();
			LOGGER.info("", d.getId());
			obj.add("id", new JsonPrimitive (d.getId()));
			obj.add("rp",new JsonPrimitive(d.getReadpoint()));
			obj.add("name", new JsonPrimitive( d.getDeviceName()) );
			obj.add("ip",new JsonPrimitive( d.getIp()) );
			obj.add("dockdoor",new JsonPrimitive( d.getDockdoorName()) );
			obj.add("dockdoorCode",new JsonPrimitive( d.getDockdoor()) );
			jArr.add(obj);
		}
		JsonObject obj = new JsonObject();
		obj.add("dock", jArr);
		return obj.toString();
	}
	/**
	 * The "id" parameter is looked up as a device address. When no device matches, nothing is
	 * deleted but the door's current list is still returned.
	 */
	@RequestMapping(value = "/ipsettingsRemove", method = RequestMethod.POST)
	@ResponseBody
	public String ipRemove(@RequestParam(value="id", required=true) String ip, @RequestParam(value="dockdoor", required=true) String dockdoor) {
		LOGGER.info("Remove ");
		Devices device = dr.findDeviceByip(ip);
		if (device != null)
			dr.delete(device);
		return getIPS(dockdoor);
	}

	/**
	 * Renders the discovery page with the map that CommonsMethod.freeDockDoors builds from the
	 * single facility and its locations.
	 */
	@RequestMapping(value = "/discover", method = { RequestMethod.POST, RequestMethod.GET })
	String discoverDevices(ModelMap model) {

		Facility fac = facilityRepo.getOneFacility();
		List<Location> loc = locationRepository.findByFacility(fac.getName());
		HashMap<String, String> data = CommonsMethod.freeDockDoors(null,fac.getName(), loc);

		model.put("loc", data);
		return "devicesetup/ipindex";
	}
	/**
	 * Replies with {"rp":[...], "ip":[...]}. Each half has its own try, so a failure drops only
	 * its key and the other half is still sent.
	 */
	@RequestMapping(value = "/discoverip", method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	String discoverIP(@RequestParam(value="dockdoor", required=true) String dockdoor, @RequestParam(value="filter", required=false) String filter) {
		LOGGER.info("In HERE");
		JsonObject outer = new JsonObject();
		
		try {
			List<ChannelReadPoint> tmp = channelReadPointRepository.findByDockDoor(dockdoor);
			JsonArray code = new JsonArray();
			for(ChannelReadPoint obj : tmp) {
				// String concatenation turns each code into text, and a null code becomes "null".
				String tp = ""+obj.getCode();
				code.add(new JsonPrimitive (tp));
			}
			outer.add("rp", code);
			
		}catch(Exception e) {
			LOGGER.info("261 IPSEtting Controller: " + e.getMessage());
		}
		
		List<Devices> dev = dr.findAll();
		JsonArray ips = new JsonArray();
		try {
			ArrayList<String> tmplis = ScannedIPAddress.getScannedIP(filter);

			for (Devices ip : dev) {
				// Drops addresses already registered: a scan of [a, b, c] with b saved on a device
				// leaves [a, c]. remove takes out only the first occurrence, so an address the
				// scan lists twice keeps one copy.
				if (tmplis.contains(ip.getIp())) {
					tmplis.remove(ip.getIp());
				}
			}

			for (String ip : tmplis) {
				ips.add(new JsonPrimitive(ip));
			}
			outer.add("ip", ips);
		} catch (Exception e) {
			LOGGER.info("IPSetting Controller, scan failed: " + e.getMessage());
		}

		return outer.toString();
	}
	/**
	 * Each call saves a new Devices row without checking for an existing address, then returns the
	 * list for dockdoor, not dockdoorN. Any exception yields {"msg":"Error!"}.
	 */
	@RequestMapping(value = "/saveip", method = RequestMethod.POST)
	@ResponseBody
	String saveIP(@RequestParam(value="dockdoor", required=true) String dockdoor, @RequestParam(value="name", required=true) String name, @RequestParam(value="ip", required=true) String ip, @RequestParam(value="rp", required=true) String rp, @RequestParam(value="dockdoorN", required=true) String dockdoorN) {
		try {

			Devices device = new Devices();
			device.setDeviceName(name);
			device.setDockdoor(dockdoor);
			device.setIp(ip);
			device.setReadpoint(rp);
			device.setDockdoorName(dockdoorN);
			dr.save(device);
			return  getIPS(dockdoor);
		}catch(Exception e) {
			LOGGER.info("293 IPSetting Controller: " + e.getMessage());
			return "{\"msg\":\"Error!\"}" ;
		}
	}

	/**
	 * The label is set on the loaded entity and also written through updateLabel keyed by eid,
	 * which runs even when no device was found.
	 */
	@PostMapping("/changeIPLabel")
	public String editLabel(@RequestParam(value="eLabel", required=false) String elabel,@RequestParam(value="eid", required=false) String eid, ModelMap model,HttpServletRequest request) {

		Devices device = dr.findDeviceByip(eid);
		LOGGER.info("device is not null"+device);
		if (device != null)
			device.setDeviceName(elabel);
		dr.updateLabel(elabel,eid);
		return "redirect:ipsettings";
	}





	/**
	 * Builds the settings page; any exception while loading sends the user to the login view
	 * instead.
	 */
	@GetMapping("/ipsettings")
	public String ip(@RequestParam(value="q", required=false) String dock, @RequestParam(value="name", required=false) String name, ModelMap model,HttpServletRequest request) {


		try {
			readerStatusRepo.findAll();
			//Setup the facility
			Facility fac = facilityRepo.getOneFacility();
			//Setup Location
			List<Location> loc = locationRepository.findByFacility(fac.getName());
			HashMap<String, String> data = CommonsMethod.devicesData(loc);
			List<ChannelReadPoint> lisReadPoints = channelReadPointRepository.getByDeviceFilter();
			model.put("loc", data);
			JsonObject obj = new JsonObject();
			HashMap<String,List<String>> tmpRp = new HashMap<String,List<String>>();

			// Groups codes by location: A and B at L1 and C at L2 give
			// {"L1":["A","B"],"L2":["C"]}, which Gson then serialises for the view.
			for(ChannelReadPoint rp : lisReadPoints) {
				if(tmpRp.containsKey(rp.getLocation())) {
					List<String> tmp = tmpRp.get(rp.getLocation());
					tmp.add(rp.getCode());
					tmpRp.put(rp.getLocation(),tmp);
				}else {
					List<String> tmp = new ArrayList<String>();
					tmp.add(rp.getCode());
					tmpRp.put(rp.getLocation(),tmp);
				}
			}
			GsonBuilder gsonMapBuilder = new GsonBuilder();
			Gson gsonObject = gsonMapBuilder.create();
			String readpointsJson = gsonObject.toJson(tmpRp);
			model.put("readpoints", readpointsJson);


			try {
				// Unboxing throws when "red" is absent, falling back to the request parameters
				int red = (Integer) model.get("red");
				// With "red" present, the dock, name and scans values already in the model are
				// kept and the request parameters are ignored.
				model.put("dock", model.get("dock"));
				model.put("name", model.get("name"));
				model.put("scans", model.get("scans"));

			} catch (Exception e) {
				model.put("dock", dock);
				model.put("name", name);
				model.put("scans", model.get("scans"));
			}
			return "ipsettings";
		} catch (Exception e) {
			LOGGER.info("IPSetting Controller: " + e.getMessage());
			return "login";
		}

	}
}
