/*
 * Wizard step that walks through the selected stored processes one at a time, using the session
 * key "_PROGRAM" as a cursor that names the process whose prompts are on screen. doMe refreshes
 * the selection in the run list from the request or from a one-off session entry, then seeds the
 * cursor with the first selected process if it is unset. doNext checks the required prompts of the
 * submitted process and moves the cursor forward, handing off to the superclass after the last
 * one. doPrevious moves the cursor back, handing off to the superclass before the first one. While
 * the cursor is only moved, both return the "redo" forward so the page is shown again for the new
 * process.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.StoredProcessRunList;
import com.ralnoro.ets.creditrisk.WizardAction;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.components.webapp.visuals.PromptPropertiesPanel;
import com.ralnoro.prompts.components.webapp.visuals.model.DefaultPromptPropertiesPanelModel;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * StoredProcessParamAction.java Steps through the parameters of each selected
 * stored process in turn.
 */
public class StoredProcessParamAction extends WizardAction implements SessionKeys {
   /**
    * Shared logger for debug tracing of the cursor moves.
    */
   static Logger log = Logger.getLogger(StoredProcessParamAction.class);

   /**
    * Prepares the parameter page for whichever process the cursor names.
    */
   protected ActionForward doMe(ActionMapping aMapping, ActionForm aForm,
                                HttpServletRequest aRequest,
                                HttpServletResponse aResponse)
       throws Exception {
      CreditRiskSession crSession = CreditRiskSession.getFrom(aRequest);
      StoredProcessRunList spRuns = StoredProcessRunList.getFrom(aRequest);
      String[] selectedProcs = (String []) aRequest.getParameterValues("dualListStoredProcs");
      if (selectedProcs != null && selectedProcs.length > 0) {
         spRuns.setSelectedProcs(selectedProcs);
      }
      // A selection stashed in the session under the same key is applied after the request one, so
      // it wins when both exist, and is removed so it is used only once.
      selectedProcs = (String []) crSession.get("dualListStoredProcs");
      log.debug("selectedProcs is " + selectedProcs);
      if (selectedProcs != null && selectedProcs.length > 0) {
         spRuns.setSelectedProcs(selectedProcs);
         crSession.remove("dualListStoredProcs");
      }
      // The cursor is seeded only when absent; SelectStoredProcessAction.doNext removes it, so
      // after a new selection the first process is shown.
      String currentProcName = (String) crSession.get("_PROGRAM");
      if (currentProcName == null) {
          selectedProcs = spRuns.getSelectedProcs();
          // With nothing selected there are no prompts to show, so the wizard is cancelled.
          if (selectedProcs == null || selectedProcs.length <= 0) {
              return doCancel(aMapping, aForm, aRequest, aResponse);
          }
          crSession.put("_PROGRAM", selectedProcs[0]);
      }
      ActionForward forward = aMapping.findForward("stored_process_param");
      return forward;
   }

