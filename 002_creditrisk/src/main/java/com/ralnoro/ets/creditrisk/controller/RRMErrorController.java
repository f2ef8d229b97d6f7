/*
 * Renders the HTML error page for /error.do on both GET and POST. handleError settles the session
 * locale and a session-cached resource bundle, picks style locations, writes the page head with
 * localized button labels as JavaScript globals, then looks up the Throwable from the request
 * attribute javax.servlet.error.exception, falling back to the session. dumpThrowable writes the
 * visible message area, then hidden textareas filled by createDetailMessage (stack traces via
 * writeExceptionInfo), writeServerInfo and an inline browser script, and ends with the script from
 * writeToggleDivText that drives the buttons from writeButtonText. The helpers read the bundle
 * back from session attribute "resourceBundle", so handleError must have stored it first.
 */
package com.ralnoro.ets.creditrisk.controller;

import com.ralnoro.ets.creditrisk.DumpServlet;
import com.ralnoro.ets.creditrisk.util.HtmlUtil;
import com.ralnoro.ets.creditrisk.util.RbUtil;
import com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value="/error.do")
public class RRMErrorController{
	
	private final Logger log = Logger.getLogger(RRMErrorController.class);
	
    /**
     * Injected through the setter and read only by getResourceBundle; handleError loads its bundle
     * directly with ResourceBundle.getBundle instead.
     */
    private SASWIPServicesFacade sasWIPServicesFacade;
    
	/**
	 * JavaScript placed inside a script tag by dumpThrowable. When the page loads it writes form
	 * formBrowserInfo with textarea divBrowserInfo, holding the navigator code name, name, version
	 * and user agent, each plugin name and the available screen size. hideDetailsSections hides
	 * that textarea by id, and toggleSection copies its value into the message panel.
	 */
	private static final String BROWSER_INFO_SCRIPT = 
		"\n"
		+ " document.write('<form name=\"formBrowserInfo\"><textarea name=\"divBrowserInfo\" id=\"divBrowserInfo\" rows=\"1\" cols=\"3\"><br><b>Browser JavaScript navigator properties</b>');\n"
		+ "document.write('<br>appCodename='+navigator.appCodeName);\n"
		+ "document.write('<br>appName='+navigator.appName);\n"
		+ "document.write('<br>appVersion='+navigator.appVersion);\n"
		+ "document.write('<br>userAgent='+navigator.userAgent);\n"
		+ "document.write('<br><br><b>Plugins</b>');\n"
		+ "for(var i=0;i<navigator.plugins.length;i++)\n"
		+ "{\t document.write('<br>'+navigator.plugins[i].name);\n"
		+ "}\n"
		+ "document.write('<br><br><b>Screen</b>');\n"
		+ "document.write('<br>Available Screen Size='+screen.availWidth+'X'+screen.availHeight+'</textarea></form>');\n"
		+ "";

    public RRMErrorController() {
    }

    public void setSasWIPServicesFacade(SASWIPServicesFacade sasWIPServicesFacade) {
        this.sasWIPServicesFacade = sasWIPServicesFacade;
    }

    /**
     * Delegates to the injected facade, so setSasWIPServicesFacade must have been called before
     * this is used.
     */
    public ResourceBundle getResourceBundle(Locale locale)
    {
        return sasWIPServicesFacade.getResourceBundle(locale);
    }

