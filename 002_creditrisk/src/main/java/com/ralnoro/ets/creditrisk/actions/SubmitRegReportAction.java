/*
 * Routes a regulatory report request to one of three views by its key parameter, after the base
 * action's execute has run and may have ended the request as a release. For submitRegReport, the
 * comma-separated reptype value is split and stored as the request attribute selectedReportsList
 * for the next view.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.CreditRiskSession;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SubmitRegReportAction extends BaseCreditRiskAction {

	private static Logger log = Logger.getLogger(BuildTreeAction.class);

	@Override
	protected void release(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("release called: " + getClass().getName());
		}
		request.getSession();
		CreditRiskSession.getFrom(request);

	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log.debug("< execute()");
		ActionForward forwardSuper = super.execute(mapping, form, request,
				response);
		// When the base class marks the request as a release, its forward is returned unchanged
		// and no key is read.
		if (isRelease(request)) {
			return forwardSuper;
		}

		String key = request.getParameter("key");

		ActionForward forward = null;

		if (key != null) {
			if (key.equals("submitRegReport")) {
				String selectedReports = request.getParameter("reptype");
				// StringTokenizer skips empty tokens, so "A,,B," yields [A, B]. The reptype
				// parameter must be present, since a null string fails in the constructor.
				StringTokenizer st = new StringTokenizer(selectedReports, ",");
				List<String> selRepList = new ArrayList<String>();
				while (st.hasMoreTokens()) {

					selRepList.add(st.nextToken());
				}
				request.setAttribute("selectedReportsList", selRepList);
				forward = mapping.findForward("viewSubRegReport");
			} else if (key.equals("generateXLSReport")) {
				forward = mapping.findForward("viewXLSReport");
			} else if (key.equals("editDataSet")) {
				forward = mapping.findForward("editDataSet");
			}

		}
		// A missing or unknown key leaves forward null, which Struts treats as the response
		// already being handled.
		return forward;

	}
}
