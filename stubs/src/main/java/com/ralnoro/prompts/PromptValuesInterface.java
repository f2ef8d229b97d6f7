/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.PromptValuesInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;

public interface PromptValuesInterface {

    PromptDefinitionInterface getPromptDefinition(String value, boolean b);

    PromptGroupInterface getPromptGroup();

    Object getPromptValue(PromptDefinitionInterface promptDefinitionInterface);

    String getPromptValueAsString(PromptDefinitionInterface promptDefinitionInterface);

    Object getPromptValues();

    boolean isAllRequiredPromptsValid();

    void setPromptValue(Object value, Object value1);
}
