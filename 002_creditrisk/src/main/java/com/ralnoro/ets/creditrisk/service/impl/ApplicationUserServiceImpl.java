/*
 * Answers role questions about a user by fetching that user's application groups through the
 * injected ApplicationServiceFacade and checking the list for a fixed group name. When no user is
 * passed, the admin and analyst checks first ask the facade for the logged-in user, and rethrow
 * any failure there as a CRMBException with USER_EXCEPTION. Every lookup method goes through the
 * facade, so it must be injected through its setter before any of them is called.
 */
package com.ralnoro.ets.creditrisk.service.impl;

import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.exception.CRMBExceptionCode;
import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.service.ApplicationUserService;
import com.ralnoro.services.user.UserContextInterface;

import java.util.List;

import org.apache.log4j.Logger;

public class ApplicationUserServiceImpl implements ApplicationUserService {

    /**
     * Bean property that holds "undefined" until its setter is called; in this class it is only
     * read and written through its accessors.
     */
    private String userGroupName = "undefined";
    private List subGroups = null;
    
    
    /**
     * @return the userGroupName
     */
    public String getUserGroupName() {
        return userGroupName;
    }
    /**
     * @param userGroupName the userGroupName to set
     */
    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }
    /**
     * @return the subGroups
     */
    public List getSubGroups() {
        return subGroups;
    }
    /**
     * @param subGroups the subGroups to set
     */
    public void setSubGroups(List subGroups) {
        this.subGroups = subGroups;
    }

	/**
	 * Collaborator that all four lookup methods delegate to; it stays null until
	 * setApplicationServiceFacade is called.
	 */
	private ApplicationServiceFacade applicationServiceFacade;


	/**
	 * @return the applicationServiceFacade
	 */
	public ApplicationServiceFacade getApplicationServiceFacade() {
		return applicationServiceFacade;
	}
    
    /**
	 * @param applicationServiceFacade the applicationServiceFacade to set
	 */
	public void setApplicationServiceFacade(
			ApplicationServiceFacade applicationServiceFacade) {
		this.applicationServiceFacade = applicationServiceFacade;
	}
    
    
    private static Logger log = Logger.getLogger(ApplicationUserServiceImpl.class);
    
    /* (non-Javadoc)
     * @see com.ralnoro.ets.creditrisk.service.ApplicationUserService#isAdminUser(com.ralnoro.services.user.UserContextInterface)
     */
    public boolean isAdminUser(UserContextInterface user) throws CRMBException {
    	boolean isAdminUser = false;
    	// A null user means the current user: the logged-in user is fetched from the facade, and
    	// any failure has its stack trace printed before being rethrown as CRMBException carrying
    	// the original message.
    	if (user == null){
			try {
				user = applicationServiceFacade.getLoggedInUserContextInterface();
			} catch (Exception e) {
				e.printStackTrace();
				throw new CRMBException(CRMBExceptionCode.USER_EXCEPTION, e.getMessage());
			}
    	}
        
        List groupList = getApplicationGroups(user);

        // A null group list counts as not admin; otherwise the list is tested with contains, which
        // matches by equals, so only an exact "CreditRiskAdmin" entry passes.
        isAdminUser = (groupList != null && groupList.contains("CreditRiskAdmin"));
        
        return isAdminUser;
    }

    
    /* (non-Javadoc)
     * @see com.ralnoro.ets.creditrisk.service.ApplicationUserService#isAnalystUser(com.ralnoro.services.user.UserContextInterface)
     */
    public boolean isAnalystUser(UserContextInterface user) throws CRMBException {
    	boolean isAnalystUser = false;
    	if (user == null){
			try {
				user = applicationServiceFacade.getLoggedInUserContextInterface();
			} catch (Exception e) {
				e.printStackTrace();
				throw new CRMBException(CRMBExceptionCode.USER_EXCEPTION, e.getMessage());
			}
    	}
        
        List groupList = getApplicationGroups(user);

        // Works the same way as the admin check but on its own, so a user in both groups passes
        // both checks.
        isAnalystUser = (groupList != null && groupList.contains("CreditRiskAnalyst"));
        
        return isAnalystUser;
    }
    
    
    /**
     * getApplicationGroups 
     * 
     * Returns the application groups of the given user as a List. 
     * 
     * @param user the user to find the groups for
     * @return group list
     * @throws CRMBException
     */
    public List getApplicationGroups(UserContextInterface user) throws CRMBException{
        // Passes the user to the facade unchanged; unlike the two role checks, a null user is not
        // replaced here with the logged-in user.
        return applicationServiceFacade.getApplicationGroups(user);    
    }
    
    
	/**
	 * Delegates fully to the facade, with no null-user fallback.
	 */
	public boolean isUserMemberOfApplicationGroups(UserContextInterface user)throws CRMBException {
		return applicationServiceFacade.isUserMemberOfApplicationGroups(user);
	}
    

}
