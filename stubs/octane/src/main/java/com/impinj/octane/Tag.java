package com.impinj.octane;

/**
 * Stand-in for the Impinj reader SDK, which no registry serves: one tag read reported by
 * stubs/ReaderSimulator.java's Impinj mode.
 */
public class Tag {
	private final String epcHex;
	private final short antennaPort;
	private final double peakRssiDbm;

	Tag(String epcHex, short antennaPort, double peakRssiDbm) {
		this.epcHex = epcHex;
		this.antennaPort = antennaPort;
		this.peakRssiDbm = peakRssiDbm;
	}

	public String getEpcHex() {
		return epcHex;
	}

	public short getAntennaPort() {
		return antennaPort;
	}

	public double getPeakRssiDbm() {
		return peakRssiDbm;
	}
}
