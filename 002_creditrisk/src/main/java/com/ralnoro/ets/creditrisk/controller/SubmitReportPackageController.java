package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.util.WorkflowUtil;
import com.ralnoro.workflow.framework.client.ProcessDefinitionInfo;
import com.ralnoro.workflow.framework.client.TaskDataMap;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

/**
 * Sub-controller to submit report package.
 *
 * @see com.ralnoro.ets.creditrisk.controller.SubmitRegReportController
 *
 */
@Controller
public class SubmitReportPackageController 
{
    private static Logger log = Logger.getLogger(SubmitReportPackageController.class);
    
    /**
     * Session attribute key flagging a successful package submission.
     */
    public static String SUCCESS_FLAG = SubmitReportPackageController.class.getName() + ":SUCCESS_FLAG";
    
    /**
     * Metadata property key holding the comma separated report categories for the USFINAL regulatory context.
     */
    public static String REPORT_CATEGORY_PROPERTY_USFINAL = "criskm.distinct.entity.names.usfinal";
    
    /**
     * Metadata property key holding the comma separated report categories for the other regulatory contexts.
     */
    public static String REPORT_CATEGORY_PROPERTY_CRD4 = "criskm.distinct.entity.names.crd4";
    
    /**
     * For consistency, this is the key under which the category property is stored in the session.
     */
    public static String REPORT_CATEGORY_PROPERTY = "categoryList"; 
    /** Utility bean for the Workflow. */
    private WorkflowUtil workflowUtil;

    /**
     * Bean wiring.
     *
     * @param workflowUtil the workflow utility.
     */
    @Autowired
    public void setWorkflowUtil(WorkflowUtil workflowUtil) {
		this.workflowUtil = workflowUtil;
	}

    /**
     * Called from Regulatory Reports view to indicate submission of form. This handles both the provision of data into workflow
     * and general management of the viewing of the existing screen.
     * 
     * @param request
     * @param response
     * @return model and view instance for handling view
     * @throws Exception
     */
	@RequestMapping(value = "/submitReportPackage.do", method = { RequestMethod.GET, RequestMethod.POST })
	public ModelAndView submitReportPackage (HttpServletRequest request,
        HttpServletResponse response) throws Exception {
	    log.debug ("SubmitReportPackageController.submitReportPackage() START");
	    HttpSession session = request.getSession();
	    ResourceBundle rb = (ResourceBundle) session.getAttribute ("resourceBundle");
	    ModelAndView modelAndView = new ModelAndView ();
	    modelAndView.setViewName ("forward:/submitRegulatoryReport.do");
	    
		StringBuilder errorMessage = new StringBuilder ();
		
		//if workflow instantiate new workflow:
		Boolean instantiateWorkflow = request.getParameter("newWorkflow") != null;
				
		if(instantiateWorkflow)
		{
			
			String workflowTitle = request.getParameter("nameInput");
			
			if((workflowTitle == null) || (workflowTitle.trim().length() == 0))
			{
				errorMessage.append(rb.getString("name.validation.error.txt"));
			}
			
			// get package category
			String packageCategory = request.getParameter("packageCategoryInput");
			
			if((packageCategory == null) || (packageCategory.trim().length() == 0))
			{
				if(errorMessage.length() > 0)
				{
					errorMessage.append("<br/>");
				}
				
				errorMessage.append(rb.getString("package.category.validation.error.txt"));
			}
			else
			{
				packageCategory = packageCategory.replace(" ","_").replace("/","_");
			}
			log.debug ("SubmitReportPackageController.submitReportPackage() packageCategory: " + packageCategory);
			
			// get comment
			String packageComment = request.getParameter("commentBox");
			
			if((packageComment == null) || (packageComment.trim().length() == 0))
			{
				if(errorMessage.length() > 0)
				{
					errorMessage.append("<br/>");
				}
				
				errorMessage.append(rb.getString("comment.validation.error.txt"));
			}
			
			// get report names:
			String reportString = request.getParameter("reportBox");
			
			if((reportString == null) || (reportString.trim().length() == 0))
			{
				if(errorMessage.length() > 0)
				{
					errorMessage.append("<br/>");
				}
				
				errorMessage.append(rb.getString("report.validation.error.txt"));
			}
		
			// do not allow mal formed request:
			if(errorMessage.length() > 0)
			{
				log.error("SubmitReportPackageController.submitReportPackage() errorMessage="+errorMessage);
				String message = errorMessage.toString();
				String titleMsg = rb.getString("common.title.err.txt");
		        String iconUrl = request.getContextPath()+ "/images/risk/MessageError.gif";
		        session.setAttribute("messageStructure", new MessageStruct(titleMsg,message,iconUrl,"errorMessageBox",0L));
		        
				return modelAndView;
			}
			
			// start workflow:
			SecurityContext context = SecurityContextHolder.getContext();
			Authentication authentication = context != null ? context.getAuthentication() : null; 
			Object credentials = authentication != null ? authentication.getCredentials() : null;
			
			String userid = null;
		    if (null != authentication) {    	
		    	userid = authentication.getName();
		    }
			String criskmWorkflowName = WorkflowUtil.getCRISKMWorkflowName(request);
			log.debug("SubmitReportPackageController.submitReportPackage() criskmWorkflowName="+criskmWorkflowName);
			ProcessDefinitionInfo definitionInfo = workflowUtil.getWorkflowDefinitionByName(criskmWorkflowName);
			String definitionId = definitionInfo != null ? definitionInfo.getId() : "";
			log.debug("SubmitReportPackageController.submitReportPackage()definitionId="+definitionId);
		
			// add custom data to task map here
			TaskDataMap taskDataMap = new TaskDataMap ();
			taskDataMap.add (WorkflowUtil.addSeparator ("StatusCounter"), new Integer (0));
			taskDataMap.add (WorkflowUtil.addSeparator ("StatusUpdateUser"), userid);
			taskDataMap.add (WorkflowUtil.addSeparator ("PackageCategory"), packageCategory);
			
			// reports is a newline separated list - turn this into a list
			List <String>reports = Arrays.asList(reportString.trim().split("\r?\n"));
			taskDataMap.add (WorkflowUtil.addSeparator ("PackagedReports"), reports);
		    
		    String rootId = workflowUtil.startWorkflow (true, definitionId, taskDataMap, workflowTitle);
		    log.debug ("SubmitReportPackageController.submitReportPackage() rootId=" + rootId);
		    
		    //add comment to workflow:
		    try {
		    	 long commentId = workflowUtil.addComment (rootId, "Comment", packageComment);
		    	 log.debug ("SubmitReportPackageController.submitReportPackage()  Comment " + commentId + " has been added successfully.");
		    }
		    catch (Exception e) { 
				log.error("SubmitReportPackageController.submitReportPackage() exception message="+e.getMessage());
				e.printStackTrace();
				throw e;
		    }
		    
			// set the messageStructure with success string.
			String message          = rb.getString("SubmitReportPackageAction.report.submition.success.txt");
			String titleMsg         = rb.getString("common.title.info.txt");
			String iconUrl          = request.getContextPath()+ "/images/risk/MessageInfo.gif";
			session.setAttribute("messageStructure", new MessageStruct(titleMsg,message,iconUrl,"infoMessageBox",0L));
		    
			session.setAttribute (SUCCESS_FLAG, Boolean.TRUE);
		}
		
	    log.debug ("SubmitReportPackageController.submitReportPackage() END");
	    return modelAndView;
	}
}
