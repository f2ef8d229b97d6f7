/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.Participant), written from the callers in this program:
 * only the members they use. A participant of a task: a role or user name and the part it takes.
 */
package com.ralnoro.workflow.framework.client;

public class Participant {
    private final String name;
    private final WorkflowRole role;

    Participant(String name, WorkflowRole role) {
        this.name = name;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public WorkflowRole getRole() {
        return role;
    }

    /** ACTUAL_OWNER owns the task; INITIATOR started its workflow. */
    public static enum WorkflowRole {
        ACTUAL_OWNER, INITIATOR;
    }
}
