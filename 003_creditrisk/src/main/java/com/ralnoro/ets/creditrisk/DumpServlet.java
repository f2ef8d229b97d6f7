/*
 * Renders a self-contained HTML error page for a servlet request and logs the failing Throwable.
 * doGet writes the page head, with theme stylesheets and localized button labels as JavaScript
 * variables, then finds the exception in the request or session and hands it to dumpThrowable.
 * dumpThrowable writes a visible summary inside divMain, then four hidden textareas: error
 * details, server and request data, browser data and the autoexec log. The script from
 * writeToggleDivText hides these on load, and the buttons copy their contents into
 * divMessageContent. The button labels in doGet, the form and field names in the body, and the
 * script all have to keep the same names for the toggling to work.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.util.HtmlUtil;
import com.ralnoro.ets.creditrisk.util.RbUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Displays errors for web applications
 */
public class DumpServlet extends HttpServlet
{
   /** Logger for this class */
   private static Logger log = Logger.getLogger(DumpServlet.class);
   
   /**
    * Runs in the browser to write a form with a textarea named divBrowserInfo, holding navigator
    * properties, plugin names and the available screen size. The closing textarea and form tags
    * are inside the last document.write, so the element exists before the toggle script reads its
    * value.
    */
   private static final String BROWSER_INFO_SCRIPT =
      "\n document.write('<form name=\"formBrowserInfo\"><textarea name=\"divBrowserInfo\" id=\"divBrowserInfo\" rows=\"1\" cols=\"3\"><br><b>Browser JavaScript navigator properties</b>');\n" +
      "document.write('<br>appCodename='+navigator.appCodeName);\n" +
      "document.write('<br>appName='+navigator.appName);\n" +
      "document.write('<br>appVersion='+navigator.appVersion);\n" +
      "document.write('<br>userAgent='+navigator.userAgent);\n" +
      "document.write('<br><br><b>Plugins</b>');\n" +
      "for(var i=0;i<navigator.plugins.length;i++)\n" +
      "{\t document.write('<br>'+navigator.plugins[i].name);\n" +
      "}\n" +
      "document.write('<br><br><b>Screen</b>');\n" +
      "document.write('<br>Available Screen Size='+screen.availWidth+'X'+screen.availHeight+'</textarea></form>');\n";

