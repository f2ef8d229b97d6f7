/*
 * Prepares the user options page from the CreditRiskSession's UserOptionsManager. It calls five
 * list-box model getters and a show-row-numbers check-box model getter without keeping their
 * results, then enables all six save-as-default check boxes. It also calls getSecurityManager
 * without keeping the result, and every request ends at the userDetails forward.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.UserOptionsManager;
import com.ralnoro.servlet.tbeans.form.html.CheckBox;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserOptionsDisplay extends Action {

	static Logger log = Logger.getLogger(UserOptionsDisplay.class);
	
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
		throws Exception {
		
		log.debug("com.ralnoro.ets.creditrisk.actions.UserOptionsDisplay.execute()...START");
		
		/* retrieve the CreditRiskSession */
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);

		/* retrieve the SecurityManager from crSession */
		crSession.getSecurityManager();
		
		/* retrieve the UserOptionsManager from crSession */
		UserOptionsManager userOptsManager = crSession.getUserOptionsManager();
		
		/* set up list boxes in UserOptionsManager*/

		userOptsManager.getEntityListBoxModel();
		userOptsManager.getUserModeListBoxModel();
		userOptsManager.getRowsPerPageListBoxModel();
		userOptsManager.getColsPerPageListBoxModel();
		userOptsManager.getConfigSetListBoxModel();
		// Unlike the calls above, this one fetches a check-box model rather than a list-box model.
		userOptsManager.getShowRowNumsCheckBoxModel();
		
		// Each check box returned by the manager is set enabled on every display, whatever state
		// it held before.
		CheckBox saveAsDefaultEntity = userOptsManager.getSaveAsDefaultEntityCheckBox();
		saveAsDefaultEntity.setEnabled(true);
		CheckBox saveAsDefaultUserMode = userOptsManager.getSaveAsDefaultUserModeCheckBox();
		saveAsDefaultUserMode.setEnabled(true);
		CheckBox saveAsDefaultRowsPerPage = userOptsManager.getSaveAsDefaultRowsPerPageCheckBox();
		saveAsDefaultRowsPerPage.setEnabled(true);
		CheckBox saveAsDefaultColsPerPage = userOptsManager.getSaveAsDefaultColsPerPageCheckBox();
		saveAsDefaultColsPerPage.setEnabled(true);
		CheckBox saveAsDefaultConfigSet = userOptsManager.getSaveAsDefaultConfigSetCheckBox();
		saveAsDefaultConfigSet.setEnabled(true);
		CheckBox saveAsDefaultShowRowNums = userOptsManager.getSaveAsDefaultShowRowNumsCheckBox();
		saveAsDefaultShowRowNums.setEnabled(true);
		
		/* forward control to the userDetails mapping */
		log.debug("> execute()");	
	    // findForward returns null when no userDetails forward is configured for this mapping.
	    return mapping.findForward("userDetails");
	}
}
