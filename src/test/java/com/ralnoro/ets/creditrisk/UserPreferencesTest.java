package com.ralnoro.ets.creditrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User preferences and the environment check. Each test has its own user (added to the stand-in metadata):
 * entity main has its environment, north (and its configuration) only its metadata group, south a folder without
 * the template's data.
 */
public class UserPreferencesTest {
	private static final String DISPLAY = "/userOptionsDisplay.do?toplevel=true&task_key=Profile&menu_key=Edit_User_Preferences";

	@BeforeClass
	public static void start() throws Exception {
		WebAppHarness.start();
		WebAppHarness.behindLicenceChecks();
		// Users are added to the content folder's metadata, and a CreditRiskAnalyst_ENTITY group
		// makes the user a member of that entity. The leading newline keeps the first added line
		// off the end of the file's last line.
		append("metadata.properties", "\n"
				+ "user.newcomer.password=x\nuser.newcomer.groups=CreditRiskAnalyst,CreditRiskAnalyst_main\n"
				+ "user.planner.password=x\nuser.planner.groups=CreditRiskAnalyst,CreditRiskAnalyst_main,CreditRiskAnalyst_north\n"
				+ "user.keeper.password=x\nuser.keeper.groups=CreditRiskAnalyst,CreditRiskAnalyst_main\n"
				+ "user.mover.password=x\nuser.mover.groups=CreditRiskAnalyst,CreditRiskAnalyst_main\n"
				+ "user.checker.password=x\nuser.checker.groups=CreditRiskAnalyst,CreditRiskAnalyst_main,CreditRiskAnalyst_north\n");
		// Rows without a header, appended to the existing data set; NORTH gets currency GBP, which
		// the north page shows.
		append("data/static/entity_x_configuration.sas7bdat", "NORTH,CRD4,GBP\nSOUTH,CRD4,EUR\n");
		// south gets a folder but none of the template's data, so its environment counts as
		// missing.
		WebAppHarness.write("data/groups/south/master/README.txt", "no data yet");
	}

	private static void append(String path, String text) throws Exception {
		// APPEND without CREATE: a missing file throws NoSuchFileException rather than being
		// created.
		Files.write(WebAppHarness.content().resolve(path), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	private static String prefs(String user) throws Exception {
		return WebAppHarness.read("data/usrprefs/user_prefs_" + user + ".sas7bdat");
	}

	@Test
	public void firstSignInGetsThePreferencesOfTheTemplate() throws Exception {
		Path file = WebAppHarness.content().resolve("data/usrprefs/user_prefs_newcomer.sas7bdat");
		// The user must have no preferences file yet; a user of its own keeps other tests from
		// making one first.
		assertFalse(Files.exists(file));
		WebAppHarness.Browser.signedIn("newcomer", "x");
		assertEquals(WebAppHarness.read("data/templates/usrprefs/user_prefs.sas7bdat"), prefs("newcomer"));
	}

	@Test
	public void preferencesShowChangeAndPersist() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("planner", "x");
		String page = browser.get(DISPLAY).body();
		assertTrue(page, page.contains("<option selected>main</option>\n<option>north</option>"));
		assertTrue(page, page.contains("<option selected>20</option>"));
		assertTrue(page, page.contains("value=\"CRD4\" selected>CRD4 (EUR)"));
		assertTrue(page, page.contains("value=\"USFINAL\">USFINAL (USD)"));

		// showRowNums is sent twice; the first value, yes, is the one stored.
		String message = browser.post("/userOptionsSave.do", "entity", "main", "userMode", "master", "selectedConfigSet", "USFINAL",
				"rowsPerPage", "30", "colsPerPage", "5", "showRowNums", "yes", "showRowNums", "no", "saveAsDefault", "yes",
				"BUTTON_OK", "OK").body();
		assertTrue(message, message.contains("The user preferences were updated."));
		String stored = prefs("planner");
		for (String row : new String[] {"ROWS_PER_PAGE,30", "COLS_PER_PAGE,5", "DISPLAY_ROW_NUMS,yes", "CONFIG_SET,USFINAL"}) {
			assertTrue(stored, stored.contains(row));
		}
		// The same session and a new sign-in both show the saved values, so they are in the file
		// as well as in the session.
		for (WebAppHarness.Browser again : new WebAppHarness.Browser[] {browser, WebAppHarness.Browser.signedIn("planner", "x")}) {
			page = again.get(DISPLAY).body();
			assertTrue(page, page.contains("<option selected>30</option>"));
			assertTrue(page, page.contains("value=\"USFINAL\" selected>"));
			assertTrue(page, page.contains("value=\"yes\" checked"));
		}
	}

	@Test
	public void withoutSaveAsDefaultOnlyTheSessionChanges() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("keeper", "x");
		browser.get(DISPLAY);
		browser.post("/userOptionsSave.do", "entity", "main", "userMode", "master", "rowsPerPage", "50", "BUTTON_OK", "OK");
		assertTrue(browser.get(DISPLAY).body().contains("<option selected>50</option>"));
		// Without saveAsDefault, the file keeps the template's 20.
		assertTrue(prefs("keeper").contains("ROWS_PER_PAGE,20"));
	}

	@Test
	public void anEntityTheUserIsNoMemberOfIsNotStored() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("mover", "x");
		browser.get(DISPLAY);
		browser.post("/userOptionsSave.do", "entity", "north", "userMode", "master", "rowsPerPage", "20", "saveAsDefault", "yes",
				"BUTTON_OK", "OK");
		// mover is no member of north, so the default stays main; the newline makes sure the value
		// is exactly main.
		assertTrue(prefs("mover"), prefs("mover").contains("DEFAULT_SYSTEM_ID,main\n"));
	}

	@Test
	public void theEnvironmentOfAnEntityIsUpToDate() throws Exception {
		String page = WebAppHarness.Browser.signedIn("checker", "x").get("/checkEnvironment.do?entity=main&userMode=master").body();
		assertTrue(page, page.contains("The entity environment is up to date."));
	}

	@Test
	public void missingEnvironmentsAreReported() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("checker", "x");
		String page = browser.get("/checkEnvironment.do?entity=north&userMode=master").body();
		assertTrue(page, page.contains("The environment of this entity does not exist yet."));
		page = browser.get("/userOptionsDisplay.do?entity=north").body();
		assertTrue(page, page.contains("<td id=\"currency\">GBP</td>"));
		assertTrue(page, page.contains("CRD4 (GBP)"));

		page = browser.get("/checkEnvironment.do?entity=south&userMode=master").body();
		assertTrue(page, page.contains("The environment of this entity does not exist yet."));

		page = browser.get("/checkEnvironment.do?entity=main&userMode=users").body();
		assertTrue(page, page.contains("<p id=\"message\"> The environment of this user does not exist yet.</p>"));
		// A header-only data set in the user's rd_root is enough for the user environment to count
		// as present.
		WebAppHarness.write("data/groups/main/users/checker/rd_root/stp_execution_master.sas7bdat", "STPNAME,STATUS\n");
		page = browser.get("/checkEnvironment.do?entity=main&userMode=users").body();
		assertTrue(page, page.contains("The entity environment is up to date."));
	}
}
