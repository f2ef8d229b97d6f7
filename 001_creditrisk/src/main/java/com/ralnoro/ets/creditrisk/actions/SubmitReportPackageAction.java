/*
 * Validates a report-package form and, when it passes, starts a workflow instance that carries the
 * submitter, the package category and the report list, then attaches the form's comment to it. All
 * of this happens in execute, and only when the newWorkflow parameter is present. Workflow calls
 * go through a WorkflowUtil that must be injected through setWorkflowUtil beforehand. A failed
 * validation and a successful submission each store a MessageStruct under "messageStructure" in
 * the CreditRiskSession, and both return the viewSubRegReport forward; success also sets
 * SUCCESS_FLAG.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.util.WorkflowUtil;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.workflow.framework.client.ProcessDefinitionInfo;
import com.ralnoro.workflow.framework.client.TaskDataMap;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * This action validates a report package and submits it as a new workflow instance
 * 
 * 
 */
public final class SubmitReportPackageAction extends DispatchAction 
{
	
    // Local Variables
    private Log log = LogFactory.getLog(SubmitReportPackageAction.class.getName());
    
    /**
     * Session key prefixed with the class name; execute sets it to TRUE only after the workflow is
     * started and the comment added.
     */
    public static String SUCCESS_FLAG = SubmitReportPackageAction.class.getName() + ":SUCCESS_FLAG";
    
    public static String REPORT_CATEGORY_PROPERTY = "criskm.distinct.entity.names";
    
   
    /**
     * Stays null until setWorkflowUtil is called; execute dereferences it only after validation
     * has passed.
     */
    private WorkflowUtil workflowUtil;
         
    public ActionForward execute (ActionMapping mapping, 
    							  ActionForm form,                               
                                  HttpServletRequest request,                             
                                  HttpServletResponse response) throws Exception 
   {
    	log.debug("< execute()");
     	
    	CreditRiskSession crSession = CreditRiskSession.getFrom(request);
    	ResourceBundle rb = Config.getRB();
    	
    	// The same forward is returned on every path, so the view must read the session message to
    	// tell the outcomes apart.
    	ActionForward forward = mapping.findForward("viewSubRegReport");
    	
    	StringBuilder errorMessage = new StringBuilder();
    	
    	// Only presence is tested, so an empty value still counts; without it execute returns the
    	// forward and leaves the session unchanged.
    	Boolean instantiateWorkflow = request.getParameter("newWorkflow")!=null;
    	
    	if(instantiateWorkflow){
    		
    		
    		String workflowTitle = request.getParameter("nameInput");
    		if(workflowTitle == null || workflowTitle.trim().length() == 0){
    			errorMessage.append(rb.getString("SubmitReportPackageAction.name.validation.error.txt"));
    		}
    		
    		
    		String packageCategory = request.getParameter("packageCategoryInput");
    		if(packageCategory == null || packageCategory.trim().length() == 0){
    			// A separator goes only between messages, so a missing title and comment give
    			// "titleError<br/>commentError" with no leading break.
    			if(errorMessage.length() > 0){
    				errorMessage.append("<br/>");
    			}
    			errorMessage.append(rb.getString("SubmitReportPackageAction.package.category.validation.error.txt"));
    		}
    		
    		
    		String packageComment = request.getParameter("commentBox");
    		if(packageComment == null || packageComment.trim().length() == 0){
    			if(errorMessage.length() > 0){
    				errorMessage.append("<br/>");
    			}
    			errorMessage.append(rb.getString("SubmitReportPackageAction.comment.validation.error.txt"));
    		}
    	
    		String reportString = request.getParameter("reportBox");
    		if(reportString == null || reportString.trim().length() == 0){
    			if(errorMessage.length() > 0){
    				errorMessage.append("<br/>");
    			}
    			errorMessage.append(rb.getString("SubmitReportPackageAction.report.validation.error.txt"));
    		}
    		
    		// Every failed check returns here before any workflow call, so an invalid form never
    		// creates a partial instance.
    		if(errorMessage.length() > 0){
    			String message = errorMessage.toString();
    			String titleMsg = rb.getString("common.title.err.txt");
    			String iconUrl = request.getContextPath()+"/images/risk/MessageError.gif";
    			
    			crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0L));
    			return forward;
    		}
    		
    		// create the workflow Instance
    		
    		SecurityContext context = SecurityContextHolder.getSecurityContext();    		
    		String userid = context.getId();
    		
			ProcessDefinitionInfo definitionInfo = getWorkflowUtil().getWorkflowDefinitionByName(WorkflowUtil.getCRISKMWorkflowName());
			TaskDataMap taskDataMap = new TaskDataMap();
			// Each key goes through addSeparator before it is stored, and the status counter
			// starts at zero.
			taskDataMap.add(WorkflowUtil.addSeparator("StatusCounter"), new Integer(0));
			taskDataMap.add(WorkflowUtil.addSeparator("StatusUpdateUser"), userid);
			// Only the first role is recorded, so the user must hold at least one role or get(0)
			// throws.
			taskDataMap.add(WorkflowUtil.addSeparator("StatusUpdateMessage"), context.getRoles().get(0) + " : " + "Instantiated" + " : " + new java.util.Date());
			taskDataMap.add(WorkflowUtil.addSeparator("PackageCategory"), packageCategory);
			// The input is trimmed and then split on LF or CRLF, so "A\r\nB\nC" gives [A, B, C],
			// while a blank inner line such as "A\n\nB" keeps an empty entry.
			List<String> reports = Arrays.asList(reportString.trim().split("\r?\n"));
			taskDataMap.add(WorkflowUtil.addSeparator("PackagedReports"), reports);
			
			// The returned root id is the instance the comment below is attached to.
			String rootId = getWorkflowUtil().startWorkflow(true, definitionInfo.getId(), taskDataMap, workflowTitle);
			
			long commentId = getWorkflowUtil().addComment(rootId, "Comment", packageComment);
        	System.out.println("Comment " + commentId + " has been added successfully.");	
    
    		String message = rb.getString("SubmitReportPackageAction.report.submition.success.txt");
			String titleMsg = rb.getString("common.title.info.txt");
			String iconUrl = request.getContextPath()+"/images/risk/MessageInfo.gif";
		
			crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "infoMessageBox", 0L));
			// also set a flag that notifies the calling jsp that the action completed successfully
			crSession.put(SUCCESS_FLAG, Boolean.TRUE);
    	}
		
    	return forward;
    }
       
    
    public WorkflowUtil getWorkflowUtil() {
		return workflowUtil;
	}

	/**
	 * Injection point for the workflow helper, which execute needs only for a validated
	 * submission.
	 */
	public void setWorkflowUtil(WorkflowUtil workflowUtil) {
		this.workflowUtil = workflowUtil;
	}
}
