package com.ralnoro.ets.creditrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** The analysis wizard, and the run status and log pages, on two stored processes with prompts. */
public class StoredProcessWizardTest {
	private static final String GROUP = "SBIP://Foundation/Products/Credit Risk/Analysis/CRD4/Scenario";
	/**
	 * The field name presses the button; any value does, as firstPrompts sends "x".
	 */
	private static final String NEXT = "WizardController_NEXT";

	@BeforeClass
	public static void start() throws Exception {
		WebAppHarness.start();
		WebAppHarness.behindLicenceChecks();
		String rdRoot = "data/groups/main/master/rd_root/";
		// F2 is not visible (NO), so the filter page must not offer it, as atFirstPrompts checks.
		WebAppHarness.write(rdRoot + "filter_options.sas7bdat", "FILTER_ID,FILTER_NAME,FILTER_LABEL,FILTER_CONDITION,FILTER_VISIBLE\n"
				+ "F1,Retail only,Retail exposures,ASSET_CLASS='Retail',YES\nF2,Hidden,Hidden filter,1=1,NO\n");
		// Two earlier runs for the status pages, one completed and one failed at 40 percent; only
		// the log file of the first is written below.
		WebAppHarness.write(rdRoot + "stp_execution_master.sas7bdat", "STPNAME,STATUS,STATUS_PCT,LAST_EXECUTION_DTTM,log_file_name,config_set\n"
				+ "Run scenario,COMPLETED,100,2024-12-31 10:00:00,run_scenario_main_master.log,CRD4\n"
				+ "Compute capital,FAILED,40,2024-12-30 09:00:00,compute_capital_main_master.log,CRD4\n");
		WebAppHarness.write("data/groups/main/master/logs/run_scenario_main_master.log", "NOTE: scenario Base ran\n");
	}

