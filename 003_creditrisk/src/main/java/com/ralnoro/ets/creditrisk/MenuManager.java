/*
 * Builds the per-user navigation for the credit risk pages: a tab banner, a sub-menu bar for the
 * selected tab and a separate properties bar. getFrom is the entry point on each request. It finds
 * the MenuManager stored in the CreditRiskSession under the class name, or creates one whose tab
 * buttons are built once by init. It then rebuilds the TabMenu and both menu bars from the
 * request's task_key and menu_key parameters and the user's roles. The results are kept in fields,
 * so a page reads them back through getMenu, getSimpleMenuBar and getPropertiesSimpleMenuBar after
 * getFrom has run.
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
 * The MenuManager maintains the state for the credit risk page menus. 
 * Each menu definition must be in this class.
 */
public class MenuManager 
{      
    static Logger log = Logger.getLogger(MenuManager.class);
    
    /**
     * Tab ids double as task_key values and as keys of the tab button map; getFrom compares the
     * request's task_key against them to pick a menu bar.
     */
    public static final String RESULTS = "Results";
    public static final String INPUTS = "Inputs";
    public static final String ANALYSIS = "Analysis";

    /**
     * Replaced with a new TabMenu on every getFrom call and null between construction and the
     * first call.
     */
    private TabMenu _tabMenu;
    /**
     * Maps tab id to TabButton. It is filled once by buildPrimarymenu and reused across requests,
     * while the TabMenu holding the buttons is recreated each time.
     */
    private Map _tabButtons;
    /**
     * Sub-menu bar for the active tab; null when task_key matches no visible tab.
     */
    private SimpleMenuBar _simpleMenuBar;
    private SimpleMenuBar _propertiesSimpleMenuBar;
    
    
    /**
    * Find or create a MenuManager object in the credit risk session
    * depending on whether a MenuManager object exists or not.
    * 
    * @param request - The HttpServletRequest instance
    * 
    * @return The credit risk MenuManager for the user's session
    * 
    * @throws Exception - A problem occurred while finding
    *                     or creating the MenuManager object.
    * 
    */
   public static MenuManager getFrom(HttpServletRequest request) 
      throws Exception 
   {
       log.debug("< getFrom()");
      
       // get credit risk session
       CreditRiskSession crSession = CreditRiskSession.getFrom(request);
      
       // get menu manager from credit risk session
       MenuManager menuManager = 
            (MenuManager)crSession.get(MenuManager.class.getName());
                 
       // The manager is kept in the session keyed by its class name, so the tab buttons are built
       // only on this first lookup; everything below runs on every request.
       if (menuManager == null)
       {
           // menu manager not found, so create new one
           menuManager = new MenuManager();
           
           // initialize menu manager
           menuManager.init(crSession);
           
           // put menu manager into credit risk session
           crSession.put(MenuManager.class.getName(), menuManager);
       }
       
       // A fresh TabMenu is built on each call, so tab visibility follows the user's current roles
       // and mode rather than those at creation.
       TabMenu tabMenu = new TabMenu();
       tabMenu.setLook("Banner");
       tabMenu.setId("criskmTabMenu");
       
       // Master mode only matters for analysts; it never hides Analysis from admins.
       boolean isMasterMode = crSession.getMasterMode();
       
       SecurityManager securityManager = crSession.getSecurityManager();
       UserContextInterface user = securityManager.getLoggedInUser();
       
       boolean isAnalyst = securityManager.isUserInRole(
               securityManager.getAnalystAuthGroupName(), user);
       
       boolean isAdmin = securityManager.isUserInRole(
               securityManager.getAdminAuthGroupName(), user);
       
       Map tabButtons = menuManager.getTabButtons();
       
       tabMenu.add((TabButton) tabButtons.get(RESULTS));
       tabMenu.add((TabButton) tabButtons.get(INPUTS));
       
       // Admins always see Analysis; analysts see it only outside master mode. Example: an analyst
       // with master mode on gets false, so only Results and Inputs are added, and a task_key of
       // Analysis falls through to no menu bar.
       boolean isAnalysisVisible = isAdmin || (!isMasterMode && isAnalyst);
       
       if (isAnalysisVisible)
           tabMenu.add((TabButton) tabButtons.get(ANALYSIS));
       
       // Must come before setActiveButton in the branches below, which dereferences _tabMenu.
       menuManager.setMenu(tabMenu);
       
       // task_key picks the tab whose menu bar is built; menu_key picks which item in it is
       // highlighted.
       String taskIdStr = request.getParameter(RequestParamKeys.TASK_KEY);
       
       ResourceBundle rb = crSession.getRB();
       
       SimpleMenuBar simpleMenuBar = null;
       
       String menuKey = request.getParameter(RequestParamKeys.MENU_KEY);
       
       // At most one branch runs; a missing or unrecognised task_key leaves simpleMenuBar null and
       // no tab active.
       if (RESULTS.equals(taskIdStr)) 
       {
           menuManager.setActiveButton(taskIdStr);
           
           // The bar id carries the task, e.g. SimpleMenuBar_Results.
           simpleMenuBar = new SimpleMenuBar(
               "SimpleMenuBar_" + taskIdStr);
           
           List menuItems = new ArrayList();
                      
           // Analysis Results
           MenuBarItem menuBarItem1 = new MenuBarItem();
           menuBarItem1.setText(rb.getString("Analysis_Results.txt"));
           // Item URLs append the task and menu keys with &, e.g.
           // Config.getUrl("Analysis_Results") followed by
           // &task_key=Results&menu_key=Analysis_Results; the menu_key echoed back is what the
           // selection test matches on the next request.
           menuBarItem1.setUrl(
                   Config.getUrl("Analysis_Results") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   RESULTS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Analysis_Results");
           
           // An item is highlighted when the request's menu_key equals the key its own URL
           // carries.
           if ("Analysis_Results".equals(menuKey))
               menuBarItem1.setSelected(true);
           
           menuItems.add(menuBarItem1);
           
           // Reports
           MenuBarItem menuBarItem2 = new MenuBarItem();
           menuBarItem2.setText(rb.getString("Reports.txt"));
           
           // Reports gets a popup instead of a URL; its children carry the three report menu keys
           // tested below, so the parent stays highlighted while any report page is shown.
           menuBarItem2.setSubMenu(getReportsPopupModel(crSession));
           
           if ("Project_Reports".equals(menuKey) ||
               "Regulatory_Reports".equals(menuKey) ||
               "Historical_Reports".equals(menuKey))
               menuBarItem2.setSelected(true);
           
           menuItems.add(menuBarItem2);
           
           // Adhoc Reporting
           MenuBarItem menuBarItem4 = new MenuBarItem();
           menuBarItem4.setText(rb.getString("Adhoc_Reporting.txt"));
           // Unlike the other items, this URL is a relative JSP path that starts its own query
           // with ? and does not go through Config.
           menuBarItem4.setUrl("jsp/web_report.jsp?" + 
                   RequestParamKeys.TASK_KEY + "=" + RESULTS + "&" + 
                   RequestParamKeys.MENU_KEY + "=Adhoc_Reporting");
           
           if ("Adhoc_Reporting".equals(menuKey))
           menuBarItem4.setSelected(true);
           
           menuItems.add(menuBarItem4);
           
           simpleMenuBar.setModel(menuItems);
       }
       else if (INPUTS.equals(taskIdStr)) 
       {
           menuManager.setActiveButton(taskIdStr);
           
           simpleMenuBar = new SimpleMenuBar(
               "SimpleMenuBar_" + taskIdStr);
           
           List menuItems = new ArrayList();
           
           // Market and Balance Sheet Data
           MenuBarItem menuBarItem1 = new MenuBarItem();
           // Each Inputs item uses one string as the prefix of its resource key, as its Config URL
           // key and as its menu_key, e.g. Market_Data.
           menuBarItem1.setText(rb.getString("Market_Data.txt"));
           menuBarItem1.setUrl(
                   Config.getUrl("Market_Data") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   INPUTS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Market_Data");
           
           if ("Market_Data".equals(menuKey))
               menuBarItem1.setSelected(true);
           
           menuItems.add(menuBarItem1);

           
           // Portfolios
           MenuBarItem menuBarItem2 = new MenuBarItem();
           menuBarItem2.setText(rb.getString("Portfolios.txt"));
           menuBarItem2.setUrl(
                   Config.getUrl("Portfolios") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   INPUTS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Portfolios");
           
           if ("Portfolios".equals(menuKey))
               menuBarItem2.setSelected(true);
           
           menuItems.add(menuBarItem2);   
           
           // Risk Factors
           MenuBarItem menuBarItem4 = new MenuBarItem();
           menuBarItem4.setText(rb.getString("Risk_Factors.txt"));
           menuBarItem4.setUrl(
                   Config.getUrl("Risk_Factors") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   INPUTS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Risk_Factors");
           
           if ("Risk_Factors".equals(menuKey))
           menuBarItem4.setSelected(true);
           
           menuItems.add(menuBarItem4);  
           
           // Configuration Data
           MenuBarItem menuBarItem5 = new MenuBarItem();
           menuBarItem5.setText(rb.getString("Config_Data.txt"));
           menuBarItem5.setUrl(
                   Config.getUrl("Config_Data") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   INPUTS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Config_Data");
           if ("Config_Data".equals(menuKey))
           menuBarItem5.setSelected(true);
           
           menuItems.add(menuBarItem5);  
           
           simpleMenuBar.setModel(menuItems);
       }
       else if (ANALYSIS.equals(taskIdStr) && isAnalysisVisible) 
       {
           // Reached only when the Analysis tab was added above, so the button made active is
           // always in the menu.
           menuManager.setActiveButton(taskIdStr);
           
           simpleMenuBar = new SimpleMenuBar(
               "SimpleMenuBar_" + taskIdStr);
           
           List menuItems = new ArrayList();
          
           // Scenarios
           MenuBarItem menuBarItem1 = new MenuBarItem();
           menuBarItem1.setText(rb.getString("Scenarios.txt"));
           menuBarItem1.setUrl(
                   Config.getUrl("Scenarios") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   ANALYSIS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Scenarios");
           
           if ("Scenarios".equals(menuKey))
               menuBarItem1.setSelected(true);
           
           menuItems.add(menuBarItem1);
           
           // Analysis Status
           MenuBarItem menuBarItem2 = new MenuBarItem();
           // The label key Analysis_Status differs from the Config and menu key
           // Scenario_Run_Status; selection compares against the latter.
           menuBarItem2.setText(rb.getString("Analysis_Status.txt"));
           menuBarItem2.setUrl(
                   Config.getUrl("Scenario_Run_Status") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   ANALYSIS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Scenario_Run_Status");
           
           if ("Scenario_Run_Status".equals(menuKey))
               menuBarItem2.setSelected(true);
           
           menuItems.add(menuBarItem2);
           
           // View Logs
           MenuBarItem menuBarItem3 = new MenuBarItem();
           menuBarItem3.setText(rb.getString("View_Logs.txt"));
           menuBarItem3.setUrl(
                   Config.getUrl("View_Logs") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   ANALYSIS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "View_Logs");
           
           if ("View_Logs".equals(menuKey))
               menuBarItem3.setSelected(true);
           
           menuItems.add(menuBarItem3);
           
           simpleMenuBar.setModel(menuItems);
       }
       
       // Stored even when null, so a request without a matching task replaces the bar left by the
       // previous request.
       menuManager.setSimpleMenuBar(simpleMenuBar);
       
       // The properties bar is rebuilt on every request, whatever the task or role.
       SimpleMenuBar propertiesSimpleMenuBar = new SimpleMenuBar(
       "SimpleMenuBar_Properties");
       
       List menuItems = new ArrayList();
       
       MenuBarItem menuBarItem1 = new MenuBarItem();
       menuBarItem1.setText(rb.getString("Properties.txt"));
       
       // With disableProperties=yes the item gets no URL and is never marked selected.
       if ("yes".equals(request.getParameter("disableProperties")))
       {
           menuBarItem1.setDisabled(true);
       }
       else
       {
           // Uses the literal task Profile, which none of the tab branches matches, so the
           // preferences page shows no active tab or sub-menu bar.
           menuBarItem1.setUrl(
                   Config.getUrl("Edit_User_Preferences") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   "Profile" + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Edit_User_Preferences");
           
           if ("Edit_User_Preferences".equals(menuKey))
               menuBarItem1.setSelected(true);
       }

       menuItems.add(menuBarItem1);
       
       propertiesSimpleMenuBar.setModel(menuItems);
       
       menuManager.setPropertiesSimpleMenuBar(propertiesSimpleMenuBar);

       // return the menu manager object from the credit risk session
       log.debug("> getFrom()");
      
       // Returns the session instance, whose menu fields now hold this request's menus.
       return menuManager;
   }
   
   
   /**
    * Builds two popup items, View Logs then Scenario Run Status, both under the Analysis task and
    * in the same URL form as the menu bar items.
    */
   private static List getStatusPopupModel(CreditRiskSession crSession)
   {
	    ResourceBundle rb = crSession.getRB();
	   
	    List model = new ArrayList();
	    
	    PopupMenuItem item1 = new PopupMenuItem();
	    item1.setText(rb.getString("View_Logs.txt"));
	    item1.setUrl(
	            Config.getUrl("View_Logs") + 
	            "&" + RequestParamKeys.TASK_KEY + "=" +
	            ANALYSIS + "&" + 
	            RequestParamKeys.MENU_KEY + "=" + 
	            "View_Logs");
	    model.add(item1);
	    
	    PopupMenuItem item2 = new PopupMenuItem();
	    item2.setText(rb.getString("Scenario_Run_Status.txt"));
	    item2.setUrl(
	            Config.getUrl("Scenario_Run_Status") + 
	            "&" + RequestParamKeys.TASK_KEY + "=" +
	            ANALYSIS + "&" + 
	            RequestParamKeys.MENU_KEY + "=" + 
	            "Scenario_Run_Status");
	    model.add(item2);
	    
	    return model;
   }
   
   /**
    * Builds the Reports popup with Project, Regulatory and Historical reports. Each item is under
    * the Results task with its own menu_key, matching the keys getFrom tests to highlight the
    * Reports item.
    */
   private static List getReportsPopupModel(CreditRiskSession crSession)
   {
	    ResourceBundle rb = crSession.getRB();
	   
	    List model = new ArrayList();
	    
	    PopupMenuItem item1 = new PopupMenuItem();
	    item1.setText(rb.getString("Project_Reports.txt"));
	    item1.setUrl(
	            Config.getUrl("Project_Reports") + 
	            "&" + RequestParamKeys.TASK_KEY + "=" +
	            RESULTS + "&" + 
	            RequestParamKeys.MENU_KEY + "=" + 
	            "Project_Reports");
	    model.add(item1);
	    
	    PopupMenuItem item2 = new PopupMenuItem();
	    item2.setText(rb.getString("Regulatory_Reports.txt"));
	    item2.setUrl(
	            Config.getUrl("Regulatory_Reports") + 
	            "&" + RequestParamKeys.TASK_KEY + "=" +
	            RESULTS + "&" + 
	            RequestParamKeys.MENU_KEY + "=" + 
	            "Regulatory_Reports");
	    model.add(item2);
	    
	    PopupMenuItem item3 = new PopupMenuItem();
	    item3.setText(rb.getString("Historical_Reports.txt"));
	    item3.setUrl(
	            Config.getUrl("Historical_Reports") + 
	            "&" + RequestParamKeys.TASK_KEY + "=" +
	            RESULTS + "&" + 
	            RequestParamKeys.MENU_KEY + "=" + 
	            "Historical_Reports");
	    model.add(item3);
	    
	    return model;
 }
   
    /**
    * Default constructor for a MenuManager object. This is private
    * so that the application does not create it manually with the
    * new operator. This class should be instantiated through the
    * getFrom-static method.
    * 
    * <p>
    * The chances of creating a bad menu manager object are slim, so
    * no exceptions are thrown.
    */
   private MenuManager() 
   {
       log.debug("< MenuManager()");
      
       // default constructor
       _tabMenu = null;
      
       log.debug("> MenuManager()");
   }

   /**
    * Initialize the menu manager members.
    * 
    * @param crSession - The credit risk session for the user
    * @throws Exception
    * 
    */
   public void init(CreditRiskSession crSession) throws Exception 
   {
       log.debug("< init()");

       // Delegates to buildPrimarymenu; getFrom calls this right after construction, before
       // storing the manager in the session.
       buildPrimarymenu(crSession);
      
       log.debug("> init()");
   }

   /**
    * Build the primary menu.
    * 
    * This method should not be called directly.
    */
   private void buildPrimarymenu(CreditRiskSession crSession) 
   {
       // The null check turns repeated calls into no-ops, so labels and URLs are resolved once,
       // from the resource bundle and Config values current at that first call.
       if (_tabButtons == null) 
       {
           _tabButtons = new HashMap();

           ResourceBundle rb = crSession.getRB();

           TabButton tabButton = new TabButton();
           tabButton.setId(RESULTS);
           tabButton.setLabel(rb.getString("Results.txt"));
           tabButton.setButtonType(4);
           // Each tab's URL equals the first item of its menu bar, so clicking a tab opens that
           // item already highlighted.
           tabButton.setURL(
                   Config.getUrl("Analysis_Results") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   RESULTS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Analysis_Results");
              
           _tabButtons.put(RESULTS, tabButton);
           
           tabButton = new TabButton();
           tabButton.setId(INPUTS);
           tabButton.setLabel(rb.getString("Inputs.txt"));
           tabButton.setButtonType(4);
           tabButton.setURL(
                   Config.getUrl("Market_Data") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   INPUTS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Market_Data");
                  
           _tabButtons.put(INPUTS, tabButton);

           tabButton = new TabButton();
           tabButton.setId(ANALYSIS);
           tabButton.setLabel(rb.getString("Analysis.txt"));
           tabButton.setButtonType(4);
           tabButton.setURL(
                   Config.getUrl("Scenarios") + 
                   "&" + RequestParamKeys.TASK_KEY + "=" +
                   ANALYSIS + "&" + 
                   RequestParamKeys.MENU_KEY + "=" + 
                   "Scenarios");
              
           _tabButtons.put(ANALYSIS, tabButton);
       }
   }
   
   
    /**
     * Reflects the last getFrom call on this session's manager.
     */
    public TabMenu getMenu() 
    {
       return _tabMenu;
    }


    private void setMenu(TabMenu tabMenu) 
    {
        _tabMenu = tabMenu;
    }

    public SimpleMenuBar getSimpleMenuBar() 
    {
        return _simpleMenuBar;
    }
   
   public SimpleMenuBar getPropertiesSimpleMenuBar() 
    {
        return _propertiesSimpleMenuBar;
    }


    /**
     * Public, so a caller can replace the bar getFrom built; the next getFrom overwrites it again.
     */
    public void setSimpleMenuBar(SimpleMenuBar simpleMenuBar) 
    {
       _simpleMenuBar = simpleMenuBar;
    }
    
    public void setPropertiesSimpleMenuBar(SimpleMenuBar propertiesSimpleMenuBar) 
    {
       _propertiesSimpleMenuBar = propertiesSimpleMenuBar;
    }


    /**
     * Looks the id up in the tab map; an id not in the map passes null to setActiveTab. Requires
     * setMenu to have run first, as _tabMenu is null until then.
     */
    public void setActiveButton(String buttonId) 
    {
        _tabMenu.setActiveTab((TabButton) _tabButtons.get(buttonId));
    }


    /**
     * Returns the live map, not a copy; getFrom only reads from it.
     */
    private Map getTabButtons()
    {
        return _tabButtons;
    }

}
