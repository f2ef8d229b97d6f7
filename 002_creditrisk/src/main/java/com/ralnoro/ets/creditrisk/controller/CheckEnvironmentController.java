/*
 * Reports whether an entity environment, and in "users" mode that entity's user environment,
 * exists. Both checks go through ApplicationService. The result is stored in the session as a
 * MessageStruct under "messageStructure", and the request always ends at the "message_box_new"
 * view. The entity's configurations are also cached in the session, along with the first
 * configuration's currency and a comma-joined list of configuration names. Text comes from the
 * session resource bundle when one is present, otherwise from fixed English strings.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.service.ApplicationService;
import com.ralnoro.ets.creditrisk.vo.ConfigurationVO;

import java.util.List;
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
 * Checks that the entity and user environments exist and reports the result in a message box.
 */
@Controller
@RequestMapping("/checkEnvironment.do")
public class CheckEnvironmentController {
		
	private final Logger log = Logger.getLogger(CheckEnvironmentController.class);
	
	private ApplicationService applicationService;
	
	/**
	 * Spring injects the service through this setter; the handler calls it on every request.
	 */
	@Autowired
	public void setApplicationService(ApplicationService applicationService) {
		this.applicationService = applicationService;
	}
		
	
	@RequestMapping(method = {RequestMethod.GET, RequestMethod.POST})
	public ModelAndView handleCheckEnvironmentRequest(HttpServletRequest request,HttpServletResponse response)
       throws Exception {

		log.debug("CheckEnvironmentController.handleCheckEnvironmentRequest() START");
		
		ModelAndView modelAndView = new ModelAndView();
	    HttpSession session = request.getSession();	    
	    String entityName = request.getParameter("entity");
	    String userMode = request.getParameter("userMode");

	    log.debug("CheckEnvironmentController.handleCheckEnvironmentRequest()entityName=" + entityName + ";userMode=" + userMode);
	    boolean isEntityEnv = false;
	    boolean isUserMode = false;
	    boolean isUserEnv = false;
	    
	    isEntityEnv = applicationService.doesMainEntityExist(entityName);
	    // The user environment is only checked when userMode is exactly "users". For any other
	    // value, or a missing one, no user-environment message is produced.
	    if("users".equals(userMode)){
	    	isUserMode = true;
	    	isUserEnv = applicationService.doesUserEnvExist(entityName);
	    }
	    
	    ResourceBundle rb = (ResourceBundle) session.getAttribute("resourceBundle");
	    
	    log.debug("CheckEnvironmentController.handleCheckEnvironmentRequest()rb=" + rb);
	    // Without a session resource bundle the title is empty and the messages below use their
	    // English fallbacks.
	    String titleMsg = (rb != null)?rb.getString("common.title.info.txt"):"";
	    String iconUrl = request.getContextPath() + "/images/risk/MessageInfo.gif";
	    
	    String message = "";
	    if(!isEntityEnv){	    	
	    	message =  (rb != null)?rb.getString("jsp.useropts.entity.env.create.txt"):"environment does not exist";
	    	// This message is kept only when no user-mode message replaces it below.
	    	session.setAttribute("messageStructure", new MessageStruct(titleMsg, message, iconUrl,  "errorMessageBox", 0L ));
	    }
	    //even if main entity env did not exist, we can try to get the default configurations
	    List<ConfigurationVO> allConfigurations = applicationService.getConfigurationsForEnity(entityName);
	    if(allConfigurations != null ){
	    	log.debug("CheckEnvironmentController.handleCheckEnvironmentRequest() allConfigurations.size(): " + allConfigurations.size());
	    	session.setAttribute("CONIGURATION_LIST", allConfigurations);
	    	String entityConfigList = "";
	    	for(ConfigurationVO configurationVO: allConfigurations){
	    		// For configurations named A and B this builds "A,B,", and the trailing comma is
	    		// removed further down to give "A,B".
	    		entityConfigList = entityConfigList.concat(configurationVO.getConfigName()) + ",";
	    	}	    	
	        // The first configuration in the list decides the currency stored in the session.
	        ConfigurationVO configurationVO = allConfigurations.get(0);
	        
	       String selectedCurr = configurationVO.getCurrency();	       
	       log.debug("CheckEnvironmentController.handleCheckEnvironmentRequest() selectedCurr: " + (selectedCurr != null? selectedCurr:null));
	       session.setAttribute("currency", selectedCurr);
	    	
	       entityConfigList = entityConfigList.substring(0, entityConfigList.length()-1);
	       log.debug("CheckEnvironmentController.handleCheckEnvironmentRequest() entityConfigList: " + entityConfigList);
	       session.setAttribute("entity_based_config_list", entityConfigList);	    		    
	    }
	    
	    // If both environments are missing, the user text is appended to the entity text after a
	    // space and replaces the earlier message box. If only the entity exists, the up-to-date
	    // message overwrites it instead.
	    if(isUserMode && !isUserEnv){	    	
	    	if(rb != null)
	    		message +=" " + rb.getString("jsp.useropts.user.env.create.txt");
	    	else
	    		message +="user does not exist ";
	    	
	    	session.setAttribute("messageStructure", new MessageStruct(titleMsg, message, iconUrl,  "errorMessageBox", 0L ));
	    }else if(isEntityEnv){
	    	message = (rb != null)?rb.getString("jsp.useropts.entity.env.uptodate.txt"):"Entity environment check completed without errors";
	    	session.setAttribute("messageStructure", new MessageStruct(titleMsg, message, iconUrl,  "errorMessageBox", 0L ));
	    }
	    
	   
	    
	   modelAndView.setViewName("message_box_new");
	    
	   log.debug("CheckEnvironmentController.handleCheckEnvironmentRequest() END");
	   
	   
	    return modelAndView;
	}

}
