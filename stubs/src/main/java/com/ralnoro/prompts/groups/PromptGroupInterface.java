/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.groups.PromptGroupInterface), written from the callers in this
 * program: the prompt definitions of a form.
 */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.List;

public interface PromptGroupInterface {

    PromptDefinitionInterface getPromptDefinition(String name, boolean deep);

    void addPromptDefinition(PromptDefinitionInterface definition);

    List<PromptDefinitionInterface> getPromptDefinitions();
}
