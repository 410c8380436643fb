/*
 * Two flags for the reader's 24 V output: its current state and its state at startup.
 */
package RFIDReader;

public class Config24V {
	public boolean state24V = false;
	public boolean startupState24V = false;
}
