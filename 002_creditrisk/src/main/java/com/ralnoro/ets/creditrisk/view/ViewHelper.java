/*
 * Prepares the request, session and Spring ModelAndView state that the credit-risk JSP pages read.
 * setUserOptionsModel and configureCommonData put role flags, localized labels, a banner, the menu
 * and theme locations into scope. initialiseUserOptionsModel builds the preference page's list-box
 * and checkbox models, and saveUserOptionsModel writes the submitted choices back to the session,
 * the application manager and the preference store. Other entry points build a tree of workflow
 * tasks, and a tree of files from a directory listing. Most state is shared through string-keyed
 * session attributes, so the order of calls matters: setBanner unboxes role flags and reads labels
 * that earlier steps must already have stored in the session.
 */
package com.ralnoro.ets.creditrisk.view;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.actions.ReportSubmissionAction;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.model.UserPreferencesModel;
import com.ralnoro.ets.creditrisk.service.IOMFileService;
import com.ralnoro.ets.creditrisk.service.MenuManagerService;
import com.ralnoro.ets.creditrisk.service.UserPreferenceService;
import com.ralnoro.ets.creditrisk.util.FileType;
import com.ralnoro.ets.creditrisk.util.HtmlUtil;
import com.ralnoro.ets.creditrisk.util.WorkflowUtil;
import com.ralnoro.framework.commons.util.BuildInfo;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;
import com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel;
import com.ralnoro.prompts.components.webapp.visuals.model.PromptPropertiesPanelModelInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.form.html.CheckBox;
import com.ralnoro.servlet.tbeans.html.Banner;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.workflow.framework.client.DataFormatException;
import com.ralnoro.workflow.framework.client.ProcessDefinitionInfo;
import com.ralnoro.workflow.framework.client.TaskDataMap;
import com.ralnoro.workflow.framework.client.WorkListItem;
import com.ralnoro.workflow.framework.client.WorkflowServiceException;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.DefaultComboBoxModel;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.servlet.ModelAndView;

public class ViewHelper {
	/**
	 * Keys under which configureReportSubmissionTabModel stores the task set and its tree model;
	 * the ReportSubmissionAction class name prefix keeps them apart from other model keys.
	 */
	public static final String LIST_OF_WORKFLOWS = ReportSubmissionAction.class.getName()+ "LIST_OF_WORKFLOWS";
	public static final String MODEL_OF_WORKFLOWS = ReportSubmissionAction.class.getName()+ "MODEL_OF_WORKFLOWS";
	static Logger log = Logger.getLogger(ViewHelper.class);
	/**
	 * Joins a parent path and a folder name when createTreeModel recurses, e.g. "root" and "2020"
	 * give "root//2020".
	 */
	public final static String PATHSEP = "//";

	/**
	 * A leaf URL is built from these parts, e.g. renderreport.do?libname=LIB&file=summary.html,
	 * with "&mod=1" appended in update mode.
	 */
	static String	_baseNodeUrl		= "renderreport.do";

	static String qsParamName_file = "file";
	static String qsParamName_libname = "libname";

	/**
	 * EMPTY_STRING and UPDATE_MODE are the two suffixes createTreeModel can add to leaf URLs; MOD
	 * is the request parameter that chooses between them.
	 */
	public final String EMPTY_STRING = "";
	public final String MOD = "mod";
	public final String UPDATE_MODE = "&mod=1";

	/**
	 * Collaborators set through the setters below; no method checks them for null, so each must be
	 * injected before the methods that use it run.
	 */
	private ApplicationServiceFacade applicationServiceFacade;
	private UserPreferenceService userPreferenceService;
	private MenuManagerService menuManagerService;
	private WorkflowUtil workflowUtil;
	private IOMFileService iomFileService;

	/**
	 * @param iomFileService the iomFileService to set
	 */
	public void setIomFileService(IOMFileService iomFileService) {
		this.iomFileService = iomFileService;
	}
	public void setUserPreferenceService(
			UserPreferenceService userPreferenceService) {
		this.userPreferenceService = userPreferenceService;
	}
	public ApplicationServiceFacade getApplicationServiceFacade() {
		return applicationServiceFacade;
	}
	public void setMenuManagerService(MenuManagerService menuManagerService) {
		this.menuManagerService = menuManagerService;
	}
	public void setApplicationServiceFacade(ApplicationServiceFacade applicationServiceFacade) {
		this.applicationServiceFacade = applicationServiceFacade;
	}

	/**
	 * The 2D array below contains the standard menu item key to url mapping,
	 * together with the reverse url to menu item key mapping.
	 */
	public static final String[][] urlMapArray = {
		{ "Model_Viewer", "jsp/isa_applet.jsp" },
		{ "jsp/isa_applet.jsp", "Model_Viewer"},
		{"Scenarios", "introStoredProc.do?stpAlias=Scenario&criskm.storedprocess.search.location=default"},
		{"introStoredProc.do?stpAlias=Scenario&criskm.storedprocess.search.location=default","Scenarios"},
		{ "Scenario_Run_Status", "storedProcStatus.do?stpAlias=Scenario&dummyStatus=yes&viewLogMode=false" },
		{ "storedProcStatus.do?stpAlias=Scenario&dummyStatus=yes&viewLogMode=false", "Scenario_Run_Status" },
		{"View_Logs", "buildTree.do?libname=RD_LOGS&fileExt=.log"},
		{"buildTree.do?libname=RD_LOGS&fileExt=.log","View_Logs"},
		{"Analysis_Results",
			"buildTree.do?libname=RD_OUT&fileExt=.html&fileExt=.sas7bvew"+
			"&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx"+
			"&fileExt=.xls&switchUser=1&exclude_files_prefix=_rd_"},
			{"buildTree.do?libname=RD_OUT&fileExt=.html&fileExt=.sas7bvew"+
				"&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx"+
				"&fileExt=.xls&switchUser=1&exclude_files_prefix=_rd_","Analysis_Results"},
				{"Analysis_Risk_Repository_Results",
					"buildTree.do?libname=RD_RPT&fileExt=.html&fileExt=.sas7bdat"+
					"&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx"+
					"&fileExt=.xls&switchUser=1&exclude_files_prefix=_rd_"+
					"&exclude_dirs=config"},
					{"buildTree.do?libname=RD_RPT&fileExt=.html&fileExt=.sas7bdat"+
						"&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx"+
						"&fileExt=.xls&switchUser=1&exclude_files_prefix=_rd_"+
						"&exclude_dirs=config","Analysis_Risk_Repository_Results"},
						{"Internal_Report_Results",
							"buildTree.do?libname=RD_RPS&fileExt=.html&fileExt=.sas7bdat"+
							"&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx"+
							"&fileExt=.xls&switchUser=1&exclude_files_prefix=_rd_"+
							"&exclude_dirs=regreports"},
							{"buildTree.do?libname=RD_RPS&fileExt=.html&fileExt=.sas7bdat"+
								"&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx"+
								"&fileExt=.xls&switchUser=1&exclude_files_prefix=_rd_"+
								"&exclude_dirs=regreports" , "Internal_Report_Results"},
								{"Regulatory_Report_Results",
									"buildTree.do?libname=RD_RPS&fileExt=.html&fileExt=.sas7bdat"+
									"&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx"+
									"&fileExt=.xls&switchUser=1&exclude_files_prefix=_rd_"},
									{"buildTree.do?libname=RD_RPS&fileExt=.html&fileExt=.sas7bdat"+
										"&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx"+
										"&fileExt=.xls&switchUser=1&exclude_files_prefix=_rd_" ,"Regulatory_Report_Results"},
										{"Market_History", "historyReport.do?method=getMainPage&libname=RD_HIST&fileExt=.sas7bdat"},
										{"historyReport.do?method=getMainPage&libname=RD_HIST&fileExt=.sas7bdat","Market_History"},
										{"Market_Data", "buildTree.do?libname=RD_MKT&fileExt=.sas7bdat"},
										{"buildTree.do?libname=RD_MKT&fileExt=.sas7bdat","Market_Data"},
										{"Portfolios", "buildTree.do?libname=RD_POS&fileExt=.sas7bdat"},
										{"buildTree.do?libname=RD_POS&fileExt=.sas7bdat","Portfolios"},
										{"Risk_Factors", "buildTree.do?libname=RD_TEMP&fileExt=.sas7bdat&exclude_dirs=_backup_"},
										{"buildTree.do?libname=RD_TEMP&fileExt=.sas7bdat&exclude_dirs=_backup_","Risk_Factors"},
										{"Config_Data", "buildTree.do?libname=RD_CONF&fileExt=.sas7bdat"},
										{"buildTree.do?libname=RD_CONF&fileExt=.sas7bdat","Config_Data"},

										{"Retail_Data", "buildTree.do?libname=RD_INPUT&fileExt=.sas7bvew"},
										{"buildTree.do?libname=RD_INPUT&fileExt=.sas7bvew","Retail_Data"},

										{"Input_Data", "buildTree.do?fileExt=.sas7bvew"},
										{"buildTree.do?fileExt=.sas7bvew","Input_Data"},

										{"Equity_Data", "buildTree.do?libname=RD_INPUT&fileExt=.sas7bvew" },
										{"buildTree.do?libname=RD_INPUT&fileExt=.sas7bvew" , "Equity_Data"},
										{"Wholesale_Data", "buildTree.do?libname=RD_INPUT&fileExt=.sas7bvew" },
										{"buildTree.do?libname=RD_INPUT&fileExt=.sas7bvew" , "Wholesale_Data"},
										{"Securitization_Data", "buildTree.do?libname=RD_INPUT&fileExt=.sas7bvew" },
										{"buildTree.do?libname=RD_INPUT&fileExt=.sas7bvew" , "Securitization_Data"},

										{"Report_Tree_Navigator",
											"buildTree.do?libname=RD_RES&fileExt=.html&fileExt=.pdf"+
											"&fileExt=.xml&fileExt=.xlsx&fileExt=.xls"},
											{"buildTree.do?libname=RD_RES&fileExt=.html&fileExt=.pdf"+
												"&fileExt=.xml&fileExt=.xlsx&fileExt=.xls", "Report_Tree_Navigator"},

												{"Regulatory_Rollup_Results", "olapView.do?libname=dash1&dataset=summary"},
												{"olapView.do?libname=dash1&dataset=summary","Regulatory_Rollup_Results"},
												{"PD_10_Pct_Rollup_Results", "olapView.do?libname=dash2&dataset=summary"},
												{"olapView.do?libname=dash2&dataset=summary","PD_10_Pct_Rollup_Results"},
												{"FX_10_Pct_Rollup_Results", "olapView.do?libname=dash3&dataset=summary"},
												{"olapView.do?libname=dash3&dataset=summary","FX_10_Pct_Rollup_Results"},
												{"Report_Launchpad", "jsp/dashboard.jsp"},
												{"jsp/dashboard.jsp", "Report_Launchpad"},
												{"Regulatory_Capital", "jsp/capital_dashboard.jsp"},
												{"jsp/capital_dashboard.jsp", "Regulatory_Capital"},
												{"Risk_Concentrations", "jsp/concentration_dashboard.jsp"},
												{"jsp/concentration_dashboard.jsp", "Risk_Concentrations"},
												{"Exposure", "jsp/exposure_dashboard.jsp"},
												{"jsp/exposure_dashboard.jsp", "Exposure"},
												{"Credit_Quality", "jsp/creditquality_dashboard.jsp"},
												{"jsp/creditquality_dashboard.jsp", "Credit_Quality"},
												{"Project_Reports", "buildTree.do?libname=projrps&fileExt=.html&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx&fileExt=.xls&exclude_dirs=graphics&show_empty_dirs=false"},
												{"buildTree.do?libname=projrps&fileExt=.html&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx&fileExt=.xls&exclude_dirs=graphics&show_empty_dirs=false", "Project_Reports"},
												{"Regulatory_Reports", "buildTree.do?libname=regrps&fileExt=.html&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx&fileExt=.xls&exclude_dirs=graphics&show_empty_dirs=false"},
												{"buildTree.do?libname=regrps&fileExt=.html&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx&fileExt=.xls&exclude_dirs=graphics&show_empty_dirs=false", "Regulatory_Reports"},
												{"Historical_Reports", "buildTree.do?libname=histrps&fileExt=.html&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx&fileExt=.xls&exclude_dirs=graphics&show_empty_dirs=false"},
												{"buildTree.do?libname=histrps&fileExt=.html&fileExt=.pdf&fileExt=.xml&fileExt=.xlsx&fileExt=.xls&exclude_dirs=graphics&show_empty_dirs=false", "Historical_Reports"},

												{"Analysis_Status" , "javascript:void(2)"},
												{"javascript:void(2)", "Analysis_Status"},
												{"Reports" , "javascript:void(2)"},
												{"javascript:void(2)", "Reports"},
												{"Results_Maps", "vde.do?dummyVde=yes"},
												{"vde.do?dummyVde=yes","Results_Maps"},

												{"Valuation_Project", "viewDiagnostics.do?"},
												{"viewDiagnostics.do?" ,"Valuation_Project"},
												{"Regulatory_Calculation", "viewDiagnostics.do?"},
												{"viewDiagnostics.do?" ,"Regulatory_Calculation"},
												{"Capital_Calculation", "viewDiagnostics.do?"},
												{"viewDiagnostics.do?" ,"Capital_Calculation"},
												{"Report_Submission", "reportSubmission.do?"},
												{"reportSubmission.do?" ,"Report_Submission"},

												{"Edit_Dataset", "selectProject.do?"},
												{"selectProject.do?" ,"Edit_Dataset"},

												{"Edit_User_Preferences", "userOptionsDisplay.do?toplevel=true"},
												{"userOptionsDisplay.do?toplevel=true","Edit_User_Preferences"},
												{"Curve_Tool", "scenarioGenSelect.do?toplevel=true"},
												{"scenarioGenSelect.do?toplevel=true","Curve_Tool"},
												{"About", "jsp/help_about.jsp"},
												{"jsp/help_about.jsp", "About"} };

