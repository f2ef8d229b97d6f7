package com.ralnoro.ets.creditrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start and its licence check, the authorization error page, log off, the error pages. */
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		WebAppHarness.start();
		WebAppHarness.behindLicenceChecks();
	}

	@Test
	public void loginShowsTheLicencePage() throws Exception {
		HttpResponse<String> page = new WebAppHarness.Browser("sasdemo", "sasdemo").get("/login.do");
		assertEquals(page.body(), 200, page.statusCode());
		assertTrue(page.body(), page.body().contains("The licence of this product is not valid"));
	}

	@Test
	public void signInIsAskedFor() throws Exception {
		assertEquals(401, new WebAppHarness.Browser(null, null).get("/login.do").statusCode());
		assertEquals(401, new WebAppHarness.Browser("sasdemo", "wrong").get("/login.do").statusCode());
	}

	@Test
	public void aUserInNoCreditRiskGroupGetsTheReason() throws Exception {
		WebAppHarness.Browser browser = new WebAppHarness.Browser("outsider", "outsider");
		HttpResponse<String> refused = browser.get("/viewIndex.do");
		assertEquals(302, refused.statusCode());
		assertTrue(refused.headers().firstValue("Location").get().endsWith("/AuthError.do?_sasapp=null"));
		HttpResponse<String> page = browser.get("/AuthError.do");
		assertTrue(page.body(), page.body().contains("CreditRiskAdmin, CreditRiskAnalyst or CreditRiskUser"));
	}

	@Test
	public void aSeparatorInTheQueryIsRefused() throws Exception {
		HttpResponse<String> refused = new WebAppHarness.Browser("sasdemo", "sasdemo").get("/viewIndex.do?x=a;b");
		assertEquals(302, refused.statusCode());
		assertTrue(refused.headers().firstValue("Location").get().contains("/jsp/InvalidURL.jsp"));
	}

	@Test
	public void aForeignRefererIsRefused() throws Exception {
		assertEquals(403, new WebAppHarness.Browser("sasdemo", "sasdemo").referer("http://elsewhere.example/x").get("/viewIndex.do").statusCode());
	}

	@Test
	public void logoffEndsTheSignIn() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("viewer", "viewer");
		HttpResponse<String> logoff = browser.get("/logoff.do");
		assertEquals(302, logoff.statusCode());
		assertTrue(logoff.headers().firstValue("Location").get().contains("/Logoff"));
		HttpResponse<String> loggedOff = browser.get("/Logoff");
		assertEquals(302, loggedOff.statusCode());
		assertEquals(401, browser.withoutCredentials().get("/viewIndex.do").statusCode());
	}

	@Test
	public void signoutEndsTheSession() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("viewer", "viewer");
		HttpResponse<String> signout = browser.get("/signout");
		assertTrue(signout.headers().firstValue("Location").get().endsWith("/Logoff"));
		assertEquals(401, browser.withoutCredentials().get("/viewIndex.do").statusCode());
	}

	@Test
	public void errorPagesShowTheError() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		HttpResponse<String> error = browser.get("/viewDiagnostics.do?task_key=AnalysisDiagnositcs&x=1");
		assertEquals(500, error.statusCode());
		assertTrue(error.body(), error.body().contains("Show error details"));
		assertTrue(error.body(), error.body().contains("?task_key=AnalysisDiagnositcs&amp;amp;x=1"));
		assertFalse(error.body(), error.body().contains("Authorization: Basic") || error.body().contains("JSESSIONID: node"));
		HttpResponse<String> dump = browser.get("/DumpServlet");
		assertEquals(200, dump.statusCode());
		assertTrue(dump.body(), dump.body().contains("The application could not complete your request."));
	}
}
