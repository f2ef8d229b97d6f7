/*
 * Stand-in for the vendor platform (com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel), written from
 * the callers in this program: the prompts of its model as plain HTML inputs (a list for a prompt that offers values,
 * a text field otherwise), named ID.PROMPT, and a hidden field PromptPropertiesPanel=ID; readFrom takes the values a
 * request posted for this panel back into the model.
 */
package com.ralnoro.prompts.components.webapp.visuals;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel;
import com.ralnoro.prompts.components.webapp.visuals.model.PromptPropertiesPanelModelInterface;
import com.ralnoro.servlet.util.HtmlText;
import com.ralnoro.standin.PromptDefinition;
import com.ralnoro.util.ValueItem;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PromptPropertiesPanel {
    public static final String PANEL_FIELD = "PromptPropertiesPanel";
    private final DefaultPromptPropertiesPanelModel model;
    private String id;

    public PromptPropertiesPanel(PromptPropertiesPanelModelInterface promptPropertiesPanelModelInterface) {
        this.model = (DefaultPromptPropertiesPanelModel) promptPropertiesPanelModelInterface;
    }

    public Object getPanelModel() {
        return model;
    }

    public void setId(String value) {
        this.id = value;
    }

    private PromptValuesInterface values() {
        return model.getDynamicPromptValueContext().getPromptValues();
    }

    /** Takes the values posted for this panel, if the request posted this panel. */
    public void readFrom(HttpServletRequest request) {
        String[] panels = request.getParameterValues(PANEL_FIELD);
        if (panels == null || !Arrays.asList(panels).contains(id)) {
            return;
        }
        for (PromptDefinitionInterface definition : values().getPromptGroup().getPromptDefinitions()) {
            String[] given = request.getParameterValues(id + "." + definition.getPromptName());
            PromptDefinition prompt = (PromptDefinition) definition;
            if (given == null || given.length <= 1) {
                values().setPromptValue(definition, given == null ? null : prompt.read(given[0]));
            } else {
                List<Object> list = new ArrayList<Object>();
                for (String text : given) {
                    Object value = prompt.read(text);
                    if (value != null) {
                        list.add(value);
                    }
                }
                values().setPromptValue(definition, list);
            }
        }
    }

    public void write(Writer out) throws Exception {
        out.write("<input type=\"hidden\" name=\"" + PANEL_FIELD + "\" value=\"" + HtmlText.escape(id) + "\"/>\n");
        out.write("<table class=\"prompts\" id=\"" + HtmlText.escape(id) + "\">\n");
        for (PromptDefinitionInterface definition : values().getPromptGroup().getPromptDefinitions()) {
            PromptDefinition prompt = (PromptDefinition) definition;
            String name = HtmlText.escape(id + "." + definition.getPromptName());
            String value = prompt.text(values().getPromptValue(definition));
            out.write("<tr><td><label for=\"" + name + "\">" + HtmlText.escape(prompt.label()) + "</label>"
                    + (prompt.isRequired() ? " <span class=\"required\">*</span>" : "") + "</td><td>");
            List offered = model.offeredValues(definition);
            if (offered == null) {
                out.write("<input type=\"text\" name=\"" + name + "\" id=\"" + name + "\" value=\""
                        + HtmlText.escape(value) + "\"/>");
            } else {
                out.write("<select name=\"" + name + "\" id=\"" + name + "\"><option value=\"\"></option>");
                for (Object item : offered) {
                    String itemValue = String.valueOf(((ValueItem) item).getValue());
                    String shown = prompt.text(prompt.read(itemValue));
                    out.write("<option value=\"" + HtmlText.escape(itemValue) + "\""
                            + (shown.equals(value) ? " selected=\"selected\"" : "") + ">"
                            + HtmlText.escape(((ValueItem) item).getLabel()) + "</option>");
                }
                out.write("</select>");
            }
            out.write("</td></tr>\n");
        }
        out.write("</table>\n");
    }
}
