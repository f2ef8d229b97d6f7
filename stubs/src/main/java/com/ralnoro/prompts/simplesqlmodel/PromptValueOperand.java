/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.simplesqlmodel.PromptValueOperand), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts.simplesqlmodel;

public class PromptValueOperand {

    public PromptValueOperand(Object value) {
    }

    public Object getPromptDefinition() {
        throw new UnsupportedOperationException("stand-in: PromptValueOperand.getPromptDefinition");
    }
}
