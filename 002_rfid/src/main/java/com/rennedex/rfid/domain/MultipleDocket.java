/*
 * JPA entity for the multiple_docket table. One record groups several dockets against a dock door,
 * with a timestamp, a count, an order number and a processed flag.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "multiple_docket")
public class MultipleDocket implements Serializable {

	@Id
	@GeneratedValue
	Long id;
	/**
	 * All dockets share this single String column. This class sets no format for how they are
	 * joined.
	 */
	String dockets;
	String dockdoor;
	Date datetime;
	/**
	 * A primitive int defaulting to 0. Nothing here ties it to how many dockets the string holds.
	 */
	int count;
	String ordernumber;
	boolean processed;

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDockets() {
		return dockets;
	}

	public void setDockets(String dockets) {
		this.dockets = dockets;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public String getDockdoor() {
		return dockdoor;
	}

	public void setDockdoor(String dockdoor) {
		this.dockdoor = dockdoor;
	}

}
