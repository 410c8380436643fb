/*
 * Mutable holder for four strings: docket, palletAcc, palletDocket and ordernumber. Each has a
 * plain getter and setter with no validation, and every field starts as null.
 */
package com.rennedex.rfid.helper;

public class MultiDocketHelper {
	private String docket;
	private String palletAcc;
	private String palletDocket;
	private String ordernumber;
	public String getDocket() {
		return docket;
	}
	public void setDocket(String docket) {
		this.docket = docket;
	}
	public String getPalletAcc() {
		return palletAcc;
	}
	public void setPalletAcc(String palletAcc) {
		this.palletAcc = palletAcc;
	}
	public String getPalletDocket() {
		return palletDocket;
	}
	public void setPalletDocket(String palletDocket) {
		this.palletDocket = palletDocket;
	}
	public String getOrdernumber() {
		return ordernumber;
	}
	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}
	

}
