/*
 * Holds, as constants of one interface, the shared vocabulary of the credit-risk code: SAS macro
 * and data-step source text, SQL query text, configuration property keys, librefs, view and
 * forward names, screen, task and role names, execution-state codes and date patterns. Every field
 * is implicitly public static final, and every initializer is a compile-time constant, so its
 * value is inlined into each class that reads it; a changed value takes effect there only after
 * that class is recompiled. Several entries work in pairs: a SAS step writes a table that a query
 * string later reads, so the step must run first, or a prefix and suffix wrap text supplied
 * between them.
 */
package com.ralnoro.ets.creditrisk.common;

/**
 * A class can implement this interface to use the names unqualified, or refer to them as
 * CRMBConstants.NAME without implementing it.
 */
public interface CRMBConstants {
	
	
	//KEYS
	
	public static final String MACRO_PARAM_USRTYPE               = "usrtype";
	/**
	 * The values usrtype and usrname are spelled the same as two of the braced placeholders in
	 * MACRO_CRMB_INIT.
	 */
	public static final String MACRO_PARAM_USRNAME               = "usrname";
	
	public static final String MACRO_PARAM_REG_CTXT              = "reg_ctxt";
	/**
	 * Holds the same text as MACRO_PARAM_CONFIG_SET_VALUE and DEFAULT_CONFIGURATION, but each is a
	 * separate field, so editing one leaves the others unchanged.
	 */
	public static final String MACRO_PARAM_REG_CTXT_VALUE        ="CRD4";
	public static final String MACRO_PARAM_CONFIG_SET_VALUE        ="CRD4";
	public static final String MACRO_PARAM_CONFIG_SET            = "config_set";
	
	
	/**
	 * SAS source that calls %rrminit and then %autoexec_criskm with five keyword arguments. Each
	 * {name} is plain literal text in the Java string, not a SAS macro reference; four of them,
	 * usrtype, usrname, config_set and reg_ctxt, are spelled the same as the MACRO_PARAM_* values
	 * above.
	 */
	public static final String MACRO_CRMB_INIT="%rrminit;%autoexec_criskm(sysid={sysid}, usrtype={usrtype}, usrname={usrname}, config_set={config_set}, reg_ctxt={reg_ctxt} ); run;";
	
	public static final String MACRO_DELIMITER_RUN="%getdelimiter; run;";
	/**
	 * Defines and then calls a SAS macro named test. Only when macro variable PATHSEP exists and
	 * resolves to non-blank text does it copy that text into macroname and run a data step that
	 * writes WORK.TEST with one column, pathseparator. Otherwise no data step runs, and
	 * SQL_SELECT_DISTINCT_PATHSEPERATOR_QUERY, which reads that table, gets nothing from this
	 * call.
	 */
	public static final String MACRO_TEST="%macro test;%if %symexist(PATHSEP) %then %do ; %if (\"&PATHSEP\" ne \"\") %then %let macroname=&PATHSEP ; data work.test; pathseparator = \"&macroname\"; run; %end ; %mend test;  %test;";
	/**
	 * Writes data set CRVARCHECK with one row: check=1 and version taken from the automatic macro
	 * variable SYSVER, the SAS release. SQL_SELECT_CRVARCHECK_DATA reads this table, so this step
	 * has to run first in the same session.
	 */
	public static final String MACRO_DATA_STEP="data CRVARCHECK; check=1; version=&SYSVER; run; quit;";
	/**
	 * The pieces join to %inc "!CMHOME&pathsep.omr&pathsep.Portal&pathsep. where each dot ends a
	 * &pathsep reference and is consumed during resolution. If pathsep resolves to /, the path
	 * becomes !CMHOME/omr/Portal/. Macro variable names are not case sensitive, so this is the
	 * same variable as PATHSEP in MACRO_TEST. The quote is left open on purpose.
	 */
	public static final String MACRO_LOAD_ODS_PREFIX="%inc \"!CMHOME&pathsep.omr"+"&pathsep"+"."+"Portal"+"&pathsep"+".";
	/**
	 * Closes the quote and the statement opened by MACRO_LOAD_ODS_PREFIX. For example, prefix +
	 * "x.sas" + suffix ends in Portal&pathsep.x.sas";
	 */
	public static final String MACRO_LOAD_ODS_SUFFIX="\";";
	public static final String MACRO_SET_RES_PATHS="%criskm_set_res_paths(config_set=config_value)";
	public static final String UPDATE_ENTITY_DATAMART ="update_entity_datamart";
	
	public static final String SYSTEM_ID                         = "system_id";
    public static final String SYSTEM_ID_VALUE                          = "MAIN";
    public static final String LOG_FILE_NAME_PREFIX="log_file_name_prefix";
    
    
    
    // Misc.
    public static final String USERTYPE = "usertype";
    
