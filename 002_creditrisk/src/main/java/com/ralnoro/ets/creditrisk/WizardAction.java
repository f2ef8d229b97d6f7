package com.ralnoro.ets.creditrisk;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This is the superclass for wizard like actions.
 * Sub classes must simply implement their own <code>doMe()</code> which houses
 * their core processing logic.
 */
public abstract class WizardAction extends BaseCreditRiskAction {
    static Logger log = Logger.getLogger(WizardAction.class);

    /**
     * Each button is identified by the presence of its request parameter, whatever its value.
     * execute() checks them in the order CANCEL, NEXT, PREVIOUS, FINISH, so if a request carries
     * several of them, the earliest one in that order wins.
     */
    public static final String FORM_NAME = "WizardForm";
    public static final String NEXT = "WizardAction_NEXT";
    public static final String PREVIOUS = "WizardAction_PREVIOUS";
    public static final String FINISH = "WizardAction_FINISH";
    public static final String CANCEL = "WizardAction_CANCEL";
    /**
     * Session key qualified by the class name. Every WizardAction subclass therefore shares the
     * single ButtonState held in a CreditRiskSession.
     */
    private static final String BUTTON_STATE =
            WizardAction.class.getName() + "." + "BUTTON_STATE";

    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded.
     *
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws Exception if the application business logic throws
     *                   an exception
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws Exception {
        log.debug(">>>>>>>>execute");
        log.debug("com.ralnoro.ets.creditrisk.WizardAction.execute()...START");

        // The superclass runs first. For a release request its forward is returned as is, and the
        // button state is neither read nor changed.
        ActionForward forwardSuper = super.execute(mapping, form, request, response);
        if (isRelease(request)) {
            return forwardSuper;
        }

        // the button state is kept in the session so that a click
        // is only processed once
        ButtonState buttonSt = getButtonState(request);
        // Stays null when no button parameter is present or the chosen forward is missing. The
        // null then routes the request to doMe below.
        ActionForward whence = null;
        log.debug("initial button state is " + buttonSt);

        // process the current click
        log.debug("Global errors key value is " + request.getAttribute(org.apache.struts.Globals.ERROR_KEY));
        // If errors were already stored in the request before any button is looked at, no button
        // handler runs for this request.
        if (request.getAttribute(org.apache.struts.Globals.ERROR_KEY) == null) {
            // The flag lives in the session. A click that was already processed is not processed
            // again when the same page calls execute() repeatedly.
            if (buttonSt.isClickHandled() == false) {
                if (request.getParameter(CANCEL) != null) {
                    // Cancel
                    log.debug("WizardAction.execute()...Going to doCancel");
                    whence = this.doCancel(mapping, form, request, response);
                    buttonSt.setClickHandled(true);
                } else if (request.getParameter(NEXT) != null) {
                    // Next
                    log.debug("WizardAction.execute()...Going to doNext");
                    whence = this.doNext(mapping, form, request, response);
                    buttonSt.setClickHandled(true);
                } else if (request.getParameter(PREVIOUS) != null) {
                    // Previous
                    log.debug("WizardAction.execute()...Going to doPrevious");
                    whence = this.doPrevious(mapping, form, request, response);
                    buttonSt.setClickHandled(true);
                } else if (request.getParameter(FINISH) != null) {
                    // Finish
                    log.debug("WizardAction.execute()...Going to doFinish");
                    whence = this.doFinish(mapping, form, request, response);
                    buttonSt.setClickHandled(true);
                }

                // The submit URL takes the forward's path only if the handler returned a forward
                // and added no errors. For example, path "/step2.do" becomes "./step2.do".
                if ((whence != null) && (request.getAttribute(org.apache.struts.Globals.ERROR_KEY) == null)) {
                    log.debug("WizardAction.execute()...whence!=null: setting submit url to ."
                            + whence.getPath());
                    buttonSt.setSubmitUrl("." + whence.getPath());
                }
            } else   // else click is handled
            {
                log.debug("else click is handled");
            }
        }


        // On errors or when no forward was produced, stay on the current page via doMe
        if (request.getAttribute(org.apache.struts.Globals.ERROR_KEY) != null) {
            // Errors raised by a handler replace its forward with doMe. The click flag is also
            // cleared, so the user can resubmit after correcting input.
            buttonSt.setClickHandled(false); // so that the next click gets processed
            log.debug("--WizardAction.execute(mapping, form, request, response)..Got errors - going to doMe");
            whence = this.doMe(mapping, form, request, response);
        }

        // This covers no button, a handler that returned null (doNext does when the mapping lacks
        // a "next" forward), or doMe returning null. The page then resubmits to its own URL.
        if (whence == null) {
            log.debug("whence==null: setting submit url to "
                    + request.getRequestURL().toString());
            buttonSt.setSubmitUrl(request.getRequestURL().toString());
            buttonSt.setClickHandled(false); // so that the next click gets processed
            log.debug("whence is null - going to doMe");
            whence = this.doMe(mapping, form, request, response);
        }

        // a button is enabled only if the mapping defines its forward
        if (mapping.findForward("next") != null) {
            // Enabled flags are recomputed from the current mapping on every non-release request,
            // regardless of which button was clicked.
            buttonSt.setEnabled(NEXT, true);
        } else {
            buttonSt.setEnabled(NEXT, false);
        }
        if (mapping.findForward("previous") != null) {
            buttonSt.setEnabled(PREVIOUS, true);
        } else {
            buttonSt.setEnabled(PREVIOUS, false);
        }
        if (mapping.findForward("finish") != null) {
            buttonSt.setEnabled(FINISH, true);
        } else {
            buttonSt.setEnabled(FINISH, false);
        }
        if (mapping.findForward("cancel") != null) {
            buttonSt.setEnabled(CANCEL, true);
        } else {
            buttonSt.setEnabled(CANCEL, false);
        }

        log.debug("buttonState is " + buttonSt);
        log.debug("whence is " + whence);
        log.debug("<<<<<<<execute");
        log.debug("com.ralnoro.ets.creditrisk.WizardAction.execute()...END");
        return whence;
    }

