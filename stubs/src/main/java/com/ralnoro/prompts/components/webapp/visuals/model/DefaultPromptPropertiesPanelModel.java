/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts.components.webapp.visuals.model;

import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.PromptValuesInterface;
import java.util.Locale;

public class DefaultPromptPropertiesPanelModel implements PromptPropertiesPanelModelInterface {

    public DefaultPromptPropertiesPanelModel(PromptValuesInterface promptValuesInterface, DataProviderInterface dataProviderInterface, Locale locale) {
    }

    public DynamicPromptValueContextInterface getDynamicPromptValueContext() {
        throw new UnsupportedOperationException("stand-in: DefaultPromptPropertiesPanelModel.getDynamicPromptValueContext");
    }

    public void initialize() {
        throw new UnsupportedOperationException("stand-in: DefaultPromptPropertiesPanelModel.initialize");
    }
}
