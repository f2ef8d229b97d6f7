package com.ralnoro.ets.creditrisk;

import com.ralnoro.framework.commons.util.BuildInfo;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.html.Banner;

import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Builds the page banner once per credit-risk session and caches it in that session. Later
 * requests reuse it, so role, group, directory and config set reflect the moment of first use.
 */
public class BannerManager {
	static Logger log = Logger.getLogger(BannerManager.class);
	private Banner _banner;

	public static BannerManager getFrom(HttpServletRequest request) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.BannerManager.getFrom()...START");
		
		// get the credit risk session object
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		log.debug("com.ralnoro.ets.creditrisk.BannerManager.getFrom(request)..crSession="+crSession);
		
		// The class name is the session key. A null here means this session has no banner yet.
		BannerManager bannerManager = (BannerManager)crSession.get(BannerManager.class.getName());
		if (bannerManager == null)
		{
		  bannerManager = new BannerManager();
		  bannerManager.init(request, crSession);
		  // Stored only after init succeeds. If init throws, nothing is cached and the next
		  // request tries again.
		  crSession.put(BannerManager.class.getName(), bannerManager);
		} 
		
		log.debug("> getFrom()");
		return bannerManager;
	}
	

  /**
   * Initialize the banner itself.
   * 
   */
  private void init(HttpServletRequest request, CreditRiskSession crSession) throws Exception 
  {
    
	log.debug("com.ralnoro.ets.creditrisk.BannerManager.init(request,crSession)...START with [crSession="+crSession+"]");
	  
    Banner banner = new Banner(false);
    banner.setTemplateFileName("banner.html");
    banner.setId("criskBanner");
    banner.setTitle(Config.get("criskm.banner.txt"));    
    banner.setUserName(crSession.getSecurityManager().getLoggedInUserName());    
            
    banner.setLogOffURL(request.getContextPath() + "/logoff.do");                
    // The locale comes from the request that first built the banner. It then stays fixed for the
    // session.
    banner.setHelpDocURL
    (
      crSession.getSoftwareComponentURL(request, "Help Viewer for Midtier App") + "/help/ui/contents?"+
      "selectedLocale="+request.getLocale()+
      "&macroVersion="+Config.get("criskm.configobj.version")+
      "&selectedTopic=common.hlp%2Fblank.htm" + 
      "&selectedProduct=" + Config.MidTier12Byte.toUpperCase(request.getLocale())
    );
    
    BuildInfo buildInfo = new BuildInfo();
    // hh is the 12-hour clock, so the trailing "a" (AM/PM marker) is needed to tell morning from
    // afternoon.
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a zzz");
    String dateString = sdf.format(buildInfo.getBuildTimeStamp());   
    
    StringBuffer buildInfoBuffer = new StringBuffer();   
    
    buildInfoBuffer.append(request.getContextPath()).
      append("/jsp/help_about.jsp?").
      append("buildVersion=").append(Config.getRB(request.getLocale()).getString("help.about.version.number.txt")).
      append(" ( ").
      append(buildInfo.getBuildId()).
      append(" )").
      append("&buildDate=").
      append(dateString);
    
    banner.setHelpAboutURL(buildInfoBuffer.toString());
    
    // Update the userRole string on the banner    
    SecurityManager securityManager = crSession.getSecurityManager();
    UserContextInterface user = securityManager.getLoggedInUser();    
    log.debug("com.ralnoro.ets.creditrisk.BannerManager.init(request, crSession)..user="+user);
    ResourceBundle rb = Config.getRB(request.getLocale());
    
    String groupLabel = rb.getString("common.group.txt");
    String groupVal = securityManager.getSystemGroupName();    
    String dirLabel = rb.getString("common.directory.txt");
    boolean masterMode = crSession.getMasterMode();
    // Always ends up as "master" or "users", depending on the session's master mode.
    String dirVal =null;
    if (masterMode) 
    	dirVal = "master"; 
    else 
    	dirVal = "users";
    String roleLabel = rb.getString("common.role.txt");
    String configLabel = rb.getString("common.configset.txt");
    Object useroptionsConfigWizObj = crSession.get("wizUserOptsConfigSet");    
    // Null when the session holds no "wizUserOptsConfigSet". The config label is then shown with
    // no value after it.
    String selectedConfigSet = (useroptionsConfigWizObj != null ? useroptionsConfigWizObj.toString() : null);
    String roleVal = null;
    
    // Admin is tested first, so a user in both groups is shown as admin.
    boolean isAdmin = securityManager.isUserInRole(securityManager.getAdminAuthGroupName(), user);
    boolean isAnalyst =securityManager.isUserInRole(securityManager.getAnalystAuthGroupName(), user);    
    
    /* If neither the admin nor the analyst role applies, the user is shown as a plain user. */ 
    if(isAdmin)
    	roleVal = rb.getString("common.admin.txt");
    else if (isAnalyst)
    	roleVal = rb.getString("common.analyst.txt");
    else 
    	roleVal = rb.getString("common.user.txt");
    
    log.debug("BannerManager.init..roleVal="+roleVal+" & groupLabel="+groupLabel+
    		" & configLabel="+configLabel+" & dirLabel="+dirLabel);
    log.debug("com.ralnoro.ets.creditrisk.BannerManager.init..selectedConfigSet="+selectedConfigSet); 
    
    // The result has the form role label + ROLE, group label + GROUP, directory label + MASTER or
    // USERS, config label + CONFIGSET. Values are upper-cased, and a null value becomes an empty
    // string.
    String userRoleStr = roleLabel 
    											+ (roleVal != null ? roleVal.toUpperCase() : "")+ ", " 
    											+groupLabel
    											+ (groupVal != null ? groupVal.toUpperCase() : "") + ", "											                                                                 
                          +dirLabel
                          + (dirVal != null ? dirVal.toUpperCase() : "")  							
                          +  ", " 
                          + (configLabel != null ? configLabel : "")                           
                          + (selectedConfigSet != null ? selectedConfigSet.toUpperCase() : "");
    
    log.debug("com.ralnoro.ets.creditrisk.BannerManager.init(request, crSession)..userRoleStr="+userRoleStr);  
    
    banner.setUserRole(userRoleStr);
    _banner = banner;
    
    if (_banner==null)
    {
      log.error("com.ralnoro.ets.creditrisk.BannerManager.init(banner is null)..");        
    }
    
    log.debug("com.ralnoro.ets.creditrisk.BannerManager.init()...END");
    
  }


	/**
	 * Returns the banner built by the first getFrom of this session.
	 */
	public Banner getBanner() {
		return _banner;
	}
}
