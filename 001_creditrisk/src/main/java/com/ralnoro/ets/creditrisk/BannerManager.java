package com.ralnoro.ets.creditrisk;

import com.ralnoro.framework.commons.util.BuildInfo;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.html.Banner;

import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class manages the banner object shown in the UI.
 */
public class BannerManager
{

   /** Logger for this class. */
   static Logger log = Logger.getLogger(BannerManager.class);
   
   /** The banner object. */
   private Banner _banner;

   /**
    * Gets the banner manager for the incoming request. If not found creates one 
    * and stores it in the session.
    * @param request the request object
    * @return BannerManager
    * @throws Exception throws exception in case of error.
    */
   public static BannerManager getFrom(HttpServletRequest request)
           throws Exception
   {
      // The manager is cached in the CreditRiskSession under its class name, so init runs once per
      // session and later requests reuse the same banner, including the role line built on first
      // use.
      log.debug("< getFrom()");
      CreditRiskSession crSession = CreditRiskSession.getFrom(request);
      BannerManager bannerManager = (BannerManager) crSession.get(BannerManager.class.getName());
      if (bannerManager == null)
      {
         bannerManager = new BannerManager();
         // init runs before put, so if init throws, nothing is stored and the next request builds
         // the banner again.
         bannerManager.init(request, crSession);
         crSession.put(BannerManager.class.getName(), bannerManager);
      }
      log.debug("> getFrom()");
      return bannerManager;
   }

   /** Initializes the manager.
    * @param request The request object to determine contextual and other information
    * @param crSession The CreditRiskSession object
    * @throws Exception Throws exception in case of error.
    */
   private void init(HttpServletRequest request, CreditRiskSession crSession)
           throws Exception
   {
      log.debug("< init()");
      Banner banner = new Banner(false);
      banner.setTemplateFileName("banner.html");
      banner.setId("criskBanner");
      // This Config.get call loads the configuration first if needed, so MidTier12Byte on the help
      // URL below already holds the "12byte" value rather than its "criskm" default.
      banner.setTitle(Config.get("criskm.banner.txt"));
      banner.setUserName(crSession.getSecurityManager().getLoggedInUserName());
      banner.setLogOffURL(request.getContextPath() + "/logoff.do");
      banner.setHelpDocURL(crSession.getSoftwareComponentURL(request, "Help Viewer for Midtier App 9.3")
              + "/help/ui/contents" + "?selectedLocale=" + request.getLocale() + "&macroVersion="
              + Config.get("criskm.configobj.version") + "&selectedTopic=common.hlp%2Fblank.htm"
              + "&selectedProduct=" + Config.MidTier12Byte.toUpperCase(request.getLocale()));

      BuildInfo buildInfo = new BuildInfo();
      // The date pattern comes from the session's resource bundle, while the version text below
      // comes from the bundle for the request locale.
      SimpleDateFormat sdf = new SimpleDateFormat(crSession.getRB()
              .getString("date.format.ddMMM_yyyyhh_mm_ssazzz"));
      String dateString = sdf.format(buildInfo.getBuildTimeStamp());
      StringBuffer buildInfoBuffer = new StringBuffer();
      buildInfoBuffer.append(request.getContextPath());
      // Resulting shape: <context>/jsp/help_about.jsp?buildVersion=<version> ( <build id>
      // )&buildDate=<formatted timestamp>.
      buildInfoBuffer.append("/jsp/help_about.jsp?buildVersion=");
      buildInfoBuffer.append(Config
              .getRB(request.getLocale())
              .getString("help.about.version.number.txt"));
      buildInfoBuffer.append(" ( ");
      buildInfoBuffer.append(buildInfo.getBuildId());
      buildInfoBuffer.append(" )");
      buildInfoBuffer.append("&buildDate=");
      buildInfoBuffer.append(dateString);
      banner.setHelpAboutURL(buildInfoBuffer.toString());

      SecurityManager securityManager = crSession.getSecurityManager();
      UserContextInterface user = securityManager.getLoggedInUser();

      ResourceBundle rb = Config.getRB(request.getLocale());
      String groupLabel = rb.getString("common.group.txt");
      String groupVal = securityManager.getSystemGroupName();
      String dirLabel = rb.getString("common.directory.txt");
      boolean masterMode = crSession.getMasterMode();
      String dirVal = null;
      if (masterMode)
      {
         dirVal = "master";
      }
      else
      {
         dirVal = "users";
      }
      String roleLabel = rb.getString("common.role.txt");
      String configLabel = rb.getString("common.configset.txt");
      String selectedConfigSet = ((String) crSession.get("wizUserOptsConfigSet"));

      String roleVal = null;
      //here check if the user is in admin ,analyst or normal groups.
      boolean isAdmin = securityManager.isUserInRole(securityManager.getAdminAuthGroupName(), user);
      boolean isAnalyst = securityManager.isUserInRole(securityManager.getAnalystAuthGroupName(), user);
      // Admin is tested before analyst, so a user in both groups is shown as admin, and a user in
      // neither is shown as a plain user.
      if (isAdmin)
      {
         roleVal = rb.getString("common.admin.txt");
      }
      else if (isAnalyst)
      {
         roleVal = rb.getString("common.analyst.txt");
      }
      else
      {
         roleVal = rb.getString("common.user.txt");
      }

      // Each label is followed by its upper-cased value, e.g. role label + "ADMIN", group label +
      // group name, directory label + "MASTER" or "USERS", then config label + config set.
      banner.setUserRole(roleLabel + roleVal.toUpperCase() + ", " + groupLabel
              + groupVal.toUpperCase() +", " + dirLabel + dirVal.toUpperCase() + ", "
              + configLabel + selectedConfigSet.toUpperCase());

      // _banner is assigned only after every step above succeeds.
      _banner = banner;
      log.debug("> init()");
   }

   /**
    * Gets banner object.
    * @return Banner
    */
   public Banner getBanner()
   {
      return _banner;
   }
}
