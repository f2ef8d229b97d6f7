/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.TaskDataMap), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

public class TaskDataMap {

    public TaskDataMap() {
    }

    public void add(String value, Object value1) {
        throw new UnsupportedOperationException("stand-in: TaskDataMap.add");
    }
}
