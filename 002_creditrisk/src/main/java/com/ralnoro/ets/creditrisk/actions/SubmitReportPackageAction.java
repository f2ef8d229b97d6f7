/*
 * Handles a report package submission as a Struts action: when the request carries a newWorkflow
 * parameter, it checks four form fields and either stores an error message box in the credit-risk
 * session or starts a workflow holding the package data and attaches the comment to it. Every path
 * returns the same viewSubRegReport forward, so the view learns the outcome from the session's
 * messageStructure entry. The WorkflowUtil must be injected through the setter before execute
 * reaches the workflow steps, which reach it only through getWorkflowUtil.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.util.WorkflowUtil;
import com.ralnoro.workflow.framework.client.ProcessDefinitionInfo;
import com.ralnoro.workflow.framework.client.TaskDataMap;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * <p>
 * Submits the report package by starting a workflow for it.
 * </p>
 */

public final class SubmitReportPackageAction extends DispatchAction {


	/**
	 * Log4j logger instance.
	 */
	private static final Logger log = Logger
			.getLogger(SubmitReportPackageAction.class);

	/**
	 * Session key derived from the class name, i.e. the fully qualified class name followed by
	 * ":SUCCESS_FLAG"; execute sets it to TRUE only after a workflow has been started.
	 */
	public static String SUCCESS_FLAG = SubmitReportPackageAction.class
			.getName()
			+ ":SUCCESS_FLAG";

	public static String REPORT_CATEGORY_PROPERTY = "criskm.distinct.entity.names";

	private WorkflowUtil workflowUtil;
	/**
	 * Validates the submitted package fields and, if a new workflow is
	 * requested, starts it. Returns the <code>ActionForward</code> to the
	 * report submission view.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance
	 * @param form
	 *            The optional ActionForm bean for this request (if any)
	 * @param request
	 *            The HTTP request we are processing
	 * @param response
	 *            The HTTP response we are creating
	 * 
	 * @exception Exception
	 *                if business logic throws an exception
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log
				.debug("com.ralnoro.ets.creditrisk.actions.SubmitReportPackageAction.execute()...START");
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		ResourceBundle rb = Config.getRB();

		ActionForward forward = mapping.findForward("viewSubRegReport");
		StringBuilder errorMessage = new StringBuilder();

		// Only the presence of the parameter matters, so any value, even an empty one, triggers
		// validation and submission.
		Boolean instantiateWorkflow = (request.getParameter("newWorkflow") != null);
		if (instantiateWorkflow) {
			String workflowTitle = request.getParameter("nameInput");
			// Whitespace-only input counts as missing, the same as an absent parameter.
			if (workflowTitle == null || workflowTitle.trim().length() == 0) {
				errorMessage.append(rb
						.getString("SubmitReportPackageAction.name.validation.error.txt"));
			}
			String packageCategory = request
					.getParameter("packageCategoryInput");
			if (packageCategory == null || packageCategory.trim().length() == 0) {
				// A break is inserted only between messages, so a missing title and comment yield
				// "title message<br/>comment message" with no leading break.
				if (errorMessage.length() > 0) {
					errorMessage.append("<br/>");
				}
				errorMessage.append(rb
						.getString("SubmitReportPackageAction.package.category.validation.error.txt"));
			}
			String packageComment = request.getParameter("commentBox");
			if (packageComment == null || packageComment.trim().length() == 0) {
				if (errorMessage.length() > 0) {
					errorMessage.append("<br/>");
				}
				errorMessage.append(rb
						.getString("SubmitReportPackageAction.comment.validation.error.txt"));
			}
			String reportString = request.getParameter("reportBox");
			if (reportString == null || reportString.trim().length() == 0) {
				if (errorMessage.length() > 0) {
					errorMessage.append("<br/>");
				}
				errorMessage.append(rb
						.getString("SubmitReportPackageAction.report.validation.error.txt"));
			}

			// All four checks run before this test, so the user sees every missing field at once
			// and no workflow is started.
			if (errorMessage.length() > 0) {
				String message = errorMessage.toString();
				String titleMsg = rb.getString("common.title.err.txt");
				String iconUrl = request.getContextPath()
						+ "/images/risk/MessageError.gif";
				crSession.put("messageStructure", new MessageStruct(titleMsg,
						message, iconUrl, "errorMessageBox", 0L));
				return forward;
			}

			SecurityContext context = SecurityContextHolder.getContext();
			Authentication authentication = context.getAuthentication();
			// Stays null when no authentication is present, and that null is then stored as the
			// StatusUpdateUser value.
			String userid = null;
			if (null != authentication) {
				userid = authentication.getName();
			}
			ProcessDefinitionInfo definitionInfo = getWorkflowUtil()
					.getWorkflowDefinitionByName(
							WorkflowUtil.getCRISKMWorkflowName(request));
			TaskDataMap taskDataMap = new TaskDataMap();
			// The status counter of each new package starts at zero.
			taskDataMap.add(WorkflowUtil.addSeparator("StatusCounter"),
					new Integer(0));
			taskDataMap.add(WorkflowUtil.addSeparator("StatusUpdateUser"),
					userid);
			taskDataMap.add(WorkflowUtil.addSeparator("PackageCategory"),
					packageCategory);

			// One report per line: trim drops outer blank lines and the split accepts both \n and
			// \r\n, so "A\r\nB\n" becomes [A, B], while "A\n\nB" keeps an empty middle entry [A,
			// "", B].
			List<String> reports = Arrays.asList(reportString.trim()
					.split("\r?\n"));
			taskDataMap.add(WorkflowUtil.addSeparator("PackagedReports"),
					reports);

			// The comment can only be attached after the start, because it needs the root id
			// returned here.
			String rootId = getWorkflowUtil().startWorkflow(true,
					definitionInfo.getId(), taskDataMap, workflowTitle);
			long commentId = getWorkflowUtil().addComment(rootId, "Comment",
					packageComment);
			System.out.println("Comment " + commentId
					+ " has been added successfully.");

			String message = rb
					.getString("SubmitReportPackageAction.report.submition.success.txt");
			String titleMsg = rb.getString("common.title.info.txt");
			String iconUrl = request.getContextPath()
					+ "/images/risk/MessageInfo.gif";
			crSession
					.put("messageStructure", new MessageStruct(titleMsg, message,
							iconUrl, "infoMessageBox", 0L));

			// Set only on this successful path; the error path returns earlier without touching
			// it.
			crSession.put(SUCCESS_FLAG, Boolean.TRUE);
		}
		log
				.debug("com.ralnoro.ets.creditrisk.actions.SubmitReportPackageAction.execute()...END");
		// Without newWorkflow the action writes no session message and simply forwards to the
		// view.
		return forward;

	}

	// *** BEAN Property Accessors, Modifiers ***//

	public WorkflowUtil getWorkflowUtil() {
		return workflowUtil;
	}

	public void setWorkflowUtil(WorkflowUtil workflowUtil) {
		this.workflowUtil = workflowUtil;
	}

}
