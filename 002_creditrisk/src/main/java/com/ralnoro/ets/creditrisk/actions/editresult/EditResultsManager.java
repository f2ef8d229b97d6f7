/*
 * Looks up choices for an edit-results wizard and runs the server-side SAS macro steps behind it.
 * Each query method borrows a workspace connection from the CRMB connection manager, runs one
 * statement over its JDBC connection, and closes the workspace connection in a finally block. Each
 * macro method builds a macro call string and submits it through the language service. The prompt
 * builders turn these lookups into PromptValues. The fact table prompt gets a fixed list read
 * once, while the project prompts and getProjectSK read RD_WORK.unique_projects, in the library
 * that the project-name macros are given as outlib.
 */
package com.ralnoro.ets.creditrisk.actions.editresult;

import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.ets.creditrisk.CRMBConnectionManager;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.ConnectionManager;
import com.ralnoro.ets.creditrisk.common.CRMBConstants;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.service.impl.EditResultsServiceImpl;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.definitions.DateDefinition;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.simplesqlmodel.PromptValueOperand;
import com.ralnoro.storage.simplesqlmodel.ColumnInfo;
import com.ralnoro.storage.simplesqlmodel.ColumnOperand;
import com.ralnoro.storage.simplesqlmodel.Expression;
import com.ralnoro.storage.simplesqlmodel.FormattedOperator;
import com.ralnoro.storage.simplesqlmodel.SelectStatement;
import com.ralnoro.storage.simplesqlmodel.WhereClause;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.util.ValueItem;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class EditResultsManager {
	static Logger log =  Logger.getLogger(EditResultsManager.class);	
	
	private ConnectionManager mConnMgr = null; // declare the ers connection manager 	 
	/**
	 * Supplies the workspace connections and language service that every method here uses. Only
	 * the CRMB constructor sets it.
	 */
	private CRMBConnectionManager crmbConnectionManager = null; 
	
	public EditResultsManager( ConnectionManager connMgr ) {
		mConnMgr = connMgr;
	}
	
	public EditResultsManager( CRMBConnectionManager connMgr ) {
		crmbConnectionManager = connMgr;
	}
	
	/**
	 * Lists the distinct member names in library RD_RPT whose upper-cased, trimmed name matches
	 * '%_FACT'. Because _ in LIKE matches any single character, both LOSS_FACT and LOSSFACT match,
	 * but FACT alone does not. Any failure is logged and the names read so far are returned, which
	 * may be an empty list.
	 */
	public List<String> getFactTables() {
		log.debug("com.ralnoro.ets.creditrisk.actions.editresult.EditResultsManager.getFactTables()...START");
		
		ArrayList<String> factTables = new ArrayList<String> ( ) ;
		Connection conn = null;
		PreparedStatement prepStmt = null;
		ResultSet rs = null; 
		WorkspaceConnection workspaceConnection = null;
		try {
			workspaceConnection = crmbConnectionManager.getWorkspaceConnection();
			conn = workspaceConnection.getJDBCConnection();
						
			String selectStmt = new String ( "SELECT DISTINCT memname FROM Sashelp.Vtable " +
					"WHERE trim(libname)='RD_RPT' AND trim(upcase(memname)) like '%_FACT'" );
			prepStmt = conn.prepareStatement( selectStmt ) ;
			rs = prepStmt.executeQuery();
			while( rs.next( ) ) {
				String tableName = new String ( rs.getString( "memname" ) ) ;
				factTables.add( tableName );
			}
			rs.close( );
			prepStmt.close( );
			prepStmt = null;
			rs = null;
		}
		catch( Exception e ) {
			log.error( null, e ) ;
		}
		finally  {
			// Runs on success and failure alike, so the borrowed workspace connection is returned
			// even when the query throws.
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}			
		}
		log.debug("com.ralnoro.ets.creditrisk.actions.editresult.EditResultsManager.getFactTables()...END " + 
				"factTables="+factTables);
		return factTables;		
	}

	/**
	 * Create prompt values for use in the get fact table wizard page.
	 * 
	 * @param locale - The locale to use for i18n
	 * 
	 * @return PromptValues the prompt values to display in the get fact table 
	 *         wizard page.
	 */	
	PromptValues getFactTablePromptValues(Locale locale) { 
		// Setup the prompt group.
		PromptGroup promptGroup = new PromptGroup();
		
		ResourceBundle rb = Config.getRB(locale);
		
		// Fact table.
		TextDefinition factTablePrompt = new TextDefinition("factTable");
		String factTableLabel = rb.getString("jsp.erw.fact.table.prompt.label.txt");
		factTablePrompt.setPromptLabel(factTableLabel,locale);
		// The user may only pick from the listed tables and must pick at least one.
		factTablePrompt.setAllowUserValues(false);
		factTablePrompt.setMinimumValueCount(1);			
		// Opens and closes its own workspace connection. An empty result gives a prompt with no
		// values, and the check below then leaves it without a default.
		List<String> factTableList =  getFactTables();
		ArrayList factTableValues = new ArrayList();
		for(String factTable:  factTableList) {
		   // The table name serves as both the stored value and the displayed label.
		   ValueItem item = new ValueItem(factTable,factTable);
		   factTableValues.add(item);
		}
		StaticValueProvider  factValueProvider = new StaticValueProvider(factTableValues,locale);
		factTablePrompt.setValueProvider(factValueProvider);
		
		// Default to the first value of the list.
        if (factTableValues.size() > 0){
            factTablePrompt.setDefaultValue(factTableValues.get(0));
        }
		promptGroup.addPromptDefinition(factTablePrompt);
					
		// Finally create the prompt values object and return.
		PromptValues promptValues = new PromptValues(promptGroup);
		return promptValues;
	}
	
	/**
	 * Returns every VAR value of RD_WORK.COLMAP in the order the result set gives them. Unlike the
	 * other queries here, it logs a failure and rethrows it, so callers must handle the exception.
	 */
	public List<String> getUneditableFactColumns() throws Exception {		
		PreparedStatement prepStmt = null;
		ResultSet rs = null; 
		Connection conn = null;
		ArrayList<String> nonEditedColNums = new ArrayList<String>();
		WorkspaceConnection workspaceConnection = null;
		try {
			workspaceConnection = crmbConnectionManager.getWorkspaceConnection();
			conn = workspaceConnection.getJDBCConnection();
			
			String selectStmt = new String ( "SELECT VAR FROM RD_WORK.COLMAP" );
			prepStmt = conn.prepareStatement( selectStmt ) ;		
			rs = prepStmt.executeQuery();
		
			while( rs.next( ) ) {
				nonEditedColNums.add( rs.getString("VAR" ));			
			}			
		} 
		catch( Exception e ) {
			log.error( "--EditResultsManager.getUneditableFactColumns().." + e.getMessage( ) ) ;
			throw e;
		}
		finally  {
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}			
		}		
		return nonEditedColNums;
	}
	
	/**
	 * Checks if a fact table is empty
	 */
	public boolean isEmptyFactTable(String targetTable) {
		log.debug("com.ralnoro.ets.creditrisk.actions.editresult.EditResultsManager.isEmptyFactTable()...START");
		// Starts as true, so a failed query, for example on a table that does not exist, reports
		// the table as empty. Only a count above zero sets it to false.
		boolean result = true;

		PreparedStatement prepStmt = null;
		ResultSet rs = null; 
		Connection conn = null;
		WorkspaceConnection workspaceConnection = null;
		try {
			workspaceConnection = crmbConnectionManager.getWorkspaceConnection();
			conn = workspaceConnection.getJDBCConnection();			
			
			// targetTable is a bare member name that this line qualifies with RD_RPT. For example,
			// LOSS_FACT becomes RD_RPT.LOSS_FACT.
			String selectStmt = new String ( "SELECT COUNT(*) as numRows from RD_RPT." + targetTable );
			prepStmt = conn.prepareStatement( selectStmt ) ;		
			rs = prepStmt.executeQuery();
			if( rs.next( ) ) {
				Long numRows = rs.getLong( "numRows" );
				if( numRows > 0 ) {
					result = false;
				}
			}
		}
		catch( Exception e ) {
			log.error( null, e ) ;
		}
		finally  {
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}		
		}
		log.debug("com.ralnoro.ets.creditrisk.actions.editresult.EditResultsManager.isEmptyFactTable()...END result="+
				result);
		return result;			
	}

	/**
	 * Submits %criskm_get_project_names for the given fact table with RD_WORK as the output
	 * library. The mprint and mlogic options turn on macro tracing in the SAS log. Errors are only
	 * logged, so the caller cannot tell whether the macro ran.
	 */
	public void createUniqueProjectsTable(String targetTable) {
		try {
			LanguageServiceInterface ils = crmbConnectionManager.getLanguageService();
			String cmd = "options mprint mlogic;"+
						"%criskm_get_project_names(outlib=RD_WORK,fact_tbl_nm="+targetTable+")";
			log.debug("submitting cmd on lang service: "+cmd);
			crmbConnectionManager.submitMacro(ils,cmd);
			log.debug("cmd submitted");
			// The SAS log is read back only at debug level, using the default character count.
			if (log.isDebugEnabled()) {
				crmbConnectionManager.flushSASLog(ils,CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED); //for debugging purposes only
			}
		} 
		catch(Exception e) {
			log.error(null,e);
		}
	}
	
	/**
	 * Submits the audit-trail export macro for one project and fact table, following the same
	 * pattern as createUniqueProjectsTable. A null projectSK is written into the call as the text
	 * null.
	 */
	public void createTabletoEdit(Long projectSK, String targetTable) {
		try {
			LanguageServiceInterface ils = crmbConnectionManager.getLanguageService();
			String cmd = "options mprint mlogic;"+
						"%criskm_audit_trail_exp_tbl(project_sk="+projectSK+",Fact_table="+targetTable+")";
			log.debug("submitting cmd on lang service: "+cmd);
			crmbConnectionManager.submitMacro(ils,cmd);
			log.debug("cmd submitted");
			if (log.isDebugEnabled()) {
				crmbConnectionManager.flushSASLog(ils,CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED); //for debugging purposes only
			}
		} 
		catch(Exception e) {
			log.error(null,e);
		}
	}
	
	/**
	 * Writes to the WORK library rather than RD_WORK and does not switch on macro tracing.
	 * Failures are logged and swallowed.
	 */
	public void createUniqueAnalysisTable(String targetTable, long projectSK) {
		try {
			LanguageServiceInterface ils = crmbConnectionManager.getLanguageService();
			String cmd = "%criskm_get_analysis_result(outlib=WORK,fact_tbl_nm="+targetTable+",project_sk_in="+projectSK+")";
			log.debug("submitting cmd on lang service: "+cmd);
			crmbConnectionManager.submitMacro(ils,cmd);
			log.debug("cmd submitted");
			if (log.isDebugEnabled()) {
				crmbConnectionManager.flushSASLog(ils,CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED); //for debugging purposes only
			}
		} 
		catch(Exception e) {
			log.error(null,e);
		}
	}

	/**
	 * Passes analysisSK to the macro as analysis_result, alongside the fact table and project key,
	 * with WORK as the output library.
	 */
	public void createProjSKCombTable(String targetTable, long projectSK, long analysisSK) {
		try {
			LanguageServiceInterface ils = crmbConnectionManager.getLanguageService();
			String cmd = "%criskm_get_fact_data(outlib=WORK,fact_tbl_nm="+targetTable+",project_sk_in="+projectSK+",analysis_result="+analysisSK+")";
			log.debug("submitting cmd on lang service: "+cmd);
			crmbConnectionManager.submitMacro(ils,cmd);
			log.debug("cmd submitted");
			if (log.isDebugEnabled()) {
				crmbConnectionManager.flushSASLog(ils,CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED); //for debugging purposes only
			}
		} 
		catch(Exception e) {
			log.error(null,e);
		}
	}
	
	/**
	 * Has no catch, unlike the other macro methods, so failures in getting the language service,
	 * submitting the macro or flushing the log reach the caller.
	 */
	public void updateFactTable(String factTable) throws Exception {
		LanguageServiceInterface ils = crmbConnectionManager.getLanguageService();
		String cmd = "%criskm_update_fact_table(fact_tbl_nm="+factTable+")";
		log.debug("submitting cmd on lang service: "+cmd);
		crmbConnectionManager.submitMacro(ils,cmd);
		log.debug("cmd submitted");
		if (log.isDebugEnabled()) {
			crmbConnectionManager.flushSASLog(ils,CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED); //for debugging purposes only
		}
	}

	/**
	 * Finds the project key whose trimmed PROJECT_ID and base date, valuation date and valuation
	 * time all match the arguments. Only the first row is read. The result is null when nothing
	 * matches or any step fails.
	 */
	public Long getProjectSK( String project, Date baseDate, Date valuationDate, Double valuationTime  ) {
		log.debug("com.ralnoro.ets.creditrisk.actions.editresult.EditResultsManager.getProjectSK()...START");
		Long result = null;

		PreparedStatement prepStmt = null;
		ResultSet rs = null; 
		Connection conn = null;
		WorkspaceConnection workspaceConnection = null;		
		try {
			workspaceConnection = crmbConnectionManager.getWorkspaceConnection();
			conn = workspaceConnection.getJDBCConnection();			
			
			String selectStmt = new String ( "SELECT DISTINCT PROJECT_SK FROM RD_WORK.unique_projects "+
					"where TRIM(PROJECT_ID) = ? AND BASE_DT = ? AND VAL_DT = ? AND VAL_TM = ?" );
			prepStmt = conn.prepareStatement( selectStmt ) ;	
			prepStmt.setString(1, project );
			prepStmt.setDate(2, baseDate );
			prepStmt.setDate(3, valuationDate );
			// setDouble takes a primitive, so a null valuationTime throws NullPointerException
			// here. The catch below logs it and the method returns null.
			prepStmt.setDouble(4, valuationTime );
			rs = prepStmt.executeQuery();
			if( rs.next( ) ) {
				result = new Long(rs.getLong( 1 ));
			}		
		} 
		catch( Exception e ) {
			log.error( null, e ) ;
		}
		finally  {
			if (workspaceConnection != null) {
				workspaceConnection.close();
			}			
		}
		log.debug("com.ralnoro.ets.creditrisk.actions.editresult.EditResultsManager.getProjectSK()...START result="+
			result);
		return result;	
	}

	/**
	 * Create prompt values for use in the get analyses (project) wizard page.
	 * Use dynamic i.e., linked, prompts.
	 * 
	 * @param locale - The locale to use for i18n
	 * 
	 * @return PromptValues the prompt values to display in the get analysis 
	 *         wizard page (project prompt).
	 */		
	public PromptValues getProjectPromptValues(Locale locale) { 
		// Setup the prompt group.
		PromptGroup promptGroup = new PromptGroup();
		
		ResourceBundle rb = Config.getRB(locale);

		// Project Name.
		TextDefinition projectPrompt = new TextDefinition("project");
		String projectLabel = rb.getString("jsp.erw.project.prompt.label.txt");			
		projectPrompt.setPromptLabel(projectLabel,locale);
		projectPrompt.setAllowUserValues(false);
		projectPrompt.setMinimumValueCount(1);
		projectPrompt.setDisplayDefaultValueAsBlank(false);

		// Has no where clause, so this lists every distinct PROJECT_ID in RD_WORK.unique_projects.
		SelectStatement stmt = new SelectStatement( );
		stmt.setDistinct(true);
		stmt.setTable( "RD_WORK.unique_projects" );
		ColumnInfo oi = new ColumnInfo( "PROJECT_ID" );
		ArrayList columns = new ArrayList( );
		columns.add(oi);
		stmt.setColumns(columns);
		
		// Create the JDBC dynamic value provider.
	    ERMJDBCDynamicValueProvider projecjdbcDynValProvider =
	    new ERMJDBCDynamicValueProvider(crmbConnectionManager, stmt, new StringType( ));
		projectPrompt.setValueProvider(projecjdbcDynValProvider);

		promptGroup.addPromptDefinition(projectPrompt);					
		
		
		// Base date.
		DateDefinition baseDatePrompt = new DateDefinition("baseDate");
		String baseDateLabel = rb.getString("jsp.erw.base.date.prompt.label.txt");			
		baseDatePrompt.setPromptLabel(baseDateLabel,locale);
		baseDatePrompt.setAllowUserValues(false);
		baseDatePrompt.setMinimumValueCount(1);

		SelectStatement baseDateStmt = new SelectStatement( );
		baseDateStmt.setDistinct(true);
		baseDateStmt.setTable( "RD_WORK.unique_projects" );
		ColumnInfo baseDateCol = new ColumnInfo( "BASE_DT" );
		ArrayList baseDateColumns = new ArrayList( );
		baseDateColumns.add(baseDateCol);
		baseDateStmt.setColumns(baseDateColumns);
		WhereClause baseDateWhereClause = new WhereClause();
		// Binds the where clause to the value chosen in the project prompt, so the base dates
		// offered depend on the selected project.
		PromptValueOperand projectDescOp = new PromptValueOperand(projectPrompt);
		ColumnOperand projectDescColOp   = new ColumnOperand( "PROJECT_ID" );
		Expression projectDescExpression = 
			new Expression(FormattedOperator.EQUAL_OPERATOR,projectDescColOp, projectDescOp);
		baseDateWhereClause.setCondition(projectDescExpression);
		baseDateStmt.setWhereClause(baseDateWhereClause);
		
		// Create the JDBC dynamic value provider.
	    ERMJDBCDynamicValueProvider baseDatejdbcDynValProvider =
	    new ERMJDBCDynamicValueProvider(crmbConnectionManager, baseDateStmt, new DateType( ));
		baseDatePrompt.setValueProvider(baseDatejdbcDynValProvider);

		promptGroup.addPromptDefinition(baseDatePrompt);						

		// Valuation Date .
		DateDefinition valDatePrompt = new DateDefinition("valuationDate");
		String valDateLabel = rb.getString("jsp.erw.valuation.date.prompt.label.txt");						
		valDatePrompt.setPromptLabel(valDateLabel, Locale.getDefault( ) );
		valDatePrompt.setAllowUserValues(false);
		valDatePrompt.setMinimumValueCount(1);
		
		SelectStatement valDateStmt = new SelectStatement( );
		valDateStmt.setDistinct(true);
		valDateStmt.setTable( "RD_WORK.unique_projects" );
		ColumnInfo valDateCol = new ColumnInfo( "VAL_DT" );
		ArrayList valDateColumns = new ArrayList( );
		valDateColumns.add(valDateCol);
		valDateStmt.setColumns(valDateColumns);
		WhereClause valDateWhereClause = new WhereClause();
		PromptValueOperand baseDateOp = new PromptValueOperand(baseDatePrompt);
		ColumnOperand baseDateColOp   = new ColumnOperand( "BASE_DT" );
		Expression baseDateExpression = 
			new Expression(FormattedOperator.EQUAL_OPERATOR, baseDateColOp, baseDateOp );
		
		// Chains the filters. After project P and base date B are chosen, only VAL_DT values from
		// rows with PROJECT_ID = P and BASE_DT = B are offered.
		Expression valExpression = new Expression(FormattedOperator.AND_OPERATOR,
				projectDescExpression, baseDateExpression );			
		
		log.debug("Val_date exp: "+ valExpression.toString( ));
		valDateWhereClause.setCondition(valExpression);
		valDateStmt.setWhereClause(valDateWhereClause);
		
		// Create the JDBC dynamic value provider.
	    ERMJDBCDynamicValueProvider valDatejdbcDynValProvider =
	    new ERMJDBCDynamicValueProvider(crmbConnectionManager, valDateStmt, new DateType( ));
		valDatePrompt.setValueProvider(valDatejdbcDynValProvider);

		promptGroup.addPromptDefinition(valDatePrompt);	
		
	    // Valuation Time .
		TextDefinition valTimePrompt = new TextDefinition("valuationTime");
		String valTimeLabel = rb.getString("jsp.erw.valuation.time.prompt.label.txt");									
		valTimePrompt.setPromptLabel(valTimeLabel, Locale.getDefault( ) );
		valTimePrompt.setAllowUserValues(false);
		valTimePrompt.setMinimumValueCount(1);
		
		SelectStatement valTimeStmt = new SelectStatement( );
		valTimeStmt.setDistinct(true);
		valTimeStmt.setTable( "RD_WORK.unique_projects" );
		ColumnInfo valTimeCol = new ColumnInfo( "VAL_TM" );
		ArrayList valTimeColumns = new ArrayList( );
		valTimeColumns.add(valTimeCol);
		valTimeStmt.setColumns(valTimeColumns);
		WhereClause valTimeWhereClause = new WhereClause();
		PromptValueOperand valDateOp = new PromptValueOperand(valDatePrompt);
		ColumnOperand valDateColOp   = new ColumnOperand( "VAL_DT" );
		// Joined with valExpression below, this limits the times to rows that match the chosen
		// project, base date and valuation date.
		Expression valDateExpression = 
			new Expression(FormattedOperator.EQUAL_OPERATOR, valDateColOp, valDateOp);
		// valExpression (see above) covers PROJECT_ID and BASE_DT; extend it with VAL_DT.
		Expression projBaseValExpression = new Expression(FormattedOperator.AND_OPERATOR,
				valExpression, valDateExpression );
		
		
		log.debug("VAl_time exp: "+ projBaseValExpression.toString( ));
		valTimeWhereClause.setCondition(projBaseValExpression);
		valTimeStmt.setWhereClause(valTimeWhereClause);
		
		// Create the JDBC dynamic value provider.
	    ERMJDBCDynamicValueProvider valTimejdbcDynValProvider =
	    new ERMJDBCDynamicValueProvider(crmbConnectionManager, valTimeStmt, new TimeType( ));
		valTimePrompt.setValueProvider(valTimejdbcDynValProvider);

		promptGroup.addPromptDefinition(valTimePrompt);	
		
		// Finally create the prompt values object and return.
		PromptValues promptValues = new PromptValues(promptGroup);
		return promptValues;
	}
	
	/**
	 * Writes an audit-trail entry for one project and fact table. The reason text passes through
	 * quoteMacroText and is wrapped in %nrstr, which stops SAS from resolving & and % inside it as
	 * macro references. userID is inserted as given.
	 */
	public void loadAuditRRR(String userID, String reason, String fact_table, Long projectSK){
        try {
	        LanguageServiceInterface ils = crmbConnectionManager.getLanguageService();
	        String cmd1 = "options mlogic mprint; %criskm_audit_trail(project_sk="+projectSK.toString( )+",Fact_table="+fact_table+",user_name="+userID+" , audit_reason=%nrstr("+EditResultsServiceImpl.quoteMacroText(reason)+") );";
			log.debug("submitting cmd on lang service: "+cmd1);
			// These two reads of the SAS log, up to 9000000 characters before submission and
			// 10000000 after, run at every log level. Only the third read depends on debug being
			// enabled.
			crmbConnectionManager.flushSASLog(ils,9000000); 	
			crmbConnectionManager.submitMacro(ils,cmd1);
			crmbConnectionManager.flushSASLog(ils,10000000); 
			log.debug("cmd submitted");
			if (log.isDebugEnabled()) {
				crmbConnectionManager.flushSASLog(ils,10000); //for debugging purposes only
			}
        } 
        catch(Exception e) {
                log.error(null,e);
        } 
	}
	
    /**
     * The macro call takes only outlib, so targetTable reaches it through the macro variable
     * project_type_list, which is set first in the same submission. Errors are logged and
     * swallowed.
     */
    public void createUniProjTableForFFIEC(String targetTable) {
        try {
            LanguageServiceInterface ils = crmbConnectionManager.getLanguageService();
            String cmd = "options mprint mlogic;"+
                        "%let project_type_list="+targetTable+";"+
                        " %criskm_get_ffiec_project_names(outlib=RD_WORK);";
            log.debug("submitting cmd on lang service: "+cmd);
            crmbConnectionManager.submitMacro(ils,cmd);
            log.debug("cmd submitted");
            if (log.isDebugEnabled()) {
                crmbConnectionManager.flushSASLog(ils,CRMBConstants.DEFAULT_NUM_CHARS_REQUESTED); //for debugging purposes only
            }
        } 
        catch(Exception e) {
            log.error(null,e);
        }
    }		
}
