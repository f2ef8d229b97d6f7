/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.WorkflowTaskQueryService), written from the callers in this program:
 * only the members they use. The work list of the signed-in user (Spring Security).
 */
package com.ralnoro.workflow.framework.client;

import java.util.Set;

public class WorkflowTaskQueryService {

    /** The open tasks the signed-in user owns (by name or role) or whose workflow the user started. */
    public Set getWorkList(WorkListQueryOptions workListQueryOptions) throws WorkflowServiceException {
        return Workflows.workList(workListQueryOptions);
    }
}