												/**
												 * This method sets up the request and session objects with appropriate
												 * values to make data available in JSP.
												 *
												 */
												public void setUserOptionsModel(HttpServletRequest request,HttpServletResponse response,HttpSession session){

													//Digest the keys in the request that are included as parameters as
													// attribute objects
													setObjectsInRequest(request);

													// The banner comes after setObjectsInRequest because
													// setBanner reads the "labels" session attribute
													// that step creates.
													setBanner(request, response, session);
													setMenu(request, response, session);
												}



												/**
												 * Lets the menu service configure the menu for this
												 * request, then publishes the service as the
												 * "menuManagerService" session attribute for the
												 * JSP.
												 */
												private void setMenu(HttpServletRequest request,HttpServletResponse response,HttpSession session){
													log.debug("ViewHelper.setMenu(request, response, session)..START");
													try {
														// The returned instance replaces the injected field,
														// so every later call configures through whatever
														// the previous call returned.
														menuManagerService = menuManagerService.configureMenu(request, response, session);
														session.setAttribute("menuManagerService", menuManagerService);
													} catch (Exception e) {
														// Any failure is only logged, so the page still
														// renders and the session keeps whatever menu
														// attribute it already had.
														log.error("ViewHelper.setMenu(request, response, session).."+e.getMessage());
													}


												}


												/**
												 * This method sets the values required for the banner
												 *
												 * @param request
												 * @param response
												 *
												 */
												private void setBanner(HttpServletRequest request,HttpServletResponse response,HttpSession session){
													log.debug("ViewHelper.setBanner(request, response, session)..START");

													Banner banner;

													// Picks the secondary title further down; a missing
													// or unmatched task_key leaves the banner with no
													// secondary title.
													String taskKey = request.getParameter("task_key");

													// Preconditions: "labels" and both Boolean role
													// flags must already be in the session; unboxing a
													// missing flag throws NullPointerException.
													Labels labels = (Labels)session.getAttribute("labels");
													boolean isAdmin = (Boolean)session.getAttribute("isAdminUser");
													boolean isAnalyst = (Boolean)session.getAttribute("isAnalystUser");
													// Admin takes priority over analyst, and analyst
													// over plain user, so a user holding both roles is
													// shown as admin.
													String roleVal = "";
													if(isAdmin){
														roleVal = labels.getAdminRoleTxt();
													} else if(isAnalyst){
														roleVal = labels.getAnalystRoleTxt();
													} else{
														roleVal = labels.getUserRoleTxt();
													}





													// Uses the request's locale here, while the labels
													// were built from the session's "Locale" attribute,
													// so the two can differ in language.
													ResourceBundle resourceBundle = applicationServiceFacade.getResourceBundle(request.getLocale());

													Object objBanner = request.getAttribute("Banner");

													log.debug("ViewHelper.setBanner(request, response, regulatoryRiskSession)..objBanner="+objBanner);
													// A banner is built only when the request carries no
													// "Banner" attribute; the new one goes into the
													// session, not the request, so each such call
													// rebuilds and replaces the session copy.
													if (objBanner == null){
														banner = new Banner(false);
														banner.setRequest(request);
														banner.setResponse(response);
														banner.setTemplateFileName("banner.html");
														banner.setId("criskBanner");

														// banner title
														banner.setTitle(applicationServiceFacade.getEnvProperty("criskm.banner.txt"));


														// Falls back to an empty user name when resolving
														// the logged-in user throws, so the banner still
														// renders.
														String userName = "";
														try{
															userName = applicationServiceFacade.getLoggedInUserContextInterface().getResolvedUserId();

														} catch (ServiceException e){
															log.error("ServiceException ViewHelper.setBanner(request, response, regulatoryRiskSession).."+e.getMessage());
														} catch (RemoteException e){
															log.error("RemoteException ViewHelper.setBanner(request, response, regulatoryRiskSession).."+e.getMessage());
														} catch(Exception e){
															log.error("Exception ViewHelper.setBanner(request, response, regulatoryRiskSession).."+e.getMessage());
														}
														banner.setUserName(userName);

														// The logoff link is made absolute within the web
														// application by prefixing the context path.
														banner.setLogOffURL(request.getContextPath()+"/logoff.do");
														// help URL
														String helpDocUrlString = applicationServiceFacade.getSoftwareComponentURL("Help Viewer for Midtier App") + "/help/ui/contents?selectedLocale="
														+ request.getLocale() + "&macroVersion="
														+ applicationServiceFacade.getEnvProperty("criskm.configobj.version")
														+ "&selectedTopic=common.hlp%2Fblank.htm" + "&selectedProduct="
														+ "criskm".toUpperCase(request.getLocale());
														// The help URL joins the help viewer's component URL
														// with the request locale, the configured version
														// and the upper-cased product code, e.g.
														// .../help/ui/contents?selectedLocale=en_US&macroVersion=V&selectedTopic=common.hlp%2Fblank.htm&selectedProduct=CRISKM.
														banner.setHelpDocURL(helpDocUrlString);
														log.debug("ViewHelper.setBanner() helpDocUrlString="+helpDocUrlString);
														// about info
														BuildInfo buildInfo = new BuildInfo();
														// Formats the build timestamp as day, abbreviated
														// month name, year, then 12-hour time with an AM/PM
														// marker and time zone, using the default locale.
														SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a zzz");
														String dateString = sdf.format(buildInfo.getBuildTimeStamp());

														// Builds
														// contextPath/jsp/help_about.jsp?buildVersion=<bundle
														// version> ( <build id> )&buildDate=<formatted
														// date>; the values are appended without URL
														// encoding.
														final StringBuffer buildInfoBuffer = new StringBuffer();
														buildInfoBuffer.append(request.getContextPath()).append("/jsp/help_about.jsp?").append("buildVersion=")
														.append(resourceBundle.getString("help.about.version.number.txt")).append(" ( ")
														.append(buildInfo.getBuildId()).append(" )").append("&buildDate=")
														.append(dateString);

														banner.setHelpAboutURL(buildInfoBuffer.toString());


														String groupName = applicationServiceFacade.getApplicationManager().getSystemGroupName();
														String selectedConfigSet = (String)session.getAttribute("wizUserOptsConfigSet");

														// With no configuration set chosen yet, the bundle
														// value under config.set.crd4 becomes the default
														// and is written back, so later pages and the banner
														// agree.
														if(selectedConfigSet==null){
															log.debug("ViewHelper.setBanner()selectedConfigSet is null in session so getting it from rb ");
															selectedConfigSet= resourceBundle.getString("config.set.crd4");
															session.setAttribute("wizUserOptsConfigSet",selectedConfigSet);
														}
														String dirVal = "";
														// The directory part of the banner reflects the
														// application manager's current mode: "master" in
														// master mode, otherwise "users".
														boolean masterMode = applicationServiceFacade.getApplicationManager().isMasterMode();
														if(masterMode){
															dirVal = "master";
														}else{
															dirVal = "users";
														}

														String configLabel = labels.getConfigLabel();

														// Builds one line of role, group, directory and
														// configuration set, each value upper-cased and a
														// null value replaced by "", e.g. RoleLabel +
														// "ADMIN, " + GroupLabel + "MAIN, " + DirLabel +
														// "MASTER, " + ConfigLabel + "CRD4".
														String userRoleStr = labels.getCommonRoleLabel() + ((roleVal!=null)?roleVal.toUpperCase():"") + ", " + labels.getGroupLabel() + ((groupName!=null)?groupName.toUpperCase():"") + ", " + labels.getDirLabel() + ((dirVal!=null)?dirVal.toUpperCase():"")+ ", "+ ((configLabel!=null)?configLabel:"") + ((selectedConfigSet!=null)?selectedConfigSet.toUpperCase():"");

														banner.setUserRole(userRoleStr);



														//2nd TITLE
														if("Profile".equals(taskKey)){
															banner.setSecondaryTitle(resourceBundle.getString("Properties.txt"));
														}else if("Analysis".equals(taskKey) || "AnalysisLogs".equals(taskKey) || "AnalysisDiagnositcs".equals(taskKey)){
															banner.setSecondaryTitle(resourceBundle.getString("Analysis.txt"));
														}else if("Inputs".equals(taskKey)) {
															banner.setSecondaryTitle(resourceBundle.getString("Inputs.txt"));
														}else if("Results".equals(taskKey)) {
															banner.setSecondaryTitle(resourceBundle.getString("Results.txt"));
														}else if("EditDataset".equals(taskKey)) {
															banner.setSecondaryTitle(resourceBundle.getString("EditDataset.txt"));
														}


														// Stored under the same "Banner" name that is
														// checked above, but in session scope, where the JSP
														// can pick it up.
														session.setAttribute("Banner", banner);
													}

												}

