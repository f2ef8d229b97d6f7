/*
 * Wraps the platform's configuration, metadata, user-session, theme, URL and system-validation
 * services behind one object. The credit-risk code uses it to read component settings, inspect the
 * logged-in user's groups and capabilities, find stored processes and build the session start-up
 * macro. Service references arrive through setters and must be set before the methods that use
 * them run, while the environment and cached metadata properties are static and so shared by every
 * instance. Group checks all start from the context's group names or identity groups, filtered by
 * exact name, by prefix or by substring of the three CreditRisk group names. Property lookups try
 * the environment first and fall back to a metadata cache filled once from the configuration
 * service, and setCRMBInitParams stores session choices on the instance that
 * getCRMBInitMacroDefinition later writes into the macro text.
 */
package com.ralnoro.ets.creditrisk.util;

import com.ralnoro.ets.creditrisk.SetupAnalyst;
import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.exception.CRMBExceptionCode;
import com.ralnoro.framework.themes.client.Theme;
import com.ralnoro.framework.themes.client.ThemeServiceInterface;
import com.ralnoro.preferences.SASProfileInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerDef;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.information.metadata.PropertySetInterface;
import com.ralnoro.services.information.metadata.SoftwareComponentInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.storedprocess.metadata.StoredProcessFilter;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.user.ProfileInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.validation.client.SASProduct;
import com.ralnoro.svcs.validation.client.SystemValidationServiceInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * A Facade class for providing a central access point to all the SAS WIP Services.
 *
 */
public class SASWIPServicesFacade
{
   private static Logger logger = Logger.getLogger(SASWIPServicesFacade.class);

   /**
    * Trusted User Context for Administrative User
    */

   private UserContextInterface trustedUserContext;
   /**
    * Environment properties like oma host and oma port
    */
   private static Properties environmentProperties;


   /**
    * Source of the logged-in user's context; every method that replaces a null user with the
    * current one ends up calling getLocalUser on this factory.
    */
   private UserSessionFactory userSessionFactory;

   /**
    * Supplies component settings and registrations; getSoftwareComponentProperties reloads it on
    * each call before reading settings.
    */
   private ConfigurationServiceInterface configurationService;


   /**
    * Information Service reference for getting applications and softwarecomponents
    * and for connecting to the SAS metadata server.
    */
   private InformationServiceInterface informationService = null;

   /**
    * Resource bundle for localization of application
    */
   private ResourceBundle resourceBundle;
   /**
    * Url generator reference
    */
   private UrlGeneratorInterface urlGenerator;
   /**
    * ThemeService reference
    */
   private ThemeServiceInterface themeService;

   /**
    * Used only by checkLicence, both for the mid-tier check and for the product lookup.
    */
   private SystemValidationServiceInterface systemValidationService;
   /**
    * Cached properties of the application software components
    */
   private static Properties metaDataProperties;



   /**
    * Inserted as usrtype in the init macro; setCRMBInitParams writes users or master here, and
    * until that runs the value is master.
    */
   private String usersLoc = "master";
   /**
    * Configuration set and regulatory context for the init macro; setCRMBInitParams overwrites
    * each one only when the session holds a non-null value, so otherwise the value this instance
    * already holds is kept.
    */
   String configSet = "CRD4";
   String regCtxt = "CRD4";



   /**
    * Returns the same context that the system-level repository lookups in this class run under.
    */
   public UserContextInterface getTrustedUserContext()
   {
      return trustedUserContext;
   }

   /**
    * 
    * @param trustedUserContext
    */
   public void setTrustedUserContext(UserContextInterface trustedUserContext)
   {
      // Must be set before getSoftwareComponentPropertiesFromRepository or checkLicence run,
      // because both take their repository context from this field.
      this.trustedUserContext = trustedUserContext;
   }

   /**
    * Static, so the value is seen by every instance; getProperty, both get methods and
    * retrieveUserCapabilities read it without a null check, so it has to be set before any of them
    * is called.
    */
   public static Properties getEnvironmentProperties()
   {
      return environmentProperties;
   }

   /**
    * 
    * @param environmentProperties
    */
   public static void setEnvironmentProperties(Properties environmentProperties)
   {
      // Replaces the environment properties for all instances at once, since the field is static.
      SASWIPServicesFacade.environmentProperties = environmentProperties;
   }

   public UserSessionFactory getUserSessionFactory()
   {
      return userSessionFactory;
   }

   /**
    * 
    * @param userSessionFactory
    */
   public void setUserSessionFactory(UserSessionFactory userSessionFactory)
   {
      this.userSessionFactory = userSessionFactory;
   }

   public ConfigurationServiceInterface getConfigurationService()
   {
      return configurationService;
   }

   /**
    * 
    * @param configurationService
    */
   public void setConfigurationService(ConfigurationServiceInterface configurationService)
   {
      this.configurationService = configurationService;
   }


   /**
    * Single point through which the repository lookup and checkLicence obtain the administrative
    * context; it hands back the injected field as it is.
    */
   private UserContextInterface getSASTrustUserContextForSystem() throws Exception
   {
      return trustedUserContext;
   }

   /**
    * Method to set the sas information service
    * @param informationService
    */
   public void setInformationService(InformationServiceInterface informationService)
   {
      // Required by retrieveUserCapabilities and getStoredProcessAtGivenPath, which both call the
      // service without a null check.
      this.informationService = informationService;
   }


   public void setUrlGenerator(UrlGeneratorInterface urlGenerator)
   {
      // Must be injected before generateUrl is used, since that method only delegates here.
      this.urlGenerator = urlGenerator;
   }

   public ThemeServiceInterface getThemeService()
   {
      return themeService;
   }

   /**
    * 
    * @param themeService
    */
   public void setThemeService(ThemeServiceInterface themeService)
   {
      // getThemeForUser reads both the list of known theme names and the theme object from this
      // service.
      this.themeService = themeService;
   }


   /**
    * Looks each named component up in the given metadata repository under the trusted context and
    * flattens every property of every property set into one map. Keys share one namespace across
    * components and sets, so a later component or set overwrites an earlier value for the same
    * name. A name that finds no component is logged and skipped, so the result can be empty but is
    * never null.
    */
   public Map<String, String> getSoftwareComponentPropertiesFromRepository(String repos, String... softwareCompNames) throws Exception
   {
      logger.debug("com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade.getSoftwareComponentPropertiesFromRepository()..." + "with [repos=" + repos + ",softwareCompNames=" + softwareCompNames + "]START");
      //Map<String, String> to hold the properties of the software components
      Map<String, String> applicationProperties = new HashMap<String, String>();

      // Fetched once for the whole loop, since every lookup runs as the same system identity.
      UserContextInterface sasTrustUserContext = getSASTrustUserContextForSystem();
      SoftwareComponentInterface sc = null;
      for (String softwareCompName : softwareCompNames)
      {
         sc = null;
         sc = getSoftwareComponent(sasTrustUserContext, repos, softwareCompName);
         if (sc != null)
         {
            // A component without property sets contributes nothing and, unlike a missing
            // component, is not logged.
            List<PropertySetInterface> properties = sc.getPropertySets();
            if (properties != null)
            {
               //To fetch all the software component property names and values
               for (PropertySetInterface pi : properties)
               {
                  List<PropertyInterface> pl = pi.getSetProperties();
                  for (PropertyInterface p : pl)
                  {
                     // HashMap put replaces on duplicates: if two sets both define key k, first
                     // with 1 and then with 2, the map ends holding 2.
                     applicationProperties.put(p.getName(), p.getValue());
                  }
               }
            }
         }
         else
         {
            logger.error("=================NO/NUll Software component found for : " + softwareCompName);
         }
      }

      return applicationProperties;
   }

