/*
 * Stand-in for the vendor platform: the portal profile of a user, a sub-profile of the SAS profile.
 */
package com.ralnoro.portal.metadata.omr;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.Profile;

public class OMRPortalProfile extends Profile {

    public OMRPortalProfile(String name) throws ServiceException {
        super(name, null);
    }
}
