package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.service.ApplicationService;
import com.ralnoro.ets.creditrisk.vo.ApplicationVO;
import com.ralnoro.ets.creditrisk.vo.UserPreferencesVO;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

/**
 *
 * Controller giving access to the application service and the session resource bundle.
 * This is a Spring Class
 */
@Controller
public class ApplicationController {
		
	protected ApplicationService applicationService;
	
	  private static final Logger log = Logger
      .getLogger(ApplicationController.class);		
	
	@Autowired
	public void setApplicationService(ApplicationService applicationService) {
		this.applicationService = applicationService;
	}
	
	/**
	 * The service is given the VO and returns its result unchanged; nothing else is done here.
	 */
	public UserPreferencesVO checkInitialConfiguration( UserPreferencesVO applicationVO ) throws Exception {
		return applicationService.checkInitialConfiguration(applicationVO);
	}

	/**
	 * Returns the resource bundle cached in the session, loading it for the
	 * session locale (or the application locale) when not yet present.
	 * 
	 * @param request
	 * @param applicationVO
	 * @return the resource bundle
	 */
	protected ResourceBundle getResourceBundle(HttpServletRequest request, ApplicationVO applicationVO){	
		log.debug("ApplicationController.getResourceBundle() START");
		HttpSession session = request.getSession();		
		ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");
		// The bundle is loaded once per session; after that the cached bundle is returned even if
		// the "locale" attribute is changed later.
		if(resourceBundle == null){
			Locale locale = null;
			if(session.getAttribute("locale") != null){
				locale = (Locale) session.getAttribute("locale");				
			}else{ 
				// applicationVO is only read on this path, when the session holds neither a bundle
				// nor a locale; storing its locale makes later loads in this session use the same
				// locale.
				locale = applicationVO.getLocale();
				session.setAttribute("locale", locale);
			}
			resourceBundle = applicationService.getResourceBundle(locale);
			session.setAttribute("resourceBundle", resourceBundle);
		}
		log.debug("ApplicationController.getResourceBundle() END resourceBundle" + resourceBundle);
		return resourceBundle;
		
	}
	
}