   /**
    * Returns the properties of the bank server software component.
    * @return
    * @throws Exception
    */
   public Map<String, String> getApplicationBNKSoftwareComponentProperties() throws Exception
   {
      // Reads the bank server component's settings through the configuration service, not through
      // the metadata repository search used by getSoftwareComponentPropertiesFromRepository.
      return getSoftwareComponentProperties("Reg Risk Mgmt Bank Srvr 5.2");
   }

   public Map<String, String> getApplicationMidTierProperties() throws Exception
   {
      // Same path as the bank server shortcut, for the mid-tier component.
      return getSoftwareComponentProperties("Reg Risk Mgmt Stud MidTier 5.2");
   }

   /**
    * This method returns the map of key-value pairs for all properties corresponding to the specified software components.
    * @param softwareCompNames
    * @return
    * @throws Exception
    */
   public Map<String, String> getSoftwareComponentProperties(String... softwareCompNames) throws Exception
   {
      logger.debug("SASWIPServicesFacade.getSoftwareComponentProperties() START");
      Map<String, String> applicationProperties = new HashMap<String, String>();
      // Reloading first means every call, including those from getMetaDataProperties and the
      // no-argument getAllApplicationGroups, reads current settings rather than what the service
      // held earlier.
      configurationService.reload();
      Properties properties = null;
      for (String softwareCompName : softwareCompNames)
      {
         logger.debug("SASWIPServicesFacade.getSoftwareComponentProperties() Reading " + softwareCompName);
         // Settings are merged in argument order, so when the mid-tier name is passed before the
         // bank server name, as getMetaDataProperties does, the bank server value wins for a key
         // both define.
         properties = configurationService.getSettings(softwareCompName);
         for (Object key : properties.keySet())
         {
            // Keys and values are cast to String, so these settings are handled as text only.
            applicationProperties.put((String)key, (String)properties.get(key));
         }
      }
      return applicationProperties;
   }

   /**
    * Searches the repository for objects of type SoftwareComponent whose Name matches the given
    * name and returns the first hit. Null comes back when the repository is not found or the
    * search returns nothing; getSoftwareComponentPropertiesFromRepository checks for that null.
    */
   public SoftwareComponentInterface getSoftwareComponent(UserContextInterface uci,String repos, String softwareCompName) throws ServiceException, RemoteException{
      Filter filter = new Filter();
      FilterComponent fc1 = new FilterComponent("Name", 0, softwareCompName);
      filter.setFilterComponent(fc1);
      filter.setType("SoftwareComponent");

      logger.debug("getSoftwareComponentProperties. Software Component Name : " + softwareCompName + " and Repository : " + repos);
      // The repository is opened under whichever context is passed in, so what the search can find
      // depends on what that identity may read.
      RepositoryInterface ri = uci.getRepository(repos);
      if (ri != null)
      {
         List<SoftwareComponentInterface> comps = ri.search(filter);
         if (comps != null && comps.size() > 0)
         {
            // When several components share the name, only the first one in search order is used.
            SoftwareComponentInterface sc = comps.get(0);
            return sc;
         }
      }

      return null;
   }


   /**
    * 
    * @param groupName
    * @return
    * @throws CRMBException
    */
   public boolean isUserInRole(String groupName, UserContextInterface user) throws CRMBException
   {
      // Returns true only when groupName exactly equals one of the names getApplicationGroups
      // returns. List.contains is case-sensitive, so a group stored as creditriskadmin is listed
      // but a request for CreditRiskAdmin still yields false.
      boolean isUserInRole = false;
      if (user == null)
      {
         try
         {
            // A null user means the current session user; a failure in that lookup is wrapped in a
            // CRMBException with the USER_EXCEPTION code instead of yielding false.
            user = getLoggedInUserContextInterface();
         }
         catch (Exception e)
         {
            logger.error("SASWIPServicesFacade.isUserInRole() exception message=" + e.getMessage());
            throw new CRMBException(CRMBExceptionCode.USER_EXCEPTION, e.getMessage());
         }
      }
      List groupList = getApplicationGroups(user);
      isUserInRole = groupList != null && groupList.contains(groupName);
      return isUserInRole;
   }

   /**
    * Returns the user context of the logged in user
    */
   public UserContextInterface getLoggedInUserContextInterface() throws Exception
   {
      // Every null-user fallback in this class ends here, so all of them depend on
      // userSessionFactory having been injected.
      return userSessionFactory.getLocalUser();
   }

   /**
    * @return String truncatedUserName
    */
   public String getTruncatedUserName()
   {
      // Returns null when the user name cannot be read. If the name is read but
      // SetupAnalyst.formatUserName throws, the unformatted name already held in the variable is
      // returned instead, and the error is logged without the exception message.
      String loggedINUserName = null;
      try
      {
         loggedINUserName = getLoggedInUserName();
         loggedINUserName = SetupAnalyst.formatUserName(loggedINUserName);
      }
      catch (Exception e)
      {
         logger.error("SASWIPServicesFacade.getTruncatedUserName()..");
      }
      logger.debug("SASWIPServicesFacade.getTruncatedUserName() END truncatedUserName=" + loggedINUserName);
      return loggedINUserName;
   }


   /**
    * Returns the logged in user name
    */
   public String getLoggedInUserName() throws Exception
   {

      String name = null;
      try
      {
         // Any failure, remote or otherwise, is logged and rethrown wrapped in a plain Exception,
         // so callers cannot catch RemoteException separately.
         UserContextInterface uci = getLoggedInUserContextInterface();
         name = uci.getName();
         logger.warn("SASWIPServicesFacade.getLoggedInUserName()" + "Loggedin name = " + name);
         return name;
      }
      catch (RemoteException e)
      {
         logger.error("com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade.getLoggedInUserName()..RemoteException" + e.getMessage());
         throw new Exception(e);
      }
      catch (Exception e)
      {
         logger.error("com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade.getLoggedInUserName()..Exception occured=" + e.getMessage());
         throw new Exception(e);
      }


   }

