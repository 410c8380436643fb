/*
 * JPA entity for device_type: a generated Integer key and a type string; Facility refers to it
 * through its device_type column.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "device_type")
public class DeviceType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer key generated on save, which is the type Facility's join expects.
	 */
	@Id
	@GeneratedValue
	Integer id;
	String type;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
