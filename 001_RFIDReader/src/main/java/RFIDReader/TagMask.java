/*
 * Bit mask matched against one tag memory bank to select which tag a command acts on.
 */
package RFIDReader;

public class TagMask {
	public boolean makePersistent = false;
	public int maskBank = 0;
	public int maskStartBitAddress = 0;
	public int maskBitLength = 0;
	public byte[] mask = null;
}
