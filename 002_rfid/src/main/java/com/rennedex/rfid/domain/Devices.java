/*
 * JPA entity for the devices table: one reader device with its dock door, IP, name, read point and
 * dock door name, keyed by a generated int id. ReaderStatusRepositoryImpl matches
 * reader_status.device against this id and filters on dockdoor through a join.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "devices")
public class Devices implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * getByDevice puts this int into its SQL, and getByDockDoor joins on it.
	 */
	@Id
	@GeneratedValue
	int id;
	String dockdoor;
	String ip;
	String deviceName;
	String readpoint;
	String dockdoorName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDockdoor() {
		return dockdoor;
	}

	public void setDockdoor(String dockdoor) {
		this.dockdoor = dockdoor;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getReadpoint() {
		return readpoint;
	}

	public void setReadpoint(String readpoint) {
		this.readpoint = readpoint;
	}

	public String getDockdoorName() {
		return dockdoorName;
	}

	public void setDockdoorName(String dockdoorName) {
		this.dockdoorName = dockdoorName;
	}

}
