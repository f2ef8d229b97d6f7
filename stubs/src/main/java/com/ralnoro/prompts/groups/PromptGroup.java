/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.groups.PromptGroup), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public class PromptGroup implements PromptGroupInterface {

    public PromptGroup() {
    }

    public PromptDefinitionInterface getPromptDefinition(String name, boolean deep) {
        throw new UnsupportedOperationException("stand-in: PromptGroup.getPromptDefinition");
    }

    public void addPromptDefinition(PromptDefinitionInterface value) {
        throw new UnsupportedOperationException("stand-in: PromptGroup.addPromptDefinition");
    }
}
