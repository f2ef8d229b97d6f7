/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.groups.PromptGroup), written from the callers in this program:
 * the prompt definitions of a form, in the order they were added, found by name (case blind).
 */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.ArrayList;
import java.util.List;

public class PromptGroup implements PromptGroupInterface {
    private final List<PromptDefinitionInterface> definitions = new ArrayList<PromptDefinitionInterface>();

    public PromptGroup() {
    }

    public PromptDefinitionInterface getPromptDefinition(String name, boolean deep) {
        for (PromptDefinitionInterface definition : definitions) {
            if (definition.getPromptName().equalsIgnoreCase(name)) {
                return definition;
            }
        }
        return null;
    }

    public void addPromptDefinition(PromptDefinitionInterface value) {
        definitions.add(value);
    }

    public List<PromptDefinitionInterface> getPromptDefinitions() {
        return definitions;
    }
}
