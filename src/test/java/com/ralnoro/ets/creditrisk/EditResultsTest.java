package com.ralnoro.ets.creditrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing a results data set. The tables SAS macros would make (the projects of the fact table, the columns not to
 * edit, the editing copy of the project's rows) are written here: the stand-in engine runs no SAS.
 */
public class EditResultsTest {
	private static final String WORK = "data/groups/main/master/work/";
	/**
	 * The prefix of every prompt field of the project panel, and the value of
	 * PromptPropertiesPanel.
	 */
	private static final String PANEL = "ERW_projectPromptValues";

	@BeforeClass
	public static void start() throws Exception {
		WebAppHarness.start();
		WebAppHarness.behindLicenceChecks();
		// 23741 = 31 December 2024 and 36000 = 10:00, as SAS dates and times
		WebAppHarness.write(WORK + "unique_projects.sas7bdat", "PROJECT_SK,PROJECT_ID,BASE_DT,VAL_DT,VAL_TM\n1,P2024Q4,23741,23741,36000\n");
		// The columns listed here are the ones the class comment calls not to edit.
		WebAppHarness.write(WORK + "colmap.sas7bdat", "VAR\nPROJECT_SK\nPROJECT_ID\nEXP_ID\n");
	}

	/** Signs in, chooses the project and its dates (Next) and answers the page the controller redirects to. */
	private static WebAppHarness.Browser editing() throws Exception {
		// Rewritten on every call, so each test starts from the same two rows whatever an earlier
		// test saved (such as E002 at 190000).
		WebAppHarness.write(WORK + "audit_edit_fact_table.sas7bdat", "PROJECT_SK,PROJECT_ID,EXP_ID,RWA\n1,P2024Q4,E001,1200000\n1,P2024Q4,E002,187500\n");
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		String page = browser.get("/selectProject.do?task_key=EditDataset&menu_key=Actionables").body();
		assertTrue(page, page.contains("<option value=\"P2024Q4\">P2024Q4</option>"));
		// Posting only the project gives that project's dates. The option value is 2024-12-31
		// while its label reads 2024:12:31.
		page = browser.post("/jsp/selectProject_new.jsp", "PromptPropertiesPanel", PANEL, PANEL + ".project", "P2024Q4").body();
		assertTrue(page, page.contains("<option value=\"2024-12-31\">2024:12:31</option>"));
		// The valuation time is sent in seconds, the same 36000 as VAL_TM.
		HttpResponse<String> next = browser.post("/selectProject.do", "PromptPropertiesPanel", PANEL, PANEL + ".project", "P2024Q4",
				PANEL + ".baseDate", "2024-12-31", PANEL + ".valuationDate", "2024-12-31", PANEL + ".valuationTime", "36000",
				"WizardController_NEXT", "Next");
		// Next answers a redirect, not a page; the edit page is reached through its Location.
		assertEquals(next.body(), 302, next.statusCode());
		assertTrue(next.headers().firstValue("Location").get().contains("/jsp/editOutVars_new.jsp?menu_key=Actionables"));
		return browser;
	}

	@Test
	public void aValueChangedWithAReasonStandsInTheEditingDataSet() throws Exception {
		WebAppHarness.Browser browser = editing();
		String page = browser.get("/jsp/editOutVars_new.jsp?menu_key=Actionables&task_key=EditDataset&reset=true&edit=true").body();
		assertTrue(page, page.contains("<td>E002</td><td><form") && page.contains("name=\"value\" value=\"187500\""));
		// Row indexes start at 0, so row 1 is E002, the second row of the fact table.
		page = browser.post("/jsp/editOutVars_new.jsp", "row", "1", "column", "RWA", "value", "190000").body();
		assertTrue(page, page.contains("name=\"value\" value=\"190000\""));
		page = browser.post("/editOutVars.do", "reasonBox", "Collateral revalued", "WizardController_FINISH", "Finish").body();
		assertTrue(page, page.contains("The changes were saved."));
		String edited = WebAppHarness.read(WORK + "audit_edit_fact_table.sas7bdat");
		// Only the edited cell changes; the E001 row is kept as it was.
		assertTrue(edited, edited.contains("E002,190000") && edited.contains("E001,1200000"));
	}

	/** The program's SAS code is seen where it is submitted: the debug log of ApplicationDAOImpl.submitMacro. */
	@Test
	public void aChangeWithoutAReasonStaysOnThePageUntilAFinishWithAReasonSavesIt() throws Exception {
		WebAppHarness.Browser browser = editing();
		// The change is made before the appender is attached, so only what the two Finish posts
		// submit is captured.
		browser.post("/jsp/editOutVars_new.jsp", "row", "0", "column", "EXP_ID", "value", "E999");
		List<String> submitted = new ArrayList<>();
		Logger dao = Logger.getLogger("com.ralnoro.ets.creditrisk.dao.impl.ApplicationDAOImpl");
		AppenderSkeleton macros = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				submitted.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		dao.addAppender(macros);
		// DEBUG is required to see the submitted code. The finally block removes the appender and
		// resets the level to null, so the logger inherits again and other tests are unaffected.
		dao.setLevel(Level.DEBUG);
		try {
			String page = browser.post("/editOutVars.do", "reasonBox", "", "WizardController_FINISH", "Finish").body();
			assertTrue(page, page.contains("Enter a reason for the change.") && page.contains("<td>E001</td>"));
			// A Finish with an empty reason keeps the page, edit included, and submits no audit
			// trail.
			assertFalse(submitted.toString(), submitted.toString().contains("%criskm_audit_trail("));
			page = browser.post("/editOutVars.do", "reasonBox", "Identifier corrected", "WizardController_FINISH", "Finish").body();
			assertTrue(page, page.contains("The changes were saved."));
			// The reason reaches the macro inside %nrstr, together with the project's key.
			assertTrue(submitted.toString(), submitted.toString().contains("%criskm_audit_trail(project_sk=1,")
					&& submitted.toString().contains("audit_reason=%nrstr(Identifier corrected)"));
		} finally {
			dao.removeAppender(macros);
			dao.setLevel(null);
		}
	}

	@Test
	public void cancelEndsTheWizard() throws Exception {
		String page = editing().post("/editOutVars.do", "WizardController_CANCEL", "Cancel").body();
		assertTrue(page, page.contains("The changes were canceled."));
	}

	@Test
	public void theAnalysisWizardAsksTheProjectOfAStoredProcessThatNeedsIt() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		browser.get("/introStoredProc.do?stpAlias=Scenario&criskm.storedprocess.search.location=default&task_key=Analysis&menu_key=Scenarios");
		// This Reporting folder holds "Generate schedules", which is expected to add the project
		// step between selection and parameters.
		browser.post("/introStoredProc.do", "criskm.storedprocess.search.location", "SBIP://Foundation/Products/Credit Risk/Analysis/CRD4/Reporting",
				"WizardController_NEXT", "Next");
		String page = browser.post("/selectStoredProc.do", "SELECTED_STORED_PROCESS", "Generate schedules", "WizardController_NEXT", "Next").body();
		assertTrue(page, page.contains("<form method=\"post\" action=\"/showSelectProjectDetails.do\">") && page.contains(">P2024Q4</option>"));
		page = browser.post("/showSelectProjectDetails.do", "PromptPropertiesPanel", PANEL, PANEL + ".project", "P2024Q4",
				PANEL + ".baseDate", "2024-12-31", PANEL + ".valuationDate", "2024-12-31", PANEL + ".valuationTime", "36000",
				"WizardController_NEXT", "Next").body();
		assertTrue(page, page.contains("Parameters: Generate schedules"));
		// Previous retraces the steps: from parameters back to the project, then back to the
		// selection.
		page = browser.post("/storedProcParam.do", "_PROGRAM", "Generate schedules", "WizardController_PREVIOUS", "Previous").body();
		assertTrue(page, page.contains("action=\"/showSelectProjectDetails.do\""));
		page = browser.post("/showSelectProjectDetails.do", "WizardController_PREVIOUS", "Previous").body();
		assertTrue(page, page.contains("<h2>Select Stored Processes</h2>"));
	}

	@Test
	public void anEmptyFactTableGivesTheErrorPage() throws Exception {
		// The report mart table, not the work copy that editing() writes. Its rows are put back in
		// finally so the other tests still find a project.
		String factTable = "data/groups/main/master/reportmart/fact_table.sas7bdat";
		String rows = WebAppHarness.read(factTable);
		WebAppHarness.write(factTable, "PROJECT_SK,PROJECT_ID,EXP_ID,RWA\n");
		try {
			WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
			String page = browser.get("/selectProject.do?task_key=EditDataset&menu_key=Actionables").body();
			assertTrue(page, page.contains("<h2>Error</h2>") && page.contains("The fact table is empty."));
		} finally {
			WebAppHarness.write(factTable, rows);
		}
	}
}
