/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.PromptValues), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import java.util.List;

public class PromptValues implements PromptValuesInterface {

    public PromptValues(Object value) {
    }

    public PromptValues(List list, Object value) {
    }

    public PromptDefinitionInterface getPromptDefinition(String value, boolean b) {
        throw new UnsupportedOperationException("stand-in: PromptValues.getPromptDefinition");
    }

    public PromptGroupInterface getPromptGroup() {
        throw new UnsupportedOperationException("stand-in: PromptValues.getPromptGroup");
    }

    public String getPromptValueAsString(PromptDefinitionInterface definition) {
        throw new UnsupportedOperationException("stand-in: PromptValues.getPromptValueAsString");
    }

    public Object getPromptValues() {
        throw new UnsupportedOperationException("stand-in: PromptValues.getPromptValues");
    }

    public boolean isAllRequiredPromptsValid() {
        throw new UnsupportedOperationException("stand-in: PromptValues.isAllRequiredPromptsValid");
    }

    public void setPromptValue(Object definition, Object value) {
        throw new UnsupportedOperationException("stand-in: PromptValues.setPromptValue");
    }

    public Object getPromptValue(PromptDefinitionInterface value) {
        throw new UnsupportedOperationException("stand-in: PromptValues.getPromptValue");
    }
}
