/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.Participant), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

public class Participant {

    public String getName() {
        throw new UnsupportedOperationException("stand-in: Participant.getName");
    }

    public WorkflowRole getRole() {
        throw new UnsupportedOperationException("stand-in: Participant.getRole");
    }

    public static enum WorkflowRole {
        ACTUAL_OWNER;
    }
}
