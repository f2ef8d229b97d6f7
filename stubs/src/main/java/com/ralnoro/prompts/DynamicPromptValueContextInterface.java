/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.DynamicPromptValueContextInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts;

import java.util.Collection;

public interface DynamicPromptValueContextInterface {

    PromptValuesInterface getPromptValues();

    Collection getDependentPromptViews(PromptViewInterface promptViewInterface);

    boolean isValueSetForAllDependentPromptViews(PromptViewInterface promptViewInterface);
}