    // Locations
    public static final String USERS_LOC = "users";
    public static final String MASTER_LOC = "master";
    public static final String DATAMART_LOC = "datamart";
	
    public static final String CONFIG_VALUE = "CONFIG_VALUE";
    /**
     * CONFIG_VALUE also appears as literal column text in USRPREFS_DATASET_SELECT_CLAUSE, and
     * WHERE_VAL_CONFIG_NAME holds the same text as CONFIG_NAME.
     */
    public static final String CONFIG_NAME = "CONFIG_NAME";
    
    public static final String FILE_NAME_BLANK="_BLANK_";
    // Configuration Types
    	public static final String CONFIGURATION_TYPE_US = "US";
    	public static final String CONFIGURATION_TYPE_USFINAL = "USFINAL";

	
    public static final String CRISKM_BANNER_ID = "criskBanner";
    public static final String CRISKM_BANNER_TEMPLATE_NAME = "banner.html";
    
    public static final String CRISKM_HELP_VIEWER_FOR_MIDTIER_APP_TEXT = "Help Viewer for Midtier App";
    public static final String CRISKM_HELP_VIEWER_FOR_MIDTIER_APP_TEXT_VERSION93 = "Help Viewer for Midtier App 9.3";
    public static final String CRISKM_HELP_VIEWER_FOR_MIDTIER_APP_TEXT_VERSION94 = "Help Viewer for Midtier App 9.4";
    
    //for date formating
    public static final String DATE_FORMAT_KEY_ddMMM_yyyyhh_mm_ssazzz 	= "dd MMM, yyyy hh:mm:ss a zzz";
    /**
     * These use java.text.SimpleDateFormat letters. hh is the 12-hour clock (01-12) and HH the
     * 24-hour clock (00-23). a adds the AM/PM marker and zzz a short time-zone name. MMM gives a
     * month abbreviation in the formatter's locale, so ddMMMyyyy yields two digits, three letters
     * and four digits, nine characters in an English locale.
     */
    public static final String DATE_FORMAT_KEY_yyyy_MM_dd_hh_mm_ss_SSS	= "yyyy-MM-dd hh:mm:ss.SSS";
    /**
     * Colons, not dashes, separate year, month and day. DATE_FORMAT_YYYY_MM_DD repeats this
     * pattern as an independent field.
     */
    public static final String DATE_FORMAT_KEY_yyyy_MM_dd				= "yyyy:MM:dd";
    public static final String DATE_FORMAT_KEY_ddMMMyyyy				= "ddMMMyyyy";
    public static final String DATE_FORMAT_KEY_MMMdd_yyyy				= "MMM dd, yyyy";
    public static final String DATE_FORMAT_KEY_yyyy_MM_dd_HH_mm_ss		= "yyyy:MM:dd HH:mm:ss";
    public static final String DATE_FORMAT_KEY_ddMMMyy_HH_mm_ss			= "ddMMMyy:HH:mm:ss";
    
    public static final String DATE_FORMAT_YYYY_MM_DD 	= "yyyy:MM:dd"; 
    /**
     * When formatting, SimpleDateFormat prints the full year for any count of y other than two, so
     * yyy prints a four-digit year just as yyyy does.
     */
    public static final String DATE_FORMAT_MMM_DD_YYYY	= "MMMdd,yyy";
    public static final String DATE_FORMAT_DDMMMYYYY	= "ddMMMyyyy";
    /**
     * Despite the similar name, this differs from DATE_FORMAT_YYYY_MM_DD. This one uses dashes and
     * that one uses colons.
     */
    public static final String DATE_FORMAT_YYYYMMDD		= "yyyy-MM-dd";

    
    //Default number of characters requested.
    public static final int DEFAULT_NUM_CHARS_REQUESTED = 25000;
    
