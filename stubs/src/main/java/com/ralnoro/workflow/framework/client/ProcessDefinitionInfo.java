/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.ProcessDefinitionInfo), written from the callers in this program:
 * only the members they use. A workflow definition of the metadata settings (workflow.ID.*).
 */
package com.ralnoro.workflow.framework.client;

import java.util.Map;

public class ProcessDefinitionInfo {
    final String id;
    final String label;
    private final String description;
    private final String version;
    private final Map attributes;

    ProcessDefinitionInfo(String id, String label, String description, String version, Map attributes) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.version = version;
        this.attributes = attributes;
    }

    public Map getAttributes() throws WorkflowServiceException {
        return attributes;
    }

    public Object getDescription() throws WorkflowServiceException {
        return description;
    }

    public String getId() throws WorkflowServiceException {
        return id;
    }

    public String getLabel() throws WorkflowServiceException {
        return label;
    }

    public Object getVersion() throws WorkflowServiceException {
        return version;
    }
}
