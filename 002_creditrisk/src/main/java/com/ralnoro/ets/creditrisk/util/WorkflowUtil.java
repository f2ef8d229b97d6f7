/*
 * Wraps injected workflow definition, task, task-query and comment services, plus a SAS WIP facade
 * that supplies the current user's role names. Callers can list or look up workflow definitions,
 * start workflows, and read work list items. Work list items are filtered to those where one of
 * those roles is the task's ACTUAL_OWNER. Comments are kept in two ways: their ids can be appended
 * to the root task's "/WorkflowComments" item list, or they can be stored in the comment service
 * under an object id and element id taken from the task id. A task id with a '.' splits into those
 * two ids, while an id without one resolves to its root task's id. The setters must be called
 * before the service-backed methods, since those methods dereference the fields without checks.
 */
package com.ralnoro.ets.creditrisk.util;

import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.svcs.comments.client.Comment;
import com.ralnoro.svcs.comments.client.CommentServiceInterface;
import com.ralnoro.workflow.framework.client.DataFormatException;
import com.ralnoro.workflow.framework.client.DataObject;
import com.ralnoro.workflow.framework.client.Participant;
import com.ralnoro.workflow.framework.client.ProcessDefinitionInfo;
import com.ralnoro.workflow.framework.client.QueryOptions;
import com.ralnoro.workflow.framework.client.Task;
import com.ralnoro.workflow.framework.client.TaskDataMap;
import com.ralnoro.workflow.framework.client.TaskInfo;
import com.ralnoro.workflow.framework.client.WorkListItem;
import com.ralnoro.workflow.framework.client.WorkListQueryOptions;
import com.ralnoro.workflow.framework.client.WorkflowDefinitionService;
import com.ralnoro.workflow.framework.client.WorkflowServiceException;
import com.ralnoro.workflow.framework.client.WorkflowTaskQueryService;
import com.ralnoro.workflow.framework.client.WorkflowTaskService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class WorkflowUtil {
	
	private static final String OPERAND_TP_HANDLE = "TP_HANDLE";
	private static final String OPERAND_SERVER_URL = "SERVER_URL";
	private static final Logger log = Logger.getLogger(WorkflowUtil.class);

	/**
	 * Collaborators supplied through the setters below; each stays null until its setter runs.
	 */
	private WorkflowDefinitionService workflowDefinitionService;
	private WorkflowTaskService workflowTaskService;
	private WorkflowTaskQueryService workflowTaskQueryService;
	private CommentServiceInterface commentServiceInterface;

	/**
	 * Metadata property keys holding the definition names that getCRISKMWorkflowName returns, one
	 * per regulatory context.
	 */
	private static String WORKFLOW_DEFINITION_NAME_PROP_USFINAL = "criskm.workflow.definition.name.usfinal";
	private static String WORKFLOW_DEFINITION_NAME_PROP_CRD4 = "criskm.workflow.definition.name.crd4";

	/**
	 * Source of the current user's role names, fetched with getRoles(null) and compared against
	 * participant names in the assignment checks.
	 */
	private SASWIPServicesFacade sasWIPServicesFacade;
	
	/**
	 * Object type stamped on comments by updateWorkflowInfo and used as the search type in
	 * getComments.
	 */
	long TYPE_WORKFLOW_TASK = 9L;

	public static final int CODE420_NOT_FOUND = 420;
	public static final String MESSAGE420 = "Not Found";

	
	public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
		this.sasWIPServicesFacade = sasWIPServicesFacade;
	}
	public WorkflowTaskService getWorkflowTaskService(){
		return workflowTaskService;
	}
	
	public void setWorkflowTaskService(WorkflowTaskService workflowTaskSvc){
		this.workflowTaskService = workflowTaskSvc;
	}
	
	public WorkflowDefinitionService getWorkflowDefinitionService(){
		return workflowDefinitionService;
	}
	
	public void setWorkflowDefinitionService(WorkflowDefinitionService workflowDefnSvc){
		this.workflowDefinitionService = workflowDefnSvc;
	}
	
	public void setWorkflowTaskQueryService(WorkflowTaskQueryService workflowTaskQuerySvc){
		this.workflowTaskQueryService = workflowTaskQuerySvc;
	}
	
	public WorkflowTaskQueryService getWorkflowTaskQueryService(){
		return workflowTaskQueryService;
	}	
	
	public SecurityContext getSecurityContext(){
		return SecurityContextHolder.getContext();	
	}

	public void init( ){

	}

	/**
	 * Joins the two parts with an underscore, so ("app", "cat") becomes "app_cat", and passes the
	 * result to ClientApplicationNameHolder.
	 */
	public void setApplicationName(String application, String category) throws Exception {
		String appName = application + "_" + category;

		ClientApplicationNameHolder.setName(appName);

	}

	/**
	 * Logs the first 1000 definitions, including untagged flows, with label, id, description and
	 * version, plus each attribute key and value when viewAttrs is set. A service failure is
	 * logged and swallowed, so the caller gets no signal.
	 */
	public void getWorkflowDefinitions(boolean viewAttrs) {
		QueryOptions queryOptions = new QueryOptions();
		queryOptions.setFirstItem(0);
		queryOptions.setMaxItems(1000);
		queryOptions.setOnlyTaggedFlows(false);
		try {
			Set<ProcessDefinitionInfo> wfDefns = getWorkflowDefinitionService().getWorkflowDefinitions(queryOptions);
			Iterator<ProcessDefinitionInfo> defns = wfDefns.iterator();
			ProcessDefinitionInfo defnInfo = null;
			Boolean firstTime = true;
			if (defns.hasNext()) {
				// loop through the set to display all the workflow definition
				// info.
				while (defns.hasNext()) {
					defnInfo = defns.next();
					// The header is logged once, just before the first definition.
					if (firstTime) {firstTime = false; log.debug("\n\nThe active workflow definitions are as follows:");}
					log.info("Definition label: " + defnInfo.getLabel());
					log.info("*****id: " + defnInfo.getId());
					log.info("*****description: " + defnInfo.getDescription());
					log.info("*****version: " + defnInfo.getVersion());
					if (viewAttrs) {
						Map<String, String> attrs = defnInfo.getAttributes();
						log.debug("*****attributes:");
						if (!attrs.isEmpty()) {
							Iterator<String> keys = attrs.keySet().iterator();
							String key = null;
							while (keys.hasNext()) {
								key = keys.next();
								log.debug("*****    key: " + key);
								log.debug("*****    value: " + attrs.get(key));
							}
						}
					} else if (viewAttrs) {
						log.debug("*****This definition has no attributes.");
					}
					log.debug("\n\n");
				}
			} else {
				log.debug("\nThere are no active workflow definitions.");
			}
		} catch (WorkflowServiceException e) {
			log.error("\nCould not retrieve workflow definitions.");
			e.printStackTrace();
		}
	}

	/**
	 * Scans the first 1000 definitions and returns the first one whose label equals the name
	 * ignoring case; with a set, "first" follows the set's iteration order. It never returns null:
	 * it throws RuntimeException when no definitions exist, when the service fails (wrapping the
	 * cause), or when no label matches.
	 */
	public ProcessDefinitionInfo getWorkflowDefinitionByName(String workflowDefinitionName) {
		log.debug("WorkflowUtil.getWorkflowDefinitionByName() START with workflowDefinitionName=" + workflowDefinitionName);
		QueryOptions queryOptions = new QueryOptions();
		queryOptions.setFirstItem(0);
		queryOptions.setMaxItems(1000);
		queryOptions.setOnlyTaggedFlows(false);
		ProcessDefinitionInfo result = null;
		ProcessDefinitionInfo defnInfo = null;
		try {
			Set<ProcessDefinitionInfo> wfDefns = getWorkflowDefinitionService().getWorkflowDefinitions(queryOptions);
			Iterator<ProcessDefinitionInfo> defns = wfDefns.iterator();
			Boolean firstTime = true;
			log.debug("WorkflowUtil.getWorkflowDefinitionByName() START defns=" + defns);
			if (defns.hasNext()) {
				// search for the definition whose label matches the given name
				while (defns.hasNext()) {
					defnInfo = defns.next();
					if (defnInfo.getLabel().equalsIgnoreCase(workflowDefinitionName)) {
						result = defnInfo;
						break;
					}
				}
			} else {
				log.error("There are no active workflow definitions.");
				// Thrown inside the try, but it is not a WorkflowServiceException, so it
				// propagates past the catch below unchanged.
				throw new RuntimeException("Could not find active workflow definitions");
			}
		} catch (WorkflowServiceException e) {
			log.error("WorkflowUtil.getWorkflowDefinitionByName() exception message=" + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("Could not retrieve workflow definitions", e);
		}

		if (result == null){
			throw new RuntimeException("Could not find active workflow definition with name:" + workflowDefinitionName);
		}
		log.debug("WorkflowUtil.getWorkflowDefinitionByName() END result=" + result);
		return result;
	}

	/**
	 * With byId true the definition string is passed to startWorkflowbyId, otherwise to
	 * startWorkflow as a name. The service's returned string is handed back, or null when the
	 * service fails, so callers must check for null.
	 */
	public String startWorkflow(boolean byId, String definition, TaskDataMap taskData, String title) {
		try {
			if (!byId) {
				return getWorkflowDefinitionService().startWorkflow(definition, taskData, title);
			} else {
				return getWorkflowDefinitionService().startWorkflowbyId(definition, taskData, title);
			}
		} catch (WorkflowServiceException e) {
			log.error("The following error occured while creating the workflow. Please see log for stack trace.\n");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Requests at most 100 work list items starting at item 0, not restricted to tagged flows;
	 * service failures propagate to the caller.
	 */
	public Set<WorkListItem> getMyTasks() throws WorkflowServiceException {
		
		WorkListQueryOptions queryOptions = new WorkListQueryOptions();
		int firstItem = 0;
		int maxItems = 100;
		boolean onlyTaggedFlows = false;
		queryOptions.setFirstItem(firstItem);
		queryOptions.setMaxItems(maxItems);
		queryOptions.setOnlyTaggedFlows(onlyTaggedFlows);
		return getWorkflowTaskQueryService().getWorkList(queryOptions);
		
	}   
	
	/**
	 * Keeps a work list item when some participant of its task has the ACTUAL_OWNER role, that
	 * participant's name is among the user's roles, and the task has neither a delegation nor a
	 * transfer in progress. Because the result is a set, an item matched by several participants
	 * appears once.
	 */
	public Set<WorkListItem> getMyAssignedTasks() throws WorkflowServiceException {
		log.debug("WorkflowUtil.getMyAssignedTasks() START");
		Set<WorkListItem> myTasks = null;
		Set<WorkListItem> workList = new HashSet<WorkListItem>();
		Iterator<WorkListItem> items = null;
		WorkListItem anItem = null;
		Task aTask = null;
		myTasks = getMyTasks();
		log.debug("WorkflowUtil.getMyAssignedTasks()myTasks.size= " + myTasks.size());
		items = myTasks.iterator();
		while (items.hasNext()) {
			String taskId = null;
			anItem = items.next();
			taskId = anItem.getTask().getId();
			aTask = getWorkflowTaskService().getDetails(taskId);
			Set<Participant> participants = getWorkflowTaskService().getDetails(taskId).getParticipants();
			log.debug("WorkflowUtil.getMyAssignedTasks()participants=" + participants.size());
			List roles = new ArrayList();
			try {
				// The roles are fetched again for every item. On failure the list stays empty, so
				// no participant of this item can match.
				roles = sasWIPServicesFacade.getRoles(null);
			} catch (Exception e) {
				log.error("WorkflowUtil.getMyAssignedTasks() exception message=" + e.getMessage());
				e.printStackTrace();
			}
			for (Participant p : participants) {
				Participant.WorkflowRole role = p.getRole();  
				log.debug("WorkflowUtil.getMyAssignedTasks() role.ACTUAL_OWNER=" + Participant.WorkflowRole.ACTUAL_OWNER);
				String name = p.getName();
				Task.DelegationStatus delegationStatus = aTask.getDelegationStatus();
				Task.TransferStatus transferStatus = aTask.getTransferStatus();
				log.debug("WorkflowUtil.getMyAssignedTasks()role=" + role + ",name=" + name + ",delegationStatus=" + delegationStatus + ",transferStatus=" + transferStatus);
				if ((role.equals(Participant.WorkflowRole.ACTUAL_OWNER)) && (roles.contains(name))
						&& (delegationStatus == Task.DelegationStatus.DELEGATION_NONE)
						&& (transferStatus == Task.TransferStatus.TRANSFER_NONE))
				{
					workList.add(anItem);					
				}
			}
		}
		log.debug("WorkflowUtil.getMyAssignedTasks() END with workList size=" + workList.size());
		return workList;
	}
	
	
	/**
	 * Creates the comment in the comment service with the authenticated user's name as author, or
	 * "" when there is no authentication. It then appends the new id to the root task's
	 * "/WorkflowComments" list and writes that list back. For example, a list ["12","15"] plus new
	 * id 20 becomes ["12","15","20"]. The comment is already created before the root task is
	 * updated.
	 */
	public long addComment(String taskId, String subject, String commentText) throws WorkflowServiceException, DataFormatException{
		long commentId = 0L;
		SecurityContext context = SecurityContextHolder.getContext();
		Authentication authentication = context.getAuthentication();
		String userid = "";
		if (null != authentication) {
			authentication.getCredentials();
			userid = authentication.getName();
		}
		Task rootTask = getRootTask(taskId); // already looped upto root task having rootID now
		Comment comment = new Comment();
		String rootTaskId = rootTask.getId();
		// The object id comes from the original task id, so a dotted id yields its first segment
		// rather than the root task id.
		comment.setObjectId(getObjectId(taskId));
		log.debug("WorkflowUtil.addComment()rootTaskId=" + rootTaskId);
		comment.setSubject(subject);
		comment.setAuthor(userid);
		comment.setCreatedOn(new Date());
		comment.setText(commentText);
		commentId = getCommentServiceInterface().create(comment);
		DataObject operand = rootTask.getDataObject(addSeparator("WorkflowComments"));
		List<String> commentIds = null;
		// When the root task has no such data object, commentIds stays null and is written back as
		// is.
		if (operand != null) {
			 commentIds = operand.getItemList();	 
			 if (commentIds != null){
				 commentIds.add("" + commentId);
			 }else {
				 // If the data object exists but holds no list, a fresh list with just the new id
				 // is used.
				 commentIds = new LinkedList<String>();
				 commentIds.add(""+ commentId);
			 }
		}
		log.debug("WorkflowUtil.addComment(taskId, subject, commentText)..commentIds=" + commentIds);
		TaskDataMap tdm = new TaskDataMap();
		tdm.add(addSeparator("WorkflowComments"), commentIds);
		getWorkflowTaskService().setDataObjects(rootTaskId, tdm);
		
		return commentId;
	}
	
	
	/**
	 * Reads the id list from the root task's "/WorkflowComments" data object and fetches each
	 * comment by id, skipping the value -1. For example, ["12","-1","20"] yields comments 12 and
	 * 20. The result is an empty list when the data object or its list is absent, and a
	 * non-numeric entry throws NumberFormatException.
	 */
	public List<Comment> getAllComments(String taskId) throws DataFormatException, WorkflowServiceException{
		List<Comment> commentsList = new LinkedList<Comment>();
		Task rootTask = getRootTask(taskId);
		DataObject operand = rootTask.getDataObject(addSeparator("WorkflowComments"));
		List<String> commentIds = operand != null ? operand.getItemList() : null;
		if (operand != null && commentIds != null) {
			for(String commId : commentIds){
				long id = Long.parseLong(commId);
				if(id != -1l) {
					commentsList.add(getCommentServiceInterface().getById(id));
				}
			}
			
			return commentsList;
		}
		return commentsList;
	}
	
	/**
	 * Retires the comment through the workflow task service, by its id, rather than through the
	 * comment service.
	 */
	public void retireComment(Comment comment) throws WorkflowServiceException{
		getWorkflowTaskService().retireComment(comment.getId());
	}
	
	public Task getTaskById(String taskId) throws WorkflowServiceException{
		return getWorkflowTaskService().getDetails(taskId);
	}
	
	/**
	 * Unlike the public overload, the service exception propagates and null is never substituted.
	 * Note that the label is passed last to the service.
	 */
	protected String startWorkflow(String processName, String instanceLabel, TaskDataMap valuesMap) throws Exception {
			return getWorkflowDefinitionService().startWorkflow(processName, valuesMap, instanceLabel);
	}
	
	/**
	 * Turns a label into the path form used for data object names, e.g. "WorkflowComments" becomes
	 * "/WorkflowComments".
	 */
	public static String addSeparator(String label) {
		return "/" + label;
	}
	
	/**
	 * Returns null when the root task could not be loaded.
	 */
	private String getRootTaskId(String taskId) throws CRMBException {

		Task rootTask = getRootTask(taskId);
		String id = rootTask != null ? rootTask.getId() : null;
		log.debug("WorkflowUtil.getRootTaskId()Root Task Id is " + id);
		return id;

	}	
	
	/**
	 * Looks up the task's info to get its root id, then loads that root task's details. Returns
	 * null instead of throwing when either service call fails.
	 */
	public Task  getRootTask(String subTaskId){
		Task task = null;
		try{
			String rootId = getInfo(subTaskId).getRootId(); 
			task = getTaskById(rootId);
		}catch(WorkflowServiceException e){
			log.error("WorkflowUtil.getRootTask(subTaskId).." + e.getMessage());
			e.printStackTrace();
		}
		return task;
	}	
 
	/**
	 * Returns true when any participant is ACTUAL_OWNER and its name is one of the user's roles.
	 * Unlike getMyAssignedTasks, it ignores delegation and transfer status. A failed role lookup
	 * leaves the list empty and so yields false.
	 */
	public boolean isAssignedTask(String taskId)throws WorkflowServiceException{
		boolean isAssigned = false;
	
		List roles = new ArrayList();
		try {
			roles = sasWIPServicesFacade.getRoles(null);

		} catch (Exception e) {
			log.error("WorkflowUtil.getMyAssignedTasks() exception message=" + e.getMessage());
			e.printStackTrace();
		}
		Task aTask = getWorkflowTaskService().getDetails(taskId);
		Set<Participant> participants = aTask.getParticipants();
		for (Participant p : participants) {
			String name = p.getName();
			log.debug("WorkflowUtil.isAssignedTask()name=" + name);
			if ((Participant.WorkflowRole.ACTUAL_OWNER.equals(p.getRole())) && roles.contains(name))
			{
				isAssigned = true;
			}
		} 
		return isAssigned;
	}
	
	/**
	 * Renders a data object as a string by type. EMAIL and TEXT use the text value, and NUMBER,
	 * URL, DATE, ITEM_LIST and XML_OBJECT use toString of their value. A null operand, any other
	 * type, or a DataFormatException all give "".
	 */
	public static String getDataObjectValue(DataObject operand){
		String value = "";
		if (operand == null)
			return value;
		try{
			switch(operand.getType()){
				case EMAIL: 
					value = operand.getText();
					break;
				case NUMBER: 
					value = operand.getNumber().toString();
					break;
				case TEXT: 
					value = operand.getText();
					break;
				case URL: 
					value = operand.getURL().toString();
					break;
				case DATE: 
					value = operand.getDate().toString();
					break;		
				case ITEM_LIST:
					value = operand.getItemList().toString();
					break;
				case XML_OBJECT:
					value = operand.getXMLValue().toString();
					break;
				default:
					break;
			}
		}catch(DataFormatException e){
			log.error("WorkflowUtil.getDataObjectValue(operand).." + e.getMessage());
			e.printStackTrace();
		}
		return value;
	}
	
	
	/**
	 * Returns the service's task info; getRootTask relies on it for the root id.
	 */
	public TaskInfo getInfo(String taskId)throws WorkflowServiceException{
		return getWorkflowTaskService().getInfo(taskId);
	}
	
	/**
	 * @param request
	 * @return the workflow definition name for the user's regulatory context
	 */
	public static String getCRISKMWorkflowName(HttpServletRequest request) {
		// request.getSession() creates a session if none exists. Only the value "USFINAL", in any
		// case, selects the USFINAL name; a missing or any other value falls to CRD4.
		Object userRegContext = request.getSession().getAttribute("wizUserOptsRegulatoryContext");
		String regContext = userRegContext != null ? userRegContext.toString() : null;
		log.debug("WorkflowUtil.getCRISKMWorkflowName(request) regContext: " + regContext);
		if ("USFINAL".equalsIgnoreCase(regContext)) {
			return MetadataAccessUtil.getMetaDataProperty(WORKFLOW_DEFINITION_NAME_PROP_USFINAL);
		} else {
			//default to the CRD4 workflow definition name
			return MetadataAccessUtil.getMetaDataProperty(WORKFLOW_DEFINITION_NAME_PROP_CRD4);
		}
	}

	public CommentServiceInterface getCommentServiceInterface() {
		return commentServiceInterface;
	}


	public void setCommentServiceInterface(
			CommentServiceInterface commentServiceInterface) {
		this.commentServiceInterface = commentServiceInterface;
	}
	
	/**
	 * For a dotted id such as "100.7.3" the object id is the part before the first '.', here
	 * "100". An undotted id is resolved to its root task's id, which may be null when the root
	 * task lookup fails.
	 */
	private String getObjectId(String taskId){
		if(isOldFormat(taskId)){
			String rootTaskId = null;
			try {
				rootTaskId = getRootTaskId(taskId);
			} catch (CRMBException e) {
				log.error("WorkflowUtil.getObjectId() exception message=" + e.getMessage());
				e.printStackTrace();
			}
			return rootTaskId;
		}
		return taskId.split("\\.")[0];
	}
	
	// task ids without a '.' separator are in the old format
	private boolean isOldFormat(String taskId){
		return (taskId.indexOf('.') < 0);
	}
	
	/**
	 * For "100.7.3" this returns the second segment, "7"; undotted ids have no element id and give
	 * null.
	 */
	private String getElementId(String taskId){
		if(isOldFormat(taskId)) return null;
		return taskId.split("\\.")[1];
	}
	
	/**
	 * For an undotted id, every comment the service finds under the root task id is returned,
	 * whatever its subject. For a dotted id, the search also narrows by element id.
	 */
	public List<Comment> getComments(String taskId){
		log.debug("WorkflowUtil.getComments() START");
		boolean oldFormat = isOldFormat(taskId);
		log.debug("WorkflowUtil.getComments()oldFormat=" + String.valueOf(oldFormat));
		if(oldFormat){
			String rootTaskId = getObjectId(taskId);
			String wfSubject = " [" + rootTaskId + "." + taskId + "]";
			Iterator<Comment> it = commentServiceInterface.find(TYPE_WORKFLOW_TASK, rootTaskId).iterator();
			List<Comment> comments = new ArrayList<Comment>();
			while(it.hasNext()){
				Comment c = it.next();
				String subject = c.getSubject();
				log.debug("WorkflowUtil.getComments()subject=" + subject);

				comments.add(c);
			}


			return comments;
		}else{
			return commentServiceInterface.find(TYPE_WORKFLOW_TASK, getObjectId(taskId), getElementId(taskId));
		}
		
	}
	
	/**
	 * Fills in the workflow fields on the caller's Comment in place and creates it. Unlike the
	 * other overload, this one leaves the root task's "/WorkflowComments" list untouched.
	 */
	public long addComment(String taskId, String user, Comment comment){
		return commentServiceInterface.create(updateWorkflowInfo(comment, taskId, user));		
	}
	
	/**
	 * Sets author, object id, element id and object type from the task id, and tags the subject
	 * with the task reference. The subject must be non-null.
	 */
	private Comment updateWorkflowInfo(Comment comment, String taskId, String user){
		comment.setAuthor(user);
		comment.setObjectId(getObjectId(taskId));
		comment.setElementId(getElementId(taskId));
		comment.setObjectType(TYPE_WORKFLOW_TASK);
		
		//add workflow task reference to subject
		String subject = comment.getSubject();
		String taskRef = " [" + taskId + "]";
		// The suffix is added only when it is not already there, so repeated calls don't stack it.
		// For example, "Review" with task "100.7" becomes "Review [100.7]" and stays so on a
		// second call.
		if(!subject.endsWith(taskRef)){
			comment.setSubject(subject + taskRef);
		}
				
		return comment;
	}
}