    // CRisk Group names
    public static final String IDENTITYGROUP_CRADMIN = "CreditRiskAdmin";
    /**
     * These group names are different text from the ROLE_* values further down (Administrator,
     * Analyst, User), so a string from one set never equals one from the other.
     */
    public static final String IDENTITYGROUP_CRANALYST = "CreditRiskAnalyst";
    public static final String IDENTITYGROUP_CRUSER = "CreditRiskUser";
    
    
    // SCREEN Names for Role management
    public static final String SCREEN_Model_Viewer = "Model_Viewer";
	/**
	 * Every SCREEN_ value equals its field name with the SCREEN_ prefix removed, letter case
	 * included. For example, SCREEN_PD_10_Pct_Rollup_Results holds PD_10_Pct_Rollup_Results.
	 */
	public static final String SCREEN_Analysis_Results = "Analysis_Results";
	public static final String SCREEN_Analysis_Risk_Repository_Results = "Analysis_Risk_Repository_Results";
	public static final String SCREEN_Internal_Report_Results = "Internal_Report_Results";
	public static final String SCREEN_Regulatory_Report_Results = "Regulatory_Report_Results";
	public static final String SCREEN_Scenarios = "Scenarios";
	public static final String SCREEN_Scenario_Run_Status = "Scenario_Run_Status";
	public static final String SCREEN_View_Logs = "View_Logs";
	public static final String SCREEN_Market_History ="Market_History";
	public static final String SCREEN_Market_Data ="Market_Data";
	public static final String SCREEN_Risk_Factors ="Risk_Factors";
	public static final String SCREEN_Config_Data ="Config_Data";
	public static final String SCREEN_Retail_Data ="Retail_Data";
	public static final String SCREEN_Input_Data ="Input_Data";
	public static final String SCREEN_Equity_Data ="Equity_Data";
	public static final String SCREEN_Wholesale_Data ="Wholesale_Data";
	public static final String SCREEN_Securitization_Data ="Securitization_Data";
	public static final String SCREEN_Report_Tree_Navigator ="Report_Tree_Navigator";
	public static final String SCREEN_Regulatory_Rollup_Results ="Regulatory_Rollup_Results";
	public static final String SCREEN_PD_10_Pct_Rollup_Results ="PD_10_Pct_Rollup_Results";
	public static final String SCREEN_FX_10_Pct_Rollup_Results ="FX_10_Pct_Rollup_Results";
	public static final String SCREEN_Report_Launchpad ="Report_Launchpad";
	
	public static final String SCREEN_Regulatory_Capital ="Regulatory_Capital";
	public static final String SCREEN_Risk_Concentrations ="Risk_Concentrations";
	public static final String SCREEN_Exposure ="Exposure";
	public static final String SCREEN_Credit_Quality ="Credit_Quality";
	
	public static final String SCREEN_Project_Reports ="Project_Reports";
	public static final String SCREEN_Regulatory_Reports ="Regulatory_Reports";
	public static final String SCREEN_Historical_Reports ="Historical_Reports";
	
	public static final String SCREEN_Analysis_Status ="Analysis_Status";
	public static final String SCREEN_Reports ="Reports";
	public static final String SCREEN_Results_Maps ="Results_Maps";
	public static final String SCREEN_Valuation_Project = "Valuation_Project";
	public static final String SCREEN_Regulatory_Calculation ="Regulatory_Calculation";
	public static final String SCREEN_Capital_Calculation ="Capital_Calculation";
	public static final String SCREEN_Report_Submission ="Report_Submission";
	public static final String SCREEN_Edit_Dataset ="Edit_Dataset";
	public static final String SCREEN_Edit_User_Preferences ="Edit_User_Preferences";
    
    // COLLECTION OF MENUS
	
	public static final String SCREEN_Curve_Tool = "Curve_Tool";
	public static final String SCREEN_About = "About";
	/**
	 * Same text as INPUT_CONFIGURATION_SUBMENU, so a plain equals test cannot tell a screen name
	 * from a submenu name here.
	 */
	public static final String SCREEN_Configuration = "Configuration";
	public static final String SCREEN_Adhoc_Reporting = "Adhoc_Reporting";
    
    // KEY FOR TASKS 
    
	public static final String TASK_Inputs                           = "Inputs";
	public static final String TASK_Profile                          = "Profile";
	public static final String TASK_Results                          = "Results";
	public static final String TASK_Analysis                         = "Analysis";
	public static final String TASK_EditDataset                      = "EditDataset";
	public static final String TASK_AnalysisLogs					 = "AnalysisLogs";
	public static final String TASK_AnalysisDiagnositcs				 = "AnalysisDiagnositcs";
	
	
    // RELEASE KEY 
    
	public static final String REQUEST_PARAM_RELEASE                 = "release";
	
	public static final String SESSION_ATTR_TABLE_ACTION_PROVIDER_KEY                 = "tableActionProvider";
	public static final String SESSION_ATTR_WIZARD_BUTTON_KEY                 = "WizardController.BUTTON_STATE";
	
	
	//Drill Down Report Path Query String Parameter constants
	public static final String QUERY_STRING_PARAM_libname		= "libname";
	public static final String QUERY_STRING_PARAM_file			= "file";
	/**
	 * Together with the two parameter names above, a drill-down address takes the form
	 * renderreport.do?libname=RD_RPT&file=name, with libname and file as the query keys.
	 */
	public static final String QUERY_STRING_URL_renderreport	= "renderreport.do";

	
	//Keys for library names
	public static final String LIB_NAME_RD_LOGS 			= "RD_LOGS";
	public static final String LIB_NAME_RD_OUT 				= "RD_OUT";
	public static final String LIB_NAME_RD_RPS 				= "RD_RPS";
	public static final String LIB_NAME_RD_INPUT 			= "RD_INPUT";
	/**
	 * Each value is a SAS libref, which SAS limits to eight characters. RD_INPUT and RD_STAGE are
	 * exactly eight. Field names and values differ for two of them: RD_RESULTS holds RD_RES, and
	 * RD_DATA_MART holds RD_STAGE.
	 */
	public static final String LIB_NAME_RD_RESULTS 			= "RD_RES";
	public static final String LIB_NAME_RD_RPT_MART			= "RD_RPT";
	public static final String LIB_NAME_RD_DATA_MART		= "RD_STAGE";
	
	
    // FOWARD or REDIRECT DESTINATION NAMES
    
