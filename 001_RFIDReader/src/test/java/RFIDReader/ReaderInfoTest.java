/*
 * Checks identity and name queries against a one-tag simulator on port 15101. It covers the fixed
 * hardware, firmware, serial, type, module identity and region strings and the antenna count. It
 * also checks the reader name round trip, and reading and then clearing the error list.
 */
package RFIDReader;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ReaderInfoTest extends SimulatorTest {
	ReaderInfoTest() {
		super(15101, "E20000000000000000000001");
	}

	@Test
	void identity() throws Exception {
		assertEquals("V1.2.0", reader.GetHardwareId());
		assertEquals("V2.5.1", reader.GetFirmwareId());
		assertEquals("SIM0001", reader.GetSerialNumber());
		assertEquals("SIM-4 UHF Dock Door Reader", reader.GetReaderType());
		assertEquals(4, reader.GetReaderConfiguration().numberOfAntennas);
		assertEquals("V3.1.0", reader.GetModuleHardwareId());
		assertEquals("V4.0.2", reader.GetModuleFirmwareId());
		assertEquals("123456", reader.GetModuleSerialNumber());
		assertEquals("FCC", reader.GetRegionSetting());
	}

	@Test
	void readerName() throws Exception {
		// A non-ASCII name must round-trip; a 32-character name is refused and leaves the previous
		// name in place.
		assertTrue(reader.SetReaderName("Dock Door 7"));
		assertEquals("Dock Door 7", reader.GetReaderName());
		assertTrue(reader.SetReaderName("T\u00fcr 3"));
		assertEquals("T\u00fcr 3", reader.GetReaderName());
		assertFalse(reader.SetReaderName("N".repeat(32)));
		assertEquals("T\u00fcr 3", reader.GetReaderName());
	}

	@Test
	void errorList() throws Exception {
		// The simulator starts with two errors; data1 -5 and data2 -1 expect the fields read as
		// signed shorts.
		ErrorList errorList = reader.GetErrorList();
		assertEquals(2, errorList.numberOfErrors);
		assertEquals(3600, errorList.errors[0].when);
		assertEquals(0x0101, errorList.errors[0].code);
		assertEquals(-5, errorList.errors[0].data1);
		assertEquals(7, errorList.errors[0].data2);
		assertEquals(0x0203, errorList.errors[1].code);
		assertEquals(300, errorList.errors[1].data1);
		assertEquals(-1, errorList.errors[1].data2);

		// Clearing empties the list, so the next read reports zero errors.
		assertTrue(reader.ClearErrorList());
		assertEquals(0, reader.GetErrorList().numberOfErrors);
	}
}
