/*
 * Stand-in for the vendor platform (com.ralnoro.services.storedprocess.StoredProcess2Interface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public interface StoredProcess2Interface {

    void destroy();

    Execution2Interface execute(boolean b, ExecutionStatusListener2Interface executionStatusListener2Interface, boolean b2, String value);

    String getName();

    PromptDefinitionInterface[] getParameters();

    void setParameterValue(String value, Object value1);

    void setParameterValues(PromptValuesInterface promptValuesInterface);
}
