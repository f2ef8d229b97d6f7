/*
 * Builds the report submission page. It adds common view data and, when asked, starts a new
 * workflow instance. It then fetches a set of work-list items for the selected menu and turns them
 * into a one-level tree whose nodes link to each task's report package page. The set and the tree
 * model go into the model under class-qualified keys, together with the theme image location. All
 * workflow calls go through the injected workflow helper, and any new instance is started before
 * the list is read.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.service.ViewService;
import com.ralnoro.ets.creditrisk.util.WorkflowUtil;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.workflow.framework.client.DataFormatException;
import com.ralnoro.workflow.framework.client.ProcessDefinitionInfo;
import com.ralnoro.workflow.framework.client.TaskDataMap;
import com.ralnoro.workflow.framework.client.WorkListItem;
import com.ralnoro.workflow.framework.client.WorkflowServiceException;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/reportSubmission.do")
public class ReportSubmissionController {

	/**
	 * Both keys are prefixed with the class name, which keeps them distinct from other model
	 * entries.
	 */
	public static final String LIST_OF_WORKFLOWS= ReportSubmissionController.class.getName() + "LIST_OF_WORKFLOWS";
	public static final String MODEL_OF_WORKFLOWS= ReportSubmissionController.class.getName() + "MODEL_OF_WORKFLOWS";

	private WorkflowUtil workflowUtil;
	private ApplicationServiceFacade applicationServiceFacade;
	private ViewService viewService;

	@Autowired
	public void setViewService(ViewService viewService) {
		this.viewService = viewService;
	}

	private static Logger log = Logger
	.getLogger(ReportSubmissionController.class);

	@RequestMapping(method = { RequestMethod.GET, RequestMethod.POST })
	public ModelAndView execute(final HttpServletRequest request,
			final HttpServletResponse response) throws Exception {
		log.debug("com.ralnoro.ets.creditrisk.controller.ReportSubmissionController.execute()...START");

		// Common data is configured before the workflow model is built, using the request's own
		// session.
		viewService.configureCommonData(request, response, request.getSession());

		ModelAndView modelAndView = new ModelAndView();

		/* Creating Tree model for workflows to be rendered on Reporting Tab Page */
		configureReportSubmissionTabModel(request, modelAndView);

		String viewName = "report_submission_new";
		modelAndView.setViewName(viewName);

		log.debug("com.ralnoro.ets.creditrisk.controller.ReportSubmissionController.execute()...END");
		return modelAndView;
	}

	/*
	 * Creating Tree model for workflows
	 */
	public void configureReportSubmissionTabModel(HttpServletRequest request,
			ModelAndView modelAndView) throws Exception {
		log.debug("ReportSubmissionController.configureReportSubmissionTabModel() START");

		// The same set feeds both the list entry and the tree, so the two always hold the same
		// items.
		Set<WorkListItem> workList = createWorkFlowList(request);
		TreeNode treeModel = createWorkFlowModel(workList);

		modelAndView.addObject(LIST_OF_WORKFLOWS, workList);
		modelAndView.addObject(MODEL_OF_WORKFLOWS, new DefaultTreeModel(treeModel));

		String themeImageLocation = getThemeImageLocation();
		modelAndView.addObject("themeImageLocation", themeImageLocation);
		log.debug("ReportSubmissionController.configureReportSubmissionTabModel() END");
	}
	
	public String getThemeImageLocation(){
		return applicationServiceFacade.getThemeImageLocation(null);
	}

	private Set<WorkListItem> createWorkFlowList(HttpServletRequest request)
	throws DataFormatException, WorkflowServiceException {
		log.debug("ReportSubmissionController.createWorkFlowList() START");
		// Only the presence of newWorkflow is checked, so even an empty value starts a workflow.
		Boolean instantiateWorkflow = (request.getParameter("newWorkflow") != null);
		log.debug("ReportSubmissionController.createWorkFlowList()"+instantiateWorkflow);
		if (instantiateWorkflow) {
			String workflowTitle = request.getParameter("workflowTitle");
			// A missing or blank title falls back to the workflow name, the same name used below
			// to look up the definition.
			if (workflowTitle == null || workflowTitle.trim().length() == 0) {
				workflowTitle = WorkflowUtil.getCRISKMWorkflowName(request);
			}
			//get authentication
			Authentication authentication;
			SecurityContext context = SecurityContextHolder.getContext();
			authentication = context.getAuthentication();
			String userid = null;
			// Without an authenticated user, the status user stored in the task data is null.
			if(null!=authentication)
			{
				userid = authentication.getName();
			}
			// creating Workflow
			ProcessDefinitionInfo definitionInfo = getWorkflowUtil()
			.getWorkflowDefinitionByName(
					WorkflowUtil.getCRISKMWorkflowName(request));
			// Initial task data: the status counter starts at 0 and the status user is the caller,
			// with each key passed through addSeparator first.
			TaskDataMap taskDataMap = new TaskDataMap();
			taskDataMap.add(WorkflowUtil.addSeparator("StatusCounter"),
					new Integer(0));
			taskDataMap.add(WorkflowUtil.addSeparator("StatusUpdateUser"),
					userid);
			// The returned value is only logged; the page shows whatever the work-list query
			// returns afterwards.
			String startWorlFlow = getWorkflowUtil().startWorkflow(true,
					definitionInfo.getId(), taskDataMap, workflowTitle);
			log.debug("ReportSubmissionController.createWorkFlowList() startWorlFlow = "
					+ startWorlFlow);
		}

		// Starts empty, so an unrecognised menu key produces an empty list and a root-only tree.
		Set<WorkListItem> workList = new HashSet<WorkListItem>();
		final String menuKey = request.getParameter("menu_key");
		// No menu key means Actionables, the assigned tasks; Enrouted and Archived both call
		// getMyTasks and so get the same list here.
		if (menuKey == null || menuKey.equals("Actionables")) {
			workList = getWorkflowUtil().getMyAssignedTasks();
		} else if (menuKey.equals("Enrouted")) {
			workList = getWorkflowUtil().getMyTasks();
		} else if (menuKey.equals("Archived")) {
			workList = getWorkflowUtil().getMyTasks();
		}
		log.debug("ReportSubmissionController.createWorkFlowList() END workList="+workList);
		return workList;
	}

	/**
	 * Creates a root with one child per work-list item, added in the set's iteration order.
	 */
	private TreeNode createWorkFlowModel(Set<WorkListItem> workList) {
		log.debug("ReportSubmissionController.createWorkFlowModel() START");
		
		// Create the root
		TreeNode treeModel = new TreeNode("Root", "Root");
		treeModel.setLastNode(false);

		for (WorkListItem item : workList) {
			TreeNode temp = new TreeNode(item.getTask().getId(), item
					.getTask().getTitle());
			// Each node links to its report package by task id, e.g. task 42 gives
			// viewReportPackage.do?task_id=42.
			temp.setURL("viewReportPackage.do?task_id="
					+ item.getTask().getId());
			treeModel.add(temp);
		}
		log.debug("ReportSubmissionController.createWorkFlowModel() END");
		return treeModel;
	}

	public WorkflowUtil getWorkflowUtil() {
		return workflowUtil;
	}

	@Autowired
	public void setWorkflowUtil(WorkflowUtil workflowUtil) {
		this.workflowUtil = workflowUtil;
	}

	public ApplicationServiceFacade getApplicationServiceFacade() {
		return applicationServiceFacade;
	}

	@Autowired
	public void setApplicationServiceFacade(
			ApplicationServiceFacade applicationServiceFacade) {
		this.applicationServiceFacade = applicationServiceFacade;
	}

}
