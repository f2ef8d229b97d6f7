/*
 * Handles login by checking the licence for the application name set on the servlet context,
 * storing the request locale and its resource bundle in the session, and then choosing the first
 * page. Without a licence it shows the auth error view, with a logon manager URL stored for the
 * way back. With a licence it closes the global workspace connection and runs the initial
 * configuration check. The result of that check either routes to user preferences, shows an auth
 * error, forwards to the scenario stored-process page or the analysis results page, or shows the
 * home page with messages about empty marts. The injected RegulatoryRiskSession is bound to the
 * HTTP session and carries the locale and the logon URL alongside it.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.helper.RegulatoryRiskSession;
import com.ralnoro.ets.creditrisk.service.ApplicationService;
import com.ralnoro.ets.creditrisk.service.ViewService;
import com.ralnoro.ets.creditrisk.util.HtmlUtil;
import com.ralnoro.ets.creditrisk.util.RbUtil;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * This controller checks the licence and the initial configuration of the
 * application on login and forwards to the start page.
 * 
 */
@Controller
@RequestMapping(value = "/login.do")
public class InitController {
	
	/**
	 * Collaborators injected through the setters at the end of the class.
	 */
	private ApplicationService applicationService;
	private RegulatoryRiskSession regulatoryRiskSession;
	private ViewService viewService;

	private final Logger log = Logger.getLogger(InitController.class);

	@RequestMapping(method = {RequestMethod.GET, RequestMethod.POST})
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("InitController.handleRequest() START Close global workspace connection if present ");
		ModelAndView modelAndView = new ModelAndView();
		
		HttpSession session = request.getSession();
		
		// First check the license
		String applicationName = session.getServletContext().getInitParameter("application-name");
		// This result alone decides between the licence-error page and every other path below.
		boolean isLicence = applicationService.checkLicence(applicationName);
		log.debug("InitController.handleRequest() isLicence = " + isLicence);
		
		// Set all the locale specific data
		ResourceBundle resourceBundle = applicationService.getResourceBundle(request.getLocale());
		
		// store the locale and its resource bundle in the session
		initialiseSession(request);

		// Licence Error
		if (!isLicence) {
			// The URL is stored both on the RegulatoryRiskSession and as a plain session
			// attribute, so the error view can read it from either.
			String logonManagerUrl = applicationService.generateUrl("Logon Manager 9.4", "index.jsp", null);
			regulatoryRiskSession.setAttribute("logonManagerUrl", logonManagerUrl);
			session.setAttribute("logonManagerUrl", logonManagerUrl);
			
			modelAndView.setViewName("AuthErrorNew");
			// The error text goes into the session, not the model, so it is still there when the
			// AuthErrorNew view is rendered.
			session.setAttribute("ERROR_MSG", resourceBundle.getString("licence.expire.error.txt"));
			modelAndView.addObject("regulatoryRiskSession", regulatoryRiskSession);
		} else {
			// A failure to close the global connection is only logged, so login carries on
			// regardless.
			try {
				// Close global workspace connection
				applicationService.closeGlobalWorkspaceConnection();			
			} catch (Exception e) {
				log.error("InitController.handleRequest() exception message=" + e.getMessage());
			}
			
			// A null result means the configuration is fine; any other value is an error code
			// compared case-insensitively below.
			String viewName = applicationService.checkInitialConfiguration(request, session);

			log.debug("InitController.handleRequest() viewName=" + viewName);
			
			if (viewName != null) {
				// A missing main entity is not treated as an auth error: the user is sent to edit
				// their preferences, where it can be chosen.
				if ("ERROR_MAIN_ENITIY_DOES_NOT_EXISTS".equalsIgnoreCase(viewName)) {
					modelAndView.setViewName("forward:/userOptionsDisplay.do?toplevel=true&task_key=Profile&menu_key=Edit_User_Preferences");
				} else {
					String errorString = null;
					// For an error code not listed here, errorString stays null, so ERROR_MSG is
					// set to null and the error page shows no text.
					if ("ERROR_NOT_AUTHORISED_TO_CRISK_GROUPS".equalsIgnoreCase(viewName)) {
						// The message pattern is filled with the three group names the user needs
						// to belong to.
						errorString = RbUtil.getString(resourceBundle, "errors.user.login.fmt", "CreditRiskAdmin", "CreditRiskAnalyst", "CreditRiskUser");
					} else if ("ERROR_NOT_BELONGS_TO_ENTITY".equalsIgnoreCase(viewName)) {
						errorString = resourceBundle.getString("errors.user.login.entity.txt");
					}
					session.setAttribute("ERROR_MSG", errorString);

					String logonManagerUrl = applicationService.generateUrl("Logon Manager 9.4", "index.jsp", null);
					session.setAttribute("logonManagerUrl", logonManagerUrl);
					regulatoryRiskSession.setAttribute("logonManagerUrl", logonManagerUrl);
					modelAndView.setViewName("AuthErrorNew");
				}
				modelAndView.addObject("regulatoryRiskSession", regulatoryRiskSession);
			} else {
				// Only when the application is ready to run does the user reach a working page;
				// otherwise the home page explains what is empty.
				boolean readyToRun = applicationService.isReadyToRun();
				log.debug("InitController.handleRequest() readyToRun=" + readyToRun);
				if (readyToRun) {
					boolean isAnalysisVisible = applicationService.isAnalysisVisible();		
					log.debug("InitController.handleRequest() isAnalysisVisible=" + isAnalysisVisible);	
					if (isAnalysisVisible) {
						// Parameters travel both in the forward URL's query string and, via
						// setAttributes, as request attributes.
						viewName = "forward:/introStoredProc.do?stpAlias=Scenario&criskm.storedprocess.search.location=default&task_key=Analysis&menu_key=Scenarios";
						// set intro stored process atributes:
						setAttributes(viewName, request);
					} else {
						// The appended parameters begin with &, so the Analysis_Results bundle
						// value must already hold a path with a query string.
						viewName = "forward:/" + resourceBundle.getString("Analysis_Results") + "&task_key=Results&menu_key=Analysis_Results";
						// set build tree atributes:
						setAttributes(viewName, request);
					}
					log.debug("InitController.handleRequest() viewName=" + viewName);
					modelAndView.setViewName(viewName);
				} else {
					log.debug("InitController.handleRequest() not ReadyToRun=");
					modelAndView = returnHomePageWithErrormessag( request,  response,  session,  modelAndView);
				}			
				log.debug("InitController.handleRequest() viewName=" + viewName);
			}
		}

