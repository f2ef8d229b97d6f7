/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.TaskDataMap), written from the callers in this program:
 * only the members they use. Values for the data objects of a workflow, by path ("/NAME").
 */
package com.ralnoro.workflow.framework.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskDataMap {
    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public TaskDataMap() {
    }

    public void add(String value, Object value1) {
        values.put(value, value1);
    }
}
