/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.PromptValueNotFoundException), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts;

public class PromptValueNotFoundException extends RuntimeException {
    public PromptValueNotFoundException() {
    }

    public PromptValueNotFoundException(String message) {
        super(message);
    }
}
