/*
 * Serializable bean with four string properties (id, name, description, filter condition). Each
 * property is null until it is set. It does no validation and keeps each value exactly as given.
 */
package com.ralnoro.ets.creditrisk.beans;

import java.io.Serializable;

/**
 * A portfolio filter of rd_root.Filter_options, offered before a stored process runs.
 */
public class PortfolioFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String description;

	/**
	 * The condition text is stored and returned unchanged; nothing here parses or checks it.
	 */
	private String filterCondition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(String filterCondition) {
		this.filterCondition = filterCondition;
	}
}
