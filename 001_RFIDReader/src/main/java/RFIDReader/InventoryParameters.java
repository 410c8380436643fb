/*
 * Holds the Gen2 inventory settings, one byte each and all zero by default. ModuleSettingsTest
 * reads them with GetGen2Params, changes a few and writes the whole set back.
 */
package RFIDReader;

/**
 * Gen2 inventory parameters, as packed by RFIDReader_2.SetGen2Params.
 */
public class InventoryParameters {
	public byte target = 0;
	public byte action = 0;
	public byte truncateReply = 0;
	public byte dynamicQ = 0;
	public byte startQ = 0;
	public byte minQ = 0;
	public byte maxQ = 0;
	public byte divideRatio = 0;
	public byte encoding = 0;
	public byte pilotTone = 0;
	public byte select = 0;
	public byte session = 0;
	public byte targetA_B = 0;
	public byte linkFrequency = 0;
}
