/*
 * JPA entity for a location row: a name and a code, the facility as a plain string rather than a
 * link to Facility, and stype.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "location")
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so the id must be assigned before the row is saved.
	 */
	@Id
	Long id;
	String name;
	String code;
	/**
	 * Only text: no join to Facility is mapped, so nothing checks that the value names an existing
	 * facility.
	 */
	String facility;
	String stype;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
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

	public String getFacility() {
		return facility;
	}

	public void setFacility(String facility) {
		this.facility = facility;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

}
