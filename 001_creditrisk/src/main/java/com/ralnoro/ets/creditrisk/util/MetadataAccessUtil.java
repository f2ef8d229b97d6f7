/*
 * Builds a user's capability flags from the metadata server's application action authorizations.
 * The information service, environment properties and services facade are static fields shared by
 * all callers, and they must be set through their setters before any lookup. The environment
 * properties supply the metadata host, port, repository, trusted-user credentials and domain.
 * retrieveUserCapabilities connects as the given user and finds the software component under a
 * trusted user context. It then fetches the authorizations for that component and turns each
 * action identifier into a setter call on a UserCapabilities object.
 */
package com.ralnoro.ets.creditrisk.util;

import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerDef;
import com.ralnoro.services.information.metadata.SoftwareComponentInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.services.webapp.ServicesFacade;
import com.ralnoro.svcs.webapp.servlet.WebappServicesFacadeInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetadataAccessUtil
{
  private static final Log logger = LogFactory.getLog(MetadataAccessUtil.class);

  /**
   * Must be set before retrieveUserCapabilities is called, because the connect call goes through
   * it.
   */
  private static InformationServiceInterface informationService;

  /**
   * Source of every metadata setting read by getEnvironmentProperty; while it is null, every such
   * read throws.
   */
  private static Properties environmentProperties;

  private static WebappServicesFacadeInterface servicesFacade;

  /**
   * Any failure while connecting or fetching authorizations comes out as an unchecked
   * RuntimeException. Flags with no matching authorization keep the values the new
   * UserCapabilities object started with.
   */
  public static UserCapabilities retrieveUserCapabilities(UserContextInterface uci)
  {
    List applicationAuthorizationList = null;
    try {
      // The connection uses the caller's own user context, so the authorizations returned are for
      // that user.
      MetadataServerInterface msi = (MetadataServerInterface)informationService.connect(uci, new ServerDef("Metadata", "omi", getMetadataHost(), getMetadataPort()));

      // The component is looked up by a fixed name in the configured repository. A component
      // lookup that finds nothing passes null here.
      applicationAuthorizationList = msi.getApplicationActionsAuthorizations(getSoftwareComponent("Credit Risk Studio Mid-Tier 4.8", getMetadataRepository()));
    }
    catch (Exception e)
    {
      // This wraps checked exceptions from the connect and lookup calls, so the method can stay
      // free of a throws clause.
      throw new RuntimeException("Not able to retrive user capabilities", e);
    }
    Iterator applicationAuthorizationListIter = applicationAuthorizationList.iterator();
    // A single result object is filled in place as the loop goes through each authorization.
    UserCapabilities capability = new UserCapabilities();
    while (applicationAuthorizationListIter.hasNext()) {
      ApplicationAuthorization appAuth = (ApplicationAuthorization)applicationAuthorizationListIter.next();

      // Unknown identifiers come back as null from the parser.
      Capability parsed = CapabilityUtil.parse(appAuth.getActionIdentifier());
      // unknown action identifiers are already logged by the parser; skip them
      if (parsed == null) {
        continue;
      }
      // Each case copies the granted flag into the matching setter. If the list holds the same
      // identifier twice, the later entry's setter call is the last one made.
      switch (parsed) {
      case View_input_data:
        capability.setViewInputData(appAuth.isGranted()); break;
      case Edit_input_data:
        capability.setEditInputData(appAuth.isGranted()); break;
      case View_portfolio_data:
        capability.setViewPortfolioData(appAuth.isGranted()); break;
      case Edit_portfolio_data:
        capability.setEditPortfolioData(appAuth.isGranted()); break;
      case Apply_portfolio_filter:
        capability.setApplyPortfolioFilter(appAuth.isGranted()); break;
      case Start_calculation_run:
        capability.setStartCalculationRun(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_c:
        capability.setGenerateFfiecScheduleC(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_d:
        capability.setGenerateFfiecScheduleD(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_e:
        capability.setGenerateFfiecScheduleE(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_f:
        capability.setGenerateFfiecScheduleF(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_g:
        capability.setGenerateFfiecScheduleG(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_h:
        capability.setGenerateFfiecScheduleH(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_i:
        capability.setGenerateFfiecScheduleI(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_j:
        capability.setGenerateFfiecScheduleJ(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_k:
        capability.setGenerateFfiecScheduleK(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_l:
        capability.setGenerateFfiecScheduleL(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_m:
        capability.setGenerateFfiecScheduleM(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_n:
        capability.setGenerateFfiecScheduleN(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_o:
        capability.setGenerateFfiecScheduleO(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_a:
        capability.setGenerateFfiecScheduleA(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_b:
        capability.setGenerateFfiecScheduleB(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_hcr:
        capability.setGenerateFfiecScheduleHcr(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_rcr:
        capability.setGenerateFfiecScheduleRcr(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_r:
        capability.setGenerateFfiecScheduleR(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_p:
        capability.setGenerateFfiecScheduleP(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_q:
        capability.setGenerateFfiecScheduleQ(appAuth.isGranted()); break;
      case Generate_ffiec_schedule_s:
        capability.setGenerateFfiecScheduleS(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_c:
        capability.setApproveFfiecScheduleC(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_d:
        capability.setApproveFfiecScheduleD(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_e:
        capability.setApproveFfiecScheduleE(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_f:
        capability.setApproveFfiecScheduleF(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_g:
        capability.setApproveFfiecScheduleG(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_i:
        capability.setApproveFfiecScheduleI(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_j:
        capability.setApproveFfiecScheduleJ(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_k:
        capability.setApproveFfiecScheduleK(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_l:
        capability.setApproveFfiecScheduleL(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_m:
        capability.setApproveFfiecScheduleM(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_n:
        capability.setApproveFfiecScheduleN(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_o:
        capability.setApproveFfiecScheduleO(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_a:
        capability.setApproveFfiecScheduleA(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_b:
        capability.setApproveFfiecScheduleB(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_hcr:
        capability.setApproveFfiecScheduleHCR(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_rcr:
        capability.setApproveFfiecScheduleRCR(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_r:
        capability.setApproveFfiecScheduleR(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_p:
        capability.setApproveFfiecScheduleP(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_q:
        capability.setApproveFfiecScheduleQ(appAuth.isGranted()); break;
      case Approve_ffiec_schedule_s:
        capability.setApproveFfiecScheduleS(appAuth.isGranted()); break;
      case Submit_ffiec_schedule_a:
        capability.setSubmitFfiecScheduleA(appAuth.isGranted()); break;
      case Submit_ffiec_schedule_b:
        capability.setSubmitFfiecScheduleB(appAuth.isGranted()); break;
      case Submit_regulatory_reports:
        capability.setSubmitRegulatoryReports(appAuth.isGranted()); break;
      case Edit_mdrm_data:
        capability.setEditMdrmData(appAuth.isGranted()); break;
      case Edit_reportmart_data:
        capability.setEditReportmartData(appAuth.isGranted()); break;
      case View_audit_trail:
        capability.setViewAuditTrail(appAuth.isGranted()); break;
      case Generate_mdrm_file:
        // This is the final case, so it needs no break.
        capability.setGenerateMdrmFile(appAuth.isGranted());
      }
    }

    return capability;
  }

  /**
   * The information service used by retrieveUserCapabilities to connect to the metadata server.
   */
  public static InformationServiceInterface getInformationService() {
    return informationService;
  }

  public static void setInformationService(InformationServiceInterface informationService) {
    MetadataAccessUtil.informationService = informationService;
  }

  /**
   * The search is made under the trusted user context, not the caller's. Only the first match is
   * returned, and null is returned when the search yields a null or empty list. Exceptions from
   * the repository propagate to the caller.
   */
  public static SoftwareComponentInterface getSoftwareComponent(String softwareCompName, String repos)
    throws Exception
  {
    // This builds a single-condition filter on the Name attribute, limited to objects of type
    // SoftwareComponent.
    Filter filter = new Filter();
    FilterComponent fc1 = new FilterComponent("Name", 0, softwareCompName);
    filter.setFilterComponent(fc1);
    filter.setType("SoftwareComponent");
    if (logger.isDebugEnabled()) {
      logger.debug("Software Component Name : " + softwareCompName);
      logger.debug("Repository : " + repos);
    }

    // If this returns null, the getRepository call below fails, and retrieveUserCapabilities wraps
    // that failure.
    UserContextInterface uci = getSASTrustUserContext();
    RepositoryInterface ri = uci.getRepository(repos);
    List<SoftwareComponentInterface> comps = ri.search(filter);

    if (comps != null && !comps.isEmpty())
    {
      SoftwareComponentInterface sc = comps.get(0);
      return sc; }
    return null;
  }

  /**
   * Signs in with the trusted id, password and domain from the environment properties, then opens
   * a session for that user. The result is null when the user service or session service is
   * unavailable, or when any step throws. The exception is logged, not rethrown.
   */
  public static UserContextInterface getSASTrustUserContext()
  {
    UserContextInterface uci = null;
    try {
      UserServiceInterface userService = ServicesFacade.getUserService();
      if (userService != null) {
        // Reading these three properties throws if the environment properties are unset, and the
        // catch below turns that into a logged null result.
        uci = userService.newUser(getTrustedUserId(), getTrustedUserPassword(), getMetadataDomain());
      }

      SessionServiceInterface sessionService = ServicesFacade.getSessionService();
      // A user context is kept only if a session was also created for it. Otherwise it is dropped,
      // and the method reports null.
      if ((sessionService != null) && (uci != null))
        sessionService.newSessionContext(uci);
      else
        uci = null; 
      } catch (Exception ex) {
        logger.error(ex);
    }

    return uci;
  }

  public static Properties getEnvironmentProperties() {
    return environmentProperties;
  }

  public static void setEnvironmentProperties(Properties environmentProperties) {
    MetadataAccessUtil.environmentProperties = environmentProperties;
  }

  /**
   * These six accessors read fixed keys from the environment properties. A key that is absent
   * gives null, not an exception.
   */
  public static String getTrustedUserId() {
    return getEnvironmentProperty("omr_user"); } 
  public static String getTrustedUserPassword() { return getEnvironmentProperty("omr_password"); } 
  public static String getMetadataHost() { return getEnvironmentProperty("omr_host"); } 
  public static String getMetadataPort() { return getEnvironmentProperty("omr_port"); } 
  public static String getMetadataRepository() { return getEnvironmentProperty("omr_repository"); } 
  public static String getMetadataDomain() { return getEnvironmentProperty("metadata.domain"); }

  /**
   * This throws a RuntimeException with a localized message that names the key when the properties
   * object has not been set. Once it is set, it returns the property value or null when the key is
   * absent, for example getEnvironmentProperty("omr_host") returns whatever host string was
   * configured.
   */
  public static String getEnvironmentProperty(String key) {
    if (environmentProperties == null) {
      throw new RuntimeException(RbUtil.getString(Config.getRB(), "errors.config.property.fmt", key));
    }

    return environmentProperties.getProperty(key);
  }

  /**
   * Returns whatever was last passed to setServiceFacade. The methods above reach services through
   * ServicesFacade's static accessors, not through this field.
   */
  public static WebappServicesFacadeInterface getServiceFacade() {
    return servicesFacade;
  }

  public static void setServiceFacade(WebappServicesFacadeInterface serviceFacade) {
    servicesFacade = serviceFacade;
  }
}
