/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.components.webapp.visuals.model.PromptPropertiesPanelModelInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.prompts.components.webapp.visuals.model;

public interface PromptPropertiesPanelModelInterface {
}
