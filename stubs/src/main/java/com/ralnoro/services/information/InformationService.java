/*
 * Stand-in for the vendor platform: the information service over the stand-in metadata server. connect gives the
 * metadata server as the user sees it: the application actions granted to the user's groups
 * (group.NAME.capabilities, a comma list of action ids). search answers the stored processes of the settings.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.SoftwareComponentInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessFilter;
import com.ralnoro.standin.Metadata;
import com.ralnoro.standin.StoredProcesses;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class InformationService implements InformationServiceInterface {

    public Object connect(final UserContextInterface user, ServerDef server) {
        return new MetadataServerInterface() {
            public List getApplicationActionsAuthorizations(SoftwareComponentInterface component) {
                Set<String> granted = new LinkedHashSet<String>();
                for (Object group : user.getGroups()) {
                    granted.addAll(Metadata.list("group." + group + ".capabilities"));
                }
                List<ApplicationAuthorization> authorizations = new ArrayList<ApplicationAuthorization>();
                for (String action : granted) {
                    authorizations.add(new ApplicationAuthorization(action, true));
                }
                return authorizations;
            }
        };
    }

    public List search(UserContextInterface user, Object filter) throws ServiceException, RemoteException {
        if (filter instanceof StoredProcessFilter) {
            return StoredProcesses.all();
        }
        throw new UnsupportedOperationException("stand-in: InformationService.search");
    }
}