												/**
												 * This method sets commonly used entries (authorization details,
												 * labels, banner menu display flag and theme locations) into
												 * the request and session.
												 *
												 * @param request
												 */
												private void setObjectsInRequest(HttpServletRequest request){
													// Role flags go into request scope here, while
													// labels go into the session, because setBanner
													// reads labels from the session.
													setUsersAuthroizationDetails(request);
													setLabelsInSession(request.getSession());

													// Both of these only fill in values that are absent,
													// so attributes a controller set earlier in the
													// request are kept.
													setDisplayBannerMenu(request);
													setThemeImageAndStyleLocations(request);
												}

												/**
												 * Request-scoped and session-scoped variants exist
												 * because setUserOptionsModel works per request
												 * while configureCommonData works per session.
												 */
												private void setUsersAuthroizationDetails(HttpServletRequest request) {
													putIfAbsentAdminUser(request);
													putIfAbsentAnalystUser(request);
												}

												private void setUsersAuthroizationDetails(HttpSession session) {
													putIfAbsentAdminUser(session);
													putIfAbsentAnalystUser(session);
												}

												/**
												 * Looks the analyst role up once per session; if the
												 * lookup throws CRMBException the attribute stays
												 * unset, so the next call tries again.
												 */
												private void putIfAbsentAnalystUser(HttpSession session) {
													Object isAnalystUserObj = session.getAttribute("isAnalystUser");
													if (isAnalystUserObj == null) {
														boolean isAnalystUser = false;
														try {
															isAnalystUser = applicationServiceFacade.isAnalystUser(null);

															session.setAttribute("isAnalystUser", isAnalystUser);

														} catch (CRMBException e) {
															e.printStackTrace();
														}

													}
												}
												/**
												 * Same once-per-session caching as the analyst flag,
												 * for the admin role; a failed lookup leaves the
												 * attribute absent.
												 */
												private void putIfAbsentAdminUser(HttpSession session) {
													Object isAdminUserObj = session.getAttribute("isAdminUser");
													if (isAdminUserObj == null) {
														boolean isAdminUser = false;
														try {
															isAdminUser = applicationServiceFacade.isAdminUser(null);

															session.setAttribute("isAdminUser", isAdminUser);

														} catch (CRMBException e) {
															e.printStackTrace();
														}

													}
												}

												/**
												 * Request-scoped copy of the analyst check, so the
												 * lookup runs again on each request that lacks the
												 * attribute.
												 */
												private void putIfAbsentAnalystUser(HttpServletRequest request) {
													Object isAnalystUserObj = request.getAttribute("isAnalystUser");
													if (isAnalystUserObj == null) {
														boolean isAnalystUser = false;
														try {
															isAnalystUser = applicationServiceFacade.isAnalystUser(null);

															request.setAttribute("isAnalystUser", isAnalystUser);

														} catch (CRMBException e) {
															e.printStackTrace();
														}

													}
												}
												/**
												 * Request-scoped copy of the admin check, run again
												 * on each request that lacks the attribute.
												 */
												private void putIfAbsentAdminUser(HttpServletRequest request) {
													Object isAdminUserObj = request.getAttribute("isAdminUser");
													if (isAdminUserObj == null) {
														boolean isAdminUser = false;
														try {
															isAdminUser = applicationServiceFacade.isAdminUser(null);

															request.setAttribute("isAdminUser", isAdminUser);

														} catch (CRMBException e) {
															e.printStackTrace();
														}

													}
												}

												/**
												 * Each location is resolved only when the request
												 * lacks it, so a value placed earlier by a
												 * controller wins.
												 */
												private void setThemeImageAndStyleLocations(HttpServletRequest request) {

													if(request.getAttribute("themeImageLocation") == null){
														String themeImageLocation = getThemeImageLocation();
														request.setAttribute("themeImageLocation", themeImageLocation);
													}

													if(request.getAttribute("themeStyleLocation") == null){
														String themeStyleLocation = getThemeStyleLocation();
														request.setAttribute("themeStyleLocation", themeStyleLocation);
													}

												}
												/**
												 * Session variant used by configureCommonData; once
												 * stored, the locations are not resolved again for
												 * that session.
												 */
												private void setThemeImageAndStyleLocations(HttpSession session) {

													if(session.getAttribute("themeImageLocation") == null){
														String themeImageLocation = getThemeImageLocation();
														session.setAttribute("themeImageLocation", themeImageLocation);
													}

													if(session.getAttribute("themeStyleLocation") == null){
														String themeStyleLocation = getThemeStyleLocation();
														session.setAttribute("themeStyleLocation", themeStyleLocation);
													}

												}

												/**
												 * A non-empty displayTopMenu parameter sets the
												 * attribute to true only for "true" in any case
												 * ("TRUE" gives true, "no" gives false); with no
												 * usable parameter an existing attribute is kept, or
												 * TRUE is stored.
												 */
												private void setDisplayBannerMenu(HttpServletRequest request){

													String displayBannerMenu = request.getParameter("displayTopMenu");

													if((displayBannerMenu != null) && (!"".equalsIgnoreCase(displayBannerMenu))){

														boolean displayMenu = "true".equalsIgnoreCase(displayBannerMenu);
														request.setAttribute("displayTopMenu", new Boolean(displayMenu));

													}else{

														Object displayMenuObj = request.getAttribute("displayTopMenu");
														if(displayMenuObj == null){

															Boolean displayMenu = Boolean.TRUE;
															request.setAttribute("displayTopMenu", displayMenu);
														}
													}

												}


												/**
												 * Labels are built once per session; any missing
												 * bundle key makes getString throw
												 * MissingResourceException before the attribute is
												 * stored, so the next call tries again.
												 */
												private void setLabelsInSession(HttpSession session){

													Object objLabel = session.getAttribute("labels");

													Labels labels = null;

													if(objLabel == null){
														labels = new Labels();
														// Reads the session attribute named "Locale";
														// getResourceBundle(HttpSession) reads a different
														// attribute, "locale", so the two can resolve
														// different bundles.
														Locale locale = (Locale) session.getAttribute("Locale");
														log.debug("ViewHelper.setLabelsInSession() locale="+locale);

														ResourceBundle resourceBundle = applicationServiceFacade.getResourceBundle(locale);


														labels.setSaveAsDefaultTxt(resourceBundle.getString("jsp.save.as.default.txt"));
														labels.setDirLabel(resourceBundle.getString("common.directory.txt"));
														labels.setGroupLabel(resourceBundle.getString("common.group.txt"));
														labels.setCurrencyLabel(resourceBundle.getString("Menubar_Model_CurrencyLabel.txt"));
														labels.setConfigurationLabel(resourceBundle.getString("Menubar_Model_ConfigLabel.txt"));
														labels.setDateOfLastRunLabel(resourceBundle.getString("jsp.wiz.useropts.lastrun.txt"));
														labels.setDateOfLastUpdateLabel(resourceBundle.getString("jsp.wiz.useropts.lastupdate.txt"));
														labels.setCommonRoleLabel(resourceBundle.getString("common.role.txt"));
														labels.setButtonOk(resourceBundle.getString("common.ok.txt"));
														labels.setButtonCancel(resourceBundle.getString("common.cancel.txt"));
														labels.setButtonDone(resourceBundle.getString("common.done.txt"));
														labels.setAdminRoleTxt(resourceBundle.getString("common.admin.txt"));
														labels.setAnalystRoleTxt(resourceBundle.getString("common.analyst.txt"));
														labels.setUserRoleTxt(resourceBundle.getString("common.user.txt"));
														labels.setUserOptionsUpdateProgress(resourceBundle.getString("jsp.useropts.update.progress.txt"));
														labels.setAjaxSupportError(resourceBundle.getString("jsp.error.ajax.support.txt"));
														labels.setUserOptionsEnvCheckLabel(resourceBundle.getString("jsp.useropts.env.check.txt"));
														labels.setApplicationTitle(resourceBundle.getString("applicationTitle.txt"));
														labels.setCloseThisMsgTxt(resourceBundle.getString("jsp_login_close_this_message.txt"));
														labels.setTitleMsg(resourceBundle.getString("common.title.info.txt"));
														labels.setNumRowsToDisplayTxt(resourceBundle.getString("jsp_display_options_num_rows_to_display.txt"));
														labels.setNumColsToDisplayTxt(resourceBundle.getString("jsp_display_options_num_cols_to_display.txt"));
														labels.setNumShowRowNumsTxt(resourceBundle.getString("jsp_display_options_show_row_numbers.txt"));

														//Config
														labels.setConfigLabel(resourceBundle.getString("common.configset.txt"));

														session.setAttribute("labels", labels);

													}

												}

				/**
				 * Both theme getters delegate to the facade, passing null as its argument.
				 */
				public String getThemeImageLocation(){
					return applicationServiceFacade.getThemeImageLocation(null);
				}
				public String getThemeStyleLocation(){
					return applicationServiceFacade.getThemeStyleLocation(null);
				}


				public String getNLformattedDate(String toConvertDate, ResourceBundle rb, Locale locale){
					return applicationServiceFacade.getNLformattedDate(toConvertDate, rb, locale);
				}



				/**
				 * Fills the list boxes, then the checkbox, then the text data; each step returns
				 * the same model instance it was given, which is returned here.
				 */
				public UserPreferencesModel initialiseUserOptionsModel(HttpServletRequest request, UserPreferencesModel model) throws Exception{
					log.debug("ViewHelper.initialiseUserOptionsModel() START");
					HttpSession session = request.getSession();
					model = configureListBoxModels(session, model);
					model = configureCheckBoxModel(session, model);
					model = configureUserOptionsData(request, model);


					// take the displayTopMenu parameter from the request and put it
					// again in the request as an attribute

					setDisplayBannerMenu(request);

					log.debug("ViewHelper.initialiseUserOptionsModel() END");
					return model;
				}

