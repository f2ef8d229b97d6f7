/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.PromptUtil), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts;

public class PromptUtil {

    public static void convertMapToNameValueMap(Object value) {
        throw new UnsupportedOperationException("stand-in: PromptUtil.convertMapToNameValueMap");
    }
}
