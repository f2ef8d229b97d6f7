/*
 * Struts action that keeps, per HTTP session, an action provider and a repository file selector
 * whose select-file action opens the Visual Data Explorer servlet in a new browser window. After
 * the base action finishes session setup, the provider is read from the session: it is created on
 * the first request and, on later requests, handles the command the request carries. The selector
 * is built only while its session attribute is empty, from the logged-in user's chosen repository.
 * The user's session context and a query metadata service go into session attributes whose names
 * the select-file action carries. Later requests reuse both objects from the session.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataService;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.remotefileselector2.html.InformationServicesSelector;
import com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesNavigationModel;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action creates the informationSelector from the repository interface and action provider
 * used to view result maps.
 */
public class VisualDataExplorerAction extends BaseCreditRiskAction {
   static Logger log = Logger.getLogger(VisualDataExplorerAction.class);

   // session attribute names for the action provider and information selector
   private final static String ACTION_PROVIDER = "sas_actionProvider_informationServices";
   /**
    * Session attribute that holds the user's session context; the select-file action receives this
    * name, not the object.
    */
   private final static String SESSION_CONTEXT = "sas_sessionContext";
   /**
    * Session attribute that holds the query metadata service; like the context, only its name is
    * passed to the select-file action.
    */
   private final static String IQ_SERVICE_NAME = "sas_IQServiceName";
   /**
    * Relative URL base for the select-file action, so the chosen file is opened by that servlet.
    */
   private final static String VISUAL_DATA_EXPLORER_SERVLET = "VisualDataExplorerServlet";
   /**
    * Session attribute that holds the fully configured selector; while it is absent the selector
    * is rebuilt on the next request.
    */
   private final static String INFORMATION_SELECTOR = "sas_informationSelector";