	public static final String VIEW_FORWARD_VIEWINDEX                	= "forward:/viewIndex.do";
	public static final String VIEW_FORWARD_BUILDTREE                	= "forward:/buildTree.do";
	public static final String VIEW_FORWARD_INTROSTOREDPROC				= "forward:/introStoredProc.do";
    public static final String VIEW_FORWARD_USEROPTIONSDISPLAY       	= "forward:/userOptionsDisplay.do";

    /**
     * A redirect: name makes the browser send a new request, so attributes set on the current
     * request are lost. A forward: name dispatches the same request on the server and keeps them.
     */
    public static final String VIEW_REDIRECT_LOGOFF				= "redirect:/logoff.do";
	public static final String VIEW_FORWARD_LOGIN				= "forward:/login.do";
    public static final String VIEW_AUTH_ERROR=                 "AuthError";                                ///Login Error Page
	/**
	 * Only the trailing underscore tells these two fields apart: VIEW_AUTH_ERROR names AuthError,
	 * and this one names AuthErrorNew.
	 */
	public static final String VIEW_AUTH_ERROR_=                 "AuthErrorNew";                ///Login Error Page
	/**
	 * The error home page and the home page are different view names, index-view and index.
	 */
	public static final String VIEW_ERROR_HOME_PAGE=                 "index-view";
	public static final String VIEW_HOME_PAGE=                 "index";
	
    public static final String VIEW_USER_DETAILS                     = "user_details_new";
    /**
     * VIEW_USER_DETAILS_FINISH and VIEW_MESSAGE_BOX hold the same view name, message_box_new.
     */
    public static final String VIEW_USER_DETAILS_FINISH              = "message_box_new";
	public static final String VIEW_MESSAGE_BOX                      = "message_box_new";
	public static final String VIEW_TREE_VIEW_FRAME                  = "tree_view_frame";
	public static final String VIEW_INTRO_STORED_PROCESS             = "intro_stored_process_new";
	public static final String VIEW_RESULT_DIAGNOSTICS                 = "view_diagnositcs_main_new";
	public static final String VIEW_SELECT_PROEJECT                  = "selectProject_new";
	public static final String VIEW_BLANKRESULTS                  = "blankeditResults_new";
	
	public static final String VIEW_FORWARD_BLANKRESULTS                  = "forward:/blankeditResults";
	public static final String VIEW_FORWARD_EDITOUTARS                  = "forward:/editOutVars.do";
	public static final String VIEW_FORWARD_SELECT_PROJECT				= "forward:/selectProject.do";
	
	public static final String VIEW_EDITOUTVARS = "editOutVars_new";
	
	public static final String VIEW_SELECT_PORTFOLIO_FILTER          = "select_portfolio_filter_new";
	
	public static final String VIEW_FORWARD_STOREDPROCPARAM          		= "forward:/storedProcParam.do";
	public static final String VIEW_GLOBAL_FORWARD_STOREDPROCSTATUS          		= "forward:/storedProcStatus.do";
	public static final String VIEW_FORWARD_SELECT_STORED_PROC 			= "forward:/selectStoredProc.do";
	public static final String VIEW_FORWARD_SHOW_SELECT_PROJECT_DETAILS 	= "forward:/showSelectProjectDetails.do";
	public static final String VIEW_FORWARD_SELECT_PORTFOLIO_FILTER      	= "forward:/selectPortfolioFilter.do";
	
	public static final String VIEW_SHOW_SELECT_PROJECTSK			   	 	= "show_select_projectsk_new";
	public static final String VIEW_SELECT_STORED_PROCESS			   	 	= "select_stored_process_new";
	public static final String VIEW_STP_STATUS_AJAX						= "stp_status_ajax_new";
	public static final String VIEW_STORED_PROCESS_PARAM 				= "stored_process_param_new";
	public static final String VIEW_FORWARD_EXECUTE_STORED_PROC 		= "forward:/executeStoredProc.do";
	public static final String VIEW_EXECUTE_STORED_PROCESS			 	= "execute_stored_process_new";
	
