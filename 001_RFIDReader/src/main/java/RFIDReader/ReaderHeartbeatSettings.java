/*
 * Heartbeat target as four address bytes, plus a UDP port, an interval and a count.
 */
package RFIDReader;

public class ReaderHeartbeatSettings {
	public byte[] IPv4Address = new byte[4];
	public int udpPort = 0;
	public int interval = 0;
	public int count = 0;
}
