/*
 * Stand-in for the vendor platform (com.ralnoro.workflow.framework.client.Task), written from the callers in this program:
 * only the members they use. A task as the service hands it out: what it was when it was asked for.
 */
package com.ralnoro.workflow.framework.client;

import java.util.Map;
import java.util.Set;

public class Task {
    private final String id;
    private final String title;
    private final Set<Participant> participants;
    private final Map<String, DataObject> dataObjects;
    private final Map<String, Transition> transitions;

    Task(String id, String title, Set<Participant> participants, Map<String, DataObject> dataObjects,
            Map<String, Transition> transitions) {
        this.id = id;
        this.title = title;
        this.participants = participants;
        this.dataObjects = dataObjects;
        this.transitions = transitions;
    }

    /** The data object of that path ("/NAME"), or null when the workflow has none of that name. */
    public DataObject getDataObject(String value) {
        return dataObjects.get(value);
    }

    /** The stand-in delegates no task. */
    public DelegationStatus getDelegationStatus() {
        return DelegationStatus.DELEGATION_NONE;
    }

    public String getId() {
        return id;
    }

    public Set getParticipants() {
        return participants;
    }

    public String getTitle() {
        return title;
    }

    /** The stand-in transfers no task. */
    public TransferStatus getTransferStatus() {
        return TransferStatus.TRANSFER_NONE;
    }

    /** The transition of that path ("/NAME"), or null when the task has none of that name. */
    public Transition getTransition(String value) {
        return transitions.get(value);
    }

    public static enum DelegationStatus {
        DELEGATION_NONE;
    }

    public static enum TransferStatus {
        TRANSFER_NONE;
    }
}
