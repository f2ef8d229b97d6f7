package com.ralnoro.ets.creditrisk.dao;

import com.ralnoro.ets.creditrisk.dao.impl.EditResultsDAOImpl;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.prompts.PromptValues;

import java.sql.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends ApplicationDAO, so implementations also supply every workspace and metadata operation
 * declared there.
 */
public interface EditResultsDAO extends ApplicationDAO{

	public boolean isEmptyFactTable(String libName) throws Exception;

	
	/**
     * Create the FactTable projectSKs into a single table so that we can lookup ProjectSK data fast.
     * @param factTable
     * @throws Exception 
     */
    public void createUniqueProjectsTable(String factTable) throws Exception ;

    /**
     * Get prompt values for distinct project table
     *
     * @param locale
     * @return
     */
    public PromptValues getProjectPromptValues(Locale locale);

    /**
     * Find the ProjectSK for a given startDate & endDate.
     *
     * @param libName
     * @param start
     * @param end
     * @param Amount
     * @param rowid
     * @return
     * @throws Exception
     */
    public Long getProjectSK(String libName, Date start, Date end,
			Double Amount, String rowid) throws Exception;

	/**
	 * Reads through the given connection the fact columns that are not to be edited.
	 */
	public List<String> getUneditableFactColumns(WorkspaceConnection wConn) throws Exception;

	/**
	 * The return type is nested in EditResultsDAOImpl, so this interface cannot be compiled
	 * without that class.
	 */
	public EditResultsDAOImpl.LimitedJDBCToTableModel loadTableModel(String libName1,
			String editTable) throws Exception;

	/**
     *
     * @param dataSet
     * @throws Exception
     * This is to populate unique projects tables from fact table to meet FFIEC requirements.
     */
	public void createUniProjTableForFFIEC(String dataSet) throws Exception;

    public void createUniqueProjectTable(String dataSet) throws Exception;

}
