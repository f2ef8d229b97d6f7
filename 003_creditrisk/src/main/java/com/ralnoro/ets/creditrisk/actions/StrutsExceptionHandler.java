/*
 * Struts exception handler that logs the failing exception and, when it has a distinct cause, a
 * localized heading followed by that cause. It never returns a forward: a ServletException is
 * rethrown as is, and any other exception is wrapped in a new ServletException.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.Config;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;

/**
 * Nested traceback funnel
 */
public class StrutsExceptionHandler extends ExceptionHandler
{
   private static Logger log =
      Logger.getLogger(StrutsExceptionHandler.class);

   public ActionForward execute(Exception aExc,
                                ExceptionConfig ae,
                                ActionMapping mapping,
                                ActionForm formInstance,
                                HttpServletRequest request,
                                HttpServletResponse response)
      throws ServletException {
      // The exception is passed as both message and throwable, so its full stack trace is logged.
      log.error(aExc, aExc);
      // Comparing the cause with the exception itself avoids logging the same stack twice; only
      // the direct cause is logged, not deeper ones.
      if (aExc.getCause() != null && aExc.getCause() != aExc) {
          Throwable nestedThr = aExc.getCause();
          if(nestedThr != null) {
              // The heading text comes from the resource bundle for the request's locale.
              log.error(Config.getRB(request.getLocale()).getString("NestedExceptionInfo.txt"));
              log.error(nestedThr, nestedThr);
          }
      }
      // Rethrowing lets the servlet container handle the error instead of a Struts forward.
      if(aExc instanceof ServletException){
         throw (ServletException) aExc;
      } else {
         throw new ServletException(aExc) ;
      }
   }
}
