/*
 * Shows the current user's workflow tasks and can start a new workflow first. When the newWorkflow
 * parameter is present, execute looks up the workflow definition, seeds its process variables and
 * starts it through the injected WorkflowUtil. It then picks a task list by menu_key, stores it on
 * the session and builds a tree of task links from it, also stored on the session. The
 * WorkflowUtil must be set through setWorkflowUtil before execute runs, since every workflow call
 * goes through it.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.util.WorkflowUtil;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.workflow.framework.client.ProcessDefinitionInfo;
import com.ralnoro.workflow.framework.client.TaskDataMap;
import com.ralnoro.workflow.framework.client.WorkListItem;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Reporting Workflow Struts Action.
 */
public final class ReportSubmissionAction extends DispatchAction {
	private static final Logger log = Logger.getLogger(ReportSubmissionAction.class);
	public static final String LIST_OF_WORKFLOWS = ReportSubmissionAction.class.getName() + "LIST_OF_WORKFLOWS";
	public static final String MODEL_OF_WORKFLOWS = ReportSubmissionAction.class.getName() + "MODEL_OF_WORKFLOWS";
	public static int counter = 0;

	
	private WorkflowUtil workflowUtil;
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception	{
		log.debug("com.ralnoro.ets.creditrisk.actions.ReportSubmissionAction.execute()...START");		
		
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		ActionForward forward = mapping.findForward("report_submission");

		

		// Only the presence of newWorkflow counts; any value, even an empty one, starts a
		// workflow.
		Boolean instantiateWorkflow = request.getParameter("newWorkflow") != null;
		if (instantiateWorkflow) {
			String workflowTitle = request.getParameter("workflowTitle");
			
			// A null or blank title, e.g. "  ", falls back to the same workflow name used below to
			// look up the definition.
			if (workflowTitle == null || workflowTitle.trim().length() == 0) workflowTitle = WorkflowUtil.getCRISKMWorkflowName(request);
			
			SecurityContext context = SecurityContextHolder.getContext();
	  		Authentication authentication = context.getAuthentication();
	  		String userid = null;
	  		// With no authentication on the Spring Security context, userid stays null and null is
	  		// stored as StatusUpdateUser.
	  		if(null != authentication)
	  			userid = authentication.getName();
			
		
			ProcessDefinitionInfo definitionInfo = getWorkflowUtil().getWorkflowDefinitionByName(WorkflowUtil.getCRISKMWorkflowName(request));
		
			
			//Add counters to process variables
			TaskDataMap taskDataMap = new TaskDataMap();
			// Variable names pass through addSeparator before being stored; the status counter
			// starts at 0.
			taskDataMap.add(getWorkflowUtil().addSeparator("StatusCounter"), new Integer(0));			
			taskDataMap.add(getWorkflowUtil().addSeparator("StatusUpdateUser"), userid);
			
			String startedWorkflow = getWorkflowUtil().startWorkflow(true, definitionInfo.getId(), taskDataMap, workflowTitle);
			System.out.println(startedWorkflow);

		}

		//Based on the the "Menu Item" chosen by the user, determine which
		//tasks need to be looked up in Workflow

		Set<WorkListItem> workList = new HashSet<WorkListItem>();
		String menuKey = request.getParameter("menu_key");
		
		// "Enrouted" and "Archived" both read getMyTasks; any other key leaves the set empty,
		// giving a tree with only the root.
		if((menuKey == null) || menuKey.equals("Actionables")){
      workList = getWorkflowUtil().getMyAssignedTasks();  
		}
    else if(menuKey.equals("Enrouted")){
    	workList = getWorkflowUtil().getMyTasks();
    }
    else if(menuKey.equals("Archived")){
      workList = getWorkflowUtil().getMyTasks();
    }

    crSession.put(LIST_OF_WORKFLOWS, workList);

		TreeNode treeModel = new TreeNode("Root","Root");//Node (id,title)
		treeModel.setLastNode(false);
		// Children follow the HashSet's iteration order, not a sort; each links to
		// viewReportPackage.do with its task id.
		for(WorkListItem item : workList) {
			TreeNode temp = new TreeNode (item.getTask().getId(),item.getTask().getTitle());
			temp.setURL("viewReportPackage.do?task_id=" + item.getTask().getId());
			treeModel.add(temp);
		}

		crSession.put(MODEL_OF_WORKFLOWS,new DefaultTreeModel(treeModel));
	
	
		log.debug("com.ralnoro.ets.creditrisk.actions.ReportSubmissionAction.execute()...END");		
		return forward;
	}

	
	public WorkflowUtil getWorkflowUtil() {
		return workflowUtil;
	}
	
	public void setWorkflowUtil(WorkflowUtil workflowUtil) {
		this.workflowUtil = workflowUtil;
	}


}
