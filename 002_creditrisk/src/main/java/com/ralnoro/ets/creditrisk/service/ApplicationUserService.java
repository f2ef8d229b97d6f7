/*
 * Declares the user-role queries (admin, analyst and application-group membership) against a user
 * context; ApplicationService repeats them, with getApplicationGroups typed as List<String> there.
 */
package com.ralnoro.ets.creditrisk.service;

import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.services.user.UserContextInterface;

import java.util.List;

public interface ApplicationUserService {
	public boolean isAdminUser(UserContextInterface usrCtx) throws CRMBException;
	public boolean isAnalystUser(UserContextInterface usrCtx) throws CRMBException;
	public List getApplicationGroups(UserContextInterface user) throws CRMBException ;
	public boolean isUserMemberOfApplicationGroups(UserContextInterface usrCntx) throws CRMBException ;
}
