/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.Task), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.workflow.framework.client;

import java.util.Set;

public class Task {

    public DataObject getDataObject(String value) {
        throw new UnsupportedOperationException("stand-in: Task.getDataObject");
    }

    public DelegationStatus getDelegationStatus() {
        throw new UnsupportedOperationException("stand-in: Task.getDelegationStatus");
    }

    public String getId() {
        throw new UnsupportedOperationException("stand-in: Task.getId");
    }

    public Set getParticipants() {
        throw new UnsupportedOperationException("stand-in: Task.getParticipants");
    }

    public String getTitle() {
        throw new UnsupportedOperationException("stand-in: Task.getTitle");
    }

    public TransferStatus getTransferStatus() {
        throw new UnsupportedOperationException("stand-in: Task.getTransferStatus");
    }

    public Transition getTransition(String value) {
        throw new UnsupportedOperationException("stand-in: Task.getTransition");
    }

    public static enum DelegationStatus {
        DELEGATION_NONE;
    }

    public static enum TransferStatus {
        TRANSFER_NONE;
    }
}
