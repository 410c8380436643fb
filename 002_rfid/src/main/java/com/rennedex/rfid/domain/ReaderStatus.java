/*
 * JPA entity for a reader_status row: one reader's session on a docket. ImpnjReadingTag.findRow
 * picks the docket's row whose device IP matches the reader. The reading thread stops when reading
 * is 0 or the row is gone, writes the number of distinct tags into count, and sends its live
 * message to each queue named in sessionid.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "reader_status")
public class ReaderStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	Long id;
	/**
	 * Joined by the device column; findRow skips rows where this is null, so such a row is never
	 * matched to a reader.
	 */
	@ManyToOne
	@JoinColumn(name = "device")
	Devices device;
	String docket;
	/**
	 * The reader thread treats this as a flag: 0 ends its loop, and any other value keeps it
	 * running.
	 */
	int reading;
	Date startTime;
	Date endTime;
	Date idleTime;
	int idlestop;
	/**
	 * Kept equal to the reader thread's number of distinct EPCs; the thread updates it only when
	 * the two differ.
	 */
	int count;
	String user;
	String palletdocket;
	String palletacc;
	String ordernumber;
	boolean acrdock;
	/**
	 * Must hold a JSON array of queue names, e.g. ["q1","q2"], because publish parses it and sends
	 * one message to each entry; any other content makes the parse throw, and the live message is
	 * then logged and not sent.
	 */
	String sessionid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Devices getDevice() {
		return device;
	}

	public void setDevice(Devices device) {
		this.device = device;
	}

	public String getDocket() {
		return docket;
	}

	public void setDocket(String docket) {
		this.docket = docket;
	}

	public int getReading() {
		return reading;
	}

	public void setReading(int reading) {
		this.reading = reading;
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

	public Date getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(Date idleTime) {
		this.idleTime = idleTime;
	}

	public int getIdlestop() {
		return idlestop;
	}

	public void setIdlestop(int idlestop) {
		this.idlestop = idlestop;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPalletdocket() {
		return palletdocket;
	}

	public void setPalletdocket(String palletdocket) {
		this.palletdocket = palletdocket;
	}

	public String getPalletacc() {
		return palletacc;
	}

	public void setPalletacc(String palletacc) {
		this.palletacc = palletacc;
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}

	public boolean isAcrdock() {
		return acrdock;
	}

	public void setAcrdock(boolean acrdock) {
		this.acrdock = acrdock;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

}
