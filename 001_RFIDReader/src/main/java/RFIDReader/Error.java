package RFIDReader;

/**
 * One entry of the reader's error list.
 */
public class Error {
	public int when = 0;
	public short code = 0;
	public short data1 = 0;
	public short data2 = 0;
}
