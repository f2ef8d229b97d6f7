package com.ralnoro.ets.creditrisk;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.commands.relational.BaseEditCommand;
import com.ralnoro.storage.BaseDataBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Base Struts action for credit-risk pages. It handles release requests, the edit-button submit
 * and cached per-session action providers.
 */
public abstract class BaseCreditRiskAction extends Action 
{
  public static final String RELEASE = "release";
  public static final String RELEASE_ACTION_SCRIPT = "javascript:window.location=window.location.pathname+'?release=yes'";
  public static final String EDIT_ROW_ACTION_SCRIPT = "javascript:window.location=window.location.pathname+'?row=";
  private static Logger log = Logger.getLogger(BaseCreditRiskAction.class);

  /**
   * These ticks are fields of the action instance, so "total" runs from the first timeTick on this
   * instance, not from the start of the request.
   */
  private long _initTimeTick=0, _lastTimeTick=0;

  protected void timeTick()
  {
    timeTick("");
  }

  protected void timeTick(String msg)
  {
    if ( _initTimeTick == 0 ) {
      _initTimeTick = System.currentTimeMillis();
    }
    long previous = _lastTimeTick; 
    _lastTimeTick = System.currentTimeMillis();
    double total =  (_lastTimeTick-_initTimeTick)/1000.0;
    double elapsed =  (_lastTimeTick-previous)/1000.0;
    log.debug(msg+"time since first timetick: " + total + "; time since last timetick: " + elapsed);
  }

  public ActionForward execute (ActionMapping map,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
    log.debug("com.ralnoro.ets.creditrisk.BaseCreditRiskAction.execute()...START");
    // Any request, with or without release, forwards to "viewIndex".
    boolean isRelease = isRelease(request);
    log.debug("--BaseCreditRiskAction.execute(map, form, request, response)..isRelease=" + String.valueOf(isRelease));
    if (isRelease)
    {
      release(map,form,request,response);
    }
		return map.findForward ("viewIndex");	

	}

	protected abstract void release(ActionMapping map,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	/**
	 * Parses the request to determine if an object is to be released.
	 */
	protected boolean isRelease(HttpServletRequest request)
	{
		String release = request.getParameter(RELEASE);
		// Presence alone counts, even with an empty value. RELEASE_ACTION_SCRIPT sends
		// release=yes.
		return (release != null);
	}

	protected void submit(HttpServletRequest request, CreditRiskDataBean bean) throws Exception
	{
		// Only the first matching button is handled, in the order Cancel, Delete, Insert, Commit,
		// row.
		if (request.getParameter("Cancel") != null)
		{
			bean.cancel();
		}
		else if (request.getParameter("Delete") != null)
		{
			bean.delete();
		}
		else if (request.getParameter("Insert") != null)
		{
			bean.insert();
		}
		else if (request.getParameter("Commit") != null) 
		{
			// Only Commit copies form fields into the bean, and it does so before committing.
			populate(request, bean);
			bean.commit();
		}
		else if (request.getParameter("row") != null)
		{
			// A non-numeric row throws NumberFormatException. The bean is moved to row + 1, so
			// row=0 moves to 1.
			int row = Integer.parseInt(request.getParameter("row"));
			bean.move(row + 1);
		}
		// check for errors raised by the operation above
		bean.checkErrors();
  }

	protected void populate(HttpServletRequest request, BaseDataBean bean)
	throws java.lang.Exception
	{
		// The default list is empty, so nothing is copied unless a subclass overrides it. A
		// missing parameter copies null.
		String[] formProps = getDataBeanPropertiesInForm();

		for (int i = 0; i < formProps.length; i++)
		{
			BeanUtils.copyProperty (bean,
				formProps[i],
				request.getParameter(formProps[i]));
		}
	}

	protected String[] getDataBeanPropertiesInForm ()
	{
		return new String [] {};
	}

	protected boolean isNavigation(HttpServletRequest request) throws Exception {
		log.debug("< isNavigation()");

		boolean isNav = false;
		// see if the main actions were invoked; must check this before
		//  checking for row navigating parameter
		CreditRiskSession.getFrom(request);
		HttpActionProvider actionProv = getTableActionProvider(request);
		actionProv.getExecutableCommand (request);

		// A command that is present and is not a BaseEditCommand counts as navigation, as does any
		// row parameter.
		if (( actionProv.getExecutableCommand(request) !=  null)
				&& (!(actionProv.getExecutableCommand(request) instanceof BaseEditCommand))) {
			isNav = true;
		}
		if (request.getParameter("row") != null) {
			isNav = true;
		}

		log.debug("> isNavigation()");
		return isNav;
	}

  public static String appendNameValuePairToUrl (String url, String name, String value)
  {
    // A null url becomes empty, and a null value leaves the url unchanged. For example,
    // ("a.do","x","1 2") gives "a.do?x=1+2", and adding ("y","z") then gives "a.do?x=1+2&y=z".
    if (url == null)
      url = "";
    if (value == null)
      return url;

    if (url.indexOf("?") == -1)
      url += "?";
    else
      url += "&";

    try
    {
      url += URLEncoder.encode(name, "UTF-8") + "="
      + URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Java requires UTF-8 support, so this unencoded fallback is not expected to run.
      url += name + "=" + value;
    }
    return url;
  }

	//
	//  The following methods make HttpActionProviders available for tables (a.k.a., cursors)
	//  and languages FOR USE IN THE BROWSER-SIDE JavaScript.
	//
	public HttpActionProvider getTableActionProvider (HttpServletRequest request)
	throws Exception
	{
		log.debug("< getTableActionProvider()");
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		HttpActionProvider actionProvider = null;
		//
		//  HttpActionProvider makes available the JavaScript functions that perform server-side actions.
		//
		actionProvider = (HttpActionProvider) crSession.get("tableActionProvider");
		// Created once per session. Its locale comes from the first request that needed it.
		if (actionProvider == null) {
			actionProvider = new HttpActionProvider();
			actionProvider.setLocale(request.getLocale());
			actionProvider.setName("tableActionProvider");
			crSession.put("tableActionProvider", actionProvider);
		}

		log.debug("> getTableActionProvider()");
		return actionProvider;
	}

	public HttpActionProvider getLanguageActionProvider (HttpServletRequest request)
	throws Exception
	{
		log.debug("< getLanguageActionProvider()");
		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		HttpActionProvider actionProvider = null;

		//
		//  HttpActionProvider makes available the JavaScript functions that perform server-side actions.
		//
		actionProvider = (HttpActionProvider) crSession.get("languageActionProvider");
		if (actionProvider == null) {
			actionProvider = new HttpActionProvider();
			actionProvider.setLocale(request.getLocale());

			// Only the language provider gets a controller URL. It points at languageMaint.do
			// under the context path.
			actionProvider.setControllerURL(request.getContextPath() + "/languageMaint.do");
			actionProvider.setName("languageActionProvider");
			crSession.put("languageActionProvider", actionProvider);

		}

		log.debug("> getLanguageActionProvider()");
		return actionProvider;
	}


}
