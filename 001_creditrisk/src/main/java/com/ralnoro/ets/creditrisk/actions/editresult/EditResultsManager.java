/*
 * Backs the edit-results wizard with SQL queries and submitted SAS macro calls against the RD_RPT
 * and RD_WORK libraries. The query methods borrow a JDBC connection from the shared
 * ConnectionManager, run one statement and turn its rows into a list, a flag or a key. The create,
 * update and audit methods instead open an IOM session and submit a macro string through its
 * language service. getFactTables feeds the fact-table prompt, while getProjectSK and the
 * cascading project prompts read RD_WORK.unique_projects, so that table must exist before they
 * run. getUneditableFactColumns and updateFactTable let exceptions reach the caller; the other
 * query and submit methods catch Exception, log it and return a default.
 */
package com.ralnoro.ets.creditrisk.actions.editresult;

import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.ConnectionManager;
import com.ralnoro.ets.creditrisk.SASSession;
import com.ralnoro.iom.SAS.ILanguageService;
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

    static Logger log = Logger.getLogger(EditResultsManager.class);
    
	/**
	 * Shared source of both the JDBC connections used by the queries and the IOM sessions used for
	 * macro submission; it is set once by the constructor.
	 */
	private ConnectionManager mConnMgr = null;

    /**
     * 
     * Constructor for EditResultsManager.
     * 
     * @param connMgr
     */
    public EditResultsManager(ConnectionManager connMgr) {
    		mConnMgr = connMgr;
    }
    
    /**
     * Provides a list of fact tables in the RD_RPT library
     * 
     * @return List of fact table names
     */
    public List<String> getFactTables() {
    	// Created outside the try so a failed query still returns a list: empty if it failed
    	// before the first row, or the rows read so far, e.g. two names if the third fetch throws.
    	ArrayList<String> factTables = new ArrayList<String>();
    	
        try {
        	// The connection belongs to the manager and is left open here; only the statement and
        	// result set are closed.
        	Connection conn=mConnMgr.getConnection();
        	
        	// Reads member names from the dictionary view Sashelp.Vtable, limited to the RD_RPT
        	// library and to names matching the LIKE pattern %_FACT after trimming and
        	// upper-casing; DISTINCT drops repeats.
        	String selectStmt=new String("SELECT DISTINCT memname FROM Sashelp.Vtable WHERE trim(libname)='RD_RPT'"+
        			"" +
        			" AND trim(upcase(memname)) like '%_FACT'");
        	PreparedStatement prepStmt=conn.prepareStatement(selectStmt);
        	ResultSet rs = prepStmt.executeQuery();
            
            //construct the list object
            while (rs.next()) {
            	String tableName = new String(rs.getString("memname"));
            	factTables.add(tableName);
            }
                    	
        	rs.close();
        	prepStmt.close();
            prepStmt = null;
            rs = null;
        }
        catch (Exception e) {
            // Failures are only logged, so a caller cannot tell an unreadable dictionary from a
            // library with no fact tables: both give an empty list.
            log.error(null,e);
        }
		
		return factTables;
    }
          
    /**
     * Delivers Prompt Values that can be displayed in the prompt area.
     * 
     * @param locale currently in use
     * @return promptValues
     */
    PromptValues getFactTablePromptValues(Locale locale) {
        // Builds a group holding one fact-table prompt whose choices are fixed when this method
        // runs, so tables added later appear only after it is called again.
        PromptValues promptValues=null;
        PromptGroup promptGroup = new PromptGroup();
        ResourceBundle rb = Config.getRB(locale);
        
        // factTable       
        TextDefinition factTablePrompt = new TextDefinition("factTable");
        				
        String factTableLabel = rb.getString("jsp.erw.fact.table.prompt.label.txt");
        factTablePrompt.setPromptLabel(factTableLabel, locale);       
        // Users may pick only listed values, and at least one must be chosen; with no fact tables
        // the list is empty and no default is set.
        factTablePrompt.setAllowUserValues(false);
        factTablePrompt.setMinimumValueCount(1);
 
        // Create a selection list of the available fact tables
        List<String> factTableList = getFactTables();
        
        List<ValueItem> factTableValues = new ArrayList<ValueItem>();
        
        for (String factTable : factTableList) {
            // Each table name serves as both the stored value and the displayed label.
            ValueItem item = new ValueItem(factTable, factTable);
            factTableValues.add(item);
        }
                                   
        StaticValueProvider factValueProvider = new StaticValueProvider(factTableValues, locale);
        factTablePrompt.setValueProvider(factValueProvider);

        // choose the first one to be "selected" by default in the prompt component
        if (factTableValues.size() > 0)
        	factTablePrompt.setDefaultValue(factTableValues.get(0));
        
        // now add the definition to the group 
        promptGroup.addPromptDefinition(factTablePrompt);
       
        promptValues = new PromptValues(promptGroup);
        
        return promptValues;
    }
  
    
    /**
     * Provides list of uneditable fact table columns from the RD_WORK.COLMAP table
     * 
     * @return List of columns
     */
    public List<String> getUneditableFactColumns() throws  Exception {
    	
    	// Unlike the other JDBC readers, this method declares Exception, so a failed query reaches
    	// the caller instead of producing an empty list.
    	Connection conn=mConnMgr.getConnection();
    	
    	String selectStmt=new String("SELECT VAR FROM RD_WORK.COLMAP");
    	PreparedStatement prepStmt=conn.prepareStatement(selectStmt);
    	ResultSet rs = prepStmt.executeQuery();
        
        //construct the list object
    	 ArrayList<String> nonEditedColNums = new ArrayList<String>();
        while (rs.next()) {
        	
        	// Values keep result order and any duplicates, since the query has no DISTINCT; a null
        	// VAR is added as null.
        	nonEditedColNums.add(rs.getString("VAR"));
        }
                	
    	rs.close();
    	prepStmt.close();
        prepStmt = null;
        rs = null;

        return nonEditedColNums;
    }

    
    
    /**
     * Returns logical true if the fact table specified in the
     * parameter (RD_RPT.<target_table>) has no rows or cannot be read,
     * otherwise logical false
     * 
     * @param targetTable
     * @return boolean
     */
    public boolean isEmptyFactTable(String targetTable) {
        // Starts true so that a failed count, or a result with no row, reports the table as empty.
        boolean result = true;
        
    	try {
        	Connection conn=mConnMgr.getConnection();
        	
        	// The table name is appended into the statement text because a placeholder cannot
        	// stand for a table name, so targetTable must be a bare member name, e.g. CREDIT_FACT
        	// gives RD_RPT.CREDIT_FACT.
        	String selectStmt=new String("SELECT COUNT(*) as numRows from RD_RPT." + targetTable);
        	PreparedStatement prepStmt=conn.prepareStatement(selectStmt);
        	ResultSet rs = prepStmt.executeQuery();
            
            if (rs.next()) {
            	Long numRows = new Long(rs.getLong("numRows"));
            	
            	// Only a positive count clears the flag: 0 rows keeps true, 12 rows gives false.
            	if (numRows.longValue() > 0) {
            		result = false;
            	}
            }
                        	
        	rs.close();
        	prepStmt.close();
            prepStmt = null;
            rs = null;        		        	
        }
        catch (Exception e) {
            log.error(null,e);
        }

    	return result;
    }
    
    
    /**
     * Creates a table in the RD_WORK library
	 * with a list of unique projects from the given fact table
	 */  
    public void createUniqueProjectsTable(String targetTable){
        
    	
    	// Session creation and submission failures are logged and not reported, so the caller gets
    	// no signal that the RD_WORK project list was not written.
    	try {
    
            SASSession iomSession = mConnMgr.createIOMSession();
            
            ILanguageService ils = iomSession.getLanguageService();

            // mprint and mlogic make the server log show generated code and macro logic, which the
            // debug flush below captures; e.g. CREDIT_FACT yields
            // %criskm_get_project_names(outlib=RD_WORK,fact_tbl_nm=CREDIT_FACT).
            String cmd = "options mprint mlogic;" +
                         "%criskm_get_project_names(outlib=RD_WORK,fact_tbl_nm=" + targetTable + ")";
            
            log.debug("submitting cmd on lang service: " + cmd);
            ils.Submit(cmd);
            
            // Call ILanguageService.Reset.
            ils.Reset();
            
            log.debug("cmd submitted");

            //get the log with the macro variable resolution values resolved
            if (log.isDebugEnabled())
            {
            		// The server log is read only when debug logging is on, so nothing is pulled
            		// from the session otherwise.
            		log.debug("log after cmd="+ils.FlushLog(10000));
            }

            
        }
        catch (Exception e) {
            log.error(null,e);
        }
        
        return;

    }
    
    public void createTabletoEdit(Long projectSK, String targetTable){
    	try {
            String cmd;
            SASSession iomSession = mConnMgr.createIOMSession();
            
            ILanguageService ils = iomSession.getLanguageService();
            
             // projectSK is concatenated with its string form, so a null key yields
             // project_sk=null in the macro call rather than an exception; e.g. 42 and CREDIT_FACT
             // give project_sk=42,Fact_table=CREDIT_FACT.
             cmd = "options mprint mlogic;" 
		         + "%criskm_audit_trail_exp_tbl(project_sk=" + projectSK + "" 
				 + ",Fact_table="  + targetTable  
				 + ")";
          
             log.debug("submitting cmd on lang service: " + cmd);
            ils.Submit(cmd);
            
            // Call ILanguageService.Reset.
            ils.Reset();
            
            log.debug("cmd submitted");
            
            //get the log with the macro variable resolution values resolved
            if (log.isDebugEnabled())
            {
            		log.debug("log after cmd="+ils.FlushLog(10000));
            }
            
        }
        catch (Exception e) {
            log.error(null,e);
        }
        
        return;
    	
    }
    
  
    /**
     * Creates a temporary table in the workspace server's work library
	 * with a list of unique analysis combinations from a passed project_sk
	 */
    public void createUniqueAnalysisTable(String targetTable, long projectSK) {
    	   					
    	try {
            SASSession iomSession = mConnMgr.createIOMSession();
            
            ILanguageService ils = iomSession.getLanguageService();
                        
                                        
            // Output goes to WORK rather than RD_WORK, and unlike the project submitters this call
            // sets no mprint or mlogic options and is not followed by Reset.
            String cmd = "%criskm_get_analysis_result(outlib=WORK,fact_tbl_nm=" + targetTable + ",project_sk_in=" + projectSK + ")";
            
            log.debug("submitting cmd on lang service: " + cmd);
            ils.Submit(cmd);
            log.debug("cmd submitted");
            
            //get the log with the macro variable resolution values resolved
            if (log.isDebugEnabled())
            {
            		log.debug("log after cmd="+ils.FlushLog(10000));
            }
            
        }
        catch (Exception e) {
            log.error(null,e);
        }
        
        return;
    }
    
    
    /**
     * Creates a temporary table in the workspace server's work library
	 * with the fact data for the passed project_sk and analysis result
	 */
    public void createProjSKCombTable(String targetTable, long projectSK, long analysisSK) {

    	try {
            SASSession iomSession = mConnMgr.createIOMSession();
            
            ILanguageService ils = iomSession.getLanguageService();

            // Example: CREDIT_FACT, 42 and 7 give
            // %criskm_get_fact_data(outlib=WORK,fact_tbl_nm=CREDIT_FACT,project_sk_in=42,analysis_result=7).
            String cmd="%criskm_get_fact_data(outlib=WORK,fact_tbl_nm=" + targetTable + ",project_sk_in=" + projectSK + 
            	",analysis_result=" + analysisSK + ")";
            
            log.debug("submitting cmd on lang service: " + cmd);
            ils.Submit(cmd);
            log.debug("cmd submitted");
            
            //get the log with the macro variable resolution values resolved
            if (log.isDebugEnabled())
            {
            		log.debug("log after cmd="+ils.FlushLog(10000));
            }
            
        }
        catch (Exception e) {
            log.error(null,e);
        }
        
        return;
    }
    

    
    public void updateFactTable(String factTable) throws Exception{
   
    	
    	
    		// There is no try block here: a failure to open the session, close the connection or
    		// submit the macro propagates to the caller.
    		SASSession iomSession = mConnMgr.createIOMSession();
    
    		mConnMgr.getConnection().close();
    		 	
            ILanguageService ils = iomSession.getLanguageService();

            String cmd = "%criskm_update_fact_table(fact_tbl_nm=" + factTable + ")";
           
            log.debug("submitting cmd on lang service: " + cmd);
            ils.Submit(cmd);
            log.debug("cmd submitted");
            
            //get the log with the macro variable resolution values resolved
            if (log.isDebugEnabled())
            {
            	log.debug("log after cmd="+ils.FlushLog(10000));
            }
           
    }
    
    /**
     * Looks up the project_sk in RD_WORK.unique_projects for the given
	 * project, base date, valuation date and valuation time
     */
    
   public Long getProjectSK(String project, Date baseDate, Date valuationDate, Double valuationTime) {
	   
	   	// Stays null when no row matches or the query fails, so callers must treat null as not
	   	// found.
	   	Long result=null;
	   	
        try {
        	Connection conn=mConnMgr.getConnection();
        	
        	String selectStmt=new String("SELECT DISTINCT PROJECT_SK FROM RD_WORK.unique_projects" +
        		" where TRIM(PROJECT_ID) = ? AND BASE_DT = ? AND VAL_DT = ? AND VAL_TM = ?");
        	
        	
        	PreparedStatement prepStmt=conn.prepareStatement(selectStmt);
        	// Parameters bind in placeholder order: project, base date, valuation date, valuation
        	// time; TRIM on the column drops the stored id's trailing blanks, so the project
        	// argument must not carry any.
        	prepStmt.setString(1, project);
        	prepStmt.setDate(2, baseDate);
        	prepStmt.setDate(3, valuationDate);
        	// valuationTime is unboxed here; a null value throws, which the catch turns into a
        	// null result.
        	prepStmt.setDouble(4, valuationTime);
        	ResultSet rs = prepStmt.executeQuery();
            
            if (rs.next()) {
            	// If several keys matched, only the first row returned is used.
            	result= new Long(rs.getLong(1));
            }
                        	
        	rs.close();
        	prepStmt.close();
            prepStmt = null;
            rs = null;
        }
        catch (Exception e) {
            log.error(null,e);
        }
        
    	return result;
    }
    
   /**
    * Delivers Prompt Values that can be displayed in the prompt area.
    * 
    * @param locale currently in use
    * @return promptValues
    */
	public PromptValues getProjectPromptValues(Locale locale) {
	   // Builds four cascading prompts over RD_WORK.unique_projects: project, then base date
	   // filtered by project, valuation date filtered by both, and valuation time filtered by all
	   // three. Each later query refers to earlier prompts through PromptValueOperand, so the
	   // choices narrow as the user selects.
	   PromptValues promptValues=null;
	   PromptGroup promptGroup = new PromptGroup();
	   ResourceBundle rb = Config.getRB(locale);
	   // Project
	   TextDefinition projectPrompt = new TextDefinition("project");
					
	   String projectLabel = rb.getString("jsp.erw.project.prompt.label.txt");
	   projectPrompt.setPromptLabel(projectLabel, locale);       
	   projectPrompt.setAllowUserValues(false);
	   projectPrompt.setMinimumValueCount(1);
	   projectPrompt.setDisplayDefaultValueAsBlank(false); 
	   
	   // the project ID is used as the displayed value of the project
	   SelectStatement stmt = new SelectStatement();	   
	   stmt.setDistinct(true);
	   stmt.setTable("RD_WORK.unique_projects");
	   ColumnInfo oi = new ColumnInfo("PROJECT_ID");
	   ArrayList columns = new ArrayList();
	   columns.add(oi);
	   stmt.setColumns(columns);

	   // Project choices come from a query run through the manager rather than a fixed list, read
	   // as string values.
	   ERMJDBCDynamicValueProvider projecjdbcDynValProvider = new ERMJDBCDynamicValueProvider(mConnMgr, stmt, new StringType());
	   
	   projectPrompt.setValueProvider(projecjdbcDynValProvider);

	   
	   // now add the definitions to the group 
	   promptGroup.addPromptDefinition(projectPrompt);

	   //baseDate

	   DateDefinition baseDatePrompt = new DateDefinition("baseDate");

	   String baseDateLabel = rb.getString("jsp.erw.base.date.prompt.label.txt");
	   baseDatePrompt.setPromptLabel(baseDateLabel, locale);       
	   baseDatePrompt.setAllowUserValues(false);
	   baseDatePrompt.setMinimumValueCount(1);
	   
	   //get base dates for currently selected project
	   stmt = new SelectStatement();
	   // Base dates come from the same table, narrowed to the chosen project by the WHERE clause
	   // built below.
	   stmt.setDistinct(true);
	   stmt.setTable("RD_WORK.unique_projects");
	   ColumnInfo baseDateCol = new ColumnInfo("BASE_DT");
	   ArrayList baseDateColumns = new ArrayList();
	   baseDateColumns.add(baseDateCol);
	   stmt.setColumns(baseDateColumns);

	   WhereClause baseDateWhereClause =  new WhereClause() ;
	   PromptValueOperand projectDescOp = new PromptValueOperand(projectPrompt);
	   ColumnOperand projectDescColOp = new ColumnOperand("PROJECT_ID");
	   // Builds PROJECT_ID equal to the selected project; this expression is reused inside both
	   // later filters, so each of them keeps the project condition.
	   Expression projectDescExpression = new Expression (FormattedOperator.EQUAL_OPERATOR, projectDescColOp, projectDescOp);
	  
	   baseDateWhereClause.setCondition(projectDescExpression);
	   
	   stmt.setWhereClause (baseDateWhereClause);

	   ERMJDBCDynamicValueProvider baseDatejdbcDynValProvider = new ERMJDBCDynamicValueProvider(mConnMgr, stmt, new DateType());
 	  
	   baseDatePrompt.setValueProvider(baseDatejdbcDynValProvider);
	   
	   
	   // now add the definitions to the group 
	   promptGroup.addPromptDefinition(baseDatePrompt);

	   //valuation date

	   DateDefinition valDatePrompt = new DateDefinition("valuationDate");
	   			
	   String valDateLabel = rb.getString("jsp.erw.valuation.date.prompt.label.txt");
	   // This label and the valuation-time label use the JVM default locale rather than the locale
	   // argument.
	   valDatePrompt.setPromptLabel(valDateLabel, Locale.getDefault());       
	   valDatePrompt.setAllowUserValues(false);
	   valDatePrompt.setMinimumValueCount(1);
	   
	   //get valuation dates for currently selected project/base date pair
	   stmt = new SelectStatement();
	   stmt.setDistinct(true);
	   stmt.setTable("RD_WORK.unique_projects");
	   ColumnInfo valDateCol = new ColumnInfo("VAL_DT");
	   ArrayList valDateColumns = new ArrayList();
	   valDateColumns.add(valDateCol);
	   stmt.setColumns(valDateColumns);

	   WhereClause valDateWhereClause =  new WhereClause();
	   PromptValueOperand baseDateOp = new PromptValueOperand(baseDatePrompt);
	   ColumnOperand baseDateColOp = new ColumnOperand("BASE_DT");
	   Expression baseDateExpression = new Expression (FormattedOperator.EQUAL_OPERATOR, baseDateColOp, baseDateOp);
	   // ANDs project and base date; e.g. project P1 and base date D1 limit valuation dates to
	   // rows with PROJECT_ID P1 and BASE_DT D1.
	   Expression valExpression = new Expression (FormattedOperator.AND_OPERATOR, projectDescExpression, baseDateExpression);
	   
	   //log the combined condition
	   log.debug("Val_date exp: " + valExpression.toString());
	   
	   valDateWhereClause.setCondition(valExpression);
	   stmt.setWhereClause (valDateWhereClause);
	   // now add the definitions to the group 
	   ERMJDBCDynamicValueProvider valDatejdbcDynValProvider = new ERMJDBCDynamicValueProvider(mConnMgr, stmt, new DateType());
	   valDatePrompt.setValueProvider(valDatejdbcDynValProvider);
	   promptGroup.addPromptDefinition(valDatePrompt);
	   
	   
	   //valuation time

		TextDefinition valTimePrompt = new TextDefinition("valuationTime");
					
		String valTimeLabel = rb.getString("jsp.erw.valuation.time.prompt.label.txt");
		valTimePrompt.setPromptLabel(valTimeLabel, Locale.getDefault());       
		valTimePrompt.setAllowUserValues(false);
		valTimePrompt.setMinimumValueCount(1);
		   
		   //get valuation times for currently selected project/base date/val date set
		    
		stmt = new SelectStatement();
		stmt.setDistinct(true);
		stmt.setTable("RD_WORK.unique_projects");
		ColumnInfo valTimeCol = new ColumnInfo("VAL_TM");
		ArrayList valTimeColumns = new ArrayList();
		valTimeColumns.add(valTimeCol);
		stmt.setColumns(valTimeColumns);

		WhereClause valTimeWhereClause =  new WhereClause() ;
		PromptValueOperand valDateOp = new PromptValueOperand(valDatePrompt);
		ColumnOperand valDateColOp = new ColumnOperand("VAL_DT");
		Expression valDateExpression = new Expression (FormattedOperator.EQUAL_OPERATOR, valDateColOp, valDateOp);
		// Nests the previous AND, giving (project AND base date) AND valuation date for the time
		// query.
		Expression projBaseValExpression = new Expression (FormattedOperator.AND_OPERATOR, valExpression, valDateExpression);
		   
		//log the combined condition
		log.debug("VAl_time exp: " + projBaseValExpression.toString());
		valTimeWhereClause.setCondition(projBaseValExpression);
		stmt.setWhereClause (valTimeWhereClause);
		// now add the definitions to the group 
		ERMJDBCDynamicValueProvider valTimejdbcDynValProvider = new ERMJDBCDynamicValueProvider(mConnMgr, stmt, new TimeType());
		valTimePrompt.setValueProvider(valTimejdbcDynValProvider);
		promptGroup.addPromptDefinition(valTimePrompt);

	   
	   promptValues = new PromptValues(promptGroup);
	   
	   return promptValues;
    }
 
   /**
    * Submits the audit-trail macro recording who edited the project and why; the user id and
    * reason are masked and wrapped in macro quoting so quotes, parentheses and percent signs in
    * them do not break the call.
    */
   public void loadAuditRRR( String userID, String reason, String fact_table, Long projectSK){  

       
       try {
           
           SASSession iomSession = mConnMgr.createIOMSession();
           
           ILanguageService ils = iomSession.getLanguageService();

         // A null projectSK throws here before anything is submitted, and the catch logs it.
         // Example: user a(b and reason x's become user_name=%nrstr(a%(b) and
         // audit_reason=%nrbquote(%nrstr(x%'s)).
         String cmd1="options mlogic mprint; %criskm_audit_trail(project_sk="+projectSK.toString()+",Fact_table=" +fact_table  + "" +
        		 	",user_name=%nrstr("+sasMaskText(userID)+ ") , audit_reason=%nrbquote(%nrstr("+ sasMaskText(reason)+")) );" ;
        		
 		
         log.debug("submitting cmd on lang service: " + cmd1);
         // This flush runs at any log level, because its argument is evaluated before debug
         // decides to drop the message; it empties earlier server log text, so the next flush
         // holds output from this submission.
         log.debug("******************* B4: " + ils.FlushLog(9000000));
         ils.Submit(cmd1);    
         log.debug("******************* After: " + ils.FlushLog(10000000));
         log.debug("cmd submitted");
         
         //get the log with the macro variable resolution values resolved
         if (log.isDebugEnabled())
         {
         	log.debug("log after cmd="+ils.FlushLog(10000));
         }
         
         
     }
     catch (Exception e) {
         log.error(null,e);
     }

	   
	}
   
   /**
    * Prefixes each percent sign, single quote, double quote and parenthesis with %, marking it as
    * a quoted character inside %nrstr; e.g. 50% (approx) becomes 50%% %(approx%). String.valueOf
    * turns a null input into the text null.
    */
   private static String sasMaskText(String s) {
       StringBuilder sb = new StringBuilder();
       for (char c : String.valueOf(s).toCharArray()) {
           if (c == '%' || c == '\'' || c == '"' || c == '(' || c == ')') {
               sb.append('%');
           }
           sb.append(c);
       }
       return sb.toString();
   }

   /**
    * The argument is not a table name here: it is stored in the macro variable project_type_list
    * by %let, and the following macro call receives only outlib; e.g. A,B gives %let
    * project_type_list=A,B.
    */
   public void createUniProjTableForFFIEC(String targetTable){
       
   	
   	try {
   
           SASSession iomSession = mConnMgr.createIOMSession();
           
           ILanguageService ils = iomSession.getLanguageService();

           String cmd = "options mprint mlogic;" +
           					"%let project_type_list="+targetTable+"; %criskm_get_ffiec_project_names(outlib=RD_WORK);";
                       
           log.debug("submitting cmd on lang service: " + cmd);
           ils.Submit(cmd);
           
           // Call ILanguageService.Reset.
           ils.Reset();
           
           log.debug("cmd submitted");

           //get the log with the macro variable resolution values resolved
           if (log.isDebugEnabled())
           {
           		log.debug("log after cmd="+ils.FlushLog(10000));
           }

           
       }
       catch (Exception e) {
           log.error(null,e);
       }
       
       return;

   }

   
  
}
