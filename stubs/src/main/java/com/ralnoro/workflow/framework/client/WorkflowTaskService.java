/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.WorkflowTaskService), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

public class WorkflowTaskService {

    public Task getDetails(String value) {
        throw new UnsupportedOperationException("stand-in: WorkflowTaskService.getDetails");
    }

    public TaskInfo getInfo(String value) {
        throw new UnsupportedOperationException("stand-in: WorkflowTaskService.getInfo");
    }

    public void perform(String value, TaskDataMap taskDataMap, Transition transition) {
        throw new UnsupportedOperationException("stand-in: WorkflowTaskService.perform");
    }

    public void retireComment(Object value) {
        throw new UnsupportedOperationException("stand-in: WorkflowTaskService.retireComment");
    }

    public void setDataObjects(String value, TaskDataMap taskDataMap) {
        throw new UnsupportedOperationException("stand-in: WorkflowTaskService.setDataObjects");
    }
}
