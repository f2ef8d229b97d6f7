/*
 * Runs a multi-step Struts wizard. Each request first runs the base action. It then sends a
 * Cancel, Next, Previous or Finish button parameter to an overridable handler, which by default
 * returns the mapping forward of the same lowercase name. When no button yields a forward, or
 * request errors exist, the subclass's doMe handles the request instead. One ButtonState, kept in
 * the CreditRiskSession under a single key, carries across requests whether the last click was
 * handled, where the page should submit next and which buttons are enabled. On every request that
 * is not a release, enablement is recomputed from the forwards the current mapping defines.
 */
package com.ralnoro.ets.creditrisk;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

//wizard buttons 'Cancel', 'Finish', 'Next', 'Previous' are enabled based on
//the forwards defined in the action mapping



//Why is the class abstract?
//The descendant class should assume the 'wizard role'.
//doNext(), doPrevious(),doFinish(), doCancel() have default implementations: 
//they return the forward with the corresponding name based on the 'wizard' button
//pressed (clicked).
//The descendant class must implement doMe()
public abstract class WizardAction extends BaseCreditRiskAction
{
    static Logger log = Logger.getLogger(WizardAction.class);
	
	public static final String FORM_NAME = "WizardForm";
	/**
	 * These are request parameter names, and execute only tests whether a parameter is present, so
	 * any value sent under one of these names counts as that button's click.
	 */
	public static final String NEXT = "WizardAction_NEXT";
	public static final String PREVIOUS = "WizardAction_PREVIOUS";
	public static final String FINISH = "WizardAction_FINISH";
	public static final String CANCEL = "WizardAction_CANCEL";
	/**
	 * The key is qualified with the class name, keeping it apart from other keys stored in the
	 * same CreditRiskSession.
	 */
	private static final String BUTTON_STATE = WizardAction.class.getName()+"."+"BUTTON_STATE";
	
	
    public ActionForward execute
        (ActionMapping mapping, ActionForm form,
         HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
    	log.debug(">>>>>>>>execute");
    	
        // The base action must run first; when it reports a release request, its forward is
        // returned unchanged and the wizard state is left untouched.
        ActionForward forwardSuper = super.execute(mapping,form,request,response);
        if ( this.isRelease(request) ) {
            return forwardSuper;
        }
    	
        // The same session-held instance comes back on each request, so every change made below
        // carries into the next request and into the page being rendered.
        ButtonState buttonSt = getButtonState(request);
        
        ActionForward whence = null;
        log.debug("initial button state is "+buttonSt);
        log.debug("Global errors key value is "+request.getAttribute(
                "org.apache.struts.action.ERROR"));
        // Struts keeps global errors under this request attribute. If errors already exist, for
        // example from form validation, button dispatch is skipped entirely.
        if ( request.getAttribute( 
                "org.apache.struts.action.ERROR" ) == null  ) { 
            
            //handle the wizard button click only once
            if (!buttonSt.isClickHandled()) {
                // Buttons are checked in a fixed order, so Cancel wins if several button
                // parameters arrive together. clickHandled is set only after the handler returns,
                // so a handler that throws leaves it false.
                if (request.getParameter(CANCEL) != null) {
                    log.debug("Going to doCancel");
                    whence = doCancel(mapping,form,request,response);
                    buttonSt.setClickHandled(true);
                }
                else if (request.getParameter(NEXT) != null) {
                    log.debug("Going to doNext");
                    whence = doNext(mapping,form,request,response);
                    buttonSt.setClickHandled(true);
                }
                else if (request.getParameter(PREVIOUS) != null) {
                    log.debug("Going to doPrevious");
                    whence = doPrevious(mapping,form,request,response);
                    buttonSt.setClickHandled(true);
                }
                else if (request.getParameter(FINISH) != null) {
                    log.debug("Going to doFinish");
                    whence = doFinish(mapping,form,request,response);
                    buttonSt.setClickHandled(true);
                }
                
                //set whence before forwarding
                if ((whence!=null) && (request.getAttribute( 
                    "org.apache.struts.action.ERROR" ) == null)) 
                {
                    // The submit URL changes only when a handler returned a forward and added no
                    // errors; it is the forward path prefixed with a dot, e.g. /step2.do becomes
                    // ./step2.do.
                    log.debug("whence!=null: setting submit url to ."+
                        whence.getPath());
                    buttonSt.setSubmitUrl("."+whence.getPath());
                }        
            }
            else {
                log.debug("else click is handled");
            }
        }
        
        // Errors, whether present before dispatch or added by a handler, reset clickHandled and
        // redisplay the current step through doMe, replacing any forward the handler returned.
        if (request.getAttribute( 
            "org.apache.struts.action.ERROR" ) != null  ) { 
            buttonSt.setClickHandled(false);
            log.debug("Got errors - going to doMe");
            whence = doMe(mapping,form,request,response);
        }
            
        // A null forward means no button parameter arrived, the click was already handled, or the
        // handler found no matching forward; the page then submits back to its own full request
        // URL.
        if (whence==null) {
            log.debug("whence==null: setting submit url to "+
                request.getRequestURL().toString());
            buttonSt.setSubmitUrl(request.getRequestURL().toString());      
            //no action was performed on the current form
            buttonSt.setClickHandled(false);
            log.debug("whence is null - going to doMe");
            whence = doMe(mapping,form,request,response);
            
        }
        
        // Enablement mirrors the mapping: a step whose mapping defines only "next" and "cancel"
        // gets Next and Cancel enabled and Previous and Finish disabled.
        if (mapping.findForward("next") != null) {
            buttonSt.setEnabled(NEXT,true);
        }
        else {
            buttonSt.setEnabled(NEXT,false);
        }
        if (mapping.findForward("previous") != null) {
            buttonSt.setEnabled(PREVIOUS,true);
        }
        else {
            buttonSt.setEnabled(PREVIOUS,false);
        }
        if (mapping.findForward("finish") != null) {
            buttonSt.setEnabled(FINISH,true);
        }
        else {
            buttonSt.setEnabled(FINISH,false);
        }
        
        if (mapping.findForward("cancel") != null) {
            buttonSt.setEnabled(CANCEL,true);
        }
        else {
            buttonSt.setEnabled(CANCEL,false);
        }
        log.debug("buttonState is "+buttonSt);
        
        log.debug("whence is "+whence);
        log.debug("<<<<<<<execute");
		return whence;
	}

    
	/**
	 * Subclasses render their own step here; execute calls it whenever no button navigation
	 * produced a forward or errors must be shown.
	 */
	protected abstract ActionForward doMe
        (ActionMapping mapping, ActionForm form, 
        HttpServletRequest request,HttpServletResponse response) throws Exception;
		
    
	//default implementation
    protected ActionForward doNext
        (ActionMapping mapping, ActionForm form, 
        HttpServletRequest request,HttpServletResponse response) throws Exception
        {
        	// Returns null when the mapping lacks a "next" forward, which makes execute fall back
        	// to doMe; the other default handlers behave the same for their own names.
        	return mapping.findForward("next");
        }

