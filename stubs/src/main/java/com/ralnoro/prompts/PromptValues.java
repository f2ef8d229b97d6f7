/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.PromptValues), written from the callers in this program: the
 * values given to the prompts of a group. A prompt that needs one value or more (minimum value count) is valid when
 * its value is not empty. Asking the value of a prompt that is not in the group throws PromptValueNotFoundException.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.standin.PromptDefinition;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PromptValues implements PromptValuesInterface {
    private final PromptGroupInterface group;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public PromptValues(Object group) {
        this.group = (PromptGroupInterface) group;
    }

    public PromptValues(List definitions, Object value) {
        this.group = new PromptGroup();
        for (Object definition : definitions) {
            group.addPromptDefinition((PromptDefinitionInterface) definition);
        }
    }

    public PromptDefinitionInterface getPromptDefinition(String name, boolean deep) {
        return group.getPromptDefinition(name, deep);
    }

    public PromptGroupInterface getPromptGroup() {
        return group;
    }

    public Object getPromptValue(PromptDefinitionInterface definition) {
        if (definition == null || group.getPromptDefinition(definition.getPromptName(), true) == null) {
            throw new PromptValueNotFoundException(definition == null ? "no prompt" : definition.getPromptName());
        }
        return values.get(definition.getPromptName().toLowerCase());
    }

    public String getPromptValueAsString(PromptDefinitionInterface definition) {
        Object value = getPromptValue(definition);
        if (value instanceof Collection) {
            return String.join(",", ((Collection<?>) value).stream().map(String::valueOf).toArray(String[]::new));
        }
        return value == null ? null : value.toString();
    }

    /** The values by prompt definition, in the order of the group. */
    public Object getPromptValues() {
        Map<PromptDefinitionInterface, Object> byDefinition = new LinkedHashMap<PromptDefinitionInterface, Object>();
        for (PromptDefinitionInterface definition : group.getPromptDefinitions()) {
            byDefinition.put(definition, values.get(definition.getPromptName().toLowerCase()));
        }
        return byDefinition;
    }

    public boolean isAllRequiredPromptsValid() {
        for (PromptDefinitionInterface definition : group.getPromptDefinitions()) {
            if (definition instanceof PromptDefinition && ((PromptDefinition) definition).isRequired()
                    && isEmpty(values.get(definition.getPromptName().toLowerCase()))) {
                return false;
            }
        }
        return true;
    }

    public void setPromptValue(Object definition, Object value) {
        values.put(((PromptDefinitionInterface) definition).getPromptName().toLowerCase(), value);
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty()
                || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }
}
