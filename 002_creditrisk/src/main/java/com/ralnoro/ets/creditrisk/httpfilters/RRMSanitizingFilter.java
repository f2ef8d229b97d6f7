/*
 * Screens each request for suspect input and answers 403 Forbidden on the first hit, without
 * calling the rest of the chain. It checks the parameter values and, when there is no query
 * string, the request URI. doFilter calls validateParameters twice. The first pass routes each
 * value through xssAttackFound, which checks keywords, then checkHexCode, then checkHtmlCode. The
 * second pass routes each value through sqlInjectionFound. Requests whose URL contains
 * SelectorServlet or renderdataset.do skip every check and go straight down the chain.
 */
package com.ralnoro.ets.creditrisk.httpfilters;

import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Input parameter sanitization filter. If there are any XSS attack or Sql-injection attack then this
 * filter will return HTTP response with status "403 Forbidden".
 */
public class RRMSanitizingFilter extends HttpFilter {

	private static Logger log = Logger.getLogger(RRMSanitizingFilter.class);

	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		log.debug("RRMSanitizingFilter.doFilter() START");
		StringBuffer requestUrl = request.getRequestURL();
		String queryStr = request.getQueryString();
		boolean isErrorOccured = false;
		// indexOf is case-sensitive, so a URL with "selectorservlet" in lowercase is still
		// checked. If getRequestURL returned null, both flags are false and the request is passed
		// on unchecked.
		boolean selectServletNotPresent = requestUrl != null && requestUrl.indexOf("SelectorServlet") == -1;
		boolean renderDataSetNotpresent = requestUrl != null && requestUrl.indexOf("renderdataset.do") == -1;

		if (selectServletNotPresent && renderDataSetNotpresent) {
			// The raw URI is scanned only when there is no query string; with a query string, only
			// the decoded parameters below are examined.
			if (queryStr != null) {
				requestUrl.append("?").append(queryStr);
			}
			else {
				String requestUri = request.getRequestURI();
				isErrorOccured = checkHexCode(requestUri);
				if (!isErrorOccured) {
					isErrorOccured = checkHtmlCode(requestUri);
				}
			}
			// XSS pass: a value such as "a+b" fails here through checkHtmlCode, which also skips
			// the SQL pass.
			if (!isErrorOccured && !validateParameters(request, true)) {
				isErrorOccured = true;
			}
			// SQL pass, reached only when the XSS pass found nothing.
			if (!isErrorOccured && !validateParameters(request, false)) {
				request.setAttribute("ERROR_MSG", "Security Issue occured of SQL injection.");
				isErrorOccured = true;
			}
		}

