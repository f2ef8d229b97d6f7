/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.WorkflowTaskQueryService), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

import java.util.Set;

public class WorkflowTaskQueryService {

    public Set getWorkList(WorkListQueryOptions workListQueryOptions) {
        throw new UnsupportedOperationException("stand-in: WorkflowTaskQueryService.getWorkList");
    }
}
