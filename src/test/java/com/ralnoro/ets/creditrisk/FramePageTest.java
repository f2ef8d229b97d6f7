package com.ralnoro.ets.creditrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start behind the licence checks and the frame page. */
public class FramePageTest {

	@BeforeClass
	public static void start() throws Exception {
		WebAppHarness.start();
		WebAppHarness.behindLicenceChecks();
	}

	@Test
	public void anAdminStartsOnTheAnalysisTab() throws Exception {
		assertEquals("|true|true", new WebAppHarness.Browser("sasdemo", "sasdemo").signIn());
	}

	@Test
	public void framePageShowsTheUserAndTheTabs() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		HttpResponse<String> page = browser.get("/viewIndex.do");
		assertEquals(page.body(), 200, page.statusCode());
		assertTrue(page.body(), page.body().contains("<span class=\"bannerUser\">sasdemo</span>"));
		assertTrue(page.body(), page.body().contains("/jsp/help_about.jsp?"));
		assertTrue(page.body(), page.body().contains("/logoff.do"));
		assertTrue(page.body(), page.body().contains("introStoredProc.do"));
		assertTrue(page.body(), page.body().contains("name=\"report\""));
		String viewerPage = WebAppHarness.Browser.signedIn("viewer", "viewer").get("/viewIndex.do").body();
		assertTrue(viewerPage, viewerPage.contains("RoleUSER, EntityMAIN, DirectoryMASTER"));
	}
}
