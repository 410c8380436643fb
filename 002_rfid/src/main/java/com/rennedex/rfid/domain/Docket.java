/*
 * JPA entity for the docket table: a docket string and an int state, linked one-to-one to its
 * DocketDetails through the docket_details foreign-key column.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "docket")
public class Docket implements Serializable {

	private static final long serialVersionUID = 3265499999047279619L;

	@Id
	@GeneratedValue
	Long id;
	String docket;
	int state;

	/**
	 * This is the owning side of the link. The JPA default eager fetch for one-to-one loads
	 * DocketDetails with each Docket. With no cascade, the details must be saved separately.
	 */
	@OneToOne
	@JoinColumn(name = "docket_details")
	DocketDetails docketDetails;

	public DocketDetails getDocketDetails() {
		return docketDetails;
	}

	public void setDocketDetails(DocketDetails docketDetails) {
		this.docketDetails = docketDetails;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
