/*
 * Checks reader-level settings against a simulator on port 15102. It covers network settings,
 * including moving the reader to a new address and port, and the heartbeat config. It also covers
 * the locator signal, the 24 V output, general-purpose outputs, and saving, restoring, resetting
 * and rebooting the configuration. Restore, reset and reboot each close the link, so the
 * configuration test reopens it with SetIPv4CommLink to HOST and PORT every time.
 */
package RFIDReader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ReaderSettingsTest extends SimulatorTest {
	static final String HOST = "127.0.0.2";
	static final int PORT = 15102;
	static final int MOVED_PORT = 40102; // above 32767, so sensorPort is negative as a short

	ReaderSettingsTest() {
		super(PORT, "E20000000000000000000001");
	}

	@Test
	void network() throws Exception {
		ReaderNetworkSettings settings = reader.GetIPv4Info();
		assertEquals(HOST, settings.GetIPAddressString());
		// sensorPort is a short, so it is masked with 0xffff before being compared with the int
		// port.
		assertEquals(PORT, settings.sensorPort & 0xffff);
		assertFalse(settings.DHCPActive);

		// the reader moves, and the link follows it
		settings.IPv4Address = new byte[] { 127, 0, 0, 3 };
		settings.sensorPort = (short) MOVED_PORT;
		assertTrue(reader.SetIPv4Info(settings));
		ReaderNetworkSettings moved = reader.GetIPv4Info();
		assertEquals("127.0.0.3", moved.GetIPAddressString());
		assertEquals(MOVED_PORT, moved.sensorPort & 0xffff);

		ReaderHeartbeatSettings heartbeat = new ReaderHeartbeatSettings();
		// The cast is needed because Java bytes stop at 127; assertArrayEquals then compares the
		// raw bytes.
		heartbeat.IPv4Address = new byte[] { 10, 1, 2, (byte) 200 };
		heartbeat.udpPort = 5000;
		heartbeat.interval = 30;
		heartbeat.count = 3;
		assertTrue(reader.SetHeartbeatConfig(heartbeat));
		ReaderHeartbeatSettings readBack = reader.GetHeartbeatConfig();
		assertArrayEquals(heartbeat.IPv4Address, readBack.IPv4Address);
		assertEquals(5000, readBack.udpPort);
		assertEquals(30, readBack.interval);
		assertEquals(3, readBack.count);
	}

	@Test
	void outputs() throws Exception {
		// SetLocatorSignalState's result is not checked, so the state is checked through
		// IsLocatorSignalActive.
		reader.SetLocatorSignalState(true);
		assertTrue(reader.IsLocatorSignalActive());
		reader.SetLocatorSignalState(false);
		assertFalse(reader.IsLocatorSignalActive());

		Config24V config24V = new Config24V();
		config24V.state24V = true;
		config24V.startupState24V = false;
		assertTrue(reader.Set24VStatus(config24V));
		Config24V readBack = reader.Get24VDCStatus();
		assertTrue(readBack.state24V);
		assertFalse(readBack.startupState24V);

		assertTrue(reader.SetGeneralPurposeOutputs((byte) 0x05));
		assertEquals(0x05, reader.GetGPIOSetup());
	}

	@Test
	void configuration() throws Exception {
		assertTrue(reader.SetReaderName("Saved Name"));
		assertTrue(reader.SaveCurrentConfiguration());
		assertTrue(reader.SetReaderName("Changed Name"));

		// Restoring closes the link, so the next call throws IOException; the test reconnects and
		// then expects the name saved before "Changed Name".
		assertTrue(reader.RestoreSavedConfiguration());
		assertThrows(IOException.class, reader::GetReaderName); // the link was closed
		reader.SetIPv4CommLink(HOST, PORT);
		assertEquals("Saved Name", reader.GetReaderName());

		// Reset also closes the link; afterwards the name is the default, Dock Door 1.
		assertTrue(reader.ResetToDefaultConfiguration());
		reader.SetIPv4CommLink(HOST, PORT);
		assertEquals("Dock Door 1", reader.GetReaderName());

		// Reboot closes the link as well; the identity query after reconnecting shows the reader
		// answers again.
		assertTrue(reader.Reboot());
		reader.SetIPv4CommLink(HOST, PORT);
		assertEquals("V1.2.0", reader.GetHardwareId());
	}
}
