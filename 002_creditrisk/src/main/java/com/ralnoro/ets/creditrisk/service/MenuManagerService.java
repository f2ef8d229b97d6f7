/*
 * Builds the navigation menus for one user session: a top tab bar of tasks, a sub-menu bar for the
 * task named by the request's task_key parameter, a run-date bar and a properties bar.
 * configureMenu drives everything: it reloads the resource bundle, rebuilds the tab-button map
 * through init, picks tabs from the user's role, mode and config set, then builds the matching
 * sub-menu. It stores itself in the session under menuManagerService, and the getters then hand
 * the tab menu and the three bars to whatever renders them. The Inputs paths open a workspace
 * connection, resolve input library names, assign library references only to names starting with
 * CRSK, and close the connection in a finally block. Labels and most URLs come from the resource
 * bundle, so a missing key throws from getString unless it falls inside one of the guarded try
 * blocks.
 */
package com.ralnoro.ets.creditrisk.service;

import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;
import com.ralnoro.servlet.tbeans.html.TabButton;
import com.ralnoro.servlet.tbeans.html.TabMenu;
import com.ralnoro.servlet.tbeans.menus.menubar.html.SimpleMenuBar;
import com.ralnoro.servlet.tbeans.menus.model.MenuBarItem;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;

/**
 * Spring session scope gives each HTTP session its own instance, so the menu fields below hold one
 * user's state between requests; configureMenu also puts the instance into the session itself.
 */
@Scope("session")
public class MenuManagerService {
    /**
     * These collaborators are injected through setters. applicationServiceFacade and
     * sasWIPServicesFacade are used outside any try block, so both must be set before
     * configureMenu runs. iomFileService and workspaceConnectionFactory are used only inside try
     * blocks that log their failures.
     */
    private ApplicationServiceFacade applicationServiceFacade;
    private IOMFileService iomFileService;
	private SASWIPServicesFacade sasWIPServicesFacade;
    private WorkspaceConnectionFactory workspaceConnectionFactory;

    
    /**
     * @param applicationServiceFacade the applicationServiceFacade to set
     */
    public void setApplicationServiceFacade(ApplicationServiceFacade applicationServiceFacade) {
        this.applicationServiceFacade = applicationServiceFacade;
    }