   /**
    * Builds the whole error page; the head must be complete before dumpThrowable writes the body,
    * because its buttons and toggle script use the JavaScript label variables declared here.
    */
   public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
   {
      // The theme stylesheet location depends on the signed-in user, so the security manager
      // decides which path is used.
      CreditRiskSession crSess = CreditRiskSession.getFrom(request);
      SecurityManager  secMan = crSess.getSecurityManager();
      String styleLoc = null;
      if (secMan.isUserAuthenticated())
      {
         try
         {
            // A failed theme lookup does not stop the error page; it falls back to the default
            // styles folder below, and only the message is logged at debug level.
            styleLoc = secMan.getThemeStyleLocation(request);
         }
         catch (Exception e)
         {
            styleLoc = request.getContextPath() + "/styles/";
            log.debug(e.getMessage());
         }
      }
      else
      {
         // Unauthenticated users always get the context's default styles, e.g. context "/app"
         // gives "/app/styles/".
         styleLoc = request.getContextPath() + "/styles/";
      }
      PrintWriter writer = null;
      try
      {
         //setup content type
         response.setContentType("text/html; charset=UTF-8");
         // The content type is set before getWriter so the writer encodes in UTF-8, matching the
         // META tag below.
         writer = response.getWriter();

         writer.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Frameset//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd\">");
         writer.println("<!-- Copyright (c) 2003-2009 by Example Vendor Ltd., Sampletown. All Rights Reserved. -->");
         writer.println("<HTML><HEAD>");
         writer.println("<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
         writer.println("<link rel=\"stylesheet\" href=\"" + styleLoc +  "sasStyle.css\"/>");
         writer.println("<link rel=\"stylesheet\" href=\"" + styleLoc +  "Portal.css\"/>");
         writer.println("<link rel=\"stylesheet\" href=\"" + styleLoc +  "sasComponents.css\"/>");

         String scriptsLoc = request.getContextPath() + "/scripts/";
         writer.println("<script language=\"Javascript\">");
         // Each label is read from the locale's resource bundle and written as a JavaScript
         // string; toggleSection compares button values against these exact strings to tell shown
         // from hidden.
         writer.println("   var buttonDetailsShow = \"" + Config.getRB(request.getLocale()).getString("dump.servlet.error.details.show.txt") + "\";");
         writer.println("   var buttonDetailsHide = \"" + Config.getRB(request.getLocale()).getString("dump.servlet.error.details.hide.txt") + "\";");
         writer.println("   var buttonBrowserShow = \"" + Config.getRB(request.getLocale()).getString("dump.servlet.browser.details.show.txt") + "\";");
         writer.println("   var buttonBrowserHide = \"" + Config.getRB(request.getLocale()).getString("dump.servlet.browser.details.hide.txt") + "\";");
         writer.println("   var buttonServerShow = \"" + Config.getRB(request.getLocale()).getString("dump.servlet.server.details.show.txt") + "\";");
         writer.println("   var buttonServerHide = \"" + Config.getRB(request.getLocale()).getString("dump.servlet.server.details.hide.txt") + "\";");
         writer.println("   var buttonAutoexecShow = \"" + Config.getRB(request.getLocale()).getString("dump.servlet.server.autoexec.log.show.txt") + "\";");
         writer.println("   var buttonAutoexecHide = \"" + Config.getRB(request.getLocale()).getString("dump.servlet.server.autoexec.log.hide.txt") + "\";");
         // mainHeight is filled by hideDetailsSections on load and used by toggleSection to place
         // the message panel.
         writer.println("   var mainHeight = 0;");
         writer.println("</script>");
         writer.println("</HEAD>"); //HEAD ends where ALL stylesheet, script and meta tags end and before <BODY tag has started
         writer.println("<BODY class=\"dataEntryBG\">");

         // Try to get the exception thrown for the ERROR_PAGE
         Throwable thr = (Throwable) request.getAttribute("javax.servlet.error.exception");

         // if null, try to get it from session
         if (thr == null)
         {
            // Error dispatch normally puts the exception in the request; the session is the second
            // place that is checked.
            log.warn("No Throwable in request for javax.servlet.error.exception - trying session");
            HttpSession session = request.getSession();
            thr = (Throwable) session.getAttribute("javax.servlet.error.exception");
            // The attribute is removed after it is read, so a later visit to this page does not
            // show the same exception again.
            session.removeAttribute("javax.servlet.error.exception");

            log.warn("Got Throwable from session for javax.servlet.error.exception: " + thr);

            // With no exception found, a testDump request parameter creates a synthetic exception
            // so the full error layout can be viewed; otherwise thr stays null and an
            // informational page is rendered.
            if (thr == null && request.getParameter("testDump") != null)
            {
               thr = new Exception("Testing DumpServlet");
            }
         }

         // The PrintWriter overload does all the body rendering; the closing tags below are
         // written only if it returns normally.
         dumpThrowable(thr, writer, request, response);

         writer.println("</BODY></HTML>");

         writer.flush();
      }
      catch (Throwable thr)
      {
         // Write to STDERR
         thr.printStackTrace();

         // Write to output
         if (writer != null)
         {
            // If rendering fails partway, the stack trace is appended to whatever page output has
            // already been written, as well as going to standard error.
            thr.printStackTrace(writer);
         }

      }
   }

   /**
    * The whole panel is gated on this class's own logger being at debug level. It lets an
    * authenticated user change log4j levels through request parameters and lists the loggers that
    * have an explicit level.
    */
   private static void showLoggingInfo(PrintWriter writer, HttpServletRequest request)
   {
      if (log.isDebugEnabled())
      {
         String logLevel = request.getParameter("log_level");
         String javaEntity = request.getParameter("java_entity");
         String applyToAll = request.getParameter("apply_to_all");

         // A level change needs both log_level and java_entity, plus an authenticated session; the
         // listing below needs only the debug parameter.
         if (logLevel != null && javaEntity != null
             && CreditRiskSession.getFrom(request).getSecurityManager().isUserAuthenticated())
         {
            // getLogger creates the logger if it doesn't exist yet, and log4j's Level.toLevel
            // falls back to DEBUG for an unrecognised name, e.g. "VERBOSE" sets DEBUG.
            Logger logger = Logger.getLogger(javaEntity);
            logger.setLevel(Level.toLevel(logLevel));

            // Any non-blank apply_to_all value, such as the checkbox's "yes", spreads the level to
            // other loggers.
            if (applyToAll != null && !applyToAll.trim().equals(""))
            {
               // Apply the log level to any logger that is currently active
               Enumeration loggers = logger.getLoggerRepository().getCurrentLoggers();
               while (loggers.hasMoreElements())
               {
                  Logger logger2 = (Logger) loggers.nextElement();
                  // This class's logger is skipped so a bulk change to a higher level can't close
                  // the debug gate above and hide this panel. A direct java_entity naming this
                  // class still changes it.
                  if (!DumpServlet.class.getName().equals(logger2.getName()))
                  {
                     // Only change the level if one is already set
                     if (logger2.getLevel() != null)
                     {
                        // Loggers that only inherit a level keep inheriting; only explicitly set
                        // levels are overwritten.
                        logger2.setLevel(Level.toLevel(logLevel));
                     }
                  }
               }
            }
         }

         // The form has no action, so it submits by GET back to this page and lands in doGet
         // again.
         if (request.getParameter("debug") != null)
         {
            writer.println("<p><div id=log_level>");
            writer.println("<form>");
            writer.println("Set log level <select name=log_level>");
            writer.println("<option value=DEBUG>DEBUG</option>");
            writer.println("<option value=INFO>INFO</option>");
            writer.println("<option value=WARN>WARN</option>");
            writer.println("<option value=ERROR>ERROR</option>");
            writer.println("</select> for Java package or class ");
            writer.println("<input name=java_entity type=text size=50 />");
            writer.println("<br><input class=button name=Submit type=submit value=Submit />");
            writer.println("&nbsp;<input type=checkbox name=apply_to_all value=yes />");
            writer.println("Apply level to all active loggers &nbsp;");
            // The hidden debug field resends the debug parameter on submit, so the panel stays
            // visible after a level change.
            writer.println("<input name=debug type=hidden value=yes />");
            writer.println("</form>");

            writer.println("<p>Active Loggers <table>");

            // Only loggers with their own level are listed, which matches the set that
            // apply_to_all can change.
            Enumeration loggers = log.getLoggerRepository().getCurrentLoggers();
            while (loggers.hasMoreElements())
            {
               Logger logger2 = (Logger) loggers.nextElement();
               if (logger2.getLevel() != null)
               {
                  writer.println("<tr>");
                  writer.println("<td>" + logger2.getName() + "</td>");
                  writer.println("<td>" + logger2.getLevel() + "</td>");
                  writer.println("</tr>");
               }
            }

            writer.println("</table>");

            writer.println("</div></p>");
         }
      }
   }


   /**
    * Write out the dump of an exception to a JspWriter.
    *
    * <p>resp.setContentType() should be run before running of this code to ensure encoding of
    * resulting page.
    *
    * <p>To Use:
    *
    * <pre>
    *     com.ralnoro.ets.creditrisk.DumpServlet.dumpThrowable(null, out, request, response);
    * </pre>
    *
    * @param thr
    *            Reference to a Throwable object, may be null
    * @param writer
    *            The JSP output writer
    * @param request
    *            Servlet Request object
    * @param response
    *            Servlet Response object
    */
   public static void dumpThrowable(Throwable thr, JspWriter writer, HttpServletRequest request,
                                    HttpServletResponse response)
      throws Exception
   {
      // Wraps the JSP writer so JSP pages share the PrintWriter rendering path, with auto-flush
      // taken from the JSP writer's own setting.
      PrintWriter pw = new PrintWriter(writer, writer.isAutoFlush());
      dumpThrowable(thr, pw, request, response);
   }

   /**
    * Write out the dump of an exception to a PrintWriter.
    *
    * <p>resp.setContentType() should be run before running of this code to ensure encoding of
    * resulting page.
    *
    * @param thr
    *            Reference to a Throwable object, may be null
    * @param writer
    *            The output writer
    * @param request
    *            Servlet Request object
    * @param response
    *            Servlet Response object
    */
   public static void dumpThrowable(Throwable thr, PrintWriter writer, HttpServletRequest request,
                                    HttpServletResponse response)
      throws Exception
   {
      // Called from doGet or from a JSP that has already set the content type; the session object
      // supplies the security manager for the user check and the connection manager for the
      // autoexec log.
      CreditRiskSession crSession = CreditRiskSession.getFrom(request);
      // divMain holds the visible summary and buttons; hideDetailsSections reads its style height
      // on load.
      writer.println("<span id=\"divMain\">");
      //Display the initial message for a regular JSP or an ERROR_PAGE
      if (thr != null)
      {
         // Every Throwable shown here is also logged at error level with its stack trace, before
         // any output choice is made.
         log.error(thr, thr);
         // Some exception types get a title only in a specific case. An SQLException without code
         // 138 and "lock" in its message, or a FileNotFoundException whose message lacks the user
         // id, gets no error title; only the generic texts below follow.
         if (thr instanceof SQLException)
         {
            int errorCode = ((SQLException) thr).getErrorCode();
            // getMessage is called without a null check here, so this branch expects a SQL error
            // with a message.
            if (errorCode == 138 && thr.getMessage().indexOf("lock") > -1)
            {
               writer.println(HtmlUtil.decorateTitle(Config.getRB(request.getLocale()).getString("common.title.err.txt")));
               writer.println("<p><b><font color=red>" + Config.getRB(request.getLocale()).getString("errors.lockedtable.txt") + "</font></b><p>");
            }
         }
         else if (thr instanceof FileNotFoundException)
         {
            // The container's remote user is preferred; the application's own login name is the
            // fallback.
            String uid = request.getRemoteUser();
            if (uid == null)
            {
               uid = crSession.getSecurityManager().getLoggedInUserName();
            }
            // Example: user id "u1" and message "/data/u1/report.sas (No such file)" match, so the
            // missing user resource text is shown with both values.
            if (uid != null)
            {
               // Report a missing resource belonging to the current user
               if (thr.getMessage().indexOf(uid) > -1)
               {
                  writer.println(HtmlUtil.decorateTitle(Config.getRB(request.getLocale()).getString("common.title.err.txt")));
                  writer.println("<p><b><font color=red>" +
                                 RbUtil.getString(Config.getRB(request.getLocale()), "errors.missing.user.resource.fmt", uid, thr.getMessage()) +
                                 "</font></b><p>");
               }

            }
         }
         else
         {
            // Write the standard error title
            writer.println(HtmlUtil.decorateTitle(Config.getRB(request.getLocale()).getString("common.title.err.txt")));
         }
         // Apology, directions and back-button texts follow the title for every non-null
         // Throwable, whichever branch was taken above.
         writer.println("<p>" + Config.getRB(request.getLocale()).getString("errors.apologize.txt") +
                        "<p>" + Config.getRB(request.getLocale()).getString("errors.directions.txt") +
                        "<p>" + Config.getRB(request.getLocale()).getString("errors.backbutton.txt") + "<p>");
      }
      else
      {
         // No throwable: show an informational page
         writer.println(HtmlUtil.decorateTitle(Config.getRB(request.getLocale()).getString("common.title.info.txt")));
         // With no Throwable the page shows an information title and only the back-button text,
         // and skips the error message block.
         writer.println("<p>" + Config.getRB(request.getLocale()).getString("errors.backbutton.txt") + "<p>");
      }

      // Display the simple error text for the user
      if (thr != null)
      {
         // The summary line shows the direct cause's message when there is one, because a wrapper
         // often carries a less useful message.
         writer.println("<b>" + Config.getRB(request.getLocale()).getString("dump.servlet.div.title.error.info.txt") + "</b><br>");
         // Example: a RuntimeException wrapping an IOException("disk full") shows "disk full";
         // only one level of cause is followed.
         Throwable thr2 = thr.getCause();
         if (thr2 == null)
         {
            thr2 = thr;
         }
         String msg = thr2.getMessage();

         // With no message, the cause's class name is shown, e.g.
         // "java.lang.NullPointerException".
         if (msg == null)
         {
            msg = thr2.getClass().getName();
         }
         // The message is HTML-escaped once here because it is written straight into the page, not
         // into a textarea.
         writer.println(RbUtil.getString(Config.getRB(request.getLocale()), "Message.fmt", escapeHtml(msg)));
      }

      // Written inside divMain so the logging panel stays visible with the summary rather than in
      // a hidden section.
      showLoggingInfo(writer, request);
      //
      //Output the buttons
      //
      writeButtonText(writer, request, response);

      // divMain ends before the detail forms so that only the summary and buttons are part of the
      // measured main section.
      writer.println("</span>");
      //
      // Now create the error details
      //
      writer.println(createDetailMessage(thr, request));

      //
      //Output Server Information Section
      //
      writer.println("<form name=\"formServerInfo\">");
      // Each detail textarea is only a hidden store. rows and cols keep it small until load, when
      // hideDetailsSections hides it; its value is later copied into divMessageContent as HTML.
      writer.println("<textarea name=\"divServerInfo\" id=\"divServerInfo\" rows=\"1\" cols=\"3\">");
      // Server data is escaped twice because it passes through two decodings. The textarea turns
      // "&amp;lt;" into the value "&lt;", and innerHTML then displays "<".
      writeServerInfo(writer, request, response);
      writer.println("</textarea></form>");

      //
      //Output Browser Information Section
      //
      writer.println("<script language=\"JavaScript\">" + BROWSER_INFO_SCRIPT + "</script>");

      //
      //Output Autoexec log
      //
      writer.println("<form name=\"formAutoexecInfo\">");
      // The <b> and <pre> tags inside this textarea are stored as text and become markup only when
      // toggleSection copies the value into innerHTML.
      writer.println("<textarea name=\"divAutoexecInfo\" id=\"divAutoexecInfo\" rows=\"1\" cols=\"3\">");
      writer.println("<b>" + Config.getRB(request.getLocale()).getString("dump.servlet.server.autoexec.log.txt") + "</b>");
      writer.println("<pre>");
      // The log text comes from the session's connection manager, so it reflects that user's
      // connection.
      String autoLog = crSession.getConnectionManager().getAutoexecLog();
      writer.println(autoLog);
      writer.println("</pre>");
      writer.println("</textarea></form>");

      // Empty until a button is pressed; toggleSection rebuilds its contents each time, and
      // initSection leaves it visible.
      writer.println("<p><div id=\"divMessageContent\"></div></p>");

      //
      // Show the toggle display text script
      //
      writeToggleDivText(writer, request, response);
   }

   /**
    * Get the context root portion of the request URI.
    *
    * <p>if request path is /c/servlet/a then context root = /c/
    *
    * @param request
    * @return the context root portion of the request URI
    */
   public static String getContextRoot(HttpServletRequest request)
   {
      // Example: "/c/servlet/a" has its second slash at index 2, giving substring(0, 3) = "/c/".
      String uri = request.getRequestURI();
      // With no second slash, e.g. "/c", indexOf returns -1 and the result is substring(0, 0), an
      // empty string.
      int slash2 = uri.indexOf('/', 1);
      String context = uri.substring(0, slash2 + 1);
      return context;
   }

   private static String escapeHtml(Object value)
   {
      // Null stays null, so string concatenation at the call sites prints "null" for absent
      // values.
      if (value == null)
      {
         return null;
      }
      // "&" is replaced first so the entities added by later replacements aren't escaped again;
      // e.g. "a<b" becomes "a&lt;b", and a second call gives "a&amp;lt;b".
      return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
         .replace("\"", "&quot;").replace("'", "&#39;");
   }

   /**
    * Write the HTML for the buttons of the dump page.
    *
    * @param writer
    * @param request
    * @param response
    */
   private static void writeButtonText(PrintWriter writer, HttpServletRequest request, HttpServletResponse response)
   {
      // The buttons are written with no value; writeToggleDivText fills in their labels, so it
      // must run after this form is in the page.
      writer.println(" ");
      // The form name "buttons" and the input names are what the script reaches through
      // document.buttons.details and similar paths.
      writer.println("<form name=\"buttons\">");
      writer.println("<div id=\"divButtonBar\" class=\"buttonBar\">");
      writer.println("<table>");
      writer.println("   <tr>");
      // Each button passes its own show and hide labels, declared in the page head, so one generic
      // function handles all four sections.
      writer.println("      <td><input type=\"button\" name=\"details\" class=\"button\" onClick=\"toggleSection(this, buttonDetailsShow, buttonDetailsHide)\"></td>");
      writer.println("      <td><input type=\"button\" name=\"server\" class=\"button\" onClick=\"toggleSection(this, buttonServerShow, buttonServerHide)\"></td>");
      writer.println("      <td><input type=\"button\" name=\"browser\" class=\"button\" onClick=\"toggleSection(this, buttonBrowserShow, buttonBrowserHide)\"></td>");
      writer.println("      <td><input type=\"button\" name=\"autoexec\" class=\"button\" onClick=\"toggleSection(this, buttonAutoexecShow, buttonAutoexecHide)\"></td>");
      writer.println("   </tr>");
      writer.println("</table>");
      writer.println("</div>");
      writer.println("</form>");
   }

   /**
    * Write the javascript to toggle the display of the sections on the DumpServlet error page
    *
    * @param writer
    * @param request
    * @param response
    */
   private static void writeToggleDivText(PrintWriter writer, HttpServletRequest request, HttpServletResponse response)
   {
      // This script has to come after the buttons form, because its top-level statements assign
      // button labels as soon as it is parsed.
      writer.println("<script language=\"Javascript\">");
      // Hiding waits for onload so every textarea and divMain exist and have a layout before they
      // are moved.
      writer.println("window.onload = hideDetailsSections");
      // Every button starts with its "show" label, meaning the section isn't in the message panel.
      writer.println("document.buttons.details.value = buttonDetailsShow;");
      writer.println("document.buttons.browser.value = buttonBrowserShow;");
      writer.println("document.buttons.server.value = buttonServerShow;");
      writer.println("document.buttons.autoexec.value = buttonAutoexecShow;");
      writer.println(" ");
      // The button's label is the only record of state: a button showing its hide text means that
      // section is open. The panel is rebuilt from all open sections on every click.
      writer.println("function toggleSection(buttonToChange, showText, hideText) {");
      writer.println("   var messagePanel = document.getElementById('divMessageContent');");
      writer.println("   var mainSection = document.getElementById('divMain');");
      writer.println("   var showingText = '';");
      // If a bundle gave the same text for show and hide, this test would always match and the
      // section could not be opened.
      writer.println("   if (buttonToChange.value == hideText) {");
      writer.println("      buttonToChange.value = showText;");
      writer.println("   }");
      writer.println("   else {");
      // Opening a section moves the panel to the height recorded from divMain on load.
      writer.println("      messagePanel.style.top = mainHeight;");
      writer.println("      buttonToChange.value = hideText;");
      writer.println("   }");
      // Open sections are joined in a fixed order (details, server, browser, autoexec), whatever
      // order they were opened in.
      writer.println("   if (document.buttons.details.value == buttonDetailsHide) {");
      writer.println("      showingText = showingText + '<p>' + document.formDetails.divDetails.value;");
      writer.println("   }");
      writer.println("   if (document.buttons.server.value == buttonServerHide) {");
      writer.println("      showingText = showingText + '<p>' + document.formServerInfo.divServerInfo.value;");
      writer.println("   }");
      writer.println("   if (document.buttons.browser.value == buttonBrowserHide) {");
      writer.println("      showingText = showingText + '<p>' + document.formBrowserInfo.divBrowserInfo.value;");
      writer.println("   }");
      writer.println("   if (document.buttons.autoexec.value == buttonAutoexecHide) {");
      writer.println("      showingText = showingText + '<p>' + document.formAutoexecInfo.divAutoexecInfo.value;");
      writer.println("   }");
      writer.println("   messagePanel.innerHTML = showingText;");
      writer.println("}");
      writer.println(" ");
      // Every section is made absolutely positioned; with doMove true it is also moved to the top
      // and hidden, so the textareas take no space in the flow.
      writer.println("function initSection(sectionName, doMove) {");
      writer.println("   var panel = document.getElementById(sectionName);");
      // Setting cssText replaces every inline style on the element, including any inline height
      // read earlier.
      writer.println("   panel.style.cssText = 'position:absolute;'");
      writer.println("   if (doMove) {");
      writer.println("      panel.style.top = 0 + 'px';");
      writer.println("      doHide(sectionName);");
      writer.println("   }");
      writer.println("}");
      writer.println(" ");
      // Accepts an element or an id and resolves the id through whichever lookup the browser
      // offers, giving null when none exists.
      writer.println("function getElement(e)");
      writer.println("{");
      writer.println("if(typeof(e)!=\"string\") return e;");
      writer.println("if(document.getElementById) e=document.getElementById(e);");
      writer.println("else if(document.all) e=document.all[e];");
      writer.println("else if(document.layers) e=nsLayer(e);");
      writer.println("else e=null;");
      writer.println("return e;");
      writer.println("}");
      // Does nothing for an id that doesn't resolve; otherwise sets CSS visibility hidden, or the
      // layer-style visibility property when there is no style object.
      writer.println("function doHide(e)");
      writer.println("{");
      writer.println("if(!(e=getElement(e))) return;");
      writer.println("if(e.style && isDefined(e.style.visibility)) e.style.visibility='hidden';");
      writer.println("else if(isDefined(e.visibility)) e.visibility='hide';");
      writer.println("}");
      // Returns false as soon as any argument is undefined; with no arguments it returns true.
      writer.println("function isDefined()");
      writer.println("{");
      writer.println("for(var i=0; i<arguments.length; ++i){");
      writer.println("if(typeof(arguments[i])==\"\" || typeof(arguments[i])==\"undefined\") return false;");
      writer.println("}");
      writer.println("return true;");
      writer.println("}");
      // mainHeight is read before the sections are moved, from divMain's inline style height.
      writer.println("function hideDetailsSections() {");
      // Only an inline height is visible here; divMain is written without one in the shown markup.
      writer.println("   mainHeight = document.getElementById('divMain').style.height;");
      writer.println("   initSection('divDetails', true);");
      writer.println("   initSection('divBrowserInfo', true);");
      writer.println("   initSection('divServerInfo', true);");
      writer.println("   initSection('divAutoexecInfo', true);");
      writer.println("   initSection('divMessageContent', false);");
      writer.println("}");
      writer.println("</script>");
   }

   /**
    * Write the throwable to the input PrintWriter.
    *
    * @param exc
    *            the Throwable object
    * @param writer
    *            the PrintWriter to write err to
    * @param displayMessage
    *            true to display the message, else false
    * @param request
    *            an HttpServletRequest object
    */
   private static void writeExceptionInfo(Throwable exc, PrintWriter writer, boolean displayMessage,
                                          HttpServletRequest request)
   {
      // displayMessage is false for the top-level exception, whose message already appears in the
      // page summary, and true for the nested cause.
      if (displayMessage)
      {
         // Like the summary, the message comes from the direct cause when there is one, with the
         // class name as the fallback.
         Throwable thr = exc.getCause();
         if (thr == null)
         {
            thr = exc;
         }
         String msg = thr.getMessage();
         if (msg == null)
         {
            msg = thr.getClass().getName();
         }
         // This message goes into a textarea unescaped, so any markup in it becomes live HTML once
         // toggleSection copies it into innerHTML.
         writer.println(RbUtil.getString(Config.getRB(request.getLocale()), "Message.fmt", msg));
      }

      // SQL exceptions also get their vendor error code, which a stack trace does not show.
      if (exc instanceof SQLException)
      {
         writer.println(RbUtil.getString(Config.getRB(request.getLocale()), "SQLErrorCode.fmt", ((SQLException) exc).getErrorCode()));
      }

      // The stack trace goes into the same <pre> block the caller opened, keeping its line breaks
      // when displayed.
      writer.println(Config.getRB(request.getLocale()).getString("StackTrace.txt"));
      // printStackTrace also prints the cause chain, so the nested section below repeats that part
      // of the trace with its own message.
      exc.printStackTrace(writer);
   }

   /**
    * Write the input values to the input PrintWriter.
    *
    * @param writer
    * @param request
    * @param response
    */
   public static void writeServerInfo(PrintWriter writer, HttpServletRequest request, HttpServletResponse response)
   {
      // Display the additional Java error information for the developers
      //
      writer.println("<b>" + Config.getRB(request.getLocale()).getString("dump.servlet.div.title.server.details.txt") + "</b><br>");

      //Output request URL and client details
      writer.println(RbUtil.getString(Config.getRB(request.getLocale()), "ServerURL.fmt",
                                      escapeHtml(escapeHtml(request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                                      + request.getRequestURI() + "?" + request.getQueryString()))) + "<br>");
      // The client address and host are written without escaping, unlike the other request values
      // here.
      writer.println(RbUtil.getString(Config.getRB(request.getLocale()), "ClientDetails.fmt", request.getRemoteAddr(),
                                      request.getRemoteHost()) + "<br>");

      //Output all request parameters
      Enumeration paramNames = request.getParameterNames();
      // Markers such as this one bracket each list, so an empty list still shows its start and end
      // lines.
      writer.println("<p>-- Start Parameter List --<br>");
      while (paramNames.hasMoreElements())
      {
         String[] vals;
         Object param = paramNames.nextElement();
         // Names and values are escaped twice because the text is decoded once as textarea content
         // and again when assigned to innerHTML; e.g. "<x>" is shown as "<x>" and not run as a
         // tag.
         writer.println(RbUtil.getString(Config.getRB(request.getLocale()), "NameValue.fmt", escapeHtml(escapeHtml(param)),
                                         escapeHtml(escapeHtml(request.getParameter(param.toString())))) + "<br>");
         vals = request.getParameterValues(param.toString());
         // getParameter above shows only the first value, so parameters with more than one value
         // also get the full list.
         if (vals != null && vals.length > 1)
         {
            writer.println(escapeHtml(escapeHtml(param)) + " has multiple values: {<br>");
            for (int i = 0; i < vals.length; i++)
            {
               writer.println(escapeHtml(escapeHtml(vals[i])) + "<br>");
            }
            writer.println("} //end values for " + escapeHtml(escapeHtml(param)) + "<br>");
         }
      }
      writer.println("-- End Parameter List --<br>");

      //Output all request attributes
      Enumeration reqAttNames = request.getAttributeNames();
      // Attribute values are shown through toString, so objects without their own toString appear
      // as class name and hash.
      writer.println("<p>-- Start Request Attribute List --<br>");
      while (reqAttNames.hasMoreElements())
      {
         Object param = reqAttNames.nextElement();
         writer.println(RbUtil.getString(Config.getRB(request.getLocale()), "NameValue.fmt", escapeHtml(escapeHtml(param)),
                                         escapeHtml(escapeHtml(request.getAttribute(param.toString())))) + "<br>");
      }
      writer.println("-- End Request Attribute List --<br>");

      //Output all session attributes
      HttpSession session = request.getSession();
      // getSession creates a session if there is none, so this list can be empty but the call
      // never returns null.
      Enumeration sessAttNames = session.getAttributeNames();
      writer.println("<p>-- Start Session Attribute List --<br>");
      while (sessAttNames.hasMoreElements())
      {
         Object param = sessAttNames.nextElement();
         writer.println(RbUtil.getString(Config.getRB(request.getLocale()), "NameValue.fmt", escapeHtml(escapeHtml(param)),
                                         escapeHtml(escapeHtml(session.getAttribute(param.toString())))) + "<br>");
      }
      writer.println("-- End Session Attribute List --<br>");

      //Output header information
      Enumeration e = request.getHeaderNames();
      writer.println("<p>-- Start Header List --<br>");
      while (e.hasMoreElements())
      {
         String name = (String) e.nextElement();
         // Authorization and Cookie header values are replaced with asterisks, matched without
         // regard to case; other headers are shown as sent.
         writer.println(" " + escapeHtml(escapeHtml(name)) + ": " + escapeHtml(escapeHtml("Authorization".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name) ? "********" : request.getHeader(name))) + "<br>");
      }
      writer.println("-- End Header List --<br>");

      //Output all cookies
      Cookie[] cookies = request.getCookies();
      writer.println("<p>-- Start Cookie List --<br>");
      // getCookies returns null when the request has no cookies, which leaves an empty list
      // between the markers.
      if (cookies != null)
      {
         for (int i = 0; i < cookies.length; i++)
         {
            // Only the JSESSIONID value is masked, matched case-sensitively. A missing domain or
            // comment prints as "null" because escapeHtml passes null through.
            writer.println(" " + escapeHtml(escapeHtml(cookies[i].getName())) +
                           ": " + escapeHtml(escapeHtml("JSESSIONID".equals(cookies[i].getName()) ? "********" : cookies[i].getValue())) + ": " +
                           escapeHtml(escapeHtml(cookies[i].getDomain())) + ": " +
                           escapeHtml(escapeHtml(cookies[i].getComment())) +
                           "<br>");
         }
      }
      writer.println("-- End Cookie List --<br><p>");

      //Output the MIME Character Encoding info
      String charset = response.getCharacterEncoding();
      // This reports the response's encoding, e.g. UTF-8 when doGet set the content type first.
      writer.println(RbUtil.getString(Config.getRB(request.getLocale()), "MIME_Character_Encoding.fmt", charset) + "<br>");
   }


