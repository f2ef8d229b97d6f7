package com.ralnoro.ets.creditrisk.service;

import javax.servlet.http.HttpServletRequest;

/**
 * initFactTable returns one of two strings, "factTableCreated" or "criteriaBased", so callers
 * branch on string values, not on an enum. In loadAuditRRR a null jsIds and an empty jsIds mean
 * different things: null uses the js ids in the fact table, and an empty string empties all
 * entries. Converting one into the other changes which rows are emptied.
 */
public interface EditResultsService {

	/**
	 * Initialises the fact table for a user session. Temporary and permanent copies of the fact table in the workspace wip are created. 
	 * The permanent copy is only created if it doesn't already exist
	 * in the workspace wip. The temporary copy is created by copying data from the permanent copy (project selection
	 * for the user is respected).  
	 * <p/>
	 * Tasks:
	 * <OL>
	 * <LI>assigns library to edit results directory in the workspace wip
	 * <LI>creates a queue of available projects for the logged in user
	 * <LI>assigns library to results directory in workspace wip
	 * <LI>defines all the columns to be included in the fact table (mainly subsets of sases catalog)
	 * <LI>point to copy of sases data in the edit result data directory i.e. data refer to the copy not the real source
	 * <LI>create an empty temporary table
	 * </OL>
	 * <p/>
     * @param req
     * @return returns "factTableCreated" if it has successfully initialised the fact table else
     * returns "criteriaBased".
     * @throws Exception
     */
    public String initFactTable(HttpServletRequest req) throws Exception;

    /**
     * @param req
     * @param reinitialiseWithoutUserInput
     * @return
     * @throws Exception
     * see comments in above initFactTable method
     */
    public String initFactTable(HttpServletRequest req, boolean reinitialiseWithoutUserInput) throws Exception;

    /**
     * @param req
     * @param newIsoCurrencyFO
     * @return factTableCreated if it has successfully initialised the fact table
     * @throws Exception
     */
    public String proceedAfterProjectSelection(HttpServletRequest req, boolean newIsoCurrencyFO) throws Exception;

    /**
     * Updates all audit results related to LTGF. This requires setting the various action values see below:
     * <p/>
     * 4 - ERM has checked action required = None
     * 5 - ERM has checked - results are plausible and nothing needs to be earmarked
     * 7 - ERM has done some research. There is something on the watchlist
     * 9 - ERm has done some research. There is probably something in Equity
     * 12 - ERM has no info. Something will be earmarked 
     * @param req
     * @throws Exception
     */
    public void editAndLoadFactAnalysisTable(HttpServletRequest req) throws Exception;
    
    /**
     * @param jsIds commas separated list of js ids to empty the "audit_values" associated with. set to empty string to empty all entries. set to null to use js ids in fact table
     * @param userId use to record who is executed the call
     * @throws Exception on error
     */
    public void loadAuditRRR(String jsIds, Long userId) throws Exception;
}
