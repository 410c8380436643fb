/*
 * Reader network settings as four-byte IPv4 arrays, a DHCP flag and a port; GetIPAddressString
 * turns the address bytes into dotted text.
 */
package RFIDReader;

public class ReaderNetworkSettings {
	public byte[] IPv4Address = new byte[4];
	public byte[] IPv4Netmask = new byte[4];
	public byte[] IPv4Gateway = new byte[4];
	public byte[] IPv4DNSServer = new byte[4];
	public boolean DHCPActive = false;
	/**
	 * A short, so ports above 32767 read back negative; mask with 0xffff to get the port.
	 */
	public short sensorPort = 0;

	/**
	 * GetIPAddressString: the address as "a.b.c.d".
	 */
	public String GetIPAddressString() {
		// Masking with 0xff prints byte (byte) 200 as 200, not -56.
		return String.format("%d.%d.%d.%d", IPv4Address[0] & 0xff, IPv4Address[1] & 0xff, IPv4Address[2] & 0xff, IPv4Address[3] & 0xff);
	}
}
