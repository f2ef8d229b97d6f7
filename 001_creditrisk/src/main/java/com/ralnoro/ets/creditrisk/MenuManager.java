/*
 * Builds the navigation menus of the credit risk web pages for each HTTP request and keeps them on
 * one MenuManager stored in the CreditRiskSession under the class name. getFrom fetches that
 * instance or creates it; init builds its tab button map only once. getFrom then assembles a new
 * tab bar from the user's roles, master mode and config set. It also builds a secondary menu bar
 * chosen by the task_key request parameter, plus a run date bar and a properties bar. Menu item
 * URLs carry task_key and menu_key back, so the next request takes the same branch and marks the
 * clicked item selected. Pages read the results through the getters, which return what the latest
 * getFrom call for that session stored.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.html.TabButton;
import com.ralnoro.servlet.tbeans.html.TabMenu;
import com.ralnoro.servlet.tbeans.menus.menubar.html.SimpleMenuBar;
import com.ralnoro.servlet.tbeans.menus.model.MenuBarItem;
import com.ralnoro.servlet.tbeans.menus.model.PopupMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Instances are made only by getFrom, which caches one per session: the tab buttons last across
 * requests, while the menus are replaced on each call.
 */
public class MenuManager {
	
	static Logger	log	= Logger.getLogger(MenuManager.class);
	
	/**
	 * These values are passed as task_key in menu URLs and serve as keys of the tab button map.
	 */
	public static final String	  RESULTS				= "Results";
	public static final String	  INPUTS				= "Inputs";
	public static final String	  ANALYSIS				= "Analysis";
	public static final String	  ANALYSIS_LOG			= "AnalysisLogs";
	public static final String	  ANALYSIS_DIAGNOSTICS	= "AnalysisDiagnositcs";
	public static final String	  REPORT_SUBMITION		= "ReportSubmition";
	public static final String	  EDIT_DATASET			= "EditDataset";
	public static final String	  EDIT_ACTIONABLES		= "Actionables";
	
