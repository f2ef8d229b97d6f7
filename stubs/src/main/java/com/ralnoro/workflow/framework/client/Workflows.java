/*
 * Part of the stand-in for the vendor platform's workflow service (not a vendor class): the workflows of this
 * machine, in memory. Definitions come from the metadata settings (workflow.ID.*, see metadata.properties): a label,
 * data objects of a type, the task a workflow starts with, and per task the role that owns it and its transitions.
 * A started workflow is a root task (the instance, id "WFn") holding the data objects; its tasks (ids "WFn.m") are
 * opened one after the other as transitions are performed, until a transition leads to "end".
 */
package com.ralnoro.workflow.framework.client;

import com.ralnoro.standin.Metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

final class Workflows {
    static final String END = "end";

    /** A started workflow: its definition, title, the user who started it and the values of its data objects. */
    static final class Instance {
        final String id;
        final ProcessDefinitionInfo definition;
        final String title;
        final String initiator;
        final Map<String, Object> values = new LinkedHashMap<String, Object>();
        int tasks;

        Instance(String id, ProcessDefinitionInfo definition, String title, String initiator) {
            this.id = id;
            this.definition = definition;
            this.title = title;
            this.initiator = initiator;
        }
    }

    /** A task of a workflow: the task of the definition it stands for, open until a transition is performed. */
    static final class Step {
        final String id;
        final Instance instance;
        final String name;
        boolean open = true;

        Step(String id, Instance instance, String name) {
            this.id = id;
            this.instance = instance;
            this.name = name;
        }
    }

    private static final Map<String, Instance> instances = new LinkedHashMap<String, Instance>();
    private static final Map<String, Step> steps = new LinkedHashMap<String, Step>();

    private Workflows() {
    }

    /** The definitions of the metadata settings, by id. */
    static Map<String, ProcessDefinitionInfo> definitions() {
        Map<String, ProcessDefinitionInfo> definitions = new TreeMap<String, ProcessDefinitionInfo>();
        for (String id : Metadata.ids("workflow.")) {
            String prefix = "workflow." + id + ".";
            definitions.put(id, new ProcessDefinitionInfo(id, Metadata.get(prefix + "label"),
                    Metadata.get(prefix + "description"), Metadata.get(prefix + "version"),
                    Metadata.properties(prefix + "attribute.")));
        }
        return definitions;
    }

