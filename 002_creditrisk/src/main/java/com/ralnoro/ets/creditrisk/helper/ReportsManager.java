/*
 * Holds readiness and mode flags plus a library map as a plain bean; every flag starts false and
 * changes only through its setter.
 */
package com.ralnoro.ets.creditrisk.helper;

import java.util.HashMap;
import java.util.Map;

public class ReportsManager {

	private boolean readyToRunMaster = false;
	private boolean readyToRunUser = false;
	private boolean masterMode = false;  
	private boolean readyToRunResults = false;
	private boolean readyToRunDatamart = false;
	private boolean readyToRunReportmart = false;
	
	/**
	 * getLibMap hands out this map itself, so callers' changes show here, and setLibMap replaces
	 * the reference instead of copying entries.
	 */
	private Map<String, String> libMap = new HashMap<String, String>();

	public Map<String, String> getLibMap() {
		return libMap;
	}

	public void setLibMap(Map<String, String> libMap) {
		this.libMap = libMap;
	}

	public boolean isReadyToRunResults() {
		return readyToRunResults;
	}

	public void setReadyToRunResults(boolean readyToRunResults) {
		this.readyToRunResults = readyToRunResults;
	}

	public boolean isReadyToRunDatamart() {
		return readyToRunDatamart;
	}

	public void setReadyToRunDatamart(boolean readyToRunDatamart) {
		this.readyToRunDatamart = readyToRunDatamart;
	}

	public boolean isReadyToRunReportmart() {
		return readyToRunReportmart;
	}

	public void setReadyToRunReportmart(boolean readyToRunReportmart) {
		this.readyToRunReportmart = readyToRunReportmart;
	}

	public boolean isMasterMode() {
		return masterMode;
	}

	public void setMasterMode(boolean masterMode) {
		this.masterMode = masterMode;
	}

	public boolean isReadyToRunUser() {
		return readyToRunUser;
	}

	public void setReadyToRunUser(boolean readyToRunUser) {
		this.readyToRunUser = readyToRunUser;
	}

	public boolean isReadyToRunMaster() {
		return readyToRunMaster;
	}

	public void setReadyToRunMaster(boolean readyToRunMaster) {
		this.readyToRunMaster = readyToRunMaster;
	}

}
