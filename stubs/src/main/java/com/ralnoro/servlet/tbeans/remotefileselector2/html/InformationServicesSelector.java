/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.remotefileselector2.html.InformationServicesSelector), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.tbeans.remotefileselector2.html;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesNavigationModel;
import java.util.Locale;

public class InformationServicesSelector {
    private HttpActionProvider actionProvider;

    public InformationServicesSelector(RepositoryInterface repositoryInterface, Object value, Locale locale) {
    }

    public InformationServicesNavigationModel getModel() {
        throw new UnsupportedOperationException("stand-in: InformationServicesSelector.getModel");
    }

    public void setActionProvider(HttpActionProvider httpActionProvider) {
        this.actionProvider = httpActionProvider;
    }
}
