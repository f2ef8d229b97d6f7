/*
 * Builds the navigation for each page of the credit-risk web app: a top tab menu, a secondary menu
 * bar for the current task, a run-date bar and a properties bar. One MenuManager is cached per
 * CreditRiskSession, and its tab buttons are built once by init and then reused. Each call to
 * getFrom rebuilds the tab menu from the user's roles and master mode, then picks the secondary
 * bar from the task_key and menu_key request parameters. The results are kept in fields that the
 * getters return until the next getFrom call overwrites them, so setMenu must run before any
 * setActiveButton call.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.html.TabButton;
import com.ralnoro.servlet.tbeans.html.TabMenu;
import com.ralnoro.servlet.tbeans.menus.menubar.html.SimpleMenuBar;
import com.ralnoro.servlet.tbeans.menus.model.MenuBarItem;
import com.ralnoro.servlet.tbeans.menus.model.PopupMenuItem;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class MenuManager {

    static Logger log = Logger.getLogger(MenuManager.class);

    // Menu buttons
    public static final String RESULTS = "Results";
    /**
     * Each of these values, RESULTS included, is used as a task_key request value, as a key in
     * _tabButtons and as the id of the matching tab button.
     */
    public static final String INPUTS = "Inputs";
    public static final String ANALYSIS = "Analysis";
    /**
     * Maps to the Analysis tab button, so a logs page highlights the Analysis tab.
     */
    public static final String ANALYSIS_LOG="AnalysisLogs";
    /**
     * Like ANALYSIS_LOG, this key shares the Analysis button; a request must send exactly this
     * string as task_key to reach the diagnostics bar.
     */
    public static final String ANALYSIS_DIAGNOSTICS="AnalysisDiagnositcs";
    public static final String REPORT_SUBMITION="ReportSubmition";
    public static final String EDIT_DATASET = "EditDataset";
    public static final String EDIT_ACTIONABLES="Actionables";

    /**
     * Rebuilt on every getFrom call and null until the first one; setActiveButton relies on it
     * being set.
     */
    private TabMenu _tabMenu;
    /**
     * Maps the task constants to TabButton objects; built once per session by buildPrimarymenu,
     * with three keys sharing one Analysis button.
     */
    private Map _tabButtons;
    /**
     * The secondary bar for the current task_key, or the default bar when no branch in getFrom
     * matches.
     */
    private SimpleMenuBar _simpleMenuBar;
    /**
     * The bar holding the single Properties (user preferences) item, rebuilt each request.
     */
    private SimpleMenuBar _propertiesSimpleMenuBar;
    /**
     * The bar showing the portfolio run date, rebuilt each request.
     */
    private SimpleMenuBar _rundtSimpleMenuBar;

    /**
     * Gets a MenuManager used to get the top level menu("tab menu") and items
     * 
     * @param request
     *            The current request
     * @return The MenuManager
     * @throws Exception
     */
    public static MenuManager getFrom(HttpServletRequest request) throws Exception {

        log.debug("com.ralnoro.ets.creditrisk.MenuManager.getFrom()...START");

        // Gets the CreditRiskSession
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        // Every label below comes from this bundle, so a missing key throws
        // MissingResourceException and no menu is returned.
        ResourceBundle rb = crSession.getRB();

        // Gets the current menu manager ,create one if needed & add to the session
        MenuManager menuManager = (MenuManager) crSession.get(MenuManager.class.getName());
        // Only the first request of a session creates and initialises a manager, so the tab
        // buttons and their URLs are fixed for that session, including the retail library and
        // config set chosen at that time.
        if (menuManager == null) {
            menuManager = new MenuManager();
            menuManager.init(crSession, request);
            // Stored only after init succeeds, so if init throws, nothing is cached and the next
            // request tries again.
            crSession.put(MenuManager.class.getName(), menuManager);
        }

        // Add menu buttons to the tab menu
        TabMenu tabMenu = new TabMenu();
        tabMenu.setLook("Banner");
        tabMenu.setId("criskmTabMenu");

        boolean isMasterMode = crSession.getMasterMode();
        
        SecurityManager securityManager=crSession.getSecurityManager();
        UserContextInterface user=securityManager.getLoggedInUser();
        boolean isAnalyst=securityManager.isUserInRole(securityManager.getAnalystAuthGroupName(), user);
        boolean isAdmin=securityManager.isUserInRole(securityManager.getAdminAuthGroupName(), user);

        Map tabButtons = menuManager.getTabButtons();
        
        // Admins always see Analysis; anyone else needs the analyst role and must be outside
        // master mode. For example, an analyst in master mode gets false, an admin in master mode
        // gets true, and a user in neither role gets false.
        boolean isAnalysisVisible=(isAdmin?true: !isMasterMode && isAnalyst);
        if (isAnalysisVisible) {
            // The order of the adds sets the tab order: Analysis if visible, then Inputs and
            // Results (always shown), then Report Submission and Edit Dataset.
            tabMenu.add((TabButton) tabButtons.get(ANALYSIS));
        }
        tabMenu.add((TabButton) tabButtons.get(INPUTS));
        tabMenu.add((TabButton) tabButtons.get(RESULTS));
        
        // Visibility plus master mode can only be true for an admin, because a non-admin loses
        // visibility in master mode, so only admins in master mode get this tab.
        if(isAnalysisVisible) {
            if(isMasterMode) {
                tabMenu.add((TabButton) tabButtons.get(REPORT_SUBMITION));
            }
        }
        // The wizard config set value may be absent; it stays null then, and the case-insensitive
        // USFINAL checks below are false for null.
        Object userOptionsConfigWizObj = crSession.get("wizUserOptsConfigSet");
        String userOptionsConfigWiz = (userOptionsConfigWizObj != null) ? userOptionsConfigWizObj.toString() : null;
        log.debug("com.ralnoro.ets.creditrisk.MenuManager.getFrom(request)..userOptionsConfigWiz "+userOptionsConfigWiz);
        if(isAnalysisVisible) {
            if(isMasterMode) {
                if("USFINAL".equalsIgnoreCase(userOptionsConfigWiz)) {
                    tabMenu.add((TabButton) tabButtons.get(EDIT_DATASET));
                }
            }
        }

        // Must come before the setActiveButton calls below, which mark a tab on this new menu.
        menuManager.setMenu(tabMenu);

        
        // Set the simple menu bar for the active menu item.
        // get the current task_key and menu_key from the request
        String taskIdStr = request.getParameter("task_key");
        String menuKey   = request.getParameter("menu_key");
        // Read here only for the debug log.
        String selectedConfigSet = (crSession.getUserOptionsManager().getConfigSetSelected());
        SimpleMenuBar simpleMenuBar = null;
        log.debug("MenuManager.getFrom(request)..[task_key=" + taskIdStr + ",menu_key=" + menuKey + ",selectedConfigSet=" + selectedConfigSet + "]");

        // Each item's URL carries the same task_key and its own menu_key, so following it brings
        // the next request back into this branch with that item selected. For example,
        // menu_key=Internal_Report_Results selects the third of the five items.
        if (RESULTS.equals(taskIdStr)) {
            // Results
            menuManager.setActiveButton(taskIdStr);
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
            List menuItems = new ArrayList();
            MenuBarItem menuBarItem1 = new MenuBarItem();
            menuBarItem1.setText(rb.getString("Analysis_Results.txt"));
            // The parameters are appended starting with '&', so the configured URL must already
            // contain a query string.
            menuBarItem1.setUrl(Config.getUrl("Analysis_Results") + "&task_key=" + RESULTS + "&menu_key=" + "Analysis_Results");
            if ("Analysis_Results".equals(menuKey)) {
                menuBarItem1.setSelected(true);
            }
            menuItems.add(menuBarItem1);

            MenuBarItem menuBarItemResultsRiskRepository = new MenuBarItem();
            menuBarItemResultsRiskRepository.setText(rb.getString("Analysis_Risk_Repository_Results.txt"));
            menuBarItemResultsRiskRepository.setUrl(Config.getUrl("Analysis_Risk_Repository_Results") + "&task_key=" + RESULTS + "&menu_key="
                    + "Analysis_Risk_Repository_Results");
            if ("Analysis_Risk_Repository_Results".equals(menuKey)) {
                menuBarItemResultsRiskRepository.setSelected(true);
            }
            menuItems.add(menuBarItemResultsRiskRepository);

            MenuBarItem menuBarItemInternalReports = new MenuBarItem();
            menuBarItemInternalReports.setText(rb.getString("Internal_Report_Results.txt"));
            menuBarItemInternalReports.setUrl(Config.getUrl("Internal_Report_Results") + "&task_key=" + RESULTS + "&menu_key=" + "Internal_Report_Results");
            if ("Internal_Report_Results".equals(menuKey)) {
                menuBarItemInternalReports.setSelected(true);
            }
            menuItems.add(menuBarItemInternalReports);

            //Regulatory report respository
            MenuBarItem menuBarItemRegulatoryReports = new MenuBarItem();
            menuBarItemRegulatoryReports.setText(rb.getString("Regulatory_Report_Results.txt"));
            menuBarItemRegulatoryReports.setUrl(Config.getUrl("Regulatory_Reports") + "&task_key=" + RESULTS + "&menu_key=" + "Regulatory_Reports");
            if ("Regulatory_Reports".equals(menuKey)) {
                menuBarItemRegulatoryReports.setSelected(true);
            }
            menuItems.add(menuBarItemRegulatoryReports);

            MenuBarItem menuBarItem4 = new MenuBarItem();
            menuBarItem4.setText(rb.getString("Adhoc_Reporting.txt"));
            // This item uses a fixed relative JSP path instead of a configured URL.
            menuBarItem4.setUrl("jsp/web_report.jsp?task_key=" + RESULTS + "&menu_key=" + "Adhoc_Reporting");
            if ("Adhoc_Reporting".equals(menuKey)) {
                menuBarItem4.setSelected(true);
            }
            menuItems.add(menuBarItem4);
            simpleMenuBar.setModel(menuItems);
        } else if (INPUTS.equals(taskIdStr)) {
            // Inputs

            menuManager.setActiveButton(taskIdStr);
            // Resolves five input library names through a workspace connection on every Inputs
            // request and passes each one as the libname parameter of the shared Input_Data URL.
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
            List menuItems = new ArrayList();

            // The connection is closed only after all five library names have been resolved and
            // the model is set.
            WorkspaceConnection workspaceConnection = crSession.getCrmbConnectionManager().getWorkspaceConnection();
            WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService();

            String inputLibPath=crSession.getPathForPermLibName("RD_INPUT", workspace);
            String pathSep=Config.get("criskm.lib.pathsep");
            // Example: with path /in, separator / and config set US, this gives /in/US, and Retail
            // resolves from /in/US/Retail.
            String inputLibLocn=(inputLibPath + pathSep + crSession.getUserOptionsManager().getConfigSetSelected());
            String inputDataUrl=Config.getUrl("Input_Data");
            String retailLibName =crSession.getDynLibNameForPath(inputLibLocn + pathSep + "Retail", workspaceConnection);
            String equityLibName =crSession.getDynLibNameForPath(inputLibLocn + pathSep + "Equity", workspaceConnection);
            String wholesaleLibName =crSession.getDynLibNameForPath(inputLibLocn + pathSep + "Wholesale", workspaceConnection);
            String securitizationLibName =crSession.getDynLibNameForPath(inputLibLocn + pathSep + "Securitization", workspaceConnection);
            // Unlike the four data libraries, Configuration sits directly under the RD_INPUT path,
            // for example /in/Configuration, outside the config-set folder.
            String configurationLibName =crSession.getDynLibNameForPath(inputLibPath + pathSep + "Configuration", workspaceConnection);
            log.debug("MenuManager.getFrom(request)..[retailLibName=" + retailLibName + ", equityLibName=" + equityLibName + ", wholesaleLibName=" + wholesaleLibName + ",securitizationLibName"+securitizationLibName+",configurationLibName="+configurationLibName+"]");

            MenuBarItem menuBarRetail = new MenuBarItem();
            menuBarRetail.setText(rb.getString("Retail_Data.txt"));
            menuBarRetail.setUrl(inputDataUrl + "&libname=" + retailLibName + "&task_key=" + INPUTS + "&menu_key=" + "Retail_Data");
            if ("Retail_Data".equals(menuKey)) {
                menuBarRetail.setSelected(true);
            }
            menuItems.add(menuBarRetail);

            MenuBarItem menuBarItemEquity = new MenuBarItem();
            menuBarItemEquity.setText(rb.getString("Equity_Data.txt"));
            menuBarItemEquity.setUrl(inputDataUrl + "&libname=" + equityLibName + "&task_key=" + INPUTS + "&menu_key=" + "Equity_Data");
            if ("Equity_Data".equals(menuKey)) {
                menuBarItemEquity.setSelected(true);
            }
            menuItems.add(menuBarItemEquity);

            MenuBarItem menuBarItemWholeSale = new MenuBarItem();
            // Only the label changes with the wizard config: USFINAL shows Wholesale_Data, any
            // other value or null shows Sovereign_Corp_data, and menu_key stays Wholesale_Data in
            // both cases.
            if (!"USFINAL".equalsIgnoreCase(userOptionsConfigWiz)) {
                menuBarItemWholeSale.setText(rb.getString("Sovereign_Corp_data.txt"));
            } else {
                menuBarItemWholeSale.setText(rb.getString("Wholesale_Data.txt"));
            }
            menuBarItemWholeSale.setUrl(inputDataUrl + "&libname=" + wholesaleLibName + "&task_key=" + INPUTS + "&menu_key=" + "Wholesale_Data");
            if ("Wholesale_Data".equals(menuKey)) {
                menuBarItemWholeSale.setSelected(true);
            }
            menuItems.add(menuBarItemWholeSale);

            //Securitization
            MenuBarItem menuBarItemSecuritization = new MenuBarItem();
            menuBarItemSecuritization.setText(rb.getString("Securitization_Data.txt"));
            menuBarItemSecuritization.setUrl(inputDataUrl + "&libname=" + securitizationLibName + "&task_key=" + INPUTS + "&menu_key=" + "Securitization_Data");
            if ("Securitization_Data".equals(menuKey)) {
                menuBarItemSecuritization.setSelected(true);
            }
            menuItems.add(menuBarItemSecuritization);

            //Configuration
            MenuBarItem menuBarItem5 = new MenuBarItem();
            menuBarItem5.setText(rb.getString("Config_Data.txt"));
            menuBarItem5.setUrl(inputDataUrl + "&libname=" + configurationLibName + "&task_key=" + INPUTS + "&menu_key=" + "Config_Data");
            if ("Config_Data".equals(menuKey)) {
                menuBarItem5.setSelected(true);
            }
            menuItems.add(menuBarItem5);

            //setting the model
            simpleMenuBar.setModel(menuItems);
            workspaceConnection.close();
        } else if (ANALYSIS.equals(taskIdStr)&& isAnalysisVisible) {
            // Analysis
            menuManager.setActiveButton(taskIdStr);
            // The Analysis task gets a bar with no model set.
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
        } 
        else if(ANALYSIS_DIAGNOSTICS.equals(taskIdStr) && isAnalysisVisible) {
            // Reached only when Analysis is visible; the Analysis button is marked active because
            // this key shares it.
            menuManager.setActiveButton(taskIdStr);
            simpleMenuBar=new SimpleMenuBar("SimpleMenuBar_"+taskIdStr);
            menuKey = request.getParameter("menu_key");
            List menuItems=new ArrayList();
            
          //Represents the ValuationProject menu
            MenuBarItem menuBarValuationProject=new MenuBarItem();
            menuBarValuationProject.setText(rb.getString("Valuation_Project_menu.txt"));
            menuBarValuationProject.setUrl(Config.getUrl("Valuation_Project") + "&task_key=" + ANALYSIS_DIAGNOSTICS + "&menu_key=" + "Valuation_Project");
            if("Valuation_Project".equals(menuKey)){
                menuBarValuationProject.setSelected(true);
            }
            
            menuItems.add(menuBarValuationProject);
            
          //Represents the Regulatory Calculation menu
            MenuBarItem menuBarRegCalculation=new MenuBarItem();
            menuBarRegCalculation.setText(rb.getString("Regulatory_calculation_menu.txt"));
            menuBarRegCalculation.setUrl(Config.getUrl("Regulatory_Calculation") + "&task_key=" + ANALYSIS_DIAGNOSTICS + "&menu_key="+"Regulatory_Calculation");
            if("Regulatory_Calculation".equals(menuKey)){
                menuBarRegCalculation.setSelected(true);
            }
            
            menuItems.add(menuBarRegCalculation);
            
            simpleMenuBar.setModel(menuItems);
            
        }else if(ANALYSIS_LOG.equals(taskIdStr) && isAnalysisVisible){
            // Logs
            menuManager.setActiveButton(taskIdStr);
            // These items call page JavaScript instead of navigating, so the page showing this bar
            // must define the three display functions; the selected item comes from menu_key
            // Error_logs, Warning_logs or Complete_logs.
            simpleMenuBar=new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
            List menuItems=new ArrayList();

            // Setting the navigations
            MenuBarItem menuBarItem1 = new MenuBarItem();
            menuBarItem1.setText(rb.getString("Errors_menu.txt"));
            menuBarItem1.setJavascript("displayOnlyErrors();");
            // Without braces, only the setSelected line depends on the check; the item is always
            // added.
            if("Error_logs".equals(menuKey))
                menuBarItem1.setSelected(true);
            menuItems.add(menuBarItem1);
            MenuBarItem menuBarItem2 = new MenuBarItem();
            menuBarItem2.setText(rb.getString("Warnings_menu.txt"));
            menuBarItem2.setJavascript("displayOnlyWarnings();");
            if("Warning_logs".equals(menuKey))
                menuBarItem2.setSelected(true);

            menuItems.add(menuBarItem2);
            MenuBarItem menuBarItem3 = new MenuBarItem();
            menuBarItem3.setText(rb.getString("Complete_log_menu.txt"));
            menuBarItem3.setJavascript("displayAllLines();");
            if("Complete_logs".equals(menuKey))
                menuBarItem3.setSelected(true);
            menuItems.add(menuBarItem3);
            simpleMenuBar.setModel(menuItems);
        }else if(REPORT_SUBMITION.equals(taskIdStr)&&isAnalysisVisible) {
            //ReportSubmition 
            menuManager.setActiveButton(taskIdStr);
            // Report submission shows an empty bar.
            simpleMenuBar=new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
            List menuItems=new ArrayList();
            simpleMenuBar.setModel(menuItems);
        }else if(EDIT_DATASET.equals(taskIdStr)) {
            // Unlike the Analysis-related branches, this one does not check visibility, so the
            // Edit Dataset button is marked active whenever task_key asks for it.
            menuManager.setActiveButton(taskIdStr);
            simpleMenuBar=new SimpleMenuBar("SimpleMenuBar_"+taskIdStr);
        }
        
        // Covers a missing or unknown task_key, and the Analysis-related keys when the user may
        // not see Analysis.
        if (simpleMenuBar == null) {
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_Default");
        }
        // save the simple menu bar to the menu_manager
        menuManager.setSimpleMenuBar(simpleMenuBar);
        
        // Built on every request so the run date shown follows the project info that the user
        // options manager currently returns.
        SimpleMenuBar rundtSimpleMenuBar = new SimpleMenuBar("SimpleMenuBar_RunDate");
        List menuItems1 = new ArrayList();
        UserOptionsManager userOptsManager = crSession.getUserOptionsManager();
        MenuBarItem menuBarItemPortFolioDate = new MenuBarItem();
        // The item text is an HTML fragment made of the bundle label, a space and the RUNDATE
        // value.
        menuBarItemPortFolioDate.setText("<span class=\'.SecondaryTabButtonRollover SPAN\'>" +
                                          rb.getString("Porfolio_To_Date.txt")+ " " +
                                          userOptsManager.select_projectInfo("RUNDATE")+
                                          "<span>"    );
        menuItems1.add(menuBarItemPortFolioDate);
        rundtSimpleMenuBar.setModel(menuItems1);
        menuManager.setRundtSimpleMenuBar(rundtSimpleMenuBar);
        
        
        
        // Set the simple menu bar to get & modify properties,ie: user preferences
        SimpleMenuBar propertiesSimpleMenuBar = new SimpleMenuBar("SimpleMenuBar_Properties");
        List menuItems = new ArrayList();
        // Each request gets a fresh single-item bar, so its disabled or selected state never
        // carries over from earlier pages.
        MenuBarItem menuBarItem1 = new MenuBarItem();
        menuBarItem1.setId("profileSettings");
        // The script gives the rendered element the id and name profileSettings.
        menuBarItem1.setJavascript("this.id='profileSettings';this.name='profileSettings'");
        menuBarItem1.setText(rb.getString("Properties.txt"));
        // disableProperties=yes disables the item and leaves it without a URL; otherwise it links
        // to the preferences page.
        if("yes".equals(request.getParameter("disableProperties"))) {
           menuBarItem1.setDisabled(true);
        }
        else {
           // task_key=Profile matches no branch above, so the preferences page gets the default
           // secondary bar and no active tab.
           menuBarItem1.setUrl(request.getContextPath()+"/"+Config.getUrl("Edit_User_Preferences")
                  +"&task_key="+ "Profile" + "&menu_key=" + "Edit_User_Preferences");
            if ("Edit_User_Preferences".equals(menuKey)) {
               menuBarItem1.setSelected(true);
           }
        }
        menuItems.add(menuBarItem1);
        propertiesSimpleMenuBar.setModel(menuItems);

        // save the simple menu bar to the menu_manager
        menuManager.setPropertiesSimpleMenuBar(propertiesSimpleMenuBar);

        // done
        log.debug("> getFrom()");
        // The getters now return the menu and bars built for this request.
        return menuManager;
    }

    private static List getStatusPopupModel(CreditRiskSession crSession) {
        ResourceBundle rb = crSession.getRB();
        List model = new ArrayList();
        PopupMenuItem item1 = new PopupMenuItem();
        item1.setText(rb.getString("View_Logs.txt"));
        item1.setUrl(Config.getUrl("View_Logs") + "&task_key=" + ANALYSIS + "&menu_key=" + "View_Logs");
        model.add(item1);

        PopupMenuItem item2 = new PopupMenuItem();
        item2.setText(rb.getString("Scenario_Run_Status.txt"));
        item2.setUrl(Config.getUrl("Scenario_Run_Status") + "&task_key=" + ANALYSIS + "&menu_key=" + "Scenario_Run_Status");
        model.add(item2);
        return model;
    }

    private static List getReportsPopupModel(CreditRiskSession crSession) {
        ResourceBundle rb = crSession.getRB();
        List model = new ArrayList();
        PopupMenuItem item1 = new PopupMenuItem();
        item1.setText(rb.getString("Project_Reports.txt"));
        item1.setUrl(Config.getUrl("Project_Reports") + "&task_key=" + RESULTS + "&menu_key=" + "Project_Reports");
        model.add(item1);

        PopupMenuItem item2 = new PopupMenuItem();
        item2.setText(rb.getString("Regulatory_Reports.txt"));
        item2.setUrl(Config.getUrl("Regulatory_Reports") + "&task_key=" + RESULTS + "&menu_key=" + "Regulatory_Reports");
        model.add(item2);

        PopupMenuItem item3 = new PopupMenuItem();
        item3.setText(rb.getString("Historical_Reports.txt"));
        item3.setUrl(Config.getUrl("Historical_Reports") + "&task_key=" + RESULTS + "&menu_key=" + "Historical_Reports");
        model.add(item3);

        return model;
    }

    /**
     * Constructor for MenuManager
     */
    private MenuManager() {
        log.debug("< MenuManager()");
        // Kept null until getFrom calls setMenu; a setActiveButton call before that would throw a
        // NullPointerException.
        this._tabMenu = null;
        log.debug("> MenuManager()");
    }

    /**
     * Init this.
     * 
     * @param crSession
     * @param request
     * @throws Exception
     */
    public void init(CreditRiskSession crSession, HttpServletRequest request) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.MenuManager.init(crSession, request)..START");
        // Safe to call again, because buildPrimarymenu builds the buttons only when the map is
        // still null.
        buildPrimarymenu(crSession, request);
        log.debug("com.ralnoro.ets.creditrisk.MenuManager.init()...END");
    }

    /**
     * Builds the primary menu for the webapp
     * 
     * @param crSession
     * @param request
     * @throws Exception
     */
    private void buildPrimarymenu(CreditRiskSession crSession, HttpServletRequest request) throws Exception {
        log.debug("com.ralnoro.ets.creditrisk.MenuManager.buildPrimarymenu()...START");
        
        // This guard builds the buttons only once per manager, and getFrom caches one manager per
        // session.
        if (this._tabButtons == null) {
            this._tabButtons = new HashMap();
            ResourceBundle rb = crSession.getRB();
            TabButton tabButton = null;
            String urlStr = null;
            String retailLibName = null;

            tabButton = new TabButton();
            tabButton.setId(ANALYSIS);
            tabButton.setLabel(rb.getString("Analysis.txt"));
            tabButton.setButtonType(4);
            // Tab URLs start with the context path, unlike the menu bar item URLs, which are
            // relative.
            urlStr = request.getContextPath() + "/" + Config.getUrl("Scenarios") + "&task_key=" + ANALYSIS + "&menu_key=" + "Scenarios";
            log.debug("com.ralnoro.ets.creditrisk.MenuManager.buildPrimarymenu(crSession, request)..urlStr=" + urlStr);
            tabButton.setURL(urlStr);
            this._tabButtons.put(ANALYSIS, tabButton);

            // One object is stored under three keys; only the ANALYSIS entry is added to the tab
            // menu, but setActiveButton with a logs or diagnostics key still marks that same tab.
            this._tabButtons.put(ANALYSIS_LOG, tabButton); // pointing to the same button
            this._tabButtons.put(ANALYSIS_DIAGNOSTICS, tabButton); // pointing to the same button
            
            // find the retail input lib name
            WorkspaceConnection workspaceConnection = crSession.getCrmbConnectionManager().getWorkspaceConnection();
            WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService();

            String inputLibPath = crSession.getCrmbConnectionManager().getPathForPermLibName("RD_INPUT", workspace);
            String pathSep = Config.get("criskm.lib.pathsep");
            String inputLibLocn = (inputLibPath + pathSep + crSession.getUserOptionsManager().getConfigSetSelected());
            retailLibName = crSession.getDynLibNameForPath(inputLibLocn + pathSep + "Retail", workspaceConnection);
            log.debug("MenuManager.buildPrimarymenu(crSession, request)..retailLibName=" + retailLibName);

            tabButton = new TabButton();
            tabButton.setId(INPUTS);
            tabButton.setLabel(rb.getString("Inputs.txt"));
            tabButton.setButtonType(4);
            // Uses the same libname and menu_key as the Retail item in getFrom, so clicking the
            // Inputs tab lands on Retail data with that item selected.
            tabButton.setURL(request.getContextPath() + "/" + Config.getUrl("Input_Data") + "&libname=" + retailLibName + "&task_key=" + INPUTS
                    + "&menu_key=" + "Retail_Data");
            this._tabButtons.put(INPUTS, tabButton);

            tabButton = new TabButton();
            tabButton.setId(RESULTS);
            tabButton.setLabel(rb.getString("Results.txt"));
            tabButton.setButtonType(4);
            // Lands on the first Results item, Analysis_Results, which is then selected.
            tabButton.setURL(request.getContextPath() + "/" + Config.getUrl("Analysis_Results") + "&task_key=" + RESULTS + "&menu_key="
                    + "Analysis_Results");
            this._tabButtons.put(RESULTS, tabButton);
            
            //Report submition button is shown only in master mode
            tabButton = new TabButton();
            tabButton.setId(REPORT_SUBMITION);
            tabButton.setLabel(rb.getString("ReportSubmition.txt"));
            tabButton.setButtonType(4);
            tabButton.setURL(request.getContextPath() + "/" + Config.getUrl("Report_Submission") + "task_key=" + REPORT_SUBMITION
                    + "&menu_key=Actionables");
            this._tabButtons.put(REPORT_SUBMITION, tabButton);
            
            // Edit DataSet button only for US FINAL config
            tabButton = new TabButton();
            tabButton.setId(EDIT_DATASET);
            tabButton.setLabel(rb.getString("EditDataset.txt"));
            tabButton.setButtonType(4);
            tabButton.setURL(request.getContextPath() + "/" + Config.getUrl("Edit_Dataset") + "task_key=" + EDIT_DATASET
                    + "&menu_key=Actionables");
            Object useroptionsConfigWizObj = crSession.get("wizUserOptsConfigSet");
            // Only logged here; the USFINAL check that shows this tab runs in getFrom on each
            // request.
            String useroptionsConfigWiz = (useroptionsConfigWizObj != null) ? useroptionsConfigWizObj.toString() : null;
            log.debug("com.ralnoro.ets.creditrisk.MenuManager.buildPrimarymenu(crSession, request)..useroptionsConfigWiz=" + useroptionsConfigWiz);
            this._tabButtons.put(EDIT_DATASET, tabButton);
            workspaceConnection.close();
        }
        
        log.debug("com.ralnoro.ets.creditrisk.MenuManager.buildPrimarymenu()...END ");
    }

    public TabMenu getMenu() {
        // Returns the tab menu from the most recent getFrom call, or null before the first one.
        return this._tabMenu;
    }

    private void setMenu(TabMenu tabMenu) {
        this._tabMenu = tabMenu;
    }

    public SimpleMenuBar getSimpleMenuBar() {
        return this._simpleMenuBar;
    }

    public SimpleMenuBar getPropertiesSimpleMenuBar() {
        return this._propertiesSimpleMenuBar;
    }

    public void setSimpleMenuBar(SimpleMenuBar simpleMenuBar) {
        this._simpleMenuBar = simpleMenuBar;
    }

    public void setPropertiesSimpleMenuBar(SimpleMenuBar propertiesSimpleMenuBar) {
        this._propertiesSimpleMenuBar = propertiesSimpleMenuBar;
    }

    /**
     * Set the active button based on the buttonId
     * 
     * @param buttonId
     *            An input button Id
     */
    public void setActiveButton(String buttonId) {
        // Needs init to have filled the map and getFrom to have set the menu; an id that is not in
        // the map passes null to setActiveTab.
        this._tabMenu.setActiveTab((TabButton) this._tabButtons.get(buttonId));
    }

    private Map getTabButtons() {
        // Gives getFrom the shared per-session button map, so the buttons added to each new
        // TabMenu are the same objects every time.
        return this._tabButtons;
    }
    public SimpleMenuBar getRundtSimpleMenuBar() {
        // Holds the run-date bar from the latest getFrom call, or null before the first one.
        return this._rundtSimpleMenuBar;
    }

    public void setRundtSimpleMenuBar(SimpleMenuBar simpleMenuBar) {
        this._rundtSimpleMenuBar = simpleMenuBar;
    }
}
