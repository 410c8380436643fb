/*
 * Mutable holder for the values of one record, mostly strings such as docket, dockdoor, camera,
 * rfid, manual, total and fusion. Each field has a plain getter and setter with no validation or
 * conversion. Every string starts as null, and pick, the only int, starts as 0.
 */
package com.rennedex.rfid.helper;

public class SummaryHelper {
	private String docket;
	private String dockdoor;
	private String excepted;
	private String date;
	private String camera;
	private String rfid;
	private String manual;
	private String total;
	private String fusion;
	private String lA;
	private String lD;
	private String cA;
	private String cD;
	private String crateacc;
	private String palletdocket;
	private String palletacc;
	private String ordernumber;
	/**
	 * pick is the one numeric field, so callers get 0 rather than null when it was never set.
	 */
	private int pick;
	
	public String getCrateacc() {
		return crateacc;
	}
	public void setCrateacc(String crateacc) {
		this.crateacc = crateacc;
	}
	public String getFusion() {
		return fusion;
	}
	public void setFusion(String fusion) {
		this.fusion = fusion;
	}
	public String getPalletacc() {
		return palletacc;
	}
	public void setPalletacc(String palletacc) {
		this.palletacc = palletacc;
	}
	public String getOrdernumber() {
		return ordernumber;
	}
	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}
	public int getPick() {
		return pick;
	}
	public void setPick(int pick) {
		this.pick = pick;
	}
	public String getPalletdocket() {
		return palletdocket;
	}
	public void setPalletdocket(String palletdocket) {
		this.palletdocket = palletdocket;
	}
	/**
	 * The accessors for lA, lD, cA and cD keep the lowercase first letter, as in getlA and setlA
	 * rather than getLA. Tools that derive property names from accessors therefore see these exact
	 * spellings.
	 */
	public String getlA() {
		return lA;
	}
	public void setlA(String lA) {
		this.lA = lA;
	}
	public String getlD() {
		return lD;
	}
	public void setlD(String lD) {
		this.lD = lD;
	}
	public String getcA() {
		return cA;
	}
	public void setcA(String cA) {
		this.cA = cA;
	}
	public String getcD() {
		return cD;
	}
	public void setcD(String cD) {
		this.cD = cD;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getManual() {
		return manual;
	}
	public void setManual(String manual) {
		this.manual = manual;
	}
	public String getDocket() {
		return docket;
	}
	public void setDocket(String docket) {
		this.docket = docket;
	}
	public String getDockdoor() {
		return dockdoor;
	}
	public void setDockdoor(String dockdoor) {
		this.dockdoor = dockdoor;
	}
	public String getExcepted() {
		return excepted;
	}
	public void setExcepted(String excepted) {
		this.excepted = excepted;
	}
	/**
	 * date is kept as a plain string, so no format is enforced here.
	 */
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getCamera() {
		return camera;
	}
	public void setCamera(String camera) {
		this.camera = camera;
	}
	public String getRfid() {
		return rfid;
	}
	public void setRfid(String rfid) {
		this.rfid = rfid;
	}
	
	
}
