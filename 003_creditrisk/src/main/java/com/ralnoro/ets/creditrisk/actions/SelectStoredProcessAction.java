/*
 * Wizard step that lists the stored processes available to run and records which ones the user
 * picks. doMe sends the user to the status page while a run is executing and cancels the wizard
 * when the run list reports no folders. Otherwise it makes sure two list models exist in the
 * credit risk session and has the run list synchronize them before the selection page is shown.
 * doNext rejects an empty selection with an error message kept in the session. In log mode the
 * picked names go into a result list and the status page is shown; otherwise they go into the run
 * list and the "_PROGRAM" cursor is cleared before the wizard advances.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.StoredProcessResultList;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;

import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * SelectStoredProcessAction.java List of stored processes to be executed.
 */
public class SelectStoredProcessAction extends WizardAction implements SessionKeys {
   /**
    * Shared logger; in this class it only records release calls at debug level.
    */
   static Logger log = Logger.getLogger(SelectStoredProcessAction.class);

   /**
    * Builds the selection page, but may divert to the status page or cancel the wizard first.
    */
   protected ActionForward doMe(ActionMapping aMapping, ActionForm aForm,
                                HttpServletRequest aRequest,
                                HttpServletResponse aResponse)
       throws Exception {
      CreditRiskSession crSession = CreditRiskSession.getFrom(aRequest);
      // Default forward, replaced only when a run is already executing.
      ActionForward forward = aMapping.findForward("select_stored_process");
      StoredProcessRunList spRuns = StoredProcessRunList.getFrom(aRequest);
      // A run in progress blocks a new selection, so the status page is returned before any model
      // setup.
      if (StoredProcessRunList.isExecuting(aRequest)) {
         forward = aMapping.findForward("storedProcStatus");
         return forward;
      }
      Map uniqueFolders = spRuns.getUniqueFolders();
      // A null or empty folder map leaves nothing to choose from, so the wizard is cancelled
      // through doCancel.
      if (uniqueFolders == null || uniqueFolders.size() == 0) {
         return doCancel(aMapping, aForm, aRequest, aResponse);
      }
      // Log mode is recorded here from the request and read back in doNext to decide whether the
      // selection views results or starts a run.
      StoredProcessResultList.setLogMode(aRequest);
      // Each list model is created once per credit risk session under a fixed key and then reused
      // on later visits.
      DefaultListModel stpListmodel = (DefaultListModel) crSession.get("storedprocs_listmodel");
      if (stpListmodel ==  null)  {
         stpListmodel = new DefaultListModel();
         crSession.put("storedprocs_listmodel", stpListmodel);
      }
      DefaultListModel target_listmodel = 
          (DefaultListModel) crSession.get("target_storedprocs_listmodel");
      if (target_listmodel ==  null)  {
         target_listmodel = new DefaultListModel();
         crSession.put("target_storedprocs_listmodel", target_listmodel);
      }
      // Runs on every display, after both models are known to be non-null.
      spRuns.synchronizeWith(stpListmodel, target_listmodel);
      return forward;
   }

   /**
    * if stored processes are selected move to the next step of the
    * wizard, else display an error to the user
    */
   protected ActionForward doNext(ActionMapping aMapping, ActionForm aForm,
                                  HttpServletRequest aRequest,
                                  HttpServletResponse aResponse)
       throws Exception {

      CreditRiskSession crSession    = CreditRiskSession.getFrom(aRequest);
      // The dual list posts one value per selected stored process under this parameter name.
      String[] selectedProcs = (String []) 
                                    aRequest.getParameterValues("dualListStoredProcs");
      // A missing parameter and an empty array are treated alike, both produce the error message.
      if(selectedProcs == null || selectedProcs.length == 0) {
         ResourceBundle rb = Config.getRB();
         String message = rb.getString("errors.no.scenario.selected.txt");
         String titleMsg = rb.getString("common.title.err.txt");
         String iconUrl = aRequest.getContextPath() + "/images/risk/MessageError.gif";
         // The message is stored in the session and null is returned instead of a forward, so the
         // wizard does not advance.
         crSession.put("messageStructure", 
             new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0L));
         return null;
      }
      else {
         // In log mode the selection names processes whose results are wanted, so the parameter
         // steps are skipped and the status page is shown.
         if (StoredProcessResultList.isLogMode(aRequest)) {
            StoredProcessResultList results = new StoredProcessResultList(selectedProcs, aRequest);
            StoredProcessResultList.setLastResults(aRequest, results);
            ActionForward forward = aMapping.findForward("storedProcStatus");
            return forward;
         }
         // put selected procs into the StoredProcessRunList object
         StoredProcessRunList spRuns = StoredProcessRunList.getFrom(aRequest);
         spRuns.setSelectedProcs(selectedProcs);
         // remove any possible entry under key _PROGRAM in session to make sure
         // we start with the first selected proc's params the subsequent steps
         // pick on other selected procs
         crSession.remove("_PROGRAM");
         // Only the run path reaches the superclass's next step.
         return super.doNext(aMapping, aForm, aRequest, aResponse);
      }
   }

   /**
    * logs the release call
    */
   protected void release(ActionMapping aMapping, ActionForm aForm,
                          HttpServletRequest aRequest,
                          HttpServletResponse aResponse)
       throws Exception {
      // Logs at debug level only; no session state is touched here.
      if (log.isDebugEnabled()){
         log.debug("release called: " + this.getClass().getName()); 
      }
   }
}
