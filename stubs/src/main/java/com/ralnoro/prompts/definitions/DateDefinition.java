/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.definitions.DateDefinition), written from the callers in this
 * program: a prompt whose value is a day (a DatePeriod), given as yyyy-MM-dd (or yyyy:MM:dd).
 */
package com.ralnoro.prompts.definitions;

import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.standin.PromptDefinition;
import com.ralnoro.util.DatePeriod;

public class DateDefinition extends PromptDefinition {

    public DateDefinition(String promptName) {
        super(promptName);
    }

    public void setValueProvider(DynamicValueProviderInterface dynamicValueProviderInterface) {
        setProvider(dynamicValueProviderInterface);
    }

    public Object read(String text) {
        return text == null || text.trim().isEmpty() ? null : DatePeriod.parse(text.trim().replace(':', '-'));
    }
}
