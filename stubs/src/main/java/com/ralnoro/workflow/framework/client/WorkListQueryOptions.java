/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.WorkListQueryOptions), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

public class WorkListQueryOptions {
    int firstItem;
    int maxItems;
    private boolean onlyTaggedFlows;

    public WorkListQueryOptions() {
    }

    public void setFirstItem(int i) {
        this.firstItem = i;
    }

    public void setMaxItems(int i) {
        this.maxItems = i;
    }

    public void setOnlyTaggedFlows(boolean b) {
        this.onlyTaggedFlows = b;
    }
}