	/**
	 * Tab bar of the current request; getFrom replaces it on every call, and setActiveButton needs
	 * it to be set.
	 */
	private TabMenu		_tabMenu;
	/**
	 * Maps a task key to its TabButton; buildPrimarymenu fills it once per session, and several
	 * keys may share one button.
	 */
	private Map			_tabButtons;
	/**
	 * Secondary menu bar chosen by task_key; the default bar is used when no branch matches.
	 */
	private SimpleMenuBar	_simpleMenuBar;
	/**
	 * Bar holding the single user preferences item.
	 */
	private SimpleMenuBar	_propertiesSimpleMenuBar;
	/**
	 * Bar showing the portfolio run date.
	 */
	private SimpleMenuBar 	_rundtSimpleMenuBar;
	
	
	/**
	 * Returns the session's MenuManager after rebuilding its menus for this request; exceptions
	 * from the session, security and IOM calls propagate to the caller.
	 */
	public static MenuManager getFrom (HttpServletRequest request) throws Exception {
		log.debug("< getFrom()");
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        ResourceBundle rb = crSession.getRB();
        // The instance is cached under the class name, so init and its tab buttons run once per
        // session. Later calls reuse buttons built from the session state seen at that first call.
        MenuManager menuManager = (MenuManager) crSession.get(MenuManager.class.getName());
        if (menuManager == null) {
            menuManager = new MenuManager();
            menuManager.init(crSession, request);
            crSession.put(MenuManager.class.getName(), menuManager);
        }
        // A new tab bar is built on each call so that tab visibility follows the current roles and
        // mode.
        TabMenu tabMenu = new TabMenu();
        tabMenu.setLook("Banner");
        tabMenu.setId("criskmTabMenu");
        
   
        boolean isMasterMode = crSession.getMasterMode();
        
        SecurityManager securityManager = crSession.getSecurityManager();
        UserContextInterface user = securityManager.getLoggedInUser();
        boolean isAnalyst = securityManager.isUserInRole(securityManager.getAnalystAuthGroupName(), user);
        boolean isAdmin = securityManager.isUserInRole(securityManager.getAdminAuthGroupName(), user);
        
        Map tabButtons = menuManager.getTabButtons();
        // Analysis tabs show for admins in any mode, and for analysts only outside master mode;
        // e.g. an analyst in master mode gets false || (false && true), so sees only Inputs and
        // Results.
        boolean isAnalysisVisible=isAdmin || (!isMasterMode && isAnalyst);
        
        if(isAnalysisVisible)
        	tabMenu.add((TabButton) tabButtons.get(MenuManager.ANALYSIS));
        // Inputs and Results are added for every user, after Analysis, which fixes the tab order.
        tabMenu.add((TabButton) tabButtons.get(MenuManager.INPUTS));
        tabMenu.add((TabButton) tabButtons.get(MenuManager.RESULTS));
        
        // In master mode isAnalysisVisible equals isAdmin, so only an admin in master mode gets
        // the report submission tab.
        if(isAnalysisVisible && isMasterMode)
          tabMenu.add((TabButton) tabButtons.get(MenuManager.REPORT_SUBMITION));
        // the "EditDataset" tab is only shown for the USFINAL configuration set
        if(isAnalysisVisible && isMasterMode && crSession.get("wizUserOptsConfigSet").toString().equalsIgnoreCase("USFINAL")){
            // The map holds an EDIT_DATASET button only if the config set was USFINAL when the
            // buttons were built.
            tabMenu.add((TabButton) tabButtons.get(MenuManager.EDIT_DATASET));
        }
        
        // Must come before the setActiveButton calls below, which mark a tab on this stored menu.
        menuManager.setMenu(tabMenu);
        
        // task_key picks the secondary menu and the active tab; menu_key is compared with each
        // item's own key to mark it selected.
        String taskIdStr = request.getParameter("task_key");
        String menuKey = request.getParameter("menu_key");
        crSession.getUserOptionsManager().getConfigSetSelected();
        
        SimpleMenuBar simpleMenuBar = null;
        // Every Results item URL repeats task_key=Results with its own menu_key, so clicking one
        // returns to this branch with that item selected.
        if (MenuManager.RESULTS.equals(taskIdStr)) {
            menuManager.setActiveButton(taskIdStr);
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_"+taskIdStr);
            List menuItems = new ArrayList();
            MenuBarItem menuBarItem = new MenuBarItem();
            menuBarItem.setText(rb.getString("Analysis_Results.txt"));
            // For example, this URL is the configured Analysis_Results URL followed by
            // &task_key=Results&menu_key=Analysis_Results.
            menuBarItem.setUrl( Config.getUrl("Analysis_Results")  + "&task_key=" +MenuManager.RESULTS + "&menu_key=" + "Analysis_Results");
            if ("Analysis_Results".equals(menuKey)) {
            	menuBarItem.setSelected(true);
            }
            menuItems.add(menuBarItem);
            
            MenuBarItem menuBarItemResultsRiskRepository = new MenuBarItem();
            menuBarItemResultsRiskRepository.setText(rb.getString("Analysis_Risk_Repository_Results.txt"));
            menuBarItemResultsRiskRepository.setUrl( Config.getUrl("Analysis_Risk_Repository_Results")  + "&task_key=" +MenuManager.RESULTS + "&menu_key=" + "Analysis_Risk_Repository_Results");
            if ("Analysis_Risk_Repository_Results".equals(menuKey)) {
            	menuBarItemResultsRiskRepository.setSelected(true);
            }
            menuItems.add(menuBarItemResultsRiskRepository);
            
            MenuBarItem menuBarItemInternalReports = new MenuBarItem();
            menuBarItemInternalReports.setText(rb.getString("Internal_Report_Results.txt"));
            menuBarItemInternalReports.setUrl( Config.getUrl("Internal_Report_Results")  + "&task_key=" +MenuManager.RESULTS + "&menu_key=" + "Internal_Report_Results");
            if ("Internal_Report_Results".equals(menuKey)) {
            	menuBarItemInternalReports.setSelected(true);
            }
            menuItems.add(menuBarItemInternalReports);
            
            MenuBarItem menuBarItemRegulatoryReports = new MenuBarItem();
            menuBarItemRegulatoryReports.setText(rb.getString("Regulatory_Report_Results.txt"));
            // URL and menu_key both use Regulatory_Reports, while the label comes from
            // Regulatory_Report_Results.txt.
            menuBarItemRegulatoryReports.setUrl( Config.getUrl("Regulatory_Reports")  + "&task_key=" +MenuManager.RESULTS + "&menu_key=" + "Regulatory_Reports");
            if ("Regulatory_Reports".equals(menuKey)) {
            	menuBarItemRegulatoryReports.setSelected(true);
            }
            menuItems.add(menuBarItemRegulatoryReports);
            
            MenuBarItem menuBarItem4 = new MenuBarItem();
            menuBarItem4.setText(rb.getString("Adhoc_Reporting.txt"));
            // Ad hoc reporting links to a fixed JSP path instead of a configured URL, so it starts
            // the query string itself with a question mark.
            menuBarItem4.setUrl("jsp/web_report.jsp?task_key=" +MenuManager.RESULTS + "&menu_key=" + "Adhoc_Reporting");
            if ("Adhoc_Reporting".equals(menuKey)) {
            	menuBarItem4.setSelected(true);
            }
            menuItems.add(menuBarItem4);
            simpleMenuBar.setModel(menuItems);
        } else if (MenuManager.INPUTS.equals(taskIdStr)) {
            menuManager.setActiveButton(taskIdStr);
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_"+taskIdStr);
            List menuItems = new ArrayList();
            // Input libraries sit under the RD_INPUT library path joined with the selected config
            // set. With separator / and config set X, Retail resolves the dynamic library for that
            // path followed by /X/Retail.
            String inputLibPath = crSession.getPathForPermLibName("RD_INPUT", crSession.createIOMSession().getWorkspace());
            String pathSep = Config.get("criskm.lib.pathsep");
            String regCtxt = crSession.getUserOptionsManager().getConfigSetSelected();
            inputLibPath += pathSep + regCtxt;
            // Each input item reuses this URL and differs only in libname and menu_key.
            final String inputDataUrl = Config.getUrl("Input_Data");
            String retailLibName =crSession.getDynLibNameForPath(inputLibPath + pathSep + "Retail");
            String equityLibName =crSession.getDynLibNameForPath(inputLibPath + pathSep + "Equity");
            String wholesaleLibName =crSession.getDynLibNameForPath(inputLibPath + pathSep + "Wholesale");
            String securitizationLibName =crSession.getDynLibNameForPath(inputLibPath + pathSep + "Securitization");
            String configurationLibName =crSession.getDynLibNameForPath(inputLibPath + pathSep + "Configuration");
            
            MenuBarItem menuBarRetail = new MenuBarItem();
            menuBarRetail.setText(rb.getString("Retail_Data.txt"));
            menuBarRetail.setUrl(inputDataUrl + "&libname=" + retailLibName + "&task_key=" +MenuManager.INPUTS + "&menu_key=" + "Retail_Data");
            if ("Retail_Data".equals(menuKey)) {
            	menuBarRetail.setSelected(true);
            }
            menuItems.add(menuBarRetail);
            MenuBarItem menuBarItemEquity = new MenuBarItem();
            menuBarItemEquity.setText(rb.getString("Equity_Data.txt"));
            menuBarItemEquity.setUrl(inputDataUrl + "&libname=" + equityLibName + "&task_key=" +MenuManager.INPUTS + "&menu_key=" + "Equity_Data");
            if ("Equity_Data".equals(menuKey)) {
            	menuBarItemEquity.setSelected(true);
            }
            menuItems.add(menuBarItemEquity);
            MenuBarItem menuBarItemWholeSale = new MenuBarItem();
            // Only the label depends on the config set; the URL and the menu_key Wholesale_Data
            // stay the same. This expects the session to hold a value under wizUserOptsConfigSet.
            if(!crSession.get("wizUserOptsConfigSet").toString().equalsIgnoreCase("USFINAL")){
                menuBarItemWholeSale.setText(rb.getString("Sovereign_Corp_data.txt"));
            } else{
                menuBarItemWholeSale.setText(rb.getString("Wholesale_Data.txt"));
            }
            menuBarItemWholeSale.setUrl(inputDataUrl + "&libname=" + wholesaleLibName + "&task_key=" +MenuManager.INPUTS + "&menu_key=" + "Wholesale_Data");
            if ("Wholesale_Data".equals(menuKey)) {
            	menuBarItemWholeSale.setSelected(true);
            }
            menuItems.add(menuBarItemWholeSale);
            MenuBarItem menuBarItemSecuritization = new MenuBarItem();
            menuBarItemSecuritization.setText(rb.getString("Securitization_Data.txt"));
            menuBarItemSecuritization.setUrl(inputDataUrl + "&libname=" + securitizationLibName + "&task_key=" +MenuManager.INPUTS + "&menu_key=" + "Securitization_Data");
            if ("Securitization_Data".equals(menuKey)) {
            	menuBarItemSecuritization.setSelected(true);
            }
            menuItems.add(menuBarItemSecuritization);
            MenuBarItem menuBarItem7 = new MenuBarItem();
            menuBarItem7.setText(rb.getString("Config_Data.txt"));
            menuBarItem7.setUrl(inputDataUrl + "&libname=" + configurationLibName + "&task_key=" +MenuManager.INPUTS + "&menu_key=" + "Config_Data");
            if ("Config_Data".equals(menuKey)) {
            	menuBarItem7.setSelected(true);
            }
            menuItems.add(menuBarItem7);
            simpleMenuBar.setModel(menuItems);
        }
        else if (MenuManager.ANALYSIS.equals(taskIdStr) && isAnalysisVisible) {
            menuManager.setActiveButton(taskIdStr);
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_"+taskIdStr);
        } else if (MenuManager.ANALYSIS_DIAGNOSTICS.equals(taskIdStr) && isAnalysisVisible) {
            // ANALYSIS_DIAGNOSTICS is mapped to the Analysis button, so that tab shows as active.
            menuManager.setActiveButton(taskIdStr);
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_"+taskIdStr);
            menuKey = request.getParameter("menu_key");
            List menuItems = new ArrayList();
            MenuBarItem menuBarValuationProject = new MenuBarItem();
            menuBarValuationProject.setText(rb.getString("Valuation_Project_menu.txt"));
            menuBarValuationProject.setUrl(Config.getUrl("Valuation_Project") + "&task_key=" +MenuManager.ANALYSIS_DIAGNOSTICS + "&menu_key=" + "Valuation_Project");
            if ("Valuation_Project".equals(menuKey)) {
            	menuBarValuationProject.setSelected(true);
            }
            menuItems.add(menuBarValuationProject);
            MenuBarItem menuBarRegCalculation = new MenuBarItem();
            menuBarRegCalculation.setText(rb.getString("Regulatory_calculation_menu.txt"));
            menuBarRegCalculation.setUrl(Config.getUrl("Regulatory_Calculation") + "&task_key=" +MenuManager.ANALYSIS_DIAGNOSTICS + "&menu_key=" + "Regulatory_Calculation");
            if ("Regulatory_Calculation".equals(menuKey)) {
            	menuBarRegCalculation.setSelected(true);
            }
            menuItems.add(menuBarRegCalculation);
            simpleMenuBar.setModel(menuItems);
        } else if (MenuManager.ANALYSIS_LOG.equals(taskIdStr) && isAnalysisVisible) {
        	// Log items run page JavaScript filters instead of loading a URL; their selection
        	// still comes from menu_key, e.g. Error_logs selects the errors item.
        	menuManager.setActiveButton(taskIdStr);
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_"+taskIdStr);
            List menuItems = new ArrayList();
            MenuBarItem menuBarItem1 = new MenuBarItem();
            menuBarItem1.setText(rb.getString("Errors_menu.txt"));
            menuBarItem1.setJavascript("displayOnlyErrors();");
            if ("Error_logs".equals(menuKey)) {
            	menuBarItem1.setSelected(true);
            }
            menuItems.add(menuBarItem1);
            MenuBarItem menuBarItem2 = new MenuBarItem();
            menuBarItem2.setText(rb.getString("Warnings_menu.txt"));
            menuBarItem2.setJavascript("displayOnlyWarnings();");
            if ("Warning_logs".equals(menuKey)) {
            	menuBarItem2.setSelected(true);
            }
            menuItems.add(menuBarItem2);
            MenuBarItem menuBarItem3 = new MenuBarItem();
            menuBarItem3.setText(rb.getString("Complete_log_menu.txt"));
            menuBarItem3.setJavascript("displayAllLines();");
            if ("Complete_logs".equals(menuKey)) {
            	menuBarItem3.setSelected(true);
            }
            menuItems.add(menuBarItem3);
            simpleMenuBar.setModel(menuItems);
        }else if (MenuManager.REPORT_SUBMITION.equals(taskIdStr) && isAnalysisVisible) {
        	menuManager.setActiveButton(taskIdStr);
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_"+taskIdStr);
            // Report submission gets a bar with an empty item list.
            List menuItems = new ArrayList();
            simpleMenuBar.setModel(menuItems);
        	
        } else if (MenuManager.EDIT_DATASET.equals(taskIdStr)) {
        	
        	// Unlike the analysis branches, this one does not test isAnalysisVisible; it activates
        	// whatever the map holds under EDIT_DATASET.
        	menuManager.setActiveButton(taskIdStr);
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_"+taskIdStr);
            
        } 
        // Reached when task_key is absent or matches no allowed branch; in that case no active tab
        // is set on the new tab menu.
        if (simpleMenuBar == null) {
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_Default");
        }
        menuManager.setSimpleMenuBar(simpleMenuBar);
        
        
        // Run date bar with one item whose text is HTML, made of the localized label and the
        // RUNDATE project value.
        SimpleMenuBar rundtSimpleMenuBar = new SimpleMenuBar("SimpleMenuBar_RunDate");
        List menuItems1 = new ArrayList();
        UserOptionsManager userOptsManager = crSession.getUserOptionsManager();
        MenuBarItem menuBarItemPortFolioDate = new MenuBarItem();
        menuBarItemPortFolioDate.setText("<span class='.SecondaryTabButtonRollover SPAN'>"+rb.getString("Porfolio_To_Date.txt")+" "+userOptsManager.select_projectInfo("RUNDATE")+"</span>");
        menuItems1.add(menuBarItemPortFolioDate);
        rundtSimpleMenuBar.setModel(menuItems1);
        menuManager.setRundtSimpleMenuBar(rundtSimpleMenuBar);
        
        
        // Properties bar: the item's script copies profileSettings into its own id and name.
        SimpleMenuBar propertiesSimpleMenuBar = new SimpleMenuBar("SimpleMenuBar_Properties");
        List menuItems = new ArrayList();
        MenuBarItem menuBarItem = new MenuBarItem();
        menuBarItem.setId("profileSettings");
        menuBarItem.setJavascript("this.id='profileSettings';this.name='profileSettings'");
        menuBarItem.setText(rb.getString("Properties.txt"));
        // disableProperties=yes shows the item disabled and without a URL; otherwise it links to
        // user preferences under task_key Profile.
        if ("yes".equals(request.getParameter("disableProperties"))) {
            menuBarItem.setDisabled(true);
        } else {
            // Unlike the secondary menu items, this URL is prefixed with the context path, as the
            // tab buttons are.
            menuBarItem.setUrl(request.getContextPath() +"/"+Config.getUrl("Edit_User_Preferences")  + "&task_key=" +"Profile" + "&menu_key=" +"Edit_User_Preferences");
            if ("Edit_User_Preferences".equals(menuKey)) {
            	menuBarItem.setSelected(true);
            }
        }
        menuItems.add(menuBarItem);
        propertiesSimpleMenuBar.setModel(menuItems);
        menuManager.setPropertiesSimpleMenuBar(propertiesSimpleMenuBar);
        
        log.debug("> getFrom()");
		return menuManager;
	}
	
	
	@SuppressWarnings("unused")
	private static List getStatusPopupModel(CreditRiskSession crSession) {
		ResourceBundle rb = crSession.getRB();
		List model = new ArrayList();
       
		PopupMenuItem menuItem = new PopupMenuItem();
        menuItem.setText(rb.getString("View_Logs.txt"));
        menuItem.setUrl(Config.getUrl("View_Logs") + "&task_key=" +MenuManager.ANALYSIS+ "&menu_key=" + "View_Logs");
        model.add(menuItem);
      
        PopupMenuItem menuItem2 = new PopupMenuItem();
        menuItem2.setText(rb.getString("Scenario_Run_Status.txt"));
        menuItem2.setUrl(Config.getUrl("Scenario_Run_Status") + "&task_key=" +MenuManager.ANALYSIS+ "&menu_key=" + "Scenario_Run_Status");
        model.add(menuItem2);
        
        return model;

    }
	private static List getReportsPopupModel(CreditRiskSession crSession) {
		ResourceBundle rb = crSession.getRB();
		List model = new ArrayList();
		
		PopupMenuItem menuItem1 = new PopupMenuItem();
        menuItem1.setText(rb.getString("Project_Reports.txt"));
        menuItem1.setUrl(Config.getUrl("Project_Reports") + "&task_key=" +MenuManager.RESULTS+ "&menu_key=" + "Project_Reports");
        model.add(menuItem1);
        PopupMenuItem menuItem2 = new PopupMenuItem();
        menuItem2.setText(rb.getString("Regulatory_Reports.txt"));
        menuItem2.setUrl(Config.getUrl("Regulatory_Reports") + "&task_key=" +MenuManager.RESULTS+ "&menu_key=" + "Regulatory_Reports");
        model.add(menuItem2);
        PopupMenuItem menuItem3 = new PopupMenuItem();
        menuItem3.setText(rb.getString("Historical_Reports.txt"));
        menuItem3.setUrl(Config.getUrl("Historical_Reports") + "&task_key=" +MenuManager.RESULTS+ "&menu_key=" + "Historical_Reports");
        model.add(menuItem3);
        return model;
	}

	
	
