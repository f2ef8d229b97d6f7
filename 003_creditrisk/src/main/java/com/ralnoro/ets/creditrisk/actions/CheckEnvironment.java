/*
 * Checks whether the settings environment for an entity, and optionally for a user, already
 * exists, and queues an informational message asking for whichever is missing. The message goes
 * into the credit-risk session under messageStructure for a later page to show, and the action
 * then continues to the finish forward whether or not a message was queued.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.UserOptionsManager;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckEnvironment extends Action
{
    static Logger log = Logger.getLogger(UserOptionsSave.class);

    /**
     * Struts action method
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        log.debug("< execute()");
        ActionForward forward = mapping.findForward("finish");
        CreditRiskSession crSession = CreditRiskSession.getFrom(request);
        
        String entityName = request.getParameter("entity");
        log.debug("entity request param is " + entityName);
        UserOptionsManager userOptsManager = crSession.getUserOptionsManager();
        // The entity parameter is passed on unchecked, so a missing parameter reaches
        // doesEntityEnvExist as null.
        boolean isEntityEnv = userOptsManager.doesEntityEnvExist(entityName);

        String userMode = request.getParameter("userMode");
        log.debug("directory request param is " + userMode);
        boolean isUserMode = false;
        boolean isUserEnv = false;
        // The user check runs only when userMode is exactly users, and the entity name is also the
        // key for that lookup.
        if("users".equals(userMode)){
            isUserMode = true;
            isUserEnv = userOptsManager.doesUserEnvExist(entityName);
        }


        ResourceBundle rb = crSession.getRB();
        String titleMsg = rb.getString("common.title.info.txt");
        String iconUrl = request.getContextPath() + "/images/risk/MessageInfo.gif";
        String message = "";
        if(!isEntityEnv){
            message = rb.getString("jsp.useropts.entity.env.create.txt");
            crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0));
        }
        // When both are missing, the user text is appended to the entity text and the second put
        // replaces the first, so one box shows both; when only the user is missing, the message
        // begins with a space.
        if(isUserMode && !isUserEnv){
            message = message + " " + rb.getString("jsp.useropts.user.env.create.txt");
            crSession.put("messageStructure", new MessageStruct(titleMsg, message, iconUrl, "errorMessageBox", 0));
        }
        

        log.debug("> execute()");
        return forward;
    }


}
