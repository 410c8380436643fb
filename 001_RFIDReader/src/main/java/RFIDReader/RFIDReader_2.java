package RFIDReader;

import RFIDReaderComm.RFIDReaderComm_2;
import RFIDReaderComm.RFIDReaderComm_2.RFIDReaderSubsystem;

import java.nio.charset.StandardCharsets;

/**
 * Wraps one reader connection. SensorCommands go to RFID_Controller and ModuleCommands go to
 * RFID_Module, except SetModulePower. Most replies put a status byte of 1 at position 0 for
 * success.
 */
public class RFIDReader_2 {
	// The ModuleCommands enum class documents and supports processing of
	// commands executed by the RFID reader module.
	public static enum ModuleCommands {
		/**
		 * Each constant's byte is the command code sent to the module.
		 */
		GET_MODULE_HARDWARE_ID((byte) 0x00), GET_MODULE_FIRMWARE_ID((byte) 0x02), GET_MODULE_ID((byte) 0x04), SET_ANTENNA_POWER((byte) 0x10), GET_ANTENNA_POWER((byte) 0x12), SET_GEN2_PARAMS(
				(byte) 0x20), GET_GEN2_PARAMS((byte) 0x22), SET_ACTIVE_ANTENNA((byte) 0x28), GET_ACTIVE_ANTENNA((byte) 0x2A), GET_REGION_SETTING(
						(byte) 0x2E), GET_PORT_RETURN_LOSS((byte) 0x32), GET_MODULE_TEMP((byte) 0x34), GET_TEMP_PROTECT((byte) 0x3A), SET_GPIO((byte) 0x46), GET_GPIO(
								(byte) 0x48), SET_LINK_PARAMS((byte) 0x52), GET_LINK_PARAMS((byte) 0x54), GET_ENV_RSSI((byte) 0x64), SET_SEARCH_MODE((byte) 0x6A), GET_SEARCH_MODE(
										(byte) 0x6C), SET_INVENTORY_FILTER((byte) 0x6E), READ_SINGLE_TAG((byte) 0x80), CONTINUOUS_TAG_READ((byte) 0x82), READ_TAG_DATA(
												(byte) 0x84), WRITE_TAG_DATA((byte) 0x86), LOCK_TAG_DATA((byte) 0x88), KILL_TAG(
														(byte) 0x8A), STOP_CONTINUOUS_READ((byte) 0x8C);
		private final byte code;

		ModuleCommands(byte theCode) {
			this.code = theCode;
		}

		public byte code() {
			return code;
		}
	};

	public static enum RFIDStatus {
		FAILED, OK, DONE
	}

	// The SensorCommands enum class documents and supports processing of
	// commands executed by the RFID reader controller.
	public static enum SensorCommands {
		/**
		 * Each constant's byte is the command code sent to the controller.
		 */
		GET_HARDWARE_ID((byte) 0x00), GET_FIRMWARE_ID((byte) 0x02), GET_DEVICE_LOCATOR_STATE((byte) 0x06), SET_DEVICE_LOCATOR_STATE(
				(byte) 0x08), GET_SERIAL_NUMBER((byte) 0x0A), GET_IPV4_CONFIG((byte) 0x10), SET_IPV4_CONFIG((byte) 0x12), GET_HEARTBEAT_CONFIG(
						(byte) 0x14), SET_HEARTBEAT_CONFIG((byte) 0x16), RESET_TO_DEFAULT_CONFIG((byte) 0x1A), RESTORE_SAVED_CONFIG(
								(byte) 0x1C), SAVE_CURRENT_CONFIG((byte) 0x1E), GET_24V_OUTPUT_STATE((byte) 0x20), SET_24V_OUTPUT_STATE(
										(byte) 0x22), GET_ANT_READ_GAP_TIMES((byte) 0x60), SET_ANT_READ_GAP_TIMES((byte) 0x62), GET_ANT_READ_SEQUENCE(
												(byte) 0x64), SET_ANT_READ_SEQUENCE((byte) 0x66), GET_ANT_POWER_LEVELS(
														(byte) 0x68), SET_ANT_POWER_LEVELS((byte) 0x6A), GET_TEMP_NOTIFICATION_SETUP(
																(byte) 0x70), SET_TEMP_NOTIFICATION_SETUP((byte) 0x72), GET_READER_NAME(
																		(byte) 0xA0), SET_READER_NAME((byte) 0xA2), GET_READER_TYPE(
																				(byte) 0xA4), GET_READER_CONFIG((byte) 0xA8), GET_ERROR_LIST(
																						(byte) 0xE0), CLEAR_ERROR_LIST((byte) 0xE2), REBOOT_READER(
																								(byte) 0xF0);
		private final byte code;

		SensorCommands(byte theCode) {
			this.code = theCode;
		}

		public byte code() {
			return code;
		}
	};

	/**
	 * Every command goes through this one connection object. SetIPv4CommLink retargets it rather
	 * than replacing it.
	 */
	private RFIDReaderComm_2 client = null;

	// constants
	final static int MAX_RESPONSE_SIZE = 1000;

	// fields
	private byte[] responseBuffer = new byte[MAX_RESPONSE_SIZE];
	/**
	 * The responseBuffer declared above is shared by every command and by ReadNextTag. Reply data
	 * is valid only until the next call, and calls from different threads at the same time write
	 * into the same array.
	 */
	private int savedReceiveTimeout;

	// associated with GetReaderConfig command
	final static byte HW_CONFIG_331 = 0x01; // 4 antennas,4
											// ethernet,4gpi,4gpo, 24vdc
	final static byte HW_CONFIG_200 = 0x02; // 1 antennas, 2 ethernet

	final static int BYTE_MASK = 0x0ff;
	final static int WORD_MASK = 0x00ffff;

	// *************************************************************************
	// C O N S T R U C T O R S
	// *************************************************************************
	public RFIDReader_2(String sIpAddress, int iPortNumber) {
		// savedReceiveTimeout stays 0 until StartContinuousRead stores the real timeout.
		client = new RFIDReaderComm_2(sIpAddress, iPortNumber);
		savedReceiveTimeout = 0;
	}

	// *************************************************************************
	// M E T H O D S
	// *************************************************************************

	// IPv4 Communications control ------------------------
	public void SetIPv4CommLink(String sIPv4Address, int portNumber) {
		client.SetIPv4CommLink(sIPv4Address, portNumber);
	}

	// tag read callback -------
	public void SetTagReadCallback(OnTagReadResponse tagReadHandler) {
		// Must be set before StartContinuousRead, which throws when it is null.
		this.tagReadHandler = tagReadHandler;
	}

	// release resources -------
	public void Shutdown() {
		// Closes the connection that every method here uses.
		client.Shutdown();
	}

	// *************************************************************************
	// Sensor access -- uses SensorCommands
	// *************************************************************************
	// GetHardwareID
	// ---------------
	// V<mjr>.<mnr>.<m>
	/**
	 * GetHardwareId: Returns the hardware id string.
	 * 
	 * @return hardwareId in the form Vx.x.x
	 * @throws Exception
	 */
	public String GetHardwareId() throws Exception {
		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_HARDWARE_ID.code());

		// format the returned data.
		String hardwareId = String.format("V%1$d.%2$d.%3$d", responseBuffer[0], responseBuffer[1], responseBuffer[2]);

