/*
 * JPA entity for a tag_data row: one EPC read on a docket at a dock door, with its pallet,
 * antenna, RSSI, device id, and start and end times. ImpnjReadingTag saves one such row the first
 * time an EPC is seen on a docket. It stores the pallet number, antenna port and peak RSSI as
 * strings and sets both times to the moment of the read.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "tag_data")
public class TagData implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	Long id;
	String docket;
	String dockdoor;
	String pallet;
	String epc;
	String antenna;
	String rssi;
	/**
	 * The device's id as a plain long, not a JPA link, so no relationship to Devices is mapped,
	 * and an unset value reads as 0.
	 */
	long device;
	Date startTime;
	Date endTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getPallet() {
		return pallet;
	}

	public void setPallet(String pallet) {
		this.pallet = pallet;
	}

	public String getEpc() {
		return epc;
	}

	public void setEpc(String epc) {
		this.epc = epc;
	}

	public String getAntenna() {
		return antenna;
	}

	public void setAntenna(String antenna) {
		this.antenna = antenna;
	}

	public String getRssi() {
		return rssi;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	public long getDevice() {
		return device;
	}

	public void setDevice(long device) {
		this.device = device;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

}
