package com.ralnoro.ets.creditrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The analysis diagnostics of a run and the results-map selector. */
public class DiagnosticsAndResultsMapsTest {
	/**
	 * The task key is used with its spelling exactly as it stands. The menu key appended names the
	 * run whose diagnostics are shown.
	 */
	private static final String DIAGNOSTICS = "/viewDiagnostics.do?task_key=AnalysisDiagnositcs&menu_key=";

	@BeforeClass
	public static void start() throws Exception {
		WebAppHarness.start();
		WebAppHarness.behindLicenceChecks();
		String master = "data/groups/main/master/";
		WebAppHarness.write(master + "rd_root/calculation_options.sas7bdat",
				"CONFIG_NAME,CONFIG_VALUE\nREGULATORY_PROJECT_SET_NAME,Regulatory\n");
		// a run of the valuation only
		String valuation = master + "results/regulatory/regulatory_valuation/";
		// Only the valuation folder gets data, so the Regulatory_Calculation run has nothing to
		// show.
		WebAppHarness.write(valuation + "diagnostic_errors.sas7bdat", "INSTID,REASON\nI1,Missing rating\nI2,Negative amount\n");
		WebAppHarness.write(valuation + "diagn_asset_wise_num_exp.sas7bdat", "IRB_PRODUCT_CLASS,NUM_EXPOSURES\nCorporate,12\nRetail,30\n");
	}

	@Test
	public void diagnosticsListTheInvalidExposuresAndTheCountsPerAssetClass() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		String page = browser.get(DIAGNOSTICS + "Valuation_Project").body();
		assertTrue(page, page.contains("<tr><td>I1</td><td>Missing rating</td></tr>"));
		assertTrue(page, page.contains("<tr><td>I2</td><td>Negative amount</td></tr>"));
		assertTrue(page, page.contains("<tr><td>Corporate</td><td>12</td></tr>"));
		assertTrue(page, page.contains("<tr><td>Retail</td><td>30</td></tr>"));
	}

	@Test
	public void aRunWithoutCalculationShowsTheMessageInPlaceOfTheTablesOnce() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		String page = browser.get(DIAGNOSTICS + "Regulatory_Calculation").body();
		assertTrue(page, page.contains("No regulatory calculation is available to display."));
		assertFalse(page, page.contains("Missing rating"));
		// Asked after the calculation page in the same session: its message must not carry over,
		// and the tables come back.
		page = browser.get(DIAGNOSTICS + "Valuation_Project").body();
		assertFalse(page, page.contains("No regulatory calculation"));
		assertTrue(page, page.contains("Missing rating"));
	}

	@Test
	public void resultsMapsOpenOnTheInitialFolderAndHandTheChosenMapOn() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		// The selector opens on the Maps folder. "Capital Report" lies outside it and must not be
		// listed.
		String page = browser.get("/vde.do?dummyVde=yes").body();
		assertTrue(page, page.contains("<div class=\"location\">/Products/Credit Risk/Maps</div>"));
		assertFalse(page, page.contains("Capital Report"));
		HttpResponse<String> map = browser.get(link(page, "Exposure Summary"));
		assertEquals(200, map.statusCode());
		assertTrue(map.body(), map.body().contains("<p id=\"path\">/Products/Credit Risk/Maps/Exposure Summary</p>"));
		// The chosen map's page receives both its full path and the signed-in user.
		assertTrue(map.body(), map.body().contains("<p id=\"user\">sasdemo</p>"));
	}

	@Test
	public void theSelectorMovesBetweenFolders() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		String page = browser.get(link(browser.get("/vde.do?dummyVde=yes").body(), "Regional")).body();
		assertTrue(page, page.contains("<div class=\"location\">/Products/Credit Risk/Maps/Regional</div>"));
		assertTrue(page, page.contains("Exposure By Region"));
		// The ".." link goes up one folder.
		page = browser.get(link(page, "..")).body();
		assertTrue(page, page.contains("<div class=\"location\">/Products/Credit Risk/Maps</div>"));
	}

	/** The path of the page's link of that text, resolved against the context root. */
	private static String link(String page, String text) {
		Matcher link = Pattern.compile("href=\"(?:http://[^/]*)?/?([^\"]*)\"[^>]*>" + Pattern.quote(text) + "<").matcher(page);
		assertTrue(page, link.find());
		return "/" + link.group(1).replace("&amp;", "&");
	}
}
