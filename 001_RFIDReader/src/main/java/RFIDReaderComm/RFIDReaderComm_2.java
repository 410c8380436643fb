package RFIDReaderComm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * The TCP link to one RFID reader.
 * 
 * Frame layout, the same in each direction:
 * 
 * <pre>
 * byte 0     subsystem: 0 = RFID_Controller, 1 = RFID_Module
 * byte 1     command code
 * bytes 2-3  payload length, high byte first
 * bytes 4-   payload
 * </pre>
 * 
 * The reader answers a command with a frame carrying the same subsystem and command code. During
 * a continuous read it sends tag frames with the CONTINUOUS_TAG_READ code until it answers
 * STOP_CONTINUOUS_READ. Sends and receives are locked separately, so one thread can wait for tag
 * frames while another sends the stop command.
 */
public class RFIDReaderComm_2 {
	public static enum RFIDReaderSubsystem {
		RFID_Controller, RFID_Module
	}

	// constants
	final static int HEADER_SIZE = 4;
	final static int INFINITE_TIMEOUT = 0;

	/**
	 * Receive timeout in milliseconds, applied to every receive. 0 waits forever.
	 */
	public volatile int ReceiveTimeout = 5000;

	// fields
	private volatile Socket socket = null;
	private volatile DataInputStream inStream = null;
	private volatile OutputStream outStream = null;
	private final Object sendLock = new Object();
	private final Object receiveLock = new Object();

	// *************************************************************************
	// C O N S T R U C T O R S
	// *************************************************************************
	public RFIDReaderComm_2(String sIpAddress, int iPortNumber) {
		SetIPv4CommLink(sIpAddress, iPortNumber);
	}

	// *************************************************************************
	// M E T H O D S
	// *************************************************************************
	/**
	 * getInfiniteTimeout: the ReceiveTimeout value that waits forever.
	 * 
	 * @return 0
	 */
	public static int getInfiniteTimeout() {
		return INFINITE_TIMEOUT;
	}

	/**
	 * SetIPv4CommLink: closes any open link and opens one to the given address.
	 * 
	 * @throws UncheckedIOException
	 *             if the link cannot be opened; the link is then closed.
	 */
	public void SetIPv4CommLink(String sIPv4Address, int portNumber) {
		Shutdown();
		try {
			Socket newSocket = new Socket(sIPv4Address, portNumber);
			inStream = new DataInputStream(newSocket.getInputStream());
			outStream = newSocket.getOutputStream();
			socket = newSocket;
		} catch (IOException ex) {
			Shutdown();
			throw new UncheckedIOException("Cannot open link to " + sIPv4Address + ":" + portNumber, ex);
		}
	}

	/**
	 * Shutdown: closes the link. A receive waiting on it ends with an exception.
	 */
	public void Shutdown() {
		Socket oldSocket = socket;
		socket = null;
		inStream = null;
		outStream = null;
		if (oldSocket != null) {
			try {
				oldSocket.close();
			} catch (IOException ex) {
				// closing anyway
			}
		}
	}

	/**
	 * SendMessage: sends a command without payload and waits for its reply.
	 * 
	 * @return the reply's payload length; the payload is copied into responseBuffer.
	 */
	public int SendMessage(byte[] responseBuffer, int maxResponseSize, RFIDReaderSubsystem subsystem, byte command) throws IOException {
		return SendMessage(responseBuffer, maxResponseSize, subsystem, command, null, 0);
	}

	/**
	 * SendMessage: sends a command with the first sendBufLength bytes of sendBuffer as payload and
	 * waits for its reply.
	 * 
	 * @return the reply's payload length; the payload is copied into responseBuffer.
	 */
	public int SendMessage(byte[] responseBuffer, int maxResponseSize, RFIDReaderSubsystem subsystem, byte command, byte[] sendBuffer,
			int sendBufLength) throws IOException {
		SendMessageNoReply(subsystem, command, sendBuffer, sendBufLength);
		return DoReceive(responseBuffer, maxResponseSize, subsystem, command, command);
	}

	public void SendMessageNoReply(RFIDReaderSubsystem subsystem, byte command) throws IOException {
		SendMessageNoReply(subsystem, command, null, 0);
	}

	public void SendMessageNoReply(RFIDReaderSubsystem subsystem, byte command, byte[] sendBuffer, int sendBufLength) throws IOException {
		byte[] frame = new byte[HEADER_SIZE + sendBufLength];
		frame[0] = (byte) subsystem.ordinal();
		frame[1] = command;
		frame[2] = (byte) ((sendBufLength >> 8) & 0xff);
		frame[3] = (byte) (sendBufLength & 0xff);
		if (sendBufLength > 0) {
			System.arraycopy(sendBuffer, 0, frame, HEADER_SIZE, sendBufLength);
		}

		synchronized (sendLock) {
			OutputStream out = outStream;
			if (out == null) {
				throw new IOException("Link is closed.");
			}
			out.write(frame);
			out.flush();
		}
	}

	/**
	 * DoReceive: waits for the next frame from the given subsystem carrying command1 or command2.
	 * Other frames are skipped.
	 * 
	 * @return the reply's payload length (at most maxResponseSize); the payload is copied into
	 *         responseBuffer.
	 * @throws java.net.SocketTimeoutException
	 *             when ReceiveTimeout runs out.
	 */
	public int DoReceive(byte[] responseBuffer, int maxResponseSize, RFIDReaderSubsystem subsystem, byte command1, byte command2)
			throws IOException {
		synchronized (receiveLock) {
			Socket currentSocket = socket;
			DataInputStream in = inStream;
			if (currentSocket == null || in == null) {
				throw new IOException("Link is closed.");
			}
			currentSocket.setSoTimeout(ReceiveTimeout);

			while (true) {
				int frameSubsystem = in.readUnsignedByte();
				byte frameCommand = in.readByte();
				int payloadLength = in.readUnsignedShort();
				byte[] payload = new byte[payloadLength];
				in.readFully(payload);

				if (frameSubsystem == subsystem.ordinal() && (frameCommand == command1 || frameCommand == command2)) {
					int responseLength = Math.min(payloadLength, maxResponseSize);
					System.arraycopy(payload, 0, responseBuffer, 0, responseLength);
					return responseLength;
				}
			}
		}
	}

} // RFIDReaderComm_2
