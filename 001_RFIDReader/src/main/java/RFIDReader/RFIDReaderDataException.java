/*
 * Checked exception carrying a message; ModuleSettingsTest expects it from SetReadSequence given
 * 17 entries.
 */
package RFIDReader;

public class RFIDReaderDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public RFIDReaderDataException(String message) {
		super(message);
	}
}
