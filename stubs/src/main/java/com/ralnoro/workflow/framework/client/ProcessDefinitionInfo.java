/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.ProcessDefinitionInfo), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

import java.util.Map;

public class ProcessDefinitionInfo {

    public Map getAttributes() throws WorkflowServiceException {
        throw new UnsupportedOperationException("stand-in: ProcessDefinitionInfo.getAttributes");
    }

    public Object getDescription() throws WorkflowServiceException {
        throw new UnsupportedOperationException("stand-in: ProcessDefinitionInfo.getDescription");
    }

    public String getId() throws WorkflowServiceException {
        throw new UnsupportedOperationException("stand-in: ProcessDefinitionInfo.getId");
    }

    public String getLabel() throws WorkflowServiceException {
        throw new UnsupportedOperationException("stand-in: ProcessDefinitionInfo.getLabel");
    }

    public Object getVersion() throws WorkflowServiceException {
        throw new UnsupportedOperationException("stand-in: ProcessDefinitionInfo.getVersion");
    }
}
