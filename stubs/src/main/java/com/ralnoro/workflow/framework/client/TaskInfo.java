/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.TaskInfo), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

public class TaskInfo {

    public String getRootId() {
        throw new UnsupportedOperationException("stand-in: TaskInfo.getRootId");
    }
}
