/*
 * Serves the report-package page. It loads a workflow task and its root task, applies any adds,
 * transition or comment sent with the request, and stores the results in the CreditRiskSession.
 * The regulatory-report library name is resolved once per session and cached under REG_RPT_LIB.
 * Package data (PackagedReports, status counters and comments) is read from and written to the
 * root task, while transitions are performed on the current task. Both return paths close the
 * workspace connection and forward to "package_page". The workflow service must be injected
 * through the setter before execute runs, since every request that carries a task_id calls it.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.IomFileService;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.ets.creditrisk.util.WorkflowUtil;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.svcs.comments.client.Comment;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.workflow.framework.client.Task;
import com.ralnoro.workflow.framework.client.TaskDataMap;
import com.ralnoro.workflow.framework.client.Transition;

import java.util.Arrays;
import java.util.List;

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

public final class ViewReportPackageAction extends DispatchAction {
    private static final Logger log = Logger
            .getLogger(ViewReportPackageAction.class);
    /**
     * Injected through setWorkflowService; execute dereferences it whenever a task_id is present.
     */
    private WorkflowUtil workflowService;

    /**
     * Key strings for the session entries this action writes and removes; prefixing them with the
     * class name makes them specific to this action.
     */
    public static String CURRENT_TASK = ViewReportPackageAction.class
            .getName() + ".CURRENT_TASK";
    public static String CURRENT_TASK_COMMENTS = ViewReportPackageAction.class
            .getName() + ".CURRENT_TASK_COMMENTS";
    public static String ROOT_TASK = ViewReportPackageAction.class.getName()
            + ".ROOT_TASK";
    public static String TREE_MODEL = ViewReportPackageAction.class.getName()
            + "tree_model";
    public static String REG_RPT_LIB = ViewReportPackageAction.class.getName()
            + ".REG_RPT_LIB";

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        log
                .debug("com.ralnoro.ets.creditrisk.actions.ViewReportPackageAction.execute()...START");
        
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);

        // The library name is resolved only when the session has none cached, so the path lookup
        // below runs once per session.
        String libName = (String)crSession.get(REG_RPT_LIB);
        WorkspaceConnection workspaceConnection = crSession
                .getCrmbConnectionManager().getWorkspaceConnection();
        WorkspaceServiceInterface workspace = workspaceConnection
                .getWorksapceService();
        FileServiceInterface fileService = workspace.getFileService();
        if (libName == null) {
            // Builds the library path by appending the configured separator and "regreports" to
            // the permanent library's path; with "/data" and "/", it yields "/data/regreports".
            String libPath = crSession.getPathForPermLibName(
                    "RD_RPS", workspace) + Config.get("criskm.lib.pathsep")
                    + "regreports";
            libName = crSession.getDynLibNameForPath(libPath,
                    workspaceConnection);
            crSession.put(REG_RPT_LIB, libName);
        }
        
        SecurityContext context = SecurityContextHolder.getContext();
        Authentication authentication = context.getAuthentication();
        // Stays null without an authentication, in which case the concatenation further down
        // appends the text "null" to StatusUpdateUser.
        String userid = null;
        if (null != authentication) {
            authentication.getCredentials();
            userid = authentication.getName();
        }
        String transitionInput = request.getParameter("transitionInput");
        String addingReports = request.getParameter("addingReports");
        String addComment = request.getParameter("addComment");
        ActionForward forward = mapping.findForward("package_page");
        String taskId = request.getParameter("task_id");
        // A missing, empty or literal "null" task_id clears the three task entries and shows the
        // page with no task; TREE_MODEL and REG_RPT_LIB are left in place.
        if (taskId == null || taskId.equals("null") || taskId.length() == 0) {
            crSession.remove(CURRENT_TASK);
            crSession.remove(CURRENT_TASK_COMMENTS);
            crSession.remove(ROOT_TASK);
            workspaceConnection.close();
            return forward;
        }
        
        Task task = getWorkflowService().getTaskById(taskId);
        Task rootTask = getWorkflowService().getRootTask(taskId);

        // New reports are appended to the root task's existing list and the whole list is written
        // back; duplicates are not filtered.
        if (addingReports != null && addingReports.length() > 0) {
            String[] newReportsList = request.getParameterValues("reportList");
            if (newReportsList != null && newReportsList.length > 0) {
                List<String> existingReports = rootTask
                        .getDataObject(
                                WorkflowUtil.addSeparator("PackagedReports"))
                        .getItemList();
                existingReports.addAll(Arrays.asList(newReportsList));
                TaskDataMap tdm = new TaskDataMap();
                tdm.add(WorkflowUtil.addSeparator("PackagedReports"),
                        existingReports);
                getWorkflowService().getWorkflowTaskService().setDataObjects(
                        rootTask.getId(), tdm);

                // Reloads the root task so that later steps read the updated data objects.
                rootTask = getWorkflowService().getRootTask(taskId);
            }
        }
        // Increments StatusCounter and appends the user with ";" as separator: counter 2, users
        // "a;b" and user "c" give 3 and "a;b;c". These values are sent with the transition, whose
        // name is prefixed with "/".
        if (transitionInput != null && transitionInput.length() > 0) {
            TaskDataMap updatedDOs = new TaskDataMap();
            Number statusCounter = rootTask.getDataObject(
                    WorkflowUtil.addSeparator("StatusCounter")).getNumber();
            String userList = rootTask.getDataObject(
                    WorkflowUtil.addSeparator("StatusUpdateUser")).getText();
            rootTask
                    .getDataObject(
                            WorkflowUtil.addSeparator("StatusUpdateMessage"))
                    .getText();
            updatedDOs.add(WorkflowUtil.addSeparator("StatusCounter"),
                    statusCounter.intValue() + 1);
            updatedDOs.add(WorkflowUtil.addSeparator("StatusUpdateUser"),
                    userList + ";" + userid);
            Transition transition = task
                    .getTransition("/" + transitionInput);
            getWorkflowService().getWorkflowTaskService().perform(task.getId(),
                    updatedDOs, transition);
        }
        // The presence of addComment turns this step on, but an empty commentInput adds nothing;
        // comments are attached to the root task with the fixed subject "Subject".
        if (addComment != null) {
            String commentText = request.getParameter("commentInput");
           
            if (commentText != null && commentText.length() > 0) {
                String rootId = rootTask.getId();
                
                long commentId = getWorkflowService().addComment(rootId,
                        "Subject", commentText);
                log.debug("Comment " + commentId
                        + " has been added successfully.");
            }
        }
        // Comments are read after any add, so a comment added in this request appears in the list.
        List<Comment> allComments = getWorkflowService().getAllComments(
                rootTask.getId());
        crSession.put(CURRENT_TASK, task);
        crSession.put(ROOT_TASK, rootTask);
        crSession.put(CURRENT_TASK_COMMENTS, allComments);
        
        TreeNode rootNode = null;
        log.debug("calling getDirectoryListing()");
        // Lists the library's directory, keeping only report file types, and stores the tree as a
        // DefaultTreeModel for the page.
        String path = crSession.getPathForPermLibName(libName,
                workspace);
        rootNode = IomFileService
                .getDirectoryListing(fileService, path, new String[] {
                        ".html", ".pdf", ".xml", ".xlsx", ".xls" },
                        new String[] {}, new String[] {}, false);
        log.debug("back from getDirectoryListing()");
        crSession.put(TREE_MODEL, new DefaultTreeModel(rootNode));
        workspaceConnection.close();
        log
                .debug("com.ralnoro.ets.creditrisk.actions.ViewReportPackageAction.execute()...END");
        return forward;
    }

    public WorkflowUtil getWorkflowService() {
        return workflowService;
    }

    public void setWorkflowService(WorkflowUtil workflowService) {
        this.workflowService = workflowService;
    }

}
