/*
 * JPA entity for an it_browser row that pairs a docket with a time; the key is generated on save.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "it_browser")
public class ItBrowser implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	Long id;
	String docket;
	/**
	 * A mutable java.util.Date: the getter hands back the stored instance itself, so changing the
	 * returned object changes this entity.
	 */
	Date time;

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

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
