/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.WorkListItem), written from the callers in this program:
 * only the members they use. An item of a work list: a task.
 */
package com.ralnoro.workflow.framework.client;

public class WorkListItem {
    private final Task task;

    WorkListItem(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