		// Blocked requests get the 403 from sendError and never reach chain.doFilter, so no later
		// filter or servlet sees them.
		if (isErrorOccured) {
			log.error("RRMSanitizingFilter.doFilter()An attempt is made to breach the Security");
			request.setAttribute("ERROR_MSG", "An attempt is made to breach the Security.");
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "An attempt is made to breach the Security.");
		}
		else {
			chain.doFilter(request, response);
		}
		log.debug("RRMSanitizingFilter.doFilter() END");
	}

	/**
	 * Returns false at the first parameter that trips the chosen check and true when there are
	 * none. getParameter yields only the first value of a multi-valued parameter, so later values
	 * are never inspected.
	 */
	private boolean validateParameters(HttpServletRequest request, boolean checkForXSSorInjection) {
		log.debug("RRMSanitizingFilter.validateParameters() START");
		boolean isValidRequest = true;
		Enumeration<String> params = request.getParameterNames();
		while (params.hasMoreElements()) {
			String paramName = params.nextElement();
			String paramValue = request.getParameter(paramName);
			boolean searchReservedChars = checkForXSSorInjection ? xssAttackFound(paramValue) : sqlInjectionFound(
					paramValue, paramName);
			if (searchReservedChars) {
				isValidRequest = false;
				break;
			}
		}
		return isValidRequest;
	}

	/**
	 * Each pattern is compiled case-insensitively and tested with matches(), so it must match the
	 * whole lowercased value, not just a part of it. The first pattern that matches returns true,
	 * and later patterns are not tried.
	 */
	private boolean sqlInjectionFound(String paramValue, String paramName) {
		log.debug("RRMSanitizingFilter.sqlInjectionFound() START");

		boolean reservedCharsFound = false;
		paramValue = paramValue.toLowerCase();
		Pattern sqlInjetionPattern = null;
		Matcher matcher = null;
		String sqlInjetionPatternRegX = "/(\\%27)|(\\')|(\\-\\-)|(\\%23)|(#)/ix";
		sqlInjetionPattern = Pattern.compile(sqlInjetionPatternRegX, Pattern.CASE_INSENSITIVE);
		matcher = sqlInjetionPattern.matcher(paramValue);
		if (matcher.matches()) {
			log.error("RRMSanitizingFilter.sqlInjectionFound() Sql injection found attack found");
			reservedCharsFound = true;
			return reservedCharsFound;
		}
		sqlInjetionPatternRegX = "/((\\%3D)|(=))[^\\n]*((\\%27)|(')|(\\-\\-)|(\\%3B)|(;))/i";
		sqlInjetionPattern = Pattern.compile(sqlInjetionPatternRegX, Pattern.CASE_INSENSITIVE);
		matcher = sqlInjetionPattern.matcher(paramValue);
		if (matcher.matches()) {
			log.error("RRMSanitizingFilter.sqlInjectionFound() Sql injection found attack found");
			reservedCharsFound = true;
			return reservedCharsFound;
		}
		sqlInjetionPatternRegX = "/\\w*((\\%27)|(\\'))((\\%6F)|o|(\\%4F))((\\%72)|r|(\\%52))/ix";
		sqlInjetionPattern = Pattern.compile(sqlInjetionPatternRegX, Pattern.CASE_INSENSITIVE);
		matcher = sqlInjetionPattern.matcher(paramValue);
		if (matcher.matches()) {
			log.error("RRMSanitizingFilter.searchReservedChars() Sql injection found attack found");
			reservedCharsFound = true;
			return reservedCharsFound;
		}
		sqlInjetionPatternRegX = "/((\\%27)|(\\'))union/ix";
		sqlInjetionPattern = Pattern.compile(sqlInjetionPatternRegX, Pattern.CASE_INSENSITIVE);
		matcher = sqlInjetionPattern.matcher(paramValue);
		if (matcher.matches()) {
			log.error("RRMSanitizingFilter.sqlInjectionFound() Sql injection found attack found");
			reservedCharsFound = true;
			return reservedCharsFound;
		}
		sqlInjetionPatternRegX = "/((\\%3C)|<)((\\%2F)|\\/)*[a-z0-9\\%]+((\\%3E)|>)/ix";
		sqlInjetionPattern = Pattern.compile(sqlInjetionPatternRegX, Pattern.CASE_INSENSITIVE);
		matcher = sqlInjetionPattern.matcher(paramValue);
		if (matcher.matches()) {
			log.error("RRMSanitizingFilter.sqlInjectionFound()  XSS attack found");
			reservedCharsFound = true;
			return reservedCharsFound;
		}
		sqlInjetionPatternRegX = "/((\\%3C)|<)[^\n]+((\\%3E)|>)/I";
		sqlInjetionPattern = Pattern.compile(sqlInjetionPatternRegX, Pattern.CASE_INSENSITIVE);
		matcher = sqlInjetionPattern.matcher(paramValue);
		if (matcher.matches()) {
			log.error("RRMSanitizingFilter.searchReservedChars() XSS attack found");
			reservedCharsFound = true;
			return reservedCharsFound;
		}
		log.debug("RRMSanitizingFilter.searchReservedCharsForSqlInjection() END reservedCharsFound=" + reservedCharsFound);
		return reservedCharsFound;
	}

	/**
	 * Lowercasing first makes the keyword test case-blind, so "OnLoad" is caught. It also lets
	 * checkHexCode see "%2A" as "%2a". Any substring counts: "display style" is flagged because it
	 * contains "style".
	 */
	private static boolean xssAttackFound(String paramValue) {
		log.debug("RRMSanitizingFilter.xssAttackFound() START");

		boolean xssAttackFound = false;
		paramValue = paramValue.toLowerCase();
		if (paramValue.contains("script") || paramValue.contains("iframe") || paramValue.contains("javascript")
				|| paramValue.contains("onmouseover") || paramValue.contains("onload") || paramValue.contains("style")
				|| paramValue.contains("alert") || paramValue.contains("frameset")) {
			xssAttackFound = true;
			log.error("RRMSanitizingFilter.xssAttackFound() XSS attack found");
		}
		// The encoded and literal punctuation checks run only when no keyword matched, because
		// each stage short-circuits on the first hit.
		if (!xssAttackFound) {
			xssAttackFound = checkHexCode(paramValue);
		}
		if (!xssAttackFound) {
			xssAttackFound = checkHtmlCode(paramValue);
		}
		log.debug("RRMSanitizingFilter.xssAttackFound() END returning xssAttackFound=" + xssAttackFound);
		return xssAttackFound;
	}

	/**
	 * Any one of the listed characters marks the value as an attack, e.g. "x=1" because of "=" or
	 * "50%" because of "%".
	 */
	private static boolean checkHtmlCode(String paramValue) {
		log.debug("RRMSanitizingFilter.checkHtmlCode() paramValue: " + paramValue);

		boolean xssAttackFound = false;
		if (paramValue.contains("!") || paramValue.contains("#") || paramValue.contains("%") || paramValue.contains("&")
				|| paramValue.contains("\'") || paramValue.contains("(") || paramValue.contains(")")
				|| paramValue.contains("*") || paramValue.contains("+") || paramValue.contains("=")
				|| paramValue.contains("^") || paramValue.contains("`") || paramValue.contains("{")
				|| paramValue.contains("|") || paramValue.contains("}") || paramValue.contains("~")
				|| paramValue.contains("\"")) {
			log.error("RRMSanitizingFilter.xssAttackFound() XSS attack found");
			xssAttackFound = true;
		}
		log.debug("RRMSanitizingFilter.checkHtmlCode()....END"+"xssAttackFound="+xssAttackFound);
		return xssAttackFound;
	}

	/**
	 * The escape literals are lowercase, so a value such as "%2A" matches only if the caller
	 * lowercased it first. xssAttackFound does this; the URI check in doFilter passes
	 * getRequestURI as it is.
	 */
	private static boolean checkHexCode(String paramValue) {
		log.debug("RRMSanitizingFilter.checkHexCode() paramValue: " + paramValue);

		boolean xssAttackFound = false;
		if (paramValue.contains("%21") || paramValue.contains("%22") || paramValue.contains("%23")
				|| paramValue.contains("%25") || paramValue.contains("%26") || paramValue.contains("%27")
				|| paramValue.contains("%28") || paramValue.contains("%29") || paramValue.contains("%2a")
				|| paramValue.contains("%2b") || paramValue.contains("%3d") || paramValue.contains("%3e")
				|| paramValue.contains("%5e") || paramValue.contains("%60") || paramValue.contains("%7b")
				|| paramValue.contains("%7c") || paramValue.contains("%7d") || paramValue.contains("%7e")) {
			log.error("RRMSanitizingFilter.checkHexCode() XSS attack found");
			xssAttackFound = true;
		}
		log.debug("RRMSanitizingFilter.checkHexCode()...."+"END xssAttackFound="+xssAttackFound);
		return xssAttackFound;
	}

}