    /**
     * Builds the whole error page in one response: session setup, page head, choice of Throwable,
     * then dumpThrowable for the body.
     */
    @RequestMapping(method={RequestMethod.GET, RequestMethod.POST})
    public void handleError(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	log.debug("RRMErrorController.handleError() START");
    	// getSession() creates a session when none exists, so every later getAttribute and
    	// setAttribute call here and in the helpers has a session to work on.
    	HttpSession session = request.getSession();
        // The locale is stored only when absent, so a locale already in the session takes
        // precedence over the request's Accept-Language.
        if (session.getAttribute("locale") == null) {
            session.setAttribute("locale", request.getLocale());
        }
    	// The bundle is cached in the session; after the first error page for a session the lookup
    	// below is skipped.
    	ResourceBundle resourceBundle  = (ResourceBundle)session.getAttribute("resourceBundle");
    	if (resourceBundle == null) 
    	{
    		String baseName="ApplicationResources";
    		String strPath = "com.ralnoro.ets.creditrisk.";
    		Locale locale = (Locale)session.getAttribute("locale");
    		if (locale == null) {
    			locale = Locale.getDefault();
    		}
    		// For a session locale of fr_FR this loads
    		// com.ralnoro.ets.creditrisk.ApplicationResources using the normal ResourceBundle
    		// fallback from fr_FR to fr to the base bundle.
    		resourceBundle = ResourceBundle.getBundle(strPath+baseName, locale);
    		// Stored under "resourceBundle" because dumpThrowable, writeExceptionInfo,
    		// writeServerInfo and createDetailMessage all read it from there rather than taking it
    		// as a parameter.
    		session.setAttribute("resourceBundle", resourceBundle);
    	}
    	log.debug("RRMErrorController.handleError()resourceBundle="+resourceBundle);
 	    String imageLoc = (String)session.getAttribute("themeImageLocation");
		String scriptsLoc = request.getContextPath() + "/scripts/";
        
        String styleLoc = (String)session.getAttribute("themeStyleLocation");
        // The default locations apply only when neither theme attribute is in the session; if just
        // one is set, both session values are used as they are.
        if (imageLoc == null && styleLoc == null) {
            imageLoc = request.getContextPath() + "/images/risk/";
            styleLoc = request.getContextPath() + "/styles/";
        }
        PrintWriter writer = null;
		try {
	    	// The servlet container sets this attribute when it forwards an uncaught exception to
	    	// an error page; it is null when the page is requested directly.
	    	Throwable thr = (Throwable) request.getAttribute("javax.servlet.error.exception");
	    	log.debug("RRMErrorController.handleError()thr=thr"+thr);
	        //render response
	    	 response.setContentType("text/html; charset=UTF-8");
	    	 // The content type is set before getWriter so the writer encodes the page as UTF-8.
	    	 writer = response.getWriter();
	        writer.println("<!DOCTYPE html>");
	        writer.println("<!-- Copyright (c) 2003-2009 by Example Software Co., Example City. All Rights Reserved. -->");
	        writer.println("<HTML><HEAD>");	        
	        writer.println("<META http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
	        writer.println("<link rel=\"stylesheet\" href=\"" + styleLoc + "sasStyle.css\"/>");
	    	writer.println("<link rel=\"stylesheet\" href=\"" + styleLoc + "Portal.css\"/>");
	    	writer.println("<link rel=\"stylesheet\" href=\"" + styleLoc + "sasComponents.css\"/>");
	        scriptsLoc = request.getContextPath() + "/scripts/";
	
			//declare global variables
			writer.println("<script language=\"Javascript\">");
			// These globals hold the show and hide labels for the four buttons; writeToggleDivText
			// assigns the show labels at load, and toggleSection compares each button's current
			// value against the hide label to decide which sections are open.
			writer.println("   var buttonDetailsShow = \"" + resourceBundle.getString("dump.servlet.error.details.show.txt") + "\";");
			writer.println("   var buttonDetailsHide = \"" + resourceBundle.getString("dump.servlet.error.details.hide.txt") + "\";");
			writer.println("   var buttonBrowserShow = \"" + resourceBundle.getString("dump.servlet.browser.details.show.txt") + "\";");
			writer.println("   var buttonBrowserHide = \"" + resourceBundle.getString("dump.servlet.browser.details.hide.txt") + "\";");
			writer.println("   var buttonServerShow = \"" + resourceBundle.getString("dump.servlet.server.details.show.txt") + "\";");
			writer.println("   var buttonServerHide = \"" + resourceBundle.getString("dump.servlet.server.details.hide.txt") + "\";");
			writer.println("   var buttonAutoexecShow = \"" + resourceBundle.getString("dump.servlet.server.autoexec.log.show.txt") + "\";");
			writer.println("   var buttonAutoexecHide = \"" + resourceBundle.getString("dump.servlet.server.autoexec.log.hide.txt") + "\";");
			// Set by hideDetailsSections at load to the height style of divMain and used by
			// toggleSection as the top position of the message panel.
			writer.println("   var mainHeight = 0;");
			writer.println("</script>");	
	        writer.println("</HEAD>");
	        writer.println("<BODY class=\"dataEntryBG\">");
	
	        // See if the top-level JVM Error or Exception is in the request
	        if (thr == null) {
	            // Fallback for callers that stored the Throwable in the session instead of
	            // forwarding with a request attribute.
	            log.warn("No Throwable in request for javax.servlet.error.exception - trying session");
	        	thr = (Throwable) session.getAttribute("javax.servlet.error.exception");
	        	// Removed after reading so the same exception is shown only once and a later visit
	        	// to the page does not repeat it.
	        	session.removeAttribute("javax.servlet.error.exception");
	        	log.warn("Got Throwable from session for javax.servlet.error.exception: "+thr);
	        	// The testDump parameter creates a synthetic exception only when neither the
	        	// request nor the session supplied one.
	        	if (thr == null && request.getParameter("testDump") != null) {
	    	        thr = new Exception("Testing DumpServlet");
	        	}
	        }
            // A null Throwable is allowed here; dumpThrowable then renders an information page
            // instead of an error page.
            dumpThrowable(thr, writer, request, response);
	        writer.println("</BODY></HTML>");
	        writer.flush();
		}
		catch (Throwable thr2) {
			thr2.printStackTrace();
			thr2.printStackTrace(writer);
		}
        log.debug("RRMErrorController.handleError() END");
    }
    
    /**
     * Writes the visible divMain area (heading, message, logging controls, buttons) and then the
     * hidden sections; the toggle script goes last because it reads document.buttons and the
     * detail forms, which must already exist in the page.
     */
    private void dumpThrowable(Throwable thr, 
            PrintWriter writer, HttpServletRequest request, HttpServletResponse response) {
    	log.debug("RRMErrorController.dumpThrowable() START");
    	HttpSession session = request.getSession();
    	ResourceBundle resourceBundle  = (ResourceBundle)session.getAttribute("resourceBundle");
        writer.println("<span id=\"divMain\">");
        if (thr != null) { /* Top-level Throwable to display? */
        	// The Throwable is passed both as the log message and as the throwable, so its stack
        	// trace goes to the log.
        	log.error(thr,thr);
        if (thr instanceof SQLException) {
            int errorCode = ((SQLException)thr).getErrorCode();
            // An SQLException gets the heading and the locked-table text only when its error code
            // is 138 and its message contains "lock"; any other SQLException gets neither, only
            // the apology text below.
            if (errorCode == 138 && thr.getMessage().indexOf("lock") > -1) {
            		writer.println(HtmlUtil.decorateTitle(resourceBundle.getString("common.title.err.txt")));
            		writer.println("<p><b><font color=red>" + resourceBundle.getString("errors.lockedtable.txt") + "</font></b><p>");
            }
        }
        else if (thr instanceof FileNotFoundException ) {
        	// The user id comes from the container login first and falls back to the session
        	// attribute loggedInUserName.
        	String uid = request.getRemoteUser();
        	if (uid == null) {
        		uid = (String)session.getAttribute("loggedInUserName");
        	}
        	// The missing-resource text appears only when the file message names that user; for
        	// user u1 and message "/data/u1/prefs.xml (No such file)", indexOf finds "u1" and the
        	// formatted line is written, otherwise no heading is written.
        	if (uid != null && thr.getMessage().indexOf(uid) > -1 ) {
        		writer.println(HtmlUtil.decorateTitle(resourceBundle.getString("common.title.err.txt")));
            	writer.println("<p><b><font color=red>" + RbUtil.getString(resourceBundle, "errors.missing.user.resource.fmt", uid, DumpServlet.escapeHtml(thr.getMessage())) + "</font></b><p>");
        	}
        }
        else {
            writer.println(HtmlUtil.decorateTitle(resourceBundle.getString("common.title.err.txt")));
        }
        // Written for every non-null Throwable, whichever branch above ran.
        writer.println("<p>" + resourceBundle.getString("errors.apologize.txt") + "<p>"
                + resourceBundle.getString("errors.directions.txt")  + "<p>"
                + resourceBundle.getString("errors.backbutton.txt")  + "<p>");

        }
        else {
            // With no Throwable the page is titled as information and offers only the back-button
            // hint.
            writer.println(HtmlUtil.decorateTitle(resourceBundle.getString("common.title.info.txt")));
            writer.println("<p>" + resourceBundle.getString("errors.backbutton.txt") + "<p>");
        }

        if (thr != null) {
            writer.println("<b>" + resourceBundle.getString("dump.servlet.div.title.error.info.txt") + "</b><br>");
            // The cause's message is preferred; for a RuntimeException wrapping an SQLException
            // with message "x", the page shows "x", and a message-less Throwable shows its class
            // name instead.
            Throwable cause = thr.getCause();
            if (cause == null) {
                cause = thr;
            }
            String msg = cause.getMessage();
            if ( msg == null ) {
                msg = cause.getClass().getName();
            }
            writer.println(RbUtil.getString(resourceBundle, "Message.fmt", DumpServlet.escapeHtml(msg)));
        }
        // Renders only when debug logging is enabled for this class, so in normal use nothing is
        // written here.
        showLoggingInfo(writer, request);
        writeButtonText(writer, request, response);
        writer.println("</span>");
        // The returned string holds the hidden formDetails textarea with the stack traces.
        writer.println(createDetailMessage(thr, request));  /* Show formatted error details in hidden div */
        // Hide server and Browser messageDiv sections
        writer.println("<form name=\"formServerInfo\">");
        // The id divServerInfo is what hideDetailsSections hides at load and what the server
        // button shows.
        writer.println("<textarea name=\"divServerInfo\" id=\"divServerInfo\" rows=\"1\" cols=\"3\">");
        writeServerInfo(writer, request, response);  /* Show formatted server information in hidden div */
        writer.println("</textarea></form>");
        writer.println("<script language=\"JavaScript\">" + BROWSER_INFO_SCRIPT+"</script>");
        writer.println("<form name=\"formAutoexecInfo\">");
        // Same hidden-textarea pattern as the server section, read by the autoexec button.
        writer.println("<textarea name=\"divAutoexecInfo\" id=\"divAutoexecInfo\" rows=\"1\" cols=\"3\">");
        writer.println("<b>" + resourceBundle.getString("dump.servlet.server.autoexec.log.txt") + "</b>");
        writer.println("<pre>");
        String autoLog = "";
        writer.println(autoLog);
        writer.println("</pre>");
        writer.println("</textarea></form>");
        // Empty panel that toggleSection fills with the content of every open section.
        writer.println("<p><div id=\"divMessageContent\"></div></p>");
        // Must come after the button form and every hidden textarea, since the emitted script
        // assigns button labels immediately and looks those forms up by name.
        writeToggleDivText(writer, request, response);
    }
    
    /**
     * Lets a debug session change log4j levels through request parameters and then shows a form
     * and table of loggers; all of it runs only when this class's logger has debug enabled.
     */
    private void showLoggingInfo(PrintWriter writer, HttpServletRequest request) {
    	if (log.isDebugEnabled()) {
            String logLevel = request.getParameter("log_level");
            String javaEntity = request.getParameter("java_entity"); 
            String applyToAll = request.getParameter("apply_to_all"); 
            // Both log_level and java_entity are needed; Level.toLevel falls back to DEBUG when
            // the level string is not a known level name.
            if (logLevel != null && javaEntity != null) {
            	Logger logger = Logger.getLogger(javaEntity);
            	logger.setLevel(Level.toLevel(logLevel));
            	// With a non-blank apply_to_all, every current logger with an explicitly set level
            	// gets the new level, except the logger named after DumpServlet; loggers whose
            	// level is null inherit from their parents and are skipped.
            	if (applyToAll != null && !applyToAll.trim().equals("")) {
            		Enumeration loggers = logger.getLoggerRepository().getCurrentLoggers();
            		while (loggers.hasMoreElements()) {
            			Logger childLogger = (Logger)loggers.nextElement();
            	        if (!DumpServlet.class.getName().equals(childLogger.getName()) && childLogger.getLevel() != null) {
            	        	childLogger.setLevel(Level.toLevel(logLevel));
            	        }
            		}
            	}
            }
            // The form submits back to this page and carries a hidden debug=yes, so the form
            // appears again after each change.
            if (request.getParameter("debug") != null) {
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
                writer.println("<input name=debug type=hidden value=yes />");
                writer.println("</form>");
                writer.println("<p>Active Loggers <table>");
        		// Lists only loggers with an explicit level, matching the set that apply_to_all
        		// changes.
        		Enumeration loggers = log.getLoggerRepository().getCurrentLoggers();
        		while (loggers.hasMoreElements()) {
        			Logger childLogger = (Logger)loggers.nextElement();
        	        if (childLogger.getLevel() != null) {
        	        	writer.println("<tr>");
        	        	writer.println("<td>"+childLogger.getName()+"</td>");
        	        	writer.println("<td>"+ childLogger.getLevel()+"</td>");
        	        	writer.println("</tr>");
            		}
        		}
        		writer.println("</table>");
                writer.println("</div></p>");
            }
    	}
    }

	/**
	 * Returns the URI up to and including the second slash; for "/app/error.do", indexOf('/', 1)
	 * is 4 and the result is "/app/". With no second slash indexOf gives -1 and the result is the
	 * empty string.
	 */
	public String getContextRoot(HttpServletRequest request) {
		String uri = request.getRequestURI();
		int secondSlash = uri.indexOf('/', 1);
		String context = uri.substring(0,secondSlash+1);
		return context;
	}
    
    /**
     * The four buttons are written without value attributes; their labels are filled in by the
     * script from writeToggleDivText, and each onClick passes the matching global show and hide
     * labels to toggleSection.
     */
    private void writeButtonText(PrintWriter writer, HttpServletRequest request, HttpServletResponse response) {
    	writer.println(" ");
    	writer.println("<form name=\"buttons\">");
    	writer.println("<div id=\"divButtonBar\" class=\"buttonBar\">");
    	writer.println("<table>");
    	writer.println("   <tr>");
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
     * Emits the client script. At load, hideDetailsSections makes every hidden section absolutely
     * positioned and invisible, and the buttons get their show labels. Each click of a button
     * flips its label, then toggleSection rebuilds the message panel from scratch by joining, with
     * '<p>', the textarea values of every section whose button shows its hide label; with details
     * and server open the panel holds details then server.
     */
    private void writeToggleDivText(PrintWriter writer, HttpServletRequest request, HttpServletResponse response) {
    	writer.println("<script language=\"Javascript\">");
   		// The onload assignment can name hideDetailsSections before its declaration below because
   		// JavaScript function declarations are hoisted.
   		writer.println("window.onload = hideDetailsSections");
    	writer.println("document.buttons.details.value = buttonDetailsShow;");
    	writer.println("document.buttons.browser.value = buttonBrowserShow;");
    	writer.println("document.buttons.server.value = buttonServerShow;");
    	writer.println("document.buttons.autoexec.value = buttonAutoexecShow;");
		writer.println(" ");
    	writer.println("function toggleSection(buttonToChange, showText, hideText) {");
    	writer.println("   var messagePanel = document.getElementById('divMessageContent');");
    	writer.println("   var mainSection = document.getElementById('divMain');");
    	writer.println("   var showingText = '';");
    	writer.println("   if (buttonToChange.value == hideText) {");
    	writer.println("      buttonToChange.value = showText;");
    	writer.println("   }");
    	writer.println("   else {");
    	writer.println("      messagePanel.style.top = mainHeight;");
    	writer.println("      buttonToChange.value = hideText;");
    	writer.println("   }");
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
    	// doMove is true for the four hidden sections, which are moved to the top and hidden; the
    	// message panel is only made absolute so toggleSection can position it.
    	writer.println("function initSection(sectionName, doMove) {");
    	writer.println("   var panel = document.getElementById(sectionName);");
    	writer.println("   panel.style.cssText = 'position:absolute;'");
    	writer.println("   if (doMove) {");
    	writer.println("      panel.style.top = 0 + 'px';");
    	writer.println("      doHide(sectionName);");
    	writer.println("   }");
    	writer.println("}");
		writer.println(" ");
    	// Resolves an id to an element by trying getElementById, then document.all, then
    	// document.layers, returning a non-string argument unchanged and null when no lookup
    	// exists.
    	writer.println("function getElement(e)");
    	writer.println("{");
    	writer.println("if(typeof(e)!=\"string\") return e;");
    	writer.println("if(document.getElementById) e=document.getElementById(e);");
    	writer.println("else if(document.all) e=document.all[e];");
    	writer.println("else if(document.layers) e=nsLayer(e);");
    	writer.println("else e=null;");
    	writer.println("return e;");
    	writer.println("}");
    	writer.println("function doHide(e)");
    	writer.println("{");
    	writer.println("if(!(e=getElement(e))) return;");
    	writer.println("if(e.style && isDefined(e.style.visibility)) e.style.visibility='hidden';");
    	writer.println("else if(isDefined(e.visibility)) e.visibility='hide';");
    	writer.println("}");
    	// Returns false as soon as any argument's typeof is "undefined", so doHide picks the
    	// style.visibility path only where that property exists.
    	writer.println("function isDefined()");
    	writer.println("{");
    	writer.println("for(var i=0; i<arguments.length; ++i){");
    	writer.println("if(typeof(arguments[i])==\"\" || typeof(arguments[i])==\"undefined\") return false;");
    	writer.println("}");
    	writer.println("return true;");
    	writer.println("}");
    	writer.println("function hideDetailsSections() {");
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
     * Writes one exception's block into the details text. With displayMessage set, the message of
     * its cause, or its own when there is no cause, is written first, falling back to the class
     * name; an SQLException adds its error code, and the stack trace is captured into a
     * StringWriter and passed through DumpServlet.escapeDetail.
     */
    private void writeExceptionInfo(
            Throwable exc, PrintWriter writer, boolean displayMessage, HttpServletRequest request) {
    	HttpSession session = request.getSession();
    	ResourceBundle resourceBundle  = (ResourceBundle)session.getAttribute("resourceBundle");
        if (displayMessage) {
            Throwable thr = exc.getCause();
            if (thr == null) {
                thr = exc;
            }
            String msg = thr.getMessage();
            if ( msg == null ) {
                msg = thr.getClass().getName();
            }
            writer.println(RbUtil.getString(resourceBundle, "Message.fmt", DumpServlet.escapeDetail(msg))); 
        }
        if (exc instanceof SQLException) {
            writer.println(RbUtil.getString(resourceBundle, "SQLErrorCode.fmt", ((SQLException)exc).getErrorCode()));
        }
        writer.println(resourceBundle.getString("StackTrace.txt"));
        StringWriter trace = new StringWriter();
        exc.printStackTrace(new PrintWriter(trace));
        writer.println(DumpServlet.escapeDetail(trace));
    }
    
    /**
     * Writes the server diagnostics into the divServerInfo textarea: the rebuilt request URL,
     * client address and host, parameters, request and session attributes, headers, cookies and
     * response encoding.
     */
    public void writeServerInfo(PrintWriter writer, HttpServletRequest request, HttpServletResponse response) {
    	HttpSession session = request.getSession();
    	ResourceBundle resourceBundle  = (ResourceBundle)session.getAttribute("resourceBundle");
        writer.println("<b>" + resourceBundle.getString("dump.servlet.div.title.server.details.txt") + "</b><br>");
        writer.println(RbUtil.getString(resourceBundle, "ServerURL.fmt", DumpServlet.escapeDetail(request.getScheme()
                        + "://" + request.getServerName() + ":" + request.getServerPort()
                        + request.getRequestURI() + "?" + request.getQueryString())) + "<br>");
        writer.println(RbUtil.getString(resourceBundle, "ClientDetails.fmt", 
                request.getRemoteAddr(),request.getRemoteHost()) + "<br>");
        
        Enumeration paramNames = request.getParameterNames();
        writer.println("<p>-- Start Parameter List --<br>");
        while (paramNames.hasMoreElements()) {
            Object param = paramNames.nextElement();
            // The first value of each parameter is always shown; when getParameterValues returns
            // more than one, every value is listed again below it.
            writer.println(RbUtil.getString(resourceBundle, "NameValue.fmt", DumpServlet.escapeDetail(param), DumpServlet.escapeDetail(request.getParameter(param.toString()))) + "<br>");
            String[] vals = request.getParameterValues(param.toString());
            if (vals != null && vals.length > 1) {
                writer.println(DumpServlet.escapeDetail(param)+" has multiple values: {<br>");
                for (int i = 0; i < vals.length; i++) {
                    writer.println(DumpServlet.escapeDetail(vals[i]) + "<br>");
                }
                writer.println("} //end values for "+DumpServlet.escapeDetail(param)+"<br>");
            }
        }
        writer.println("-- End Parameter List --<br>");
        
        Enumeration reqAttNames = request.getAttributeNames();
        writer.println("<p>-- Start Request Attribute List --<br>");
        while (reqAttNames.hasMoreElements()) {
            Object param = reqAttNames.nextElement();
            writer.println(RbUtil.getString(resourceBundle, "NameValue.fmt", DumpServlet.escapeDetail(param), DumpServlet.escapeDetail(request.getAttribute(param.toString()))) + "<br>");
        }
        writer.println("-- End Request Attribute List --<br>");

        Enumeration sessAttNames = session.getAttributeNames();
        writer.println("<p>-- Start Session Attribute List --<br>");
        while (sessAttNames.hasMoreElements()) {
            Object param = sessAttNames.nextElement();
            writer.println(RbUtil.getString(resourceBundle, "NameValue.fmt", DumpServlet.escapeDetail(param), DumpServlet.escapeDetail(session.getAttribute(param.toString()))) + "<br>");
        }
        writer.println("-- End Session Attribute List --<br>");

        Enumeration headerNames = request.getHeaderNames();
        writer.println("<p>-- Start Header List --<br>");
        while (headerNames.hasMoreElements()) {
            String name = (String) headerNames.nextElement();
            // Values of the Authorization and Cookie headers, matched case-insensitively, are
            // replaced by asterisks; other header values are written through escapeDetail.
            writer.println(" " + DumpServlet.escapeDetail(name) + ": " + DumpServlet.escapeDetail("Authorization".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name) ? "********" : request.getHeader(name)) + "<br>");
        }
        writer.println("-- End Header List --<br>");

        Cookie[] cookies = request.getCookies();
        writer.println("<p>-- Start Cookie List --<br>");
        // getCookies returns null when the request carries no cookies, so the list is then left
        // empty.
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                // The JSESSIONID cookie value is replaced by asterisks; name, domain and comment
                // are still written.
                writer.println(" " + DumpServlet.escapeDetail(cookies[i].getName()) + ": " + DumpServlet.escapeDetail("JSESSIONID".equals(cookies[i].getName()) ? "********" : cookies[i].getValue()) + ": "
                                + DumpServlet.escapeDetail(cookies[i].getDomain()) + ": " + DumpServlet.escapeDetail(cookies[i].getComment()) + "<br>");
            }
        }        
        writer.println("-- End Cookie List --<br><p>");
        
        String charset = response.getCharacterEncoding();
        writer.println(RbUtil.getString(resourceBundle, "MIME_Character_Encoding.fmt", charset) + "<br>");        
    }
    
