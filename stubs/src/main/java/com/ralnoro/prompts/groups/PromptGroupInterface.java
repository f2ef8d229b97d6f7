/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.groups.PromptGroupInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public interface PromptGroupInterface {

    PromptDefinitionInterface getPromptDefinition(String name, boolean deep);

    void addPromptDefinition(PromptDefinitionInterface definition);
}
