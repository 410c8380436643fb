/*
 * JPA entity for a warehouse row holding a name, a description and a code, with getters and
 * setters.
 */
package com.rennedex.rfid.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "warehouse")
public class Warehouse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike most entities here, the id has no generator, so it must be set before the row is
	 * saved.
	 */
	@Id
	Long id;
	String name;
	String description;
	String code;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
