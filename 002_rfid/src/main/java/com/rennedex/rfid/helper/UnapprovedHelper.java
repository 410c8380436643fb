/*
 * Mutable bean of twelve string fields, total included, each read and written through a getter and
 * a setter. No constructor is declared, so it is built empty, every field starts null, and setters
 * fill it.
 */
package com.rennedex.rfid.helper;

public class UnapprovedHelper {
	String docket;
	String palletdocket;
	String order_refno;
	String readPoint;
	String rfid;
	String camera;
	String total;
	String exp;
	String lA;
	String lD;
	String cA;
	String cD;
	public String getPalletdocket() {
		return palletdocket;
	}
	public void setPalletdocket(String palletdocket) {
		this.palletdocket = palletdocket;
	}
	public String getOrder_refno() {
		return order_refno;
	}
	public void setOrder_refno(String order_refno) {
		this.order_refno = order_refno;
	}
	public String getReadPoint() {
		return readPoint;
	}
	public void setReadPoint(String readPoint) {
		this.readPoint = readPoint;
	}
	public String getExp() {
		return exp;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public String getDocket() {
		return docket;
	}
	public void setDocket(String docket) {
		this.docket = docket;
	}
	public String getRfid() {
		return rfid;
	}
	public void setRfid(String rfid) {
		this.rfid = rfid;
	}
	public String getCamera() {
		return camera;
	}
	public void setCamera(String camera) {
		this.camera = camera;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	/**
	 * These names keep the field's lower-case first letter, getlA rather than getLA;
	 * JavaBeans-based tools such as JSON mappers take property names from the method names, so
	 * renaming these methods changes the property names those tools expose.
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
	
	

}