   /**
    * Handles POST requests using the default HttpServlet handling.
    *
    * @param req
    *            (Servlet request object)
    * @param resp
    *            (Servlet response object)
    */
   @Override
   public void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
   {
      // POST doesn't render the dump page; the HttpServlet default answers instead, so error
      // forwards must arrive as GET.
      super.doPost(req, resp);
   }

   /**
    * Creates a complete error message details from information such as the Throwable object.
    *
    * @param aExc
    *            Reference to a Throwable object, may be null
    * @param request
    *            Servlet Request object
    * @return the HTML form containing the error details
    */
   public static String createDetailMessage(Throwable aExc, HttpServletRequest request)
   {
      // The details are built in memory and returned as a string, so a caller can place the form
      // anywhere in its page.
      StringWriter sw = new StringWriter();
      // The auto-flush setting has no effect here, because a StringWriter buffers everything until
      // toString.
      PrintWriter err = new PrintWriter(sw, true);

      // formDetails and divDetails are the names toggleSection and hideDetailsSections look up; a
      // null Throwable still gives an empty form, which keeps those lookups working.
      err.println("<form name=\"formDetails\"><textarea name=\"divDetails\" id=\"divDetails\" rows=\"1\" cols=\"3\">");
      err.println("<b>" + Config.getRB(request.getLocale()).getString("dump.servlet.div.title.error.details.txt") + "</b>");

      //Create the error information
      err.println("<pre>");
      // A null Throwable leaves an empty <pre>, which keeps the form's markup valid.
      if (aExc != null)
      {
         writeExceptionInfo(aExc, err, false, request);
      }
      err.println("</pre>");

      // A nested section is written only when there is a cause that differs from the exception
      // itself.
      if ((aExc != null) && (aExc.getCause() != null) && (aExc.getCause() != aExc))
      {
         Throwable nestedThr = aExc.getCause();
         if (nestedThr != null)
         {
            err.println(Config.getRB(request.getLocale()).getString("NestedExceptionInfo.txt"));
            // This copy of the nested stack trace goes to standard error, not to the page.
            nestedThr.printStackTrace();
            err.println("<pre>");
            // The nested part shows the message and, for SQL errors, their own error code.
            writeExceptionInfo(nestedThr, err, true, request);
            err.println("</pre>");
         }
      }

      err.println("</textarea></form>");

      // The string holds only the form markup, ready for the caller to print.
      return sw.toString();
   }
}
