/*
 * Declares the single dataset-name accessor shared by DAO interfaces.
 */
package com.ralnoro.ets.creditrisk.dao;

public interface BaseDAO {
	public String getDataSetName();

}
