/*
 * Renders HTML error pages for the web application, with all visible text taken from a
 * ResourceBundle that must already be stored in the session under "resourceBundle". doGet, which
 * doPost also uses, writes a short apology page. doGetd writes a fuller page: it puts localized
 * button labels into JavaScript variables, finds the failing Throwable in the request or the
 * session, and passes it to dumpThrowable, which picks a title and messages based on the exception
 * type. The static helpers build diagnostic markup: exception details inside a textarea, a dump of
 * request, session, header and cookie data, and HTML escaping. The generated toggle script reads
 * the textareas by form and id names, so those names have to match between the helpers.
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
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DumpServlet extends HttpServlet {

    /**
     * Logger shared by every static helper; showLoggingInfo also uses its repository to list and
     * change the levels of other loggers.
     */
    private static Logger log = Logger.getLogger(DumpServlet.class);

    /**
     * JavaScript that uses document.write to emit a formBrowserInfo form whose divBrowserInfo
     * textarea holds markup listing navigator properties, plugin names and the available screen
     * size; toggleSection later reads that textarea's value and shows it through innerHTML.
     */
    private static final String BROWSER_INFO_SCRIPT = "\n document.write('<form name=\"formBrowserInfo\"><textarea name=\"divBrowserInfo\" id=\"divBrowserInfo\" rows=\"1\" cols=\"3\"><br><b>Browser JavaScript navigator properties</b>');\ndocument.write('<br>appCodename='+navigator.appCodeName);\ndocument.write('<br>appName='+navigator.appName);\ndocument.write('<br>appVersion='+navigator.appVersion);\ndocument.write('<br>userAgent='+navigator.userAgent);\ndocument.write('<br><br><b>Plugins</b>');\nfor(var i=0;i<navigator.plugins.length;i++)\n{\t document.write('<br>'+navigator.plugins[i].name);\n}\ndocument.write('<br><br><b>Screen</b>');\ndocument.write('<br>Available Screen Size='+screen.availWidth+'X'+screen.availHeight+'</textarea></form>');\n";

    /**
     * Writes a minimal error page with only the error title and the apology text, and no exception
     * details.
     */
    public void doGet(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {

        log.debug("DumpServlet.doGet() START");

        HttpSession session = request.getSession();

        // The locale comes from the request only the first time, so later requests in the same
        // session keep that first value.
        if (session.getAttribute("locale") == null) {
            session.setAttribute("locale", request.getLocale());
        }

        // If this attribute is missing, the getString calls below throw NullPointerException after
        // the page header has been written.
        ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");

        String themeImageLoc = (String) session.getAttribute("themeImageLocation");        
        String themeStyleLoc = (String) session.getAttribute("themeStyleLocation");
        // Default theme paths are used only when both attributes are absent; with context path
        // "/app" the styles resolve to "/app/styles/sasStyle.css".
        if (themeImageLoc == null && themeStyleLoc == null) {
            themeImageLoc = request.getContextPath() + "/images/risk/";
            themeStyleLoc = request.getContextPath() + "/styles/";
        }

        // The content type is set before getWriter because the writer's character encoding is
        // fixed when the writer is obtained.
        response.setContentType("text/html; charset=UTF-8");

        PrintWriter out = response.getWriter();

        out.println("<!DOCTYPE html>");
        out.println("<!-- Copyright (c) 2003-2009 by Example Corp., Example City. All Rights Reserved. -->");
        out.println("<HTML><HEAD>");
        out.println("<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
        // The style location must end with a slash, because the stylesheet file names are appended
        // to it directly.
        out.println("<link rel=\"stylesheet\" href=\"" + themeStyleLoc + "sasStyle.css\"/>");
        out.println("<link rel=\"stylesheet\" href=\"" + themeStyleLoc + "Portal.css\"/>");
        out.println("<link rel=\"stylesheet\" href=\"" + themeStyleLoc + "sasComponents.css\"/>");
        out.println("</HEAD>");
        out.println("<BODY class=\"dataEntryBG\">");

        out.println("<span class=\"commonSubheading\" id=\"divMain\">");
        out.println(HtmlUtil.decorateTitle(resourceBundle.getString("common.title.err.txt")));
        out.println("<p>" + resourceBundle.getString("errors.apologize.txt") + "<p>");
        out.println("</span>");

        out.println("</BODY></HTML>");

        // Flushing commits the response, so headers can no longer be changed after this point.
        out.flush();
    }
    
    /**
     * Writes the fuller diagnostic page. HttpServlet does not dispatch to this name, so it runs
     * only when something calls it directly.
     */
    public void doGetd(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {

        log.debug("DumpServlet.doGet()");

        HttpSession session = request.getSession();

        ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");

        String themeImageLoc = (String) session.getAttribute("themeImageLocation");
        String themeScriptsLoc = request.getContextPath() + "/scripts/";
        String themeStyleLoc = (String) session.getAttribute("themeStyleLocation");
        if (themeImageLoc == null && themeStyleLoc == null) {
            themeImageLoc = request.getContextPath() + "/images/risk/";
            themeStyleLoc = request.getContextPath() + "/styles/";
        }

        // Declared outside the try block so the catch block can write the failure trace into the
        // same response.
        PrintWriter out = null;
        try {

            response.setContentType("text/html; charset=UTF-8");

            out = response.getWriter();

            out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Frameset//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd\">");
            out.println("<!-- Copyright (c) 2003-2009 by Example Corp., Example City. All Rights Reserved. -->");

            out.println("<HTML><HEAD>");
            out.println("<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
            out.println("<link rel=\"stylesheet\" href=\"" + themeStyleLoc + "sasStyle.css\"/>");
            out.println("<link rel=\"stylesheet\" href=\"" + themeStyleLoc + "Portal.css\"/>");
            out.println("<link rel=\"stylesheet\" href=\"" + themeStyleLoc + "sasComponents.css\"/>");
            themeScriptsLoc = request.getContextPath() + "/scripts/";
            // The labels become global JavaScript variables; the toggle script compares button
            // values against them to tell whether a section is shown or hidden.
            out.println("<script language=\"Javascript\">");
            out.println("   var buttonDetailsShow = \"" + resourceBundle.getString("dump.servlet.error.details.show.txt") + "\";");
            out.println("   var buttonDetailsHide = \"" + resourceBundle.getString("dump.servlet.error.details.hide.txt") + "\";");
            out.println("   var buttonBrowserShow = \"" + resourceBundle.getString("dump.servlet.browser.details.show.txt") + "\";");
            out.println("   var buttonBrowserHide = \"" + resourceBundle.getString("dump.servlet.browser.details.hide.txt") + "\";");
            out.println("   var buttonServerShow = \"" + resourceBundle.getString("dump.servlet.server.details.show.txt") + "\";");
            out.println("   var buttonServerHide = \"" + resourceBundle.getString("dump.servlet.server.details.hide.txt") + "\";");
            out.println("   var buttonAutoexecShow = \"" + resourceBundle.getString("dump.servlet.server.autoexec.log.show.txt") + "\";");
            out.println("   var buttonAutoexecHide = \"" + resourceBundle.getString("dump.servlet.server.autoexec.log.hide.txt") + "\";");
            // Set to the main span's height by hideDetailsSections on load, and used to position
            // the message panel.
            out.println("   var mainHeight = 0;");
            out.println("</script>");
            out.println("</HEAD>");
            out.println("<BODY class=\"dataEntryBG\">");

            // The servlet container stores this attribute when it forwards a failed request to an
            // error page.
            Throwable thr = (Throwable) request.getAttribute("javax.servlet.error.exception");
            // If the request has no exception, fall back to one stored in the session, and remove
            // it so a later page does not show it again.
            if (thr == null) {
                log.warn("No Throwable in request for javax.servlet.error.exception - trying session");
                thr = (Throwable) session.getAttribute("javax.servlet.error.exception");
                session.removeAttribute("javax.servlet.error.exception");
                log.warn("Got Throwable from session for javax.servlet.error.exception: " + thr);
                // The testDump parameter creates a synthetic exception, but only when neither the
                // request nor the session provided one.
                if (thr == null && request.getParameter("testDump") != null) {
                    thr = new Exception("Testing DumpServlet");
                }
            }
            // thr may still be null here, and dumpThrowable then renders the informational page
            // instead of the error page.
            dumpThrowable(thr, out, request, response);

            out.println("</BODY></HTML>");

            out.flush();
        } catch (Throwable thr) {
            thr.printStackTrace();
            thr.printStackTrace(out);
        }

        log.debug("DumpServlet.doGet() END");
    } //end doGetd()

    /**
     * Does nothing unless debug is enabled for this class. It then applies log_level to the logger
     * named by java_entity; Level.toLevel falls back to DEBUG for a name it does not recognize.
     */
    private static void showLoggingInfo(PrintWriter out, HttpServletRequest request) { //for debugging only

        if (log.isDebugEnabled()) {
            // Apply the requested log level to a package or class.
            String log_level = request.getParameter("log_level");
            String java_entity = request.getParameter("java_entity");
            String apply_to_all = request.getParameter("apply_to_all");
            if (log_level != null && java_entity != null) {
                Logger rootLogger = Logger.getLogger(java_entity);
                rootLogger.setLevel(Level.toLevel(log_level));

                // Any non-blank apply_to_all value also sets the level on every current logger
                // that has an explicit level.
                if (apply_to_all != null && !apply_to_all.trim().equals("")) {
                    Enumeration loggers = rootLogger.getLoggerRepository().getCurrentLoggers();
                    while (loggers.hasMoreElements()) {
                        Logger l = (Logger) loggers.nextElement();
                        // This class's own logger is skipped, so a blanket change does not turn
                        // off the isDebugEnabled check that guards this page.
                        if (!DumpServlet.class.getName().equals(l.getName())) {
                            // Loggers with a null level inherit from their ancestors and are left
                            // unchanged.
                            if (l.getLevel() != null) {
                                l.setLevel(Level.toLevel(log_level));
                            }
                        }
                    }
                }
            }

            // Display a form for setting the log level.
            if (request.getParameter("debug") != null) {
                out.println("<p><div id=log_level>");
                out.println("<form>");
                out.println("Set log level <select name=log_level>");
                out.println("<option value=DEBUG>DEBUG</option>");
                out.println("<option value=INFO>INFO</option>");
                out.println("<option value=WARN>WARN</option>");
                out.println("<option value=ERROR>ERROR</option>");
                out.println("</select> for Java package or class ");
                out.println("<input name=java_entity type=text size=50 />");
                out.println("<br><input class=button name=Submit type=submit value=Submit />");
                out.println("&nbsp;<input type=checkbox name=apply_to_all value=yes />");
                out.println("Apply level to all active loggers &nbsp;");
                out.println("<input name=debug type=hidden value=yes />");
                out.println("</form>");
                out.println("<p>Active Loggers <table>");
                // Only loggers with an explicitly set level are listed; inheriting loggers are
                // left out.
                Enumeration loggers = log.getLoggerRepository().getCurrentLoggers();
                while (loggers.hasMoreElements()) {
                    Logger l = (Logger) loggers.nextElement();
                    if (l.getLevel() != null) {
                        out.println("<tr>");
                        out.println("<td>" + l.getName() + "</td>");
                        out.println("<td>" + l.getLevel() + "</td>");
                        out.println("</tr>");
                    }
                }
                out.println("</table>");

                out.println("</div></p>");
            }
        }
    } //end showLoggingInfo 

    /**
     * Lets JSP error pages reuse the dump logic by wrapping the JspWriter, keeping its auto-flush
     * setting.
     */
    public static void dumpThrowable(Throwable thr, JspWriter outj, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter out = new PrintWriter(outj, outj.isAutoFlush());
        dumpThrowable(thr, out, request, response);
    }

    /**
     * Writes the error summary inside a divMain span. Which title and notice appear depends on the
     * exception type, and every non-null throwable is logged with its stack trace.
     */
    public static void dumpThrowable(Throwable thr, PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws Exception {
        log.debug("DumpServlet.dumpThrowable()");

        HttpSession session = request.getSession();

        ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");

        out.println("<span id=\"divMain\">");

        if (thr != null) {
            log.error(thr, thr);

            // An SQLException gets a title and a locked-table notice only when the error code is
            // 138 and the message contains "lock"; other SQL errors get no title, only the generic
            // paragraphs below.
            if (thr instanceof SQLException) {
                int code = ((SQLException) thr).getErrorCode();
                if (code == 138 && thr.getMessage().indexOf("lock") > -1) { //locked table
                    out.println(HtmlUtil.decorateTitle(resourceBundle.getString("common.title.err.txt")));
                    out.println("<p><b><font color=red>" + resourceBundle.getString("errors.lockedtable.txt") + "</font></b><p>");
                }
            } else if (thr instanceof FileNotFoundException) {
                // The user id comes from the container login and falls back to the
                // loggedInUserName session attribute.
                String uid = request.getRemoteUser();
                if (uid == null) {
                    uid = (String) session.getAttribute("loggedInUserName");
                }
                // The missing-resource notice appears only when the file message contains the user
                // id, for example uid "jdoe" with a message mentioning ".../jdoe/report.txt".
                if (uid != null && thr.getMessage().indexOf(uid) > -1) {
                    out.println(HtmlUtil.decorateTitle(resourceBundle.getString("common.title.err.txt")));
                    out.println("<p><b><font color=red>" + RbUtil.getString(resourceBundle, "errors.missing.user.resource.fmt", uid, thr.getMessage()) + "</font></b><p>");
                }
            } else {
                out.println(HtmlUtil.decorateTitle(resourceBundle.getString("common.title.err.txt")));
            }
            // Every non-null throwable, whatever its type, ends with the apology, directions and
            // back-button paragraphs.
            out.println("<p>" + resourceBundle.getString("errors.apologize.txt") + "<p>"
                    + resourceBundle.getString("errors.directions.txt") + "<p>"
                    + resourceBundle.getString("errors.backbutton.txt") + "<p>");
        } else { //end error is not null
            // With no throwable the page is informational: an info title and only the back-button
            // hint.
            out.println(HtmlUtil.decorateTitle(resourceBundle.getString("common.title.info.txt")));
            out.println("<p>" + resourceBundle.getString("errors.backbutton.txt") + "<p>");
        }

        out.println("</span>");
    } //end dumpThrowable

    // Returns the first path segment of the request URI, e.g. "/context/".
    public static String getContextRoot(HttpServletRequest request) {
        String uri = request.getRequestURI();
        // For "/app/page", indexOf gives 4 and the result is "/app/"; for "/app" there is no
        // second slash, indexOf gives -1 and the result is "".
        int slash2 = uri.indexOf('/', 1);
        String context = uri.substring(0, slash2 + 1);
        return context;
    }

    /**
     * Writes the optional message, the SQL error code and the full stack trace of exc. With
     * displayMessage set, it shows the cause's message when there is a cause, and uses the class
     * name when the message is null.
     */
    private static void writeExceptionInfo(Throwable exc, PrintWriter out, boolean displayMessage, HttpServletRequest request) {

        HttpSession session = request.getSession();

        ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");

        if (displayMessage) {
            Throwable thr = exc.getCause();
            if (thr == null) {
                thr = exc;
            }
            String msg = thr.getMessage();
            if (msg == null) {
                msg = thr.getClass().getName();
            }
            out.println(RbUtil.getString(resourceBundle, "Message.fmt", escapeDetail(msg)));
        }

        if (exc instanceof SQLException) {
            out.println(RbUtil.getString(resourceBundle, "SQLErrorCode.fmt", ((SQLException) exc).getErrorCode()));
        }

        out.println(resourceBundle.getString("StackTrace.txt"));

        // The trace is captured as a string so it can be escaped before it is written into the
        // textarea markup.
        StringWriter trace = new StringWriter();
        exc.printStackTrace(new PrintWriter(trace));
        // Escaped twice by escapeDetail, so markup characters inside the trace stay text after the
        // browser decodes the textarea and after innerHTML parses it.
        out.println(escapeDetail(trace));
    }

    /**
     * Dumps the request URL, client address, parameters, request and session attributes, headers,
     * cookies and response encoding, with every value HTML-escaped.
     */
    public static void writeServerInfo(PrintWriter out, HttpServletRequest request, HttpServletResponse response) {

        HttpSession session = request.getSession();

        ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");

        out.println("<b>" + resourceBundle.getString("dump.servlet.div.title.server.details.txt") + "</b><br>");
        out.println(RbUtil.getString(resourceBundle, "ServerURL.fmt", escapeHtml(request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getRequestURI() + "?" + request.getQueryString())) + "<br>");
        out.println(RbUtil.getString(resourceBundle, "ClientDetails.fmt", escapeHtml(request.getRemoteAddr()), escapeHtml(request.getRemoteHost())) + "<br>");

        Enumeration paramNames = request.getParameterNames();
        out.println("<p>-- Start Parameter List --<br>");
        while (paramNames.hasMoreElements()) {
            Object param = paramNames.nextElement();
            // getParameter returns only the first value, so parameters with several values also
            // get every value listed in a block below.
            out.println(RbUtil.getString(resourceBundle, "NameValue.fmt", escapeHtml(param), escapeHtml(request.getParameter(param.toString()))) + "<br>");
            String[] vals = request.getParameterValues(param.toString());
            if (vals != null && vals.length > 1) {
                out.println(escapeHtml(param) + " has multiple values: {<br>");
                for (int i = 0; i < vals.length; i++) {
                    out.println(escapeHtml(vals[i]) + "<br>");
                }
                out.println("} //end values for " + escapeHtml(param) + "<br>");
            }
        }
        out.println("-- End Parameter List --<br>");

        Enumeration reqAttNames = request.getAttributeNames();
        out.println("<p>-- Start Request Attribute List --<br>");
        while (reqAttNames.hasMoreElements()) {
            Object param = reqAttNames.nextElement();
            out.println(RbUtil.getString(resourceBundle, "NameValue.fmt", escapeHtml(param), escapeHtml(request.getAttribute(param.toString()))) + "<br>");
        }
        out.println("-- End Request Attribute List --<br>");

        Enumeration sessAttNames = session.getAttributeNames();
        out.println("<p>-- Start Session Attribute List --<br>");
        while (sessAttNames.hasMoreElements()) {
            Object param = sessAttNames.nextElement();
            out.println(RbUtil.getString(resourceBundle, "NameValue.fmt", escapeHtml(param), escapeHtml(session.getAttribute(param.toString()))) + "<br>");
        }
        out.println("-- End Session Attribute List --<br>");

        Enumeration e = request.getHeaderNames();
        out.println("<p>-- Start Header List --<br>");
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            // Authorization and Cookie header values are masked, with header names compared
            // without regard to case.
            out.println(" " + escapeHtml(name) + ": " + escapeHtml("Authorization".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name) ? "********" : request.getHeader(name)) + "<br>");
        }
        out.println("-- End Header List --<br>");

        Cookie[] cookies = request.getCookies();
        out.println("<p>-- Start Cookie List --<br>");
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                // The session cookie value is masked; a null domain or comment is shown as "null"
                // through String.valueOf.
                out.println(" " + escapeHtml(cookies[i].getName()) + ": " + escapeHtml("JSESSIONID".equals(cookies[i].getName()) ? "********" : cookies[i].getValue()) + ": " + escapeHtml(cookies[i].getDomain()) + ": " + escapeHtml(cookies[i].getComment()) + "<br>");
            }
        }
        out.println("-- End Cookie List --<br><p>");

        String charset = response.getCharacterEncoding();
        out.println(RbUtil.getString(resourceBundle, "MIME_Character_Encoding.fmt", escapeHtml(charset)) + "<br>");
    } //end writeServerInfo

    /**
     * Replaces the five HTML-special characters with entities. A null value becomes "null", and
     * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    public static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        // The input length is a lower bound for the output length, because every replacement is
        // longer than the character it replaces.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Text in the hidden textareas is decoded once by the browser and then rendered again via innerHTML
    public static String escapeDetail(Object value) {
        // For example, "<" becomes "&lt;" after the first pass and "&amp;lt;" after the second.
        return escapeHtml(escapeHtml(value));
    }

    /**
     * Process an HTTP Post request.
     */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // POST requests get the same minimal page as GET.
        doGet(req, resp);
    }

    /**
     * Builds the error-details markup as a string inside the formDetails/divDetails textarea, the
     * names that toggleSection and hideDetailsSections look up. Nested cause details are added
     * only when there is a cause different from the exception itself.
     */
    public static String createDetailMessage(Throwable aExc, HttpServletRequest request) {

        HttpSession session = request.getSession();

        ResourceBundle resourceBundle = (ResourceBundle) session.getAttribute("resourceBundle");

        StringWriter sw = new StringWriter();
        // Writing into a StringWriter keeps the markup in memory so the caller can place it
        // anywhere on the page.
        PrintWriter err = new PrintWriter(sw, true);

        err.println("<form name=\"formDetails\"><textarea name=\"divDetails\" id=\"divDetails\" rows=\"1\" cols=\"3\">");
        err.println("<b>" + resourceBundle.getString("dump.servlet.div.title.error.details.txt") + "</b>");
        err.println("<pre>");

        if (aExc != null) {
            writeExceptionInfo(aExc, err, false, request);
        }

        err.println("</pre>");

        // The check that the cause is not the exception itself keeps an exception that is its own
        // cause from being printed twice.
        if (aExc != null && aExc.getCause() != null && aExc.getCause() != aExc) {
            Throwable nestedThr = aExc.getCause();
            if (nestedThr != null) {
                err.println(resourceBundle.getString("NestedExceptionInfo.txt"));
                // This prints the cause's trace to standard error, in addition to the escaped copy
                // written into the page below.
                nestedThr.printStackTrace();

                err.println("<pre>");
                // displayMessage is true here, so the nested section starts with the cause's
                // message, or with its class name when the message is null.
                writeExceptionInfo(nestedThr, err, true, request);
                err.println("</pre>");
            }
        }

        err.println("</textarea></form>");

        return sw.toString();
    } //end createDetailMessage

    /**
     * Writes a form named buttons with four buttons, one per section. The script from
     * writeToggleDivText sets their labels and reads them as document.buttons.<name>.
     */
    private static void writeButtonText(PrintWriter out, HttpServletRequest request, HttpServletResponse response) {
        out.println(" ");
        out.println("<form name=\"buttons\">");
        out.println("<div id=\"divButtonBar\" class=\"buttonBar\">");        
        out.println("<table>");        
        out.println("   <tr>");        
        out.println("      <td><input type=\"button\" name=\"details\" class=\"button\" onClick=\"toggleSection(this, buttonDetailsShow, buttonDetailsHide)\"></td>");        
        out.println("      <td><input type=\"button\" name=\"server\" class=\"button\" onClick=\"toggleSection(this, buttonServerShow, buttonServerHide)\"></td>");        
        out.println("      <td><input type=\"button\" name=\"browser\" class=\"button\" onClick=\"toggleSection(this, buttonBrowserShow, buttonBrowserHide)\"></td>");
        out.println("      <td><input type=\"button\" name=\"autoexec\" class=\"button\" onClick=\"toggleSection(this, buttonAutoexecShow, buttonAutoexecHide)\"></td>");
        out.println("   </tr>");        
        out.println("</table>");        
        out.println("</div>");        
        out.println("</form>");        
    }  
    
    /**
     * Writes the page script: button labels are set right away, sections are hidden on load, and
     * each click rebuilds the shared message panel.
     */
    private static void writeToggleDivText(PrintWriter out, HttpServletRequest request, HttpServletResponse response) {

        out.println("<script language=\"Javascript\">");
        // Hiding runs on load so that every section element already exists when initSection looks
        // it up.
        out.println("window.onload = hideDetailsSections");
        // These assignments run while the page is parsed, so the buttons form must be written
        // before this script.
        out.println("document.buttons.details.value = buttonDetailsShow;");
        out.println("document.buttons.browser.value = buttonBrowserShow;");
        out.println("document.buttons.server.value = buttonServerShow;");
        out.println("document.buttons.autoexec.value = buttonAutoexecShow;");
        out.println(" ");
        out.println("function toggleSection(buttonToChange, showText, hideText) {");
        out.println("   var messagePanel = document.getElementById('divMessageContent');"); 
        out.println("   var mainSection = document.getElementById('divMain');");
        out.println("   var showingText = '';");
        // A button showing its hide label means its section is visible, so the click hides it;
        // otherwise the panel moves to mainHeight and the section becomes visible.
        out.println("   if (buttonToChange.value == hideText) {");
        out.println("      buttonToChange.value = showText;");
        out.println("   }");
        out.println("   else {"); 
        out.println("      messagePanel.style.top = mainHeight;");
        out.println("      buttonToChange.value = hideText;");
        out.println("   }");
        // The panel is rebuilt from every visible section in the fixed order details, server,
        // browser, autoexec. Reading a textarea value decodes its entities once, and innerHTML
        // then parses the result as markup.
        out.println("   if (document.buttons.details.value == buttonDetailsHide) {");
        out.println("      showingText = showingText + '<p>' + document.formDetails.divDetails.value;");
        out.println("   }");
        out.println("   if (document.buttons.server.value == buttonServerHide) {");
        out.println("      showingText = showingText + '<p>' + document.formServerInfo.divServerInfo.value;");
        out.println("   }");  
        out.println("   if (document.buttons.browser.value == buttonBrowserHide) {");  
        out.println("      showingText = showingText + '<p>' + document.formBrowserInfo.divBrowserInfo.value;");
        out.println("   }");  
        out.println("   if (document.buttons.autoexec.value == buttonAutoexecHide) {");  
        out.println("      showingText = showingText + '<p>' + document.formAutoexecInfo.divAutoexecInfo.value;");
        out.println("   }");  
        out.println("   messagePanel.innerHTML = showingText;");
        out.println("}");
        out.println(" ");
        // Each section is made absolutely positioned; only when doMove is true is it also moved to
        // the top and hidden, as for all sections except the message panel.
        out.println("function initSection(sectionName, doMove) {");
        out.println("   var panel = document.getElementById(sectionName);"); 
        out.println("   panel.style.cssText = 'position:absolute;'");
        out.println("   if (doMove) {");
        out.println("      panel.style.top = 0 + 'px';");
        out.println("      doHide(sectionName);");
        out.println("   }");
        out.println("}");        
        out.println(" ");
        // Accepts an element or an id, and falls back to older DOM lookup APIs when getElementById
        // is unavailable.
        out.println("function getElement(e)");
        out.println("{");
        out.println("if(typeof(e)!=\"string\") return e;");
        out.println("if(document.getElementById) e=document.getElementById(e);");
        out.println("else if(document.all) e=document.all[e];");
        out.println("else if(document.layers) e=nsLayer(e);");
        out.println("else e=null;");
        out.println("return e;");
        out.println("}");

        out.println("function doHide(e)");
        out.println("{");
        out.println("if(!(e=getElement(e))) return;");
        out.println("if(e.style && isDefined(e.style.visibility)) e.style.visibility='hidden';");
        out.println("else if(isDefined(e.visibility)) e.visibility='hide';");
        out.println("}");

        // Returns false when any argument has the type "undefined".
        out.println("function isDefined()");
        out.println("{");
        out.println("for(var i=0; i<arguments.length; ++i){");
        out.println("if(typeof(arguments[i])==\"\" || typeof(arguments[i])==\"undefined\") return false;");
        out.println("}");
        out.println("return true;");
        out.println("}");
        
        // mainHeight is recorded before the sections are rearranged, because toggleSection uses it
        // to place the message panel.
        out.println("function hideDetailsSections() {");
        out.println("   mainHeight = document.getElementById('divMain').style.height;"); 
        out.println("   initSection('divDetails', true);");
        out.println("   initSection('divBrowserInfo', true);");
        out.println("   initSection('divServerInfo', true);");
        out.println("   initSection('divAutoexecInfo', true);");
        out.println("   initSection('divMessageContent', false);");
        out.println("}");

        out.println("</script>");
    }

} //end class DumpServlet
