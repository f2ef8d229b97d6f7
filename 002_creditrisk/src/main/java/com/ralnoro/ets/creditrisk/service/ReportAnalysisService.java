package com.ralnoro.ets.creditrisk.service;

import com.ralnoro.ets.creditrisk.exception.CRMBException;

/**
 * Checks whether report analysis and its stages can be run.
 *
 */
public interface ReportAnalysisService {
	/**
	 * These signatures match the same checks declared in ApplicationService.
	 */
	public boolean isReadyToRun() throws CRMBException;
	public boolean isAnalysisVisible() throws CRMBException;
	public boolean readyToRunResults() throws CRMBException ;
	public boolean readyToRunDatamart() throws CRMBException ;
	public boolean readyToRunReportmart() throws CRMBException;	
}
