package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.helper.HttpUtils;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.service.ApplicationService;
import com.ralnoro.ets.creditrisk.service.IOMFileService;
import com.ralnoro.ets.creditrisk.service.ViewService;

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
 * Handles request calls from the user and display some information
 *
 */
@Controller
@RequestMapping(value = "/storedProcStatus.do")
public class StoredProcessStatusController extends WizardController {
	
	private static Logger log = Logger.getLogger(StoredProcessStatusController.class);

	private IOMFileService iomFileService;
    
    /** Provide access to the different members (services and objects
     * that the workflow program will need to use, including
     * the preferences object containing user preferences).
     */
    private ApplicationServiceFacade applicationServiceFacade;

    /** Instance of service provider.*/
    private ApplicationService applicationService;
    
    /** Service Handles everything that is required for the display. */
    private ViewService viewService;
    
    /**
     * This is automatically injected by spring.
     *
     * @param viewService automatically injected by spring
     */
    @Autowired
    public void setViewService(final ViewService viewService) {
        this.viewService = viewService;
    }
	
	/**
	 * Adds nothing to the inherited wizard handling. It exists so that this class answers both GET
	 * and POST on /storedProcStatus.do.
	 */
	@Override
	@RequestMapping (method={RequestMethod.GET,  RequestMethod.POST})
	public ModelAndView execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		 ModelAndView returnModelAndView = super.execute(request, response);
		
