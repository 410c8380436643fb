package RFIDReader;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import RFIDReader.RFIDReader_2.RFIDStatus;

/**
 * Checks module settings against the simulator on port 15103 by writing values and reading them
 * back. The settings covered are read and gap times, the antenna read sequence, module and
 * per-antenna power, and the active antenna, return loss and connected antennas. Gen2 parameters,
 * session, search and link modes, and temperature notifications are covered too. Each test gets a
 * fresh connection from SimulatorTest but shares one simulator process with the other tests of
 * this class.
 */
class ModuleSettingsTest extends SimulatorTest {
	ModuleSettingsTest() {
		super(15103, "E20000000000000000000001");
	}

	@Test
	void antennas() throws Exception {
		assertTrue(reader.SetReadGapTimes(new ReadGapTimes((short) 400, (short) 25)));
		ReadGapTimes times = reader.GetReadGapTimes();
		assertEquals(400, times.readTime);
		assertEquals(25, times.gapTime);

		assertTrue(reader.SetReadSequence(new int[] { 1, 0, 3 }));
		assertArrayEquals(new int[] { 1, 0, 3 }, reader.GetReadSequence());
		// Seventeen entries must be refused with RFIDReaderDataException and must leave the stored
		// sequence 1, 0, 3 unchanged, as the next assert checks.
		int[] tooLong = new int[17];
		java.util.Arrays.fill(tooLong, 2);
		assertThrows(RFIDReaderDataException.class, () -> reader.SetReadSequence(tooLong));
		assertArrayEquals(new int[] { 1, 0, 3 }, reader.GetReadSequence());

		PowerSettings modulePower = new PowerSettings(1);
		modulePower.readPowers[0] = 27.5;
		modulePower.writePowers[0] = 25.0;
		assertTrue(reader.SetModulePower(modulePower));
		PowerSettings modulePowerBack = reader.GetModulePowerSetting();
		assertEquals(27.5, modulePowerBack.readPowers[0]);
		assertEquals(25.0, modulePowerBack.writePowers[0]);

		// Only antenna 2 is set, yet GetAntennaPowers still answers four entries, and antenna 1
		// reads 30.0, a value this test never wrote.
		PowerSettings antennaPower = new PowerSettings(4);
		antennaPower.readPowers[2] = 20.0;
		antennaPower.writePowers[2] = 21.5;
		assertTrue(reader.SetAntennaPower(2, antennaPower));
		PowerSettings powers = reader.GetAntennaPowers();
		assertEquals(4, powers.readPowers.length);
		assertEquals(30.0, powers.readPowers[1]);
		assertEquals(20.0, powers.readPowers[2]);
		assertEquals(21.5, powers.writePowers[2]);

		assertTrue(reader.SetActiveAntenna(3));
		assertEquals(3, reader.GetActiveAntenna());

		// Return loss per port is a fixed simulator value, signed as answered.
		assertEquals(-15.0, reader.GetPortReturnLoss(1));
		assertEquals(18.0, reader.GetPortReturnLoss(2));
		// One flag per antenna; here only antennas 0 and 1 are connected.
		assertArrayEquals(new boolean[] { true, true, false, false }, reader.GetConnectedAntennas());
	}

	@Test
	void gen2SearchAndLink() throws Exception {
		// Defaults answered by the simulator before this test writes anything.
		InventoryParameters params = reader.GetGen2Params();
		assertEquals(1, params.dynamicQ);
		assertEquals(4, params.startQ);
		assertEquals(15, params.maxQ);
		assertEquals(1, params.session);

		// Changes four fields and keeps the rest from the read, so maxQ 15 must survive the round
		// trip, as checked below.
		params.target = 2;
		params.minQ = 2;
		params.encoding = 1;
		params.linkFrequency = 6;
		assertEquals(RFIDStatus.OK, reader.SetGen2Params(params));
		InventoryParameters readBack = reader.GetGen2Params();
		assertEquals(2, readBack.target);
		assertEquals(2, readBack.minQ);
		assertEquals(1, readBack.encoding);
		assertEquals(6, readBack.linkFrequency);
		assertEquals(15, readBack.maxQ);

		// Setting the session alone must leave the other Gen2 fields in place, such as link
		// frequency 6.
		assertEquals(RFIDStatus.OK, reader.SetSessionParameter((byte) 3));
		assertEquals(3, reader.GetSessionParameter());
		assertEquals(6, reader.GetGen2Params().linkFrequency);

		assertTrue(reader.SetSearchMode((byte) 0x03));
		assertEquals(0x03, reader.GetSearchMode());

		// Only the link param value is read back; the effect of the false argument is not checked.
		assertTrue(reader.SetLinkParams((byte) 0x04, false));
		assertEquals(0x04, reader.GetLinkParams());
	}

	@Test
	void temperatures() throws Exception {
		TemperatureNotificationSettings settings = new TemperatureNotificationSettings();
		settings.notificationInterval = 120;
		settings.alertInterval = 15;
		settings.warningThreshold = 50.5;
		settings.alertThreshold = 65.25;
		// 50.5 and 65.25 are exact binary fractions, so assertEquals can compare the doubles
		// without a tolerance.
		assertTrue(reader.SetTempNotificationSetup(settings));
		TemperatureNotificationSettings readBack = reader.GetTempNotificationSetup();
		assertEquals(120, readBack.notificationInterval);
		assertEquals(15, readBack.alertInterval);
		assertEquals(50.5, readBack.warningThreshold);
		assertEquals(65.25, readBack.alertThreshold);

		// Fixed simulator readings for module temperature, the protection flag and environment
		// RSSI.
		assertEquals(25.0, reader.GetModuleTemperature());
		assertFalse(reader.GetTemperatureProtect());
		assertEquals(-75.0, reader.GetEnvRSSI());
	}
}