    /**
     * Builds the hidden formDetails textarea as a string. The top-level exception is written
     * without its message, since dumpThrowable already shows that in divMain. A cause that differs
     * from the exception gets its own block, written with its message.
     */
    public String createDetailMessage(Throwable exc, HttpServletRequest request) {
    	HttpSession session = request.getSession();
    	ResourceBundle resourceBundle  = (ResourceBundle)session.getAttribute("resourceBundle");
    	StringWriter sw = new StringWriter();
        // The PrintWriter is created with autoflush on and wraps a StringWriter, so sw.toString()
        // has every line written before it.
        PrintWriter err = new PrintWriter(sw, true);
        err.println("<form name=\"formDetails\"><textarea name=\"divDetails\" id=\"divDetails\" rows=\"1\" cols=\"3\">");
        err.println("<b>" + resourceBundle.getString("dump.servlet.div.title.error.details.txt") + "</b>");
        err.println("<pre>");
        if (exc != null) {
            writeExceptionInfo(exc, err, false, request);
        }
        err.println("</pre>");
        // The identity check keeps an exception that names itself as its cause from being printed
        // twice.
        if (exc != null && exc.getCause() != null && exc.getCause() != exc) {
            Throwable nestedThr = exc.getCause();
            if (nestedThr != null) {
                err.println(resourceBundle.getString("NestedExceptionInfo.txt"));
                // Besides appearing in the page, the nested stack trace is also printed to
                // standard error.
                nestedThr.printStackTrace();
                err.println("<pre>");
                writeExceptionInfo(nestedThr, err, true, request);
                err.println("</pre>");
            }
        }
        err.println("</textarea></form>");
        return sw.toString();
    }
}
