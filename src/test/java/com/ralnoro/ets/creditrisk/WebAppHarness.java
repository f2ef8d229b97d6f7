package com.ralnoro.ets.creditrisk;

import com.ralnoro.ets.creditrisk.helper.ApplicationServiceFacade;
import com.ralnoro.ets.creditrisk.sasservice.impl.CRMBWorkspaceConnection;
import com.ralnoro.ets.creditrisk.service.ApplicationService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Runs the real web application (its web.xml, Spring and Struts XML, filters and JSPs) in embedded Jetty on a free
 * loopback port, over a stand-in server content folder in a temp folder: a copy of stubs/server that the tests add
 * their data to. Started once for all tests.
 */
public final class WebAppHarness {
	private static Server server;
	private static WebAppContext webapp;
	private static String base;
	private static Path content;

	private WebAppHarness() {
	}

	/**
	 * Starts once per JVM: later calls return at once, and the server is never stopped here, so
	 * all test classes share it and its content folder.
	 */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		content = Files.createTempDirectory("creditrisk-server");
		copy(Paths.get("stubs/server"), content);
		// Set before the start, so it is in place when the application starts.
		System.setProperty("creditrisk.server.dir", content.toString());

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port; the real one is read after the start.
		connector.setPort(0);
		server.addConnector(connector);
		webapp = new WebAppContext();
		webapp.setContextPath("/");
		webapp.setResourceBase("002_creditrisk/src/main/webapp");
		// The application loads its classes from the test class path first, so the static fields
		// set by behindLicenceChecks are the ones it uses.
		webapp.setParentLoaderPriority(true);
		// A failing start throws from server.start instead of leaving the application unavailable.
		webapp.setThrowUnavailableOnStartupException(true);
		// Of the container class path, only jars named jstl-*.jar are scanned, among other things
		// for tag libraries.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/jstl-[^/]*\\.jar$");
		webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		// Sets Jasper up on the servlet context when the context starts its beans, so the JSPs can
		// be compiled.
		webapp.addBean(new AbstractLifeCycle() {
			protected void doStart() throws Exception {
				new JettyJasperInitializer().onStartup(null, webapp.getServletContext());
			}
		}, true);
		webapp.addServlet(AfterLicenceCheck.class, AfterLicenceCheck.PATH);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	/** The content folder that plays the SAS servers. */
	public static Path content() {
		return content;
	}

	/** Writes a file of the content folder (a data set is CSV text in MEMBER.sas7bdat). */
	public static Path write(String path, String text) throws IOException {
		Path file = content.resolve(path);
		Files.createDirectories(file.getParent());
		return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Reads a file of the content folder. */
	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(content.resolve(path)), StandardCharsets.UTF_8);
	}

	/**
	 * Puts the program behind its licence checks, as the tests begin. The SAS setinit check: its cached result is set
	 * as it stands after the check passed (the check needs a SAS engine, which the stand-in is not). The product
	 * licence: the code /login.do runs first after it, initSetupAnalyst, is called.
	 */
	public static void behindLicenceChecks() throws Exception {
		// Each of the two classes keeps its own copy of both static fields; a renamed field makes
		// this throw NoSuchFieldException.
		for (Class<?> c : new Class<?>[] {CRMBWorkspaceConnection.class, CRMBConnectionManager.class}) {
			set(c, "_version", "9.4");
			set(c, "_setInitOkay", Boolean.TRUE);
		}
		WebApplicationContextUtils.getRequiredWebApplicationContext(webapp.getServletContext())
				.getBean(ApplicationServiceFacade.class).initSetupAnalyst();
	}

	/**
	 * What /login.do (InitController) runs in the browser's session once the licence check passed: the
	 * configuration of the user and the readiness checks that choose the first page. It answers the view the
	 * configuration names (empty when it passed), isReadyToRun and isAnalysisVisible.
	 */
	public static class AfterLicenceCheck extends HttpServlet {
		static final String PATH = "/afterLicenceCheck";

		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			ApplicationService service = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext())
					.getBean(ApplicationService.class);
			try {
				service.closeGlobalWorkspaceConnection();
				String view = service.checkInitialConfiguration(request, request.getSession());
				// Answers view|ready|visible, e.g. "|true|false" after a passed check. With a
				// view, both flags are false and those checks are not called.
				response.getWriter().print((view == null ? "" : view) + "|" + (view == null && service.isReadyToRun())
						+ "|" + (view == null && service.isAnalysisVisible()));
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * The null receiver means only static fields can be set.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					// Files.walk gives a folder before its contents, so the folder exists before
					// its files are copied.
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** A browser of one signed-in user: its own cookies (session), HTTP Basic credentials, no redirect following. */
	public static final class Browser {
		/**
		 * Its own cookies give each browser its own session; redirects are never followed, so
		 * tests see the 302 and its Location.
		 */
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NEVER).build();
		private String authorization;
		private String referer;

		public Browser(String user, String password) {
			authorization = user == null ? null
					: "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		}

		/**
		 * Signs the user in, behind the licence checks: a first page (SecurityFilter sets the session up for the
		 * user), /login.do (which shows the licence page) and then what it runs after the licence check; answers
		 * what AfterLicenceCheck answers.
		 */
		public String signIn() throws Exception {
			get("/jsp/blank.jsp");
			get("/login.do");
			// blank.jsp comes first so that SecurityFilter sets the session up before /login.do
			// runs.
			return get(AfterLicenceCheck.PATH).body();
		}

		/** A new browser of that user, signed in (signIn). */
		public static Browser signedIn(String user, String password) throws Exception {
			Browser browser = new Browser(user, password);
			browser.signIn();
			return browser;
		}

		/** The same browser (its session cookie) sending no credentials from now on. */
		public Browser withoutCredentials() {
			authorization = null;
			return this;
		}

		public Browser referer(String referer) {
			this.referer = referer;
			return this;
		}

		public HttpResponse<String> get(String path) throws Exception {
			return send(HttpRequest.newBuilder(URI.create(base + path)).GET());
		}

		/** POSTs the form fields name1, value1, name2, value2 ... */
		public HttpResponse<String> post(String path, String... fields) throws Exception {
			StringBuilder form = new StringBuilder();
			// An odd last name without a value is dropped.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				// URLEncoder writes form encoding, with a space as +.
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			return send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(form.toString())));
		}

		private HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
			// Headers are added on every send, so withoutCredentials and referer affect every
			// later request of this browser.
			if (authorization != null) {
				request.header("Authorization", authorization);
			}
			if (referer != null) {
				request.header("Referer", referer);
			}
			return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		}
	}
}
