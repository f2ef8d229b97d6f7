package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.model.UserPreferencesModel;
import com.ralnoro.ets.creditrisk.service.ApplicationService;
import com.ralnoro.ets.creditrisk.service.ViewService;
import com.ralnoro.ets.creditrisk.vo.ConfigurationVO;

import java.util.List;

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
 * Controller that displays and saves the user options.
 *
 */
@Controller
public class UserOptionsDisplayController 
{

    /** Service Handles everything that is required for the display. */
    private ViewService viewService;
    
    /** Instance of service provider. */
    private ApplicationService applicationService;
    
    /**
     * Auto injection using spring.
     *
     * @param viewService automatically injected by spring
     */
    @Autowired
    public void setViewService(final ViewService viewService) {
        this.viewService = viewService;
    }
    
    /**
     * This is automatically injected by spring.
     *
     * @param applicationService automatically injected by spring
     */
    @Autowired
    public void setApplicationService(final ApplicationService applicationService) {
        this.applicationService = applicationService;
    }
    
    /**
     * Log4j logger used to output debug messages.
     */
    private final Logger log =
        Logger.getLogger(UserOptionsDisplayController.class);
    

    /**
     * 
     * Initialises the user preferences model, stores it in the session together with the configurations
     * of the entity given by the optional "entity" request parameter, and renders the user details view.
     *
     * @param request - HttpServletRequest indicating details of a certain request to the server.
     * @param response - HttpServletResponse used to return response details to the client.
     * @return A model and view instance used to render the user details view.
     * @throws Exception  unhandled error
     */
    @RequestMapping(value = "/userOptionsDisplay.do", method = { RequestMethod.GET, RequestMethod.POST })
    public ModelAndView initialiseUserPreferences(HttpServletRequest request,
            HttpServletResponse response) throws Exception {    
        log.debug("UserOptionsDisplayController.initialiseUserPreferences() START ");
        
        ModelAndView modelAndView = new ModelAndView("user_details_new",
                "", "");
           
        HttpSession session = request.getSession();
        
        // An existing session model is reused so its values carry into initialiseUserOptionsModel.
        // A new one is made only when none is stored.
        UserPreferencesModel model = (UserPreferencesModel) session.getAttribute("UserPreferencesModel");
        
        if(model == null)
        {
        	model = new UserPreferencesModel();
        }
        // Whatever instance the service returns is the one stored in the session and shown.
        model = viewService.initialiseUserOptionsModel(request, model);
        
        session.setAttribute("UserPreferencesModel", model);
        
        // the optional entity parameter selects the configurations to load
        String entityName = request.getParameter("entity");
        log.debug("UserOptionsDisplayController.initialiseUserPreferences() entityName: "+entityName);
        // The entity parameter is passed on as is, and is null when absent.
        List<ConfigurationVO> allConfigurations = this.applicationService.getConfigurationsForEnity(entityName);
        
        // The returned list must not be null, since its size is read here. It is then stored under
        // the exact key CONIGURATION_LIST, which any reader has to use as spelled.
        log.debug("CheckEnvironmentController.handleCheckEnvironmentRequest() allConfigurations.size(): "+allConfigurations.size());
        
        //Add all the configurations to the session so that they can be displayed
        session.setAttribute("CONIGURATION_LIST", allConfigurations);
        
        String entityConfigList = "";
        
        for(ConfigurationVO configurationVO : allConfigurations)
        {
        	// Joins the configuration names and then drops the final comma: [a, b] gives "a,b,"
        	// and then "a,b". An empty list leaves the text empty.
        	entityConfigList = entityConfigList.concat(configurationVO.getConfigName()) + ",";
        }
        
        if (!entityConfigList.isEmpty())
        {
        	entityConfigList = entityConfigList.substring(0,entityConfigList.length() - 1);
        }
        log.debug("CheckEnvironmentController.handleCheckEnvironmentRequest() entityConfigList: "+entityConfigList);
        
        // Configure the banner info as it is a protected resource.
        viewService.configureCommonData(request, response, session);
        modelAndView.addObject("model", model);
            
        return modelAndView;
    }
  
    /**
	 * 
     * Saves the user options when the BUTTON_OK parameter is present in the request; otherwise
     * forwards to the index view.
     * 
     * @param request - HttpServletRequest instance
     * @param response  - HttpServletResponse - used to return a response object to the client
     * @return a model and view object used to render a view depending on request property value.
     * @throws Exception - unhandled
	 */
	@RequestMapping(value = "/userOptionsSave.do", method = { RequestMethod.GET, RequestMethod.POST })
    public ModelAndView handleSaveRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        log.debug("UserOptionsDisplayController.handleSaveRequest() START method="+request.getMethod());
        // message_box_new is the view for a save. The other path replaces it with a forward.
        ModelAndView modelAndView = new ModelAndView("message_box_new", "", "");
        
        
        HttpSession session = request.getSession();
        UserPreferencesModel model;
        
        Object userPreferencesModelObj = session.getAttribute("UserPreferencesModel");
        if(userPreferencesModelObj == null)
        {
        	model = new UserPreferencesModel();
        }
        else
        {
        	model= (UserPreferencesModel)userPreferencesModelObj;	
        }
        
        // Now apply the user input
        String submittedRequest = request.getParameter("BUTTON_OK");
        
        // Only a request carrying BUTTON_OK saves the options. Without it nothing is changed and
        // the request forwards to the index view.
        if (submittedRequest != null) {
        	
            // Close the global connection before saving the options.
        	viewService.closeGlobalConnection();
        	
            // Save to the business model.
            model = viewService.saveUserOptionsModel(request, session, model);

            // Re-populate the banner
            viewService.configureCommonData(request, response, session);
            
            // Set the model and view.
            modelAndView.addObject("model", model); 
            modelAndView.setViewName("message_box_new");
        }
        else
        {
	        log.debug ("UserOptionsDisplayController.handleSaveRequest()");
	        
	        
	        modelAndView.setViewName("forward:/viewIndex.do");
	           
        }
        
        // Runs on both paths. The banner and the cached report categories are dropped so later
        // requests rebuild them, the categories by whatever regulatory context is then in the
        // session.
        session.removeAttribute("Banner");
        //necessary to reload this if lasr key changes
        session.removeAttribute(SubmitReportPackageController.REPORT_CATEGORY_PROPERTY);
        log.debug ("UserOptionsDisplayController.handleSaveRequest() END going to"+modelAndView.getViewName());
        return modelAndView;
    }
}
