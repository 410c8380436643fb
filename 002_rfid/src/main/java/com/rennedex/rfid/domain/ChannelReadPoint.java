/*
 * JPA entity for a channel_read_point row: a code, a location and a description, with getters and
 * setters.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "channel_read_point")
public class ChannelReadPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	Long id;
	String location;
	String code;
	String description;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

}