		log.debug("InitController.handleRequest() END");
		return modelAndView;
	}

	/**
	 * Stores the request locale and its resource bundle in the session.
	 */
	private void initialiseSession(HttpServletRequest request) {
		// getSession creates a session if none exists, so the attributes below always have
		// somewhere to go.
		HttpSession session = request.getSession();
		regulatoryRiskSession.setSession(session);
		
		Locale locale = null;
		ResourceBundle resourceBundle = null;
			
		// The servlet container derives this locale from the request's Accept-Language header,
		// falling back to the server default.
		locale = request.getLocale();
		session.setAttribute("locale", locale);
		resourceBundle = applicationService.getResourceBundle(locale);
		session.setAttribute("resourceBundle", resourceBundle);

		log.warn("InitController.initialiseSession()locale=" + locale);

		regulatoryRiskSession.setLocale(locale);
	}

	/**
	 * Method to set attributes to request object based on view name
	 * @param viewName String
	 * @param request HttpServletRequest
	 */
	private void setAttributes(String viewName, HttpServletRequest request) {

		// Attributes are set only when the view name equals one of the two forward paths exactly,
		// ignoring case; any other name leaves the request unchanged.
		if ("forward:/introStoredProc.do".equalsIgnoreCase(viewName)) {
			request.setAttribute("stpAlias", "Scenario");
			request.setAttribute("criskm.storedprocess.search.location", "default");
			request.setAttribute("task_key", "Analysis");
			request.setAttribute("menu_key", "Scenarios");
		} else if ("forward:/buildTree.do".equalsIgnoreCase(viewName)) {
			// File extensions and the RD_OUT library listed in the results tree, with files
			// prefixed _rd_ excluded.
			String[] fileExt = { ".html", ".sas7bvew", ".pdf", ".xml", ".xlsx", ".xls" };
			request.setAttribute("libname", "RD_OUT");
			request.setAttribute("fileExt", fileExt);
			request.setAttribute("fileExt", fileExt);
			request.setAttribute("switchUser", "1");
			request.setAttribute("exclude_files_prefix", "_rd_");
			request.setAttribute("task_key", "Results");
			request.setAttribute("menu_key", "Analysis_Results");
		}
	}

	/**
	 * Builds the home-page model shown when the application is not ready to run: the decorated
	 * title, the application title and one entry for each empty store.
	 */
	private ModelAndView returnHomePageWithErrormessag(HttpServletRequest request, HttpServletResponse response,  HttpSession session, ModelAndView modelAndView) throws CRMBException {
		log.debug("InitController.returnHomePageWithErrormessag() START");
		viewService.configureCommonData(request, response, session);
		ResourceBundle rb = applicationService.getResourceBundle(request.getLocale());
		
		if (null != rb) {
			String title = HtmlUtil.decorateTitle(rb.getString("jsp.index.title.txt"));
			modelAndView.addObject("TITLE", title);
			
			// set the value APPLICATION_TITLE
			String applicationTitle = rb.getString("applicationTitle.txt");
			modelAndView.addObject("APPLICATION_TITLE", applicationTitle);
		}

		// Make sure the marts and results are not empty
		if (!applicationService.readyToRunReportmart()) {
			log.error("InitController.returnHomePageWithErrormessag() Report mart is empty");
			modelAndView.addObject("RD_RPT", "Report mart is empty");
			modelAndView.addObject("ERROR_MSG", "Report mart is empty");
		} else {
			// Both later checks can fail, in which case ERROR_MSG is overwritten: with the data
			// mart and the results both empty, it ends as "Results is empty", while RD_STAGE and
			// RD_RES are both set.
			if (!applicationService.readyToRunDatamart()) {
				log.error("InitController.returnHomePageWithErrormessag() Data mart is empty ");
				modelAndView.addObject("RD_STAGE", "Data mart is empty ");
				modelAndView.addObject("ERROR_MSG", "Data mart is empty");
			}
			if (!applicationService.readyToRunResults()) {
				log.error("InitController.returnHomePageWithErrormessag() Results is empty  ");
				modelAndView.addObject("RD_RES", "Results is empty ");
				modelAndView.addObject("ERROR_MSG", "Results is empty");
			}
		}
		modelAndView.setViewName("index-view");
		return modelAndView;
	}
	
	/**
	 * Setter injection; the controller assumes all three collaborators are set before any request
	 * arrives.
	 */
	@Autowired
	public void setRegulatoryRiskSession(RegulatoryRiskSession regulatoryRiskSession) {
		this.regulatoryRiskSession = regulatoryRiskSession;
	}

	public ApplicationService getApplicationService() {
		return applicationService;
	}

	@Autowired
	public void setApplicationService(ApplicationService applicationService) {
		this.applicationService = applicationService;
	}
	
	@Autowired
	public void setViewService(ViewService viewService) {
		this.viewService = viewService;
	}
}
