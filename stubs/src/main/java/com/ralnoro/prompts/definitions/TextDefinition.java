/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.definitions.TextDefinition), written from the callers in this
 * program: a prompt whose value is a text.
 */
package com.ralnoro.prompts.definitions;

import com.ralnoro.standin.PromptDefinition;

public class TextDefinition extends PromptDefinition {

    public TextDefinition(String promptName) {
        super(promptName);
    }

    public void setValueProvider(Object value) {
        setProvider(value);
    }

    public Object read(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}