	/**
	 * Same path as VIEW_FORWARD_INTROSTOREDPROC, but it goes through the browser rather than a
	 * server-side forward.
	 */
	public static final String VIEW_REDIRECT_INTROSTOREDPROC 			=	"redirect:/introStoredProc.do";
	public static final String VIEW_REPORT_PACKAGE					  	= "view_report_package_new";
	
	
	public static final String GROUP_TOKEN                           = "_";
	
	/**
	 * String.equals is case sensitive, so this lower-case main does not equal SYSTEM_ID_VALUE,
	 * which is MAIN.
	 */
	public static final String SYSTEM_GROUP_MAIN = "main";
	
	// CONSTANTS FOR PROPERTIES SEARCH KEYS 
	
	public static final String CRISK_APP_GROUPS_KEY = "criskm.app.groups";
	public static final String SP_SYSTEMUTIL_SEARCH_LOCATION_KEY = "criskm.storedprocess.systemutil.search.location";
	public static final String SP_UTIL_SEARCH_LOCATION_KEY = "criskm.storedprocess.util.search.location";
	
	public static final String USRPREFS_PREFIX = "USRPREFS";
	public static final String USERPREFS_DATASET = "user_prefs";
    public static final String DEFAULT_SYSTEM_ID = "DEFAULT_SYSTEM_ID";
    public static final String DEFAULT_USER_MODE = "DEFAULT_USER_MODE";
    public static final String WHERE_VAL_CONFIG_NAME = "CONFIG_NAME";
    /**
     * Concatenation gives SELECT CONFIG_VALUE from USRPREFS.user_prefs_ which ends in an
     * underscore, so a suffix is needed to complete the table name. For example, appending abc
     * yields USRPREFS.user_prefs_abc. USRPREFS is also the value of USRPREFS_PREFIX.
     */
    public static final String USRPREFS_DATASET_SELECT_CLAUSE = "SELECT CONFIG_VALUE from USRPREFS."+USERPREFS_DATASET+"_";
    
    public static final String REGULATORY_CONTEXT = "REGULATORY_CONTEXT_ID";
    public static final String CONFIGURATION_ID = "CONFIGURATION_ID";
    public static final String WHERE_VAL_NUM_ROWS = "ROWS_PER_PAGE";
    public static final String WHERE_VAL_NUM_COLS = "COLS_PER_PAGE";
    public static final String WHERE_VAL_ROW_NUMS = "DISPLAY_ROW_NUMS";
    public static final String WHERE_VAL_CONFIGURATION = "CONFIG_SET";
    public static final String WHERE_VAL_REG_CONTEXT = "REG_CONTEXT";


    public static final String WHERE_VAL_LASTRUNDATE = "RUNDATE";

    public static final String WHERE_VAL_LASTUPDATEDATE = "PROCESSED_DTTM";

    
    public static final String CONFIGURATION_MAP = "configMap";
    public static final String CONFIG_SET_CRD4 = "config.set.crd4";
    
    
    
    public static final String WHERE_VAL_CURRENCY = "REPORT_CCY";
    public static final String CURRENCY = "CURRENCY";
    
    
    
	
    /**
     * EUR is the ISO 4217 three-letter currency code for the euro.
     */
    public static final String DEFAULT_CURRENCY = "EUR";

    
    /**
     * YES and NO are lower case, while SQL_PARAM_VALUE_YES is upper-case YES. These strings are
     * not equal under a case-sensitive comparison.
     */
    public static final String YES = "yes";
    public static final String NO = "no";

    public static final String MidTier12Byte="criskm";
    
	public static final String SERVER_CONTEXT_NAME="criskm.server.context.name";
	
	/**
	 * This is the property key that holds a release number. CRISKM_RELEASE_VERSION below is the
	 * literal release text itself.
	 */
	public static final String CRISKM_RELEASE_NUMBER="criskm.configobj.version";
	public static final String CRISK_MID_TIER = "Reg Risk Mgmt Stud MidTier ";
	public static final String CRISK_BNK_SRVR="Reg Risk Mgmt Bank Srvr ";
	public static final String CRISKM_RELEASE_VERSION="5.2";

	/**
	 * The three RRM_ fields hold the same text as the three CRISK_/CRISKM_ fields above, including
	 * the trailing space after MidTier and Srvr.
	 */
	public static final String RRM_MID_TIER = "Reg Risk Mgmt Stud MidTier ";
	public static final String RRM_BNK_SRVR="Reg Risk Mgmt Bank Srvr ";
	public static final String RRM_RELEASE_VERSION="5.2";

	
	public static final String SP_SEARCH_LOCATION_KEY 						= "criskm.storedprocess.search.location";