				/**
				 *  configure Data to be displayed in the JSP Page
				 * @param request
				 * @param model
				 * @return
				 */
				public UserPreferencesModel configureUserOptionsData(HttpServletRequest request, UserPreferencesModel model) throws Exception{
					// Produces the section titles and project facts for the preferences page; any
					// value not reached stays null on the model.
					log.debug("ViewHelper.configureUserOptionsData() START");
					String userOptionsEntityTitle = null;
					String titleDisplayOpts = null;
					String titleProjectInfo = null;


					String dateOfLastRunVal = null;
					String dateOfLastUpdateVal = null;
					String currencyVal = null;

					HttpSession session = request.getSession();

					ResourceBundle resourceBundle = getResourceBundle(session);

					// A warning placed in the session by another part of the application switches
					// the page into warning mode.
					String authWarnMsg = (String) session.getAttribute("authorizeWarning");
					log.debug("ViewHelper.configureUserOptionsData() authWarnMsg="+authWarnMsg);

					// In warning mode the message is queued as the session "messageStructure", and
					// the run date, update date, currency and project-info title all stay null.
					if (authWarnMsg != null) {
						// handle authorization warning message
						String titleMsg = resourceBundle.getString("common.title.info.txt");
						String infoMsg = authWarnMsg + "<p>";
						String iconUrl = request.getContextPath() + "/images/risk/MessageInfo.gif";
						session.setAttribute("messageStructure",new MessageStruct(titleMsg, infoMsg, iconUrl, "errorMessageBox", 0L));

						userOptionsEntityTitle = HtmlUtil.decorateSubtask(resourceBundle.getString("jsp.wiz.useropts.section.title.entity.opts.txt"), 1);
					}else{

						log.error("ViewHelper.configureUserOptionsData() no warning msg present");

						userOptionsEntityTitle = HtmlUtil.decorateSubtask(resourceBundle.getString("jsp.wiz.useropts.section.title.entityusermode.opts.txt"), 1);


						// Only an explicit Boolean.FALSE means the entity is missing; an absent
						// attribute counts as existing.
						if(!Boolean.FALSE.equals(session.getAttribute("doesEntityExist"))){

							// Each value is read from the RD_ROOT.project_info dataset; a null
							// result is left null instead of being date-formatted.
							dateOfLastRunVal = userPreferenceService.getConfigurationValue("RUNDATE", "", "RD_ROOT.project_info");

							log.error("ViewHelper.configureUserOptionsData() dateOfLastRunVal="+dateOfLastRunVal);
							if(dateOfLastRunVal !=null){
								log.error("ViewHelper.configureUserOptionsData() getformatted date dateOfLastRunVal="+dateOfLastRunVal);
								dateOfLastRunVal = getNLformattedDate(dateOfLastRunVal, resourceBundle, request.getLocale());
								log.error("ViewHelper.configureUserOptionsData() getformatted date dateOfLastRunVal ="+dateOfLastRunVal);
							}
							dateOfLastUpdateVal = userPreferenceService.getConfigurationValue("PROCESSED_DTTM", "", "RD_ROOT.project_info");


							if(dateOfLastUpdateVal !=null){
								dateOfLastUpdateVal = getNLformattedDate(dateOfLastUpdateVal, resourceBundle, request.getLocale());
							}


							currencyVal = userPreferenceService.getConfigurationValue("REPORT_CCY", "", "RD_ROOT.project_info");

							log.debug("ViewHelper.configureUserOptionsData() currencyVal="+currencyVal);

							titleProjectInfo = HtmlUtil.decorateSubtask(resourceBundle.getString("jsp.wiz.useropts.section.title.project.info.txt"), 1);

						}else{
							log.error("ViewHelper.configureUserOptionsData() Entity does not exist");
						}
					}

					// The display-options title is set in every branch, so that section always has
					// a heading.
					titleDisplayOpts = HtmlUtil.decorateSubtask(resourceBundle.getString("jsp.wiz.useropts.section.title.display.opts.txt"), 1);


					model.setCurrencyVal(currencyVal);
					model.setDateOfLastRunVal(dateOfLastRunVal);
					model.setDateOfLastUpdateVal(dateOfLastUpdateVal);
					model.setTitleDisplayOpts(titleDisplayOpts);
					model.setTitleProjectInfo(titleProjectInfo);
					model.setUserOptionsEntityTitle(userOptionsEntityTitle);


					log.debug("ViewHelper.configureUserOptionsData() END");
					return model;
				}


				/**
				 * Set models for the Entity, Directory, Rows, Columns and Config Set ListBoxes
				 * @param session
				 */
				private UserPreferencesModel configureListBoxModels(HttpSession session, UserPreferencesModel model) throws Exception
				{
					// Each list box comes from a getter that caches its model in the session, so
					// values read from the preference store are fetched only on first use.
					log.debug("ViewHelper.configureListBoxModels() START");

					DefaultComboBoxModel entityListBoxModel = getEntityListBoxModel(session);
					model.setEntityListBoxModel(entityListBoxModel);


					DefaultComboBoxModel userModeListBoxModel = getUserModeListBoxModel(session);
					model.setUsermodeListBoxModel(userModeListBoxModel);

					DefaultComboBoxModel numOfRowsPerPageListBoxModel = getRowsPerPageListBoxModel(session);
					model.setNumOfRowsPerPageListBoxModel(numOfRowsPerPageListBoxModel);

					DefaultComboBoxModel numOfColsPerPageListBoxModel = getColsPerPageListBoxModel(session);
					model.setNumOfColsPerPageListBoxModel(numOfColsPerPageListBoxModel);

					//Config Set List Box Model
					DefaultComboBoxModel configSetListBoxModel = getConfigSetListBoxModel(session);
					model.setConfigSetListBoxModel(configSetListBoxModel);
					log.debug("ViewHelper.configureListBoxModels() END");
					return model;
				}

				/**
				 * Builds or refreshes the configuration-set list box, and also maintains the
				 * "configMap" and "doesEntityExist" session attributes.
				 */
				private DefaultComboBoxModel getConfigSetListBoxModel(HttpSession session) throws Exception{
					log.debug("ViewHelper.getConfigSetListBoxModel() START");
					DefaultComboBoxModel configsetComboBox = null;
					Map<String, String> configMap = new HashMap<String, String>();
					configsetComboBox = (DefaultComboBoxModel) session.getAttribute("wizUserOptsBoxConfigSet");
					ResourceBundle rb = getResourceBundle(session);
					Object object = session.getAttribute("doesEntityExist");
					log.debug("ViewHelper.getConfigSetListBoxModel() object="+object);
					// An absent "doesEntityExist" attribute is treated as true.
					boolean doesEntityExist =  object!=null?((Boolean)object):Boolean.TRUE;

					// A new model for a missing entity holds no elements, only a selected item,
					// and is cached and returned at once; a cached model for a missing entity
					// skips both blocks and is returned unchanged.
					if (configsetComboBox == null) {
						configsetComboBox = new DefaultComboBoxModel();
						if(doesEntityExist==false){
							Object userOptionsRegulatoryContext = session.getAttribute("wizUserOptsRegulatoryContext");
							String regCtxt = userOptionsRegulatoryContext!=null?((String)userOptionsRegulatoryContext):null;
							log.debug("ViewHelper.getConfigSetListBoxModel()...doesEntityExist is false and regCtxt ="+regCtxt);
							// With no context in the session it is read from the user's
							// REG_CONTEXT preference; when the session does have one, the bundle's
							// config.set.crd4 value is selected instead of it.
							if (regCtxt == null) {
								// get the regulatory context value from the dataset, since session does not have it
								String truncatedUserName = applicationServiceFacade.getTruncatedUserName();
								regCtxt = userPreferenceService.getConfigurationValue("REG_CONTEXT", truncatedUserName.toLowerCase());
								log.debug("ViewHelper.getConfigSetListBoxModel() regCtxt="+regCtxt);
							}else{
								// select crd4 as the default item
								regCtxt = rb.getString("config.set.crd4");
							}
							configsetComboBox.setSelectedItem(regCtxt);
							session.setAttribute("doesEntityExist", Boolean.FALSE);
							session.setAttribute("wizUserOptsBoxConfigSet", configsetComboBox);
							return configsetComboBox;
						}

					} 

					// For an existing entity the elements are rebuilt on every call, even when the
					// model came from the session.
					if(doesEntityExist){


						log.debug("ViewHelper.getConfigSetListBoxModel() entity is present");
						configMap = (Map<String, String>) session.getAttribute("configMap");

						String configSet = rb.getString("config.set.crd4");
						// The map is reloaded from static.CONFIGURATION when it is missing or
						// holds only the placeholder entry whose key and value both equal the
						// config.set.crd4 bundle text (value compared ignoring case), e.g.
						// {CRD4=CRD4}.
						if (configMap == null || (configMap.containsKey(configSet) && configMap.size() == 1
								&& configMap.get(configSet).equalsIgnoreCase(configSet))) {
							session.removeAttribute("configMap");
							configMap = userPreferenceService.getConfigFromDataSet("static.CONFIGURATION");
							log.debug("ViewHelper.getConfigSetListBoxModel() configMap=" + (configMap != null ?configMap.size() :0 ));

						}

						configsetComboBox.removeAllElements();
						// Elements follow the map's iteration order, which a HashMap does not fix.
						for(Map.Entry<String, String> entry : configMap.entrySet()) {
							configsetComboBox.addElement(entry.getKey());
						}
						// The facade decides the selection; it is trimmed because setSelectedItem
						// matches list elements with equals.
						String selectedConfigSet = applicationServiceFacade.getSelectedConfigSet(session, rb);
						configsetComboBox.setSelectedItem(selectedConfigSet.trim());
						session.setAttribute("configMap", configMap);
					}
					log.debug("ViewHelper.getConfigSetListBoxModel() END");
					session.setAttribute("wizUserOptsBoxConfigSet",configsetComboBox);
					log.debug("ViewHelper.getConfigSetListBoxModel() END");
					return configsetComboBox;
				}


				/**
				 * Returns the bundle for the session's "locale" attribute, or whatever the facade
				 * returns for a null locale when that attribute is absent.
				 */
				private ResourceBundle getResourceBundle(HttpSession session) {
					Locale locale = null;
					if(session.getAttribute("locale") != null){
						locale = (Locale) session.getAttribute("locale");
					}
					ResourceBundle rb  = applicationServiceFacade.getResourceBundle(locale);
					return rb;
				}

