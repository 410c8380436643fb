/*
 * Temperature notification and alert intervals, plus warning and alert thresholds as doubles.
 */
package RFIDReader;

public class TemperatureNotificationSettings {
	public int notificationInterval = 0;
	public int alertInterval = 0;
	public double warningThreshold = 0.0;
	public double alertThreshold = 0.0;
}
