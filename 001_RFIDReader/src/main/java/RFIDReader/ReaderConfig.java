/*
 * Counts of the reader's antennas, Ethernet ports, GPIs and GPOs, plus a DC input value.
 */
package RFIDReader;

public class ReaderConfig {
	public int numberOfAntennas = 0;
	public int numberOfEthernetPorts = 0;
	public int numberOfGPIs = 0;
	public int numberOfGPOs = 0;
	public int hasDCInput = 0;
}
