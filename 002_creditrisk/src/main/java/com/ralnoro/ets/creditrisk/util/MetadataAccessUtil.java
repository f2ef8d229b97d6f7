/*
 * Holds, in static fields, the services and properties used to reach a metadata server, and turns
 * one user's action authorizations into a UserCapabilities object. The setters must run before the
 * lookups: setEnvironmentProperties before any omr or metadata.domain getter, and
 * setInformationService before retrieveUserCapabilities. retrieveUserCapabilities connects to the
 * server as the given user and finds the software component through a separate trusted-user
 * context built from the environment properties. It then reads that component's action
 * authorizations and copies each granted flag into a capability setter. Every field is static, so
 * all callers share one configuration and one session-user map.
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class would provide the methods to access the metadata server and the related configuration.
 *
 */
public class MetadataAccessUtil {
	/**
	 * Shared by every static method here for debug, warning and error output.
	 */
	private static final Logger logger = Logger.getLogger(MetadataAccessUtil.class);
	/**
	 * Set through setInformationService; retrieveUserCapabilities calls connect on it, so it must
	 * be set first.
	 */
	private static InformationServiceInterface informationService;
	/**
	 * Source of the host, port, repository, domain and trusted-user values; while it is null,
	 * getEnvironmentProperty throws instead of returning.
	 */
	private static Properties environmentProperties;
	/**
	 * Only stored and returned by its accessor pair; no other method here reads it.
	 */
	private static WebappServicesFacadeInterface servicesFacade;
	private static Properties metaDataProperties;
	/**
	 * Only stored and returned by its accessor pair; the metadata lookups here build their own
	 * trusted context instead.
	 */
	private static UserContextInterface metadataUser;

