/*
 * Builds and updates a per-user navigation menu model for a web request: an ordered list of
 * primary tab labels, a label-to-URL map, the set of visible primary tabs, the secondary tabs
 * under each primary tab, and which primary and secondary tabs are active. initialiseMenu fills
 * the primary list and URL map once, using localized labels from a ResourceBundle that is cached
 * in the HTTP session. updateMenu depends on that list being filled first, because it reads tabs
 * by fixed position. It decides which tabs are visible from the user's roles and mode in the
 * session. For the tab named by the task_key request parameter, it adds that tab's secondary items
 * and marks the item named by menu_key as active.
 */
package com.ralnoro.ets.creditrisk.service.impl;

import com.ralnoro.ets.creditrisk.dao.MenuDAO;
import com.ralnoro.ets.creditrisk.service.MenuService;
import com.ralnoro.ets.creditrisk.util.MetadataAccessUtil;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;
import com.ralnoro.ets.creditrisk.vo.MenuVO;
import com.ralnoro.ets.creditrisk.vo.UserPreferencesVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Spring-style service: its two collaborators are supplied through setters rather than the
 * constructor, so both must be set before either public method is called.
 */
public class MenuServiceImpl implements MenuService 
{
	// Constants
	public static final String RESULTS                  = "Results";
	/**
	 * The string constants below are compared with the task_key request parameter in updateMenu,
	 * so their spelling has to match the task_key values that the built URLs carry.
	 */
	public static final String INPUTS                   = "Inputs";
	public static final String ANALYSIS                 = "Analysis";
	public static final String ANALYSIS_LOG       	    = "AnalysisLogs";
	public static final String ANALYSIS_DIAGNOSTICS     = "AnalysisDiagnositcs";
	public static final String REPORT_SUBMITION	        = "ReportSubmition";
	public static final String EDIT_DATASET		        = "EditDataset";
	public static final String EDIT_ACTIONABLES	        = "Actionables";
	/**
	 * Positions in primaryMenuList. buildPrimarymenu inserts at these indexes in ascending order,
	 * and updateMenu reads tabs back by the same indexes.
	 */
	public static final int ANALYSIS_INDEX              = 0;
	public static final int INPUTS_INDEX                = 1;
	public static final int RESULTS_INDEX               = 2;
	public static final int REPORT_SUBMISSION_INDEX     = 3;
	public static final int MANUAL_ADJUSTMENT_INDEX     = 4;
	/**
	 * Used only as the initial capacity of the primary list, not as a limit on it.
	 */
	private static final int MAX_PRIMARY_TAB_COUNT      = 10;
	/**
	 * At positions 5 and 6, buildPrimarymenu stores the Analysis label again, so lookups at these
	 * indexes return the Analysis tab's label.
	 */
	private static final int ANALYSIS_DIAGNOSTICS_INDEX = 5;
	private static final int ANALYSIS_LOG_INDEX         = 6;
	private static final Logger log                     = Logger.getLogger(MenuServiceImpl.class);
	/**
	 * Source of the locale-specific ResourceBundle, used only when the session has no cached
	 * bundle.
	 */
	private SASWIPServicesFacade sasWIPServicesFacade;
	/**
	 * Supplies the input library names placed in the libname URL parameter.
	 */
	private MenuDAO menuDAO;

