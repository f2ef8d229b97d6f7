/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.definitions.TextDefinition), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts.definitions;

import java.util.Locale;

public class TextDefinition implements PromptDefinitionInterface {
    private final String promptName;
    private boolean allowUserValues;
    private Object defaultValue;
    private boolean displayDefaultValueAsBlank;
    private int minimumValueCount;
    private Object valueProvider;

    public TextDefinition(String promptName) {
        this.promptName = promptName;
    }

    public String getPromptName() {
        return promptName;
    }

    public void setAllowUserValues(boolean b) {
        this.allowUserValues = b;
    }

    public void setDefaultValue(Object value) {
        this.defaultValue = value;
    }

    public void setDisplayDefaultValueAsBlank(boolean b) {
        this.displayDefaultValueAsBlank = b;
    }

    public void setMinimumValueCount(int i) {
        this.minimumValueCount = i;
    }

    public void setPromptLabel(String value, Locale locale) {
        throw new UnsupportedOperationException("stand-in: TextDefinition.setPromptLabel");
    }

    public void setValueProvider(Object value) {
        this.valueProvider = value;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