    /**
     * This is where the subclass implements its action logic. 
     */
    protected abstract ActionForward doMe(ActionMapping mapping, ActionForm form,
                                          HttpServletRequest request, HttpServletResponse response)
            throws Exception;


    /**
     * Called when the Next button is clicked.
     * Subclasses can override this method to customize this behavior.
     *
     * @return An ActionForward for the next step
     */
    protected ActionForward doNext(ActionMapping mapping, ActionForm form,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
            throws Exception {
        // Returns null when the mapping has no "next" forward. execute() then stays on the page
        // via doMe.
        return mapping.findForward("next");
    }

    /**
     * Called when the Previous button is clicked.
     * Subclasses can override this method to customize this behavior.
     *
     * @return An ActionForward for the previous step
     */
    protected ActionForward doPrevious(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
            throws Exception {
        return mapping.findForward("previous");
    }

    /**
     * Called when the Finish button is clicked.
     * Subclasses can override this method to customize this behavior.
     *
     * @return An ActionForward for finishing
     */
    protected ActionForward doFinish(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request,
                                     HttpServletResponse response)
            throws Exception {
        return mapping.findForward("finish");
    }

    /**
     * Called when the Cancel button is clicked.
     * Subclasses can override this method to customize this behavior.
     *
     * @return An ActionForward for cancelling
     */
    protected ActionForward doCancel(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request,
                                     HttpServletResponse response)
            throws Exception {
        return mapping.findForward("cancel");
    }

    /**
     * Only logs. No button state is touched on release.
     */
    protected void release(ActionMapping map, ActionForm form,
                           HttpServletRequest request,
                           HttpServletResponse response) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("release called: " + this.getClass().getName());
        }
    }

/* -----------------------------------------------------------------------
    Button state:
	1) enabled/disabled: whether the mapping offers the button's forward.
	2) click handled: If a click has been processed, this property is true.
	   This allows the same page to call execute() multiple times
	   but prevent repeated processing if a button was clicked.
	   See setClickHandled/isClickHandled below for more details.
	3) submit url: current request url, or the forward's path, when processing is
	   done.
	4) hidden parameters: e.g param1="foo"
    ----------------------------------------------------------------------- */


