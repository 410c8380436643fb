/*
 * Creates sample reader data for a dock door on request. populate looks up the tag type and the
 * dock door's channel read point. The both parameter then picks what to save: "camera" saves one
 * CameraData row, "both" saves qty TagData rows and, ten seconds later, one CameraData row, and
 * any other value saves only qty TagData rows. The reply is a small JSON message saying whether
 * the docket's data was stored.
 */
package com.rennedex.rfid.controller.api;

import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.dao.ChannelReadPointRepository;
import com.rennedex.rfid.dao.DevicesRepository;
import com.rennedex.rfid.dao.TagDataRepository;
import com.rennedex.rfid.dao.TagTypeDao;
import com.rennedex.rfid.domain.CameraData;
import com.rennedex.rfid.domain.ChannelReadPoint;
import com.rennedex.rfid.domain.Devices;
import com.rennedex.rfid.domain.TagData;
import com.rennedex.rfid.domain.TagType;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/handheldapi/testapi/populate/**")
public class TestDataApiController {

	@Autowired
	CameraDataDao cameraDataDao;

	@Autowired
	TagDataRepository tagDataRepo;

	@Autowired
	ChannelReadPointRepository channelReadPointRepo;

	@Autowired
	TagTypeDao tagTypeDao;

	@Autowired
	DevicesRepository deviceRepo;

	@RequestMapping(method = { RequestMethod.POST, RequestMethod.GET })
	@ResponseBody
	public String populate(@RequestParam("pallet") String pallet, @RequestParam("docket") String docket,
			@RequestParam("qty") String qty, @RequestParam("dockdoor") String dockdoor,
			@RequestParam("both") String both, @RequestParam("tagType") String tagType) {

		// Any exception, including a non-numeric qty, is printed and answered with the Not Stored
		// message rather than an error status.
		try {
			List<Devices> devices = deviceRepo.findDeviceBydockDoor(dockdoor);
			Devices device = null;
			for (Iterator<Devices> iterator = devices.iterator(); iterator.hasNext();) {
				Devices dev = iterator.next();
				device = dev;
				break;
			}

			TagType type = tagTypeDao.findByType(tagType);
			Random random = new Random();
			// crp is only dereferenced in the camera and both branches, so a null read point fails
			// only those modes.
			ChannelReadPoint crp = channelReadPointRepo.getByLocCode(dockdoor);
			if (both.equalsIgnoreCase("camera")) {
				CameraData cd = new CameraData();
				// Container, order number, pallet and tag are random numbers from 0 to 999 as
				// strings. They ignore the pallet and docket parameters and can repeat between
				// calls.
				cd.setContainer(random.nextInt(1000) + "");
				cd.setEtime(new Date());
				cd.setOrdernum(random.nextInt(1000) + "");
				cd.setPallet(random.nextInt(1000) + "");
				cd.setQty(Integer.parseInt(qty));
				cd.setReadpoint(crp.getCode());
				cd.setStatus("tender");
				cd.setStime(new Date());
				cd.setTag(random.nextInt(1000) + "");
				cd.setTagType(type);
				cameraDataDao.save(cd);
			} else if (both.equalsIgnoreCase("both")) {
				// qty is parsed on each pass, and 0 or a negative value saves no tag rows. For
				// example, qty "3" saves three rows with random EPCs from 0 to 999, which may
				// repeat.
				for (int i = 0; i < Integer.parseInt(qty); i++) {

					TagData tds = new TagData();
					tds.setAntenna("1");
					tds.setDevice(67L);
					tds.setDockdoor(dockdoor);
					tds.setPallet(pallet);
					tds.setRssi("1");
					tds.setStartTime(new Date());
					tds.setDocket(docket);
					tds.setEpc(random.nextInt(1000) + "");
					tds.setEndTime(new Date());
					tagDataRepo.save(tds);
				}
				// The camera row is saved ten seconds after the tag rows, so its start and end
				// times come after theirs. The request thread is blocked for that time.
				Thread.sleep(10000);
				CameraData cd = new CameraData();
				cd.setContainer(random.nextInt(1000) + "");
				cd.setEtime(new Date());
				cd.setOrdernum(random.nextInt(1000) + "");
				cd.setPallet(random.nextInt(1000) + "");
				cd.setQty(Integer.parseInt(qty));
				cd.setReadpoint(crp.getCode());
				cd.setStatus("tender");
				cd.setStime(new Date());
				cd.setTag(random.nextInt(1000) + "");
				cd.setTagType(type);
				cameraDataDao.save(cd);
			} else {
				for (int i = 0; i < Integer.parseInt(qty); i++) {

					TagData tds = new TagData();
					tds.setAntenna("1");
					tds.setDevice(67L);
					tds.setDockdoor(dockdoor);
					tds.setPallet(pallet);
					tds.setRssi("1");
					tds.setStartTime(new Date());
					tds.setDocket(docket);
					tds.setEpc(random.nextInt(1000) + "");
					tds.setEndTime(new Date());
					tagDataRepo.save(tds);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"msg\":\"" + docket + "-Not Stored\"}";
		}

		// docket is placed into the JSON text as given: docket D1 gives {"msg":"D1-Stored"}.
		return "{\"msg\":\"" + docket + "-Stored\"}";
	}

}
