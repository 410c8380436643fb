package RFIDReader;

/**
 * Callback for tags found during a continuous read. Called on the tag read thread.
 */
public interface OnTagReadResponse {
	public void OnTagRead(TagReadInfo tagReadInfo);
}