    public static ButtonState getButtonState(HttpServletRequest request)
            throws Exception {
        // Lazily creates the state on first access, then returns the same instance for the rest of
        // the session.
        CreditRiskSession crSess = CreditRiskSession.getFrom(request);
        ButtonState buttonState = (ButtonState) crSess.get(BUTTON_STATE);
        if (buttonState == null) {
            buttonState = new ButtonState();
            crSess.put(BUTTON_STATE, buttonState);
        }
        return buttonState;
    }

    // ----------------------------------------------------------------------
    // Support for button state - disabling or enabling buttons
    // ----------------------------------------------------------------------

    /**
     * Inner class that keeps track of which buttons of the
     * wizard that should be disabled or enabled.
     */
    public static class ButtonState {
        /**
         * Defaults that apply only until execute() first sets the flags from a mapping.
         */
        private boolean _cancelEnabled = true;
        private boolean _nextEnabled = false;
        private boolean _previousEnabled = false;
        private boolean _finishEnabled = false;
        private boolean _clickHandled = false;
        private String _submitUrl = null;
        private Map _hiddenFields; // parameter name -> values


        public ButtonState() {
        }

        /**
         * @param buttonName Which button, one of NEXT, PREVIOUS, FINISH, CANCEL
         * @return boolean true if the button is enabled, false if not.
         */
        public boolean isEnabled(String buttonName) {
            // Any name other than the four button constants returns false.
            if (CANCEL.equals(buttonName)) {
                return _cancelEnabled;
            }
            if (NEXT.equals(buttonName)) {
                return _nextEnabled;
            }
            if (PREVIOUS.equals(buttonName)) {
                return _previousEnabled;
            }
            if (FINISH.equals(buttonName)) {
                return _finishEnabled;
            }
            return false;
        }

        /**
         * Used by the superclass to set the enabled state of a button.
         *
         * @param buttonName Which button, one of NEXT, PREVIOUS, FINISH, CANCEL
         * @param state      boolean true if button is enabled, false if not.
         */
        public void setEnabled(String buttonName, boolean state) {
            // Names other than the four button constants are ignored.
            if (CANCEL.equals(buttonName)) {
                _cancelEnabled = state;
            } else if (NEXT.equals(buttonName)) {
                _nextEnabled = state;
            } else if (PREVIOUS.equals(buttonName)) {
                _previousEnabled = state;
            } else if (FINISH.equals(buttonName)) {
                _finishEnabled = state;
            }
        }


        public boolean isClickHandled() {
            return _clickHandled;
        }

        // This is mainly used to prevent against multiple calls of execute()
        // handling the current button click more than once.
        public void setClickHandled(boolean handled) {
            _clickHandled = handled;
        }

        public String getSubmitUrl() {
            return _submitUrl;
        }

        public void setSubmitUrl(String submitUrl) {
            _submitUrl = submitUrl;
        }

        /**
         * The map is created on first use. Adding the same key again replaces the earlier values.
         * A null array throws NullPointerException, and an empty array stores nothing.
         */
        public void addHiddenField(String paramKey, String[] paramValues) {
            if (_hiddenFields == null) {
                _hiddenFields = new HashMap();
            }
            for (int i = 0; i < paramValues.length; i++) {
                _hiddenFields.put(paramKey, paramValues);
            }
        }

        /**
         * Returns null until addHiddenField has been called at least once.
         */
        public Map getHiddenFields() {
            return _hiddenFields;
        }

        /**
         * Only the submit URL and click flag are shown. The enabled flags and hidden fields are
         * left out.
         */
        public String toString() {
            return "submitUrl=" + _submitUrl
                    + ", "
                    + "clickHandled=" + _clickHandled;
        }
    }
    // ----- end inner class
}
