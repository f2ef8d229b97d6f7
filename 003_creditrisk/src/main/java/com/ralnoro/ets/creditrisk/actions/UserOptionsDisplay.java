/*
 * Prepares the models behind the user details dialog, all held by the session's
 * UserOptionsManager, then forwards to "userDetails". The list box and check box getters are
 * called only for their effect and their results are discarded. The five save-as-default check
 * boxes are enabled on every request.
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

/**
 * UserOptionsDisplay prepares the list boxes and check boxes shown on the
 * user details page.
 */
public class UserOptionsDisplay extends Action {
   static Logger log = Logger.getLogger(UserOptionsDisplay.class);
   
   public ActionForward execute ( ActionMapping aMapping,
                                  ActionForm aForm,
                                  HttpServletRequest aRequest,
                                  HttpServletResponse aResponse ) throws Exception
   {
      log.debug("< execute()");
      
      CreditRiskSession crSession = CreditRiskSession.getFrom(aRequest);
      // The returned security manager is not kept; the call is made before the options manager is
      // fetched.
      crSession.getSecurityManager(); 
      UserOptionsManager userOptsManager = crSession.getUserOptionsManager();

      // This sets up the values of the list boxes in the user details dialog
      userOptsManager.getEntityListBoxModel();
      // The returned models are ignored; only the calls matter here.
      userOptsManager.getUserModeListBoxModel();
      userOptsManager.getRowsPerPageListBoxModel();
      userOptsManager.getColsPerPageListBoxModel();
      userOptsManager.getShowRowNumsCheckBoxModel();
      
      //The save as default check boxes are always set to enabled here.
      CheckBox saveAsDefaultEntity =       userOptsManager.getSaveAsDefaultEntityCheckBox();
              // Each save-as-default box is re-enabled on every visit, whatever state an earlier
              // request left it in.
              saveAsDefaultEntity.setEnabled(true);
      CheckBox saveAsDefaultUserMode =     userOptsManager.getSaveAsDefaultUserModeCheckBox();
               saveAsDefaultUserMode.setEnabled(true);
      CheckBox saveAsDefaultRowsPerPage =  userOptsManager.getSaveAsDefaultRowsPerPageCheckBox();
               saveAsDefaultRowsPerPage.setEnabled(true);
      CheckBox saveAsDefaultColsPerPage =  userOptsManager.getSaveAsDefaultColsPerPageCheckBox();
               saveAsDefaultColsPerPage.setEnabled(true);
      CheckBox saveAsDefaultShowRowNums =  userOptsManager.getSaveAsDefaultShowRowNumsCheckBox();
               saveAsDefaultShowRowNums.setEnabled(true);
      
      log.debug("> execute()");
      
      // The page is always reached through this one forward; no error path exists here.
      return aMapping.findForward("userDetails");
   }
}
