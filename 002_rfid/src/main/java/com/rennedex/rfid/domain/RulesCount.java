/*
 * JPA entity for a rules_count row: a named rule with a description, a pick string and a quantity,
 * tied to one TagType through the tag_type column, the same foreign key column CameraData uses.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "rules_count")
public class RulesCount implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	Long id;
	String name;
	String description;
	String pick;
	/**
	 * Defaults to 0 when never set.
	 */
	int qty;
	/**
	 * Many-to-one, so several rules may name the same tag type; a null column leaves tagType null.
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPick() {
		return pick;
	}

	public void setPick(String pick) {
		this.pick = pick;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public TagType getTagType() {
		return tagType;
	}

	public void setTagType(TagType tagType) {
		this.tagType = tagType;
	}

}
