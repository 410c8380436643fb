package com.rennedex.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.google.gson.JsonParser;
import com.rennedex.rfid.dao.DeviceTypeRepository;
import com.rennedex.rfid.dao.FacilityRepository;
import com.rennedex.rfid.dao.TagDataRepository;
import com.rennedex.rfid.domain.Facility;

/** Reading a docket at a facility with Impinj readers. */
class ImpinjReadingTest extends AppTest {
	String docket = "I" + System.currentTimeMillis();

	@Autowired
	FacilityRepository facilityRepo;
	@Autowired
	DeviceTypeRepository typeRepo;
	@Autowired
	TagDataRepository tagRepo;

	@BeforeAll
	static void reader() throws Exception {
		// Started once for the class: address and port to listen on, Impinj mode, then the
		// address, port and the three tag codes to report.
		simulator("127.0.0.32", 5084, "--impinj", "127.0.0.32", "5084", "E20000000000000000000B01",
				"E20000000000000000000B02", "E20000000000000000000B03");
	}

	@BeforeEach
	void impinj() throws Exception {
		deviceType("IMPINJ");
		loginAdmin();
		post("/syncdockdoor");
	}

	@AfterEach
	void end() {
		endDockets(docket);
		deviceType("SENSTHYS");
	}

	void deviceType(String type) {
		// The facility's device type decides which reader protocol the reading uses.
		Facility fac = facilityRepo.getOneFacility();
		fac.setDeviceType(typeRepo.findByType(type));
		facilityRepo.save(fac);
	}

	@Test
	void readsTagsWithLiveCounts() throws Exception {
		device("DD01", "127.0.0.32");
		startDocket(docket, "DD01");

		assertEquals(1, statusRepo.findAllByDocket(docket).size());
		// Three simulated tags, so the count settles at 3.
		waitFor(() -> statusRepo.findAllByDocket(docket).get(0).getCount() == 3, 20);
		assertEquals(3, statusRepo.findAllByDocket(docket).get(0).getCount());
		assertEquals(3, tagRepo.getDocketByDocketName(docket).size());

		// the last message holds every tag, though the count changed before the last row was saved
		assertLivePallet(docket, "DD01", 3);
	}

	@Test
	void unreachableReaderStartsNothing() throws Exception {
		// No simulator listens at this address, so the reader cannot be reached.
		device("DD01", "127.0.0.39");
		startDocket(docket, "DD01");

		assertTrue(statusRepo.findAllByDocket(docket).isEmpty());
		// no live-count queue was declared for the session
		assertEquals(1, JsonParser.parseString(live(docket, "DD01", "stopped")).getAsJsonObject().get("stopped").getAsInt());
	}
}
