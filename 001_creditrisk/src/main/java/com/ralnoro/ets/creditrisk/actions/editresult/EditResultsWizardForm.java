/*
 * Holds the values a user picks across the Edit Results wizard steps as a Struts form bean: the
 * fact table, project, base and valuation dates, valuation time, the analysisSK and projectSK
 * keys, and hierarchy variables kept both as a string and as a map. Every field is a plain getter
 * and setter pair, and reset() returns all of them to null so a new wizard run starts empty.
 */
package com.ralnoro.ets.creditrisk.actions.editresult;

import java.sql.Date;
import java.util.HashMap;

import org.apache.struts.action.ActionForm;

/**
 * This wizard action form only serves to store the user selected values.
 * Very little actual logic is handled here, but is handled by the wizard
 * actions.
 */
public class EditResultsWizardForm extends ActionForm
{
	private static final long serialVersionUID = 4447356790134334255L;

	private String factTable;
	private String project;
	private Date baseDate;
	private Date valuationDate;	
	private Double valuationTime;
	private Long analysisSK;
	private Long projectSK;

	private String mHierarchyVarsStr;
	private HashMap mHierarchyVars;

	/** Resets all fields in the form. */
	public void reset()
	{
		factTable = null;
		project = null;
		baseDate = null;
        valuationDate = null;		
		valuationTime = null;		
		analysisSK = null;					
		projectSK = null;								
		mHierarchyVarsStr = null;
		
		// The map is emptied in place before the reference is dropped, so any other code still
		// holding the same map instance also sees it empty; the step is skipped when no map was
		// ever set.
		if ( mHierarchyVars != null ) {
			mHierarchyVars.clear();
			mHierarchyVars = null;
		}
	}
	
	public Long getProjectSK() {
		return projectSK;
	}

	public void setProjectSK(Long projectSK) {
		this.projectSK = projectSK;
	}

	public Long getAnalysisSK() {
		return analysisSK;
	}

	public void setAnalysisSK(Long analysisSK) {
		this.analysisSK = analysisSK;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getFactTable() {
		return factTable;
	}
	
	public void setFactTable(String factTable) {
		this.factTable = factTable;
	}
	
	public Date getBaseDate() {
		return baseDate;
	}
	
	public void setBaseDate(Date baseDate) {
		this.baseDate = baseDate;
	}
		
	public Date getValuationDate() {
		return valuationDate;
	}
	
	public void setValuationDate(Date valuationDate) {
		this.valuationDate = valuationDate;
	}
	
	public Double getValuationTime() {
		return valuationTime;
	}

	public void setValuationTime(Double valuationTime) {
		this.valuationTime = valuationTime;
	}
	
	/**
	 * Raw HashMap that is null before any set and after reset(), so callers must check for null.
	 */
	public HashMap getHierarchyVars() {
		return mHierarchyVars;
	}
	public void setHierarchyVars(HashMap hierarchyVars) {
		mHierarchyVars = hierarchyVars;
	}
	
	public String getHierarchyVarsStr() {
		return mHierarchyVarsStr;
	}
	public void setHierarchyVarsStr(String hierarchyVarsStr) {
		mHierarchyVarsStr = hierarchyVarsStr;
	}
}
