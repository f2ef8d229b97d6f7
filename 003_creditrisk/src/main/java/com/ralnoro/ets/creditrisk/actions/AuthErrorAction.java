/*
 * Struts action that ignores the form and request and sends every call to the forward named
 * errorPage in its mapping, so the target page is set by configuration rather than by code.
 */
package com.ralnoro.ets.creditrisk.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*-----------------------------------------------------------------------------+
| PURPOSE                                                                      |
| Directs the client to the error page.                                        |
+-----------------------------------------------------------------------------*/

public final class AuthErrorAction extends Action {

    public ActionForward execute(ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws Exception {

        // The errorPage forward must be configured for this action's mapping; if it is not,
        // findForward returns null.
        return mapping.findForward("errorPage");
    }
}
