package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.util.WorkflowUtil;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.workflow.framework.client.ProcessDefinitionInfo;
import com.ralnoro.workflow.framework.client.TaskDataMap;
import com.ralnoro.workflow.framework.client.WorkListItem;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Lists the workflow tasks of the current user and optionally
 * starts a new workflow instance.
 */
public final class ReportSubmissionAction extends DispatchAction {

	private Log log = LogFactory.getLog(ReportSubmissionAction.class.getName());
	
	public static final String LIST_OF_WORKFLOWS = ReportSubmissionAction.class.getName()+"LIST_OF_WORKFLOWS";
	public static final String MODEL_OF_WORKFLOWS = ReportSubmissionAction.class.getName()+"MODEL_OF_WORKFLOWS";

	public static int counter=0;
	private WorkflowUtil workflowUtil;
	/** 
	 * Method execute
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */

	
	public ActionForward execute(ActionMapping mapping,
			  ActionForm form,
			  HttpServletRequest request,
			  HttpServletResponse response)
	  throws Exception {
		
		log.debug("< execute()");
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		ActionForward forward = mapping.findForward("report_submission");
		String menuKey = null;
		String workflowTitle = null;
		String userid = null; 
		String result = null;
		Set<WorkListItem> workList = null;
		TreeNode treeModel = null;

		// Any value of "newWorkflow", even an empty one, starts a workflow. Only its absence skips
		// that step.
		Boolean instantiateWorkflow = (request.getParameter("newWorkflow") != null);
		if(instantiateWorkflow){
			//Retrieve the workflow title input
			workflowTitle = (String) request.getParameter("workflowTitle");
			// A missing or blank title falls back to the CRISKM workflow name.
			if(workflowTitle == null || workflowTitle.trim().length() == 0) workflowTitle = WorkflowUtil.getCRISKMWorkflowName();
			//Retrieve the current user
			SecurityContext context = SecurityContextHolder.getSecurityContext();
			userid = context.getId();
			//Retrieve the definition of the CRISKM workflow from the repository
			ProcessDefinitionInfo definitionInfo = getWorkflowUtil().getWorkflowDefinitionByName(WorkflowUtil.getCRISKMWorkflowName());
			//Prepare the data map on which the workflow will operate
			//Populate it with the current user and the status info
			TaskDataMap taskDataMap = new TaskDataMap();
			// Each status key goes through addSeparator. The counter starts at 0 and the update
			// user is the current user's id.
			taskDataMap.add(getWorkflowUtil().addSeparator("StatusCounter"), new Integer(0));
			taskDataMap.add(getWorkflowUtil().addSeparator("StatusUpdateUser"),userid);
			// The message has the form "<first role> : Instantiated : <date>".
			taskDataMap.add(getWorkflowUtil().addSeparator("StatusUpdateMessage"),context.getRoles().get(0)+" : "+"Instantiated"+" : "+new Date());
			//Start the workflow with the provided title
			result = getWorkflowUtil().startWorkflow(true, definitionInfo.getId(), taskDataMap,workflowTitle);
			System.out.println(result);
		}
		//Retrieve all the workflow instances matching the menuKey query parameter, if no query parameter is passed assume "Actionables"
		workList = new HashSet<WorkListItem> ();
		menuKey = (String) request.getParameter("menu_key");
		// A missing value or "Actionables" lists assigned tasks. "Enrouted" and "Archived" both
		// list the user's own tasks. Any other value leaves the list empty, so the tree holds only
		// its root.
		if(menuKey == null || menuKey.equals("Actionables")){
			workList = getWorkflowUtil().getMyAssignedTasks();
		} else if(menuKey.equals("Enrouted")){
			workList = getWorkflowUtil().getMyTasks();
		} else if(menuKey.equals("Archived")){
			workList = getWorkflowUtil().getMyTasks();
		}
		//Store the list in the session
		crSession.put(LIST_OF_WORKFLOWS, workList);
		//Build the TreeModel and store it in the crSession
		treeModel = new TreeNode("Root","Root");
		treeModel.setLastNode(false);
		for(WorkListItem item : workList){
			// Each task becomes a child of the root, linking to viewReportPackage.do with its task
			// id.
			TreeNode temp = new TreeNode(item.getTask().getId(),item.getTask().getTitle());
			temp.setURL("viewReportPackage.do?task_id="+item.getTask().getId());
			treeModel.add(temp);
		}
		//Store the built object
		crSession.put(MODEL_OF_WORKFLOWS, new DefaultTreeModel(treeModel));
		return forward;
	}
	


	/**
	 * Gets the workflowUtil
	 * 
	 * @return Returns a WorkflowUtil
	 */
	public WorkflowUtil getWorkflowUtil() {
		return workflowUtil;
	}

	/**
	 * Sets the workflowUtil
	 * 
	 * @param workflowUtil
	 *            The workflowUtil to set
	 */
	public void setWorkflowUtil(WorkflowUtil workflowUtil) {
		this.workflowUtil = workflowUtil;
	}

}
