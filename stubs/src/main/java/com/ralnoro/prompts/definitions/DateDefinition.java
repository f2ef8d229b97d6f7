/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.definitions.DateDefinition), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts.definitions;

import com.ralnoro.prompts.DynamicValueProviderInterface;
import java.util.Locale;

public class DateDefinition implements PromptDefinitionInterface {
    private final String promptName;
    private Object defaultValue;
    private boolean allowUserValues;
    private int minimumValueCount;
    private DynamicValueProviderInterface valueProvider;

    public DateDefinition(String promptName) {
        this.promptName = promptName;
    }

    public String getPromptName() {
        return promptName;
    }

    public void setAllowUserValues(boolean b) {
        this.allowUserValues = b;
    }

    public void setMinimumValueCount(int i) {
        this.minimumValueCount = i;
    }

    public void setPromptLabel(String value, Locale locale) {
        throw new UnsupportedOperationException("stand-in: DateDefinition.setPromptLabel");
    }

    public void setValueProvider(DynamicValueProviderInterface dynamicValueProviderInterface) {
        this.valueProvider = dynamicValueProviderInterface;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
