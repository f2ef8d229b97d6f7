/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.WorkListQueryOptions), written from the callers in this program:
 * the options of a work list query, set as those of any query.
 */
package com.ralnoro.workflow.framework.client;

public class WorkListQueryOptions extends QueryOptions {
}
