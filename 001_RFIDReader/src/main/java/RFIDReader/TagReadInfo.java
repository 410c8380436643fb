package RFIDReader;

/**
 * One tag report from a continuous read. tagReadStatus is 0 for a tag, 1 for the stop reply and
 * -1 for a bad reply.
 */
public class TagReadInfo {
	public String EPC = null;
	public short PC = 0;
	public double RSSI = 0.0;
	public int antennaNumber = 0;
	public int tagReadStatus = 0;
}
