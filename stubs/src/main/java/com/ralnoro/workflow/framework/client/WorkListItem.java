/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.WorkListItem), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

public class WorkListItem {

    public Task getTask() {
        throw new UnsupportedOperationException("stand-in: WorkListItem.getTask");
    }
}
