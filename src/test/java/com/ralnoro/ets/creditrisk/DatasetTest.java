package com.ralnoro.ets.creditrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** View, page, sort, filter and edit a data set (RenderDatasetController) on data sets the tests write to RD_RES. */
public class DatasetTest {
	private static final String RESULTS = "data/groups/main/master/results/";
	private static final String CITIES = "ID,CITY,AMOUNT\n1,Paris,100\n2,Berlin,250\n3,Parma,300\n4,Bern,50\n5,Oslo,\n";

	@BeforeClass
	public static void start() throws Exception {
		WebAppHarness.start();
		WebAppHarness.behindLicenceChecks();
	}

	@Test
	public void j7ShowsTheRowsOfADataSet() throws Exception {
		HttpResponse<String> page = open("cities_view", CITIES, "");
		assertEquals(page.body(), 200, page.statusCode());
		assertTrue(page.body(), page.body().contains("Rows 1 to 5 of 5"));
		assertTrue(page.body(), page.body().contains("<td>2</td><td>Berlin</td><td>250</td>"));
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids(page));
	}

	@Test
	public void pagingAndSortingMoveThroughTheRows() throws Exception {
		StringBuilder rows = new StringBuilder("ID,NAME\n");
		for (int i = 1; i <= 25; i++) {
			rows.append(i).append(",n").append(i).append('\n');
		}
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		HttpResponse<String> page = open(browser, "paged", rows.toString(), "");
		assertEquals(20, ids(page).size());
		page = browser.get(link(page, "class=\"last\""));
		assertEquals(Arrays.asList("21", "22", "23", "24", "25"), ids(page));
		assertTrue(page.body(), page.body().contains("Rows 21 to 25 of 25"));
		page = browser.get(link(page, "class=\"previous\""));
		assertEquals("1", ids(page).get(0));
		page = browser.get(link(browser.get(link(page, "")), ""));
		assertEquals("25", ids(page).get(0));
	}

	@Test
	public void filterOperatorsNarrowTheRows() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		open(browser, "cities_filter", CITIES, "");
		assertEquals(Arrays.asList("1"), filter(browser, "CITY", "=", "Paris"));
		assertEquals(Arrays.asList("2", "4", "5"), filter(browser, "CITY", "<>", "Paris", "CITY", "<>", "Parma"));
		assertEquals(Arrays.asList("2", "3"), filter(browser, "AMOUNT", ">", "100"));
		assertEquals(Arrays.asList("2", "3"), filter(browser, "CITY", "<>", "", "AMOUNT", ">", "100"));
		assertEquals(Arrays.asList("1", "4"), filter(browser, "AMOUNT", "<=", "100"));
		assertEquals(Arrays.asList("2"), filter(browser, "AMOUNT", "=", "250"));
		assertEquals(Arrays.asList("1", "3"), filter(browser, "CITY", "CONTAINS", "ar"));
		assertEquals(Arrays.asList("1", "3", "5"), filter(browser, "CITY", "NOT CONTAINS", "er"));
		assertEquals(Arrays.asList("2", "4"), filter(browser, "CITY", "LIKE", "B%"));
		assertEquals(Arrays.asList("3"), filter(browser, "CITY", "LIKE", "P%", "AMOUNT", ">=", "300"));
		assertEquals(5, ids(browser.get("/renderdataset.do?com.ralnoro.ets.creditrisk.controller.RenderDatasetController.cancelFilter=1")).size());
	}

	@Test
	public void possibleValuesAndSelectedColumns() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		open(browser, "cities_columns", CITIES + "6,Paris,75\n", "");
		HttpResponse<String> form = browser.post("/renderdataset.do", "whereVar0", "CITY", "whereOperator0", "=",
				"whereVal0Text", "", "findPossibleValues0", "Possible values");
		assertTrue(form.body(), form.body().contains("<select name=\"whereVal0Text\">"));
		assertEquals(5, form.body().split("<option(?: selected)?>", -1).length - 1);
		HttpResponse<String> page = browser.post("/renderdataset.do", "whereVar0", "CITY", "whereOperator0", "=",
				"whereVal0Text", "Paris", "displayColumns", "selected");
		assertTrue(page.body(), page.body().contains("<tbody><tr><th>1</th><td>Paris</td></tr><tr><th>2</th><td>Paris</td></tr></tbody>"));
	}

	@Test
	public void filterRefusesValuesThatDoNotFitTheColumn() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		open(browser, "cities_refused", CITIES, "");
		HttpResponse<String> page = browser.post("/renderdataset.do", "whereVar0", "AMOUNT", "whereOperator0", ">", "whereVal0Text", "many");
		assertTrue(page.body(), page.body().contains("The column AMOUNT requires a numeric value."));
		assertTrue(page.body(), page.body().contains("name=\"whereVal0Text\" value=\"many\""));
		page = browser.post("/renderdataset.do", "whereVar0", "AMOUNT", "whereOperator0", "LIKE", "whereVal0Text", "1%");
		assertTrue(page.body(), page.body().contains("The operator chosen for column AMOUNT requires a character column."));
	}

	@Test
	public void anEditIsWrittenBackToTheFile() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		String url = "/renderdataset.do?libname=RD_RES&file=rates_edit.sas7bdat&mod=1";
		open(browser, "rates_edit", "ID,NAME,RATE\nA,first,5\nB,second,7\n", "&mod=1");
		HttpResponse<String> edit = browser.post(url, "CMDID", "Should Edit");
		assertTrue(edit.body(), edit.body().contains("<input type=\"hidden\" name=\"row_id_1\" value=\"B\"><input type=\"hidden\" "
				+ "name=\"orig_row_1\" value=\"7\"><input type=\"text\" name=\"row_1\" value=\"7\">"));
		HttpResponse<String> saved = browser.post(url, "CMDID", "Changed", "ColumnNameEditableField", "RATE", "ColumnNameId", "ID",
				"row_id_0", "A", "orig_row_0", "5", "row_0", "5", "row_id_1", "B", "orig_row_1", "7", "row_1", "9");
		assertTrue(saved.body(), saved.body().contains("http-equiv=\"refresh\""));
		assertTrue(browser.get(url).body().contains("<td>B</td><td>second</td><td>9</td>"));
		assertEquals("ID,NAME,RATE\nA,first,5\nB,second,9\n", read("rates_edit"));
	}

	@Test
	public void anEditRefusesTextForANumericColumnAndAColumnTheEditPageDoesNotKey() throws Exception {
		WebAppHarness.Browser browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
		String url = "/renderdataset.do?libname=RD_RES&file=rates_refused.sas7bdat&mod=1";
		open(browser, "rates_refused", "ID,NAME,RATE\nA,first,5\n", "&mod=1");
		browser.post(url, "CMDID", "Should Edit");
		HttpResponse<String> saved = browser.post(url, "CMDID", "Changed", "ColumnNameEditableField", "RATE", "ColumnNameId", "ID",
				"row_id_0", "A", "orig_row_0", "5", "row_0", "five");
		assertTrue(saved.body(), saved.body().contains("The data set could not be updated: "));
		browser.post(url, "CMDID", "Should Edit");
		saved = browser.post(url, "CMDID", "Changed", "ColumnNameEditableField", "RATE", "ColumnNameId", "NAME",
				"row_id_0", "A", "orig_row_0", "5", "row_0", "9");
		assertTrue(saved.body(), saved.body().contains("The data set could not be updated: "));
		assertEquals("ID,NAME,RATE\nA,first,5\n", read("rates_refused"));
	}

	private static HttpResponse<String> open(String member, String csv, String query) throws Exception {
		return open(WebAppHarness.Browser.signedIn("sasdemo", "sasdemo"), member, csv, query);
	}

	private static HttpResponse<String> open(WebAppHarness.Browser browser, String member, String csv, String query) throws Exception {
		WebAppHarness.write(RESULTS + member + ".sas7bdat", csv);
		return browser.get("/renderdataset.do?libname=RD_RES&file=" + member + ".sas7bdat" + query);
	}

	/** Applies the filter (column, operator, value, ...) with all columns shown; answers the IDs of the rows shown. */
	private static List<String> filter(WebAppHarness.Browser browser, String... where) throws Exception {
		List<String> fields = new ArrayList<String>(Arrays.asList("displayColumns", "all"));
		for (int i = 0; i < where.length / 3; i++) {
			fields.addAll(Arrays.asList("whereVar" + i, where[3 * i], "whereOperator" + i, where[3 * i + 1], "whereVal" + i + "Text", where[3 * i + 2]));
		}
		return ids(browser.post("/renderdataset.do", fields.toArray(new String[0])));
	}

	/** The first link of the page whose attributes begin with the text (the first sort link, ID, for ""). */
	private static String link(HttpResponse<String> page, String attributes) {
		Matcher m = Pattern.compile("<a " + attributes + "[^>]*href=\"([^\"]*)\"").matcher(page.body());
		assertTrue(page.body(), m.find());
		return m.group(1).replace("&amp;", "&");
	}

	/** The first column of the rows the page shows. */
	private static List<String> ids(HttpResponse<String> page) {
		List<String> ids = new ArrayList<String>();
		Matcher m = Pattern.compile("<tr><th>\\d+</th><td>([^<]*)</td>").matcher(page.body());
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	private static String read(String member) throws Exception {
		return WebAppHarness.read(RESULTS + member + ".sas7bdat");
	}
}
