/*
 * Builds the banner shown on credit-risk pages once per session and keeps it in the
 * CreditRiskSession. getFrom looks for a cached instance and, only when none is found, creates
 * one, runs init and stores it. init fills a Banner from the request locale's resource bundle, the
 * logged-in user and that user's roles, so the first request's locale and user decide the banner
 * for the rest of the session.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.html.Banner;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class BannerManager {
	static Logger log = Logger.getLogger(BannerManager.class); 
	private Banner _banner;

	public static BannerManager getFrom(HttpServletRequest request) throws Exception {
		log.debug("< getFrom()");
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		// The cache key is the fully qualified class name.
		BannerManager bannerManager = (BannerManager)crSession.get(BannerManager.class.getName());
		if (bannerManager == null) {
			bannerManager = new BannerManager();
			// init runs before put, so if init throws, nothing is cached and the next call tries
			// again.
			bannerManager.init(request, crSession);
			crSession.put(BannerManager.class.getName(), bannerManager);
		}
		log.debug("> getFrom()");
		return bannerManager;
	}
	
	private void init(HttpServletRequest request, CreditRiskSession crSession) throws Exception {
		log.debug("< init()");

		Banner banner = new Banner(false);
		banner.setTemplateFileName("banner.html");		
		banner.setId("criskBanner");
		banner.setTitle(Config.getRB(request.getLocale()).getString("bannerTitle.txt"));		
		banner.setUserName(crSession.getSecurityManager().getLoggedInUserName());
		banner.setLogOffURL(request.getContextPath() + "/logoff.do");
		// The parts are joined without URL encoding, and the locale shows in its toString form,
		// such as en_US; the topic's slash is already written as %2F.
		banner.setHelpDocURL(
			crSession.getSoftwareComponentURL(request, "Help Viewer for Midtier App 9.3")
			+ "/help/ui/contents?selectedLocale=" + request.getLocale()
			+ "&macroVersion=" + Config.get("criskm.configobj.version")
			+ "&selectedTopic=common.hlp%2Fblank.htm"
			+ "&selectedProduct=" + Config.MidTier12Byte.toUpperCase(request.getLocale()));
		banner.setHelpAboutURL(request.getContextPath() + "/jsp/help_about.jsp");


		SecurityManager securityManager = crSession.getSecurityManager();
		UserContextInterface user = securityManager.getLoggedInUser();
		ResourceBundle rb = Config.getRB(request.getLocale());
		String groupLabel = rb.getString("common.group.txt");
		String groupVal = securityManager.getSystemGroupName();
		String dirLabel = rb.getString("common.directory.txt");
		String dirVal;		
		if ( crSession.getMasterMode() )
			dirVal = "master"; 
		else 
			dirVal = "users"; 

		String roleLabel = rb.getString("common.role.txt");
		String roleVal = null;
			
		// Admin wins over analyst, so a user in both groups is shown as admin, and a user in
		// neither is shown as a plain user.
		boolean isAdmin = securityManager.isUserInRole(securityManager.getAdminAuthGroupName(), user);
		boolean isAnalyst = securityManager.isUserInRole(securityManager.getAnalystAuthGroupName(), user);
		if ( isAdmin )
			roleVal = rb.getString("common.admin.txt");
		else if ( isAnalyst )
			roleVal = rb.getString("common.analyst.txt");
		else 
			roleVal = rb.getString("common.user.txt");

		// Labels are joined straight onto their values, so any separator between them must come
		// from the bundle text; the three pairs are split by ", ".
		banner.setUserRole(roleLabel + roleVal + ", " + groupLabel + groupVal + ", " + dirLabel + dirVal);

		_banner = banner;
		log.debug("> init()");
	}
	

	/**
	 * Returns null only for an instance that was not built through getFrom.
	 */
	public Banner getBanner() {
		return _banner;
	}
}