	public static final String LIB_PATHSEP 									= "criskm.lib.pathsep"; // Path Separator for Operating System
	public static final String LIB_USRPREFS_LOC 							= "criskm.lib.usrprefs.location";
	/**
	 * LIB_TEMPLATE_USRPREFS_LOC and LIB_TEMPLATE_GRP_LOC further down hold these same two key
	 * strings, so either field names the same property.
	 */
	public static final String CRISKM_LIB_TEMPLATE_USRPREFS_LOCATION_KEY 	= "criskm.lib.template.usrprefs.location";
	public static final String CRISKM_LIB_TEMPLATE_GRP_LOCATION_KEY 		= "criskm.lib.template.grp.location";
	
	
	public static final String CRISKM_AUTOREFRESH_INTERVAL 					= "criskm.autorefresh.interval";
	
	public static final String CRISKM_BANNER_TXT_KEY 						= "criskm.banner.txt";
	
	
	//iom
	public static final String CRIKSM_IOM_CHUNKSIZE 						= "criskm.iom.chunksize";
	
	public static final String SAS_BATCH_CHECK_RESULTS						= "criskm.batchrun.check.libname.results";
	
	
	public static final String SAS_BATCH_CHECK_DATAMART						= "criskm.batchrun.check.libname.datamart";
	
	public static final String SAS_BATCH_CHECK_REPORTMART						= "criskm.batchrun.check.libname.reportmart";

	
	public static final String SCENARIO_IMV_DIRNAME							="criskm.scenario.imv.dirname";
	public static final String LIB_TEMPLATE_USR_LOC 					= "criskm.lib.template.usr.location";
    public static final String LIB_GROUPS_LOC 							= "criskm.lib.groups.location";

    public static final String RPTMART_CONFIG_DIRNAME = "criskm.rptmart.config.dirname";

    
    public static final String STORED_PROC_UPDATE_ENTITY = "criskm.stored.proc.update.entity";
	public static final String STORED_PROC_UPDATE_USER = "criskm.stored.proc.update.user";


	public static final String LIB_TEMPLATE_USRPREFS_LOC=		"criskm.lib.template.usrprefs.location";
	
	public static final String LIB_TEMPLATE_GRP_LOC="criskm.lib.template.grp.location";
	
	public static final String SAS_BATCH_ODS_LOAD="criskm.sas.batch.ods.load";
	
	
	//Error Messages
	public static final String ERROR_NOT_AUTHORISED_TO_CRISK_GROUPS="ERROR_NOT_AUTHORISED_TO_CRISK_GROUPS";
	/**
	 * Each error value is its own field name written out as a string.
	 */
	public static final String ERROR_NOT_BELONGS_TO_ENTITY="ERROR_NOT_BELONGS_TO_ENTITY";
	public static final String ERROR_MAIN_ENITIY_DOES_NOT_EXISTS="ERROR_MAIN_ENITIY_DOES_NOT_EXISTS";
	
	
	//Datasets
	public static final String DATASET_STATIC_CONFIGURATION="static.CONFIGURATION";
	public static final String DATASET_STATIC_ENTITY_X_CONFIGURATION	 = "static.Entity_x_configuration";
	/**
	 * Unlike the two-level names static.CONFIGURATION and RD_ROOT.project_info, this is a bare
	 * member name. It is the same text as USERPREFS_DATASET.
	 */
	public static final String DATASET_USERPREFS = "user_prefs";
	public static final String RD_ROOT_PROJECT_INFO="RD_ROOT.project_info";
	
	
	//Macro variables
	
	public static final String KEY_ASSIGNED_DYN_LIB_NAMES ="_sas_AssignedDynLibNames";
	
	//Sas Dynamic libs which are unassigned i.e do not have physical path set
	public static final String KEY_UNASSIGNED_LIB_NAMES="_sas_UnAssignedLibNames";
	
	
	public static final String KEY_MISSING_PATHS_FOR_LIBNAMES="_sas_MissingPathsForLibnames";
	
	
	
	/**
	 * These values match the TASK_ values above text for text. For example, RESULTS and
	 * TASK_Results are both Results, and ANALYSIS_LOG and TASK_AnalysisLogs are both AnalysisLogs.
	 */
	public static final String RESULTS="Results";
	public static final String INPUTS="Inputs";
	public static final String ANALYSIS="Analysis";
	public static final String ANALYSIS_LOG="AnalysisLogs";
	public static final String ANALYSIS_DIAGNOSTICS="AnalysisDiagnositcs";
	public static final String REPORT_SUBMITION="ReportSubmition";
	public static final String EDIT_ACTIONABLES="Actionables";
	public static final String EDIT_DATASET="EditDataset";
	
	//breadcrumb
	
	public static final String RENDER_DATASET_IS_NAV="render_dataset_is_navigation";
	
	//theme
	
	public static final String THEME_DEFAULT="default";
	
