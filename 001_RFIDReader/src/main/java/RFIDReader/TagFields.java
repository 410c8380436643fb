/*
 * Names a word range in one tag memory bank, holds its data words and carries the reader's error
 * code.
 */
package RFIDReader;

public class TagFields {
	public byte dataBank = 0;
	public int dataStartWord = 0;
	public int dataWordLength = 0;
	public short[] data = null;
	public byte errorCode = 0;
}
