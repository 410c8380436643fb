import RFIDReader.RFIDReader_2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ReadTags: connects to a reader, prints its identity and name, reads tags for a few seconds and
 * prints each EPC once.
 * 
 * Run: java -cp 001_RFIDReader/target/RFIDReader-1.0.0.jar 001_RFIDReader/example/ReadTags.java <ip> <port>
 */
public class ReadTags {
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: ReadTags <ip> <port>");
			System.exit(2);
		}
		RFIDReader_2 reader = new RFIDReader_2(args[0], Integer.parseInt(args[1]));

		System.out.println("Hardware id: " + reader.GetHardwareId());
		System.out.println("Firmware id: " + reader.GetFirmwareId());
		System.out.println("Serial:      " + reader.GetSerialNumber());
		System.out.println("Reader type: " + reader.GetReaderType());
		System.out.println("Name:        " + reader.GetReaderName());

		Set<String> seen = ConcurrentHashMap.newKeySet();
		reader.SetTagReadCallback(tagReadInfo -> {
			if (seen.add(tagReadInfo.EPC)) {
				System.out.printf("Tag %s  RSSI %.1f dBm  antenna %d%n", tagReadInfo.EPC, tagReadInfo.RSSI, tagReadInfo.antennaNumber);
			}
		});

		reader.StartContinuousRead();
		Thread.sleep(3000);
		reader.StopContinuousRead();
		// give the tag read thread time to take the stop reply
		Thread.sleep(500);

		System.out.println(seen.size() + " tag(s) read.");
		reader.Shutdown();
	}
}