				/**
				 * Populate Cols Per Page List box
				 * @param session
				 */
				private DefaultComboBoxModel getColsPerPageListBoxModel(HttpSession session) throws Exception {

					// Offers 3, 5, 7, 9 or 11 columns; the model is built once per session and
					// cached as "wizUserOptsBoxColsPerPage".
					log.debug("ViewHelper.getColsPerPageListBoxModel() START");
					DefaultComboBoxModel colsPerPageComboBox = null;

					Object colsPerPageComboBoxObj = session.getAttribute("wizUserOptsBoxColsPerPage");

					colsPerPageComboBox = (colsPerPageComboBoxObj != null) ? (DefaultComboBoxModel)colsPerPageComboBoxObj:null;

					if (colsPerPageComboBox == null) {
						colsPerPageComboBox = new DefaultComboBoxModel();

						colsPerPageComboBox.addElement("3");
						colsPerPageComboBox.addElement("5");
						colsPerPageComboBox.addElement("7");
						colsPerPageComboBox.addElement("9");
						colsPerPageComboBox.addElement("11");

						//GET SAVED VALUE
						String selectedColVal = null;

						// A value saved earlier in the session wins; otherwise the COLS_PER_PAGE
						// preference is read, without the user argument the rows lookup passes.
						selectedColVal = (String)session.getAttribute("wizUserOptsColsPerPage");
						if(selectedColVal == null){
							selectedColVal = userPreferenceService.getConfigurationValue("COLS_PER_PAGE");
						}

						colsPerPageComboBox.setSelectedItem(selectedColVal);

						// Later changes to "wizUserOptsColsPerPage" do not rebuild this cached
						// model, so saveUserOptionsModel updates the model's selection as well.
						session.setAttribute("wizUserOptsBoxColsPerPage", colsPerPageComboBox);
					}
					log.debug("ViewHelper.getColsPerPageListBoxModel() END");
					return colsPerPageComboBox;
				}
				/**
				 * Populate Rows Per page ListBox
				 * @param session
				 */
				private DefaultComboBoxModel getRowsPerPageListBoxModel(HttpSession session) {
					// Offers 10 to 50 rows; like the column box it is built once per session and
					// cached.
					log.debug("ViewHelper.getRowsPerPageListBoxModel() START");
					DefaultComboBoxModel rowsPerPageComboBox = null;

					rowsPerPageComboBox = (DefaultComboBoxModel) session.getAttribute("wizUserOptsBoxRowsPerPage");

					if (rowsPerPageComboBox == null) {
						rowsPerPageComboBox = new DefaultComboBoxModel();
						rowsPerPageComboBox.addElement("10");
						rowsPerPageComboBox.addElement("15");
						rowsPerPageComboBox.addElement("20");
						rowsPerPageComboBox.addElement("25");
						rowsPerPageComboBox.addElement("30");
						rowsPerPageComboBox.addElement("40");
						rowsPerPageComboBox.addElement("50");

						//GET SAVED VALUE
						String selectedRowVal = (String)session.getAttribute("wizUserOptsRowsPerPage");

						// The preference is read for the lower-cased truncated user name; a value
						// that matches no element is still held as the selection.
						if(selectedRowVal == null){ //get value from the user preferences

							String truncatedUserName = applicationServiceFacade.getTruncatedUserName();
							selectedRowVal = userPreferenceService.getConfigurationValue("ROWS_PER_PAGE", truncatedUserName.toLowerCase());
						}

						rowsPerPageComboBox.setSelectedItem(selectedRowVal);

						session.setAttribute("wizUserOptsBoxRowsPerPage", rowsPerPageComboBox);
					}
					log.debug("ViewHelper.getRowsPerPageListBoxModel() END");
					return rowsPerPageComboBox;
				}


				/**
				 * Populate checkBox model
				 * @param session
				 * @return
				 */
				private UserPreferencesModel configureCheckBoxModel(HttpSession session, UserPreferencesModel model){
					// The show-row-numbers call only seeds the "wizUserOptsBoxShowRowNums" session
					// Boolean; its return value is not used here.
					log.debug("ViewHelper.configureCheckBoxModel() START");

					getShowRowNumsCheckBoxModel(session);


					// The checkbox placed on the model starts unselected; the saved preference is
					// held only in the session Boolean.
					CheckBox displayRownNumcheckBox = getDisplayRowNumCheckBoxModel(session);
					model.setDisplayRowNum(displayRownNumcheckBox);


					log.debug("ViewHelper.configureCheckBoxModel() END");
					return model;

				}

				/**
				 * @param session
				 */
				private CheckBox getDisplayRowNumCheckBoxModel(HttpSession session) {

					// The checkbox is named "showRowNums" so that its submission reaches
					// saveUserOptionsModel as the request parameter of that name.
					CheckBox checkBox = null;

					checkBox = (CheckBox) session.getAttribute("wizUserOptsBoxDisplayRowNum");

					if (checkBox == null) {
						checkBox = new CheckBox();
						checkBox.setName("showRowNums");

						checkBox = initialiseCheckBox(checkBox);

						session.setAttribute("wizUserOptsBoxDisplayRowNum", checkBox);
					}
					return checkBox;
				}

				/**
				 * Caches the DISPLAY_ROW_NUMS preference as a session Boolean: "yes" in any case
				 * gives true, while null or any other value gives false.
				 */
				private Boolean getShowRowNumsCheckBoxModel(HttpSession session) {


					Boolean showRowNumsBoolean = null;

					Object showRowNumsObject = session.getAttribute("wizUserOptsBoxShowRowNums");

					showRowNumsBoolean = (showRowNumsObject != null) ? (Boolean)showRowNumsObject:null;

					if (showRowNumsBoolean == null) {
						String savedShowRowNumsVal = null;

						savedShowRowNumsVal = userPreferenceService.getConfigurationValue("DISPLAY_ROW_NUMS");

						if("yes".equalsIgnoreCase(savedShowRowNumsVal))
							showRowNumsBoolean=  new Boolean(true);
						else
							showRowNumsBoolean=  new Boolean(false);


						session.setAttribute("wizUserOptsBoxShowRowNums", showRowNumsBoolean);
					}
					return showRowNumsBoolean;
				}


				/**
				 * Populate the Entity List box
				 */
				private DefaultComboBoxModel getEntityListBoxModel(HttpSession session) {
					// Lists the sub-group names as entities; saveUserOptionsModel later accepts a
					// submitted entity only if it matches one of these elements.
					log.debug("ViewHelper.getEntityListBoxModel() START");
					DefaultComboBoxModel groupComboBox = null;

					//	get entity list box model
					groupComboBox = (DefaultComboBoxModel) session.getAttribute("wizUserOptsBoxEntities");

					if (groupComboBox == null) {
						//fetches the folder names within the group
						List subGroups = applicationServiceFacade.getSubGroupNames();
						Iterator it = subGroups.iterator();
						groupComboBox = new DefaultComboBoxModel();
						String subGroup = null;

						//populate combobox
						while (it.hasNext()) {
							subGroup = (String) it.next();
							groupComboBox.addElement(subGroup);
						}

						String selectedGroupVal = null;

						//Get Saved value
						selectedGroupVal = (String) session.getAttribute("wizUserOptsEntity");
						// Without an entity chosen in this session, the application manager's
						// current system group is preselected.
						if(selectedGroupVal== null){

							selectedGroupVal = applicationServiceFacade.getApplicationManager().getSystemGroupName();
						}

						groupComboBox.setSelectedItem(selectedGroupVal);
						session.setAttribute("wizUserOptsBoxEntities", groupComboBox);
					}


					log.debug("ViewHelper.getEntityListBoxModel() END");
					return groupComboBox;
				}



				/**
				 * Populate the Directory List box
				 */
				private DefaultComboBoxModel getUserModeListBoxModel(HttpSession session) throws Exception{
					// Builds the directory choice; users in the user-auth group get only "master",
					// everyone else gets "master" and "users".
					log.debug("ViewHelper.getUserModeListBoxModel() START");
					DefaultComboBoxModel directoryComboBox = null;

					directoryComboBox = (DefaultComboBoxModel) session.getAttribute("wizUserOptsBoxUserModes");

					if (directoryComboBox == null) {
						getResourceBundle(session);
						String masterDir = "master";
						String userDir = "users";
						directoryComboBox = new DefaultComboBoxModel();
						UserContextInterface user = applicationServiceFacade.getLoggedInUserContextInterface();
						boolean isUser = applicationServiceFacade.isUserInRole(applicationServiceFacade.getApplicationManager().getUserAuthGroupName(),user);
						if(isUser){
							directoryComboBox.addElement(masterDir);
						}else{
							directoryComboBox.addElement(masterDir);
							directoryComboBox.addElement(userDir);
						}

						boolean masterMode = applicationServiceFacade.getApplicationManager().isMasterMode();

						Boolean selectedDirVal = null;

						selectedDirVal =  (Boolean) session.getAttribute("wizUserOptsUserMode");
						// With no choice stored in the session, the selection follows the
						// application manager's mode: master mode selects "master", otherwise
						// "users".
						if(selectedDirVal == null){
							if (masterMode) {
								log.debug("Setting directory to MASTER");
								selectedDirVal= Boolean.TRUE;
							} else {
								log.debug("Setting directory to USER");
								selectedDirVal= Boolean.FALSE;
							}
						}
						if(selectedDirVal ){
							directoryComboBox.setSelectedItem(masterDir);
						}else{
							directoryComboBox.setSelectedItem(userDir);
						}
						session.setAttribute("wizUserOptsBoxUserModes", directoryComboBox);
					}

					log.debug("ViewHelper.getUserModeListBoxModel() END");
					return directoryComboBox;
				}




				/**
				 * Submitting "no" when unchecked means the form always sends showRowNums, so
				 * saveUserOptionsModel sees "yes" or "no" and not null.
				 */
				private CheckBox initialiseCheckBox(CheckBox checkBox) {

					checkBox.setText("");
					checkBox.setValue("yes");
					checkBox.setUncheckedValue("no");
					checkBox.setSubmitUncheckedValue(true);

					checkBox.setSelected(false);

					return checkBox;

				}

				/**
				 * This method sets the required user and system information into session
				 * @param session
				 */
				public void configureCommonData(HttpServletRequest request,HttpServletResponse response,HttpSession session) {
					// Session-scoped setup; the role flags and labels must come before setBanner,
					// which unboxes the flags and reads the labels.
					setUsersAuthroizationDetails(session);
					setLabelsInSession(session);
					setBanner(request, response, session);
					setMenu(request, response, session);
					setThemeImageAndStyleLocations(session);
				}

