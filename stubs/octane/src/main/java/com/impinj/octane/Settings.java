package com.impinj.octane;

/**
 * Stand-in for the Impinj reader SDK, which no registry serves: the reader settings that
 * ImpnjReadingTag changes, sent to stubs/ReaderSimulator.java's Impinj mode by
 * ImpinjReader.applySettings.
 */
public class Settings {
	private double txPowerDbm = 30.0;
	private double rxSensitivityDbm = -70.0;

	public double getTxPowerDbm() {
		return txPowerDbm;
	}

	public void setTxPowerDbm(double txPowerDbm) {
		this.txPowerDbm = txPowerDbm;
	}

	public double getRxSensitivityDbm() {
		return rxSensitivityDbm;
	}

	public void setRxSensitivityDbm(double rxSensitivityDbm) {
		this.rxSensitivityDbm = rxSensitivityDbm;
	}
}