    /**
     * @param sasWIPServicesFacade the sasWIPServicesFacade to set
     */
    public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
		this.sasWIPServicesFacade = sasWIPServicesFacade;
	}

	/**
     * @param iomFileService the iomFileService to set
     */
    public void setIomFileService(IOMFileService iomFileService) {
        this.iomFileService = iomFileService;
    }

    static Logger log = Logger.getLogger(MenuManagerService.class);
    
    /** Indicates the menu item of the results task. */
    public static final String RESULTS = "Results";
    
    /** Indicates the menu item of the inputs task. */
    public static final String INPUTS = "Inputs";
    
    /** Indicates the menu item of the analyze task. */
    public static final String ANALYSIS = "Analysis";
    
    /** Indicates the menu item of the analyze task. */
    public static final String ANALYSIS_LOG = "AnalysisLogs";
    
    /** Indicates the menu item of the analyze task. */
    public static final String ANALYSIS_DIAGNOSTICS = "AnalysisDiagnositcs";
    
    /** Indicates the menu item of the report submission task. */
    public static final String REPORT_SUBMITION = "ReportSubmition";
    
    /**
     * Task key and tab id for dataset editing. buildPrimarymenu registers its button only when the
     * session config set is USFINAL.
     */
    public static final String EDIT_DATASET = "EditDataset";
    
    public static final String EDIT_ACTIONABLES = "Actionables";
    
    /** Contains all top menu buttons. */
    private TabMenu _tabMenu = null;
    
    /** Contains the buttons displayed in the menu. */
    private Map _tabButtons;
    
    /** Contains the simple menu bar visibly displayed beneath the primary
     * application menu. */
    private SimpleMenuBar _simpleMenuBar;
    
	/** Contains the simple menu bar visibly displayed beneath the properties menu. */
    private SimpleMenuBar _propertiesSimpleMenuBar;
    
    /** Contains the simple menu bar that shows the portfolio run date. */
    private SimpleMenuBar _rundtSimpleMenuBar;
    
    /**
     * MenuManagerService.configureMenu(request, response, session)
     * Build the main menu for all tasks and corresponding sub menu items
     * 
     * @param request
     * @param response
     * @param session
     * @return
     * @throws Exception
     */
    public MenuManagerService configureMenu(HttpServletRequest request,
        HttpServletResponse response, HttpSession session) throws Exception {
        
        // Order matters here. The bundle and the tab-button map are rebuilt first. The new TabMenu
        // is stored through setMenu before any setActiveButton call reads _tabMenu. The sub-menu
        // is chosen last, from task_key. The method returns this, the same instance it stores in
        // the session.
        log.debug("MenuManagerService.configureMenu(request, response, session)..START ");
     // Get the resource bundle form session or set if not ready
        ResourceBundle rb = getResourceBundle(request);
        // The instance already in the session is read only for the log line below; this object
        // then replaces it.
        MenuManagerService menuManagerService = (MenuManagerService)session
            .getAttribute("menuManagerService");
        log.debug("MenuManagerService.configureMenu(request, response, session).." + menuManagerService);
        // init rebuilds _tabButtons from scratch on every call and reads the config set as it
        // stands now, before the default config set is stored further down.
        init(session, request);
        // Stored early so the session points at this instance during the build, and stored again
        // at the end once every bar has been replaced.
        session.setAttribute("menuManagerService", this);
        
        // A fresh TabMenu is made on each call. Buttons are added in display order: Analysis when
        // visible, then Inputs and Results, then Report Submission and Edit Dataset when their
        // conditions hold.
        TabMenu tabMenu = new TabMenu();
        tabMenu.setLook("Banner");
        tabMenu.setId("criskmTabMenu");

        //get administrator and user mode to set corresponding menu items
        boolean isMasterMode = applicationServiceFacade.getApplicationManager().isMasterMode();
        boolean isAnalyst =
            applicationServiceFacade.getApplicationManager().isAnalystUser();
        boolean isAdmin =
            applicationServiceFacade.getApplicationManager().isAdminUser();
        log.debug("MenuManagerService.configureMenu() isMasterMode="
            + String.valueOf(isMasterMode) + "; isAdmin=" + String.valueOf(isAdmin) + "; isAnalyst="
            + String.valueOf(isAnalyst));
        
        final Map tabButtons = getTabButtons();

        //Set the Analyze menu to be displayed based on the Administrator, Master and Business User
        boolean isAnalysisVisible = isAdmin || !isMasterMode && isAnalyst;
        // && binds tighter than ||, so visibility is isAdmin || (!isMasterMode && isAnalyst). An
        // admin always sees Analysis, but an analyst sees it only outside master mode. For
        // example, a non-admin analyst in master mode gives false || (false && true) = false.
        log.debug("MenuManagerService.configureMenu() isAnalysisVisible=" + String.valueOf(isAnalysisVisible));
        if(isAnalysisVisible){
            tabMenu.add((TabButton)tabButtons.get(ANALYSIS));
        }
        
        //Adds input and Result Main Tap        
        tabMenu.add((TabButton)tabButtons.get(INPUTS));
        tabMenu.add((TabButton)tabButtons.get(RESULTS));
        
        // Display only Administrator to Display data set menus
           if(isAnalysisVisible && isMasterMode){
               // In master mode isAnalysisVisible reduces to isAdmin, so only an admin in master
               // mode reaches this tab.
               tabMenu.add((TabButton)tabButtons.get(REPORT_SUBMITION));
               
               }
        
           
           //Display based on the Configuration Set
           Object configSessionAttr = session.getAttribute("wizUserOptsConfigSet");
   	 	   Object  userOptionsConfigWizObj  = configSessionAttr;
   	       // A null string means no config set has been chosen yet; the comparison below is
   	       // case-insensitive, so usfinal also matches.
   	       String userOptionsConfigWiz = userOptionsConfigWizObj!=null?userOptionsConfigWizObj.toString():null;
   	       log.debug("MenuManagerService.configureMenu() userOptionsConfigWiz is ="+userOptionsConfigWiz);
   	       // Modify Edit Dataset Actionable menu will not  to be displayed based on the regulatory context
		 	 if(isAnalysisVisible && isMasterMode){
		 	 // buildPrimarymenu registered this button under the same USFINAL test on the same
		 	 // session attribute earlier in this call, so the lookup matches the one it stored.
		 	 if("USFINAL".equalsIgnoreCase(userOptionsConfigWiz)){
		 	TabButton editDataSetTabButton = (TabButton)tabButtons.get(EDIT_DATASET);
           tabMenu.add(editDataSetTabButton);
		 	 }
		 
		 }
           
           
        tabMenu.setRequest(request);
        tabMenu.setResponse(response);
        // setMenu must come before the branches below, because each setActiveButton call
        // dereferences _tabMenu.
        setMenu(tabMenu);
        
        //get request Parameter
        String taskIdStr = request.getParameter("task_key");
        String menuKey = request.getParameter("menu_key");
     // Default the config set when none is selected yet
        String selectedConfigSet = userOptionsConfigWiz;
        // With no config set in the session, the bundle value config.set.crd4 becomes the default
        // and is saved for later requests and later init calls. The tab choices above still saw
        // the null value during this request.
        if (selectedConfigSet == null) {
            selectedConfigSet = rb.getString("config.set.crd4");
            session.setAttribute("wizUserOptsConfigSet", selectedConfigSet);
        }
        
      //Build the subMenu based on the selected task
        // Admin and Analyst can view this analysis task items        	
        SimpleMenuBar simpleMenuBar = null ;
        log.debug("MenuManagerService.configureMenu() [task_key="+taskIdStr+",menu_key="+menuKey+",selectedConfigSet="+selectedConfigSet+"]");
        
         
        
      //build the results task and sub menus
        if (RESULTS.equalsIgnoreCase(taskIdStr)) {
            // Results is matched ignoring case, so task_key=results lands here; the other task
            // keys must match exactly. The key passed to setActiveButton is the raw parameter.
            setActiveButton(taskIdStr);
            // Each sub-menu bar is named SimpleMenuBar_ plus the raw task key, so task_key=Results
            // gives SimpleMenuBar_Results.
            simpleMenuBar =
                new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
            List menuItems = new ArrayList();
            MenuBarItem menuBarItem1 = new MenuBarItem();
            menuBarItem1.setText(
                rb.getString("Analysis_Results.txt"));
            // Each item URL appends task_key and menu_key to a bundle base URL. Clicking it
            // therefore makes the next request rebuild this same sub-menu, with the clicked item
            // marked selected by the exact menu_key test below. For example, the base URL plus
            // &task_key=Results&menu_key=Analysis_Results.
            menuBarItem1.setUrl(
                rb.getString("Analysis_Results") + "&task_key=" + RESULTS + "&menu_key="
                    + "Analysis_Results");
            if ("Analysis_Results".equals(menuKey)) {
                menuBarItem1.setSelected(true);
            }
            menuItems.add(menuBarItem1);
            
            
            
            // Results Menu item for risk Repository
            MenuBarItem menuBarItemResultsRiskRepository = new MenuBarItem();
            menuBarItemResultsRiskRepository.setText(
                rb.getString("Analysis_Risk_Repository_Results.txt")
                );
            menuBarItemResultsRiskRepository.setUrl(
                rb.getString("Analysis_Risk_Repository_Results") + "&task_key=" + RESULTS + "&menu_key="
                    + "Analysis_Risk_Repository_Results");
            if ("Analysis_Risk_Repository_Results".equals(menuKey)) {
                menuBarItemResultsRiskRepository.setSelected(true);
            }
            menuItems.add(menuBarItemResultsRiskRepository);
            
            // Results menu item for internal reports  
            MenuBarItem menuBarItemInternalReports= new MenuBarItem();
            menuBarItemInternalReports.setText( rb.getString("Internal_Report_Results.txt"));
            menuBarItemInternalReports.setUrl(
            		rb.getString("Internal_Report_Results") + "&task_key=" + RESULTS + "&menu_key="
                            + "Internal_Report_Results");
            if ("Internal_Report_Results".equals(menuKey)) {
            	menuBarItemInternalReports.setSelected(true);
            }
            menuItems.add(menuBarItemInternalReports);
            
            
            // Results menu item for Regulatory reports 
            MenuBarItem menuBarItemRegulatoryReports= new MenuBarItem();
            // The text comes from Regulatory_Report_Results.txt, while the URL key and the
            // menu_key are Regulatory_Reports, so selection tests against Regulatory_Reports.
            menuBarItemRegulatoryReports.setText( rb.getString("Regulatory_Report_Results.txt"));
            menuBarItemRegulatoryReports.setUrl(
            		rb.getString("Regulatory_Reports") + "&task_key=" + RESULTS + "&menu_key="
                            + "Regulatory_Reports");
            if ("Regulatory_Reports".equals(menuKey)) {
            	menuBarItemRegulatoryReports.setSelected(true);
            }
            menuItems.add(menuBarItemRegulatoryReports);
            
            MenuBarItem menuBarItem4 = new MenuBarItem();
            menuBarItem4.setText(rb.getString("Adhoc_Reporting.txt"));
            // This URL is a fixed relative action rather than a bundle entry, which is why its
            // query starts with ? instead of &.
            menuBarItem4.setUrl(
                "webReport.do?task_key=" + RESULTS + "&menu_key=" + "Adhoc_Reporting");
            if ("Adhoc_Reporting".equals(menuKey)) {
                menuBarItem4.setSelected(true);
            }
            menuItems.add(menuBarItem4);
            
            simpleMenuBar.setModel(menuItems);
            
        } else if (INPUTS.equals(taskIdStr)) {
            setActiveButton(taskIdStr);
            simpleMenuBar =
                new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
            List menuItems = new ArrayList();
            // The separator key is criskm.lib.pathsep here, read through sasWIPServicesFacade;
            // buildInputMenu reads the same key through applicationServiceFacade.
            String pathSep = sasWIPServicesFacade.getProperty(
                    "criskm.lib.pathsep");
            // The regulatory context is the selected config set. It becomes one path level under
            // the RD_INPUT library path.
            String regCtxt = applicationServiceFacade.getSelectedConfigSet(session, rb);
            WorkspaceConnection workspaceConnection = null;
            String inputLibPath = null; 
            String retailLibName = null;
            String equityLibName = null;
            String wholesaleLibName = null;
            String securitizationLibName = null;
            String configurationLibName = null;
            DataServiceInterface dataService = null;
            
            try {
                // A workspace connection is opened for this branch only, and the finally block
                // below closes it whether or not the lookups succeed.
                workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
                WorkspaceServiceInterface worksapceService = workspaceConnection.getWorksapceService();            
                inputLibPath =
                    iomFileService.getPathForPermLibName("RD_INPUT", worksapceService);
                // Example: if RD_INPUT resolves to /data/input, the separator is / and the config
                // set is CRD4, the root becomes /data/input/CRD4, and the Retail folder is
                // /data/input/CRD4/Retail.
                inputLibPath = inputLibPath + pathSep + regCtxt;
                log.debug("MenuManagerService.configureMenu()inputLibPath="+inputLibPath);
                
                // The attribute must hold a Boolean. When it is absent, unboxing in the if throws,
                // and the catch below logs it with every library name still null.
                Boolean masterMode = (Boolean) session.getAttribute("wizUserOptsUserMode");
                String userMode = null;
                if( masterMode )
                    userMode = "master";
                else
                    userMode = "users";
               // Each of the five categories follows the same steps. A library name is resolved
               // for its folder under the input root. A library reference is assigned only when
               // that name starts with CRSK. Names without the prefix still go into the item URLs
               // as they are.
               retailLibName = 
                    HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection ,inputLibPath + pathSep + "Retail", 
                    		userMode, session);
               log.debug("MenuManagerService.configureMenu() retailLibName="+retailLibName);
                // One data service, fetched once, serves all five assignments that follow.
                dataService = worksapceService.getDataService(null);
                if (retailLibName != null && retailLibName.startsWith("CRSK")){
                    iomFileService.assignLibRef(retailLibName, inputLibPath + pathSep + "Retail", dataService);
                }
                equityLibName = 
                    HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection,inputLibPath + pathSep + "Equity", 
                    		userMode, session);
                log.debug("MenuManagerService.configureMenu() equityLibName="+equityLibName);
                if (equityLibName!= null && equityLibName.startsWith("CRSK")){
                    iomFileService.assignLibRef(equityLibName, inputLibPath + pathSep + "Equity", dataService);
                }
                log.debug("MenuManagerService.configureMenu() wholesaleLibName="+wholesaleLibName);
                wholesaleLibName = 
                    HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection,inputLibPath + pathSep + "Wholesale", 
                    		userMode, session);
                if (wholesaleLibName != null && wholesaleLibName.startsWith("CRSK")) {
                    iomFileService.assignLibRef(wholesaleLibName,
                        inputLibPath + pathSep + "Wholesale", dataService);
                }
                log.debug("MenuManagerService.configureMenu() securitizationLibName="+securitizationLibName);
                securitizationLibName = 
                    HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection,inputLibPath + pathSep + "Securitization", 
                    		userMode, session);
                if (securitizationLibName != null && securitizationLibName.startsWith("CRSK")) {
                    iomFileService.assignLibRef(securitizationLibName,
                        inputLibPath + pathSep + "Securitization", dataService);
                }
                log.debug("MenuManagerService.configureMenu() configurationLibName="+configurationLibName);
                configurationLibName = 
                    HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection,inputLibPath + pathSep + "Configuration", 
                    		userMode, session);
                if (configurationLibName != null && configurationLibName.startsWith("CRSK")) {
                    iomFileService.assignLibRef(configurationLibName,
                        inputLibPath + pathSep + "Configuration", dataService);
                }
            } catch(Exception e){
                // Any failure stops the remaining categories. Names already resolved keep their
                // values and the rest stay null, which string concatenation writes as libname=null
                // in the URLs below.
                log.error("MenuManagerService.configureMenu() exception message="+e.getMessage());
            } finally {
                if(workspaceConnection !=null){
                	// The connection is closed here whether or not an exception occurred, so
                	// nothing below may use workspaceConnection or dataService.
                	workspaceConnection.close();
                }
            }
            // Every Inputs item shares the Input_Data base URL and differs only by libname and
            // menu_key.
            String inputDataUrl = rb.getString("Input_Data");
            log.debug("MenuManagerService.configureMenu().."+
            		"[retailLibName="+retailLibName+", equityLibName="+equityLibName+", wholesaleLibName="+wholesaleLibName+
            		",securitizationLibName"+securitizationLibName+
            		",configurationLibName="+configurationLibName+"]");
            MenuBarItem menuBarRetail = new MenuBarItem();
            menuBarRetail.setText(rb.getString("Retail_Data.txt"));
            menuBarRetail.setUrl(inputDataUrl + "&libname=" + retailLibName
                + "&task_key=" + INPUTS + "&menu_key=" + "Retail_Data");
            if ("Retail_Data".equals(menuKey)) {
                menuBarRetail.setSelected(true);
            }
            menuItems.add(menuBarRetail);
            
            MenuBarItem menuBarItemEquity = new MenuBarItem();            
            menuBarItemEquity.setText(rb.getString("Equity_Data.txt"));
            menuBarItemEquity.setUrl(inputDataUrl + "&libname=" + equityLibName
                + "&task_key=" + INPUTS + "&menu_key=" + "Equity_Data");
            if ("Equity_Data".equals(menuKey)) {
                menuBarItemEquity.setSelected(true);
            }
            menuItems.add(menuBarItemEquity);
            
            MenuBarItem menuBarItemWholeSale = new MenuBarItem();
        // Sovereign label for every config set other than U.S. Final
            if(!"USFINAL".equalsIgnoreCase(userOptionsConfigWiz))
            menuBarItemWholeSale.setText(rb.getString("Sovereign_Corp_data.txt"));        
            else
            menuBarItemWholeSale.setText(rb.getString("Wholesale_Data.txt")); 
            // The menu_key stays Wholesale_Data whichever label was chosen above, so selection
            // does not depend on the config set.
            menuBarItemWholeSale.setUrl(inputDataUrl + "&libname="
                + wholesaleLibName + "&task_key=" + INPUTS + "&menu_key="
                + "Wholesale_Data");
            if ("Wholesale_Data".equals(menuKey)) {
                menuBarItemWholeSale.setSelected(true);
            }
            menuItems.add(menuBarItemWholeSale);
            MenuBarItem menuBarItemSecuritization = new MenuBarItem();
            menuBarItemSecuritization.setText(rb.getString("Securitization_Data.txt"));
            menuBarItemSecuritization.setUrl(inputDataUrl + "&libname="
                + securitizationLibName + "&task_key=" + INPUTS + "&menu_key="
                + "Securitization_Data");
            if ("Securitization_Data".equals(menuKey)) {
                menuBarItemSecuritization.setSelected(true);
            }
            menuItems.add(menuBarItemSecuritization);
            MenuBarItem configDataMenuBar = new MenuBarItem();
            configDataMenuBar.setText(rb.getString("Config_Data.txt"));
            configDataMenuBar.setUrl(inputDataUrl + "&libname="
                + configurationLibName + "&task_key=" + INPUTS + "&menu_key="
                + "Config_Data");
            if ("Config_Data".equals(menuKey)) {            	
            	configDataMenuBar.setSelected(true);
            }
            menuItems.add(configDataMenuBar);
            
            simpleMenuBar.setModel(menuItems);

        // Analysis to be displayed only for Admin and Analyst
        } else if (ANALYSIS.equals(taskIdStr) && isAnalysisVisible) {
            // The Analysis sub-bar gets no model. An analysis key from a user without Analysis
            // visibility skips every analysis branch and falls through to the default bar.
            setActiveButton(taskIdStr);
            simpleMenuBar =
                new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
        } else if (ANALYSIS_DIAGNOSTICS.equals(taskIdStr) && isAnalysisVisible) {
        	// ANALYSIS_DIAGNOSTICS and ANALYSIS_LOG map to the same button object as ANALYSIS in
        	// _tabButtons, so activating either highlights the Analysis tab.
        	setActiveButton(taskIdStr);
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
            List menuItems = new ArrayList();
            MenuBarItem menuBarValuationProject = new MenuBarItem();
            menuBarValuationProject.setText(rb.getString("Valuation_Project_menu.txt"));
            menuBarValuationProject.setUrl(rb.getString("Valuation_Project") + "&task_key=" + ANALYSIS_DIAGNOSTICS + "&menu_key="
            		+ "Valuation_Project");
            if ("Valuation_Project".equals(menuKey)) {
            	menuBarValuationProject.setSelected(true);
            }
            menuItems.add(menuBarValuationProject);
            MenuBarItem menuBarRegCalculation = new MenuBarItem();
            menuBarRegCalculation.setText(rb.getString("Regulatory_calculation_menu.txt"));
            menuBarRegCalculation.setUrl(rb.getString("Regulatory_Calculation") + "&task_key=" + ANALYSIS_DIAGNOSTICS + "&menu_key="
            		+ "Regulatory_Calculation");
            if ("Regulatory_Calculation".equals(menuKey)) {
            	menuBarRegCalculation.setSelected(true);
            }
            menuItems.add(menuBarRegCalculation);
            simpleMenuBar.setModel(menuItems);
            
        } else if (ANALYSIS_LOG.equals(taskIdStr) && isAnalysisVisible) {
        	log.debug("MenuManagerService.configureMenu() Inside analysis log");
            setActiveButton(taskIdStr);
            simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
            List menuItems = new ArrayList();
            // These items run a JavaScript function instead of carrying a URL, so clicking them
            // sends no menu_key. An item shows as selected only when the request already carries
            // Error_logs, Warning_logs or Complete_logs.
            MenuBarItem menuBarItem1 = new MenuBarItem();
            menuBarItem1.setText(rb.getString("Errors_menu.txt"));
            menuBarItem1.setJavascript("displayOnlyErrors();");
            if ("Error_logs".equals(menuKey)) {
            	menuBarItem1.setSelected(true);
            }
            menuItems.add(menuBarItem1);
            MenuBarItem warningLongMenuBarItem = new MenuBarItem();
            warningLongMenuBarItem.setText(rb.getString("Warnings_menu.txt"));
            warningLongMenuBarItem.setJavascript("displayOnlyWarnings();");
            if ("Warning_logs".equals(menuKey)) {
            	warningLongMenuBarItem.setSelected(true);
            }
            menuItems.add(warningLongMenuBarItem);
            MenuBarItem menuBarItem3 = new MenuBarItem();
            menuBarItem3.setText(rb.getString("Complete_log_menu.txt"));
            menuBarItem3.setJavascript("displayAllLines();");
            if ("Complete_logs".equals(menuKey)) {
            	menuBarItem3.setSelected(true);
            }
            menuItems.add(menuBarItem3);
            simpleMenuBar.setModel(menuItems);
        } else if (REPORT_SUBMITION.equals(taskIdStr) && isAnalysisVisible) {
        	log.debug("MenuManagerService.configureMenu() REPORT_SUBMITION should be active now");
            setActiveButton(taskIdStr);
            simpleMenuBar =
                new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
            List menuItems = new ArrayList();
            // Report Submission gets a bar with an empty item list rather than no model.
            simpleMenuBar.setModel(menuItems);
            
        } else if (EDIT_DATASET.equals(taskIdStr)) {	
            // Edit Dataset is activated without the isAnalysisVisible test that guards the
            // analysis keys, and its bar gets no model.
            setActiveButton(taskIdStr);
            simpleMenuBar =
                new SimpleMenuBar("SimpleMenuBar_" + taskIdStr);
        
        }
        log.debug("MenuManagerService.configureMenu() simpleMenuBar = "+simpleMenuBar);
        // The bar is still null when task_key is absent or unknown, or is an analysis key the user
        // may not see. An empty default bar is stored instead, so getSimpleMenuBar returns a bar
        // after this method completes.
        if(simpleMenuBar == null){
        		simpleMenuBar = new SimpleMenuBar("SimpleMenuBar_Default");
        }
        log.debug("MenuManagerService.configureMenu() setSimpleMenuBar now ");
        setSimpleMenuBar(simpleMenuBar);
        
        SimpleMenuBar rundtSimpleMenuBar = new SimpleMenuBar("SimpleMenuBar_RunDate");       
        List menuItems1 = new ArrayList();
        // getResourceBundle already stored request.getLocale() under locale at the start of this
        // call, so this fallback normally finds that value.
        Locale locale = (Locale)session.getAttribute("locale");
        if(locale==null){
        	   locale = request.getLocale();
               session.setAttribute("locale", locale);
        }
        // The portfolio date is formatted once per session and cached as a string under
        // PORTFOLIODATE. Later calls reuse that string even if the locale changes afterwards.
        String portfolioAsOfDate = (String)session.getAttribute("PORTFOLIODATE");
        if(portfolioAsOfDate==null){
        	Date portolioDate = applicationServiceFacade.getPortFolioDate();
        	portfolioAsOfDate = applicationServiceFacade.localizeDate(portolioDate, locale);
        	session.setAttribute("PORTFOLIODATE",  portfolioAsOfDate);
        }
        log.debug("MenuManagerService.configureMenu() formatted portfolioAsOfDate="+portfolioAsOfDate);
        MenuBarItem menuBarItemPortFolioDate = new MenuBarItem();
       try {
           // The label is HTML markup joining the bundle text, a space and the date. A missing
           // bundle key throws inside this try, so the run-date bar ends up with no items instead
           // of failing the request.
           menuBarItemPortFolioDate.setText(  "<span class='.SecondaryTabButtonRollover SPAN'>"+rb.getString("Porfolio_To_Date.txt")
        		   +" "+portfolioAsOfDate+"<span>");
           menuItems1.add(menuBarItemPortFolioDate);
		} catch (Exception e) {
			log.error("MenuManagerService.configureMenu() exception message="+e.getMessage());
		}
		log.debug("MenuManagerService.configureMenu() menuBarItemPortFolioDate="+menuBarItemPortFolioDate.getText());
		
		rundtSimpleMenuBar.setModel(menuItems1);
	    
	    setRundtSimpleMenuBar(rundtSimpleMenuBar);
	    
	    
	    SimpleMenuBar propertiesSimpleMenuBar = new SimpleMenuBar("SimpleMenuBar_Properties");
        List menuItems = new ArrayList();
        MenuBarItem menuBarItem1 = new MenuBarItem();
        // The fixed id lets the page address this item, and its JavaScript copies the same value
        // into the element's id and name when run.
        menuBarItem1.setId("profileSettings");
        menuBarItem1.setJavascript("this.id='profileSettings';"+
        		"this.name='profileSettings'");

        menuBarItem1.setText(rb.getString("Properties.txt"));
       
        String disableProperties = request.getParameter("disableProperties");
        log.debug("MenuManagerService.configureMenu() disableProperties="+disableProperties);
        // disableProperties=yes, in any case, disables the item, which then gets no URL and is
        // never marked selected. Otherwise it links under the context path to the user-preferences
        // page with task_key Profile.
        if("yes".equalsIgnoreCase(disableProperties))
        	menuBarItem1.setDisabled(true);
        else{
        menuBarItem1.setUrl(request.getContextPath()+"/"+
        		rb.getString("Edit_User_Preferences") + "&task_key=" + "Profile" + "&menu_key=" + "Edit_User_Preferences");
        
        // This menu_key test ignores case, unlike the exact tests in the task sub-menus.
        if ("Edit_User_Preferences".equalsIgnoreCase(menuKey)) {
        	menuBarItem1.setSelected(true);
        }
        }
        
        menuItems.add(menuBarItem1);

        propertiesSimpleMenuBar.setModel(menuItems);
        setPropertiesSimpleMenuBar(propertiesSimpleMenuBar);
        
        // Stored again so the session attribute points at this instance after every bar has been
        // replaced.
        session.setAttribute("menuManagerService", this);
        log.debug("MenuManagerService.configureMenu(request, response, regulatoryRiskSession)..END");
        return this;
    }

    /**
     * MenuManagerService.init(session, request)
     *  Initialise menu items for each task
     * @param session
     * @param request
     */
    public void init(HttpSession session, HttpServletRequest request) throws Exception {
        // The only step is rebuilding the primary tab buttons. Anything buildPrimarymenu throws,
        // such as a missing bundle key, propagates to configureMenu's caller.
        log.debug("MenuManagerService.init() START");
        buildPrimarymenu(session, request);
        log.debug("MenuManagerService.init() END");

    }

    private void buildPrimarymenu(HttpSession session, HttpServletRequest request) throws Exception{
        // A new map replaces _tabButtons on each call, so a button from an earlier call disappears
        // when its condition no longer holds, e.g. Edit Dataset after the config set leaves
        // USFINAL. Labels and base URLs come from the bundle, and each URL is prefixed with the
        // context path.
        log.debug("MenuManagerService.buildPrimarymenu(regulatoryRiskSession, request)..START ");
        _tabButtons = new HashMap();
        ResourceBundle rb  = getResourceBundle(request);
        log.debug("MenuManagerService.buildPrimarymenu() rb="+rb);
        
        TabButton tabButton = new TabButton();
        tabButton.setId(ANALYSIS);
        tabButton.setLabel(rb.getString("Analysis.txt"));
        tabButton.setButtonType(4);
        
        String urlStr = request.getContextPath()+"/"+
        		rb.getString("Scenarios") + "&task_key=" + ANALYSIS + "&menu_key="
                + "Scenarios";
        tabButton.setURL( urlStr );
        // One button object is registered under three keys, so the Analysis tab stands for the
        // Analysis, log and diagnostics tasks alike.
        _tabButtons.put(ANALYSIS, tabButton);
        _tabButtons.put(ANALYSIS_LOG, tabButton);
        _tabButtons.put(ANALYSIS_DIAGNOSTICS, tabButton);
        
        // The Inputs button is built separately because its URL needs the Retail library name,
        // which only the workspace can supply.
        buildInputMenu(session, request, rb);
        
        tabButton = new TabButton();
        tabButton.setId(RESULTS);
        tabButton.setLabel(rb.getString("Results.txt"));
        tabButton.setButtonType(4);
        tabButton.setURL(request.getContextPath()+"/"+
        		rb.getString("Analysis_Results") + 
            "&task_key=" + RESULTS + "&menu_key=" + "Analysis_Results");
        _tabButtons.put(RESULTS, tabButton);
        
        tabButton = new TabButton();
        tabButton.setId(REPORT_SUBMITION);
        tabButton.setLabel(rb.getString("ReportSubmition.txt"));
        tabButton.setButtonType(4);
        tabButton.setURL(request.getContextPath()+"/"+
        		rb.getString("Report_Submission") + "task_key=" + REPORT_SUBMITION + "&menu_key=" + "Actionables");
        _tabButtons.put(REPORT_SUBMITION, tabButton);
        
        
        tabButton = new TabButton();
        tabButton.setId(EDIT_DATASET);
        tabButton.setLabel(rb.getString("EditDataset.txt"));
        tabButton.setButtonType(4);
        tabButton.setURL(request.getContextPath()+"/"+
        		rb.getString("Edit_Dataset") + "task_key=" + EDIT_DATASET + "&menu_key=" + "Actionables");
        
       
	 	 Object  useroptionsConfigWizObj  = session.getAttribute("wizUserOptsConfigSet");
	 	 String useroptionsConfigWiz = useroptionsConfigWizObj!=null?useroptionsConfigWizObj.toString():null;
	 	log.debug("MenuManagerService.buildPrimarymenu(...) useroptionsConfigWiz="+useroptionsConfigWiz+";" );
	 	 
	 	// The Edit Dataset button is always built but registered only for USFINAL, compared
	 	// ignoring case. configureMenu looks it up only after the same test on the same attribute.
	 	if("USFINAL".equalsIgnoreCase(useroptionsConfigWiz)){
	 		log.debug("MenuManagerService.buildPrimarymenu() Added in tabButtons");
	        _tabButtons.put(EDIT_DATASET, tabButton);
	 	}
	 	
	        
        log.debug("MenuManagerService.buildPrimarymenu(regulatoryRiskSession, request)..END ");
    }
    

    private void buildInputMenu(HttpSession session, HttpServletRequest request, ResourceBundle rb) {
    	// Only the Retail library is resolved, so the Inputs tab opens on Retail data. Failures
    	// are logged, and the tab is still built, with libname=null. Unlike the Inputs branch of
    	// configureMenu, this skips all library work when the RD_INPUT path is null, and it stores
    	// the combined path in the session under RD_INPUT.
    	log.debug("MenuManagerService.buildInputMenu() START");
        WorkspaceConnection workspaceConnection = null;
        WorkspaceServiceInterface worksapceService = null;
        DataServiceInterface dataService = null;
        String inputLibPath = null; 
        String retailLibName = null;
        String pathSep = applicationServiceFacade.getProperty(
            "criskm.lib.pathsep");
        TabButton tabButton;
        try {
            workspaceConnection = workspaceConnectionFactory.getWorkspaceConnection();
            worksapceService = workspaceConnection.getWorksapceService();
            inputLibPath = iomFileService.getPathForPermLibName("RD_INPUT", worksapceService);
            if (inputLibPath != null) {
                String regCtxt = applicationServiceFacade.getSelectedConfigSet(session, rb);
                inputLibPath = inputLibPath + pathSep + regCtxt;
                log.debug("MenuManagerService.buildInputMenu()inputLibPath="+inputLibPath);
                session.setAttribute("RD_INPUT", inputLibPath);
                
                Boolean masterMode = (Boolean) session.getAttribute("wizUserOptsUserMode");
                String userMode = null;
                // As in configureMenu, the attribute must hold a Boolean; a missing one throws on
                // unboxing and is logged by the catch below.
                if( masterMode )
                    userMode = "master";
                else
                    userMode = "users";

                retailLibName = 
                    HttpUtils.getDynamicLibNameForGivenPath(workspaceConnection ,inputLibPath + pathSep + "Retail", 
                    		userMode, session);
                log.debug("MenuManagerService.buildInputMenu() retailLibName="+retailLibName);
                dataService = worksapceService.getDataService(null);
                if (retailLibName != null && retailLibName.startsWith("CRSK")) {
                    iomFileService.assignLibRef(retailLibName, inputLibPath + pathSep
                        + "Retail", dataService);
                }
            }
        } catch(Exception e){
            log.error("MenuManagerService.buildInputMenu() exception message="+e.getMessage());
        }  finally {
            if(workspaceConnection !=null){
            	// Closing in finally means the connection is released even when path or library
            	// resolution throws.
            	workspaceConnection.close();
            }
            
        }
        log.debug("MenuManagerService.buildInputMenu(regulatoryRiskSession, request)inputLibPath="+inputLibPath);
        log.debug("MenuManagerService.buildInputMenu(regulatoryRiskSession, request)..pathSep="+pathSep);
        log.debug("MenuManagerService.buildInputMenu(regulatoryRiskSession, request)..retailLibName"+retailLibName);
      

        tabButton = new TabButton();
        tabButton.setId(INPUTS);
        tabButton.setLabel(rb.getString("Inputs.txt"));
        tabButton.setButtonType(4);
        // The tab links to the Input_Data page for the Retail library, with menu_key Retail_Data,
        // so clicking it opens the Inputs sub-menu with Retail selected.
        tabButton.setURL(request.getContextPath()+"/"+
        		rb.getString("Input_Data") + "&libname=" + retailLibName + "&task_key=" + INPUTS + "&menu_key="+ "Retail_Data");
        _tabButtons.put(INPUTS, tabButton);
        log.debug("MenuManagerService.buildInputMenu() END");
    }
    
    /**
     * MenuManagerService.getMenu()
     * Return the tabMenu
     * @return
     */
    public TabMenu getMenu() {
        return _tabMenu;
    }

    private void setMenu(TabMenu tabMenu) {
        // This must run before setActiveButton, which dereferences _tabMenu.
        this._tabMenu = tabMenu;
    }

    /**
     * MenuManagerService.getSimpleMenuBar()
     * Get the simple menu bar visibly displayed beneath the primary application menu.
     * @return
     */
    public SimpleMenuBar getSimpleMenuBar() {
        return _simpleMenuBar;
    }

    
   /**
    * MenuManagerService.getPropertiesSimpleMenuBar()   
    * Get the simple menu bar visibly displayed beneath the properties menu.
    * @return 
    */
    public SimpleMenuBar getPropertiesSimpleMenuBar() {
        return _propertiesSimpleMenuBar;
    }

    /**
     * MenuManagerService.setSimpleMenuBar(simpleMenuBar)
     * Set the simple menu bar visibly displayed beneath the primary application menu.
     * @param simpleMenuBar
     */
    public void setSimpleMenuBar(SimpleMenuBar simpleMenuBar) {
        this._simpleMenuBar = simpleMenuBar;
    }

    /**
     * MenuManagerService.setPropertiesSimpleMenuBar(propertiesSimpleMenuBar)
     * Set the simple menu bar visibly displayed beneath the properties menu.
     * @param propertiesSimpleMenuBar
     */
    public void setPropertiesSimpleMenuBar(SimpleMenuBar propertiesSimpleMenuBar) {
        this._propertiesSimpleMenuBar = propertiesSimpleMenuBar;
    }

    /**
     * MenuManagerService.setActiveButton(buttonId)
     * Set active button from tap menu for each task
     * @param buttonId
     */
    public void setActiveButton(String buttonId) {
        // The id is looked up in _tabButtons, whose three analysis keys share one button. For an
        // id missing from the map, HashMap returns null, and null is what reaches setActiveTab.
        this._tabMenu.setActiveTab((TabButton)_tabButtons.get(buttonId));
    }

    private Map getTabButtons() {
        // Returns the live field, so changes made through it affect the buttons later activated.
        return _tabButtons;
    }


	/**
	 * MenuManagerService.getRundtSimpleMenuBar(). Get run date as menu bar items
	 * @return _rundtSimpleMenuBar
	 */
	public SimpleMenuBar getRundtSimpleMenuBar() {
		return _rundtSimpleMenuBar;
	}

	/**
	 * MenuManagerService.setRundtSimpleMenuBar(rundtSimpleMenuBar). To set  simpleMenuBar objects to the run date
	 * @param rundtSimpleMenuBar
	 */
	public void setRundtSimpleMenuBar(SimpleMenuBar rundtSimpleMenuBar) {
		_rundtSimpleMenuBar = rundtSimpleMenuBar;
	}
	
	public void setWorkspaceConnectionFactory (WorkspaceConnectionFactory workspaceConnectionFactory) {
        this.workspaceConnectionFactory = workspaceConnectionFactory;
    }
	
	private ResourceBundle getResourceBundle(HttpServletRequest request){
       	// Called at the start of both configureMenu and buildPrimarymenu. Each time, it overwrites
       	// the locale and resourceBundle session attributes with values from the request's locale;
       	// the session's own locale is never used to pick the bundle.
       	HttpSession session = request.getSession();
   		ResourceBundle resourceBundle = sasWIPServicesFacade.getResourceBundle(request.getLocale());
   		session.setAttribute("locale", request.getLocale());
   		session.setAttribute("resourceBundle",resourceBundle);
   		return resourceBundle;
       }

	
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // No fields are added to the string: it is Object's class-name-and-hash form.
        return super.toString();
    }
    
}
