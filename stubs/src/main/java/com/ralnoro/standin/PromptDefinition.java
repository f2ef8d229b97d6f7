/*
 * Part of the stand-ins for the vendor platform (not a vendor class): what a prompt definition (TextDefinition,
 * DateDefinition) holds: its name, label, default value, how many values it needs (one or more: the prompt is
 * required) and the provider of the values it offers; and how a value typed or chosen in its HTML input is read.
 */
package com.ralnoro.standin;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public abstract class PromptDefinition implements PromptDefinitionInterface {
    private final String promptName;
    private String label;
    private Object defaultValue;
    private int minimumValueCount;
    private boolean allowUserValues = true;
    private boolean displayDefaultValueAsBlank;
    private Object valueProvider;

    protected PromptDefinition(String promptName) {
        this.promptName = promptName;
    }

    public String getPromptName() {
        return promptName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object value) {
        this.defaultValue = value;
    }

    public void setPromptLabel(String value, java.util.Locale locale) {
        this.label = value;
    }

    public void setAllowUserValues(boolean b) {
        this.allowUserValues = b;
    }

    public void setMinimumValueCount(int i) {
        this.minimumValueCount = i;
    }

    public void setDisplayDefaultValueAsBlank(boolean b) {
        this.displayDefaultValueAsBlank = b;
    }

    /** The label shown for the prompt: the one set, or its name. */
    public String label() {
        return label != null ? label : promptName;
    }

    public boolean isRequired() {
        return minimumValueCount > 0;
    }

    public Object valueProvider() {
        return valueProvider;
    }

    protected void setProvider(Object provider) {
        this.valueProvider = provider;
    }

    /** The value of the text given in the prompt's input; null for an empty text. */
    public abstract Object read(String text);

    /** The text the prompt's input shows for a value. */
    public String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
