package RFIDReader;

/**
 * Thrown by StartContinuousRead when no tag read callback is set.
 */
public class RFIDReaderCallbackException extends Exception {
	private static final long serialVersionUID = 1L;

	public RFIDReaderCallbackException() {
		super("No tag read callback set.");
	}
}