		return hardwareId;
	};

	// GetFirmwareID
	// ---------------
	// V<mjr>.<mnr>.<m>
	/**
	 * GetFirmwareID: Returns the firmware id string.
	 * 
	 * @return firmwareId in the form Vx.x.x
	 * @throws Exception
	 */
	public String GetFirmwareId() throws Exception {
		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_FIRMWARE_ID.code());

		// format the returned data.
		String firmwareId = String.format("V%1$d.%2$d.%3$d", responseBuffer[0], responseBuffer[1], responseBuffer[2]);

		return firmwareId;
	};

	// GetSerialNumber -- response length varies
	// ---------------
	/**
	 * GetSerialNumber: returns the reader's serial number.
	 * 
	 * @return the serial number string.
	 * @throws Exception
	 */
	public String GetSerialNumber() throws Exception {

		// execute command
		int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_SERIAL_NUMBER.code());

		// shorten the UTF-8 encoded byte data by the number of null bytes it contains.
		int nullCharCount = 0;
		for (int idx = 0; idx < responseLength; ++idx) {
			if (responseBuffer[idx] == 0) {
				++nullCharCount;
			}
		}

		String serialNumber = new String(responseBuffer, 0, responseLength - nullCharCount, StandardCharsets.UTF_8);
		return serialNumber;

	}; // GetSerialNumber

	// Gets the user provided reader name
	// ------------
	/**
	 * GetReaderName: return the name of the reader
	 * 
	 *
	 * @return The name of the reader
	 * @throws Exception
	 */
	public String GetReaderName() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_READER_NAME.code());

		// The name is read from a fixed 32-byte field. trim() strips the NUL padding along with
		// spaces, since it removes every leading and trailing char at or below U+0020.
		String readerName = new String(responseBuffer, 0, 32, StandardCharsets.UTF_8);
		return readerName.trim();
	}; // GetReaderName

	// Set the reader name (max length = 31)
	// -------------------
	/**
	 * SetReaderName: Sets the name of the reader (max 31 characters)
	 * 
	 * @param readerName
	 *            Name associated with the reader (maximum 31 characters)
	 * @return true if the reader name was set.
	 * @throws Exception
	 */
	public boolean SetReaderName(String readerName) throws Exception {

		// length check - don't send more than the receiver can handle. The limit counts UTF-8
		// bytes, which equal characters for ASCII names.
		byte[] converted = readerName.getBytes(StandardCharsets.UTF_8);
		if (converted.length > 31) {
			return false; // failure
		}

		// The 31-byte limit plus the terminating NUL keeps the name within the 32 bytes that
		// GetReaderName reads back.
		int sendBufLength = converted.length + 1;
		byte[] sendBuffer = new byte[sendBufLength];

		for (int idx = 0; idx < converted.length; ++idx) {
			sendBuffer[idx] = converted[idx];
		}
		sendBuffer[converted.length] = '\0';

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.SET_READER_NAME.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}

	}; // SetReaderName

	// Gets the reader model
	// ------------
	/**
	 * GetReaderType: return the model of the reader
	 * 
	 *
	 * @return The model of the reader
	 * @throws Exception
	 */
	public String GetReaderType() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_READER_TYPE.code());

		// Same handling as GetReaderName, but with a 64-byte field.
		String readerType = new String(responseBuffer, 0, 64, StandardCharsets.UTF_8);
		return readerType.trim();
	}; // GetReaderType

	// Get the reader configuration
	// ------------------------------
	/**
	 * GetReaderConfiguration: return the reader's # of ports & IO configuration
	 * 
	 *
	 * @return The reader configuration
	 * @throws Exception
	 */
	public ReaderConfig GetReaderConfiguration() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_READER_CONFIG.code());

		ReaderConfig readerConfig = new ReaderConfig();

		// The reply byte is compared as a signed byte. The HW_CONFIG constants are compile-time
		// bytes, which lets them serve as case labels.
		switch (responseBuffer[0]) {
		case HW_CONFIG_331:

			readerConfig.numberOfAntennas = 4;
			readerConfig.numberOfEthernetPorts = 4;
			readerConfig.numberOfGPIs = 4;
			readerConfig.numberOfGPOs = 4;
			readerConfig.hasDCInput = 1;
			break;

		case HW_CONFIG_200:
			readerConfig.numberOfAntennas = 1;
			readerConfig.numberOfEthernetPorts = 2;
			readerConfig.numberOfGPIs = 0;
			readerConfig.numberOfGPOs = 0;
			readerConfig.hasDCInput = 0;
			break;
		// An unknown configuration leaves every count at 0, so GetConnectedAntennas returns an
		// empty array.
		default:
			readerConfig.numberOfAntennas = 0;
			readerConfig.numberOfEthernetPorts = 0;
			readerConfig.numberOfGPIs = 0;
			readerConfig.numberOfGPOs = 0;
			readerConfig.hasDCInput = 0;
			break;
		}

		return readerConfig;
	};

	// Basic IP reader info (4bytes - 4 octets)
	// ------------------------------
	/**
	 * GetIPv4Info: returns the IPv4 settings of the reader
	 * 
	 * @return The IPv4 address info.
	 * @throws Exception
	 */
	public ReaderNetworkSettings GetIPv4Info() throws Exception {
		ReaderNetworkSettings settings = new ReaderNetworkSettings();

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_IPV4_CONFIG.code());
		// Same layout as SetIPv4Info: four 4-byte addresses, then the DHCP flag at byte 16 and the
		// port at 17-18.
		for (int idx = 0; idx < 4; ++idx) {
			settings.IPv4Address[idx] = responseBuffer[idx];
			settings.IPv4Netmask[idx] = responseBuffer[idx + 4];
			settings.IPv4Gateway[idx] = responseBuffer[idx + 8];
			settings.IPv4DNSServer[idx] = responseBuffer[idx + 12];
		}

		// DHCP status
		settings.DHCPActive = (responseBuffer[16] == 1);

		// Sensor port
		settings.sensorPort = (short) (((responseBuffer[17] & 0xff) << 8) | (responseBuffer[18] & 0xff));

		return settings;
	}; // GetIPv4Info

	// Set IPv4 information
	// ---------------------
	/**
	 * SetIPv4Info: set the IPv4 address and ethernet info
	 * 
	 * @return true if information set.
	 * @throws Exception
	 */
	public boolean SetIPv4Info(ReaderNetworkSettings settings) throws Exception {
		// This 19-byte layout is shared with GetIPv4Info: address in bytes 0-3, netmask 4-7,
		// gateway 8-11, DNS server 12-15, DHCP flag 16, and port 17-18 high byte first.
		int sendBufLength = 19;
		byte[] sendBuffer = new byte[sendBufLength];
		for (int idx = 0; idx < 4; ++idx) {
			sendBuffer[idx] = settings.IPv4Address[idx];
			sendBuffer[idx + 4] = settings.IPv4Netmask[idx];
			sendBuffer[idx + 8] = settings.IPv4Gateway[idx];
			sendBuffer[idx + 12] = settings.IPv4DNSServer[idx];
		}

		// DHCP status
		sendBuffer[16] = (byte) ((settings.DHCPActive) ? 1 : 0);

		// Sensor port
		sendBuffer[17] = (byte) ((settings.sensorPort >> 8) & 0xff);
		sendBuffer[18] = (byte) ((settings.sensorPort) & 0xff);

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.SET_IPV4_CONFIG.code(), sendBuffer, sendBufLength);

		// A new link is opened only on success; on failure the existing link stays in use.
		if (responseBuffer[0] == 1) {
			// we changed the reader's Ipv4 address,
			// so close current connection.

			client.Shutdown();
			// now create a new one...
			// sensorPort is a short: read it unsigned so ports above 32767 work.
			SetIPv4CommLink(settings.GetIPAddressString(), settings.sensorPort & 0xffff);
		}

		return (responseBuffer[0] == 1);
	}; // SetIPv4Info

	// Get Heartbeat Setup Info
	// ------------------------
	/**
	 * GetHeartbeatConfig: gets the current heartbeat settings
	 * 
	 * @return the current heartbeat settings.
	 * @throws Exception
	 */
	public ReaderHeartbeatSettings GetHeartbeatConfig() throws Exception {
		ReaderHeartbeatSettings hbSettings = new ReaderHeartbeatSettings();

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_HEARTBEAT_CONFIG.code());
		// extract
		for (int idx = 0; idx < 4; ++idx) {
			hbSettings.IPv4Address[idx] = responseBuffer[idx];
		}
		// After the 4 address bytes come three 4-byte big-endian values: udpPort at byte 4,
		// interval at 8 and count at 12.
		hbSettings.udpPort = ToBigEndianInt(responseBuffer, 4);
		hbSettings.interval = ToBigEndianInt(responseBuffer, 8);
		hbSettings.count = ToBigEndianInt(responseBuffer, 12);

		return hbSettings;
	}; // GetHeartbeat

	// Set Heartbeat Config
	// -------------------
	/**
	 * SetHeartbeatConfig: set the heartbeat parameters.
	 * 
	 * @param settings
	 *            IPv4 address, udp port, interval and count of the heartbeat
	 * @return true if the heartbeat was set. False if not.
	 * @throws Exception
	 */
	public boolean SetHeartbeatConfig(ReaderHeartbeatSettings settings) throws Exception {
		// 16 bytes: the 4 address bytes plus three 4-byte values.
		int sendBufLength = 16;
		byte[] sendBuffer = new byte[sendBufLength];

		for (int idx = 0; idx < 4; ++idx) {
			sendBuffer[idx] = settings.IPv4Address[idx];
			// Each pass writes byte idx of every field, most significant first. udpPort 5000
			// (0x00001388) goes out as 0x00, 0x00, 0x13, 0x88 in bytes 4-7.
			sendBuffer[idx + 4] = (byte) ((settings.udpPort >> (8 * (3 - idx))) & 0xff);
			sendBuffer[idx + 8] = (byte) ((settings.interval >> (8 * (3 - idx))) & 0xff);
			sendBuffer[idx + 12] = (byte) ((settings.count >> (8 * (3 - idx))) & 0xff);
		}

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.SET_HEARTBEAT_CONFIG.code(), sendBuffer, sendBufLength);

		return (responseBuffer[0] == 1);
	}; // SetHeartbeatConfig

	// Boolean test to see if locator signal is on
	// ---------------------------------------
	/**
	 * IsLocatorSignalActive() - Returns the state of the reader's locator
	 * signal
	 * 
	 * @return true if reader locator signal is on
	 * @throws Exception
	 */
	public boolean IsLocatorSignalActive() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_DEVICE_LOCATOR_STATE.code());

		return (responseBuffer[0] == 1);
	};

	// Controls the reader's locator signal
	// -----------------------------------------
	/**
	 * SetLocatorSignalState() - Sets the state of the reader's locator signal
	 * 
	 * @param stateActive
	 *            - true turns the signal on, false turns it off.
	 * @return true
	 * @throws Exception
	 */
	public boolean SetLocatorSignalState(boolean stateActive) throws Exception {
		int sendBufLength = 1;
		byte[] sendBuffer = new byte[sendBufLength];

		sendBuffer[0] = (byte) ((stateActive) ? 1 : 0);

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.SET_DEVICE_LOCATOR_STATE.code(), sendBuffer, sendBufLength);

		// Returns true whatever the reader replies; the reply byte is not checked.
		return true;
	};

	// Get the temperature setup parameters
	// --------------------------------
	/**
	 * GetTempNotificationSetup(periodicInterval, alertInterval, warningLimit, and
	 * alertLimit):
	 * 
	 * @return TemperatureNotificationSettings
	 * @throws Exception
	 */
	public TemperatureNotificationSettings GetTempNotificationSetup() throws Exception {
		TemperatureNotificationSettings tempSettings = new TemperatureNotificationSettings();

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_TEMP_NOTIFICATION_SETUP.code());

		// Both intervals are unsigned 16-bit values, high byte first.
		tempSettings.notificationInterval = (((responseBuffer[0] & BYTE_MASK) << 8) | (responseBuffer[1] & BYTE_MASK));

		tempSettings.alertInterval = (((responseBuffer[2] & BYTE_MASK) << 8) | (responseBuffer[3] & BYTE_MASK));

		// Thresholds arrive in hundredths of a degree: 0x11, 0xC6 is 4550, read as 45.5.
		tempSettings.warningThreshold = (((responseBuffer[4] & BYTE_MASK) << 8) | (responseBuffer[5] & BYTE_MASK)) / 100.0;

		tempSettings.alertThreshold = (((responseBuffer[6] & BYTE_MASK) << 8) | (responseBuffer[7] & BYTE_MASK)) / 100.0;

		return tempSettings;
	}; // GetTempNotificationSetup

	// Set the temperature setup parameters
	// ------------------------------------
	/**
	 * SetTempNotificationSetup(periodicInterval, alertInterval, warningLimit, and
	 * alertLimit): configures the reader's temperature notifications.
	 * 
	 * @param tempSettings
	 *            notification interval, alert interval, warning threshold and
	 *            alert threshold (thresholds in Celsius).
	 * 
	 * @return true if the settings were applied.
	 * @throws Exception
	 */
	public boolean SetTempNotificationSetup(TemperatureNotificationSettings tempSettings) throws Exception {
		int idx = 0;
		int sendBufLength = 8;
		byte[] sendBuffer = new byte[sendBufLength];
		sendBuffer[idx++] = (byte) ((tempSettings.notificationInterval >> 8) & 0xff);
		sendBuffer[idx++] = (byte) ((tempSettings.notificationInterval) & 0xff);

		sendBuffer[idx++] = (byte) ((tempSettings.alertInterval >> 8) & 0xff);
		sendBuffer[idx++] = (byte) ((tempSettings.alertInterval) & 0xff);

		// The double-to-int cast truncates toward zero, so 45.559 is sent as 4555. Only the low 16
		// bits go out.
		int temp = (int) (tempSettings.warningThreshold * 100);
		sendBuffer[idx++] = (byte) ((temp >> 8) & 0xff);
		sendBuffer[idx++] = (byte) ((temp) & 0xff);

		temp = (int) (tempSettings.alertThreshold * 100);
		sendBuffer[idx++] = (byte) ((temp >> 8) & 0xff);
		sendBuffer[idx++] = (byte) ((temp) & 0xff);

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.SET_TEMP_NOTIFICATION_SETUP.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}
	}; // SetTempNotificationSetup

	// *************************************************************************
	// Sensor Controls -- uses Sensor Commands
	// *************************************************************************
	// Save the current configuration
	// ------------------------------
	/**
	 * SaveCurrentConfiguration() - saves the reader's current configuration.
	 * 
	 * @return true if the configuration was saved
	 * @throws Exception
	 */
	public boolean SaveCurrentConfiguration() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.SAVE_CURRENT_CONFIG.code());

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}
	}; // SaveCurrentConfiguration

	// Restore previously saved configuration
	// --------------------------------------
	/**
	 * RestoreSavedConfiguration() - this causes all previously saved configuration
	 * to be used.
	 * 
	 * @return true if the saved configuration was restored
	 * @throws Exception
	 */
	public boolean RestoreSavedConfiguration() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.RESTORE_SAVED_CONFIG.code());

		// On success the link is closed, but unlike SetIPv4Info no new one is opened here.
		// SetIPv4CommLink is what opens one.
		if (responseBuffer[0] == 1) {
			// the restored configuration may change the reader's address,
			// so close current connection.

			client.Shutdown();
		}

		return (responseBuffer[0] == 1);
	}; // RestoreSavedConfiguration

	// Resets the module configuration to the factory default
	// ------------------------------------------------------
	/**
	 * ResetToDefaultConfiguration() - this returns the module parameters to the
	 * factory default values.
	 * 
	 * @return true if the modules configuration was reset
	 * @throws Exception
	 */
	public boolean ResetToDefaultConfiguration() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.RESET_TO_DEFAULT_CONFIG.code());

		// As with RestoreSavedConfiguration, the link is closed on success and not reopened here.
		if (responseBuffer[0] == 1) {
			// we restored defaults including possibly the reader IP address,
			// so close the connection.
			client.Shutdown();
		}
		return (responseBuffer[0] == 1);

	}; // ResetToDefaultConfiguration

	// Reboot the reader
	// -----------------
	/**
	 * Reboot() - tells the reader to reboot. No reply is awaited.
	 * 
	 * @return true
	 * @throws Exception
	 */
	public boolean Reboot() throws Exception {

		// execute command
		client.SendMessageNoReply(RFIDReaderSubsystem.RFID_Controller, SensorCommands.REBOOT_READER.code());

		// the reader is going down, so close the connection
		client.Shutdown();
		// Always true, since the command is sent without awaiting a reply and the link is closed
		// straight after.
		return true;
	};

	// *************************************************************************
	// General Purpose Input/Outputs (GPIO) API -- Via Read Module
	// *************************************************************************
	// Get the GPIO setup: GPI/GPO status
	// ---------------------------
	/**
	 * GetGPIOSetup() - Returns the reader's current GPIO setup
	 * 
	 * @return the GPIO setup byte
	 * @throws Exception
	 */
	public byte GetGPIOSetup() throws Exception {
		int sendBufLength = 1;
		byte[] sendBuffer = new byte[sendBufLength];

		sendBuffer[0] = (byte) 0xff;

		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_GPIO.code(), sendBuffer, sendBufLength);

		// The setup comes from reply byte 2; bytes 0 and 1 are not read.
		byte gpioSetup = responseBuffer[2];
		return gpioSetup;

	}; // GetGPIOSetup

	// General purpose outputs
	// -----------------------------
	/**
	 * SetGeneralPurposeOutputs(byte) - sets up to 4 GPOs (GPO1, GPO2, GPO3, and
	 * GPO4). Bit 0 controls GPO1, bit 1 GPO2, bit 2 GPO3 and bit 3 GPO4.
	 * 
	 * @param newGPOs
	 *            the output pattern to set
	 * @return true if the GPOs were set.
	 * @throws Exception
	 */
	public boolean SetGeneralPurposeOutputs(byte newGPOs) throws Exception {
		int sendBufLength = 2;
		byte[] sendBuffer = new byte[sendBufLength];

		// Example: newGPOs 0x05 sets bits 0 and 2, which control GPO1 and GPO3.
		sendBuffer[0] = (byte) 0x0F; // set all 4 possible GPO pins to
										// output
		sendBuffer[1] = newGPOs; // pattern to set

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.SET_GPIO.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}

	}; // SetGeneralPurposeOutputs

	// *************************************************************************
	// DC Voltage Output Configuration API
	// *************************************************************************
	// Get the DC voltage output configuration
	// ----------------------------------------
	/**
	 * Get24VDCStatus() - returns whether the 24VDC output is on, now and at
	 * startup.
	 * 
	 * @return Config24V with the current 24V configuration.
	 * @throws Exception
	 */
	public Config24V Get24VDCStatus() throws Exception {
		Config24V currentConfig = new Config24V();

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_24V_OUTPUT_STATE.code());
		// Byte 0 is the current state and byte 1 the startup state. Any value other than 1 reads
		// as off.
		currentConfig.state24V = (responseBuffer[0] == 1);
		currentConfig.startupState24V = (responseBuffer[1] == 1);

		return currentConfig;

	}; // Get24VDCStatus

	// Set the 24VDC Status output
	// ---------------------------------
	/**
	 * Set24VStatus(...) - Set the 24V status. To keep the new settings, use
	 * SaveCurrentConfiguration().
	 * 
	 * @param config24V
	 *            the current and startup state of the 24V output.
	 * @return true if the 24V value was set
	 * @throws Exception
	 */
	public boolean Set24VStatus(Config24V config24V) throws Exception {
		int sendBufLength = 2;
		byte[] sendBuffer = new byte[sendBufLength];

		sendBuffer[0] = (byte) ((config24V.state24V) ? 1 : 0);
		sendBuffer[1] = (byte) ((config24V.startupState24V) ? 1 : 0);

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.SET_24V_OUTPUT_STATE.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}
	}; // Set24VStatus

	// *************************************************************************
	// Antenna Read Gap Time API -- Via READER
	// *************************************************************************
	// Get Gap and Read durations
	// ---------------------------------
	/**
	 * GetReadGapTimes() : returns the time the reader communicates through an
	 * antenna (read time) along with the gap time before switching to the next
	 * antenna.
	 * 
	 * @return ReadGapTimes object
	 * @throws Exception
	 */
	public ReadGapTimes GetReadGapTimes() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_ANT_READ_GAP_TIMES.code());

		// Both times are 16-bit, high byte first, so 0x01, 0xF4 is 500.
		int readTime = (((responseBuffer[0] & BYTE_MASK) << 8) | (responseBuffer[1] & BYTE_MASK)) & WORD_MASK;

		int gapTime = (((responseBuffer[2] & BYTE_MASK) << 8) | (responseBuffer[3] & BYTE_MASK)) & WORD_MASK;

		return new ReadGapTimes((short) readTime, (short) gapTime);

	}; // GetReadGapTimes

	// Set the antenna gap and read times
	// ----------------------------------
	/**
	 * SetReadGapTimes(ReadGapTimes) - as described in GetReadGapTimes, these
	 * values control the amount of time to talk to an antenna along with the time
	 * gap between antennas.
	 * 
	 * @param readGapTimes
	 *            the read time and gap time to set.
	 * @return true if the new values are set.
	 * @throws Exception
	 */
	public boolean SetReadGapTimes(ReadGapTimes readGapTimes) throws Exception {
		int sendBufLength = 4;
		byte[] sendBuffer = new byte[sendBufLength];

		// Same byte order as GetReadGapTimes: read time in bytes 0-1, gap time in bytes 2-3.
		sendBuffer[0] = (byte) ((readGapTimes.readTime >> 8) & 0xff);
		sendBuffer[1] = (byte) ((readGapTimes.readTime) & 0xff);
		sendBuffer[2] = (byte) ((readGapTimes.gapTime >> 8) & 0xff);
		sendBuffer[3] = (byte) ((readGapTimes.gapTime) & 0xff);

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.SET_ANT_READ_GAP_TIMES.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}
	}; // SetReadGapTimes

	// *************************************************************************
	// Multiple Antenna Sequence API -- Via READER
	// *************************************************************************
	// Get the current read sequence when reading Multiple antennas
	// ------------------------------------------------------------
	/**
	 * GetReadSequence() - Return the current read sequence when using more than one
	 * antenna.
	 * 
	 * @return int[] holding the antenna read sequence
	 * @throws Exception
	 */
	public int[] GetReadSequence() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_ANT_READ_SEQUENCE.code());

		// Byte 0 is the sequence length, followed by one byte per antenna number.
		int sequenceLength = responseBuffer[0];
		int[] sequence = new int[sequenceLength];
		for (int idx = 0; idx < sequenceLength; ++idx) {
			sequence[idx] = responseBuffer[idx + 1];
		}
		return sequence;
	}; // GetReadSequence

	// Set the antenna read sequence
	// --------------------------
	/**
	 * SetReadSequence (up to 16 entries) - set the reader's antenna read sequence.
	 * Number of entries controls the length of the sequence.
	 * 
	 * @param antennaSequence
	 *            the antenna read sequence
	 * 
	 * @return true if the new value is set.
	 * @throws Exception
	 */
	public boolean SetReadSequence(int[] antennaSequence) throws Exception {
		int sendBufLength = 17;
		byte[] sendBuffer = new byte[sendBufLength];

		// The check runs before anything is sent, so an over-long sequence leaves the reader
		// unchanged.
		if (antennaSequence.length > 16) {
			throw new RFIDReaderDataException("Antenna sequence is too long.");
		}
		sendBuffer[0] = (byte) antennaSequence.length;
		// Always sends 17 bytes: the count, then 16 slots with the unused ones zeroed. An empty
		// array sends a count of 0 and sixteen zeros.
		for (int idx = 0; idx < 16; ++idx) {
			if (idx < antennaSequence.length) {
				sendBuffer[idx + 1] = (byte) antennaSequence[idx];
			} else {
				sendBuffer[idx + 1] = 0x00;
			}
		}

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.SET_ANT_READ_SEQUENCE.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}
	}; // SetReadSequence

	// *************************************************************************
	// TagMask -- Inventory filter API -- Via read module
	// *************************************************************************
	// Set Inventory Filter
	// ------------------------------------------------------------
	/**
	 * SetInventoryFilter - Set the tag mask the reader filters its inventory by.
	 * 
	 * @param filter
	 *            - the mask bank, start address, mask bits, and persistence flag
	 *            for the filter
	 * @return true if the filter was applied
	 * @throws Exception
	 */
	public boolean SetInventoryFilter(TagMask filter) throws Exception {

		// Rounds bits up to whole bytes: 12 bits need 2 bytes, and 0 bits need none.
		int maskByteLength = (filter.maskBitLength + 7) / 8;

		// Six header bytes: the persistence flag, the mask bank, then the start bit address and
		// bit length at 2 bytes each, high first. Mask bytes follow.
		int sendBufLength = maskByteLength + 6;

		byte[] sendBuffer = new byte[sendBufLength];

		sendBuffer[0] = (byte) (filter.makePersistent ? 1 : 0);

		sendBuffer[1] = (byte) (filter.maskBank);

		sendBuffer[2] = (byte) ((filter.maskStartBitAddress >> 8) & 0xff);
		sendBuffer[3] = (byte) ((filter.maskStartBitAddress >> 0) & 0xff);
		sendBuffer[4] = (byte) ((filter.maskBitLength >> 8) & 0xff);
		sendBuffer[5] = (byte) ((filter.maskBitLength >> 0) & 0xff);

		// With maskBitLength 0 this loop does not run, so mask may be null. ClearInventoryFilter
		// relies on this.
		for (int idx = 0; idx < maskByteLength; ++idx) {
			sendBuffer[idx + 6] = filter.mask[idx];
		}

		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.SET_INVENTORY_FILTER.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}
	}; // SetInventoryFilter

	// Clear the filter
	// ----------------------
	/**
	 * ClearInventoryFilter(makePersistent) - this call sets an empty inventory
	 * filter.
	 * 
	 * @param makePersistent
	 *            - set this to true to make the update persistent.
	 * @return true if the filter was cleared
	 * @throws Exception
	 */
	public boolean ClearInventoryFilter(boolean makePersistent) throws Exception {

		// Clearing is sent as a filter with a zero-length mask: a six-byte packet holding the
		// persistence flag and five zeros.
		TagMask filter = new TagMask();
		filter.makePersistent = makePersistent;
		filter.maskBank = 0;
		filter.maskStartBitAddress = 0;
		filter.maskBitLength = 0;
		filter.mask = null;

		return this.SetInventoryFilter(filter);
	}; // ClearInventoryFilter

	// *************************************************************************
	// C O N T I N U O U S R E A D I N V E N T O R Y A P I
	// *************************************************************************
	// Start Continuous Read...
	// ------------------------
	/**
	 * StartContinuousRead: Performs continuous inventory. Uses the
	 * OnTagReadResponse callback, which is served by a tag read thread.
	 * 
	 * @return true
	 * @throws Exception
	 */
	public boolean StartContinuousRead() throws Exception {

		int sendBufLength = 2;
		byte[] sendBuffer = new byte[sendBufLength];
		sendBuffer[0] = 0x00;
		sendBuffer[1] = 0x00;

		// SetTagReadCallback has to be called before this method. The check comes before the
		// timeout swap, so a missing callback leaves the receive timeout as it was.
		if (tagReadHandler == null) {
			throw new RFIDReaderCallbackException();
		}

		// The current timeout is saved and replaced with an infinite one, so waiting between tags
		// does not time out. ResetReceiveTimeout puts the saved value back.
		this.savedReceiveTimeout = client.ReceiveTimeout;
		client.ReceiveTimeout = RFIDReaderComm_2.getInfiniteTimeout();

		// The reading thread starts before the start command goes out, so it is already running
		// when tags begin to arrive.
		this.tagReadThread = new Thread(new TagReadThread(this, tagReadHandler));
		tagReadThread.start();

		// No reply is awaited here; tag replies are collected with ReadNextTag.
		client.SendMessageNoReply(RFIDReaderSubsystem.RFID_Module, ModuleCommands.CONTINUOUS_TAG_READ.code(),
				sendBuffer, sendBufLength);

		return true;
	}; // StartContinuousRead

	// Reads next available tag
	// ------------------------
	/**
	 * ReadNextTag: Reads the next available tag. Will wait for a tag.
	 * 
	 * @return the tag read information
	 * @throws Exception
	 */
	public TagReadInfo ReadNextTag() throws Exception {

		TagReadInfo readInfo = new TagReadInfo();

		try {

			// Both the continuous-read and the stop command codes are passed to DoReceive. A
			// one-byte reply of 0xAB is reported below as tagReadStatus 1.
			int responseLength = client.DoReceive(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
					ModuleCommands.CONTINUOUS_TAG_READ.code(), ModuleCommands.STOP_CONTINUOUS_READ.code());

			// An empty reply does not return early. It falls through both length checks below and
			// ends with EPC "Bad Response 2", tagReadStatus -1 and RSSI -900.0.
			if (responseLength == 0) {
				readInfo.EPC = "No Data";
			} else {
				// single byte response == stop read
				if (responseLength == 1 && responseBuffer[0] == (byte) 0xAB) {
					readInfo.tagReadStatus = 1; // stop read...
					return readInfo;
				}
				// Five bytes or fewer leave no room for an EPC once the PC, RSSI and antenna
				// fields are counted.
				if (responseLength <= 5) {
					// The response is too small. this should not happen
					readInfo.EPC = "Bad Response 0";
					readInfo.tagReadStatus = -1;
					return readInfo;
				}
				// process response
				readInfo.PC = (short) ((((responseBuffer[0] & BYTE_MASK) << 8) | (responseBuffer[1] & BYTE_MASK)) & WORD_MASK);
				// A tag reply is 2 PC bytes, then the EPC, 2 RSSI bytes and 1 antenna byte, so the
				// EPC is responseLength - 5 bytes long. A 17-byte reply holds a 12-byte EPC at
				// bytes 2-13, RSSI at 14-15 and the antenna number at 16.
				readInfo.EPC = BitConverter.toString(responseBuffer, 2, responseLength - 5);
			}
			// Stays at -9000, reported as -900.0, when the reply is too short to carry RSSI.
			int rssiX10 = -9000; // -900.0 indicates invalid
			if (responseLength > 3) {
				// RSSI is a signed 16-bit value in tenths, and the high byte keeps its sign. For
				// example, 0xFD, 0x44 gives -700, an RSSI of -70.0.
				rssiX10 = (responseBuffer[responseLength - 3] << 8) | (responseBuffer[responseLength - 2] & BYTE_MASK);
			} else {
				readInfo.EPC = "Bad Response 1"; // debugging help
				readInfo.tagReadStatus = -1; // invalid response!!
			}
			readInfo.RSSI = rssiX10 / 10.0;

			if (responseLength > 0) {
				readInfo.antennaNumber = responseBuffer[responseLength - 1];
			} else {
				readInfo.EPC = "Bad Response 2"; // debugging help
				readInfo.tagReadStatus = -1; // invalid response!!
			}
		} catch (Exception ex) {
			// Exceptions are printed, and the record is marked invalid: its EPC is null when
			// nothing was received (a closed link or a timeout).
			System.err.println("ReadNextTag ignoring: " + ex.toString());
			readInfo.tagReadStatus = -1;
		}

		return readInfo;
	};

	// Stop the inventory
	// ------------------
	/**
	 * StopContinuousRead: stops a continuous read started with
	 * StartContinuousRead. No reply is awaited.
	 * 
	 * @return true
	 * @throws Exception
	 */
	public boolean StopContinuousRead() throws Exception {
		// No reply is awaited. ReadNextTag accepts replies carrying this command code.
		client.SendMessageNoReply(RFIDReaderSubsystem.RFID_Module, ModuleCommands.STOP_CONTINUOUS_READ.code());

		return true;
	}; // StopContinuousRead

	// *************************************************************************
	// Item: Time-out time change (to max value and back) for cont. reading
	// *************************************************************************
	/**
	 * ResetReceiveTimeout: restores the receive timeout saved by
	 * StartContinuousRead.
	 * 
	 * @return true
	 */
	public boolean ResetReceiveTimeout() {
		// Restores the timeout saved by StartContinuousRead and zeroes the saved copy. A second
		// call without a new StartContinuousRead therefore sets the receive timeout to 0.
		client.ReceiveTimeout = this.savedReceiveTimeout;
		this.savedReceiveTimeout = 0;
		return true;
	}

	// *************************************************************************
	// Item: Reading and writing tag memory
	// *************************************************************************
	public TagFields ReadTagData(int accessPassword, TagMask tagMask, TagFields tagFields) throws Exception {
		// create send packet
		int sendBufLength = 14 + ((tagMask.maskBitLength + 7) / 8);
		// Packet layout: 4 access password bytes high first, the mask bank, start bit address and
		// bit length (2 bytes each), the mask bytes, the data bank, a 2-byte start word and a
		// 2-byte word count. That totals 14 plus the mask byte count, so a 96-bit mask adds 12
		// bytes for 26 in all.
		byte[] sendBuffer = new byte[sendBufLength];

		int idx;
		for (idx = 0; idx < 4; ++idx) {
			sendBuffer[idx] = (byte) ((accessPassword >> (8 * (3 - idx)) & 0x0ff));
		}

		sendBuffer[idx++] = (byte) tagMask.maskBank;

		// A mask bank of 0 sends four zero bytes in place of the address and length, and copies no
		// mask bytes. Any other bank needs tagMask.mask to hold at least (maskBitLength + 7) / 8
		// bytes.
		if (tagMask.maskBank != 0) {
			sendBuffer[idx++] = (byte) ((tagMask.maskStartBitAddress >> 8) & 0xff);
			sendBuffer[idx++] = (byte) ((tagMask.maskStartBitAddress >> 0) & 0xff);

			sendBuffer[idx++] = (byte) ((tagMask.maskBitLength >> 8) & 0xff);
			sendBuffer[idx++] = (byte) ((tagMask.maskBitLength >> 0) & 0xff);

			for (int jdx = 0; jdx < ((tagMask.maskBitLength + 7) / 8); ++jdx) {
				sendBuffer[idx++] = tagMask.mask[jdx];
			}
		} else {
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
		}

		sendBuffer[idx++] = tagFields.dataBank;

		sendBuffer[idx++] = (byte) (tagFields.dataStartWord >> 8);
		sendBuffer[idx++] = (byte) (tagFields.dataStartWord & 0x00ff);

		sendBuffer[idx++] = (byte) (tagFields.dataWordLength >> 8);
		sendBuffer[idx++] = (byte) (tagFields.dataWordLength & 0x00ff);

		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.READ_TAG_DATA.code(), sendBuffer, sendBufLength);

		// Reply byte 0 is the status and byte 1 is the module's error code. errorCode is stored
		// whether or not the read succeeded.
		tagFields.errorCode = responseBuffer[1];

		if (responseBuffer[0] != 0) // success
		{
			// Words start at reply byte 4, two bytes each, high byte first. The cast to short
			// keeps the 16-bit pattern, so 0xFF, 0x10 becomes (short) 0xFF10. tagFields.data must
			// have room for dataWordLength entries. On failure, data is left as the caller passed
			// it.
			for (idx = 0; idx < tagFields.dataWordLength; ++idx) {
				tagFields.data[idx] = (short) (((responseBuffer[4 + (idx * 2)]) << 8) | (responseBuffer[5 + (idx * 2)] & 0xff));
			}

			return tagFields;
		} else // failed
		{
			return tagFields;
		}
	}

	// ---
	public TagFields WriteTagData(int accessPassword, TagMask tagMask, TagFields tagFields) throws Exception {
		// create send packet
		int sendBufLength = 14 + ((tagMask.maskBitLength + 7) / 8) + (tagFields.dataWordLength * 2);
		// Same header as ReadTagData, followed by dataWordLength words of two bytes each, high
		// byte first. The length is 14 + mask bytes + 2 × words, so 2 words with no mask make 18
		// bytes.
		byte[] sendBuffer = new byte[sendBufLength];

		int idx;
		for (idx = 0; idx < 4; ++idx) {
			sendBuffer[idx] = (byte) ((accessPassword >> (8 * (3 - idx)) & 0x0ff));
		}

		sendBuffer[idx++] = (byte) tagMask.maskBank;

		if (tagMask.maskBank != 0) {
			sendBuffer[idx++] = (byte) ((tagMask.maskStartBitAddress >> 8) & 0xff);
			sendBuffer[idx++] = (byte) ((tagMask.maskStartBitAddress >> 0) & 0xff);

			sendBuffer[idx++] = (byte) ((tagMask.maskBitLength >> 8) & 0xff);
			sendBuffer[idx++] = (byte) ((tagMask.maskBitLength >> 0) & 0xff);

			for (int jdx = 0; jdx < ((tagMask.maskBitLength + 7) / 8); ++jdx) {
				sendBuffer[idx++] = tagMask.mask[jdx];
			}
		} else {
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
		}

		sendBuffer[idx++] = tagFields.dataBank;

		sendBuffer[idx++] = (byte) (tagFields.dataStartWord >> 8);
		sendBuffer[idx++] = (byte) (tagFields.dataStartWord & 0x00ff);

		sendBuffer[idx++] = (byte) (tagFields.dataWordLength >> 8);
		sendBuffer[idx++] = (byte) (tagFields.dataWordLength & 0x00ff);

		for (int jdx = 0; jdx < tagFields.dataWordLength; ++jdx) {
			sendBuffer[idx++] = (byte) ((tagFields.data[jdx] >> 8) & 0xff);
			sendBuffer[idx++] = (byte) ((tagFields.data[jdx] >> 0) & 0xff);
		}

		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.WRITE_TAG_DATA.code(), sendBuffer, sendBufLength);

		// Only the error code from reply byte 1 is passed back. The status byte is not examined,
		// so callers judge the write by errorCode.
		tagFields.errorCode = responseBuffer[1];

		return tagFields;
	}

	// *************************************************************************
	// Item: Locking tags
	// *************************************************************************
	public RFIDStatus LockTagData(int accessPassword, TagMask tagMask, int killPwdLock, int accessPwdLock, int epcLock, int userDataLock, TagFields tagFields)
			throws Exception {
		// create send packet
		int sendBufLength = 12 + ((tagMask.maskBitLength + 7) / 8);
		// Packet layout: 4 password bytes, the mask bank, a 2-byte start bit address, a 2-byte bit
		// length, the mask bytes, then 3 lock bytes. That totals 12 plus the mask byte count.
		// errorCode is cleared before the lock arguments are checked, so an early FAILED return
		// leaves it at 0.
		byte[] sendBuffer = new byte[sendBufLength];
		int idx;
		// clear any errors.
		tagFields.errorCode = 0;

		for (idx = 0; idx < 4; ++idx) {
			sendBuffer[idx] = (byte) ((accessPassword >> (8 * (3 - idx)) & 0x0ff));
		}

		sendBuffer[idx++] = (byte) tagMask.maskBank;

		if (tagMask.maskBank != 0) {
			sendBuffer[idx++] = (byte) ((tagMask.maskStartBitAddress >> 8) & 0xff);
			sendBuffer[idx++] = (byte) ((tagMask.maskStartBitAddress >> 0) & 0xff);

			sendBuffer[idx++] = (byte) ((tagMask.maskBitLength >> 8) & 0xff);
			sendBuffer[idx++] = (byte) ((tagMask.maskBitLength >> 0) & 0xff);

			for (int jdx = 0; jdx < ((tagMask.maskBitLength + 7) / 8); ++jdx) {
				sendBuffer[idx++] = tagMask.mask[jdx];
			}
		} else {
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
		}
		int lockSetup = 0;

		// convert the locks to the module's mask bits and action bits.
		if (killPwdLock != 0) {
			// Each lock argument is read as two flags: bit 0 asks for a lock with an action, and
			// bit 1 asks for the mask bits only, with a zero action. Both bits set makes the
			// method return FAILED before anything is sent. Only the low two bits matter, so a
			// value of 4 passes the non-zero test but sets nothing.
			if ((killPwdLock & 3) == 3) {
				return RFIDStatus.FAILED;
			}
			// Mask and action bits share one 20-bit word. Kill uses mask bits 19-18 and action
			// bits 9-8, access uses 17-16 and 7-6, EPC uses 15-14 and 5-4, and user data uses
			// 11-10 and 1-0. For example, killPwdLock = 1 gives 0xC0000 | 0x200 = 0xC0200.
			if ((killPwdLock & 0x01) != 0) {
				lockSetup |= (0x03 << 18) | (0x02 << 8);
			} else if ((killPwdLock & 0x02) != 0) {
				lockSetup |= (0x03 << 18);
			}
		}

		if (accessPwdLock != 0) {
			if ((accessPwdLock & 3) == 3) {
				return RFIDStatus.FAILED;
			}
			if ((accessPwdLock & 0x01) != 0) {
				lockSetup |= (0x03 << 16) | (0x02 << 6);
			} else if ((accessPwdLock & 0x02) != 0) {
				lockSetup |= (0x03 << 16);
			}
		}

		if (epcLock != 0) {
			if ((epcLock & 3) == 3) {
				return RFIDStatus.FAILED;
			}
			if ((epcLock & 0x01) != 0) {
				lockSetup |= (0x03 << 14) | (0x02 << 4);
			} else if ((epcLock & 0x02) != 0) {
				lockSetup |= (0x03 << 14);
			}
		}

		if (userDataLock != 0) {
			if ((userDataLock & 3) == 3) {
				return RFIDStatus.FAILED;
			}
			if ((userDataLock & 0x01) != 0) {
				lockSetup |= (0x03 << 10) | (0x02 << 0);
			} else if ((userDataLock & 0x02) != 0) {
				lockSetup |= (0x03 << 10);
			}
		}

		// The lock word is sent as three bytes, high byte first, so 0xC0200 goes out as 0x0C,
		// 0x02, 0x00.
		sendBuffer[idx++] = (byte) ((lockSetup >> 16) & 0xff);
		sendBuffer[idx++] = (byte) ((lockSetup >> 8) & 0xff);
		sendBuffer[idx++] = (byte) ((lockSetup) & 0xff);

		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.LOCK_TAG_DATA.code(), sendBuffer, sendBufLength);

		tagFields.errorCode = responseBuffer[1];
		return responseBuffer[0] == 1 ? RFIDStatus.OK : RFIDStatus.FAILED;
	}

	// *************************************************************************
	// Item: Killing tags
	// *************************************************************************
	public RFIDStatus KillTag(int killPassword, TagMask tagMask, TagFields tagFields) throws Exception {
		// create send packet
		int sendBufLength = 9 + ((tagMask.maskBitLength + 7) / 8);
		// The kill packet carries the kill password where the other tag commands put the access
		// password, and it ends after the mask. Hence its length is 9 plus the mask byte count.
		byte[] sendBuffer = new byte[sendBufLength];
		int idx;

		for (idx = 0; idx < 4; ++idx) {
			sendBuffer[idx] = (byte) ((killPassword >> (8 * (3 - idx)) & 0x0ff));
		}

		sendBuffer[idx++] = (byte) tagMask.maskBank;

		if (tagMask.maskBank != 0) {
			sendBuffer[idx++] = (byte) ((tagMask.maskStartBitAddress >> 8) & 0xff);
			sendBuffer[idx++] = (byte) ((tagMask.maskStartBitAddress >> 0) & 0xff);

			sendBuffer[idx++] = (byte) ((tagMask.maskBitLength >> 8) & 0xff);
			sendBuffer[idx++] = (byte) ((tagMask.maskBitLength >> 0) & 0xff);

			for (int jdx = 0; jdx < ((tagMask.maskBitLength + 7) / 8); ++jdx) {
				sendBuffer[idx++] = tagMask.mask[jdx];
			}
		} else {
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
			sendBuffer[idx++] = 0x00;
		}

		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.KILL_TAG.code(), sendBuffer, sendBufLength);

		tagFields.errorCode = responseBuffer[1];
		return responseBuffer[0] == 1 ? RFIDStatus.OK : RFIDStatus.FAILED;
	}

	// ***************************************************************************
	// Reader Errors related functions
	// ***************************************************************************
	public ErrorList GetErrorList() throws Exception {
		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_ERROR_LIST.code());

		// Byte 0 is the error count. Record idx takes 10 bytes starting at 1 + 10 × idx: a 4-byte
		// time, a 2-byte code, then data1 and data2 as signed 16-bit values. The second record
		// therefore starts at byte 11.
		int numberOfErrors = responseBuffer[0];

		// extract response
		ErrorList readerError = new ErrorList(numberOfErrors);

		for (int idx = 0; idx < readerError.numberOfErrors; ++idx) {
			readerError.errors[idx] = new Error();
			readerError.errors[idx].when = ToBigEndianInt(responseBuffer, idx * 10 + 1);
			readerError.errors[idx].code = (short) ((responseBuffer[idx * 10 + 5] << 8) | (responseBuffer[idx * 10 + 6] & 0xff));
			readerError.errors[idx].data1 = (short) ToSignedInt(responseBuffer[idx * 10 + 7], responseBuffer[idx * 10 + 8]);
			readerError.errors[idx].data2 = (short) ToSignedInt(responseBuffer[idx * 10 + 9], responseBuffer[idx * 10 + 10]);
		}

		return readerError;
	}

	// ---
	public boolean ClearErrorList() throws Exception {
		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.CLEAR_ERROR_LIST.code());

		return responseBuffer[0] == 1;
	}

	// *************************************************************************
	// Sensor module API -- uses ModuleCommands
	// *************************************************************************
	/**
	 * GetModuleHardwareID -- gets the sensor module hardware ID info
	 * 
	 * @return String:
	 * @throws Exception
	 * 
	 */
	public String GetModuleHardwareId() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_MODULE_HARDWARE_ID.code());

		String moduleHWId = String.format("V%d.%d.%d", responseBuffer[0], responseBuffer[1], responseBuffer[2]);

		return moduleHWId;
	};

	/**
	 * GetModuleFirmwareID -- gets the sensor module firmware id info
	 * 
	 * @return String
	 * @throws Exception
	 * 
	 */
	public String GetModuleFirmwareId() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_MODULE_FIRMWARE_ID.code());

		String moduleFWId = String.format("V%d.%d.%d", responseBuffer[0], responseBuffer[1], responseBuffer[2]);

		return moduleFWId;
	};

	/**
	 * GetModuleSerialNumber -- gets the sensor module serial number
	 * 
	 * @return String
	 * @throws Exception
	 * 
	 */
	public String GetModuleSerialNumber() throws Exception {

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_MODULE_ID.code());

		// The four ID bytes are combined high first, and a first byte of 0x80 or more prints as a
		// negative number.
		int iReaderId = ToBigEndianInt(responseBuffer, 0);
		String readerId = String.format("%d", iReaderId);
		return readerId;
	};

	/**
	 * SetModulePower(PowerSettings pSettings):
	 * 
	 * @param pSettings
	 *            is a settings object that includes read and write power; the
	 *            first entry is used.
	 * 
	 * @return boolean: true if the module's power was set.
	 * @throws Exception
	 */
	public boolean SetModulePower(PowerSettings pSettings) throws Exception {
		// this is simply a 6 byte payload
		// bytes0-1: 0
		// bytes2-3: read power x 100 (high byte first)
		// bytes4-5: write power x 100 (high byte first)

		int readPow = (int) (pSettings.readPowers[0] * 100);
		int writePow = (int) (pSettings.writePowers[0] * 100);
		int sendBufLength = 6;
		byte[] sendBuffer = new byte[sendBufLength];

		sendBuffer[0] = 0x00;
		sendBuffer[1] = 0x00;
		// Uses only entry 0 of each array, and the command goes to the controller as
		// SET_ANT_POWER_LEVELS, not to the module. For example, 27.5 is sent as 2750, bytes 0x0A,
		// 0xBE.
		sendBuffer[2] = (byte) ((readPow >> 8) & 0xff);
		sendBuffer[3] = (byte) (readPow & 0xff);
		sendBuffer[4] = (byte) ((writePow >> 8) & 0xff);
		sendBuffer[5] = (byte) (writePow & 0xff);

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.SET_ANT_POWER_LEVELS.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}
	};

	/**
	 * GetModulePowerSetting():
	 * 
	 * @return PowerSettings object, which is a settings object that includes read
	 *         and write power for a single entry.
	 * 
	 * @throws Exception
	 */
	public PowerSettings GetModulePowerSetting() throws Exception {

		PowerSettings pSettings = new PowerSettings(1);

		// response layout:
		// bytes2-3: read power x 100 (high byte first)
		// bytes4-5: write power x 100 (high byte first)

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Controller,
				SensorCommands.GET_ANT_POWER_LEVELS.code());

		// Reply bytes 0-1 are not read. Powers are unsigned 16-bit hundredths, so 0x0A, 0xBE reads
		// back as 27.5.
		int readPow = ((responseBuffer[2] & 0xff) << 8) | (responseBuffer[3] & 0xff);
		pSettings.readPowers[0] = readPow / 100.0;

		int writePow = ((responseBuffer[4] & 0xff) << 8) | (responseBuffer[5] & 0xff);
		pSettings.writePowers[0] = writePow / 100.0;

		return pSettings;
	};

	/**
	 * SetAntennaPower(int, PowerSettings):
	 * 
	 * @param antennaNumber
	 *            is the read module's antenna number.
	 * @param pSettings
	 *            is a settings object that includes read and write power for the
	 *            given antenna number.
	 * 
	 * @return true if the power was set
	 * @throws Exception
	 */
	public boolean SetAntennaPower(int antennaNumber, PowerSettings pSettings) throws Exception {
		// this is simply a 6 byte payload
		// byte0: 0
		// byte1: antenna ID
		// bytes2-3: read power x 100 (high byte first)
		// bytes4-5: write power x 100 (high byte first)

		int readPow = (int) (pSettings.readPowers[antennaNumber] * 100);
		// antennaNumber indexes the PowerSettings arrays and is also sent as the antenna ID in
		// byte 1, so both arrays must be longer than antennaNumber. Powers are sent ×100 and
		// truncated: 27.5 goes out as 2750, bytes 0x0A, 0xBE.
		int writePow = (int) (pSettings.writePowers[antennaNumber] * 100);
		int sendBufLength = 6;
		byte[] sendBuffer = new byte[sendBufLength];

		sendBuffer[0] = 0x00;
		sendBuffer[1] = (byte) antennaNumber;
		sendBuffer[2] = (byte) ((readPow >> 8) & 0xff);
		sendBuffer[3] = (byte) (readPow & 0xff);
		sendBuffer[4] = (byte) ((writePow >> 8) & 0xff);
		sendBuffer[5] = (byte) (writePow & 0xff);

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.SET_ANTENNA_POWER.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * GetAntennaPowers():
	 * 
	 * @return PowerSettings object, which is a settings object that includes read
	 *         and write power for each antenna. Note: the array's length indicates
	 *         how many antennas are controlled.
	 * 
	 * @throws Exception
	 */
	public PowerSettings GetAntennaPowers() throws Exception {
		// GET_ANTENNA_POWER
		// after the first byte, a 5 byte entry per antenna:
		// byte0: antenna ID
		// bytes1-2: read power x 100 (high byte first)
		// bytes3-4: write power x 100 (high byte first)

		// execute command
		int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_ANTENNA_POWER.code());

		// Byte 0 is followed by 5-byte entries, so a 21-byte reply holds 4 antennas. Leftover
		// bytes are ignored, and a reply shorter than 6 bytes gives an empty array.
		int numberOfAntennas = (responseLength - 1) / 5;
		PowerSettings pSettings = new PowerSettings(numberOfAntennas);

		for (int idx = 0; idx < numberOfAntennas; ++idx) {

			// Entry idx starts at 1 + 5 × idx. Its antenna ID byte is skipped, and the array is
			// indexed by position rather than by that ID.
			int readPow = ((responseBuffer[2 + (idx * 5)] & 0xff) << 8) | (responseBuffer[3 + (idx * 5)] & 0xff);
			pSettings.readPowers[idx] = readPow / 100.0;

			int writePow = ((responseBuffer[4 + (idx * 5)] & 0xff) << 8) | (responseBuffer[5 + (idx * 5)] & 0xff);

			pSettings.writePowers[idx] = writePow / 100.0;
		}

		return pSettings;
	};

	/**
	 * SetActiveAntenna(int): -- SET_ACTIVE_ANTENNA=0x28
	 * 
	 * @param antennaId
	 *            The antenna number to use for reading RFIDs.
	 *
	 * @return true if the requested antenna was set.
	 * @throws Exception
	 */
	public boolean SetActiveAntenna(int antennaId) throws Exception {
		// SET_ACTIVE_ANTENNA=0x28
		int sendBufLength = 3;
		byte[] sendBuffer = new byte[sendBufLength];

		sendBuffer[0] = 0x00;
		sendBuffer[1] = 0x00;
		// One bit per antenna, so antennaId 2 gives 0x04. Only ids 0 to 7 set a bit inside the
		// byte; ids 8 to 31 produce 0 after the mask.
		sendBuffer[2] = (byte) ((1 << antennaId) & 0xff);

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.SET_ACTIVE_ANTENNA.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}

	};

	/**
	 * GetActiveAntenna(): returns the current active antenna's index.
	 * 
	 * @return int antenna index, starting at 0; -1 if unknown.
	 * 
	 * @throws Exception
	 */
	public int GetActiveAntenna() throws Exception {
		// GET_ACTIVE_ANTENNA=0x2A
		int activeAntenna = -1; // invalid response until proven otherwise.

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_ACTIVE_ANTENNA.code());

		// Reply byte 1 holds one bit per antenna. Only 1, 2, 4 and 8 are decoded; any other value,
		// including several bits set, yields -1.
		switch (responseBuffer[1]) {
		case 1:
			activeAntenna = 0;
			break;
		case 2:
			activeAntenna = 1;
			break;
		case 4:
			activeAntenna = 2;
			break;
		case 8:
			activeAntenna = 3;
			break;
		default:
			break;
		}

		return activeAntenna;
	}; // GetActiveAntenna

	/**
	 * GetTemperatureProtect(): RFID module monitors its temperature and can
	 * reduce its RF power. Use this command to determine if that has occurred.
	 * 
	 * @return boolean - true if temperature protection has been enabled.
	 * 
	 * @throws Exception
	 */
	public boolean GetTemperatureProtect() throws Exception {
		// GET_TEMP_PROTECT=0x3A
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_TEMP_PROTECT.code());

		boolean tempProtectOn = (responseBuffer[0] == 1);
		return tempProtectOn;
	}; // GetTemperatureProtect

	/**
	 * GetGen2Params -- returns the 8-byte Gen2 inventory parameters
	 * 
	 * @return GetGen2Params accepts no parameters and returns an Inventory
	 *         parameter structure.
	 * @throws Exception
	 */
	public InventoryParameters GetGen2Params() throws Exception {
		// GET_GEN2_PARAMS=0x22
		// execute command
		int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_GEN2_PARAMS.code());

		// Only an 8-byte reply is decoded; any other length returns a default InventoryParameters.
		// Byte 0: target in bits 7-5, action in 4-2, truncateReply in bit 1, dynamicQ in bit 0.
		// Byte 1: startQ in the high nibble, minQ in the low. Byte 2: maxQ in the high nibble,
		// divideRatio in bit 3, encoding in bits 2-1, pilotTone in bit 0. Byte 3: select in bits
		// 7-6, session in 5-4, targetA_B in bit 3, linkFrequency in 2-0. Bytes 4-7 are not read.
		InventoryParameters ip = new InventoryParameters();
		// sanity test.
		if (responseLength == 8) {

			// byte 0: target, action, truncation and DynamicQ
			ip.target = (byte) ((responseBuffer[0] >> 5) & 0x07);
			ip.action = (byte) ((responseBuffer[0] >> 2) & 0x07);
			ip.truncateReply = (byte) ((responseBuffer[0] >> 1) & 0x01);
			ip.dynamicQ = (byte) (responseBuffer[0] & 0x01);

			// Q Values ...
			ip.startQ = (byte) ((responseBuffer[1] >> 4) & 0x0f);
			ip.minQ = (byte) (responseBuffer[1] & 0x0f);
			ip.maxQ = (byte) ((responseBuffer[2] >> 4) & 0x0f);

			// divide ratio, tag encoding and pilot tone
			ip.divideRatio = (byte) ((responseBuffer[2] >> 3) & 0x01);
			ip.encoding = (byte) ((responseBuffer[2] >> 1) & 0x03);
			ip.pilotTone = (byte) (responseBuffer[2] & 0x01);

			// Select
			ip.select = (byte) ((responseBuffer[3] >> 6) & 0x03);
			// session: 0...3 = s0, s1, s2, or s3
			ip.session = (byte) ((responseBuffer[3] >> 4) & 0x03);
			// target A/B
			ip.targetA_B = (byte) ((responseBuffer[3] >> 3) & 0x01);
			// link frequency (datarate), 0 to 7
			ip.linkFrequency = (byte) (responseBuffer[3] & 0x07);
		}
		return ip;

	}; // GetGen2Params

	/**
	 * SetGen2Params(InventoryParameters) -- sets the Inventory parameters
	 * 
	 * @param ip
	 *            - the inventory parameter structure
	 * @throws Exception
	 */
	public RFIDStatus SetGen2Params(InventoryParameters ip) throws Exception {
		// SET_GEN2_PARAMS=0x20

		byte[] payload = new byte[8];

		// Fields are combined with + rather than |, so each must fit its width. target, action and
		// linkFrequency have 3 bits; startQ, minQ and maxQ have 4; encoding, select and session
		// have 2; truncateReply, dynamicQ, divideRatio, targetA_B and pilotTone have 1. A session
		// of 4 would add 0x40 and land in the select bits.
		payload[0] = (byte) ((ip.target << 5) + (ip.action << 2) + (ip.truncateReply << 1) + ip.dynamicQ);

		payload[1] = (byte) ((ip.startQ << 4) + ip.minQ);

		payload[2] = (byte) ((ip.maxQ << 4) + (ip.divideRatio << 3) + (ip.encoding << 1) + ip.pilotTone);

		payload[3] = (byte) ((ip.select << 6) + (ip.session << 4) + (ip.targetA_B << 3) + ip.linkFrequency);

		payload[4] = 0x0;
		payload[5] = 0x0;
		payload[6] = 0x0;
		payload[7] = 0x0;

		// execute command
		int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.SET_GEN2_PARAMS.code(), payload, payload.length);

		// Success needs a reply of exactly one byte, equal to 1.
		return (responseLength == 1 && responseBuffer[0] == 1) ? RFIDStatus.OK : RFIDStatus.FAILED;

	}; // SetGen2Params

	/**
	 * SetSessionParameter(byte session) - the inventory parameters contain the
	 * session read parameter (S0, S1, S2, or S3). This method allows the caller to
	 * set only that variable
	 * 
	 * @param sessionParam
	 *            - the desired session parameter
	 * @throws Exception
	 */
	public RFIDStatus SetSessionParameter(byte sessionParam) throws Exception {

		// Read-modify-write: every other Gen2 field is sent back as it was read. If the read did
		// not return 8 bytes, default field values are sent along with the new session.
		InventoryParameters ip = GetGen2Params();
		ip.session = sessionParam;
		return SetGen2Params(ip);

	}; // SetSessionParameter

	/**
	 * GetSessionParameter() - the inventory parameters contain the session read
	 * parameter (S0, S1, S2, or S3). This method allows the caller to get only that
	 * variable
	 * 
	 * @throws Exception
	 */
	public byte GetSessionParameter() throws Exception {
		// Returns the default session value when the reply is not 8 bytes long.
		InventoryParameters ip = GetGen2Params();
		byte sessionParam = ip.session;

		return sessionParam;

	}; // GetSessionParameter

	/**
	 * GetSearchMode() - returns an 8-bit value controlling the read and write
	 * search mode.
	 * 
	 * @return byte
	 * @throws Exception
	 */
	public byte GetSearchMode() throws Exception {
		// GET_SEARCH_MODE=0x6C
		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_SEARCH_MODE.code());

		byte searchMode = responseBuffer[1];
		return searchMode;
	};

	/**
	 * SetSearchMode() - sets the 8-bit search mode.
	 * 
	 * @param searchMode
	 * @return true if the search mode has been set
	 * @throws Exception
	 */
	public boolean SetSearchMode(byte searchMode) throws Exception {
		// SET_SEARCH_MODE=0x6A::
		int sendBufLength = 2;
		byte[] sendBuffer = new byte[sendBufLength];
		sendBuffer[0] = 0x01;
		sendBuffer[1] = searchMode;

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.SET_SEARCH_MODE.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}

	};

	/**
	 * GetLinkParams() - returns the RFID reader module's link parameters
	 * 
	 * @return byte representing the link parameters.
	 * @throws Exception
	 */
	public byte GetLinkParams() throws Exception {

		// GET_LINK_PARAMS=0x54

		int sendBufLength = 2;
		byte[] sendBuffer = new byte[sendBufLength];

		sendBuffer[0] = 0x00; // read (no-save)
		sendBuffer[1] = 0x00; // whatever.

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_LINK_PARAMS.code(), sendBuffer, sendBufLength);

		// The link parameters are taken from reply byte 2.
		byte linkParams = responseBuffer[2];

		return linkParams;
	};

	/**
	 * SetLinkParams(byte, bool) - sets the RFID reader module's link parameters.
	 * 
	 * @param linkParams
	 *            the link parameters to set
	 * 
	 * @param save
	 *            if true, the module is asked to save the setting
	 * 
	 * @return True for success.
	 * @throws Exception
	 */
	public boolean SetLinkParams(byte linkParams, boolean save) throws Exception {
		// SET_LINK_PARAMS=0x52

		int sendBufLength = 3;
		byte[] sendBuffer = new byte[sendBufLength];

		sendBuffer[0] = 0x00; // RFU
		sendBuffer[1] = (byte) (save ? 1 : 0);
		sendBuffer[2] = linkParams;

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.SET_LINK_PARAMS.code(), sendBuffer, sendBufLength);

		if (responseBuffer[0] == 1) {
			return true;
		} else {
			return false;
		}
	};

	/**
	 * GetRegionSetting():
	 * 
	 * @return String describing the frequency of operation setting (such as "FCC"
	 *         or "ETSI").
	 * 
	 * @throws Exception
	 */
	public String GetRegionSetting() throws Exception {

		// GET_REGION_SETTING=0x2E
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_REGION_SETTING.code());

		String regionSetting = "Unknown";

		// The region is a single bit in reply byte 1; values with no bit or several bits set
		// return "Unknown".
		byte regionCode = responseBuffer[1];
		switch (regionCode) {
		case 0x01: {
			regionSetting = "China (1)";

		}
			break;

		case 0x02: {
			regionSetting = "China (2)";
		}
			break;

		case 0x04: {
			regionSetting = "ETSI";
		}
			break;

		case 0x08: {
			regionSetting = "FCC";
		}
			break;

		case 0x10: {
			regionSetting = "Korea";
		}
			break;

		case 0x20: {
			regionSetting = "Japan";
		}
			break;
		default:
			break;
		}

		return regionSetting;
	};

	/**
	 * GetModuleTemperature - returns the current temperature of the reader module
	 * 
	 * @return double indicating the reader module's temperature in Celsius. If
	 *         unknown, then -600.0 is returned
	 * 
	 * @throws Exception
	 */
	public double GetModuleTemperature() throws Exception {
		// GET_MODULE_TEMP=0x34
		double moduleTemp = -600.0;

		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_MODULE_TEMP.code());

		// Temperature is signed 16-bit hundredths, high byte first. 0x09, 0xC4 gives 2500 and
		// 25.0; 0xFF, 0x38 gives -2.0. A status byte other than 1 leaves -600.0.
		if (responseBuffer[0] == 1) {
			int modTemp = ((responseBuffer[1]) << 8) | (responseBuffer[2] & 0xff);
			moduleTemp = ((double) modTemp) / 100;
		}

		return moduleTemp;
	};

	/**
	 * GetEnvRSSI - returns the environmental RSSI.
	 * 
	 * @return double indicating the reader module's RSSI. If unknown, then -900.0
	 *         is returned
	 * 
	 * @throws Exception
	 */
	public double GetEnvRSSI() throws Exception {
		// GET_ENV_RSSI=0x64
		double envRSSI = -900.0;

		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_ENV_RSSI.code());

		// RSSI is signed 16-bit tenths: 0xFC, 0x18 gives -1000 and -100.0. A status byte other
		// than 1 leaves -900.0.
		if (responseBuffer[0] == 1) {
			int rssi = ((responseBuffer[1]) << 8) | (responseBuffer[2] & 0xff);
			envRSSI = rssi / 10.0;
		}

		return envRSSI;
	};

	/**
	 * GetPortReturnLoss: makes the given antenna active and returns its port
	 * return loss value in dB
	 * 
	 * @param antennaNumber
	 *            the antenna to measure
	 * 
	 * @return double indicating the return loss. If the port is shorted or open,
	 *         then 18 dB is returned. If unknown, then -999.9 is returned
	 * 
	 * @throws Exception
	 */
	public double GetPortReturnLoss(int antennaNumber) throws Exception {
		// GET_PORT_RETURN_LOSS=0x32
		double returnLoss = -999.9;

		// raw value bucket edges; bucket idx maps to (-25 + idx) dB
		int[] edgeValues = { 0x0000, 0x0000, 0x0000, 0x0001, 0x0002, 0x0005, 0x0007, 0x0008, 0x0010, 0x0116, 0x011d, 0x0126, 0x0131, 0x013e, 0x024c, 0x0260, 0x0374,
				0x048b, 0x05a5, 0x06c3, 0x08e6, 0x09ff, 0x0bff, 0x0eff, 0x10ff, 0x14ff, 0x17ff, 0x1cff, 0x21ff, 0x26ff, 0x2dff, 0x34ff, 0x3cff, 0x46ff, 0x50ff, 0x5dff,
				0x6aff, 0x7aff, 0x8bff, 0x9eff, 0xb4ff, 0xccff, 0xe7ff, 0xffff };

		// Edges ascend. Bucket idx covers edge[idx] ≤ raw < edge[idx + 1] and maps to -25 + idx
		// dB. Raw 0x0120 lies between 0x011d (idx 10) and 0x0126, giving -15.0. Raw 0 skips the
		// two empty leading buckets and gives -23.0. The top bucket, idx 42, gives 17.0.

		// currently active antenna...
		if (SetActiveAntenna(antennaNumber) == false) {
			// Making the antenna active is a side effect that is not undone afterwards. If it
			// fails, -999.9 is returned without measuring.
			return -999.9;
		}

		// execute command
		client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, RFIDReaderSubsystem.RFID_Module,
				ModuleCommands.GET_PORT_RETURN_LOSS.code());

		if (responseBuffer[0] == 1) {
			// The raw value is unsigned 16-bit, high byte first. The mask removes the sign carried
			// in from the high byte.
			int retLoss = (((responseBuffer[1]) << 8) | (responseBuffer[2] & 0xff)) & 0xffff;

			// 0xffff is not below any edge, so it is handled here and reported as 18.0.
			if (retLoss != 0x00ffff) // open/short
			{

				for (int idx = 0; idx < edgeValues.length - 1; ++idx) {
					if (edgeValues[idx] <= retLoss && retLoss < edgeValues[idx + 1]) {
						returnLoss = (-25.0 + idx);
						break;
					}
				}
			} else {
				returnLoss = 18.0;
			}
		}

		return returnLoss;
	}; // GetPortReturnLoss

	/**
	 * GetConnectedAntennas: returns a bool array indicating which antennas are
	 * connected to the reader.
	 * 
	 * @return a bool array that is indexed by antenna number (starting at 0), with
	 *         true indicating the antenna is connected
	 * 
	 * @throws Exception
	 */
	public boolean[] GetConnectedAntennas() throws Exception {
		// An unknown configuration byte gives 0 antennas and an empty array. Each antenna is made
		// active in turn by GetPortReturnLoss, so the last one measured stays active.
		ReaderConfig config = GetReaderConfiguration();
		boolean[] antennaIsConnected = new boolean[config.numberOfAntennas];

		for (int antNum = 0; antNum < config.numberOfAntennas; ++antNum) {
			// Both 17.0 from the top bucket and 18.0 for an open or shorted port count as not
			// connected.
			double returnLoss = GetPortReturnLoss(antNum);

			// if return port loss >= 17dB, indicate disconnect...
			antennaIsConnected[antNum] = (returnLoss < 17.0);

		}

		return antennaIsConnected;
	}; // GetConnectedAntennas

	/**
	 * ToBigEndianInt(byte[], int): combines 4 bytes, high byte first.
	 * 
	 * @param buf
	 *            a byte array that has at least 4 bytes after startLoc
	 * @param startLoc
	 * @return the combined int
	 */
	private static int ToBigEndianInt(byte[] buf, int startLoc) {
		// A first byte of 0x80 or more gives a negative value. For example, 0x00, 0x00, 0x13, 0x88
		// gives 5000.
		return ((((((buf[startLoc] & 0xff) << 8) | (buf[startLoc + 1] & 0xff)) << 8) | (buf[startLoc + 2] & 0xff)) << 8) | (buf[startLoc + 3] & 0xff);
	}; // ToBigEndianInt

	/**
	 * ToSignedInt(byte, byte): translates 2 bytes (MSB, LSB of a 16-bit value)
	 * to a signed integer.
	 * 
	 * @param b1
	 *            the MSB
	 * @param b2
	 *            the LSB
	 * @return a signed int
	 */
	private static int ToSignedInt(byte b1, byte b2) {
		// The MSB keeps its sign: 0xFF, 0x38 gives -200, while 0x00, 0x38 gives 56.
		int value = (b1 << 8) | (b2 & 0xff);

		return value;
	}; // ToSignedInt

	// -----------------------------------------------------------------------------------------------------------------------
	// Continuous read -- uses receive thread and call back.
	// -----------------------------------------------------------------------------------------------------------------------
	private Thread tagReadThread = null;
	/**
	 * Set by SetTagReadCallback and passed to each TagReadThread that StartContinuousRead creates.
	 */
	private OnTagReadResponse tagReadHandler = null;

} // RFIDReader