   /**
    * This method retrieves the user capabilities from metadata and populates the UserCapabilities object.
    * @param uci
    * @return
    */
   public UserCapabilities retrieveUserCapabilities(UserContextInterface uci) throws RemoteException, ServiceException
   {
      // omr_host and omr_port from the static environment properties address the metadata server,
      // and the connection is made under the caller's context so the authorizations returned
      // belong to that user.
      Properties metaProperties = getEnvironmentProperties();
      logger.info("SASWIPServicesFacade##################Retrieving user capabilities");
      MetadataServerInterface msi = (MetadataServerInterface)informationService.connect(uci, new ServerDef("Metadata", "omi", metaProperties.getProperty("omr_host"), metaProperties.getProperty("omr_port")));
      // Resolved through getProperty, so an environment value for the repository name overrides
      // the one in the metadata cache.
      String repositoryName = getProperty("criskmmvac.repository.name");
      logger.debug("SASWIPServicesFacade.retrieveUserCapabilities()" + "repositoryName=" + repositoryName);
      // Authorizations are those defined on the mid-tier component found in that repository under
      // the caller's context.
      List<?> applicationAuthorizationList = msi.getApplicationActionsAuthorizations(getSoftwareComponent(uci, repositoryName, "Reg Risk Mgmt Stud MidTier 5.2"));

      Iterator<?> applicationAuthorizationListIter = applicationAuthorizationList.iterator();
      // A fresh object on each call; a capability with no matching authorization keeps whatever
      // default UserCapabilities gives it.
      UserCapabilities userCapabilities = new UserCapabilities();

      while (applicationAuthorizationListIter.hasNext())
      {
         ApplicationAuthorization appAuth = (ApplicationAuthorization)applicationAuthorizationListIter.next();
         // CapabilityUtil.parse turns the action identifier into a constant, and each case copies
         // the grant state into its one matching flag. If the list holds the same action twice,
         // the later entry decides.
         switch (CapabilityUtil.parse(appAuth.getActionIdentifier()))
         {
            case View_input_data:
               userCapabilities.setViewInputData(appAuth.isGranted());
               break;
            case Edit_input_data:
               userCapabilities.setEditInputData(appAuth.isGranted());
               break;
            case View_portfolio_data:
               userCapabilities.setViewPortfolioData(appAuth.isGranted());
               break;
            case Edit_portfolio_data:
               userCapabilities.setEditPortfolioData(appAuth.isGranted());
               break;
            case Apply_portfolio_filter:
               userCapabilities.setApplyPortfolioFilter(appAuth.isGranted());
               break;
            case Start_calculation_run:
               userCapabilities.setStartCalculationRun(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_c:
               userCapabilities.setGenerateFfiecScheduleC(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_d:
               userCapabilities.setGenerateFfiecScheduleD(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_e:
               userCapabilities.setGenerateFfiecScheduleE(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_f:
               userCapabilities.setGenerateFfiecScheduleF(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_g:
               userCapabilities.setGenerateFfiecScheduleG(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_i:
               userCapabilities.setGenerateFfiecScheduleI(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_j:
               userCapabilities.setGenerateFfiecScheduleJ(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_k:
               userCapabilities.setGenerateFfiecScheduleK(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_l:
               userCapabilities.setGenerateFfiecScheduleL(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_m:
               userCapabilities.setGenerateFfiecScheduleM(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_n:
               userCapabilities.setGenerateFfiecScheduleN(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_o:
               userCapabilities.setGenerateFfiecScheduleO(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_a:
               userCapabilities.setGenerateFfiecScheduleA(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_b:
               userCapabilities.setGenerateFfiecScheduleB(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_hcr:
               userCapabilities.setGenerateFfiecScheduleHcr(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_rcr:
               userCapabilities.setGenerateFfiecScheduleRcr(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_r:
               userCapabilities.setGenerateFfiecScheduleR(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_p:
               userCapabilities.setGenerateFfiecScheduleP(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_q:
               userCapabilities.setGenerateFfiecScheduleQ(appAuth.isGranted());
               break;
            case Generate_ffiec_schedule_s:
               userCapabilities.setGenerateFfiecScheduleS(appAuth.isGranted());
               break;
            case Generate_report_ca2:
               userCapabilities.setGenerateReportCA2(appAuth.isGranted());
               break;
            case Generate_report_crsa:
               userCapabilities.setGenerateReportCRSA(appAuth.isGranted());
               break;
            case Generate_report_crirb:
               userCapabilities.setGenerateReportCRIRB(appAuth.isGranted());
               break;
            case Generate_report_crgbsa:
               userCapabilities.setGenerateReportCRGBSA(appAuth.isGranted());
               break;
            case Generate_report_crgbirba:
               userCapabilities.setGenerateReportCRGBIRBA(appAuth.isGranted());
               break;
            case Generate_report_crgb3:
               userCapabilities.setGenerateReportCRGB3(appAuth.isGranted());
               break;
            case Generate_report_le1:
               userCapabilities.setGenerateReportLE1(appAuth.isGranted());
               break;
            case Generate_report_le2:
               userCapabilities.setGenerateReportLE2(appAuth.isGranted());
               break;
            case Generate_report_le3:
               userCapabilities.setGenerateReportLE3(appAuth.isGranted());
               break;
            case Generate_report_le4:
               userCapabilities.setGenerateReportLE4(appAuth.isGranted());
               break;
            case Generate_report_le5:
               userCapabilities.setGenerateReportLE5(appAuth.isGranted());
               break;
            case Generate_report_lelimits:
               userCapabilities.setGenerateReportLELIMITS(appAuth.isGranted());
               break;
            case Generate_report_cva:
               userCapabilities.setGenerateReportCVA(appAuth.isGranted());
               break;
            case Generate_report_creqirb:
               userCapabilities.setGenerateReportCREQIRB(appAuth.isGranted());
               break;
            case Generate_report_crsecsa:
               userCapabilities.setGenerateReportCRSECSA(appAuth.isGranted());
               break;
            case Generate_report_crsecirb:
               userCapabilities.setGenerateReportCRSECIRB(appAuth.isGranted());
               break;
            case Generate_report_crsecdetails:
               userCapabilities.setGenerateReportCRSECDETAILS(appAuth.isGranted());
               break;
            case Generate_report_lr2:
               userCapabilities.setGenerateReportLR2(appAuth.isGranted());
               break;
            case Generate_report_lr4:
               userCapabilities.setGenerateReportLR4(appAuth.isGranted());
               break;
            // The FFIEC approval cases mirror the FFIEC generation cases one for one, while the
            // two Submit cases that follow cover schedules A and B only.
            case Approve_ffiec_schedule_c:
               userCapabilities.setApproveFfiecScheduleC(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_d:
               userCapabilities.setApproveFfiecScheduleD(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_e:
               userCapabilities.setApproveFfiecScheduleE(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_f:
               userCapabilities.setApproveFfiecScheduleF(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_g:
               userCapabilities.setApproveFfiecScheduleG(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_i:
               userCapabilities.setApproveFfiecScheduleI(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_j:
               userCapabilities.setApproveFfiecScheduleJ(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_k:
               userCapabilities.setApproveFfiecScheduleK(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_l:
               userCapabilities.setApproveFfiecScheduleL(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_m:
               userCapabilities.setApproveFfiecScheduleM(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_n:
               userCapabilities.setApproveFfiecScheduleN(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_o:
               userCapabilities.setApproveFfiecScheduleO(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_a:
               userCapabilities.setApproveFfiecScheduleA(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_b:
               userCapabilities.setApproveFfiecScheduleB(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_hcr:
               userCapabilities.setApproveFfiecScheduleHCR(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_rcr:
               userCapabilities.setApproveFfiecScheduleRCR(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_r:
               userCapabilities.setApproveFfiecScheduleR(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_p:
               userCapabilities.setApproveFfiecScheduleP(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_q:
               userCapabilities.setApproveFfiecScheduleQ(appAuth.isGranted());
               break;
            case Approve_ffiec_schedule_s:
               userCapabilities.setApproveFfiecScheduleS(appAuth.isGranted());
               break;
            case Submit_ffiec_schedule_a:
               userCapabilities.setSubmitFfiecScheduleA(appAuth.isGranted());
               break;
            case Submit_ffiec_schedule_b:
               userCapabilities.setSubmitFfiecScheduleB(appAuth.isGranted());
               break;
            // The report approval cases mirror the report generation cases one for one.
            case Approve_report_ca2:
               userCapabilities.setApproveReportCA2(appAuth.isGranted());
               break;
            case Approve_report_crsa:
               userCapabilities.setApproveReportCRSA(appAuth.isGranted());
               break;
            case Approve_report_crirb:
               userCapabilities.setApproveReportCRIRB(appAuth.isGranted());
               break;
            case Approve_report_crgbsa:
               userCapabilities.setApproveReportCRGBSA(appAuth.isGranted());
               break;
            case Approve_report_crgbirba:
               userCapabilities.setApproveReportCRGBIRBA(appAuth.isGranted());
               break;
            case Approve_report_crgb3:
               userCapabilities.setApproveReportCRGB3(appAuth.isGranted());
               break;
            case Approve_report_le1:
               userCapabilities.setApproveReportLE1(appAuth.isGranted());
               break;
            case Approve_report_le2:
               userCapabilities.setApproveReportLE2(appAuth.isGranted());
               break;
            case Approve_report_le3:
               userCapabilities.setApproveReportLE3(appAuth.isGranted());
               break;
            case Approve_report_le4:
               userCapabilities.setApproveReportLE4(appAuth.isGranted());
               break;
            case Approve_report_le5:
               userCapabilities.setApproveReportLE5(appAuth.isGranted());
               break;
            case Approve_report_lelimits:
               userCapabilities.setApproveReportLELIMITS(appAuth.isGranted());
               break;
            case Approve_report_cva:
               userCapabilities.setApproveReportCVA(appAuth.isGranted());
               break;
            case Approve_report_creqirb:
               userCapabilities.setApproveReportCREQIRB(appAuth.isGranted());
               break;
            case Approve_report_crsecsa:
               userCapabilities.setApproveReportCRSECSA(appAuth.isGranted());
               break;
            case Approve_report_crsecirb:
               userCapabilities.setApproveReportCRSECIRB(appAuth.isGranted());
               break;
            case Approve_report_crsecdetails:
               userCapabilities.setApproveReportCRSECDETAILS(appAuth.isGranted());
               break;
            case Approve_report_lr2:
               userCapabilities.setApproveReportLR2(appAuth.isGranted());
               break;
            case Approve_report_lr4:
               userCapabilities.setApproveReportLR4(appAuth.isGranted());
               break;
            // The remaining cases cover application-wide actions not tied to a single schedule or
            // report.
            case Submit_regulatory_reports:
               userCapabilities.setSubmitRegulatoryReports(appAuth.isGranted());
               break;
            case Edit_mdrm_data:
               userCapabilities.setEditMdrmData(appAuth.isGranted());
               break;
            case Edit_reportmart_data:
               userCapabilities.setEditReportmartData(appAuth.isGranted());
               break;
            case View_audit_trail:
               userCapabilities.setViewAuditTrail(appAuth.isGranted());
               break;
            case Generate_mdrm_file:
               userCapabilities.setGenerateMdrmFile(appAuth.isGranted());
               break;
            // Unrecognised actions are skipped without error, so an action in metadata with no
            // case here leaves every flag unchanged.
            default:
               break;
         }
      }
      return userCapabilities;
   }

   /**
    * Return SAS groups for the logged in user
    */
   private List<String> getGroups(UserContextInterface uci) throws Exception
   {
      // Raw group names from the context, unfiltered; getApplicationGroups and
      // getAllApplicationGroups both start from this list.
      if (uci == null)
      {
         uci = getLoggedInUserContextInterface();
      }
      return uci.getGroups();
   }


   /**
    * Return SAS roles for the logged in user
    */
   public List getRoles(UserContextInterface uci) throws Exception
   {
      // Falls back to the session user like getGroups, but returns roles, which none of the group
      // filters in this class use.
      if (uci == null)
      {
         uci = getLoggedInUserContextInterface();
      }
      return uci.getRoles();
   }

   /**
    * Returns a list of SAS Identity groups the given user is a member of.
    */
   public List<IdentityGroupInterface> getListOfApplicationGroupsUserMemberOf(UserContextInterface user) throws RemoteException, ServiceException
   {

      logger.debug("SASWIPServicesFacade.getListOfApplicationGroupsUserMemberOf() START");

      List allGroups = null;

      List<IdentityGroupInterface> applicationGroups = new ArrayList<IdentityGroupInterface>();

      // Unlike the other group methods, this one works from the person's identity group objects
      // rather than the context's group names, and a null user is not replaced by the session
      // user. A user with no person or no identity groups yields an empty list, never null.
      PersonInterface person = null;
      //Get a PersonInterface 
      person = (PersonInterface)user.getPerson();

      //Get the list of identity groups
      if (person != null)
      {
         allGroups = person.getIdentityGroups();
         //Keep the groups which begin with CreditRiskAdmin, CreditRiskAnalyst or CreditRiskUser
         if (allGroups != null)
         {
            IdentityGroupInterface group = null;
            Iterator iterator = allGroups.iterator();
            String groupName = null;
            // Lower-cased once, outside the loop, so each group name, also lower-cased, can be
            // compared by prefix regardless of case.
            String identityGroupCrAdmin = "CreditRiskAdmin".toLowerCase();
            String identityGroupCrAnalyst = "CreditRiskAnalyst".toLowerCase();
            String identityGroupCrUser = "CreditRiskUser".toLowerCase();

            while (iterator.hasNext())
            {
               group = (IdentityGroupInterface)iterator.next();

               groupName = group.getName().toLowerCase();
               logger.debug("SASWIPServicesFacade.getListOfApplicationGroupsUserMemberOf()." + "group name = " + groupName);
               // Prefix match: CreditRiskUser_Retail and creditriskadmin both qualify, while a
               // name that has CreditRiskUser only later in the string, such as
               // Dept_CreditRiskUser, does not.
               if (groupName.startsWith(identityGroupCrAdmin) || groupName.startsWith(identityGroupCrAnalyst) || groupName.startsWith(identityGroupCrUser))
               {
                  // The group object itself is kept, not its lower-cased name.
                  applicationGroups.add(group);
               }
            }
         }
      }
      logger.debug("SASWIPServicesFacade.getListOfApplicationGroupsUserMemberOf() END with applicationGroups=" + applicationGroups);
      return applicationGroups;
   }


   /**
    * Returns a list of SAS Identity groupNames the given user is a member of.
    */
   public List<String> getUserGroups(UserContextInterface user) throws RemoteException, ServiceException
   {
      // Returns null, not an empty list, when the context reports no groups; otherwise each group
      // object becomes text through toString. Exceptions are logged and the list as built so far,
      // possibly null, is returned.
      List<String> userGroups = null;
      try
      {
         List groups = user.getGroups();

         if (groups != null && groups.size() > 0)
         {
            userGroups = new ArrayList<String>();
         }
         for (Object obj : groups)
         {
            userGroups.add(obj.toString());
         }

      }
      catch (Exception e)
      {
         logger.error("SASWIPServicesFacade.getUserGroups() exception message=" + e.getMessage());
         e.printStackTrace();
      }
      return userGroups;
   }

   /**
    * Returns a list unique subgroupNames of Identity group the given user member of.
    */
   public List<String> getSubGroupNames()
   {
      // If the session user cannot be read, the null context is passed on and the overload makes
      // its own attempt.
      UserContextInterface uci = null;
      try
      {
         uci = getLoggedInUserContextInterface();
      }
      catch (Exception e)
      {
         logger.error("SASWIPServicesFacade.getSubGroupNames().." + e.getMessage());
      }
      return getSubGroupNames(uci);
   }

   /**
    * Returns a list unique subgroupNames of Identity group the given user member of.
    */
   public List<String> getSubGroupNames(UserContextInterface uci)
   {
      // Builds a de-duplicated list of suffixes from every group name that contains one of the
      // three CreditRisk names; a name exactly equal to one of them contributes main instead.
      // Entries keep the order in which they first appear in the group list.
      if (uci == null)
      {
         logger.error("SASWIPServicesFacade.getSubGroupNames() usercontext is null");
         try
         {
            uci = getLoggedInUserContextInterface();

         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }

      List<String> subGroups = new ArrayList<String>();

      // getAllApplicationGroups matches by substring, so suffixed names reach this loop, and it
      // returns an empty list on failure, which leaves the result empty too.
      List<String> crGroups = getAllApplicationGroups(uci);
      Iterator<String> crGroupIterator = crGroups.iterator();
      String groupName = null;
      int beginIndex = -1;

      String token = "_";
      String identityGroupCrAdmin = "CreditRiskAdmin".toLowerCase();
      String identityGroupCrAnalyst = "CreditRiskAnalyst".toLowerCase();
      String identityGroupCrUser = "CreditRiskUser".toLowerCase();

      while (crGroupIterator.hasNext())
      {
         groupName = crGroupIterator.next();
         logger.debug("SASWIPServicesFacade.getSubGroupNames()" + "groupName=" + groupName);
         // Position of the first underscore only: for CreditRiskAnalyst_Retail it is 17, so the
         // substring from 18 gives Retail, and for CreditRiskUser_EU_North the suffix from 15
         // keeps its later underscore as EU_North.
         beginIndex = groupName.indexOf(token);

         String subGroupName = null;

         //Handle the case when either admin or analyst or user is not suffixed with underscore
         if (groupName.toLowerCase().equals(identityGroupCrAdmin) || groupName.toLowerCase().equals(identityGroupCrAnalyst) || groupName.toLowerCase().equals(identityGroupCrUser))
         {
            if (!subGroups.contains("main"))
            {
               subGroups.add("main");
            }
         }
         if (beginIndex != -1)
         {
            subGroupName = groupName.substring(beginIndex + token.length());
            // The contains check keeps the list free of duplicates, so CreditRiskAdmin_Retail and
            // CreditRiskUser_Retail together yield a single Retail.
            if (!subGroups.contains(subGroupName))
            {
               subGroups.add(subGroupName);
            }
         }
      }

      return subGroups;
   }

   /**
    * This method returns a stored process object at a specified location in repository using information service.
    * @param uci
    * @param searchPathUrl
    * @return
    */
   public List<StoredProcessInterface> getStoredProcessAtGivenPath(UserContextInterface uci, PathUrl searchPathUrl)
   {
      logger.debug("SASWIPServicesFacade.getStoredProcessAtGivenPath() START");
      // Fetches every stored process visible to the context in one search and filters here, so the
      // work grows with the total number of stored processes, not with the size of the folder
      // asked for. Service and remote failures are logged and an empty or partial list is
      // returned.
      List<StoredProcessInterface> returnStoredProcessList = new ArrayList<StoredProcessInterface>();
      StoredProcessInterface metadata = null;
      try
      {
         //Search using Filter Stored process in SAS metadata
         List storedProcessList = informationService.search(uci, new StoredProcessFilter());

         //Fetch all stored processes one by one
         for (Iterator it = storedProcessList.iterator(); it.hasNext();)
         {
            Object o = it.next();
            // Null entries and objects that are not stored processes are skipped.
            if (o != null && o instanceof StoredProcessInterface)
            {
               //Return the stored process object
               metadata = (StoredProcessInterface)o;

               //Implements logic if searchPathUrl is non null
               if (searchPathUrl != null)
               {
                  logger.debug("SASWIPServicesFacade.getStoredProcessAtGivenPath()" + "criteria searchPathUrl is " + searchPathUrl);

                  // The criteria parts are read again for each candidate; once sp_path has been
                  // replaced by an empty string below, that value carries into later iterations.
                  String sp_repository = searchPathUrl.getRepository();
                  String sp_rootTree = searchPathUrl.getRootTree();
                  String sp_path = searchPathUrl.getPath();

                  logger.debug("SASWIPServicesFacade.getStoredProcessAtGivenPath()" + "criteria repository = " + sp_repository + "," + "criteria root tree = " + sp_rootTree);
                  logger.debug("SASWIPServicesFacade.getStoredProcessAtGivenPath()" + "criteria path = " + sp_path + "," + "criteria name = " + searchPathUrl.getName());
                  logger.debug("SASWIPServicesFacade.getStoredProcessAtGivenPath()" + "criteria type = " + searchPathUrl.getType());

                  String metaname = metadata.getName();
                  logger.debug("Metadata object is named " + metaname);
                  PathUrl filteredPathUrl = null;
                  String filtered_repository = null;
                  String filtered_rootTree = null;
                  String filtered_path = null;

                  // A stored process without a path is skipped with a warning instead of failing
                  // the whole search.
                  filteredPathUrl = metadata.getPathUrl();

                  //Safety net for null filteredPathUrl
                  if (filteredPathUrl == null)
                  {
                     logger.warn("Got a null path url for stored process metadata " + metaname + " - skipping this stored process.");
                     continue;
                  }

                  logger.debug("Got search result " + filteredPathUrl);

                  //Extract from search_result path Url
                  filtered_repository = filteredPathUrl.getRepository();
                  filtered_rootTree = filteredPathUrl.getRootTree();
                  filtered_path = filteredPathUrl.getPath();

                  logger.debug("search result repository = " + filtered_repository);
                  logger.debug("search result root tree = " + filtered_rootTree);
                  logger.debug("search result path = " + filtered_path);


                  //Cater for the null 'path' cases.
                  if (sp_path == null)
                  {
                     // Every string starts with the empty string, so criteria without a path
                     // select everything in the matching repository and root tree.
                     sp_path = "";
                  }
                  if (filtered_path == null)
                  {
                     filtered_path = "";
                  }

                  //Paths are equal if their repository and root tree matches from the folder specified and if the path
                  //corresponding to the object begins with the path to the folder specified.
                  if (filtered_repository.equals(sp_repository) && filtered_rootTree.equals(sp_rootTree) && filtered_path.startsWith(sp_path))
                  {
                     // Reached for any path that starts with the criteria path as plain text, so
                     // /Reports accepts /Reports/Monthly and also /ReportsArchive.
                     logger.debug("Got a match! Search result object " + filteredPathUrl + " matches criteria " + searchPathUrl);
                     returnStoredProcessList.add(metadata);
                  }
               }
               else
               {
                  //Just push metadata to the list as no filters to be applied
                  returnStoredProcessList.add(metadata);
               }
            }
         }
      }
      catch (ServiceException e)
      {
         logger.error("SASWIPServicesFacade.getStoredProcessAtGivenPath() ServiceException message=" + e.getMessage());
         e.printStackTrace();
      }
      catch (RemoteException e)
      {
         logger.error("SASWIPServicesFacade.getStoredProcessAtGivenPath() RemoteException message=" + e.getMessage());
      }
      logger.debug("SASWIPServicesFacade.getStoredProcessAtGivenPath() END returnStoredProcessList=" + returnStoredProcessList);
      return returnStoredProcessList;
   }

   /**
    * Returns the most privileged application group of the logged in user.
    * @return
    */
   public String getMostPrivilegedGroupUserMemberOf()
   {
      // Any failure, including in the session lookup, prints the stack trace and returns null, the
      // same value given for a user with no application group.
      try
      {
         UserContextInterface user = getLoggedInUserContextInterface();
         return getMostPrivilegedGroupUserMemberOf(user);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }

   }

   /**
    * @param user
    * @return
    */
   public String getMostPrivilegedGroupUserMemberOf(UserContextInterface user)
   {
      // When the session user cannot be read, user stays null and getApplicationGroups retries the
      // lookup itself.
      if (user == null)
      {
         try
         {
            user = getLoggedInUserContextInterface();
         }
         catch (Exception e)
         {
            logger.error("SASWIPServicesFacade.getMostPrivilegedGroupUserMemberOf()" + e.getMessage());
         }

      }
      String userGroupName = null;
      List groups = getApplicationGroups(user);
      // With one group its name is returned as the context spells it. With several, the canonical
      // spelling of the highest rank is returned, so groups creditriskuser and CREDITRISKANALYST
      // give CreditRiskAnalyst.
      int groupSize = groups != null ? groups.size() : 0;
      if (groupSize == 0)
      {
         logger.warn("SoftwareComponentUtil.getMostPrivilegedGroupUserMemberOf(user)..User is not associated with any group");
      }
      //If user is member of only one group
      else if (groupSize == 1)
      {
         Iterator itor = groups.iterator();
         userGroupName = (String)itor.next();
      }
      else
      {
         //user is member of more than one group
         //Find out the most privileged group. Criteria is CreditRiskAdmin is most privileged followed by CreditRiskAnalyst and lastly
         //CreditRiskUser
         String currentGroupName = null;
         // Starts at the lowest rank, so several entries with neither admin nor analyst end as
         // CreditRiskUser; the loop stops at the first admin because nothing ranks higher.
         String mostPrivilegedGroup = "CreditRiskUser";
         Iterator iterator = groups.iterator();
         while (iterator.hasNext())
         {
            currentGroupName = (String)iterator.next();

            if ("CreditRiskAdmin".equalsIgnoreCase(currentGroupName))
            {
               mostPrivilegedGroup = "CreditRiskAdmin";
               break;
            }
            else if ("CreditRiskAnalyst".equalsIgnoreCase(currentGroupName))
            {
               mostPrivilegedGroup = "CreditRiskAnalyst";
            }
         }
         userGroupName = mostPrivilegedGroup;
      }
      logger.debug("com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade.getMostPrivilegedGroupUserMemberOf()..." + "END [userGroupName=" + userGroupName + "]");
      return userGroupName;
   }

   /**
    * This method is responsible for checking whether the user is member of authorized application group
    * In case it is not present, then it returns false indicating error
    */
   public boolean isUserMemberOfApplicationGroups()
   {
      // A failure reading the session user is logged and reported as false.
      boolean authorizedMember = false;
      try
      {
         authorizedMember = isUserMemberOfApplicationGroups(getLoggedInUserContextInterface());
      }
      catch (Exception e)
      {
         logger.error("SASWIPServicesFacade.isUserMemberOfApplicationGroups() exception message=" + e.getMessage());
      }
      logger.debug("com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade.isUserMemberOfApplicationGroups()..." + "END=authorizedMember" + String.valueOf(authorizedMember));
      return authorizedMember;
   }

   /**
    * @param user
    */
   public boolean isUserMemberOfApplicationGroups(UserContextInterface user)
   {
      logger.debug("com.ralnoro.ets.creditrisk.util.SASWIPServicesFacade.isUserMemberOfApplicationGroups()..." + "START user" + user);
      // Starts as true and turns false only when both checks below find nothing.
      boolean isUserAuthroisedMember = true;

      // Exact-name check first; the prefix-based identity group list serves as the fallback, so a
      // user whose only group is CreditRiskUser_Retail still passes.
      List<String> groups = getApplicationGroups(user);

      List<IdentityGroupInterface> userMemberedGroup = null;
      try
      {
         // Remote and service failures leave the fallback list null, which then counts as no
         // groups.
         userMemberedGroup = getListOfApplicationGroupsUserMemberOf(user);
      }
      catch (RemoteException e)
      {
         logger.error("SASWIPServicesFacade.isUserMemberOfApplicationGroups() exception message=" + e.getMessage());
      }
      catch (ServiceException e)
      {
         logger.error("SASWIPServicesFacade.isUserMemberOfApplicationGroups() exception message=" + e.getMessage());
      }

      int groupSize = groups != null ? groups.size() : 0;
      //If user is  not member of any the CRA Groups
      if (groupSize == 0)
      {
         logger.debug("SASWIPServicesFacade.isUserMemberOfApplicationGroups(user).." + "");

         // Example: no exact CreditRisk group but one identity group named creditriskadmin_eu
         // gives a size of 1, so the user stays authorised.
         groupSize = userMemberedGroup != null ? userMemberedGroup.size() : 0;
         logger.debug("SASWIPServicesFacade.isUserMemberOfApplicationGroups(user).." + "groupSize=" + groupSize);
         if (groupSize == 0)
         {
            logger.error("SASWIPServicesFacade.isUserMemberOfApplicationGroups(user).." + " user is not authorised member");
            isUserAuthroisedMember = false;
         }
      }
      logger.debug("ApplicationUserServiceImpl.isUserMemberOfApplicationGroups()..." + "END isUserAuthroisedMember=" + String.valueOf(isUserAuthroisedMember));
      return isUserAuthroisedMember;
   }


   /**
    * This method returns list of names of all application groups that
    * correspond to the list of application roles for SAS
    * application. .i.e. CreditRiskAdmin, CreditRiskAnalyst, CreditRiskUser
    * @return List<String> SAS groups names for application
    */
   public List<String> getApplicationGroups(UserContextInterface user)
   {
      logger.debug("SASWIPServicesFacade.getApplicationGroups() START");
      // Keeps only names equal, ignoring case, to one of the three CreditRisk names, in the order
      // and spelling the context gives, so CreditRiskAdmin_Retail is excluded. Any failure is
      // logged and the matches collected so far are returned, so callers always get a list,
      // possibly empty.
      List<String> groupList = new ArrayList<String>();
      try
      {
         if (user == null)
         {
            user = getLoggedInUserContextInterface();
         }
         logger.debug("SASWIPServicesFacade.getApplicationGroups(user).." + user);
         List<String> groups = getGroups(user);

         Iterator<String> it = groups.iterator();
         String group = null;

         while (it.hasNext())
         {
            group = it.next();
            logger.debug("SASWIPServicesFacade.getApplicationGroups(user).." + "group=" + group);
            if ("CreditRiskAdmin".equalsIgnoreCase(group) || "CreditRiskAnalyst".equalsIgnoreCase(group) || "CreditRiskUser".equalsIgnoreCase(group))
            {
               groupList.add(group);
            }
         }
      }
      catch (Exception e)
      {
         logger.error("SASWIPServicesFacade.getApplicationGroups() exception message=" + e.getMessage());
      }

      return groupList;
   }


   /**
    * This method returns list of names of all application groups that
    * corresponds to the list of application roles for SAS
    * application. .i.e. CreditRiskAdmin, CreditRiskAnalyst, CreditRiskUser
    * with entity suffix
    * @return List<String> SAS groups names for application
    */
   public List<String> getAllApplicationGroups(UserContextInterface user)
   {
      logger.debug("SASWIPServicesFacade.getApplicationGroups() START");
      // Case-insensitive substring match, wider than getApplicationGroups: both
      // CreditRiskAdmin_Retail and Dept_CreditRiskUser qualify. Failures are logged and the
      // matches found so far are returned, never null.
      List<String> groupList = new ArrayList<String>();
      try
      {
         if (user == null)
         {
            user = getLoggedInUserContextInterface();
         }

         List<String> groups = getGroups(user);

         Iterator<String> it = groups.iterator();
         String group = null;

         while (it.hasNext())
         {
            group = it.next();
            logger.debug("SASWIPServicesFacade.getAllApplicationGroups(user).." + "group=" + group);
            if (group.toLowerCase().contains("CreditRiskAdmin".toLowerCase()) || group.toLowerCase().contains("CreditRiskAnalyst".toLowerCase()) || group.toLowerCase().contains("CreditRiskUser".toLowerCase()))
            {
               groupList.add(group);
            }
         }
      }
      catch (Exception e)
      {
         logger.error("SASWIPServicesFacade.getAllApplicationGroups() exception message=" + e.getMessage());
      }
      return groupList;
   }


   /**
    * Method for retrieving SAS Resource bundle for the given locale, or the default locale if none is given
    */
   public ResourceBundle getResourceBundle(Locale locale)
   {
      logger.debug("SASWIPServicesFacade.getResourceBundle() START with locale=" + locale);
      // The bundle name is the package prefix plus ApplicationResources, and a null locale means
      // the JVM default. The loaded bundle is also kept in the resourceBundle field, which
      // therefore holds the locale requested last.
      String baseName = "ApplicationResources";
      String strPath = "com.ralnoro.ets.creditrisk.";
      if (locale == null)
      {
         locale = Locale.getDefault();
      }
      // ResourceBundle.getBundle throws MissingResourceException when no bundle is found, and that
      // escapes this method.
      resourceBundle = ResourceBundle.getBundle(strPath + baseName, locale);
      logger.debug("SASWIPServicesFacade.getResourceBundle() END resourceBundle=" + resourceBundle);
      return resourceBundle;
   }

   public Object get(Object key)
   {
      // Raw Hashtable lookup: returns whatever object is stored under the key, including values
      // that are not Strings.
      Object object = environmentProperties.get(key);
      return object;
   }

   public String get(String key)
   {
      // Properties.getProperty returns only String values and also consults the defaults of the
      // Properties object, unlike the Object overload.
      return environmentProperties.getProperty(key);
   }

   public String generateUrl(String name, String viewName, String params)
   {
      // Passes the arguments unchanged to the injected URL generator.
      return urlGenerator.generateUrl(name, viewName, params);
   }


   /**
    * A method for checking the logged in user membership with domain and entities
    * @return boolean indicating the membership of user
    */
   public boolean checkEntityMembership()
   {
      // A user counts as an entity member when at least one sub-group name comes back, either a
      // suffix or main for a bare CreditRisk group. An empty list, including the one produced when
      // the session user cannot be read, gives false.
      boolean isEntityMember = true;
      List groupNames = getSubGroupNames();
      if (groupNames.size() == 0)
      {
         isEntityMember = false;
      }
      return isEntityMember;
   }

   /**
    * Return SAS profile for the given user, or the logged in user if none is given
    * @return
    */
   public SASProfileInterface getProfileForUser(UserContextInterface user) throws Exception
   {
      SASProfileInterface sasProfile = null;
      if (user == null)
      {
         user = getLoggedInUserContextInterface();
      }
      // The SAS entry of the user's profile is cast to SASProfileInterface, and exceptions from
      // reading the context reach the caller.
      ProfileInterface profile = user.getProfile();
      sasProfile = (SASProfileInterface)profile.getProfile("SAS");
      return sasProfile;
   }

   /**
    * @param componentName
    * @return
    */
   public String getSoftwareComponentURL(String componentName)
   {
      // Returns the URL held in the configuration service's registration for the given component
      // name.
      ApplicationRegistration registration = configurationService.getRegistration(componentName);
      String retURL = registration.getUrl();
      return retURL;
   }

   public Theme getThemeForUser(UserContextInterface user)
   {
      // Falls back to the theme named default when the user has no profile or the profile's theme
      // is not among the names the theme service knows. Any exception is logged and null is
      // returned.
      Theme theme = null;
      String themeName = null;
      try
      {
         SASProfileInterface profile = getProfileForUser(user);
         if (profile != null)
         {
            themeName = profile.getTheme();
            //If theme name is not available in theme service
            //then always attach a default theme to incoming request
            if (!themeService.getThemeNames().contains(themeName))
            {
               logger.debug("Theme name " + themeName + " is not valid - using default theme instead.");
               themeName = "default";
            }
         }
         //user has no profile
         else
         {
            themeName = "default";
         }

         // Reached from both branches, so a user without a profile still gets the default theme
         // object.
         theme = themeService.getTheme(themeName);
      }
      catch (Exception e)
      {
         logger.error("SASWIPServicesFacade.getThemeForUser(user).." + e.getMessage());
         e.printStackTrace();
      }
      logger.debug("SASWIPServicesFacade.getThemeForUser(user).." + "END theme=" + theme);
      return theme;
   }


   public String getThemeImageLocation(UserContextInterface user) throws Exception
   {
      // IMAGE is the element key Theme.getFullPath receives for image locations.
      return getThemeFullPathFor(user, "IMAGE");
   }

   public String getThemeStyleLocation(UserContextInterface user) throws Exception
   {
      // STYLE is the element key Theme.getFullPath receives for style sheet locations.
      return getThemeFullPathFor(user, "STYLE");
   }

   private String getThemeFullPathFor(UserContextInterface user, String element) throws Exception
   {
      logger.debug("SASWIPServicesFacade.getThemeFullPathFor(user).." + "START for element=" + element);
      if (user == null)
      {
         user = getLoggedInUserContextInterface();
      }
      Theme theme = getThemeForUser(user);
      String path = theme.getFullPath(element);
      // Ensures a trailing slash so callers can append a file name: images becomes images/, while
      // images/ is left as it is.
      if (!path.endsWith("/"))
      {
         path = path + "/";
      }
      logger.debug("SASWIPServicesFacade.getThemeFullPathFor(user).." + "END returning with path=" + path);
      return path;
   }

   /**
    * First check in Environtment properties and if it is not there then check by looking up
    * in Metadata.
    * @param key
    * @return
    */
   public String getProperty(String key)
   {
      // Environment properties win; the metadata cache is consulted only when the key is absent
      // there, and null is returned when neither holds it.
      String value = environmentProperties.getProperty(key);

      logger.debug("SASWIPServicesFacade.getProperty(key).." + "Environment value for " + key + " is " + value);
      if (value == null)
      {
         value = getMetaDataProperties().getProperty(key);
         logger.debug("SASWIPServicesFacade.getProperty()" + " in metadata its value is =" + value);
      }
      return value;
   }

   /**
    * @return the metaDataProperties
    */
   public Properties getMetaDataProperties()
   {
      //Loaded only once and then cached
      if (metaDataProperties == null)
      {
         // The cache is static, so the first successful load serves every instance for the life of
         // the process, and later setting changes in configuration are not seen through
         // getProperty.
         try
         {
            Properties loadedProperties = new Properties();
            Map<String, String> softwareComponentProperties = null;
            try
            {
               // Mid-tier first, then bank server, so the bank server value wins for a key both
               // define.
               softwareComponentProperties = getSoftwareComponentProperties("Reg Risk Mgmt Stud MidTier 5.2", "Reg Risk Mgmt Bank Srvr 5.2");
            }
            catch (Exception e)
            {
               logger.error("ApplicationServiceFacade.getProperty() Exception occured " + e.getMessage());
            }
            // If the load above failed, the map is null and putAll throws; the outer catch logs
            // it, the cache stays unset, an empty Properties is returned and the next call tries
            // again.
            loadedProperties.putAll(softwareComponentProperties);
            metaDataProperties = loadedProperties;
         }
         catch (Exception e)
         {
            logger.error("ApplicationServiceFacade.getProperty(key).." + e.getMessage());
         }
      }
      // Callers never receive null; an unloaded cache shows up as an empty Properties object.
      return metaDataProperties != null ? metaDataProperties : new Properties();
   }

   /**
    * Returns the String containing AutoExec command to start a CRMB Session in Workspace SErver
    * with the user type, user name, config set and regulatory context filled in.
    * Notice the presence of semicolon just after macro name. 
    * @return
    * @throws Exception
    */
   public String getCRMBInitMacroDefinition() throws Exception
   {
      logger.debug("SASWIPServicesFacade.getCRMBInitMacroDefinition() START");
      // Placeholders in braces are filled by String.replace, which swaps every occurrence;
      // usrtype, usrname, config_set and reg_ctxt are substituted below.
      String crmbInitMacroDef = "%rrminit;%autoexec_criskm(" + "sysid={sysid}, usrtype={usrtype}, usrname={usrname}, config_set={config_set}, reg_ctxt={reg_ctxt} ); run;";

      // Values come from the fields set by setCRMBInitParams, so that method runs on this instance
      // first when session choices matter; otherwise master, CRD4 and CRD4 are used.
      String userType = this.usersLoc;
      String userName = "";
      String config_set = this.configSet;
      String reg_ctxt = this.regCtxt;
      // A failure reading the user name ends the method with the wrapped Exception from
      // getLoggedInUserName.
      userName = getLoggedInUserName();

      // Example: usersLoc users, user analyst1 and the default fields give usrtype=users,
      // usrname=analyst1, config_set=CRD4, reg_ctxt=CRD4 inside the macro call.
      crmbInitMacroDef = crmbInitMacroDef.replace("{usrtype}", userType);
      crmbInitMacroDef = crmbInitMacroDef.replace("{usrname}", userName);
      crmbInitMacroDef = crmbInitMacroDef.replace("{config_set}", config_set);
      crmbInitMacroDef = crmbInitMacroDef.replace("{reg_ctxt}", reg_ctxt);
      logger.debug("  SASWIPServicesFacade.getCRMBInitMacroDefinition()" + "crmbInitMacroDef = " + crmbInitMacroDef);

      return crmbInitMacroDef;

   }

   public void setCRMBInitParams(HttpSession session)
   {
      // A null session leaves all three fields unchanged. Only a stored Boolean.TRUE under
      // wizUserOptsUserMode selects master; a missing attribute, false or any other object selects
      // users.
      if (session != null)
      {
         if (!Boolean.TRUE.equals(session.getAttribute("wizUserOptsUserMode")))
         {
            setUserMode("users");
         }
         else
         {
            setUserMode("master");
         }

         // The cast throws ClassCastException if the attribute is not a String; a null attribute
         // keeps the value this instance already holds.
         String selectedConfigSet = (String)session.getAttribute("wizUserOptsConfigSet");
         if (selectedConfigSet != null)
         {
            configSet = selectedConfigSet;
         }
         String selectedRegCtxt = (String)session.getAttribute("wizUserOptsRegulatoryContext");
         if (selectedRegCtxt != null)
         {
            regCtxt = selectedRegCtxt;
         }
      }
      logger.debug("SASWIPServicesFacade.setCRMBInitParams() END" + " with usersLoc=" + usersLoc + " configSet=" + configSet + " regCtxt=" + regCtxt);
   }

   /**
    * @param usersLoc
    */
   private void setUserMode(String usersLoc)
   {
      this.usersLoc = usersLoc;
   }

   /**
    * This method will return list of all application groups (such as CreditRiskAdmin etc) from metadata or from resource bundle.
    * @return
    */
   public List<String> getAllApplicationGroups() throws CRMBException
   {
      logger.debug("SASWIPServicesFacade.getAllApplicationGroups() START");
      List<String> listOfApplicationGroups = null;

      // Metadata is searched first through both components' settings under criskm.app.groups, then
      // the ApplicationResources bundle when that failed or gave no usable list.
      boolean errorOccured = false;
      // Step 1. Search in metadata
      try
      {
         Map<String, String> softwareComponentProperties = getSoftwareComponentProperties("Reg Risk Mgmt Stud MidTier 5.2", "Reg Risk Mgmt Bank Srvr 5.2");
         if (softwareComponentProperties != null)
         {
            String groupList = softwareComponentProperties.get("criskm.app.groups");
            // Accepted only when a comma appears after the first character, so a single group name
            // with no comma counts as no list and sends the lookup on to the bundle.
            if (groupList != null && groupList.indexOf(",") > 0)
            {
               // split does not trim: A, B gives A and a B with a leading space. Arrays.asList
               // returns a fixed-size list, so callers cannot add or remove entries.
               String[] groupNames = groupList.split(",");
               listOfApplicationGroups = Arrays.asList(groupNames);

               logger.debug("SASWIPServicesFacade.getAllApplicationGroups(From Metadata )" + "listOfApplicationGroups.size=" + listOfApplicationGroups.size());
            }
         }
      }
      catch (Exception e)
      {
         logger.error("SASWIPServicesFacade.getAllApplicationGroups() exception message=" + e.getMessage());
         errorOccured = true;
      }


      //Step 2. Search in Resource Bundle
      if (errorOccured || listOfApplicationGroups == null)
      {
         logger.debug("SASWIPServicesFacade.getAllApplicationGroups() Search in rb");
         ResourceBundle resourceBundle = getResourceBundle(null);
         // getString throws MissingResourceException when the key is absent; that runtime
         // exception escapes this method.
         String groupList = resourceBundle.getString("criskm.app.groups");
         if ((groupList != null) & (groupList.indexOf(",") > 0))
         {
            String[] groupNames = groupList.split(",");
            listOfApplicationGroups = Arrays.asList(groupNames);

            logger.debug("SASWIPServicesFacade.getAllApplicationGroups(from RB)" + "listOfApplicationGroups.size=" + listOfApplicationGroups.size());
         }
      }
      // May still be null when the bundle value has no comma either.
      return listOfApplicationGroups;
   }

   /**
    * @param systemValidationService the systemValidationService to set
    */
   public void setSystemValidationService(SystemValidationServiceInterface systemValidationService)
   {
      this.systemValidationService = systemValidationService;
   }

   /**
    * Checks whether the application is licensed. Check is based on System Validation Service of Foundation Svces
    * for the Mid tier and on the product information of the given software component.
    * @return true if system is licensed else false.
    */
   public boolean checkLicence(String applicationName) throws Exception
   {
      logger.debug("SASWIPServicesFacade.checkLicence applicationName = " + applicationName);
      // Two checks are combined with OR: the system validation check on the mid-tier component,
      // and the licence flag of the product whose identifier the named component carries in the
      // repository from MetadataAccessUtil. Both run, so an exception in the second lookup
      // propagates even when the first check already passed.
      boolean licensed = systemValidationService.check("Reg Risk Mgmt Stud MidTier 5.2");

      String repos = MetadataAccessUtil.getMetadataRepository();
      UserContextInterface sasTrustUserContext = getSASTrustUserContextForSystem();
      SoftwareComponentInterface sc = getSoftwareComponent(sasTrustUserContext, repos, applicationName);
      // The product identifier links the metadata component to the validation service's product
      // record.
      String prodNum = sc.getProductIdentifier();
      logger.debug("SASWIPServicesFacade.checkLicence prodNum = " + prodNum);
      SASProduct productInfo = systemValidationService.getProductInformation(prodNum);
      boolean validLicensed = productInfo.isLicensed();

      logger.debug("SASWIPServicesFacade.checkLicence licensed = " + licensed);
      logger.debug("SASWIPServicesFacade.checkLicence validLicensed = " + validLicensed);

      return licensed || validLicensed;

   }


}
