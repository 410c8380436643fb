/*
 * Pair of short read and gap times, as set by SetReadGapTimes and read back by GetReadGapTimes.
 */
package RFIDReader;

public class ReadGapTimes {
	public short readTime;
	public short gapTime;

	public ReadGapTimes(short readTime, short gapTime) {
		this.readTime = readTime;
		this.gapTime = gapTime;
	}
}