	/**
	 * Boolean.parseBoolean returns true only for true, ignoring case, so BOOLEAN_FALSE and any
	 * other text parse to false.
	 */
	public static final String BOOLEAN_TRUE="true";
	public static final String BOOLEAN_FALSE="false";
	
	public static final String WIZ_USEROPTIONS_BOX_DISPLAYROWNUMS="wizUserOptsBoxDisplayRowNum";

	/**
	 * The request and session keys share the same text, isAnalystUser and isAdminUser. The names
	 * do not clash because request and session attributes live in separate scopes.
	 */
	public static final String IS_ANALYST_USER_REQUEST_ATTR_KEY = "isAnalystUser";
	public static final String IS_ADMIN_USER_REQUEST_ATTR_KEY   = "isAdminUser";
	public static final String IS_ANALYST_USER_SESSION_ATTR_KEY = "isAnalystUser";
	public static final String IS_ADMIN_USER_SESSION_ATTR_KEY   = "isAdminUser";
	
	public static final String DEFAULT_USEROPTIONS_ENTITY = "defaultEntityKey";
	public static final String DEFAULT_USEROPTIONS_DIRECTORY = "defaultDirectoryKey";
	public static final String DEFAULT_USEROPTIONS_CONFIG_SET = "defaultConfigSetKey";
	public static final String DEFAULT_USEROPTIONS_ROWNUMPERPAGE = "defaultRownumPerPageKey";
	public static final String DEFAULT_USEROPTIONS_COLNUMPERPAGE = "defaultColnumPerPageKey";
	public static final String DEFAULT_USEROPTIONS_DISPLAYSROWNUM = "defaultShowRownumKey";
	
	public static final String TOP_LEVEL_FOLDERS_MAP_KEY = "TOP_LEVEL_FOLDERS_MAP_KEY";
	public static final String DEFAULT_FOLDERS_MAP_KEY = "DEFAULT_FOLDERS_MAP_KEY";

	public static final String SELECTED_PARENT_FOLDER ="SELECTED_PARENT_FOLDER"; 

	public static final String TABLES_MAP_MODEL = "TABLES_MAP_MODEL";
	

	//Execution states
	public static final String NOT_EXECUTED="NOT_EXECUTED";
	/**
	 * The stored state codes differ from the field names. EXECUTED_SUCESSFULLY is COMPLETE,
	 * EXECUTED_WITH_ERRORS is FAILED and IN_PROGRESS is PROGRESS, so comparisons must use the
	 * values.
	 */
	public static final String EXECUTED_SUCESSFULLY="COMPLETE";
	public static final String EXECUTED_WITH_ERRORS="FAILED";
	public static final String IN_PROGRESS="PROGRESS";
	
	/**
	 * Same pattern as DATE_FORMAT_KEY_yyyy_MM_dd_HH_mm_ss: colon-separated date with a 24-hour
	 * time.
	 */
	public static final String date_format_yyyy_MM_dd_HH_mm_ss="yyyy:MM:dd HH:mm:ss";
		
	//Diagnositcs
	
	public static final String DIAGNOSTICS_FFIEC="ffiec";
	/**
	 * Like CONFIG_SET_CRD4, this is a dotted key without the criskm. prefix used by the other
	 * property keys.
	 */
	public static final String DIAGNOSTICS_CONFIGSET_USFINAL="config.set.usfinal";
	public static final String DIAGNOSTICS_FFIEC_VALUATION="ffiec_valuation";
	public static final String DIAGNOSTICS_FFIEC_CALCULATIONS="ffiec_calculations";
	public static final String DIAGNOSTICS_REGULATORY="regulatory";
	public static final String DIAGNOSTICS_REGULATORY_VALUATION="regulatory_valuation";
	public static final String DIAGNOSTICS_REGULATORY_CALCULATIONS="regulatory_calculations";
	
	public static final String DIAGNOSITCS_VALUATION="valuation";
	public static final String DIAGNOSTICS_CALCULATION="calculation";
	
	
	//Input
	
	public static final String INPUT_RETAIL_SUBMENU="Retail";
	public static final String INPUT_EQUITY_SUBMENU="Equity";
	public static final String INPUT_WHOLESALE_SUBMENU="Wholesale";
	public static final String INPUT_SECURITIZATION_SUBMENU="Securitization";
	public static final String INPUT_CONFIGURATION_SUBMENU="Configuration";
	
	
	//Role Names
	public static final String ROLE_ADMINISTRATOR="Administrator";
	public static final String ROLE_ANALYST="Analyst";
	public static final String ROLE_USER="User";
	
	/**
	 * WHERE_VAL_CONFIGURATION and WHERE_VAL_REG_CONTEXT hold these same two strings.
	 */
	public static final String CONFIG_SET="CONFIG_SET";
	 public static final String REG_CONTEXT="REG_CONTEXT";
	 
	 
	 public static final String CALLINGMODE_VALIDATE="validation";
	 public static final String CALLINGMODE_CONFIRM="confirmation";
	
