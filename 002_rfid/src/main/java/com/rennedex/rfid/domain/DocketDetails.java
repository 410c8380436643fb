/*
 * JPA entity for a docket_details row: a docket with company, customer and consumer codes and
 * names, from and to references, issue date, material code and description, transfer quantity and
 * unit, comment, item status, item number and pallet account. Each field maps to a column of the
 * table, and the class only holds values through getters and setters. SendFeed.sendDocketDetails
 * takes ten of these values, transferQty and issueDate among them, all as strings, so the int and
 * the Date must be turned into text before that call.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "docket_details")
public class DocketDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated on save; no unique constraint is declared on docket, so several rows may hold the
	 * same docket and differ only by id.
	 */
	@Id
	@GeneratedValue
	Long id;
	String docket;
	String companyCode;
	String companyName;
	String customerTo;
	String customertoName;
	String consumerFrom;
	String consumerName;
	String refFrom;
	String refTo;
	String refno;
	/**
	 * A java.util.Date, which is mutable: the getter returns the stored instance itself, so
	 * changing the returned object changes this entity.
	 */
	Date issueDate;
	String materialCode;
	String materialDesc;
	/**
	 * Primitive int, so it reads as 0 when never set, which looks the same as a real zero
	 * transfer.
	 */
	int transferQty;
	String baseUnit;
	String transferComment;
	String itemStatus;
	String transferitemno;
	/**
	 * Field name palletacct, while the feed's JSON key is palletAcct, so the value is copied
	 * across by hand rather than matched by name.
	 */
	String palletacct;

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

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCustomerTo() {
		return customerTo;
	}

	public void setCustomerTo(String customerTo) {
		this.customerTo = customerTo;
	}

	public String getCustomertoName() {
		return customertoName;
	}

	public void setCustomertoName(String customertoName) {
		this.customertoName = customertoName;
	}

	public String getConsumerFrom() {
		return consumerFrom;
	}

	public void setConsumerFrom(String consumerFrom) {
		this.consumerFrom = consumerFrom;
	}

	public String getConsumerName() {
		return consumerName;
	}

	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public String getRefFrom() {
		return refFrom;
	}

	public void setRefFrom(String refFrom) {
		this.refFrom = refFrom;
	}

	public String getRefTo() {
		return refTo;
	}

	public void setRefTo(String refTo) {
		this.refTo = refTo;
	}

	public String getRefno() {
		return refno;
	}

	public void setRefno(String refno) {
		this.refno = refno;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public String getMaterialCode() {
		return materialCode;
	}

	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}

	public String getMaterialDesc() {
		return materialDesc;
	}

	public void setMaterialDesc(String materialDesc) {
		this.materialDesc = materialDesc;
	}

	public int getTransferQty() {
		return transferQty;
	}

	public void setTransferQty(int transferQty) {
		this.transferQty = transferQty;
	}

	public String getBaseUnit() {
		return baseUnit;
	}

	public void setBaseUnit(String baseUnit) {
		this.baseUnit = baseUnit;
	}

	public String getTransferComment() {
		return transferComment;
	}

	public void setTransferComment(String transferComment) {
		this.transferComment = transferComment;
	}

	public String getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	public String getTransferitemno() {
		return transferitemno;
	}

	public void setTransferitemno(String transferitemno) {
		this.transferitemno = transferitemno;
	}

	public String getPalletacct() {
		return palletacct;
	}

	public void setPalletacct(String palletacct) {
		this.palletacct = palletacct;
	}

}