	// CONSTRUCTOR
	private MenuManager() {
		// Private, so instances come only from getFrom; the tab menu stays null until getFrom sets
		// it.
		log.debug("< MenuManager()");
		_tabMenu = null;
		log.debug("> MenuManager()");
	}
	
    
    /**
     * Builds the tab buttons; the null check in buildPrimarymenu keeps the existing map if this is
     * called again.
     */
    public void init(CreditRiskSession crSession, HttpServletRequest request) throws Exception {
		log.debug("< init()");       
        buildPrimarymenu(crSession, request);
        log.debug("> init()");
    }
    
    
	/**
	 * Creates one TabButton per top-level task. Each URL is prefixed with the context path and
	 * carries the task_key and menu_key of the page the tab opens first.
	 */
	private void buildPrimarymenu(CreditRiskSession crSession, HttpServletRequest request) throws Exception {
		if (_tabButtons == null) {
            _tabButtons = new HashMap();
            ResourceBundle rb = crSession.getRB();  
            
            TabButton tabButton = new TabButton();
            tabButton.setId(MenuManager.ANALYSIS);
            tabButton.setLabel(rb.getString("Analysis.txt"));
            tabButton.setButtonType(4);
            tabButton.setURL(request.getContextPath()+"/"+Config.getUrl("Scenarios") + "&task_key=" +MenuManager.ANALYSIS+ "&menu_key=" + "Scenarios");
            // The single Analysis button is stored under three keys, so log and diagnostics pages
            // highlight the Analysis tab.
            _tabButtons.put(MenuManager.ANALYSIS, tabButton);
            _tabButtons.put(MenuManager.ANALYSIS_LOG, tabButton);
            _tabButtons.put(MenuManager.ANALYSIS_DIAGNOSTICS, tabButton);
            
            // The Inputs tab opens the Retail library of the config set selected at build time,
            // computed the same way as in getFrom.
            String inputLibPath = crSession.getPathForPermLibName("RD_INPUT", crSession.createIOMSession().getWorkspace());
            String pathSep = Config.get("criskm.lib.pathsep");
            String regCtxt = crSession.getUserOptionsManager().getConfigSetSelected();
            inputLibPath += pathSep + regCtxt;
            String retailLibName =  crSession.getDynLibNameForPath(inputLibPath + pathSep + "Retail");
            tabButton = new TabButton();
            tabButton.setId(MenuManager.INPUTS);
            tabButton.setLabel(rb.getString("Inputs.txt"));
            tabButton.setButtonType(4);
            tabButton.setURL(request.getContextPath()+"/"+ Config.getUrl("Input_Data") + "&libname=" + retailLibName + "&task_key=" +MenuManager.INPUTS + "&menu_key=" + "Retail_Data");
            _tabButtons.put(MenuManager.INPUTS, tabButton);
            tabButton = new TabButton();
            tabButton.setId(MenuManager.RESULTS);
            tabButton.setLabel(rb.getString("Results.txt"));
            tabButton.setButtonType(4);
            tabButton.setURL(request.getContextPath() +"/"+Config.getUrl("Analysis_Results") + "&task_key=" +MenuManager.RESULTS + "&menu_key=" + "Analysis_Results");
            _tabButtons.put(MenuManager.RESULTS, tabButton);
            tabButton = new TabButton();
            tabButton.setId(MenuManager.REPORT_SUBMITION);
            tabButton.setLabel(rb.getString("ReportSubmition.txt"));
            tabButton.setButtonType(4);
            tabButton.setURL(request.getContextPath()+"/" + Config.getUrl("Report_Submission")  + "task_key=" +MenuManager.REPORT_SUBMITION+"&menu_key="+EDIT_ACTIONABLES);
            _tabButtons.put(MenuManager.REPORT_SUBMITION, tabButton);
            
            tabButton = new TabButton();
            tabButton.setId(MenuManager.EDIT_DATASET);
            tabButton.setLabel(rb.getString("EditDataset.txt"));
            tabButton.setButtonType(4);
            tabButton.setURL(request.getContextPath()+"/" + Config.getUrl("Edit_Dataset")  + "task_key=" +MenuManager.EDIT_DATASET+"&menu_key="+EDIT_ACTIONABLES);
            // The Edit Dataset button is built for every config set but stored only for USFINAL;
            // otherwise the map has no entry under that key.
            if(crSession.get("wizUserOptsConfigSet").toString().equalsIgnoreCase("USFINAL")){
            	_tabButtons.put(MenuManager.EDIT_DATASET, tabButton);
            }   
        }
		
    }
	