		 return returnModelAndView;
	}
	
    /**
     * This is automatically injected by spring.
     *
     * @param applicationService the application service
     */
    @Autowired
    public void setApplicationService(final ApplicationService applicationService) {
        this.applicationService = applicationService;
    }
    
    /**
     * Adds the localized texts of the stored process status page to the model.
     *
     * @param returnModelAndView model and view receiving the texts
     * @param locale current locale of interest
     * @throws CRMBException - Credit Risk Management Exception
     */
        public void configureStoreProcStatus(ModelAndView returnModelAndView, Locale locale) throws CRMBException {
                // ResourceBundle.getString throws MissingResourceException for an absent key.
                // Every key read below has to exist in the bundle for each locale served, or the
                // whole status page fails.
                ResourceBundle resourceBundle = applicationServiceFacade.getResourceBundle(locale);


        // Each text is added under its own model key, and the view looks it up by that key. A key
        // renamed here has to be renamed there too. Keys such as storedProcStatREfresh and
        // noResultToDispaly stay spelled as they are.
        String errorNoAuth = resourceBundle.getString("errors.noauth.txt");
        returnModelAndView.addObject("errorNoAuth",errorNoAuth);

        String commonTitleError = resourceBundle.getString("common.title.err.txt");         
        returnModelAndView.addObject("commonTitleError",commonTitleError);

        String storedProcStatREfresh = resourceBundle.getString("jsp_stored_proc_stat_refresh.txt");        
        returnModelAndView.addObject("storedProcStatREfresh",storedProcStatREfresh);

        String storedProcStatDispalyLog = resourceBundle.getString("jsp_stored_proc_stat_display_log.txt");        
        returnModelAndView.addObject("storedProcStatDispalyLog",storedProcStatDispalyLog);

        String storedProcStatClearResult = resourceBundle.getString("jsp_stored_proc_stat_clear_results.txt");       
        returnModelAndView.addObject("storedProcStatClearResult",storedProcStatClearResult);


        String storedProcStatAdhoc = resourceBundle.getString("jsp_stored_proc_stat_adhoc_rep.txt");       
        returnModelAndView.addObject("storedProcStatAdhoc",storedProcStatAdhoc);

        String storedProcStatTitle = resourceBundle.getString("jsp_stored_proc_stat_title.txt");       
        returnModelAndView.addObject("storedProcStatTitle",storedProcStatTitle);

        String autoRefreshMessageFmt = resourceBundle.getString("autorefresh.message.fmt.txt");       
        returnModelAndView.addObject("autoRefreshMessageFmt",autoRefreshMessageFmt);

        String wizardReExecute = resourceBundle.getString("wizard.reexecute.txt");       
        returnModelAndView.addObject("wizardReExecute",wizardReExecute);

        String lastScenarioStartdat = resourceBundle.getString("wizard.scenario.lastscenario.startedat.fmt");
        returnModelAndView.addObject("lastScenarioStartdat",lastScenarioStartdat);


        String errorOccurred = resourceBundle.getString("jsp.an.error.occurred.fmt.txt");
        returnModelAndView.addObject("errorOccurred",errorOccurred);

        String currentlyExecuting1 = resourceBundle.getString("jsp.currently.executing1.txt");
        returnModelAndView.addObject("currentlyExecuting1",currentlyExecuting1);

        String notStartedYet = resourceBundle.getString("jsp.not.started.yet.txt");
        returnModelAndView.addObject("notStartedYet",notStartedYet);

        String currentlyExecuting2 = resourceBundle.getString("jsp.currently.executing2.txt");
        returnModelAndView.addObject("currentlyExecuting2",currentlyExecuting2);

        String completedSuccessfully = resourceBundle.getString("jsp.completed.successfully.txt");
        returnModelAndView.addObject("completedSuccessfully",completedSuccessfully);

        String outPutLocationViewResult = resourceBundle.getString("jsp.output.location.view.results.txt");
        returnModelAndView.addObject("outPutLocationViewResult",outPutLocationViewResult);

        String errorOccured = resourceBundle.getString("jsp.errors.occured.txt");
        returnModelAndView.addObject("errorOccured",errorOccured);

        String unknownStatusCode = resourceBundle.getString("jsp.unknown.status.code.fmt.txt");
        returnModelAndView.addObject("unknownStatusCode",unknownStatusCode);

        String batchSASViewResultNone = resourceBundle.getString("jsp_batch_sas_view_results_none.txt");
        returnModelAndView.addObject("batchSASViewResultNone",batchSASViewResultNone);

        String errorInLog = resourceBundle.getString("jsp.errors.in.log.txt");
        returnModelAndView.addObject("errorInLog",errorInLog);


        String batchSASViewHeadingLog = resourceBundle.getString("jsp_batch_sas_view_heading_log.txt");        
        returnModelAndView.addObject("batchSASViewHeadingLog",batchSASViewHeadingLog);

        String noLogToDisplay = resourceBundle.getString("jsp.no.log.to.display.txt");
        returnModelAndView.addObject("noLogToDisplay",noLogToDisplay);

        String noResultToDispaly = resourceBundle.getString("jsp.no.results.to.display.txt");
        returnModelAndView.addObject("noResultToDispaly",noResultToDispaly);

        String commonClose = resourceBundle.getString("common.close.txt");        
        returnModelAndView.addObject("commonClose",commonClose);
       
    }
	 
	 /**
     * Shows either the log of a stored process result (when the "file" and
     * "libname" parameters are given and "file" names a file directly inside
     * the library) or the stored process status page.
     *
     * @param request servlet request
     * @param response servlet response
     * @return the model and view to render
     * @throws Exception on failure
     */
    @Override
    protected ModelAndView doMe(HttpServletRequest request, HttpServletResponse response
            ) throws Exception {
       log.debug("com.ralnoro.ets.creditrisk.controller.StoredProcessStatusController.doMe()...START");
        
        ModelAndView modelAndView = new ModelAndView();
        // getSession() creates a session when none exists, so the run list, the results and the
        // connection below always have one to go into.
        HttpSession session = request.getSession();
        // Configure the banner info as it is a protected resource.
        viewService.configureCommonData(request, response, session); 
        
        // While a stored process run is still executing, this request attribute marks the page for
        // automatic refresh.
        if(StoredProcessRunList.isExecuting(session)) {
            request.setAttribute("auto-refresh", "yes");
        }
        
        String file = request.getParameter("file");
        String libname = request.getParameter("libname"); 
               
        String viewName = null;

        // The log branch needs both parameters and a file name with no folder part. Anything else
        // shows the status page instead, for example file=../x or a missing libname.
        if(file != null && libname != null && isPlainFileName(file))
        {
           	log.debug("StoredProcessStatusController.doMe(request, response)..Getting log results for "+libname + "." + file);
           	
        	// Resolves the library name to its folder. The file is then taken directly from that
        	// folder.
        	String pathForPermLib = this.iomFileService.getPathForPermLibName(libname);
        	log.debug("StoredProcessStatusController.doMe() pathForPermLib="+pathForPermLib);
        	
        	// The result list is built for the requested file inside the library folder found
        	// above.
        	StoredProcessResultList results = new StoredProcessResultList(pathForPermLib,file,"");
            // Log mode is switched on and the result list is stored before the render_log_file_new
            // view is chosen.
            StoredProcessResultList.setLogMode(request, true, session);
            StoredProcessResultList.setLastResults(request, results, session);
            
            // The view name is also kept in viewName for the closing debug line.
            viewName = "render_log_file_new";
            modelAndView.setViewName(viewName);
            
        }
        else
        {
        	// Add the localized texts of the status page to the model.
        	this.configureStoreProcStatus(modelAndView, request.getLocale());
            StoredProcessResultList.setLogMode(request, session);       
            viewName = "stored_process_status_new";            
            modelAndView.setViewName(viewName);
        }
        
          //Retrieve the global connection object on this controller method
            try {
            	// Runs on both branches. A failure to get the global connection is logged and
            	// swallowed, so the page still renders. The session attribute then keeps whatever
            	// it held before.
            	WorkspaceConnection globalWorkspaceConnection = applicationService.
            	getGlobalWorkspaceConnection();
            	log.debug("StoredProcessStatusController.doMe() globalWorkspaceConnection="+globalWorkspaceConnection);
            	
            	//Save it in the session for future reference 
			    session.setAttribute("GlobalConnection", globalWorkspaceConnection);
			   
            }catch (Exception e) {
				log.error("StoredProcessStatusController.doMe() exception message="+e.getMessage());
				e.printStackTrace();
			}
        log.debug("com.ralnoro.ets.creditrisk.controller.StoredProcessStatusController.doMe()...END with viewName="+viewName);			
        return modelAndView;
	}

    /**
     * Tells whether the given name denotes a file directly inside a library folder.
     *
     * @param name file name from the request
     * @return true if the name holds no folder part
     */
    private static boolean isPlainFileName(String name) {
        // Rejects the empty name, any name containing '/' or '\', and exactly "." or "..". So
        // "run.log" passes, while "sub/run.log" and ".." do not. The caller checks for null first,
        // since length() would throw on it.
        return name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }
    
 
	/**
	 * @return the iomFileService
	 */
	public IOMFileService getIomFileService() {
		return iomFileService;
	}

	/**
	 * @param iomFileService the iomFileService to set
	 */
	@Autowired
	public void setIomFileService(IOMFileService iomFileService) {
		this.iomFileService = iomFileService;
	}

	/**
	 * @param applicationServiceFacade the applicationServiceFacade to set
	 */
	@Autowired
	public void setApplicationServiceFacade(
			ApplicationServiceFacade applicationServiceFacade) {
		this.applicationServiceFacade = applicationServiceFacade;
	}
	@Override
	protected void setButtonStates(HttpServletRequest request) {
		log.debug("StoredProcessStatusController.setButtonStates() START");
		//get the button state object for part of the view
    	 ButtonState buttonState = HttpUtils.getButtonStateFromSession(request);
    	 
    	 // All four wizard navigation buttons are switched off on this page, and nothing here
    	 // turns them back on.
    	 buttonState.setEnabled("WizardController_NEXT", false);
    	 buttonState.setEnabled("WizardController_PREVIOUS", false);
    	 buttonState.setEnabled("WizardController_CANCEL", false);
    	 buttonState.setEnabled("WizardController_FINISH", false);
    	 
    	 log.debug("StoredProcessStatusController.setButtonStates() END");
	}
    
}