	public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) 
	{
		this.sasWIPServicesFacade = sasWIPServicesFacade;
	}

	public void setMenuDAO(MenuDAO menuDAO) 
	{
		this.menuDAO = menuDAO;
	}

	/**
	 * Fills in the primary menu only when menuObj has no primary tabs yet, so calling it
	 * repeatedly on the same object leaves an existing menu as it is.
	 */
	@Override
	public MenuVO initialiseMenu(HttpServletRequest request, MenuVO menuObj) 
	{
		menuObj = buildPrimarymenu(request, menuObj);
		return menuObj;
	}

	/**
	 * Mutates and returns the same menuObj. Visibility is recomputed from the session on every
	 * call, and the contains checks keep repeated calls from adding duplicate secondary items. The
	 * primary list must already be filled, because the inputs and results tabs are read by index
	 * unconditionally.
	 */
	@Override
	public MenuVO updateMenu(HttpServletRequest request, MenuVO menuObj)
	{
		log.debug("MenuServiceImpl.updateMenu() START");
		HttpSession session = request.getSession();
		// A missing preferences object is replaced with a fresh default, so the role checks below
		// run against that object's defaults instead of failing on null.
		UserPreferencesVO userPreferencesVO = (UserPreferencesVO) session.getAttribute("userPreferencesVO");
		//Check for null
		if (userPreferencesVO == null) 
		{
			userPreferencesVO = new UserPreferencesVO();
		}
		//Check for user role 
		boolean isAdmin   = userPreferencesVO.isAdminUser();
		boolean isUser    = userPreferencesVO.isAnalystUser();
		boolean isMode    = userPreferencesVO.isMasterMode();
		// The conditional operator binds looser than ||, so this reduces to isAdmin || (!isMode &&
		// isUser). Example: an analyst in master mode gives false || (false && true), which is
		// false, so the Analysis tab stays hidden. An admin is always visible.
		boolean isVisible = isAdmin || (isMode == false && isUser == true) ? true : false;
		//Get User mode
		String userModeSessionVal = (String) session.getAttribute("sessionUserMode");
		if (userModeSessionVal == null) 
		{
			log.info("MenuServiceImpl.updateMenu() usemode not present in session so using default usermode");
			// The fallback mode is written back to the session, so later calls find
			// sessionUserMode directly.
			userModeSessionVal = (String) session.getAttribute("DEFAULT_USER_MODE");
			session.setAttribute("sessionUserMode", userModeSessionVal);
		}
		// Separator placed between the input library path and the config set name in the Inputs
		// branch.
		String pathSep = MetadataAccessUtil.getMetaDataProperty("criskm.lib.pathsep");
		String selectedConfigSet = (String) session.getAttribute("wizUserOptsConfigSet"); //Get User configuration set details
		ResourceBundle rb = getResourceBundle(request);
		//Get current menu details
		Map<String, String> menuUrlMap = menuObj.getMenuUrlMap();
		// A replacement map made here is not handed back to menuObj, so URLs added to it stay
		// local to this call.
		if (menuUrlMap.size() == 0)
		{
			log.error("MenuServiceImpl.updateMenu()menuUrlMap size is 0.");
			menuUrlMap = new HashMap<String, String>();
		}
		Set<String> visiblePrimaryMenu = menuObj.getVisiblePrimaryMenu();
		if (visiblePrimaryMenu.isEmpty()) 
		{
			visiblePrimaryMenu = new HashSet<String>();
		}
		List<String> primaryMenuList = menuObj.getPrimaryMenuList();
		//Primary menu list empty then again assign 
		if (primaryMenuList.size() == 0) 
		{
			log.error("MenuServiceImpl.updateMenu() primaryMenuList is empty");
			primaryMenuList = new ArrayList<String>();
		}
		//Set visible primary menu 
		//If user is admin or user having role analyst 
		//Then we need to display analysis tab
		if (isVisible) 
		{
			// The Analysis tab is shown only to admins, or to analysts outside master mode. The
			// Inputs and Results tabs below are shown to everyone.
			visiblePrimaryMenu.add(primaryMenuList.get(ANALYSIS_INDEX));
		}
		//Get input primary tab
		String inputTab = primaryMenuList.get(INPUTS_INDEX);
		visiblePrimaryMenu.add(inputTab);
		//Get result primary tab
		String resultTab =  primaryMenuList.get(RESULTS_INDEX);
		visiblePrimaryMenu.add(resultTab);
		//Check for analysis user role and user master mode
		//if user is having user mode as "user master mode"
		//Then we need to display report submission tab
		//if config set is "USFINAL"
		//manual adjustment menu should be visible else invisible
		if (isVisible && isMode)
		{
			//user role user and it is in user master mode
			//Add report submitton tab
			visiblePrimaryMenu.add(primaryMenuList.get(REPORT_SUBMISSION_INDEX));
			// Because this block requires both isVisible and isMode, and isVisible with master
			// mode is true only for admins, report submission appears only for an admin in master
			// mode. The session config set is read again here; it is the same attribute as
			// selectedConfigSet.
			String sessionConfigSet = (String) session.getAttribute("wizUserOptsConfigSet");
			// The comparison ignores case and is false when the attribute is null, so a missing
			// config set hides the manual adjustment tab.
			if ("USFINAL".equalsIgnoreCase(sessionConfigSet))
			{
				//Add Manual Adjustment tab
				visiblePrimaryMenu.add(primaryMenuList.get(MANUAL_ADJUSTMENT_INDEX));
			}
		}
		//Set visible primary tabs
		menuObj.setVisiblePrimaryMenu(visiblePrimaryMenu);
		//get task_key value from request
		//It will be one of these Inputs, Result, Analysis
		String taskIdStr = request.getParameter("task_key");
		//get menu_key value from request
		String menuKey = request.getParameter("menu_key");
		// Secondary items are kept per primary tab label. Lists created by the branches below are
		// put into this map immediately, so later adds go into the stored list.
		Map<String, List<String>> primarySecondaryMenuMap = menuObj.getPrimarySecondaryMenuMap();
		if (primarySecondaryMenuMap.isEmpty()) 
		{
			primarySecondaryMenuMap = new HashMap<String, List<String>>();
		}        
		//if result tab clicked
		//set result tab as active
		if (RESULTS.equalsIgnoreCase(taskIdStr)) 
		{
			// Each secondary item follows the same pattern: look up its localized label, add it
			// with its URL only if absent, then mark it active only when menu_key matches. If no
			// key matches, the previous active secondary tab is left unchanged.
			menuObj.setActivePrimaryTab(resultTab);
			//Get list of all the submemus for result tab
			List<String> resultsSubTabsList = primarySecondaryMenuMap.get(resultTab);
			// When the Results tab has no list yet, one is created and stored under the Results
			// label before items are added.
			if (resultsSubTabsList == null)
			{
				resultsSubTabsList = new ArrayList<String>();
				primarySecondaryMenuMap.put(resultTab, resultsSubTabsList);
			}
			//Add "Analysis" result submenu
			String analysisResultsSubMenu = rb.getString("Analysis_Results.txt");
			if (!resultsSubTabsList.contains(analysisResultsSubMenu)) 
			{
				resultsSubTabsList.add(analysisResultsSubMenu);
				// Results URLs are built from bundle values without the context path, unlike the
				// primary tab URLs built in buildPrimarymenu.
				menuUrlMap.put(analysisResultsSubMenu,
						rb.getString("Analysis_Results") + "&task_key=" + RESULTS + "&menu_key=Analysis_Results");
			}        
			//if task is analysis results
			//we need to set active secondary tab to update page color
			if ("Analysis_Results".equals(menuKey))
			{      
				menuObj.setActiveSecondaryTab(analysisResultsSubMenu);
			}
			//Add "Risk repo" result submenu
			String riskRepositoryResultsSubMenu = rb.getString("Analysis_Risk_Repository_Results.txt");
			if (!resultsSubTabsList.contains(riskRepositoryResultsSubMenu))
			{
				resultsSubTabsList.add(riskRepositoryResultsSubMenu);
				menuUrlMap.put(riskRepositoryResultsSubMenu,rb.getString("Analysis_Risk_Repository_Results") + "&task_key=Results&menu_key=Analysis_Risk_Repository_Results");
			}
			if ("Analysis_Risk_Repository_Results".equals(menuKey)) 
			{
				menuObj.setActiveSecondaryTab(riskRepositoryResultsSubMenu);
			}
			//Add "Adminstrative Report result submenu
			String internalReportResultsSubMenu = rb.getString("Internal_Report_Results.txt");
			if (!resultsSubTabsList.contains(internalReportResultsSubMenu))
			{
				resultsSubTabsList.add(internalReportResultsSubMenu);
				menuUrlMap.put(internalReportResultsSubMenu,
						rb.getString("Internal_Report_Results") + "&task_key=Results&menu_key=Internal_Report_Results");
			}
			if ("Internal_Report_Results".equals(menuKey)) 
			{
				menuObj.setActiveSecondaryTab(internalReportResultsSubMenu);
			}
			//Add "Regulaltory Reports" result submenu
			String regulatoryReportResultsSubMenu = rb.getString("Regulatory_Report_Results.txt");
			if (!resultsSubTabsList.contains(regulatoryReportResultsSubMenu))
			{
				resultsSubTabsList.add(regulatoryReportResultsSubMenu);
				menuUrlMap.put(regulatoryReportResultsSubMenu,
						rb.getString("Regulatory_Reports") + "&task_key=" + RESULTS + "&menu_key=Regulatory_Reports");
			}
			if ("Regulatory_Reports".equals(menuKey)) 
			{
				menuObj.setActiveSecondaryTab(regulatoryReportResultsSubMenu);
			}
			//Add "Adhoc Reporting" result submenu
			String adhocReportingSubMenu = rb.getString("Adhoc_Reporting.txt");
			if (!resultsSubTabsList.contains(adhocReportingSubMenu))
			{
				resultsSubTabsList.add(adhocReportingSubMenu);
				// The ad hoc reporting URL is a fixed relative path rather than a value from the
				// bundle.
				menuUrlMap.put(adhocReportingSubMenu,"jsp/web_report.jsp?task_key=Results&menu_key=Adhoc_Reporting");
			}
			if ("Adhoc_Reporting".equals(menuKey))
			{
				menuObj.setActiveSecondaryTab(adhocReportingSubMenu);
			}
			primarySecondaryMenuMap.put(resultTab, resultsSubTabsList);  
		} 
		//If input tab clicked
		else if (INPUTS.equalsIgnoreCase(taskIdStr)) 
		{
			// The Inputs tab is marked active even when the library path check below fails; in
			// that case no input secondary items are added.
			menuObj.setActivePrimaryTab(inputTab);            
			//get input lib name
			String inputLibPath = (String) session.getAttribute("RD_INPUT");
			if (inputLibPath != null) 
			{
				// The library path gets the separator and the selected config set appended to it,
				// but it is not used again in this method.
				inputLibPath = inputLibPath + pathSep + selectedConfigSet;
				//get input lib name for each iput tab menu
				//retail, corp and equity
				Map<String, String> inputSubMenuLibrarymap = menuDAO.getLibraryNameForInputTabMenuItems(session);
				String inputDataUrl = rb.getString("Input_Data");
				//Get list of all the submenus of inputs tab
				List<String> inputSubTabsList = primarySecondaryMenuMap.get(inputTab);
				if (inputSubTabsList == null) 
				{
					inputSubTabsList = new ArrayList<String>();
					primarySecondaryMenuMap.put(inputTab, inputSubTabsList);
				}            
				//Retail Data submenu
				String inputRetailSubMenu = rb.getString("Retail_Data.txt");
				if (!inputSubTabsList.contains(inputRetailSubMenu))
				{
					inputSubTabsList.add(inputRetailSubMenu);
					menuUrlMap.put(inputRetailSubMenu, 
							inputDataUrl + "&libname=" + inputSubMenuLibrarymap.get("Retail") + "&task_key=Inputs&menu_key=Retail_Data");
				}
				if ("Retail_Data".equals(menuKey))
				{
					menuObj.setActiveSecondaryTab(inputRetailSubMenu);
				}
				String inputEquitySubMenu = rb.getString("Equity_Data.txt");
				if (!inputSubTabsList.contains(inputEquitySubMenu))
				{
					inputSubTabsList.add(inputEquitySubMenu);
					menuUrlMap.put(inputEquitySubMenu, 
							inputDataUrl + "&libname=" + inputSubMenuLibrarymap.get("Equity") + "&task_key=Inputs&menu_key=Equity_Data");
				}   
				if ("Equity_Data".equals(menuKey))
				{
					menuObj.setActiveSecondaryTab(inputEquitySubMenu);
				}
				//Corp data submenu of inputs tab
				String inputWholeSaleSubMenu = !"USFINAL".equalsIgnoreCase(selectedConfigSet)? rb.getString("Sovereign_Corp_data.txt") : rb.getString("Wholesale_Data.txt");
				if (!inputSubTabsList.contains(inputWholeSaleSubMenu))
				{
					inputSubTabsList.add(inputWholeSaleSubMenu);
					menuUrlMap.put(inputWholeSaleSubMenu, inputDataUrl  + "&libname=" + inputSubMenuLibrarymap.get("Wholesale") + "&task_key=Inputs&menu_key=Wholesale_Data");
				}
				if ("Wholesale_Data".equals(menuKey))
				{
					menuObj.setActiveSecondaryTab(inputWholeSaleSubMenu);
				}
				//Securitization data submenu of inputs tab
				String inputSecuritizationSubMenu = rb.getString("Securitization_Data.txt");
				if (!inputSubTabsList.contains(inputSecuritizationSubMenu))
				{
					inputSubTabsList.add(inputSecuritizationSubMenu);
					menuUrlMap.put(inputSecuritizationSubMenu, 
							inputDataUrl  + "&libname=" + inputSubMenuLibrarymap.get("Securitization") + "&task_key=Inputs&menu_key=Securitization_Data");
				}
				if ("Securitization_Data".equals(menuKey)) 
				{
					menuObj.setActiveSecondaryTab(inputSecuritizationSubMenu);
				}
				//Configration data submenu of inputs tab
				String inputConfigurationSubMenu = rb.getString("Config_Data.txt");
				if (!inputSubTabsList.contains(inputConfigurationSubMenu))
				{
					inputSubTabsList.add(inputConfigurationSubMenu);
					menuUrlMap.put(inputConfigurationSubMenu, 
							inputDataUrl + "&libname=" + inputSubMenuLibrarymap.get("Configuration") + "&task_key=Inputs&menu_key=Config_Data");
				}
				if ("Config_Data".equals(menuKey))
				{
					menuObj.setActiveSecondaryTab(inputConfigurationSubMenu);
				}
				// Re-storing the list is redundant when it came from the map, but it keeps the
				// entry in place either way.
				primarySecondaryMenuMap.put(inputTab, inputSubTabsList);
			} 
			else 
			{
				log.error("MenuServiceImpl.updateMenu() Input library path is not set in session or some error occured.");
			}
		}
		//If user clicked on Analyses primary tab
		else if (ANALYSIS.equals(taskIdStr) && isVisible)
		{
			// Unlike the diagnostics and logs branches, the Analysis branch only sets the active
			// tab and adds no secondary items.
			menuObj.setActivePrimaryTab(primaryMenuList.get(ANALYSIS_INDEX));            
		}
		//If user clicked on Analysis Diagnostics primary tab
		else if (ANALYSIS_DIAGNOSTICS.equals(taskIdStr) && isVisible)
		{   
			// Position 5 holds the Analysis label, so these diagnostic items are stored under the
			// same map key as the Analysis tab and share its secondary list.
			String analysisDiagnositcTab = primaryMenuList.get(ANALYSIS_DIAGNOSTICS_INDEX);
			//set active primary tab for Analysis Diagnositc
			menuObj.setActivePrimaryTab(primaryMenuList.get(ANALYSIS_INDEX));

			// When the Analysis tab has no list yet, one is created and stored before items are
			// added.
			List<String> analysisDiagnositcSubTabsList = primarySecondaryMenuMap.get(analysisDiagnositcTab);
			if (analysisDiagnositcSubTabsList == null)
			{
				analysisDiagnositcSubTabsList = new ArrayList<String>();
				primarySecondaryMenuMap.put(analysisDiagnositcTab, analysisDiagnositcSubTabsList);
			}
			//Valuation submenu of analysis diagnostics
			String analysisDiagnosticsValuationProjectSubMenu = rb.getString("Valuation_Project_menu.txt");
			if (!analysisDiagnositcSubTabsList.contains(analysisDiagnosticsValuationProjectSubMenu))
			{
				analysisDiagnositcSubTabsList.add(analysisDiagnosticsValuationProjectSubMenu);
				menuUrlMap.put(analysisDiagnosticsValuationProjectSubMenu, rb.getString("Valuation_Project") + "&task_key=AnalysisDiagnositcs&menu_key=Valuation_Project");
			}
			if ("Valuation_Project".equals(menuKey))
			{
				menuObj.setActiveSecondaryTab(analysisDiagnosticsValuationProjectSubMenu);
			}
			// adding Regulatory Calculation Menu
			String analysisDiagnosticsRegulatoryCalculationSubMenu = rb.getString("Regulatory_calculation_menu.txt");
			if (!analysisDiagnositcSubTabsList.contains(analysisDiagnosticsRegulatoryCalculationSubMenu))
			{
				analysisDiagnositcSubTabsList.add(analysisDiagnosticsRegulatoryCalculationSubMenu);
				menuUrlMap.put(analysisDiagnosticsRegulatoryCalculationSubMenu, rb.getString("Regulatory_Calculation") + "&task_key=AnalysisDiagnositcs&menu_key=Regulatory_Calculation");
			}
			if ("Regulatory_Calculation".equals(menuKey))
			{
				menuObj.setActiveSecondaryTab(analysisDiagnosticsRegulatoryCalculationSubMenu);
			}
		}
		//If user clicked on Analysis Logs primary tab
		else if (ANALYSIS_LOG.equals(taskIdStr) && isVisible)
		{            
			// Position 6 also holds the Analysis label, so log items join the same secondary list
			// as the diagnostic items.
			String analysisLogsTab = primaryMenuList.get(ANALYSIS_LOG_INDEX);
			//set active primary tab for Analysis Logs
			menuObj.setActivePrimaryTab(primaryMenuList.get(ANALYSIS_INDEX));            

			// When the Analysis tab has no list yet, one is created and stored before items are
			// added.
			List<String> analysisLogsSubTabsList = primarySecondaryMenuMap.get(analysisLogsTab);
			if (analysisLogsSubTabsList == null)
			{
				analysisLogsSubTabsList = new ArrayList<String>();
				primarySecondaryMenuMap.put(analysisLogsTab, analysisLogsSubTabsList);
			}
			//Errors Menu
			String analysisLogsErrorsSubMenu = rb.getString("Errors_menu.txt");
			if (!analysisLogsSubTabsList.contains(analysisLogsErrorsSubMenu))
			{
				analysisLogsSubTabsList.add(analysisLogsErrorsSubMenu);
			}
			// adding Warnings Menu
			String analysisLogsWarnningSubMenu = rb.getString("Warnings_menu.txt");
			if (!analysisLogsSubTabsList.contains(analysisLogsWarnningSubMenu))
			{
				analysisLogsSubTabsList.add(analysisLogsWarnningSubMenu);
			}
			// adding Complete Log Menu
			String analysisLogsCompleteSubMenu = rb.getString("Complete_log_menu.txt");
			if (!analysisLogsSubTabsList.contains(analysisLogsCompleteSubMenu))
			{
				analysisLogsSubTabsList.add(analysisLogsCompleteSubMenu);
			}
		}
		//If user clicked on Report Submition primary tab
		else if (REPORT_SUBMITION.equals(taskIdStr) && isVisible) 
		{	
			// This branch requires isVisible, but not master mode, so the report tab can become
			// active even when it was not added to the visible set.
			menuObj.setActivePrimaryTab(primaryMenuList.get(REPORT_SUBMISSION_INDEX));
		}
		//If user clicked on Edit Dataset primary tab
		else if (EDIT_DATASET.equals(taskIdStr)) 
		{	
			// Edit Dataset is the only branch besides Inputs and Results with no visibility check.
			menuObj.setActivePrimaryTab(primaryMenuList.get(MANUAL_ADJUSTMENT_INDEX));
		}
		// Stored again so that a map created above, when the existing one was empty, reaches
		// menuObj. Any other task_key falls through to here with the active tab unchanged.
		menuObj.setPrimarySecondaryMenuMap(primarySecondaryMenuMap);
		return menuObj;
	}

	/**
	 * Runs only when the primary list is empty. It inserts seven labels at indexes 0 through 6, in
	 * that order, so each add(index, ...) appends to the end of the list.
	 */
	private MenuVO buildPrimarymenu(HttpServletRequest request, MenuVO menuObj)
	{
		ResourceBundle rb = getResourceBundle(request);
		HttpSession session = request.getSession();
		if (menuObj.getPrimaryMenuList().isEmpty()) 
		{
			// A new list replaces the current empty one. It is only handed to menuObj at the end,
			// after all seven entries exist.
			List<String> primaryMenuList = new ArrayList<String>(MAX_PRIMARY_TAB_COUNT);     
			//get current menu details
			Map<String, String> menuUrlMap = menuObj.getMenuUrlMap();
			if (menuUrlMap.size() == 0 ) 
			{
				menuUrlMap = new HashMap<String, String>();
			}
			// These hold the Analysis label and URL, which are reused for the diagnostics and log
			// positions.
			String tempprimarMenuTab = null;
			String tempurlStr = null;
			//Add Analyys tab
			String primarMenuTab = rb.getString("Analysis.txt");
			// Primary URLs are the context path, a slash, and a path from the bundle, followed by
			// task_key and menu_key. The task_key values match the constants that updateMenu
			// checks.
			String urlStr = request.getContextPath() + "/" + rb.getString("Scenarios")+ "&task_key=Analysis&menu_key=Scenarios";
			tempprimarMenuTab = primarMenuTab;
			tempurlStr = urlStr;
			primaryMenuList.add(ANALYSIS_INDEX, primarMenuTab);
			menuUrlMap.put(primarMenuTab, urlStr);
			//Add intputs menu
			String retailLibName = menuDAO.getRetailLibraryName(session);
			primarMenuTab = rb.getString("Inputs.txt");
			urlStr = request.getContextPath() + "/" + rb.getString("Input_Data") + "&libname=" + retailLibName + "&task_key=Inputs&menu_key=Retail_Data";
			primaryMenuList.add(INPUTS_INDEX, primarMenuTab);
			menuUrlMap.put(primarMenuTab, urlStr);
			//Add results menu
			primarMenuTab = rb.getString("Results.txt");
			urlStr = request.getContextPath() + "/" + rb.getString("Analysis_Results")+ "&task_key=Results&menu_key=Analysis_Results";
			primaryMenuList.add(RESULTS_INDEX , primarMenuTab);
			menuUrlMap.put(primarMenuTab, urlStr);
			//Add report submittion
			primarMenuTab = rb.getString("ReportSubmition.txt");
			// This bundle value and the one for Edit_Dataset are joined to task_key without an
			// ampersand, unlike the other tabs.
			urlStr = request.getContextPath() + "/" + rb.getString("Report_Submission") + "task_key=ReportSubmition&menu_key=Actionables";
			primaryMenuList.add(REPORT_SUBMISSION_INDEX, primarMenuTab);
			menuUrlMap.put(primarMenuTab, urlStr);
			//Add edit dataset
			primarMenuTab = rb.getString("EditDataset.txt");
			urlStr = request.getContextPath()+ "/" + rb.getString("Edit_Dataset") + "task_key=EditDataset&menu_key=Actionables";
			primaryMenuList.add(MANUAL_ADJUSTMENT_INDEX, primarMenuTab);
			menuUrlMap.put(primarMenuTab, urlStr);
			// Adding diagnositc and Analisys log menu
			primaryMenuList.add(ANALYSIS_DIAGNOSTICS_INDEX, tempprimarMenuTab);
			menuUrlMap.put(tempprimarMenuTab, tempurlStr);
			primaryMenuList.add(ANALYSIS_LOG_INDEX, tempprimarMenuTab);
			menuUrlMap.put(tempprimarMenuTab, tempurlStr);
			// Setting the list last means a failed bundle lookup or DAO call above leaves menuObj
			// with an empty list, so the next call tries again.
			menuObj.setPrimaryMenuList(primaryMenuList);
			//Set menu urls
			menuObj.setMenuUrlMap(menuUrlMap);
		}
		return menuObj;
	}

	/**
	 * Returns the bundle cached in the session under resourceBundle, loading it once per session
	 * on first use.
	 */
	private ResourceBundle getResourceBundle(HttpServletRequest request)
	{
		log.debug("MenuManagerService.getResourceBundle() START");
		HttpSession session = request.getSession();
		// Once cached, the bundle is not reloaded, so later changes to the session locale have no
		// effect until the attribute is removed.
		ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");
		if(resourceBundle==null)
		{
			Locale locale = null;
			// A locale already stored in the session takes precedence over the request's
			// Accept-Language locale. The request locale is saved so that later loads stay
			// consistent.
			if(session.getAttribute("locale") != null)
			{
				locale = (Locale) session.getAttribute("locale");
			} 
			else
			{
				locale = request.getLocale();
				session.setAttribute("locale", locale);
			}
			// The facade builds the bundle for the chosen locale. Its result is cached as
			// returned, so a null result causes a reload on the next call.
			resourceBundle = sasWIPServicesFacade.getResourceBundle(locale);
			session.setAttribute("resourceBundle", resourceBundle);
		}
		log.debug("MenuServiceImpl.getResourceBundle() END resourceBundle="+resourceBundle);
		return resourceBundle;
	}

}
