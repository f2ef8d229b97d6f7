package com.ralnoro.ets.creditrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The work list, the regulatory report page and package submission, the report package page, on the workflow of the
 * default content: analyst (Report Preparer) submits, viewer (Report Reviewer) reviews, sasdemo (Report Approver) signs off.
 */
public class ReportSubmissionTest {
	private static final String WORK_LIST = "/reportSubmission.do?task_key=ReportSubmition&menu_key=";
	private static WebAppHarness.Browser analyst;
	private static WebAppHarness.Browser viewer;
	private static WebAppHarness.Browser sasdemo;

	@BeforeClass
	public static void start() throws Exception {
		WebAppHarness.start();
		WebAppHarness.behindLicenceChecks();
		WebAppHarness.write("data/groups/main/master/reports/regreports/CRD4/c_01.pdf", "%PDF-1.4");
		WebAppHarness.write("data/groups/main/master/reports/regreports/CRD4/c_02.xls", "xls");
		analyst = WebAppHarness.Browser.signedIn("analyst", "analyst");
		viewer = WebAppHarness.Browser.signedIn("viewer", "viewer");
		sasdemo = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
	}

	@Test
	public void newWorkflowGoesToTheOwnersActionablesAndTheStartersEnrouted() throws Exception {
		String enrouted = analyst.post("/reportSubmission.do", "task_key", "ReportSubmition", "menu_key", "Enrouted",
				"newWorkflow", "true", "workflowTitle", "First package").body();
		assertTrue(enrouted, enrouted.contains(">First package (Review)</a>"));
		assertFalse(analyst.get(WORK_LIST + "Actionables").body().contains("First package"));
		assertTrue(taskId(viewer, "First package (Review)").startsWith("WF"));
	}

	@Test
	public void submittedPackageShowsItsReportsCategoryAndComment() throws Exception {
		String form = analyst.get("/submitRegulatoryReport.do?key=submitRegReport&reptype=CRD4/c_01.pdf,CRD4/c_02.xls").body();
		assertTrue(form, form.contains("<li>CRD4/c_02.xls</li>") && form.contains("<option value=\"FINREP\">"));
		String submitted = submit("Second package", "CRD4/c_01.pdf\r\nCRD4/c_02.xls").body();
		assertTrue(submitted, submitted.contains("The report package was submitted."));

		String page = viewer.get("/viewReportPackage.do?task_id=" + taskId(viewer, "Second package (Review)")).body();
		assertTrue(page, page.contains("<td id=\"category\">COREP</td>") && page.contains("): ready for review</li>"));
		assertTrue(page, page.contains("file=CRD4%2fc_01.pdf\">") && page.contains("file=CRD4%2fc_02.xls\">"));
	}

	@Test
	public void packageWithoutNameGetsTheNameMessage() throws Exception {
		String page = analyst.post("/submitReportPackage.do", "key", "submitRegReport", "newWorkflow", "true", "nameInput", " ",
				"packageCategoryInput", "COREP", "commentBox", "nameless", "reportBox", "CRD4/c_01.pdf").body();
		assertTrue(page, page.contains("errorMessageBox") && page.contains("Enter a name for the report package."));
		assertFalse(page, page.contains("submitted"));
		page = analyst.get("/submitReportPackage.do?key=submitRegReport").body();
		assertFalse(page, page.contains("submitted"));
	}

	@Test
	public void reportPageOpensTheXlsAndEditDataSetPages() throws Exception {
		assertTrue(analyst.get("/submitRegulatoryReport.do?key=generateXLSReport").body().contains("id=\"export\""));
		assertTrue(analyst.get("/submitRegulatoryReport.do?key=editDataSet").body()
				.contains("selectProject.do?task_key=EditDataset&amp;menu_key=Actionables"));
	}

	@Test
	public void packagePageAddsACommentAndReports() throws Exception {
		submit("Third package", "CRD4/c_01.pdf");
		String task = taskId(viewer, "Third package (Review)");
		String page = viewer.get("/viewReportPackage.do?task_id=" + task).body();
		assertTrue(page, page.contains("name=\"reportList\" value=\"CRD4/c_02.xls\"") && !page.contains("file=CRD4%2fc_02.xls"));

		page = viewer.post("/viewReportPackage.do", "task_id", task, "addComment", "true", "commentInput", "looks fine").body();
		assertTrue(page, page.contains("): ready for review</li>") && page.contains("<li>viewer (") && page.contains("): looks fine</li>"));
		page = viewer.post("/viewReportPackage.do", "task_id", task, "addingReports", "true", "reportList", "CRD4/c_02.xls").body();
		assertTrue(page, page.contains("file=CRD4%2fc_01.pdf\">") && page.contains("file=CRD4%2fc_02.xls\">"));
	}

	@Test
	public void approvalMovesThePackageOnAndRejectionSendsItBack() throws Exception {
		submit("Moving package", "CRD4/c_01.pdf");
		viewer.post("/viewReportPackage.do", "task_id", taskId(viewer, "Moving package (Review)"), "transitionInput", "Approve");
		assertFalse(viewer.get(WORK_LIST + "Actionables").body().contains("Moving package"));

		String signOff = taskId(sasdemo, "Moving package (SignOff)");
		String page = sasdemo.get("/viewReportPackage.do?task_id=" + signOff).body();
		assertTrue(page, page.contains("<td id=\"counter\">1</td>") && page.contains("<td id=\"users\">analyst;viewer</td>"));
		sasdemo.post("/viewReportPackage.do", "task_id", signOff, "transitionInput", "Reject");
		assertFalse(sasdemo.get(WORK_LIST + "Actionables").body().contains("Moving package"));
		assertTrue(taskId(analyst, "Moving package (Rework)").startsWith("WF"));
	}

	@Test
	public void missingTaskIdShowsNoPackageAndAnUnknownOneTheErrorPage() throws Exception {
		assertTrue(viewer.get("/viewReportPackage.do").body().contains("No report package is selected."));
		HttpResponse<String> unknown = viewer.get("/viewReportPackage.do?task_id=WF999.1");
		assertEquals(500, unknown.statusCode());
		assertTrue(unknown.body(), unknown.body().contains("no task WF999.1"));
	}

	private static HttpResponse<String> submit(String name, String reports) throws Exception {
		return analyst.post("/submitReportPackage.do", "key", "submitRegReport", "newWorkflow", "true", "nameInput", name,
				"packageCategoryInput", "COREP", "commentBox", "ready for review", "reportBox", reports);
	}

	/** The task id of the node of that title in the user's Actionables. */
	private static String taskId(WebAppHarness.Browser user, String title) throws Exception {
		String list = user.get(WORK_LIST + "Actionables").body();
		Matcher node = Pattern.compile("task_id=([^\"]+)\" target=\"report\">" + Pattern.quote(title) + "</a>").matcher(list);
		assertTrue(list, node.find());
		return node.group(1);
	}
}
