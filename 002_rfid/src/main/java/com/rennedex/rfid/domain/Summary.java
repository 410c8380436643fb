/*
 * JPA entity for the summary table: a docket at a dock door with pallet info, a date, a count and
 * an order number. It also holds a set of status flags (processed, ismulti, iscancel,
 * finalprocess, rerun, isstop, isapproved) and an unapproved text. The class has no logic beyond
 * accessors.
 */
package com.rennedex.rfid.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "summary")
public class Summary {

	@GeneratedValue
	@Id
	Long id;
	String docket;
	String palletinfo;
	String dockdoor;
	Date date;
	boolean processed;
	int count;
	/**
	 * The flags are primitive booleans, so new rows start false and a NULL column value cannot be
	 * loaded into them.
	 */
	boolean ismulti;
	boolean iscancel;
	String ordernumber;
	boolean finalprocess;
	boolean rerun;
	boolean isstop;
	boolean isapproved;
	/**
	 * A free-text String kept beside the isapproved flag. This class enforces no rule linking the
	 * two.
	 */
	String unapproved;

	
	public String getUnapproved() {
		return unapproved;
	}

	public void setUnapproved(String unapproved) {
		this.unapproved = unapproved;
	}

	/**
	 * Getter names like isIsapproved come from the field names. Bean tools and JSON mappers
	 * therefore see the properties as isapproved, isstop, ismulti and iscancel.
	 */
	public boolean isIsapproved() {
		return isapproved;
	}

	public void setIsapproved(boolean isapproved) {
		this.isapproved = isapproved;
	}

	public boolean isIsstop() {
		return isstop;
	}

	public void setIsstop(boolean isstop) {
		this.isstop = isstop;
	}

	public boolean isRerun() {
		return rerun;
	}

	public void setRerun(boolean rerun) {
		this.rerun = rerun;
	}

	public boolean isFinalprocess() {
		return finalprocess;
	}

	public void setFinalprocess(boolean finalprocess) {
		this.finalprocess = finalprocess;
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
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

	public String getPalletinfo() {
		return palletinfo;
	}

	public void setPalletinfo(String palletinfo) {
		this.palletinfo = palletinfo;
	}

	public String getDockdoor() {
		return dockdoor;
	}

	public void setDockdoor(String dockdoor) {
		this.dockdoor = dockdoor;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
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

	public boolean isIsmulti() {
		return ismulti;
	}

	public void setIsmulti(boolean ismulti) {
		this.ismulti = ismulti;
	}

	public boolean isIscancel() {
		return iscancel;
	}

	public void setIscancel(boolean iscancel) {
		this.iscancel = iscancel;
	}

}
