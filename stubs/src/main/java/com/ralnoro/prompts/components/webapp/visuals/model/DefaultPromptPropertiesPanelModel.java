/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel),
 * written from the callers in this program: the prompt values a panel edits. initialize gives each prompt without a
 * value its default. A prompt with a value provider offers the values the provider gives (a dynamic provider is asked
 * with the prompts before it as the prompts it depends on); one without offers none and takes what is typed.
 */
package com.ralnoro.prompts.components.webapp.visuals.model;

import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.PromptViewInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.standin.PromptDefinition;
import com.ralnoro.storage.valueprovider.StaticValueProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class DefaultPromptPropertiesPanelModel implements PromptPropertiesPanelModelInterface {
    private final PromptValuesInterface values;
    private final Locale locale;
    private final DynamicPromptValueContextInterface context = new DynamicPromptValueContextInterface() {
        public PromptValuesInterface getPromptValues() {
            return values;
        }

        public Collection getDependentPromptViews(PromptViewInterface view) {
            List<PromptViewInterface> before = new ArrayList<PromptViewInterface>();
            for (PromptDefinitionInterface definition : values.getPromptGroup().getPromptDefinitions()) {
                if (definition == view.getPromptDefinition()) {
                    break;
                }
                before.add(view(definition));
            }
            return before;
        }

        public boolean isValueSetForAllDependentPromptViews(PromptViewInterface view) {
            for (Object dependent : getDependentPromptViews(view)) {
                if (((PromptViewInterface) dependent).getPromptValue() == null) {
                    return false;
                }
            }
            return true;
        }
    };

    public DefaultPromptPropertiesPanelModel(PromptValuesInterface promptValuesInterface,
            DataProviderInterface dataProviderInterface, Locale locale) {
        this.values = promptValuesInterface;
        this.locale = locale;
    }

    public DynamicPromptValueContextInterface getDynamicPromptValueContext() {
        return context;
    }

    public void initialize() {
        for (PromptDefinitionInterface definition : values.getPromptGroup().getPromptDefinitions()) {
            Object given = definition.getDefaultValue();
            if (values.getPromptValue(definition) == null && given != null) {
                values.setPromptValue(definition, given instanceof String && definition instanceof PromptDefinition
                        ? ((PromptDefinition) definition).read((String) given) : given);
            }
        }
    }

    /** The values (ValueItems) a prompt offers, or null when it takes what is typed. */
    public List offeredValues(PromptDefinitionInterface definition) throws Exception {
        Object provider = definition instanceof PromptDefinition ? ((PromptDefinition) definition).valueProvider() : null;
        if (provider instanceof StaticValueProvider) {
            return ((StaticValueProvider) provider).getValues();
        }
        if (provider instanceof DynamicValueProviderInterface) {
            return (List) ((DynamicValueProviderInterface) provider).getValues(locale, view(definition), context, null);
        }
        return null;
    }

    private PromptViewInterface view(final PromptDefinitionInterface definition) {
        return new PromptViewInterface() {
            public PromptDefinitionInterface getPromptDefinition() {
                return definition;
            }

            public Object getPromptValue() {
                return values.getPromptValue(definition);
            }
        };
    }
}
