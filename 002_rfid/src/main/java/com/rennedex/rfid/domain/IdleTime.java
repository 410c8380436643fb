/*
 * JPA entity for the idle_time table. It pairs a docket string with two java.util.Date values,
 * time and btime, under a generated Long id, and has no relations or logic beyond accessors.
 */
package com.rennedex.rfid.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "idle_time")
public class IdleTime {

	@GeneratedValue
	@Id
	Long id;
	String docket;
	Date time;
	Date btime;

	
	public Date getBtime() {
		return btime;
	}

	public void setBtime(Date btime) {
		this.btime = btime;
	}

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