   /* (non-Javadoc)
    * @see com.ralnoro.ets.creditrisk.BaseCreditRiskAction#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
    */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   public ActionForward execute(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
         throws Exception {
      
      // call super to finish part of the session initialization
      ActionForward forwardSuper = super.execute(mapping, form, request, response);

      // if this session is in release, then get out of here
      if (isRelease(request))
         return forwardSuper;

      ActionForward forward = null;

      // set the forward to the designated location
      forward = mapping.findForward("visualDataExplorer");
      // With no "visualDataExplorer" forward in the mapping, the action falls back to the forward
      // the base action returned.
      if (forward == null) {
         log.debug("forward is null, using default instead.");
         forward = forwardSuper;
      }

      log.debug("forward is " + forward);

      // getSession() creates a session if none exists, so the attributes below always have
      // somewhere to live.
      HttpSession session = request.getSession();

      CreditRiskSession crSession = CreditRiskSession.getFrom(request);

      // extract the InformationServicesActionProvider from the session
      HttpActionProvider sas_actionProvider = null;
      sas_actionProvider = (HttpActionProvider) session.getAttribute(ACTION_PROVIDER);
      if (sas_actionProvider == null) {
         log.debug("action provider is null, creating it");

         sas_actionProvider = new HttpActionProvider();
         sas_actionProvider.setLocale(request.getLocale());
         // The controller URL is this request's URL without the query string, so commands the
         // provider generates come back to this action.
         sas_actionProvider.setControllerURL(request.getRequestURL().toString());
         sas_actionProvider.setName(ACTION_PROVIDER);
         // add the action provider to the session for reuse
         session.setAttribute(ACTION_PROVIDER, sas_actionProvider);
      }
      else {
         log.debug("executing action provider command");
         // Only requests after the first are dispatched here; the request that creates the
         // provider runs no command, and any command output goes to the response writer.
         sas_actionProvider.executeCommand(request, response, response.getWriter());
      }

      // extract the selector from the session
      InformationServicesSelector sas_informationSelector = null;
      sas_informationSelector = (InformationServicesSelector) session.getAttribute(INFORMATION_SELECTOR);
      if (sas_informationSelector == null) {
         log.debug("information selector is null, creating it");

         // get the repository interface
         com.ralnoro.ets.creditrisk.SecurityManager securityManager = crSession.getSecurityManager();
         UserContextInterface userContext = securityManager.getLoggedInUser();
         log.debug("userContext is " + userContext);

         // pick the repository named by the omr_repository setting (the last one if none matches)
         List repos = userContext.getRepositories();
         log.debug("repos is " + repos);
         RepositoryInterface reposInt = null;
         // When the user has no repositories the loop body never runs, reposInt stays null and the
         // selector is built with a null repository.
         for (Iterator iterator = repos.iterator(); iterator.hasNext();) {
            reposInt = (RepositoryInterface) iterator.next();
            // The configured name is read again on each pass and compared ignoring case, so
            // "Foundation" matches "FOUNDATION".
            if (Config.get("omr_repository").equalsIgnoreCase(reposInt.getISName())) {
               break;
            }
         }

         log.debug("reposInt is " + reposInt);
         // Logs every repository with its class, which helps when no name matched and the last
         // entry was taken.
         for (int i = 0; i < repos.size(); i++) {
            log.debug("repos " + i + " is " + repos.get(i).getClass().getName() + ", " + repos.get(i));
         }

         sas_informationSelector = new InformationServicesSelector(reposInt, null, request.getLocale());
         sas_informationSelector.setActionProvider(sas_actionProvider);

         // file selection opens the Visual Data Explorer servlet in a new window
         HttpAction action = (HttpAction) sas_actionProvider.getDefaultAction("REMOTE_FILE_SELECTOR2_COMPOSITE_SUPPORT", "DATA_CELL_AREA",
               "SELECT_FILE_ACTION");
         // The provider's default select-file action is changed in place, so the new URL base and
         // "_blank" target apply to every later file selection in this session.
         action.setURLBase(VISUAL_DATA_EXPLORER_SERVLET);
         action.putValue("Target", "_blank");
         session.setAttribute(SESSION_CONTEXT, userContext.getSessionContext());

         // The action is given the attribute name, not the context, so the servlet looks the
         // context up in the session itself.
         action.setAttribute("SESSIONCONTEXTNAME", SESSION_CONTEXT);

         // metadata service used by the IQ servlet, stored in the session
         IntelligentQueryMetadataService queryService = (IntelligentQueryMetadataService) IntelligentQueryMetadataServiceFactory.newService();
         // A new metadata service is created each time the selector is built and replaces any
         // service stored earlier.
         session.setAttribute(IQ_SERVICE_NAME, queryService);

         action.setAttribute("IQSERVICENAME", IQ_SERVICE_NAME);

         // set the folder the info_selector should open on
         if (sas_informationSelector.getModel() != null) {
            String initialFolder = Config.get("criskm.result.map.initial.folder", false);
            // A missing, empty or whitespace-only folder setting leaves the selector at its
            // default location.
            if (initialFolder != null && !initialFolder.trim().equals("")) {
               sas_informationSelector.getModel().setLocation(initialFolder);
            }
            
            // set the filtering for information selector
            if (sas_informationSelector.getModel() instanceof InformationServicesNavigationModel) {
               // The list read for this prefix becomes the navigation model's filter values; the
               // filter is applied only when the model is that navigation type.
               List filterList = Config.getStartsWith("criskm.result.map.filter.allow");
               ((InformationServicesNavigationModel)sas_informationSelector.getModel()).setFilterValues(filterList);
            }
            
         }

         // The selector is stored only after it is fully configured, so a later request never sees
         // a half-built one.
         session.setAttribute(INFORMATION_SELECTOR, sas_informationSelector);
         return forward;
      }

      return forward;
   }

   /**
    * Only logs; the provider and selector stay in the session after release.
    */
   protected void release(ActionMapping map, ActionForm form,
                          HttpServletRequest request, HttpServletResponse response)
         throws Exception {
      if (log.isDebugEnabled()) {
         log.debug("release called: " + this.getClass().getName());
      }
   }

}