   /**
    * if all required prompts of the submitted stored process are valid move
    * to the next selected stored process or the next step of the wizard, else
    * display an error to the user
    */
   protected ActionForward doNext(ActionMapping aMapping, ActionForm aForm,
                                  HttpServletRequest aRequest,
                                  HttpServletResponse aResponse)
       throws Exception {
      // Starts as not done, so any path that does not reach the last process ends in the "redo"
      // forward.
      ActionForward forward = null;
      boolean doneWithParams = false;
      CreditRiskSession crSession           = CreditRiskSession.getFrom(aRequest);
      StoredProcessRunList spRuns = StoredProcessRunList.getFrom(aRequest);
      String[] selectedProcs = spRuns.getSelectedProcs();
      String procNameSubmitted = aRequest.getParameter("_PROGRAM");
      log.debug("procNameSubmitted is " + procNameSubmitted);
      // Finds the submitted name in the selection, ignoring case and surrounding spaces. With
      // selection [A, B, C], a submitted " b " matches at i=1 and moves the cursor to C; a
      // submitted C matches the last index and finishes. A name not in the list ends the loop with
      // the cursor unchanged.
      for (int i=0; i < selectedProcs.length; i++) {
          // A blank submitted name breaks on the first pass and resets the cursor to the first
          // process.
          if (procNameSubmitted == null || procNameSubmitted.trim().equals("")) {
             log.debug("Going to first selected proc");
             doneWithParams = false;
             crSession.put("_PROGRAM", selectedProcs[0]);
             break;
          }
          else if (procNameSubmitted.trim().equalsIgnoreCase(selectedProcs[i].trim())) {
              // For the current stored process name, get the appropriate panel
              // from the component session manager and retrieve it's model.
              // Using the model, verify all required prompts are valid.
              PromptPropertiesPanel panel = (PromptPropertiesPanel)
              ComponentSessionManager.getSessionManager(aRequest.getSession(false)).
                 get(procNameSubmitted.trim().replaceAll(" ","_"));
              // The panel is looked up under the trimmed name with spaces turned into underscores,
              // so "Loss Forecast" uses the key "Loss_Forecast". If no panel is stored, validation
              // is skipped and the cursor still advances.
              if (panel != null) {
                 DefaultPromptPropertiesPanelModel panelModel =
                     (DefaultPromptPropertiesPanelModel)panel.getPanelModel();
                 PromptValuesInterface values =
                     panelModel.getDynamicPromptValueContext().getPromptValues();
                 // Any invalid required prompt stops the step: the cursor is left on this process,
                 // an error is stored in the session and null is returned.
                 if (!values.isAllRequiredPromptsValid()) {
                    ResourceBundle rb = Config.getRB();
                    String message = rb.getString("errors.missing.required.prompts.txt");
                    String titleMsg = rb.getString("common.title.err.txt");
                    String iconUrl = aRequest.getContextPath() + "/images/risk/MessageError.gif";
                    crSession.put("messageStructure",
                        new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0L));
                    return null;
                 }
              }
             // Only a match at the last index ends the parameter steps; any other match moves the
             // cursor one place forward.
             if (i == selectedProcs.length - 1) {
                 log.debug("setting doneWithParams to true");
                 doneWithParams = true;
             } else {
                 log.debug("Putting next selected proc in session: " + selectedProcs[i+1]);
                 crSession.put("_PROGRAM", selectedProcs[i+1]);
             }
             break;
          }
      }
      // Finished means the wizard's next step, otherwise the same page is shown again for the
      // process now under the cursor.
      if (doneWithParams) {
          forward = super.doNext(aMapping, aForm, aRequest, aResponse);
      } else {
          forward = aMapping.findForward("redo");
      }
      return forward;
   }

   /**
    * moves to the previous selected stored process or the previous step of
    * the wizard
    */
   protected ActionForward doPrevious(ActionMapping aMapping, ActionForm aForm,
                                  HttpServletRequest aRequest,
                                  HttpServletResponse aResponse)
       throws Exception {
      // Mirrors doNext in reverse, without any prompt validation.
      ActionForward forward = null;
      boolean doneWithParams = false;
      CreditRiskSession crSession           = CreditRiskSession.getFrom(aRequest);
      StoredProcessRunList spRuns = StoredProcessRunList.getFrom(aRequest);
      String[] selectedProcs = spRuns.getSelectedProcs();
      String procNameSubmitted = aRequest.getParameter("_PROGRAM");
      log.debug("procNameSubmitted is " + procNameSubmitted);
      for (int i=0; i < selectedProcs.length; i++) {
          if (procNameSubmitted == null || procNameSubmitted.trim().equals("")) {
             log.debug("Going to first selected proc");
             doneWithParams = false;
             crSession.put("_PROGRAM", selectedProcs[0]);
             break;
          }
          else if (procNameSubmitted.trim().equalsIgnoreCase(selectedProcs[i].trim())) {
             // Going back from the first process leaves this step through the superclass; from [A,
             // B, C] with B submitted, the cursor moves to A instead.
             if (i == 0) {
                 log.debug("setting doneWithParams to true");
                 doneWithParams = true;
             } else {
                 log.debug("Putting next selected proc in session: " + selectedProcs[i-1]);
                 crSession.put("_PROGRAM", selectedProcs[i-1]);
             }
             break;
          }
      }
      // Leaving the step backwards goes to the wizard's previous step, otherwise the page is shown
      // again for the earlier process.
      if (doneWithParams) {
          forward = super.doPrevious(aMapping, aForm, aRequest, aResponse);
      } else {
          forward = aMapping.findForward("redo");
      }
      return forward;
   }

   /**
    * logs the release call
    */
   protected void release(ActionMapping aMapping, ActionForm aForm,
                          HttpServletRequest aRequest,
                          HttpServletResponse aResponse)
       throws Exception {
      // Logs at debug level only.
      if (log.isDebugEnabled()){
         log.debug("release called: " + this.getClass().getName()); 
      }
   }
}
