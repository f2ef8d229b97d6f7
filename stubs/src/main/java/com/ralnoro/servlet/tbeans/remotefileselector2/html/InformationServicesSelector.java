/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.remotefileselector2.html.InformationServicesSelector):
 * a selector of the items in the folders of a metadata repository. It writes itself as plain HTML (write): the
 * folder shown, links to the folder above and the folders in it, which its action provider opens on the next request,
 * and the items, linked by the provider's select-file action with the item's path (parameter "file").
 */
package com.ralnoro.servlet.tbeans.remotefileselector2.html;

import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.servlet.util.HtmlText;
import com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesNavigationModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class InformationServicesSelector implements HttpActionProvider.Component {
    private static final String ID = "informationServicesSelector";
    private final InformationServicesNavigationModel model;
    private HttpActionProvider actionProvider;

    public InformationServicesSelector(RepositoryInterface repositoryInterface, Object value, Locale locale) {
        model = new InformationServicesNavigationModel(repositoryInterface);
    }

    public InformationServicesNavigationModel getModel() {
        return model;
    }

    public void setActionProvider(HttpActionProvider httpActionProvider) {
        this.actionProvider = httpActionProvider;
        httpActionProvider.addComponent(ID, this);
    }

    /** The command "open": the folder of the parameter "location" becomes the folder shown. */
    public Runnable getCommand(String command, HttpServletRequest request) {
        final String location = request.getParameter("location");
        if (!"open".equals(command) || location == null) {
            return null;
        }
        return new Runnable() {
            public void run() {
                model.setLocation(location);
            }
        };
    }

    public void write(Writer out) throws IOException {
        String location = model.getLocation();
        out.write("<div id=\"" + ID + "\" class=\"informationServicesSelector\">\n");
        out.write("<div class=\"location\">" + HtmlText.escape(location) + "</div>\n<ul>\n");
        if (model.getParentLocation() != null) {
            out.write("<li class=\"folder up\">" + HtmlText.link(open(model.getParentLocation()), "..", null) + "</li>\n");
        }
        String prefix = "/".equals(location) ? "/" : location + "/";
        for (String folder : model.getFolders()) {
            out.write("<li class=\"folder\">" + HtmlText.link(open(prefix + folder), folder, null) + "</li>\n");
        }
        HttpAction select = actionProvider == null ? null : (HttpAction) actionProvider.getDefaultAction(
                "REMOTE_FILE_SELECTOR2_COMPOSITE_SUPPORT", "DATA_CELL_AREA", "SELECT_FILE_ACTION");
        for (String[] item : model.getItems()) {
            out.write("<li class=\"" + HtmlText.escape(item[1]) + "\">" + HtmlText.link(select == null ? null
                    : select.getURL("file", prefix + item[0]), item[0], select == null ? null : select.getValue("Target")) + "</li>\n");
        }
        out.write("</ul>\n</div>\n");
    }

    private String open(String folder) {
        return actionProvider == null ? null : actionProvider.getComponentCommandURL(ID, "open", "location", folder);
    }
}