	/**
	 * This method would retrieve the application specific actions, authorized for the given input user. The actions are mapped to the Application Components in the metadata.
	 * @param uci
	 * @return UserCapabilities
	 */
	public static UserCapabilities retrieveUserCapabilities(UserContextInterface uci) {
		
		// Stays null only if the try block throws, and in that case the method throws before the
		// list is read.
		List applicationAuthorizationList = null;
		
		
		// Both the connection and the component lookup sit in one try, so any failure reaches the
		// caller as one RuntimeException with the cause attached.
		try {
			// The connection is opened as the calling user, so the authorizations returned apply
			// to that user, not to the trusted account.
			MetadataServerInterface msi = (MetadataServerInterface)informationService.connect(uci, new ServerDef(
			 																		"Metadata", // server name
			                                                                     "omi", // protocol name
			                                                                     getMetadataHost(),
																					getMetadataPort()));
			// The software component is resolved first through getSoftwareComponent, which uses
			// the trusted context, and the result is then passed to the caller's server
			// connection.
			applicationAuthorizationList = msi.getApplicationActionsAuthorizations(
					                           getSoftwareComponent("Reg Risk Mgmt Stud MidTier 5.2", getMetadataRepository()));
			
		} catch(Exception e) {
			throw new RuntimeException("Not able to retrive user capabilities", e);
		}
		
		Iterator applicationAuthorizationListIter = applicationAuthorizationList.iterator();
		// Each flag keeps its default value unless a matching authorization sets it.
		UserCapabilities capability = new UserCapabilities();
		
		// The entries are visited in list order, and each one sets exactly one flag. If the same
		// action appears twice, the later entry's isGranted value replaces the earlier one.
		while (applicationAuthorizationListIter.hasNext()) {
			ApplicationAuthorization appAuth = (ApplicationAuthorization) applicationAuthorizationListIter.next();
			// The action identifier is parsed into an enum constant. A constant that has no case
			// below matches nothing and changes no flag, because the switch has no default branch.
			switch(CapabilityUtil.parse(appAuth.getActionIdentifier())) {
				case View_input_data: capability.setViewInputData(appAuth.isGranted()); break;
				case Edit_input_data: capability.setEditInputData(appAuth.isGranted()); break;
				case View_portfolio_data: capability.setViewPortfolioData(appAuth.isGranted()); break;
				case Edit_portfolio_data: capability.setEditPortfolioData(appAuth.isGranted()); break;
				case Apply_portfolio_filter: capability.setApplyPortfolioFilter(appAuth.isGranted()); break;
				case Start_calculation_run: capability.setStartCalculationRun(appAuth.isGranted()); break;	
				case Generate_ffiec_schedule_c: capability.setGenerateFfiecScheduleC(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_d: capability.setGenerateFfiecScheduleD(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_e: capability.setGenerateFfiecScheduleE(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_f: capability.setGenerateFfiecScheduleF(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_g: capability.setGenerateFfiecScheduleG(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_i: capability.setGenerateFfiecScheduleI(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_j: capability.setGenerateFfiecScheduleJ(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_k: capability.setGenerateFfiecScheduleK(appAuth.isGranted()); break;	
				case Generate_ffiec_schedule_l: capability.setGenerateFfiecScheduleL(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_m: capability.setGenerateFfiecScheduleM(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_n: capability.setGenerateFfiecScheduleN(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_o: capability.setGenerateFfiecScheduleO(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_a: capability.setGenerateFfiecScheduleA(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_b: capability.setGenerateFfiecScheduleB(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_hcr: capability.setGenerateFfiecScheduleHcr(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_rcr: capability.setGenerateFfiecScheduleRcr(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_r: capability.setGenerateFfiecScheduleR(appAuth.isGranted()); break;	
				case Generate_ffiec_schedule_p: capability.setGenerateFfiecScheduleP(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_q: capability.setGenerateFfiecScheduleQ(appAuth.isGranted()); break;
				case Generate_ffiec_schedule_s: capability.setGenerateFfiecScheduleS(appAuth.isGranted()); break;

				// Approve cases mirror the Generate cases above; a user may hold the Generate flag
				// for a schedule without the Approve flag, since each is set only from its own
				// entry.
				case Approve_ffiec_schedule_c: capability.setApproveFfiecScheduleC(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_d: capability.setApproveFfiecScheduleD(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_e: capability.setApproveFfiecScheduleE(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_f: capability.setApproveFfiecScheduleF(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_g: capability.setApproveFfiecScheduleG(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_i: capability.setApproveFfiecScheduleI(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_j: capability.setApproveFfiecScheduleJ(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_k: capability.setApproveFfiecScheduleK(appAuth.isGranted()); break;	
				case Approve_ffiec_schedule_l: capability.setApproveFfiecScheduleL(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_m: capability.setApproveFfiecScheduleM(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_n: capability.setApproveFfiecScheduleN(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_o: capability.setApproveFfiecScheduleO(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_a: capability.setApproveFfiecScheduleA(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_b: capability.setApproveFfiecScheduleB(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_hcr: capability.setApproveFfiecScheduleHCR(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_rcr: capability.setApproveFfiecScheduleRCR(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_r: capability.setApproveFfiecScheduleR(appAuth.isGranted()); break;	
				case Approve_ffiec_schedule_p: capability.setApproveFfiecScheduleP(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_q: capability.setApproveFfiecScheduleQ(appAuth.isGranted()); break;
				case Approve_ffiec_schedule_s: capability.setApproveFfiecScheduleS(appAuth.isGranted()); break;
				

				// Report cases follow the same pattern, one setter per action identifier, with the
				// granted value copied unchanged.
				case Generate_report_ca2:	capability.setGenerateReportCA2(appAuth.isGranted()); break;
				case Generate_report_crsa:  capability.setGenerateReportCRSA(appAuth.isGranted());	break;
				case Generate_report_crirb:     capability.setGenerateReportCRIRB(appAuth.isGranted());break;
				case Generate_report_crgbsa:    capability.setGenerateReportCRGBSA(appAuth.isGranted());break;
				case Generate_report_crgbirba:  capability.setGenerateReportCRGBIRBA(appAuth.isGranted()); break;
				case Generate_report_crgb3:		capability.setGenerateReportCRGB3(appAuth.isGranted());		break;
				case Generate_report_le1:		capability.setGenerateReportLE1(appAuth.isGranted());		break;
				case Generate_report_le2:		capability.setGenerateReportLE2(appAuth.isGranted());	    break;
				case Generate_report_le3:		capability.setGenerateReportLE3(appAuth.isGranted());		break;
				case Generate_report_le4:		capability.setGenerateReportLE4(appAuth.isGranted());	    break;
				case Generate_report_le5:		capability.setGenerateReportLE5(appAuth.isGranted());	    break;
				case Generate_report_lelimits: capability.setGenerateReportLELIMITS(appAuth.isGranted());	break;
				case Generate_report_cva: 	capability.setGenerateReportCVA(appAuth.isGranted()); 		break;
				case Generate_report_creqirb: capability.setGenerateReportCREQIRB(appAuth.isGranted());   break;
				case Generate_report_crsecsa: capability.setGenerateReportCRSECSA(appAuth.isGranted());   break;
				case Generate_report_crsecirb: capability.setGenerateReportCRSECIRB(appAuth.isGranted()); break;
				case Generate_report_crsecdetails: capability.setGenerateReportCRSECDETAILS(appAuth.isGranted());	break;
				case Generate_report_lr2: 	capability.setGenerateReportLR2(appAuth.isGranted());		break;
				case Generate_report_lr4: 	capability.setGenerateReportLR4(appAuth.isGranted());		break;

				
				case Approve_report_ca2:	capability.setApproveReportCA2(appAuth.isGranted());		break;
				case Approve_report_crsa: 	capability.setApproveReportCRSA(appAuth.isGranted());		break;
				case Approve_report_crirb: 		capability.setApproveReportCRIRB(appAuth.isGranted());		break;
				case Approve_report_crgbsa: 	capability.setApproveReportCRGBSA(appAuth.isGranted());		break;
				case Approve_report_crgbirba:   capability.setApproveReportCRGBIRBA(appAuth.isGranted());   break;
				case Approve_report_crgb3: 		capability.setApproveReportCRGB3(appAuth.isGranted());		break;
				case Approve_report_le1: 		capability.setApproveReportLE1(appAuth.isGranted());		break;
				case Approve_report_le2: 		capability.setApproveReportLE2(appAuth.isGranted());		break;
				case Approve_report_le3: 		capability.setApproveReportLE3(appAuth.isGranted());		break;
				case Approve_report_le4: 		capability.setApproveReportLE4(appAuth.isGranted());		break;
				case Approve_report_le5: 		capability.setApproveReportLE5(appAuth.isGranted());		break;
				case Approve_report_lelimits: 	capability.setApproveReportLELIMITS(appAuth.isGranted());	break;
				case Approve_report_cva: 		capability.setApproveReportCVA(appAuth.isGranted());		break;
				case Approve_report_creqirb: 	capability.setApproveReportCREQIRB(appAuth.isGranted());	break;
				case Approve_report_crsecsa: 	capability.setApproveReportCRSECSA(appAuth.isGranted());    break;
				case Approve_report_crsecirb: 	capability.setApproveReportCRSECIRB(appAuth.isGranted());	break;
				case Approve_report_crsecdetails: capability.setApproveReportCRSECDETAILS(appAuth.isGranted());	break;
				case Approve_report_lr2: 		capability.setApproveReportLR2(appAuth.isGranted());		break;
				case Approve_report_lr4: 		capability.setApproveReportLR4(appAuth.isGranted());		break;
					
				// The remaining cases cover submit, edit, audit and file actions that do not
				// belong to a schedule or a report group.
				case Submit_ffiec_schedule_a: capability.setSubmitFfiecScheduleA(appAuth.isGranted()); break;
				case Submit_ffiec_schedule_b: capability.setSubmitFfiecScheduleB(appAuth.isGranted()); break;					
				case Submit_regulatory_reports: capability.setSubmitRegulatoryReports(appAuth.isGranted()); break;
				case Edit_mdrm_data: capability.setEditMdrmData(appAuth.isGranted()); break;
				case Edit_reportmart_data: capability.setEditReportmartData(appAuth.isGranted()); break;
				case View_audit_trail: capability.setViewAuditTrail(appAuth.isGranted()); break;
				case Generate_mdrm_file: capability.setGenerateMdrmFile(appAuth.isGranted()); break;
			
			}
			
		}
		
		// The result reflects only the authorizations the server returned. An empty list gives a
		// capability object with every flag at its default.
		return capability;
	}
	
	/** This interface would allow obtaining or removing information about objects in a set of metadata servers.
	 *  
	 * @return InformationServiceInterface: informationService
	 */
	public static InformationServiceInterface getInformationService() {
		// Returns null until setInformationService has been called.
		return informationService;
	}

	public static void setInformationService(
			InformationServiceInterface informationService) {
		MetadataAccessUtil.informationService = informationService;
	}
	
	/**
	 * Returns the metadata user context.
	 * 
	 * @return UserContextInterface : metadataUser
	 */
	public static UserContextInterface getMetadataUser() {
		return metadataUser;
	}

	public static void setMetadataUser(UserContextInterface metadataUser) {
		MetadataAccessUtil.metadataUser = metadataUser;
	}

	/**
	 * This method would retrieve the SoftwareComponentInterface based on the Software Component Name and the Repository from which the 
	 * retrieval is sought.
	 * 
	 * @param softwareCompName
	 *            A <code>String</code> value representing the Software Component Name.
	 * @param repos
	 *            A <code>String</code> value representing the metadata repository.
	 * @return SoftwareComponentInterface
	 * @throws Exception
	 */
	public static SoftwareComponentInterface getSoftwareComponent(String softwareCompName, String repos) throws Exception {
		// The filter matches on the component's Name attribute against the given name, and the
		// type restricts the search to SoftwareComponent objects.
		Filter filter = new Filter();
		FilterComponent fc1 = new FilterComponent("Name",
			                                      0,
			                                      softwareCompName);
		filter.setFilterComponent(fc1);
		filter.setType("SoftwareComponent");

		// The guard skips the string concatenation when debug output is off.
		if (logger.isDebugEnabled()) {
			logger.debug("Software Component Name : " + softwareCompName);
			logger.debug("Repository : " + repos);
		}

		// The search runs under the trusted account rather than the caller's context. If
		// getSASTrustUserContext returns null, the getRepository call below fails, and
		// retrieveUserCapabilities reports that as its wrapped RuntimeException.
		UserContextInterface uci = getSASTrustUserContext();
		RepositoryInterface ri = uci.getRepository(repos);
		List<SoftwareComponentInterface> comps = ri.search(filter);
		// A null or empty search result gives null. When several components share the name, only
		// the first in the returned order is used.
		if (comps != null && !comps.isEmpty()) {
			SoftwareComponentInterface sc = comps.get(0);
			return sc;
		} else
			return null;
	}
    
    /**
	 * Utility method to obtain the trusted user context
	 * 
	 * @return uci : UserContextInterface
	 */
	public static UserContextInterface getSASTrustUserContext() {
		// Any path that fails leaves this null, so callers get either a context with a registered
		// session or null.
		UserContextInterface uci = null;
		// Exceptions are logged and swallowed here, never thrown. For example, a wrong password or
		// a missing property leads to a null return rather than an error.
		try {
			UserServiceInterface userService = ServicesFacade.getUserService();
			// When no user service is available, uci stays null and the session step below is
			// skipped.
			if (userService != null) {
				// Each call creates a new user context from the omr_user, omr_password and
				// metadata.domain environment properties; nothing is cached between calls.
				uci = userService.newUser(getTrustedUserId(),
						                  getTrustedUserPassword(),
				                          getMetadataDomain());

			}
			SessionServiceInterface sessionService = ServicesFacade.getSessionService();
			
			// A session is registered only when both the service and the context exist. Otherwise
			// the context is dropped, so a user created without a session service still yields
			// null.
			if (sessionService != null && uci != null) {
				sessionService.newSessionContext(uci);
			} else {
				uci = null;
			}

		} catch (Exception ex) {
			logger.error(ex);
		}
		return uci;
	}
	
	/**
	 * This method would return the OMR related environment properties, to be fed to the
	 * appropriate metadata API methods for connecting to the OMR.
	 * 
	 * @return Properties: environmentProperties
	 */
	public static Properties getEnvironmentProperties() {
		// Returns null until setEnvironmentProperties has been called.
		return environmentProperties;
	}
	
	public static void setEnvironmentProperties(Properties environmentProperties) {
		// The reference is stored as given, so later changes to the caller's Properties object are
		// seen by every getter here.
		MetadataAccessUtil.environmentProperties = environmentProperties;
	}

	public static String getTrustedUserId() {
		// Like the other single-key getters below, this throws if the environment properties are
		// unset, and returns null if the key is absent.
		return getEnvironmentProperty("omr_user");
	}

	public static String getTrustedUserPassword() {
		return getEnvironmentProperty("omr_password");
	}

	public static String getMetadataHost() {
		return getEnvironmentProperty("omr_host");
	}

	public static String getMetadataPort() {
		return getEnvironmentProperty("omr_port");
	}
	
	public static String getMetadataRepository() {
		return getEnvironmentProperty("omr_repository");
	}
	
	public static String getMetadataDomain() {
		return getEnvironmentProperty("metadata.domain");
	}
	
	/**
	 * Method to obtain the Environment property
	 * 
	 * @param key
	 *            A <code>String</code> value representing the key.
	 * @return String
	 */
	public static String getEnvironmentProperty(String key) {
		// An unset properties object is treated as a configuration error: the message is formatted
		// from the resource bundle with the missing key, for example omr_host.
		if (environmentProperties == null) {
			throw new RuntimeException(RbUtil.getString(Config.getRB(),
					                                    "errors.config.property.fmt",
					                                    key));
		}

		// Properties.getProperty returns null for a key that is absent, so a present but
		// incomplete configuration does not throw here.
		return environmentProperties.getProperty(key);
	}
	
	/**
	 * This method would provide the means to obtain the SAS web applications Services Facade.
	 * 
	 * @return WebappServicesFacadeInterface 
	 */
	public static WebappServicesFacadeInterface getServiceFacade() {
		// Returns null until setServiceFacade is called; getSASTrustUserContext uses the static
		// ServicesFacade class, not this field.
		return servicesFacade;
	}

	/**
	 * This method would provide the means to set the SAS web applications Services Facade.
	 * 
	 * @param serviceFacade 
	 */
	public static void setServiceFacade(WebappServicesFacadeInterface serviceFacade) {
		MetadataAccessUtil.servicesFacade = serviceFacade;
	}
	
	/**
	 * Sets the metadata properties.
	 * 
	 * @param properties
	 *            The metadata properties.
	 */
	public static void setMetaDataProperties(Properties properties) {
		// A null value is accepted, and getMetaDataProperty then returns null for every key.
		metaDataProperties = properties;
	}

	/**
	 * Method to obtain the metadata property value
	 * 
	 * @param key
	 *            key value
	 * @return value - A <code>String</code> value representing the key value
	 */
	public static String getMetaDataProperty(String key) {

		// Unlike getEnvironmentProperty, this lookup never throws, whether the key or the
		// properties are missing.
		logger.debug("MetadataAccessUtil.getMetaDataProperty()....START key = " + key);

		String value = null;

		// Both checks are needed: a null key or unset properties skips the lookup, and value stays
		// null.
		if (null != key && null != metaDataProperties) {
			value = metaDataProperties.getProperty(key);
		}

		// A missing key, a null key and unset properties all end here with the same debug message
		// and a null result.
		if (null == value) {
			logger.debug("Value for property " + key + " does not exists in metadata ");
		}

		logger.debug("MetadataAccessUtil.getMetaDataProperty()....END");
		return value;
	}
	
	/**
	 * Created eagerly and shared by every caller of the class. The reference can be replaced
	 * through setSessionUser.
	 */
	private static Map<String, String> sessionUser = new HashMap<String, String>();

	/**
	 * @return the sessionUser
	 */
	public static Map<String, String> getSessionUser() {
		// Handles a null passed to setSessionUser: the next read replaces it with a new empty map,
		// so this getter never returns null.
		if (sessionUser == null) {
			sessionUser = new HashMap<String, String>();
					
		}
		return sessionUser;
	}

	/**
	 * @param sessionUser
	 *            the sessionUser to set
	 */
	public static void setSessionUser(Map<String, String> sessionUser) {

		// The caller's map is stored by reference and not copied, so later changes by the caller
		// are visible through getSessionUser.
		MetadataAccessUtil.sessionUser = sessionUser;

		Set<?> entrySet = MetadataAccessUtil.sessionUser.entrySet();

		// Every entry, key and value, is written to the log at warn level each time the map is
		// replaced.
		for (java.util.Iterator<?> iter = entrySet.iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
			logger.warn("MetadataAccessUtil.setSessionUser()....key is=" + entry.getKey() + " and value is "
					+ entry.getValue());

		}
	}
}
