/*
 * Stand-in for the vendor platform (com.ralnoro.services.user.ProfileInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.user;

import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.ServiceException;

public interface ProfileInterface {

    void addProfile(String value, SASProfileInterface sASProfileInterface, boolean b) throws ServiceException;

    void createSubprofile(ProfileInterface profileInterface) throws ServiceException;

    ProfileInterface getProfile(String value) throws ServiceException;
}