    /** The signed-in user (Spring Security), or null. */
    static String user() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication == null ? null : authentication.getName();
    }

    /** The names a participant may have to stand for the signed-in user: the user id and the user's roles. */
    static List<String> identities() {
        List<String> names = new ArrayList<String>();
        String user = user();
        if (user != null) {
            names.add(user);
            names.addAll(Metadata.rolesOf(user));
        }
        return names;
    }

    static synchronized String start(ProcessDefinitionInfo definition, TaskDataMap data, String title)
            throws WorkflowServiceException {
        String first = Metadata.get("workflow." + definition.id + ".start");
        if (first == null) {
            throw new WorkflowServiceException("workflow " + definition.label + " names no first task");
        }
        Instance instance = new Instance("WF" + (instances.size() + 1), definition,
                title != null ? title : definition.label, user());
        for (Map.Entry<String, DataObject.TypeEnum> declared : declaredData(definition).entrySet()) {
            instance.values.put(declared.getKey(), null);
        }
        setValues(instance, data);
        instances.put(instance.id, instance);
        open(instance, first);
        return instance.id;
    }

    static synchronized Task details(String taskId) throws WorkflowServiceException {
        Instance instance = instances.get(taskId);
        if (instance != null) {
            return new Task(instance.id, instance.title, participants(instance, null), data(instance),
                    new LinkedHashMap<String, Transition>());
        }
        Step step = step(taskId);
        Map<String, Transition> transitions = new LinkedHashMap<String, Transition>();
        for (Map.Entry<String, String> t : transitions(step).entrySet()) {
            transitions.put("/" + t.getKey(), new Transition(step.id, t.getValue()));
        }
        return new Task(step.id, step.instance.title + " (" + step.name + ")", participants(step.instance, step),
                data(step.instance), transitions);
    }

    static synchronized String rootId(String taskId) throws WorkflowServiceException {
        return instances.containsKey(taskId) ? taskId : step(taskId).instance.id;
    }

    static synchronized void setDataObjects(String taskId, TaskDataMap data) throws WorkflowServiceException {
        setValues(instances.containsKey(taskId) ? instances.get(taskId) : step(taskId).instance, data);
    }

    /** Performs a transition of an open task the signed-in user owns, and opens the task it leads to. */
    static synchronized void perform(String taskId, TaskDataMap data, Transition transition)
            throws WorkflowServiceException {
        Step step = step(taskId);
        if (transition == null || !step.id.equals(transition.taskId)) {
            throw new WorkflowServiceException("task " + taskId + " has no such transition");
        }
        if (!step.open) {
            throw new WorkflowServiceException("task " + taskId + " is completed");
        }
        if (!identities().contains(owner(step))) {
            throw new WorkflowServiceException(user() + " is not the owner of task " + taskId);
        }
        setValues(step.instance, data);
        step.open = false;
        if (!END.equals(transition.target)) {
            open(step.instance, transition.target);
        }
    }

    /** The open tasks in which the signed-in user takes part: as their owner or as the one who started them. */
    static synchronized Set<WorkListItem> workList(QueryOptions options) throws WorkflowServiceException {
        List<String> identities = identities();
        List<WorkListItem> items = new ArrayList<WorkListItem>();
        for (Step step : steps.values()) {
            if (step.open && (identities.contains(owner(step)) || identities.contains(step.instance.initiator))) {
                items.add(new WorkListItem(details(step.id)));
            }
        }
        return page(items, options);
    }

    /** The items from the first one of the options on, at most as many as their most (none set: all). */
    static <T> Set<T> page(List<T> items, QueryOptions options) {
        int from = Math.min(Math.max(options.firstItem, 0), items.size());
        int to = options.maxItems > 0 ? Math.min(from + options.maxItems, items.size()) : items.size();
        return new LinkedHashSet<T>(items.subList(from, to));
    }

    private static void open(Instance instance, String name) throws WorkflowServiceException {
        if (Metadata.get(taskKey(instance, name) + "owner") == null) {
            throw new WorkflowServiceException("workflow " + instance.definition.label + " has no task " + name);
        }
        instance.tasks++;
        Step step = new Step(instance.id + "." + instance.tasks, instance, name);
        steps.put(step.id, step);
    }

    private static Step step(String taskId) throws WorkflowServiceException {
        Step step = taskId == null ? null : steps.get(taskId);
        if (step == null) {
            throw new WorkflowServiceException("no task " + taskId);
        }
        return step;
    }

    private static String taskKey(Instance instance, String name) {
        return "workflow." + instance.definition.id + ".task." + name + ".";
    }

    private static String owner(Step step) {
        return Metadata.get(taskKey(step.instance, step.name) + "owner");
    }

    /** The transitions of the step's task: name and the task it leads to. */
    private static Map<String, String> transitions(Step step) {
        Map<String, String> transitions = new TreeMap<String, String>();
        String prefix = taskKey(step.instance, step.name) + "transition.";
        for (String name : Metadata.ids(prefix)) {
            transitions.put(name, Metadata.get(prefix + name));
        }
        return transitions;
    }

    private static Set<Participant> participants(Instance instance, Step step) {
        Set<Participant> participants = new LinkedHashSet<Participant>();
        if (step != null) {
            participants.add(new Participant(owner(step), Participant.WorkflowRole.ACTUAL_OWNER));
        }
        if (instance.initiator != null) {
            participants.add(new Participant(instance.initiator, Participant.WorkflowRole.INITIATOR));
        }
        return participants;
    }

    /** The data objects a definition declares (workflow.ID.data=NAME:TYPE,...), by path ("/NAME"). */
    private static Map<String, DataObject.TypeEnum> declaredData(ProcessDefinitionInfo definition) {
        Map<String, DataObject.TypeEnum> declared = new LinkedHashMap<String, DataObject.TypeEnum>();
        for (String item : Metadata.list("workflow." + definition.id + ".data")) {
            String[] nameType = item.split(":");
            declared.put("/" + nameType[0].trim(), DataObject.TypeEnum.valueOf(nameType[1].trim()));
        }
        return declared;
    }

    private static Map<String, DataObject> data(Instance instance) {
        Map<String, DataObject> data = new LinkedHashMap<String, DataObject>();
        for (Map.Entry<String, DataObject.TypeEnum> declared : declaredData(instance.definition).entrySet()) {
            data.put(declared.getKey(), new DataObject(declared.getValue(), copy(instance.values.get(declared.getKey()))));
        }
        return data;
    }

    /** Sets data objects of the instance, each to a value of its declared type. */
    private static void setValues(Instance instance, TaskDataMap data) throws WorkflowServiceException {
        if (data == null) {
            return;
        }
        Map<String, DataObject.TypeEnum> declared = declaredData(instance.definition);
        for (Map.Entry<String, Object> entry : data.values.entrySet()) {
            DataObject.TypeEnum type = declared.get(entry.getKey());
            Object value = entry.getValue();
            if (type == null) {
                throw new WorkflowServiceException("workflow " + instance.definition.label + " has no data object "
                        + entry.getKey());
            }
            if (value != null && (type == DataObject.TypeEnum.NUMBER && !(value instanceof Number)
                    || type == DataObject.TypeEnum.ITEM_LIST && !(value instanceof Collection))) {
                throw new WorkflowServiceException("data object " + entry.getKey() + " takes a " + type);
            }
            instance.values.put(entry.getKey(), copy(value));
        }
    }

    /** Values leave and enter the service as copies (a list is a new list of strings). */
    private static Object copy(Object value) {
        if (value instanceof Collection) {
            List<String> list = new ArrayList<String>();
            for (Object item : (Collection<?>) value) {
                list.add(String.valueOf(item));
            }
            return list;
        }
        return value;
    }
}
