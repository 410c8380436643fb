/*
 * JPA entity for a camera_data row: a read at a read point, with tag, pallet, quantity, container,
 * order number, status, and start and end times, linked to one tag_type row. The reader threads'
 * live message reads rows found by dock door and time, and takes only the pallet, qty and stime of
 * each one.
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
@Table(name = "camera_data")
public class CameraData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key assigned by the persistence provider on save; it is null on a new object until then.
	 */
	@Id
	@GeneratedValue
	Long id;
	String readpoint;
	String tag;
	Date stime;
	Date etime;
	String pallet;
	/**
	 * Primitive, so a new object holds 0 until setQty is called, and 0 cannot be told apart from a
	 * real zero count.
	 */
	int qty;
	String container;
	String ordernum;
	String status;
	/**
	 * Many-to-one link through the tag_type foreign key column to a TagType row, so several camera
	 * rows may share one type; a null column leaves this field null.
	 */
	@ManyToOne
	@JoinColumn(name = "tag_type")
	TagType tagType;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getReadpoint() {
		return readpoint;
	}

	public void setReadpoint(String readpoint) {
		this.readpoint = readpoint;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Date getStime() {
		return stime;
	}

	public void setStime(Date stime) {
		this.stime = stime;
	}

	public Date getEtime() {
		return etime;
	}

	public void setEtime(Date etime) {
		this.etime = etime;
	}

	public String getPallet() {
		return pallet;
	}

	public void setPallet(String pallet) {
		this.pallet = pallet;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public TagType getTagType() {
		return tagType;
	}

	public void setTagType(TagType tagType) {
		this.tagType = tagType;
	}

}
