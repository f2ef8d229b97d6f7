/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.PromptUtil), written from the callers in this program.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.LinkedHashMap;
import java.util.Map;

public class PromptUtil {

    /** The values of a map keyed by prompt definition, keyed by prompt name. */
    public static Map<String, Object> convertMapToNameValueMap(Object value) {
        Map<String, Object> byName = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            byName.put(((PromptDefinitionInterface) entry.getKey()).getPromptName(), entry.getValue());
        }
        return byName;
    }
}
