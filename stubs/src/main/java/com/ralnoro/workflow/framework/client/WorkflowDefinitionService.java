/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.WorkflowDefinitionService), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

import java.util.Set;

public class WorkflowDefinitionService {

    public Set getWorkflowDefinitions(QueryOptions queryOptions) throws WorkflowServiceException {
        throw new UnsupportedOperationException("stand-in: WorkflowDefinitionService.getWorkflowDefinitions");
    }

    public String startWorkflow(String value, TaskDataMap taskDataMap, String value2) throws WorkflowServiceException {
        throw new UnsupportedOperationException("stand-in: WorkflowDefinitionService.startWorkflow");
    }

    public String startWorkflowbyId(String value, TaskDataMap taskDataMap, String value2) throws WorkflowServiceException {
        throw new UnsupportedOperationException("stand-in: WorkflowDefinitionService.startWorkflowbyId");
    }
}
