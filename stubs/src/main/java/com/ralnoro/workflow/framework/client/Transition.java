/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.Transition), written from the callers in this program:
 * only the members they use. A transition of a task: the task it leads to ("end" ends the workflow).
 */
package com.ralnoro.workflow.framework.client;

public class Transition {
    final String taskId;
    final String target;

    Transition(String taskId, String target) {
        this.taskId = taskId;
        this.target = target;
    }
}