				/**
				 * Applies one submission of the preferences form; the model must carry the list
				 * boxes, checkbox and default-settings map from initialiseUserOptionsModel, since
				 * they are used without null checks.
				 */
				public UserPreferencesModel saveUserOptionsModel(HttpServletRequest request, HttpSession session, UserPreferencesModel model){
					log.debug("ViewHelper.saveUserOptionsModel() START");
					String saveAsDefault = request.getParameter("saveAsDefault");
					String entityName = request.getParameter("entity");
					model.setSaveAsDefaultVal(saveAsDefault);
					model.setEntityName(entityName);

					// Only "yes", in any case, counts as a request to save the choices as
					// defaults.
					boolean isSaveAsDefaultChecked = ("yes".equalsIgnoreCase(saveAsDefault))? true: false ;
					String loggedInUserName= applicationServiceFacade.getTruncatedUserName();

					//Entity update - START
					ResourceBundle resourceBundle = applicationServiceFacade.getResourceBundle((Locale)session.getAttribute("Locale"));

					// A submitted entity is accepted only if it is an element of the entity list
					// box, so a forged or stale name is dropped and the model's entity name is
					// cleared.
					if (entityName!= null) {
						DefaultComboBoxModel entityListBoxModel = model.getEntityListBoxModel();
						boolean entityValid = entityListBoxModel != null && entityListBoxModel.getIndexOf(entityName) >= 0;
						if(entityValid){
							session.setAttribute("wizUserOptsEntity", entityName);
							entityListBoxModel.setSelectedItem(entityName);
							session.setAttribute("wizUserOptsBoxEntities", entityListBoxModel);
							if (isSaveAsDefaultChecked)
							{
								session.setAttribute("saveDefaultEntity",new Boolean(true));
								Map<String, String> defaultSettingMap = model.getDefaultSettingMap();
								defaultSettingMap.put("defaultEntityKey", entityName);
							}
						} else {
							log.error("ViewHelper.saveUserOptionsModel() entity not available in the entity list");
							entityName = null;
							model.setEntityName(null);
						}
					}
					// True unless the request attribute is exactly Boolean.FALSE;
					// setDisplayBannerMenu sets it from the displayTopMenu parameter, and an
					// absent attribute counts as true.
					boolean displayBannerMenu = (!Boolean.FALSE.equals(request.getAttribute("displayTopMenu")));
					if (displayBannerMenu){
						
						log.debug("ViewHelper.saveUserOptionsModel() FOr edit profile settings ");
						//Update HTTP session with selected value and update the model.
						// User Mode Update - START
						String directoryMode = request.getParameter("userMode");
						model.setUserMode(directoryMode);

						// Only admins and analysts may change the directory mode; "users" stores
						// FALSE and any other value stores TRUE (master).
						boolean isAdmin = (Boolean)session.getAttribute("isAdminUser");
						boolean isAnalyst = (Boolean)session.getAttribute("isAnalystUser");
						if ((isAdmin || isAnalyst) && directoryMode != null) {
							session.setAttribute("wizUserOptsUserMode",new Boolean(!directoryMode.equals("users")));
							DefaultComboBoxModel userModeListBoxModel = model.getUsermodeListBoxModel();
							userModeListBoxModel.setSelectedItem(directoryMode);
							session.setAttribute("wizUserOptsBoxUserModes", userModeListBoxModel); 
						}
						// User Mode Update - END
						// Rows Update - START
						String numRows = request.getParameter("rowsPerPage");
						model.setRowsPerPage(numRows);
						// Columns Update
						String numCols =  request.getParameter( "colsPerPage");
						model.setColsPerPage(numCols);
						// Row Nums Update
						String showRowNums =  request.getParameter("showRowNums");
						model.setShowRowNums(showRowNums);

						String configSet = request.getParameter("selectedConfigSet");
						model.setSelectedConfigSet(configSet);

						// Each submitted value updates both the plain session value and the cached
						// list box, since the list-box getters do not rebuild from the plain
						// value.
						if (numRows != null) {

							session.setAttribute("wizUserOptsRowsPerPage", numRows);

							DefaultComboBoxModel numOfRowsPerPageListBoxModel = model.getNumOfRowsPerPageListBoxModel();
							numOfRowsPerPageListBoxModel.setSelectedItem(numRows);
							model.setNumOfRowsPerPageListBoxModel(numOfRowsPerPageListBoxModel);
							session.setAttribute("wizUserOptsBoxRowsPerPage", numOfRowsPerPageListBoxModel);
						}

						if (numCols != null) {

							session.setAttribute("wizUserOptsColsPerPage", numCols);
							DefaultComboBoxModel numOfColsPerPageListBoxModel = model.getNumOfColsPerPageListBoxModel();
							numOfColsPerPageListBoxModel.setSelectedItem(numCols);
							model.setNumOfColsPerPageListBoxModel(numOfColsPerPageListBoxModel);
							session.setAttribute("wizUserOptsBoxColsPerPage", numOfColsPerPageListBoxModel);
						}

						// Because the checkbox submits "no" when unchecked, this branch runs for
						// both states; only "yes" in any case selects it.
						if (showRowNums != null) {
							boolean isSelected = ("yes".equalsIgnoreCase(showRowNums))? true:false ;
							session.setAttribute("wizUserOptsBoxShowRowNums", new Boolean(isSelected));

							CheckBox displayRowNumCheckBox = model.getDisplayRowNum();
							displayRowNumCheckBox.setSelected(isSelected);
							model.setDisplayRowNum(displayRowNumCheckBox);

						}

						//Config Update
						if(configSet == null){
							configSet = resourceBundle.getString("config.set.crd4");
						}
						model.setSelectedConfigSet(configSet);

						Map<String, String> configMap =(Map<String, String>)session.getAttribute("configMap");
						String regCtxt = null;

						// The regulatory context comes from the map entry for the config set; if
						// none, from the REG_CONTEXT preference, then the crd4 bundle value.
						// Without a map the session value is tried first. E.g. map {A=B} with
						// configSet A gives B.
						if (configMap != null && configSet != null) { 
							if (configMap.containsKey(configSet))
								regCtxt = configMap.get(configSet);

							if(regCtxt==null){
								// get the regulatory context value from the dataset, since the config map does not have it
								regCtxt = userPreferenceService.getConfigurationValue("REG_CONTEXT", loggedInUserName.toLowerCase());
								log.debug("ViewHelper.saveUserOptionsModel() regCtxt in dataset is "+regCtxt);
								if(regCtxt==null){
									// get the regulatory context value from resource bundle 
									regCtxt = resourceBundle.getString("config.set.crd4");
								}
							}
						} else {
							// get the regulatory context value saved in session 
							regCtxt =(String)session.getAttribute("wizUserOptsRegulatoryContext");
							if(regCtxt==null){
								// get the regulatory context value from the dataset
								regCtxt = userPreferenceService.getConfigurationValue("REG_CONTEXT", loggedInUserName.toLowerCase());
								log.debug("ViewHelper.saveUserOptionsModel() regCtxt in dataset is "+regCtxt);
								if(regCtxt==null){
									// get the regulatory context value from resource bundle
									regCtxt = resourceBundle.getString("config.set.crd4");
								}
							}
						}

						// The resolved set and context are stored in the session even when
						// defaults are not saved, so they last for the rest of the session.
						session.setAttribute("wizUserOptsConfigSet", configSet);
						session.setAttribute("wizUserOptsRegulatoryContext",regCtxt);

						DefaultComboBoxModel configSetListBoxModel = model.getConfigSetListBoxModel();
						configSetListBoxModel.setSelectedItem(configSet);
						model.setConfigSetListBoxModel(configSetListBoxModel);


						//Start System Settings update
						if (isSaveAsDefaultChecked) {
							Map<String, String> defaultSettingMap = model.getDefaultSettingMap();
							defaultSettingMap.put("defaultDirectoryKey", directoryMode);
							defaultSettingMap.put("defaultRownumPerPageKey", numRows);
							defaultSettingMap.put("defaultColnumPerPageKey", numCols);
							defaultSettingMap.put("defaultConfigSetKey", configSet);
							defaultSettingMap.put("defaultShowRownumKey", showRowNums);
							model.setDefaultSettingsMap(defaultSettingMap);
						} 
					} else {
						// When the form was shown without the top menu, only the entity is
						// processed and the warning is cleared so configureUserOptionsData does
						// not show it again.
						session.removeAttribute("authorizeWarning");
						session.removeAttribute("displayTopMenu");
					}
					boolean isSPExec =false;
					Map<String, String> defaultSettingMap = model.getDefaultSettingMap();

					Object entityAttrPresent = session.getAttribute("wizUserOptsEntity");
					if (entityAttrPresent != null) {

						// The chosen entity becomes the application manager's system group, which
						// is what setBanner and other pages read.
						applicationServiceFacade.getApplicationManager().setSystemGroupName((String) entityAttrPresent);

						if (!applicationServiceFacade.doesEntityEnvExist(entityName)) {
							isSPExec = true;
							
							String spFolder = applicationServiceFacade.getEnvProperty("criskm.storedprocess.systemutil.search.location");
							log.debug("ViewHelper.saveUserOptionsModel() spFolder=" + spFolder);
							List spSearchFolders = new ArrayList<String>();
							spSearchFolders.add(spFolder);
						}

						String defaultEntityName = null;
						// Saving defaults for a new entity stores it as DEFAULT_SYSTEM_ID with
						// DEFAULT_USER_MODE "master".
						if (isSaveAsDefaultChecked && entityName != null) {
							defaultEntityName = defaultSettingMap.get("defaultEntityKey");
							String masterDir = "master";
							userPreferenceService.updateConfigurationValue("DEFAULT_SYSTEM_ID", defaultEntityName, loggedInUserName);
							userPreferenceService.updateConfigurationValue("DEFAULT_USER_MODE", masterDir, loggedInUserName);
						}

						// Choosing an entity switches the application manager to master mode; the
						// user-mode step below can switch it back.
						applicationServiceFacade.getApplicationManager().setMasterMode(true);

					}

					//Entity END

					//Update user directory mode
					Object userModeAttrPresent = session.getAttribute("wizUserOptsUserMode");

					// The session flag may come from this request or an earlier one, so it decides
					// the final master mode on each save.
					if (userModeAttrPresent != null) {
						log.debug("directory mode change is selected");
						Boolean mode = (Boolean)userModeAttrPresent;
						if(mode){
							applicationServiceFacade.getApplicationManager().setMasterMode(true);
						}
						else{
							
							applicationServiceFacade.getApplicationManager().setMasterMode(false);
							// The user environment is checked only when switching to the users
							// directory, using the entity name from this request, which may be
							// null.
							boolean userEnvExist = applicationServiceFacade.doesUserEnvExist(entityName, loggedInUserName);
							if (!userEnvExist) {
								log.debug("user env doesn't exist - creating");
								isSPExec = true;
								String spFolder = applicationServiceFacade.getEnvProperty("criskm.storedprocess.systemutil.search.location");
								log.debug("ViewHelper.saveUserOptionsModel() spFolder=" + spFolder);
								List spSearchFolders = new ArrayList<String>();
								spSearchFolders.add(spFolder);

							}
						}
					}
					// Runs after the entity step, so the submitted user mode replaces the "master"
					// written there; it is null when the form had no top menu.
					if (isSaveAsDefaultChecked) {
						userPreferenceService.updateConfigurationValue("DEFAULT_USER_MODE", model.getUserMode(),loggedInUserName);
					}
					//Display preferences setting updated.
					if (isSaveAsDefaultChecked) {
						userPreferenceService.updateConfigurationValue("ROWS_PER_PAGE", model.getRowsPerPage(),loggedInUserName);
						userPreferenceService.updateConfigurationValue("COLS_PER_PAGE", model.getColsPerPage(),loggedInUserName);

						userPreferenceService.updateConfigurationValue("CONFIG_SET", model.getSelectedConfigSet(),loggedInUserName);

						String selectedRegCtxt = (String)session.getAttribute("wizUserOptsRegulatoryContext");

						log.debug("ViewHelper.saveUserOptionsModel() selectedRegCtxt = "+selectedRegCtxt+" to be updated in dataset");
						// Writes the context resolved above, or the one left in the session by an
						// earlier request.
						userPreferenceService.updateConfigurationValue("REG_CONTEXT", selectedRegCtxt, loggedInUserName );


						userPreferenceService.updateConfigurationValue("DISPLAY_ROW_NUMS", model.getShowRowNums(),loggedInUserName);
					}

					boolean isError = false;
					String message = null;
					if (isError) {
						message = resourceBundle.getString("jsp.useropts.update.error.txt");
					} else {
						// Currency defaults to "EUR" and is replaced by selectCurrency only when
						// the entity's environment exists; a failed lookup keeps "EUR".
						String currency="EUR";
						if(applicationServiceFacade.doesEntityEnvExist(entityName)){
							String configSet = model.getSelectedConfigSet();
							try {
								currency = userPreferenceService.selectCurrency(entityName, configSet);
							} catch (Exception e) {
								log.error("ViewHelper.saveUserOptionsModel() Exception occured" + e.getMessage());
							}
						}
						log.debug("currency :"+currency);
						session.setAttribute("currency", currency);

						message = resourceBundle.getString("jsp.useropts.update.success.txt");
					}

					// set the update message in session as an attribute 

					String titleMsg = resourceBundle.getString("common.title.info.txt");	
					// The success message uses the same message box layout that
					// configureUserOptionsData uses for warnings.
					String iconUrl = request.getContextPath() + "/images/risk/MessageInfo.gif";
					session.setAttribute("messageStructure",new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0L));


