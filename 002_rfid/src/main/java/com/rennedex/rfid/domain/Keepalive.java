/*
 * JPA entity for the keepalive table, holding one configured entry tied to a dock door. It stores
 * a type string, a date, interval and threshold integers, autorestart and sendfeed flags, an
 * email, a name and an IP. It carries data only, with plain getters and setters.
 */
package com.rennedex.rfid.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "keepalive")
public class Keepalive {

	@GeneratedValue
	@Id
	Long id;
	String stype;
	Date kadate;
	String dockdoor;
	/**
	 * As a primitive int, this starts at 0 on a new instance, and a NULL column cannot be loaded
	 * into it. kathreshold and the two boolean flags behave the same way.
	 */
	int kainterval;
	int kathreshold;
	boolean autorestart;
	String email;
	String name;
	String ip;
	boolean sendfeed;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDockdoor() {
		return dockdoor;
	}

	public void setDockdoor(String dockdoor) {
		this.dockdoor = dockdoor;
	}

	public boolean isAutorestart() {
		return autorestart;
	}

	public void setAutorestart(boolean autorestart) {
		this.autorestart = autorestart;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public Date getKadate() {
		return kadate;
	}

	public void setKadate(Date kadate) {
		this.kadate = kadate;
	}

	public int getKainterval() {
		return kainterval;
	}

	public void setKainterval(int kainterval) {
		this.kainterval = kainterval;
	}

	public int getKathreshold() {
		return kathreshold;
	}

	public void setKathreshold(int kathreshold) {
		this.kathreshold = kathreshold;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isSendfeed() {
		return sendfeed;
	}

	public void setSendfeed(boolean sendfeed) {
		this.sendfeed = sendfeed;
	}
}
