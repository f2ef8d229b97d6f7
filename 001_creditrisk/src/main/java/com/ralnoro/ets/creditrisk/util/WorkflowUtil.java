/*
 * Wraps a set of injected workflow and comment service clients behind helpers that list and look
 * up workflow definitions, start workflows, query running process instances, filter the caller's
 * work list, and attach comments to a process. Every service is stored in a field by its setter
 * and read through its getter, and no method checks it for null, so each service a method uses
 * must be injected before that method is called. The caller's identity comes from the thread's
 * SecurityContextHolder on each call. Comments are stored in the comment service, while their ids
 * are kept as a text list in the "/WorkflowComments" data object of the root task; addComment and
 * getAllComments both go through getRootTask, so a comment added on any subtask lands on the same
 * root.
 */
package com.ralnoro.ets.creditrisk.util;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;
import com.ralnoro.svcs.comments.client.Comment;
import com.ralnoro.svcs.comments.client.CommentServiceInterface;
import com.ralnoro.workflow.admin.client.WorkflowAdminService;
import com.ralnoro.workflow.engine.WorkflowObjectId;
import com.ralnoro.workflow.engine.client.QueryComponent;
import com.ralnoro.workflow.engine.client.QueryCriteria;
import com.ralnoro.workflow.engine.client.WorkflowEngineServiceInterface;
import com.ralnoro.workflow.engine.client.WorkflowException;
import com.ralnoro.workflow.engine.mediation.ProcessMediationObject;
import com.ralnoro.workflow.framework.client.DataFormatException;
import com.ralnoro.workflow.framework.client.DataObject;
import com.ralnoro.workflow.framework.client.Participant;
import com.ralnoro.workflow.framework.client.ProcessDefinitionInfo;
import com.ralnoro.workflow.framework.client.QueryOptions;
import com.ralnoro.workflow.framework.client.Task;
import com.ralnoro.workflow.framework.client.TaskDataMap;
import com.ralnoro.workflow.framework.client.WorkListItem;
import com.ralnoro.workflow.framework.client.WorkListQueryOptions;
import com.ralnoro.workflow.framework.client.WorkflowDefinitionService;
import com.ralnoro.workflow.framework.client.WorkflowServiceException;
import com.ralnoro.workflow.framework.client.WorkflowTaskQueryService;
import com.ralnoro.workflow.framework.client.WorkflowTaskService;
import com.ralnoro.workflow.template.client.WorkflowTemplateService;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowUtil {
	private final static String OPERAND_TP_HANDLE = "TP_HANDLE";
    private final static String OPERAND_SERVER_URL = "SERVER_URL";
    /**
     * Public and static, so one logger is shared by all instances and can be reached by other
     * classes.
     */
    public static Log log = LogFactory.getLog( WorkflowUtil.class);
    /**
     * These service references start as null and are set only through the setters below.
     */
    private WorkflowEngineServiceInterface workflowService;
    private WorkflowTemplateService workflowTemplateService;
    private WorkflowAdminService workflowAdminService;
    private WorkflowDefinitionService workflowDefinitionService;
    private WorkflowTaskService workflowTaskService;
    private WorkflowTaskQueryService workflowTaskQueryService;
    private CommentServiceInterface commentServiceInterface;
    
    /**
     * Configuration key read on each call of getCRISKMWorkflowName through Config.get.
     */
    private static String WORKFLOW_DEFINITION_NAME_PROP="criskm.workflow.definition.name";

     /**********************************************************************************************
      * GETTERS AND SETTERS.
      **********************************************************************************************/
     /**
      * Get the WorkflowEngineService.
      * @return workflowService
      */
     public WorkflowEngineServiceInterface getWorkflowService(){
         return this.workflowService;
     }//getWorkflowService
     
     /**
      * Set the WorkflowEngineService.
      * @param workflowSvc
      */
     public void setWorkflowService( WorkflowEngineServiceInterface workflowSvc){
         this.workflowService = workflowSvc;
     }//setWorkflowService
     
     public WorkflowTaskService getWorkflowTaskService() {
         return this.workflowTaskService;
     }//getWorkflowTaskService
     
     public void setWorkflowTaskService( WorkflowTaskService workflowTaskSvc) {
         this.workflowTaskService = workflowTaskSvc;
     }// setWorkflowTaskService
     
     /**
      * Getter for WorkflowDefinitionService.
      * @return workflowDefinitionService
      */
     public WorkflowDefinitionService getWorkflowDefinitionService(){
         return this.workflowDefinitionService;
     }//getWorkflowDefinitionService
     
     /**
      * Setter for WorkflowDefinitionService.
      * @param workflowDefnSvc
      */
     public void setWorkflowDefinitionService( WorkflowDefinitionService workflowDefnSvc){
         this.workflowDefinitionService = workflowDefnSvc;
     }//setWorkflowDefinitionService
     
     /**
      * Setter for WorkflowTaskQueryService
      * @param workflowTaskQuerySvc
      */
     public void setWorkflowTaskQueryService(  WorkflowTaskQueryService workflowTaskQuerySvc){
         this.workflowTaskQueryService = workflowTaskQuerySvc;
     }//setWorkflowTaskQueryService
     
     /**
      *Getter for WorkflowTaskQueryService
      * @return workflowTaskQueryService
      */
     public WorkflowTaskQueryService getWorkflowTaskQueryService(){
         return this.workflowTaskQueryService;
     }//getWorkflowTaskQueryService
     
     /**
      * Setter for WorkflowTemplateService
      * @param workflowTemplateService
      */
     public void setWorkflowTemplateService(WorkflowTemplateService workflowTemplateService) {
         this.workflowTemplateService = workflowTemplateService;
     }//setWorkflowTemplateService
     
     /**
      * Getter for WorkflowTemplateService
      * return workflowTemplateService
      */
     public WorkflowTemplateService getWorkflowTemplateService() {
         return this.workflowTemplateService;
     }//getWorkflowTemplateService
     /**
      * Setter for WorkflowAdminService
      * @param workflowAdminService
      */
     public void setWorkflowAdminService(WorkflowAdminService workflowAdminService) {
         this.workflowAdminService = workflowAdminService;
     }//setWorkflowAdminService
     
     /**
      * Getter for WorkflowAdminService
      * return workflowAdminService
      */
     public WorkflowAdminService getWorkflowAdminService() {
         return this.workflowAdminService;
     }//getWorkflowAdminService
     
     public SecurityContext getSecurityContext() {
    	 // Reads the holder on every call rather than caching, so the result reflects whatever
    	 // context is bound at call time.
    	 return SecurityContextHolder.getSecurityContext();
     }

     /*
      * Initialization hook; does nothing.
      */
     public void init(){
     }
     
     /**
      * Sets the client application name to "application_category".
      * @param application
      * @param category
      * @throws Exception
      */
     public void setApplicationName(String application,String category)throws Exception{
    	  // Joins the two values with an underscore, e.g. "loan" and "review" give "loan_review";
    	  // a null argument becomes the text "null" through string concatenation.
    	  String appName = application + "_" + category;
    	  ClientApplicationNameHolder.setName(appName);
  	
     }//setApplicationName
     
     /**
      * Writes the first page of definitions, items 0 to 999, to standard output rather than
      * returning them; with viewAttrs true each definition's attribute map is also printed key by
      * key.
      */
     public void getWorkflowDefinitions(boolean viewAttrs) {
         QueryOptions queryOptions = new QueryOptions();
         queryOptions.setFirstItem( 0);
         queryOptions.setMaxItems( 1000);
         queryOptions.setOnlyTaggedFlows( false);
         try {
             
             Set<ProcessDefinitionInfo> wfDefns = getWorkflowDefinitionService().getWorkflowDefinitions(queryOptions);
             Iterator<ProcessDefinitionInfo> defns = wfDefns.iterator();
             ProcessDefinitionInfo defnInfo = null;
             // Ensures the header line is printed once, just before the first definition.
             Boolean firstTime = true;
             if (defns.hasNext()){
                 while(defns.hasNext()) {
                     defnInfo = defns.next();
                     if (firstTime) {
                         firstTime = false;
                         System.out.println("\n\nThe active workflow definitions are as follows:");
                     }
                     System.out.println("Definition label: " + defnInfo.getLabel());
                     System.out.println("*****id: " + defnInfo.getId());
                     System.out.println("*****description: " + defnInfo.getDescription());
                     System.out.println("*****version: " + defnInfo.getVersion());
                     if(viewAttrs){
                         Map<String, String> attrs = defnInfo.getAttributes();
                         System.out.println("*****attributes:");
                         // An empty attribute map prints only the "attributes:" heading with
                         // nothing under it.
                         if (!attrs.isEmpty()) {
                             Iterator<String> keys = attrs.keySet().iterator();
                             String key = null;
                             while (keys.hasNext()) {
                                 key = (String)keys.next();
                                 System.out.println("*****    key: " + key);
                                 System.out.println("*****    value: " + attrs.get(key));
                             }
                         }
                     } else if (viewAttrs) {
                         System.out.println("*****This definition has no attributes.");
                     }
                     // print the space between definitions
                     System.out.println("\n\n");
                 }
             } else {
                 // Reached only when the service returns an empty set.
                 System.out.println("\nThere are no active workflow definitions.");
             }
         }catch(WorkflowServiceException e){
             // The service failure is printed and swallowed, so the method returns normally and
             // the caller cannot tell failure from success.
             System.out.println("\nCould not retrieve workflow definitions.");
             e.printStackTrace();
         }
     }//getWorkflowDefinitions
     
     
     /**
      * Retrieve workflow definition by name
      * @param workflowDefinitionName
      * @return the first active definition whose label matches the name, ignoring case
      */
     public ProcessDefinitionInfo getWorkflowDefinitionByName(String workflowDefinitionName) {
         // Only the first 1000 definitions are searched, so a match beyond that page is reported
         // as not found.
         QueryOptions queryOptions = new QueryOptions();
         queryOptions.setFirstItem( 0);
         queryOptions.setMaxItems( 1000);
         queryOptions.setOnlyTaggedFlows( false);
         ProcessDefinitionInfo result = null;
         try {
             Set<ProcessDefinitionInfo> wfDefns = getWorkflowDefinitionService().getWorkflowDefinitions(queryOptions);
             Iterator<ProcessDefinitionInfo> defns = wfDefns.iterator();
             ProcessDefinitionInfo defnInfo = null;
             Boolean firstTime = true;
             if (defns.hasNext()){
                 while(defns.hasNext()) {
                     defnInfo = defns.next();
                     // Matching ignores case, so "CreditReview" matches "creditreview"; if several
                     // labels match, the first in the set's iteration order wins and the loop
                     // stops.
                     if (defnInfo.getLabel().equalsIgnoreCase(workflowDefinitionName)) {
                         result = defnInfo;
                         break;
                     }
                 }
             } else {
                 log.error("There are no active workflow definitions.");
                 // An empty result set and a missing match end in distinct RuntimeException
                 // messages, and a service failure is wrapped with its cause, so this method never
                 // returns null.
                 throw new RuntimeException("Could not find active workflow definitions");
             }
         }catch(WorkflowServiceException e){
             throw new RuntimeException("Could not retrieve workflow definitions",e);
         }
         if (result == null) {
             throw new RuntimeException("Could not find active workflow definition with name:"+workflowDefinitionName);
             
         }
         return result;
         
     }//getWorkflowDefinitionByName
     
     
    /**
    * Start the workflow
    * @param byId
    * @param definition
    * @param taskData
    * @param title
    * @return the id returned by the definition service, or null on failure
    */
    public String  startWorkflow( boolean byId,
    							 String definition,
    							 TaskDataMap taskData,
    							 String title)  {
    		String taskId = null;
    		try{
    			// byId chooses which service call interprets definition: as a definition id when
    			// true, otherwise as a definition name.
    			if(!byId)
    				taskId= getWorkflowDefinitionService().startWorkflow(definition, taskData, title);
    			else
    				taskId= getWorkflowDefinitionService().startWorkflowbyId(definition, taskData, title);
    		}catch( WorkflowServiceException e){
    			log.error(
                    "The following error occured while creating the workflow. Please see log for stack trace.\n");
              e.printStackTrace();
              // Failures are logged and printed and then turned into a null return, so callers
              // must check for null before using the id.
              return null;
    		}
    		return taskId;
    }//startWorkflow

  
    /**
     * Returns the root process instances in state 2, up to 1000 starting at item 0, as a raw Set;
     * it returns null instead of an empty set when the engine query throws.
     */
    public  Set getProcessInstances(){
        Set<ProcessMediationObject> processes = null;
        QueryCriteria request = new QueryCriteria();
        request.setMustBeInstance(true);
        request.setMustBeRoot(true);
        
        request.setFirstItem(0);
        request.setMaxItems(1000);
        //only instances in state 2
        request.setStateEquals(2);
        try {
            processes = getWorkflowService().query(request).getProcesses();
        } catch (WorkflowException e) {
            log.error("Could not retrieve workflow instances.");
            e.printStackTrace();
        }
        return processes;
    }
    //getProcessInstances
    
    public  Set<ProcessMediationObject>  getActiveTasks (String pid){
        Set<ProcessMediationObject> processes = null;
        QueryCriteria request = new QueryCriteria();
        request.setMustBeInstance(true);
        request.setMustBeRoot(false);
        
        request.setFirstItem(0);
        request.setMaxItems(1000);
        //only instances in state 2
        request.setStateEquals(2);
        try {
        	// restrict the query to processes under the given root
        	QueryComponent qc = new QueryComponent(pid, 1);
            request.setRoot(qc);
            processes = getWorkflowService().query(request).getProcesses();
        } catch (WorkflowException e) {
            log.error("Could not retrieve workflow instances.");
            e.printStackTrace();
        }
        return processes;
    }
    
    //getActiveTasks
    
    
    
    public Set<WorkListItem> getMyTasks() throws WorkflowServiceException {
    	 // Fetches up to 100 work-list items from item 0, tagged and untagged flows alike; service
    	 // exceptions propagate to the caller.
    	 WorkListQueryOptions queryOptions = new WorkListQueryOptions();
         int firstItem = 0;
         int maxItems = 100;
         boolean onlyTaggedFlows = false;
         
         queryOptions.setFirstItem(firstItem);
         queryOptions.setMaxItems(maxItems);
         queryOptions.setOnlyTaggedFlows(onlyTaggedFlows);
    	
    	 return  getWorkflowTaskQueryService().getWorkList(queryOptions);
     
    }//getMyTasks
    
    /**
     * Keeps a work-list item when any of its participants is the actual owner and matches the
     * caller's id, one of the caller's groups or one of the caller's roles, and the task is
     * neither delegated nor transferred; items failing these checks are dropped.
     */
    public Set<WorkListItem> getMyAssignedTasks() throws WorkflowServiceException{
    	 SecurityContext context = SecurityContextHolder.getSecurityContext();
         String userid = context.getId();
         Set<WorkListItem> myTasks = null;
         // A HashSet, so an item matched by several owner participants is added only once; the set
         // is empty when nothing matches.
         Set<WorkListItem> workList = new HashSet<WorkListItem>();
         Iterator<WorkListItem> items = null;
         WorkListItem anItem = null;
         Task aTask = null;
         
     	 myTasks = getMyTasks();
     	 items = myTasks.iterator();
        
         while (items.hasNext()){
         	String taskId = null;
             anItem = items.next();
             taskId = anItem.getTask().getId();
              // The details are fetched once for the delegation and transfer status and again for
              // the participant set, so each item costs two service calls.
              aTask = getWorkflowTaskService().getDetails(taskId);
             Set<Participant> participants = getWorkflowTaskService().getDetails(taskId).getParticipants();
             for (Participant p : participants){
             	//following if validates that the  the logged in user is  an actual owner of the task, 
             	//and makes sure that task is not delegated or transffered to other users
             	  if (
            		  p.getRole().equals(Participant.WorkflowRole.ACTUAL_OWNER) &&
            		  (
            		  (p.getName().equals(userid) || context.isUserInGroup(p.getName()) || context.isUserInRole(p.getName())) 
            		  &&   aTask.getDelegationStatus()== Task.DelegationStatus.DELEGATION_NONE  &&
            		  aTask.getTransferStatus()== Task.TransferStatus.TRANSFER_NONE 
             		  )
            		  
                     )
                 {
             		
                 	workList.add(anItem);
                 }
             }

         }
         return workList;
    }//getMyAssignedTasks
    
    
    
    /**
     * Method to add comments to a task
     *  
     *  
     */
    public long  addComment(String taskId, String subject, String commentText) throws WorkflowServiceException, DataFormatException {
    	// Zero is returned only if the create call returns zero; failures before or during
    	// creation throw instead.
    	long commentId = 0L;
    	SecurityContext context = SecurityContextHolder.getSecurityContext();
        String userid = context.getId();
        // Comments are attached to the root of the process, so adding through any subtask id
        // records them in one place.
        Task rootTask = getRootTask(taskId);
        //build the comment bean to be persisted
	  	Comment comment = new Comment();
		// The comment's object id is the root task id, its author is the caller's id and its
		// timestamp is the current time.
		comment.setObjectId(rootTask.getId());
	  	comment.setSubject(subject);
	  	comment.setAuthor(userid);
	  	comment.setCreatedOn(new Date());
	  	comment.setText(commentText);
	  	//persist the comment
	  	commentId = getCommentServiceInterface().create(comment);
	  	// The id list lives in a data object keyed "/WorkflowComments" on the root task.
	  	DataObject operand = rootTask.getDataObject(addSeparator("WorkflowComments"));
		List<String> commentIds  = null;
		// When the data object exists, the new id is appended as text to its current list, e.g.
		// existing ["12","15"] and new id 17 become ["12","15","17"]; a null list is replaced by a
		// new list holding only the new id.
		if(operand!=null){
			commentIds = operand.getList();
			if(commentIds!=null){
				commentIds.add(""+commentId);
			}else{
				commentIds = new LinkedList<String>();
				commentIds.add(""+commentId);
			}
		}
	  	TaskDataMap tdm = new TaskDataMap();
	  	tdm.add(addSeparator("WorkflowComments"), commentIds);
	  	// The whole list is written back to the root task, replacing the previous value under that
	  	// key.
	  	getWorkflowTaskService().setDataObjects(rootTask.getId(), tdm);
	  	return commentId;	
    }
    
    
    /**
     * Returns the comments whose ids are listed in the root task's "/WorkflowComments" data
     * object, in list order, or an empty list when the data object or its list is missing.
     */
    public List<Comment>   getAllComments(String taskId) throws DataFormatException {
    	List<Comment> commentsList = new LinkedList<Comment>();
    	Task rootTask = getRootTask(taskId);
    	DataObject operand = rootTask.getDataObject(addSeparator("WorkflowComments"));
    	if(operand!=null && operand.getList()!=null){
    		List<String> commentIds = operand.getList();
    		for(String commId:commentIds){
    			// Each stored id must be decimal text; a non-numeric entry throws
    			// NumberFormatException, and an entry of -1 is skipped without a lookup.
    			long id = Long.parseLong(commId);
    			if(id!=-1)
    				commentsList.add(getCommentServiceInterface().getById(id));
    		}
    	}
    	return commentsList;
    }//getAllComments
    
    
    public void retireComment(Comment comment) throws WorkflowServiceException{
    	// Retirement goes through the task service by the comment's id, not through the comment
    	// service.
    	getWorkflowTaskService().retireComment(comment.getId());
    }//retireComment
    
    public Task getTaskById(String taskId) throws WorkflowServiceException{
    	return  getWorkflowTaskService().getDetails(taskId);
    }
    
    /**
     * Unlike the public startWorkflow, this always starts by definition name, passes the label
     * after the values map, and lets service exceptions propagate.
     */
    protected String  startWorkflow(String processName,String instanceLabel,TaskDataMap valuesMap) throws Exception{
    	String processId = null;
 		  processId = getWorkflowDefinitionService().startWorkflow(processName, valuesMap, instanceLabel);
 		return processId;
    	
    }//startWorkflow
    
    /**
     * Builds a data-object key by prefixing a slash, e.g. "WorkflowComments" becomes
     * "/WorkflowComments".
     */
    public static String addSeparator(String label){
		return "/"+label;
	}
    
    /**
     * Resolves the root process of a task, e.g. a subtask whose root process id is "R1" yields the
     * details of "R1".
     */
    public Task getRootTask(String subTaskId) {
    	Task task = null;
    	// If the engine lookup throws, rootId keeps the given id, so the task itself is treated as
    	// its own root.
    	String rootId= subTaskId;
    	try{
	    	ProcessMediationObject taskObject = getWorkflowService().get(new WorkflowObjectId(subTaskId));
	    	rootId = taskObject.getRootProcessId();
    	}catch( IllegalArgumentException e){
    		e.printStackTrace();
    	}catch (WorkflowException e) {
			e.printStackTrace();
		}
    	try {
    		 // A failure here leaves task null, which the method returns; callers such as
    		 // addComment then dereference it.
    		 task = getTaskById(rootId);
    	}catch (WorkflowServiceException e) {
			e.printStackTrace();
		}
    	return task;
    }
    
    /**
     * Uses the same ownership test as getMyAssignedTasks but ignores delegation and transfer
     * status; it returns true if any participant matches and false for an empty participant set.
     */
    public boolean isAssignedTask(String taskId) throws WorkflowServiceException{
    	boolean isAssigned = false;
    	SecurityContext context=getSecurityContext();
    	Task aTask =getWorkflowTaskService().getDetails(taskId); 
    	
    	Set<Participant> participants = aTask.getParticipants();
        for (Participant p : participants){
        	//following if validates that the logged in user is an actual owner of the task
        	  if (
       		  p.getRole().equals(Participant.WorkflowRole.ACTUAL_OWNER) &&
       		  (
       		  (p.getName().equals(context.getId()) || context.isUserInGroup(p.getName()) || context.isUserInRole(p.getName())) 
             		  )
       		  
                )
            {
        		  
            	isAssigned= true;
            }
        }
    	return isAssigned;
    }
    
    /**
     * Renders a data object as text by its type; a null operand, an unhandled type or a
     * DataFormatException all yield the empty string.
     */
    public static String getDataObjectValue(DataObject operand){
		String value="";
		if(operand==null){
			return value;
		}
		try{
			switch(operand.getType()){
	    		case TEXT :value= operand.getText();
	    								break;
	    		case EMAIL :value= operand.getText();
										break;
	    		// A list renders with List.toString, e.g. a list of "a" and "b" becomes "[a, b]".
	    		case ITEM_LIST :value= operand.getList().toString();
 										break;
	    		case NUMBER :value= operand.getNumber().toString();
										break;
	    		case DATE :value= operand.getDate().toString();
										break;
	    		case URL :value= operand.getURL().toString();
										break;
	    		case XML_OBJECT :value= operand.getXMLValue().toString();
										break;
	    		default:
	    								break;
			}
		}catch(DataFormatException e){
			e.printStackTrace();
		}
		
		return value;
		
	}
    
    public static String  getCRISKMWorkflowName(){
    	// Reads the configured definition name on each call, so a value of null or one that names
    	// no definition makes getWorkflowDefinitionByName throw.
    	return Config.get(WORKFLOW_DEFINITION_NAME_PROP);
    }
	/**
	 * Used by addComment and getAllComments, so a comment service must be injected before either
	 * is called.
	 */
	public CommentServiceInterface getCommentServiceInterface() {
		return commentServiceInterface;
	}
	public void setCommentServiceInterface(
			CommentServiceInterface commentServiceInterface) {
		this.commentServiceInterface = commentServiceInterface;
	}
}//WorkflowUtil