					return model;
				}


				private void setPromptValuesForSP(HttpServletRequest request, StoredProcessRunList spRunList) throws Exception{
					log.debug("ViewHelper.setPromptValuesForSP() START");
					String[] procs = spRunList.getSelectedProcs();
					for (int i = 0; i < procs.length; i++) {
						String procName = procs[i];

						if (Config.get("criskm.stored.proc.update.entity").equals(procName)) {
							List prompts = new ArrayList();

							TextDefinition textPrompt1 = new TextDefinition("log_file_name_prefix");
							textPrompt1.setDefaultValue("update_entity_datamart");
							prompts.add(textPrompt1);

							TextDefinition textPrompt2 = new TextDefinition("system_id");
							textPrompt2.setDefaultValue("MAIN");
							prompts.add(textPrompt2);

							PromptValuesInterface promptValues = new PromptValues(prompts,null);
							DataProviderInterface pdp = new DataProvider(applicationServiceFacade.getLoggedInUserContextInterface());
							DefaultPromptPropertiesPanelModel model = new DefaultPromptPropertiesPanelModel(promptValues, pdp, Locale.getDefault());
							try {
								model.initialize();
							} catch (Exception e) {
								e.printStackTrace();
							}
							PromptPropertiesPanel propertyPanel = new PromptPropertiesPanel((PromptPropertiesPanelModelInterface) model);
							propertyPanel.setId(procName.replaceAll(" ", "_"));

							//set the panel in the component session manager
							ComponentSessionManager.getSessionManager(request.getSession(false)).put(procName.replaceAll(" ", "_"), propertyPanel);

						} else if (Config.get("criskm.stored.proc.update.user").equals(procName)) {
							List prompts = new ArrayList();

							TextDefinition textPrompt1 = new TextDefinition("system_id");
							textPrompt1.setDefaultValue("MAIN");
							prompts.add(textPrompt1);

							TextDefinition textPrompt2 = new TextDefinition("usertype");
							textPrompt2.setDefaultValue("master");
							prompts.add(textPrompt2);

							PromptValuesInterface promptValues = new PromptValues(prompts,null);
							DataProviderInterface pdp = new DataProvider(applicationServiceFacade.getLoggedInUserContextInterface());
							DefaultPromptPropertiesPanelModel model = new DefaultPromptPropertiesPanelModel(promptValues, pdp, Locale.getDefault());
							try {
								model.initialize();
							} catch (Exception e) {
								e.printStackTrace();
							}
							PromptPropertiesPanel propertyPanel = new PromptPropertiesPanel((PromptPropertiesPanelModelInterface) model);
							propertyPanel.setId(procName.replaceAll(" ", "_"));

							//set the panel in the component session manager
							ComponentSessionManager.getSessionManager(request.getSession(false)).put(procName.replaceAll(" ", "_"), propertyPanel);

						}

					}
					log.debug("enclosing_type.enclosing_method() END");
				}

				/**
				 * Builds the task set (starting a new workflow first if asked), turns it into a
				 * tree model and adds both, plus the theme image location, to the view.
				 */
				public void configureReportSubmissionTabModel(HttpServletRequest request, ModelAndView modelAndView) throws Exception {
					Set<WorkListItem> workList = createWorkFlowList(request);
					TreeNode treeModel = createWorkFlowModel(workList);
					modelAndView.addObject(LIST_OF_WORKFLOWS, workList);
					modelAndView.addObject(MODEL_OF_WORKFLOWS, new DefaultTreeModel(treeModel));

					String themeImageLocation = getThemeImageLocation();
					modelAndView.addObject("themeImageLocation", themeImageLocation);

				}

				private Set<WorkListItem> createWorkFlowList(HttpServletRequest request) throws DataFormatException,
				WorkflowServiceException {
					// The mere presence of the newWorkflow parameter starts a workflow, so the new
					// task can already appear in the list read below.
					Boolean instantiateWorkflow = request.getParameter("newWorkflow") != null;

					if (instantiateWorkflow) {
						String workflowTitle = request.getParameter("workflowTitle");

						// A blank or whitespace-only title is replaced by the CRISKM workflow name
						// derived from the request.
						if (workflowTitle == null || workflowTitle.trim().length() == 0) {
							//Put if title not present
							workflowTitle = WorkflowUtil.getCRISKMWorkflowName(request);
						}

						//userId
						SecurityContext context = SecurityContextHolder.getContext();
						// With no authenticated user the StatusUpdateUser entry is stored as null.
						Authentication authentication = context.getAuthentication();
						String userid = null;
						if(null != authentication)
							userid = authentication.getName();

						//Create workflowTask
						ProcessDefinitionInfo definitionInfo = getWorkflowUtil()
								.getWorkflowDefinitionByName(WorkflowUtil.getCRISKMWorkflowName(request));
						TaskDataMap taskDataMap = new TaskDataMap();
						// The new task's data starts with a status counter of 0 and the starting
						// user as the last status updater.
						taskDataMap.add(WorkflowUtil.addSeparator("StatusCounter"), new Integer(0));
						taskDataMap.add(WorkflowUtil.addSeparator("StatusUpdateUser"), userid);
						String startWorlFlow = getWorkflowUtil().startWorkflow(true, definitionInfo.getId(), taskDataMap,
								workflowTitle);

						log.debug("ViewHelper.configureReportSubmissionTabModel(request, modelAndView)..startWorlFlow = "+ startWorlFlow);
					}
					Set<WorkListItem> workList = new HashSet<WorkListItem>();
					String menuKey = request.getParameter("menu_key");
					// A missing menu_key or "Actionables" lists tasks assigned to the user;
					// "Enrouted" and "Archived" both list the user's own tasks; any other key
					// yields an empty set.
					if (menuKey != null && (!menuKey.equals("Actionables"))) {
						if (menuKey.equals("Enrouted")) {
							workList = getWorkflowUtil().getMyTasks();
						} else if (menuKey.equals("Archived")) {
							workList = getWorkflowUtil().getMyTasks();
						}
					} else {
						workList = getWorkflowUtil().getMyAssignedTasks();
					}
					return workList;
				}

				/**
				 * @param workList
				 * @return the root node of the workflow tree
				 */
				private TreeNode createWorkFlowModel(Set<WorkListItem> workList) {
					// Builds a flat tree: one root with a child per task linking to
					// viewReportPackage.do?task_id=<id>; child order follows the set's iteration
					// order, which a HashSet does not fix.
					TreeNode treeModel = new TreeNode("Root", "Root");
					treeModel.setLastNode(false);
					for (WorkListItem item : workList) {
						TreeNode temp = new TreeNode(item.getTask().getId(), item.getTask().getTitle());
						temp.setURL("viewReportPackage.do?task_id=" + item.getTask().getId());
						treeModel.add(temp);
					}
					return treeModel;
				}


				 /**
				  * Adds the alert text, the directory tree, master-mode and admin flags, the
				  * USFINAL check and the theme image location for the input tab pages.
				  */
				 public void configureInputTabsModel(ModelAndView returnModelView, TreeNode rootNode, Locale locale) throws CRMBException{

					 String errorMinProjectSel = applicationServiceFacade.getResourceBundle(locale).getString("report.min.select.alert.txt");
					 returnModelView.addObject("errorMinProjectSel", errorMinProjectSel);

					 DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
					 returnModelView.addObject("tree_model", treeModel);
					 log.debug("ViewHelper.configureInputTabsModel(returnModelView, rootNode)..treeModel="+treeModel);


					 // The selected-node string is always added as null, so the page starts with
					 // no node selected.
					 String selNodeStr = null;
					 returnModelView.addObject("selNodeStr", selNodeStr);

					 boolean isMasterMode = applicationServiceFacade.getApplicationManager().isMasterMode();
					 returnModelView.addObject("isMasterMode", isMasterMode);
					 boolean isLoggedInUserAdmin = applicationServiceFacade.getApplicationManager().isAdminUser();
					 returnModelView.addObject("isLoggedInUserAdmin", isLoggedInUserAdmin);

					 boolean isReportConfigsetUSFinal = isConfigSetUsFinal();
					 returnModelView.addObject("isReportConfigsetUSFinal", isReportConfigsetUSFinal);

					 String themeImageLocation = getThemeImageLocation();
					 returnModelView.addObject("themeImageLocation", themeImageLocation);

				 }


				 /**
				  * 
				  * @param request
				  * @param path
				  * @return
				  * @throws Exception 
				  */
				 public TreeNode getRootNode(HttpServletRequest request, String path) throws Exception{

					 // Each filter parameter may repeat (e.g. fileExt=.html&fileExt=.pdf) and an
					 // absent one becomes an empty array, so the service gets no null arrays.
					 String fileExt[] = request.getParameterValues("fileExt");
					 fileExt = (fileExt != null) ? fileExt : new String[0];

					 log.debug("BuildTreeController.execute(request, response)..fileExt = "+fileExt.toString());   

					 String excludeDirs[] = request.getParameterValues("exclude_dirs");
					 excludeDirs = (excludeDirs != null) ? excludeDirs : new String[0];

					 log.debug("BuildTreeController.execute(request, response)..excludeDirs = "+excludeDirs.toString());   

					 String excludeFilesPrefixList[] = request.getParameterValues("exclude_files_prefix");             
					 excludeFilesPrefixList = (excludeFilesPrefixList != null) ? excludeFilesPrefixList : new String[0];

					 log.debug("BuildTreeController.execute(request, response)..excludeFilesPrefixList = "+excludeFilesPrefixList.toString());   


					 String showEmptyDirsStr = request.getParameter("show_empty_dirs");

					 log.debug("BuildTreeController.execute(request, response)..showEmptyDirsStr = "+showEmptyDirsStr);   

					 // Empty directories are shown only for exactly "true", case-sensitive; "TRUE"
					 // or an absent parameter hides them.
					 boolean bShowEmptyDirs = false;
					 if (showEmptyDirsStr != null && showEmptyDirsStr.length() > 0 && showEmptyDirsStr.equals("true")){
						 bShowEmptyDirs = true;
					 }


					 TreeNode rootNode = iomFileService.getDirectoryListing(path, fileExt, excludeDirs, excludeFilesPrefixList, bShowEmptyDirs);

					 //If we have a node to display, display it
					 if(rootNode != null){

						 // A root with no text is labelled with the libname parameter so the tree
						 // has a visible root name.
						 if(rootNode.getText() == null || rootNode.getText().length() == 0){
							 String libName = request.getParameter("libname");
							 rootNode.setText(libName);
						 }
						 // An empty listing shows a folder icon and asks the page to display the
						 // no-items message.
						 if(rootNode.getChildCount() == 0){
							 rootNode.setImageLocation(request.getContextPath()+"/images");
							 rootNode.setDefaultImage("/risk/Folder2.gif");
							 request.setAttribute("optional_message_key", "jsp.blank.optional.message.no.items.txt");
						 }

						 createTreeModel(request, rootNode, path);

					 }

					 return rootNode;
				 }

				 /**
				  * 
				  * @param request
				  * @param rootNode
				  * @param path
				  * @throws Exception 
				  */
				 public void createTreeModel(HttpServletRequest request, TreeNode rootNode, String path) throws Exception
				 {
					 // Decorates the direct children of rootNode with labels, icons and URLs, then
					 // recurses into each folder child with the path extended by PATHSEP.
					 log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.createTreeModel()...START");
					 // add the mod tag to the node urls when in update mode
					 String extraQueryParams = request.getParameter(MOD);
					 // Only "1" turns on update mode; any other value, or none, adds nothing to
					 // the leaf URLs.
					 if ("1".equals(extraQueryParams)) {
						 extraQueryParams = UPDATE_MODE;
					 } else {
						 extraQueryParams = EMPTY_STRING;
					 }
					 String libName = null;
					 String nodeUrl = null;
					 int indexExt = 0;
					 String strBaseFileName = null;
					 String strExt = null;
					 FileType fileType = null;

					 String menuKey = request.getParameter("menu_key");

					 log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.createTreeModel(request, crSession, conn, rootNode, path, extraQueryParams)..menuKey="+menuKey);

					 // The library name is resolved from the path and the current mode, so the
					 // same path can map to different libraries in master and users mode.
					 libName = HttpUtils.getDynamicLibNameForGivenPath(path, applicationServiceFacade.getApplicationManager().isMasterMode()
							 ? "master" : "users", request.getSession());
					 // Dataset labels are keyed by upper-cased base name, which is how leaf names
					 // are looked up below.
					 Map<String, String> nameLabelMap = userPreferenceService.getDatasetLabelsInLib(libName);

					 List<TreeNode> leafsOut = new ArrayList<TreeNode>();
					 List<TreeNode> foldersOut = new ArrayList<TreeNode>();
					 listChildrenOfNode(rootNode, leafsOut, foldersOut);
					 Iterator<TreeNode> leafsIter = leafsOut.iterator();

					 //filter analysis result tab: only display the datasets named in the comma separated list property
					 if("Analysis_Risk_Repository_Results".equalsIgnoreCase(menuKey)){
						 String datasetNameString  = applicationServiceFacade.getEnvProperty("criskm.analysis.result.datasets.list");
						 String[] datasetNames = datasetNameString.split(",");
						 getFilteredView(rootNode, leafsIter, datasetNames, true);
						 // getFilteredView leaves the old iterator exhausted, so a fresh one is
						 // taken from the already filtered leaf list.
						 leafsIter =  leafsOut.iterator();

					 }

					 TreeNode leafNode = null;
					 String leafNodeName=null;
					 while (leafsIter.hasNext()) {  
						 leafNode = leafsIter.next();
						 leafNodeName = leafNode.getText();
						 // E.g. leaf text "summary.html" in library LIB gives
						 // renderreport.do?libname=LIB&file=summary.html, plus "&mod=1" in update
						 // mode.
						 nodeUrl = _baseNodeUrl+"?"+qsParamName_libname+"="+libName+"&"+qsParamName_file+"="+leafNodeName+extraQueryParams;

						 leafNode.setTarget("report");

						 // Splits at the last dot, so "a.b.html" gives base "a.b" and extension
						 // ".html"; a name without a dot gets an empty extension.
						 indexExt = leafNodeName.lastIndexOf('.');
						 if (indexExt != -1){
							 strBaseFileName = leafNodeName.substring(0, indexExt);
							 strExt = leafNodeName.substring(indexExt);
						 }
						 else {
							 strBaseFileName = leafNodeName;
							 strExt = "";
						 }

						 fileType = getFileType(strBaseFileName, strExt);
						 // A missing, blank or "." label falls back to the base file name.
						 String label = nameLabelMap.get(strBaseFileName.toUpperCase());
						 if (label == null || label.trim().equals(EMPTY_STRING) || label.trim().equals(".")){
							 label = strBaseFileName;
						 }
						 leafNode.setName(strBaseFileName);
						 leafNode.setText(label);
						 leafNode.setImageLocation(request.getContextPath()+"/images");
						 // A _BLANK_ file marks the whole folder as empty: it gets a folder icon
						 // and the blank page, and all its children are detached; the loop goes on
						 // over the leaf list, so later leaves are still decorated though no
						 // longer attached.
						 if (fileType.equals(FileType.BLANK)){ //  don't show blank files
							 rootNode.setImageLocation(request.getContextPath()+"/images");
							 rootNode.setDefaultImage("/risk/Folder2.gif");
							 rootNode.setURL("/jsp/blank.jsp");
							 // flag the parent as empty by removing its children
							 rootNode.removeAllChildren();
							 continue;
						 }else if(fileType.equals(FileType.HTM)){

							 leafNode.setDefaultImage("/risk/HTMLFile.gif");
							 leafNode.setURL(nodeUrl);

						 }else if(fileType.equals(FileType.HTML)){
							 leafNode.setDefaultImage("/risk/HTMLFile.gif");
							 leafNode.setURL(nodeUrl);

						 }else if(fileType.equals(FileType.PDF)){
							 leafNode.setDefaultImage("/risk/PDFFile.gif");
							 leafNode.setURL(nodeUrl);

						 }else if(fileType.equals(FileType.DATASET)){
							 leafNode.setDefaultImage("/risk/DataSet.gif");
							 leafNode.setURL(nodeUrl);

						 } else{
							 // Any type without its own icon, including UNKNOWN, gets the generic
							 // report icon but still links to the file.
							 leafNode.setDefaultImage("/report.gif");
							 leafNode.setURL(nodeUrl);

						 }
					 }


					 Iterator<TreeNode> foldersIter = foldersOut.iterator();
					 TreeNode folderNode = null;
					 String folderNodeName=null;
					 String newPath = null;
					 while (foldersIter.hasNext()) {  
						 folderNode = foldersIter.next();
						 folderNodeName = folderNode.getText();
						 log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.createTreeModel()..folder node name = "+folderNodeName);
						 // The folder's own text extends the path, e.g. "root" and "2020" give
						 // "root//2020", before recursing.
						 newPath = path+PATHSEP+folderNodeName;
						 createTreeModel(request, folderNode, newPath);

					 }
					 log.debug("com.ralnoro.ets.creditrisk.actions.BuildTreeAction.createTreeModel()...END rootNode"+rootNode);

				 }



				 /**
				  * Simply gets the file type based on the extension passed in.
				  *
				  * @param strBaseFileName
				  * @param strExt
				  * @return
				  */
				 private static FileType getFileType(String strBaseFileName, String strExt){
					 // Returns BLANK for a base name of _BLANK_ whatever the extension; otherwise
					 // the first FileType whose toString equals the extension exactly,
					 // case-sensitive; otherwise UNKNOWN.
					 FileType retVal = FileType.UNKNOWN;


					 FileType fileType = FileType.UNKNOWN;

					 if("_BLANK_".equals(strBaseFileName)){
						 retVal = FileType.BLANK;
					 }else{
						 boolean found = false;
						 for (Enumeration e = FileType.elements(); e.hasMoreElements() && !found;){
							 fileType = (FileType) e.nextElement();
							 if (strExt.equals(fileType.toString())){
								 found = true;
							 }
						 }
						 if(found){
							 retVal = fileType;
						 }

					 }

					 return retVal;
				 }

				 /**
				  * This method will filter the datasets based on the list of the filterList and the include
				  * boolean, removing the filtered nodes from the iterator and from the root node.
				  *
				  * If include is true, then only the names that match the list will be included
				  * if include is false, then the names that match the list will be excluded
				  *
				  * @param rootNode - The node holding the datasets
				  * @param itr - The iterator of datasets to filter
				  * @param filterList - The list of names to filter based on
				  * @param include - the include flag
				  *
				  * @return the iterator that was passed in
				  */
				 private static Iterator<TreeNode> getFilteredView(TreeNode rootNode, Iterator<TreeNode> itr, String[] filterList, boolean include){
					 // With include true, leaves not in the list are removed; with include false,
					 // leaves in the list are removed. Each removal hits both the iterator's
					 // backing list and the tree, and the iterator comes back exhausted.
					 Set<String> filterSet = new HashSet<String>(Arrays.asList(filterList));
					 TreeNode leafNode = null;
					 String leafNodeName = null;
					 while (itr.hasNext()){
						 leafNode = itr.next();
						 leafNodeName = leafNode.getText();
						 if (include){
							 if (!filterSet.contains(leafNodeName)){
								 itr.remove();
								 rootNode.remove(leafNode);
							 }
						 }else {
							 if (filterSet.contains(leafNodeName)){
								 itr.remove();
								 rootNode.remove(leafNode);
							 }

						 }
					 }
					 return itr;

				 }

				 /**
				  * Utility method to aid in managing some display specific stuff
				  *
				  * @return if USFINAL configset, then return true else return false
				  */
				 public boolean isConfigSetUsFinal(){
					 // True only when the stored CONFIG_SET preference equals "USFINAL", ignoring
					 // case.
					 String userOptionsConfigSet = getConfigset();
					 return ("USFINAL".equalsIgnoreCase(userOptionsConfigSet))?true:false;
				 }
				 /**
				  * Utility method to aid in managing some display specific stuff
				  *
				  * @return if CRD4 configset, then return true else return false
				  */
				 public boolean isConfigSetCRD4(){
					 // True only when the stored CONFIG_SET preference equals the literal text
					 // config.set.crd4, ignoring case.
					 String userOptionsConfigSet = getConfigset();
					 return ("config.set.crd4".equalsIgnoreCase(userOptionsConfigSet))?true:false;
				 }

				 private String getConfigset() {
					 // Reads the preference without a user argument, as the column-count lookup
					 // does.
					 return userPreferenceService.getConfigurationValue("CONFIG_SET");
					 
				 }

				 /**
				  * 
				  * @param rootNode
				  * @param leafsOut
				  * @param foldersOut
				  * @throws Exception
				  */
				 public void listChildrenOfNode(TreeNode rootNode,List<TreeNode> leafsOut, List<TreeNode> foldersOut  ) throws Exception {
					 // Looks only at direct children, appending leaves and non-leaves to the given
					 // lists without clearing them first, so callers pass fresh lists.
					 log.debug("ViewHelper.listChildrenOfNode() START");
					 Enumeration childNodes =rootNode.children();
					 TreeNode node = null;
					 while(childNodes.hasMoreElements()) {
						 node = (TreeNode)childNodes.nextElement();
						 String nodeName = node.getText();
						 log.debug("node name = "+nodeName);
						 if (node.isLeaf()){
							 leafsOut.add(node);
						 }else {
							 foldersOut.add(node);
						 }

					 }
					 log.debug("ViewHelper.listChildrenOfNode() END");
				 }



				 /**
				  * Used by createWorkFlowList to start workflows and read task lists; it must be
				  * injected before that runs.
				  */
				 public WorkflowUtil getWorkflowUtil() {
					 return workflowUtil;
				 }



				 public void setWorkflowUtil(WorkflowUtil workflowUtil) {
					 this.workflowUtil = workflowUtil;
				 }


			}
