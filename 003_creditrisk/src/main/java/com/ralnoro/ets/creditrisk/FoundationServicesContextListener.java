package com.ralnoro.ets.creditrisk;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.MetadataSourceFactory;
import com.ralnoro.services.deployment.MetadataSourceInterface;
import com.ralnoro.services.deployment.ServiceLoader;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.servlet.util.RB;
import com.ralnoro.text.Message;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Deploys/undeploys the Foundation Services.
 * You must set the "local.sas.foundation.services" context initialization
 * parameter to the resource path of the Foundation Services properties file.
 *
 */
public class FoundationServicesContextListener implements ServletContextListener {
	/**
	 * Context init parameter holding the resource path of the properties file. If it is absent,
	 * contextInitialized deploys nothing.
	 */
	public static final String LOCAL_SERVICES_METADATA =
		"local.sas.foundation.services";

	/**
	 * Prefix for the resource bundle keys used to build the log messages below.
	 */
	private static final String RB_KEY = "WebappExampleTemplates.";
	/**
	 * Calls <code>deployServices</code>.
	 * Invoked when the application is initiated.
	 *
	 * @param sce the context event as a <code>javax.servlet.ServletContextEvent</code>.
	 */
	public void contextInitialized(ServletContextEvent sce) {
		ServletContext sc = sce.getServletContext();
		String metadataName = sc.getInitParameter(LOCAL_SERVICES_METADATA);

			if (null != metadataName) {
				deployServices(metadataName, sc);
			}
	}

	/**
	 * Calls <code>destroyServices</code>.
	 * Invoked when the application is terminated.
	 *
	 * @param sce the context event as a <code>javax.servlet.ServletContextEvent</code>.
	 */
	public void contextDestroyed(ServletContextEvent sce) {
			destroyServices(sce.getServletContext());
	}

	/**
	 * Static, so one flag is shared by every instance of this listener in the class loader. Once
	 * it is true, later deployServices calls return without deploying. destroyServices never
	 * resets it.
	 */
	private static boolean servicesDeployed = false; 

	/**
	 * Deploys the Foundation Services local to this application.
	 *
	 * @param path the resource path of the Foundation Services properties file
	 * @param sc the servlet context.
	 */
	public static void deployServices(String path, ServletContext sc) {
		if(!servicesDeployed && null != path) {
			// Start up local Foundation Services
			// Load the properties file and use it with the MetadataSourceFactory
			// class to create a MetadataSourceInterface object.
			// Use the MetadataSourceInterface object with the
			// Service Loader to deploy the services to
			// the default Discovery Service instance.
			try {
				Properties props = new Properties();
		
				InputStream is = sc.getResourceAsStream(path);
		
				if (null != is) {
					// The properties are loaded before the discovery service and metadata source
					// are touched. A missing resource is handled in the else branch below.
					props.load(is);
		
					DiscoveryServiceInterface ds = DiscoveryService.defaultInstance();
		
					MetadataSourceInterface metadataSource =
						MetadataSourceFactory.newMetadataSource(props);

					// The flag is set only when a metadata source was created and deployment
					// returned normally. A null source leaves it false, so a later call tries
					// again.
					if (null != metadataSource) {
						ServiceLoader.deployServices(metadataSource, ds);
						servicesDeployed = true;
		
					}
				} else {
					// A missing properties resource is only logged, so application startup
					// continues without local services.
					sc.log(
						Message.format(
							RB.getStringResource(RB_KEY, "propertiesNotFoundError.txt",
							Locale.getDefault()), path));
				}
		
			} catch (InitializationException iex) {
				// Each deployment failure is logged and swallowed. Startup goes on and the flag
				// stays false.
				sc.log(
					Message.format(
						RB.getStringResource(RB_KEY, "initializationExceptionError.txt",
						Locale.getDefault()), path));
				sc.log(iex.toString());
		
			} catch (IOException ioex) {
				sc.log(
					Message.format(
						RB.getStringResource(RB_KEY, "IOExceptionError.txt",
							Locale.getDefault()), path));
				sc.log(ioex.toString());
		
			} catch (ServiceException svex) {
				sc.log(
					Message.format(
						RB.getStringResource(RB_KEY, "serviceExceptionError.txt",
						Locale.getDefault()), path));
				sc.log(svex.toString());
			}
		} // end if services are not deployed yet
	}

	/**
	 * Destroys all local SAS Foundation Services.
	 *
	 * @param sc the servlet context.
	 */
	public static void destroyServices(ServletContext sc) {
		// undeploy the local Foundation Services
		try {
			// Destroys the default Discovery Service instance, the same one deployServices deploys
			// to. Failures are logged and ignored so shutdown can continue.
			DiscoveryService.defaultInstance().destroy();
		} catch (ServiceException se) {
			// ignore any exceptions, but pass the exception text to
			// ServletContext.log()
			sc.log(
				RB.getStringResource(RB_KEY, "ignoringException.txt", Locale.getDefault())
					+ se);
		} catch (RemoteException re) {
			// ignore any exceptions, but pass the exception text to
			// ServletContext.log()
			sc.log(
				RB.getStringResource(RB_KEY, "ignoringException.txt", Locale.getDefault())
					+ re);
		}
	}

}
