/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.DynamicValueProviderInterface), written from the callers in
 * this program: the provider of the values a prompt offers, asked by the prompt panel with the values of the prompts
 * before it.
 */
package com.ralnoro.prompts;

import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueType;

import java.util.Locale;

public interface DynamicValueProviderInterface {

    Object getValues(Locale locale, PromptViewInterface promptView, DynamicPromptValueContextInterface context,
            ValueType returnType) throws ValueProviderException;
}