	/** Signs in and walks the wizard to the prompts of the first of the two stored processes, past the filter. */
	private static WebAppHarness.Browser atFirstPrompts() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		browser.get("/introStoredProc.do?stpAlias=Scenario&criskm.storedprocess.search.location=default&task_key=Analysis&menu_key=Scenarios");
		browser.post("/introStoredProc.do", "criskm.storedprocess.search.location", GROUP, NEXT, "Next");
		// The field is sent twice to select both stored processes; their prompts then come in this
		// order.
		String filter = browser.post("/selectStoredProc.do", "SELECTED_STORED_PROCESS", "Run scenario",
				"SELECTED_STORED_PROCESS", "Compute capital", NEXT, "Next").body();
		assertTrue(filter, filter.contains("<option value=\"F1\">Retail only (Retail exposures)</option>") && !filter.contains("F2"));
		return browser;
	}

	private static HttpResponse<String> firstPrompts(WebAppHarness.Browser browser, String scenarioName, String button)
			throws Exception {
		// Prompt fields carry the panel name as prefix, which is the stored process name with an
		// underscore for the space.
		return browser.post("/storedProcParam.do", "_PROGRAM", "Run scenario", "PromptPropertiesPanel", "Run_scenario",
				"Run_scenario.log_file_name_prefix", "run_scenario", "Run_scenario.scenario_name", scenarioName, button, "x");
	}

	@Test
	public void theWizardRunsTwoStoredProcessesWithTheGivenValues() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		String intro = browser.get("/introStoredProc.do?stpAlias=Scenario&criskm.storedprocess.search.location=default&task_key=Analysis&menu_key=Scenarios").body();
		assertTrue(intro, intro.contains("value=\"" + GROUP + "\"") && intro.contains("<td>Scenarios</td><td>Run scenario</td>"));
		assertTrue(intro, intro.contains("<td>Capital</td><td>Compute capital</td>\n<td>Failed</td>"));
		String json = browser.get("/getAnalysisTaskData").body();
		assertTrue(json, json.contains("\"stpName\":\"Run scenario\"") && json.contains("\"folderName\":\"Capital\""));

		browser = atFirstPrompts();
		String prompts = browser.post("/selectPortfolioFilter.do", "isPortfolioFilterApplied", "true", "portfolio.filter.id", "F1", NEXT, "Next").body();
		assertTrue(prompts, prompts.contains("Parameters: Run scenario") && prompts.contains("value=\"run_scenario\""));
		prompts = firstPrompts(browser, "Base", NEXT).body();
		assertTrue(prompts, prompts.contains("Parameters: Compute capital") && prompts.contains("Base date"));
		String confirm = browser.post("/storedProcParam.do", "_PROGRAM", "Compute capital", "PromptPropertiesPanel", "Compute_capital",
				"Compute_capital.log_file_name_prefix", "compute_capital", "Compute_capital.base_date", "2024-12-31", NEXT, "Next").body();
		assertTrue(confirm, confirm.contains("<li>Run scenario</li><li>Compute capital</li>"));
		// The runs may end after Finish answers, hence the polling below.
		HttpResponse<String> finish = browser.post("/executeStoredProc.do", "_PROGRAM", "Compute capital", "WizardController_FINISH", "Finish");
		assertEquals(302, finish.statusCode());
		assertTrue(finish.headers().firstValue("Location").get().contains("/introStoredProc.do"));

		String status = "";
		// Up to 50 fetches 100 ms apart, about 5 seconds. The sleep sits in the update, so it
		// follows each fetch; when time runs out, the asserts below fail with the last page.
		for (int i = 0; i < 50 && !status.contains("Compute capital ended"); i++, Thread.sleep(100)) {
			status = browser.get("/storedProcStatus.do?stpAlias=Scenario&dummyStatus=yes&viewLogMode=false").body();
		}
		assertTrue(status, status.contains("scenario_name=Base\n      filter_id=F1") && status.contains("base_date=2024-12-31"));
		// The password prompt is shown masked.
		assertTrue(status, status.contains("apply_portfolio_filter=YES") && status.contains("CRISK_PASSWORD=********"));
		// Only Run scenario gets the filter: nothing from the Compute capital heading on names
		// filter_id. Without that heading, indexOf gives -1 and substring throws instead of
		// failing the assert.
		assertFalse(status, status.substring(status.indexOf("Stored process Compute capital (")).contains("filter_id"));
		assertFalse(status, status.contains("sasdemo\n      CRISK") || status.contains("_criskm_outputLoc"));
	}

	@Test
	public void theStatusPagesListTheRunsAndOpenALog() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		String status = browser.get("/storedProcStatus.do?stpAlias=Scenario&dummyStatus=yes&viewLogMode=false").body();
		assertTrue(status, status.contains("<tr><td>Run scenario</td><td>Completed</td><td>100</td>"));
		assertTrue(status, status.contains("<tr><td>Compute capital</td><td>Failed</td><td>40</td>"));
		String refreshed = browser.get("/storedProcessStatusAJAX.do").body();
		// The link may come with & escaped as &amp; or not; either passes.
		assertTrue(refreshed, refreshed.contains("file=run_scenario_main_master.log&amp;libname=RD_LOGS")
				|| refreshed.contains("file=run_scenario_main_master.log&libname=RD_LOGS"));
		String log = browser.get("/storedProcStatus.do?file=run_scenario_main_master.log&libname=RD_LOGS").body();
		assertTrue(log, log.contains("<pre id=\"log\">NOTE: scenario Base ran"));
	}

	@Test
	public void aLogNameWithAFolderIsRefused() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		// A log name with a folder part shows no log, only the status page.
		String page = browser.post("/storedProcStatus.do", "file", "../logs/run_scenario_main_master.log", "libname", "RD_LOGS").body();
		assertFalse(page, page.contains("<pre id=\"log\">"));
		assertTrue(page, page.contains("<h2>Stored Process Status</h2>"));
	}

	@Test
	public void aRequiredPromptLeftEmptyKeepsThePageWithTheCodesMessage() throws Exception {
		WebAppHarness.Browser browser = atFirstPrompts();
		browser.post("/selectPortfolioFilter.do", "isPortfolioFilterApplied", "false", NEXT, "Next");
		// An empty scenario_name keeps the prompts of Run scenario, with the message.
		String page = firstPrompts(browser, "", NEXT).body();
		assertTrue(page, page.contains("Parameters: Run scenario") && page.contains("Enter a value for every required prompt."));
	}

	@Test
	public void previousAndCancelGoBackAsTheControllersSay() throws Exception {
		WebAppHarness.Browser browser = atFirstPrompts();
		// Applying a filter without picking one keeps the filter page.
		String page = browser.post("/selectPortfolioFilter.do", "isPortfolioFilterApplied", "true", NEXT, "Next").body();
		assertTrue(page, page.contains("Select a portfolio filter.") && page.contains("Portfolio Filter"));
		page = browser.post("/selectPortfolioFilter.do", "WizardController_PREVIOUS", "Previous").body();
		assertTrue(page, page.contains("<h2>Select Stored Processes</h2>"));
		// From here on, only Run scenario is selected.
		page = browser.post("/selectStoredProc.do", "SELECTED_STORED_PROCESS", "Run scenario", NEXT, "Next").body();
		page = browser.post("/selectPortfolioFilter.do", "isPortfolioFilterApplied", "false", NEXT, "Next").body();
		assertTrue(page, page.contains("Parameters: Run scenario"));
		page = firstPrompts(browser, "Base", "WizardController_PREVIOUS").body();
		assertTrue(page, page.contains("<h2>Portfolio Filter</h2>"));
		page = browser.post("/selectPortfolioFilter.do", "WizardController_CANCEL", "Cancel").body();
		assertTrue(page, page.contains("<h2>Select Stored Processes</h2>"));
		page = browser.post("/selectStoredProc.do", "WizardController_CANCEL", "Cancel").body();
		assertTrue(page, page.contains("<h2>Run Analyses</h2>"));
		// Next with nothing selected stays on the page and asks for one.
		page = browser.post("/selectStoredProc.do", NEXT, "Next").body();
		assertTrue(page, page.contains("Select at least one scenario."));
	}
}
