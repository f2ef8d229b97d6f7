/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts.components.webapp.visuals;

import com.ralnoro.prompts.components.webapp.visuals.model.PromptPropertiesPanelModelInterface;

public class PromptPropertiesPanel {
    private String id;

    public PromptPropertiesPanel(PromptPropertiesPanelModelInterface promptPropertiesPanelModelInterface) {
    }

    public Object getPanelModel() {
        throw new UnsupportedOperationException("stand-in: PromptPropertiesPanel.getPanelModel");
    }

    public void setId(String value) {
        this.id = value;
    }
}
