/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.WorkflowTaskService), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet. The tasks of the
 * workflows kept in memory (Workflows); an unknown task id fails as a WorkflowServiceException.
 */
package com.ralnoro.workflow.framework.client;

public class WorkflowTaskService {

    public Task getDetails(String value) throws WorkflowServiceException {
        return Workflows.details(value);
    }

    public TaskInfo getInfo(String value) throws WorkflowServiceException {
        return new TaskInfo(Workflows.rootId(value));
    }

    /** Performs the transition of an open task the signed-in user owns, after setting the data objects given. */
    public void perform(String value, TaskDataMap taskDataMap, Transition transition) throws WorkflowServiceException {
        Workflows.perform(value, taskDataMap, transition);
    }

    public void retireComment(Object value) {
        throw new UnsupportedOperationException("stand-in: WorkflowTaskService.retireComment");
    }

    /** Sets data objects of the task's workflow. */
    public void setDataObjects(String value, TaskDataMap taskDataMap) throws WorkflowServiceException {
        Workflows.setDataObjects(value, taskDataMap);
    }
}
