/*
 * Stand-in for the vendor platform (com.ralnoro.portal.metadata.omr.OMRPortalProfile), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.portal.metadata.omr;

import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.ProfileInterface;

public class OMRPortalProfile implements ProfileInterface {

    public OMRPortalProfile(String value) throws ServiceException {
    }

    public void addProfile(String name, SASProfileInterface profile, boolean replace) throws ServiceException {
        throw new UnsupportedOperationException("stand-in: OMRPortalProfile.addProfile");
    }

    public void createSubprofile(ProfileInterface profile) throws ServiceException {
        throw new UnsupportedOperationException("stand-in: OMRPortalProfile.createSubprofile");
    }

    public ProfileInterface getProfile(String name) throws ServiceException {
        throw new UnsupportedOperationException("stand-in: OMRPortalProfile.getProfile");
    }
}
