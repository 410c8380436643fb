/*
 * JPA entity for a facility row: a name, a code and a description, plus a many-to-one link to the
 * DeviceType named by its device_type column. The reader thread's keepalive feed reports the name
 * of the facility that its repository returns as the facility.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "facility")
public class Facility implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	Integer id;
	String name;
	String code;
	String description;
	/**
	 * Joined through the device_type foreign key to DeviceType's generated Integer id, so several
	 * facilities may share one device type; a null column leaves this field null.
	 */
	@ManyToOne
	@JoinColumn(name = "device_type")
	DeviceType deviceType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

}
