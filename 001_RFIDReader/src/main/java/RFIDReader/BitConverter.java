package RFIDReader;

public class BitConverter {
	/**
	 * toString: length bytes from offset as upper-case hex without separators.
	 */
	public static String toString(byte[] buf, int offset, int length) {
		StringBuilder hex = new StringBuilder(length * 2);
		for (int idx = offset; idx < offset + length; ++idx) {
			hex.append(String.format("%02X", buf[idx] & 0xff));
		}
		return hex.toString();
	}
}