    //default implementation
    protected ActionForward doPrevious
    	(ActionMapping mapping, ActionForm form, 
    		HttpServletRequest request,HttpServletResponse response) throws Exception
    	{
        	return mapping.findForward("previous");	
    	}

    //default implementation
    protected ActionForward doFinish
    	(ActionMapping mapping, ActionForm form, 
    	HttpServletRequest request,HttpServletResponse response) throws Exception
    	{
    		return mapping.findForward("finish");
    	}

    //default implementation
    protected ActionForward doCancel
        (ActionMapping mapping, ActionForm form, 
        HttpServletRequest request,HttpServletResponse response) throws Exception
        { 
            return mapping.findForward("cancel");
        }
    
    /**
     * Only logs the concrete class name, and only when debug logging is on.
     */
    protected void release
        (ActionMapping map, ActionForm form,
         HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        if (log.isDebugEnabled()) {
            log.debug("release called: "+this.getClass().getName());
        }
    }
    
     
    
    /**
     * Creates the state on first use and stores it in the session, so later calls within that
     * session return the same instance.
     */
    public static ButtonState getButtonState(
        HttpServletRequest request) throws Exception
    {
        CreditRiskSession crSess = CreditRiskSession.getFrom(request);
        ButtonState buttonState = 
            (ButtonState)(crSess.get(BUTTON_STATE));

        if (buttonState == null) {
            buttonState = new ButtonState();
            crSess.put(BUTTON_STATE, buttonState);
        }
        return buttonState;
    }
    
    
	
	/**
	 * A new instance enables only Cancel until execute recomputes every flag from the mapping.
	 */
	public static class ButtonState {
        private boolean _cancelEnabled = true;
		private boolean _nextEnabled = false;
		private boolean _previousEnabled = false;
		private boolean _finishEnabled = false;
		//this field is action-driven since it reflects the action (clicked/or not) 
		//on the previous form
		private boolean _clickHandled = false;
		/**
		 * Stays null until execute sets it from a forward path or the request URL.
		 */
		private String _submitUrl = null;
        
        /**
         * Map of hidden form fields:  Map<String, String[]>
         */
        private Map _hiddenFields;
		
		/**
		 * Any name other than the four button constants reports false, and setEnabled ignores such
		 * names.
		 */
		public boolean isEnabled(String buttonName) {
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
		public void setEnabled(String buttonName, boolean enabled) {
			if (CANCEL.equals(buttonName)) {
				_cancelEnabled = enabled;
			}
			else if (NEXT.equals(buttonName)) {
				_nextEnabled = enabled;
			}
			else if (PREVIOUS.equals(buttonName)) {
				_previousEnabled = enabled;
			}
			else if (FINISH.equals(buttonName)) {
				_finishEnabled = enabled;
			}
		}
		public boolean isClickHandled() { return _clickHandled; }
		public void setClickHandled(boolean handled) { _clickHandled = handled; }
		public String getSubmitUrl() { return _submitUrl; }
		public void setSubmitUrl(String submitUrl) { _submitUrl = submitUrl; }
		
        /**
         * Add form field.
         * 
         * @param paramKey String, key of the field to be added to form.
         * @param paramValues String[], field values.
         */
        public void addHiddenField(String paramKey, String[] paramValues)
        {
            if (_hiddenFields == null)
            {
                _hiddenFields = new HashMap();
            }
            // Each pass stores the same array under the same key, so the map ends holding the
            // whole array; an empty array stores nothing, and a null array throws
            // NullPointerException.
            for (int i=0; i<paramValues.length; i++)
            {
            	_hiddenFields.put(paramKey, paramValues);
            }            
        }
        /**
         * Returns map of hidden form fields:  Map<String, String[]>.
         * 
         * @return map of hidden form fields.
         */
        public Map getHiddenFields () {
			// Null until addHiddenField is first called; that call creates the map even when its
			// array is empty.
			return _hiddenFields;
		}
        
		/** 
		 * for debug 
		 * */
		public String toString () {
			// Omits the enablement flags and hidden fields, showing only the two values execute
			// logs.
			return
				"submitUrl="+_submitUrl+", "+
				"clickHandled="+_clickHandled
				;
		}
	} //class ButtonState
	
} //class WizardAction