	public static final String DEFAULT_CONFIGURATION="CRD4";
	
	/**
	 * Built from CRISK_MID_TIER and CRISKM_RELEASE_VERSION. The trailing space in the first
	 * supplies the gap, giving Reg Risk Mgmt Stud MidTier 5.2.
	 */
	public static final String LICENCE_PRODUCT	=CRISK_MID_TIER+CRISKM_RELEASE_VERSION;
	
	
	//SQl
	
	public static final String SQL_PARAM_VALUE_YES="YES";
	
	/**
	 * One positional parameter marker, compared with FILTER_VISIBLE. select * returns every column
	 * of the matching rows.
	 */
	public static final String SQL_SELECT_VISIBLE_FILTER_QUERY="select * from rd_root.Filter_options where FILTER_VISIBLE=?";
	
	/**
	 * Rows are sorted newest first, so the first row holds the latest LAST_EXECUTION_DTTM for the
	 * bound config_set. An empty result means no execution row exists for that set.
	 */
	public static final String SQL_SELECT_LAST_EXE_DTTM_WHERE_CONFIGSET_QUERY="select LAST_EXECUTION_DTTM from rd_root.STP_EXECUTION_MASTER where config_set=? order by LAST_EXECUTION_DTTM desc";
	
	/**
	 * Same ordering as the query above but across all config sets, so the first row is the latest
	 * execution of any set.
	 */
	public static final String SQL_SELECT_LAST_EXE_DTTM_QUERY="select LAST_EXECUTION_DTTM from rd_root.STP_EXECUTION_MASTER order by LAST_EXECUTION_DTTM desc";
	
	/**
	 * Returns every column of every row for the one bound config_set. No ORDER BY is given, so row
	 * order is not fixed.
	 */
	public static final String SQL_SELECT_EXECUTION_DATA_QUERY="select * from rd_root.STP_EXECUTION_MASTER where config_set=?";

	/**
	 * Reads the table written by MACRO_TEST. That data step has no input, so it writes a single
	 * row, and distinct returns at most one separator value.
	 */
	public static final String SQL_SELECT_DISTINCT_PATHSEPERATOR_QUERY = "select distinct pathseparator from work.test ";
	

	/**
	 * Reads the one-row table written by MACRO_DATA_STEP, giving check=1 and the SAS version.
	 */
	public static final String SQL_SELECT_CRVARCHECK_DATA= "select * from CRVARCHECK";
	
	/**
	 * Two markers, in the order a SAS LIBNAME statement takes them: the libref first, then the
	 * path.
	 */
	public static final String SQL_SETUP_LIBNAME="libname ?  ? ";
	
	/**
	 * The configuration name is a quoted literal rather than a marker, so this query takes no
	 * parameters.
	 */
	public static final String SQL_SELECT_CONFIG_VALUE_WHERE_REG_PROJ_QUERY="select CONFIG_VALUE from rd_root.Calculation_options where config_name='REGULATORY_PROJECT_SET_NAME';";

	/**
	 * The libref goes between this text and SQL_SELECT_DIAGNOSTICS_DATA_QUERY_2. For example,
	 * RD_OUT yields select distinct EXP_ID,REASON,CRM_ID from RD_OUT.all_exposure_crm_invalid;
	 */
	public static final String SQL_SELECT_DIAGNOSTICS_DATA_QUERY_1="select  distinct EXP_ID,REASON,CRM_ID from ";
	
	/**
	 * Starts with a dot, so the text placed before it must be a bare libref without a trailing
	 * dot.
	 */
	public static final String SQL_SELECT_DIAGNOSTICS_DATA_QUERY_2=".all_exposure_crm_invalid;";

	/**
	 * Three markers: two select items followed by the source.
	 */
	public static final String SQL_SELECT_REG_CTXT_WHERE_CONFIG_ID="SELECT ?,? FROM ?";
	
	
	//for update entity data mart
	public static final String UPDATE_ENTITY_DATA_MART="Update entity data mart";
	/**
	 * Different text from UPDATE_ENTITY_DATAMART near the top. This one is Update entity data mart
	 * with spaces and capitals, and that one is update_entity_datamart.
	 */
	public static final String UPDATE_RISK_REPOSITORY="Update risk repository";

	//Regex pattern of special characters
	public static final String SPECIAL_CHARS_REGEX_PATTERN="[\\!()*\\-@.]";

	//Regex pattern of a two-level SAS data set name (libref.member)
	public static final String SAS_DATASET_NAME_REGEX_PATTERN="[A-Za-z_]\\w*\\.[A-Za-z_]\\w*";
}
