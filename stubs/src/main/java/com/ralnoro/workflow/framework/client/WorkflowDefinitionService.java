/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.WorkflowDefinitionService), written from the callers in this program:
 * only the members they use. The definitions of the metadata settings; a started workflow is kept in memory
 * (Workflows) with the signed-in user as the one who started it.
 */
package com.ralnoro.workflow.framework.client;

import java.util.ArrayList;
import java.util.Set;

public class WorkflowDefinitionService {

    public Set getWorkflowDefinitions(QueryOptions queryOptions) throws WorkflowServiceException {
        return Workflows.page(new ArrayList<ProcessDefinitionInfo>(Workflows.definitions().values()), queryOptions);
    }

    /** Starts the workflow of the definition of that label; answers the id of its root task. */
    public String startWorkflow(String value, TaskDataMap taskDataMap, String value2) throws WorkflowServiceException {
        for (ProcessDefinitionInfo definition : Workflows.definitions().values()) {
            if (definition.getLabel() != null && definition.getLabel().equalsIgnoreCase(value)) {
                return Workflows.start(definition, taskDataMap, value2);
            }
        }
        throw new WorkflowServiceException("no workflow definition " + value);
    }

    /** Starts the workflow of the definition of that id; answers the id of its root task. */
    public String startWorkflowbyId(String value, TaskDataMap taskDataMap, String value2) throws WorkflowServiceException {
        ProcessDefinitionInfo definition = value == null ? null : Workflows.definitions().get(value);
        if (definition == null) {
            throw new WorkflowServiceException("no workflow definition with id " + value);
        }
        return Workflows.start(definition, taskDataMap, value2);
    }
}
