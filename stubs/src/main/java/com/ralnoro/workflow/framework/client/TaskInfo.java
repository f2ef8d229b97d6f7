/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.TaskInfo), written from the callers in this program:
 * only the members they use. What the service tells of a task: the id of its root task.
 */
package com.ralnoro.workflow.framework.client;

public class TaskInfo {
    private final String rootId;

    TaskInfo(String rootId) {
        this.rootId = rootId;
    }

    public String getRootId() {
        return rootId;
    }
}