	/**
	 * Tab bar stored by the latest getFrom call for this session.
	 */
	public TabMenu getMenu() {
        return _tabMenu;
    }
	
    private void setMenu(TabMenu tabMenu) {
    	_tabMenu = tabMenu;
    }


	/**
	 * @return _simpleMenuBar
	 */
	public SimpleMenuBar getSimpleMenuBar() 
	{
		// Secondary bar stored by the latest getFrom call.
		return _simpleMenuBar;
	}
	/**
	 * @return _propertiesSimpleMenuBar
	 */
	public SimpleMenuBar getPropertiesSimpleMenuBar() 
	{
		return _propertiesSimpleMenuBar;
	}
	
	public void setSimpleMenuBar(SimpleMenuBar simpleMenuBar)  
	{
		_simpleMenuBar =  simpleMenuBar;
	}
	
	public void setPropertiesSimpleMenuBar(SimpleMenuBar propertiesSimpleMenuBar)  
	{
		_propertiesSimpleMenuBar =  propertiesSimpleMenuBar;
	}
	
	
	/**
	 * Needs a tab menu set first. It looks up the shared button by task key, so ANALYSIS_LOG and
	 * ANALYSIS_DIAGNOSTICS activate the Analysis tab.
	 */
	public void setActiveButton(String buttonId) {
        _tabMenu.setActiveTab((TabButton) _tabButtons.get(buttonId));
    }
	
	
    /**
     * Used by getFrom to pick the buttons for the new tab menu.
     */
    private Map getTabButtons() {
        return _tabButtons;
    }

	public SimpleMenuBar getRundtSimpleMenuBar() {
		
		// Run date bar stored by the latest getFrom call.
		return _rundtSimpleMenuBar;
	}

	public void setRundtSimpleMenuBar(SimpleMenuBar rundtSimpleMenuBar) {
		this._rundtSimpleMenuBar=rundtSimpleMenuBar;
		
	}

    
}
