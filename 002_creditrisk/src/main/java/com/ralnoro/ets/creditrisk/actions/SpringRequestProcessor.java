/*
 * Struts request processor that, the first time it creates an action of a mapping's type, sets
 * that action's properties by name from the beans of the web application's root Spring context.
 * Actions taken from the Struts cache on later requests are returned as they are, without being
 * wired again.
 */
package com.ralnoro.ets.creditrisk.actions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RequestProcessor;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Request processor that hands the beans of the Spring root context to the setters of the actions it creates
 * (e.g. ViewReportPackageAction.setWorkflowService).
 */
public class SpringRequestProcessor extends RequestProcessor {

	protected Action processActionCreate(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping)
			throws IOException {
		boolean created;
		synchronized (actions) {
			// True only when no instance of this action class is cached yet, so the wiring runs
			// once per class. The check uses the same actions lock as the superclass.
			created = !actions.containsKey(mapping.getType());
		}
		Action action = super.processActionCreate(request, response, mapping);
		if (created && action != null) {
			// Throws IllegalStateException when there is no root context. With the dependency
			// check off, properties that have no bean of the same name stay unset.
			WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext())
					.getAutowireCapableBeanFactory()
					.autowireBeanProperties(action, AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);
		}
		return action;
	}
}
