/*
 * Parallel read and write power arrays of equal length, one entry per antenna or module, all
 * starting at 0.0.
 */
package RFIDReader;

public class PowerSettings {
	public double[] readPowers;
	public double[] writePowers;

	public PowerSettings(int numberOfEntries) {
		readPowers = new double[numberOfEntries];
		writePowers = new double[numberOfEntries];
	}
}
