package RFIDReader;

/**
 * Serves a continuous read: hands each tag to the callback until the reader answers the stop
 * command or the link is closed, then restores the reader's receive timeout.
 */
public class TagReadThread implements Runnable {
	private RFIDReader_2 reader;
	private OnTagReadResponse tagReadHandler;

	public TagReadThread(RFIDReader_2 reader, OnTagReadResponse tagReadHandler) {
		this.reader = reader;
		this.tagReadHandler = tagReadHandler;
	}

	@Override
	public void run() {
		try {
			while (true) {
				TagReadInfo readInfo = reader.ReadNextTag();

				// ReadNextTag swallows exceptions: an EPC left null means the link failed or closed.
				if (readInfo.tagReadStatus == 1 || readInfo.EPC == null) {
					break;
				}
				if (readInfo.tagReadStatus == 0) {
					tagReadHandler.OnTagRead(readInfo);
				}
			}
		} catch (Exception ex) {
			System.err.println("TagReadThread ending: " + ex.toString());
		} finally {
			reader.ResetReceiveTimeout();
		}
	}
}
