/*
 * Base controller for a multi-step wizard. After the parent's execute runs, it loads a ButtonState
 * from the session and dispatches on whichever of the CANCEL, NEXT, PREVIOUS or FINISH request
 * parameters is present. It then records the chosen view as the submit URL. The session-held
 * clickHandled flag blocks a second dispatch while it stays true, and is reset whenever the
 * "ERROR_KEY_" request attribute is set or no view results. Subclasses supply doMe to redisplay
 * the current step and setButtonStates, which runs at the end of every non-release request; the
 * four button handlers may be overridden.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.helper.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.ModelAndView;

@Controller
public abstract class WizardController extends BaseCreditRiskController {
    
	private static Logger log = Logger.getLogger(WizardController.class);
    public static final String FORM_NAME = "WizardForm";
    public static final String NEXT = "WizardController_NEXT";
    public static final String PREVIOUS = "WizardController_PREVIOUS";
    public static final String FINISH = "WizardController_FINISH";
    public static final String CANCEL = "WizardController_CANCEL";
    /**
     * Namespaced by the class name, e.g.
     * "com.ralnoro.ets.creditrisk.controller.WizardController.BUTTON_STATE".
     */
    private static final String BUTTON_STATE = WizardController.class
            .getName() + "." + "BUTTON_STATE";

    protected void release(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    }

      public ModelAndView execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        log.debug("WizardController.execute() START");

        // The parent's execute always runs first; its result is returned only on the release path
        // and is otherwise discarded.
        ModelAndView modelViewSuper = super.execute(request, response);
        boolean release = HttpUtils.isRelease(request);

        log.debug("WizardController.execute() release=" + release);

        // On release no button is dispatched, the ButtonState is not touched and setButtonStates
        // is not called.
        if(release) return modelViewSuper;

        ModelAndView returnModelView = null;

        // The state lives in the session, so the clickHandled flag carries over from the previous
        // request; it is used below without a null check.
        ButtonState buttonSt = getButtonState(request);

        log.debug("WizardController.execute() buttonSt="+buttonSt);
        
        // An error already present before dispatch, for example one set by the parent's execute,
        // skips all button handling and redisplays the step through doMe.
        boolean isErrorOccured = (request.getAttribute("ERROR_KEY_") !=null);
        
        log.debug("WizardController.execute() isErrorOccured="+isErrorOccured);
        
        if(!isErrorOccured){
        	  /**
             * Happy path
             */
        	log.debug("WizardController.execute() START Error not present so based on request parameter invoke respective modelandview");
        	
            // While a previous click is still marked handled, button parameters are ignored;
            // returnModelView stays null, so the null-view branch below redisplays the step and
            // clears the flag.
            if(!buttonSt.isClickHandled()) {
            	
            	log.debug("WizardController.execute() buttonSt.isClickHandled() is false");
            	
                // Checked in the fixed order cancel, next, previous, finish; if a request carries
                // several of these parameters only the first match runs.
                if(request.getParameter(CANCEL)!=null) {
                	log.debug("WizardAction.execute()...Going to doCancel");
                	returnModelView=doCancel(request,response);
                	buttonSt.setClickHandled(true);
                } else if(request.getParameter(NEXT)!=null) {
                	log.debug("WizardController.execute()...Going to doNext");
                	returnModelView=doNext(request,response);
                	buttonSt.setClickHandled(true);
                } else if(request.getParameter(PREVIOUS)!=null) {
                	log.debug("WizardController.execute()...Going to doPrevious");
                	returnModelView=doPrevious(request,response);
                	buttonSt.setClickHandled(true);
                } else if(request.getParameter(FINISH)!=null) {
                	log.debug("WizardController.execute()...Going to doFinish");
                	returnModelView=doFinish(request,response);
                	buttonSt.setClickHandled(true);
                }    
                // A handler may set the error attribute itself; clearing the flag lets a corrected
                // resubmission be dispatched.
                if(request.getAttribute("ERROR_KEY_") != null){
                	buttonSt.setClickHandled(false); // so that the next click gets processed
                }
                if(returnModelView!=null){
                    // A view named "/step2" gives the submit URL "./step2"; the default handlers'
                    // empty view name gives ".".
                    String submitUrl= "."+returnModelView.getViewName();
                    log.debug("WizardController.execute()submitUrl is set to "+ submitUrl);
                    buttonSt.setSubmitUrl(submitUrl);

                }
           } else{
               log.debug("else click is handled");
           }
        } else{
            /** 
             * error occured
             */
              buttonSt.setClickHandled(false);
              log.debug("--WizardController.execute(mapping, form, request, response)..Got errors - going to doMe");
              returnModelView = doMe(request, response);
        }

        // Reached when no button parameter matched, when the click was already handled, or when a
        // handler or doMe returned null; the full request URL then becomes the submit URL.
        if(returnModelView == null){

              log.debug("WizardController.execute()..returnModelView==null: setting submit url to " + request.getRequestURL().toString());
            
              buttonSt.setSubmitUrl(request.getRequestURL().toString());
              buttonSt.setClickHandled(false);
              log.debug("WizardController.execute().. returnModelView is null - going to doMe");
              returnModelView = doMe(request, response);

        }

        // Runs on both the happy path and the error path, after the submit URL and flag are final
        // for this request.
        setButtonStates(request);

        log.debug("WizardController.execute() END");
        
        return returnModelView;
    }
    
    /**
     * Must return the view for redisplaying the current step; a null result is returned to the
     * caller as is.
     */
    protected abstract ModelAndView doMe(HttpServletRequest request, HttpServletResponse response) throws Exception;
    
    protected abstract void setButtonStates(HttpServletRequest request);
    
    /**
     * The default button handlers only log and return a view with an empty name, so the submit URL
     * becomes ".".
     */
    protected ModelAndView doNext(HttpServletRequest request,HttpServletResponse response) throws Exception{
    	log.debug("WizardController.doNext()  " + request.getRequestURL());
    	return new ModelAndView("");
    }
    protected ModelAndView doPrevious(HttpServletRequest request,HttpServletResponse response) throws Exception{
    	log.debug("WizardController.doPrevious()  " + request.getRequestURL());
    	return new ModelAndView("");
    }
    protected ModelAndView doFinish(HttpServletRequest request,HttpServletResponse response) throws Exception{
    	log.debug("WizardController.doFinish()  " + request.getRequestURL());
    	return new ModelAndView("");
    }
    protected ModelAndView doCancel(HttpServletRequest request,HttpServletResponse response) throws Exception{
    	log.debug("WizardController.doCancel()  " + request.getRequestURL());
    	return new ModelAndView("");
    }
    /**
     * Returns whatever HttpUtils finds in the session; execute relies on this never being null.
     */
    public ButtonState getButtonState(HttpServletRequest request) {
        //from http session return buttonState
    	
    	log.debug("WizardController.getButtonState() START");
    	
        // Check for a button state.
        final ButtonState buttonState;

        buttonState = HttpUtils.getButtonStateFromSession(request);
        
        log.debug("WizardController.getButtonState() END buttonState="+buttonState);
        
        return buttonState;
        
	}
    
    /**
     * This class holds up state information for wizard's buttons.<br>
     * Each button can be enabled or disabled.
     */
    public static class ButtonState {
        /**
         * A new state enables only Cancel; next, previous and finish start disabled until a
         * subclass enables them.
         */
        private boolean _cancelEnabled = true;
        private boolean _nextEnabled = false;
        private boolean _previousEnabled = false;
        private boolean _finishEnabled = false;
        private boolean _clickHandled = false;
        private String _submitUrl = null;
        private Map _hiddenFields;
        
        /**
         * Any other name, including null, reports disabled.
         */
        public boolean isEnabled(String buttonName){
            if(CANCEL.equals(buttonName))
            	return _cancelEnabled;
            else if(NEXT.equals(buttonName))
            	return _nextEnabled;
            else if(PREVIOUS.equals(buttonName))
            	return _previousEnabled;
            else if(FINISH.equals(buttonName))
            	return _finishEnabled;
            else
            	return false;
        }
        /**
         * Any other name is silently ignored.
         */
        public void setEnabled(String buttonName,boolean enabled){
            if(CANCEL.equals(buttonName))
                _cancelEnabled = enabled;
            else if(NEXT.equals(buttonName))
            	_nextEnabled = enabled;
            else if(PREVIOUS.equals(buttonName))
            	_previousEnabled = enabled;
            else if(FINISH.equals(buttonName))
            	_finishEnabled = enabled;
        }
        public boolean isClickHandled() {
            return _clickHandled;
        }
        public void setClickHandled(boolean clickHandled) {
            _clickHandled = clickHandled;
        }

        public String getSubmitUrl() {
            return _submitUrl;
        }

        public void setSubmitUrl(String submitUrl) {
            _submitUrl = submitUrl;
        }

        /**
         * Creates the map on first use. Afterwards paramKey maps to the whole paramValues array,
         * replacing any earlier entry. An empty array stores nothing, and a null array throws
         * NullPointerException.
         */
        public void addHiddenField(String paramKey,String[] paramValues){
            
            if(_hiddenFields==null){
                _hiddenFields = new HashMap();
            }
            
            for(int i=0;i<paramValues.length;i++){
                _hiddenFields.put(paramKey, paramValues);                
            }
        }

        /**
         * Null until addHiddenField has been called.
         */
        public Map getHiddenFields() {
            return _hiddenFields;
        }
        
        /**
         * Shows only the submit URL and the click flag, as printed in execute's debug log.
         */
        public String toString(){
            StringBuilder sb = new StringBuilder();
            sb.append("submitUrl=").append(_submitUrl).append(", ");
            sb.append("clickHandled=").append(_clickHandled);
            return sb.toString();
        }
    }
}
