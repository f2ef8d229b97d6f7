package com.ralnoro.ets.creditrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The library tree, opening a tree item, streaming a library file; on the folder of the libref RD_RPS. */
public class LibraryTreeTest {
	private static final String TREE = "/buildTree.do?libname=RD_RPS&fileExt=.html&fileExt=.sas7bdat&fileExt=.pdf"
			+ "&fileExt=.xml&fileExt=.xlsx&fileExt=.xls&switchUser=1&exclude_files_prefix=_rd_&exclude_dirs=regreports";
	private static final String LIB = "data/groups/main/master/reports/";
	private static final String PDF = "%PDF-1.4\n" + "0123456789abcdef\n".repeat(2000);
	private static WebAppHarness.Browser browser;

	@BeforeClass
	public static void start() throws Exception {
		WebAppHarness.start();
		WebAppHarness.behindLicenceChecks();
		WebAppHarness.write(LIB + "summary.html", "<html><body>Résumé</body></html>");
		WebAppHarness.write(LIB + "q1/capital.pdf", PDF);
		WebAppHarness.write(LIB + "q1/_rd_work.pdf", "%PDF-1.4");
		WebAppHarness.write(LIB + "q1/notes.txt", "notes");
		WebAppHarness.write(LIB + "q2/book.xls", "<Workbook/>");
		WebAppHarness.write(LIB + "q2/exposures.sas7bdat", "ID,AMOUNT\n1,10\n");
		WebAppHarness.write(LIB + "regreports/regulatory.html", "<html/>");
		WebAppHarness.write(LIB + "empty/readme.txt", "nothing listed");
		browser = WebAppHarness.Browser.signedIn("sasdemo", "sasdemo");
	}

	@Test
	public void treeShowsTheFoldersAndFilesOfTheLibrary() throws Exception {
		String tree = browser.get(TREE).body();
		assertTrue(tree, tree.contains("<li class=\"folder\">reports<ul>"));
		assertTrue(tree, tree.contains("<li class=\"folder\">q1<ul>") && tree.contains("<li class=\"folder\">q2<ul>"));
		for (String leaf : new String[] {"summary", "capital", "book", "exposures"}) {
			assertTrue(tree, link(tree, leaf).matches("renderreport\\.do\\?libname=CRSK\\d+&file=" + leaf + "\\.\\w+"));
		}
		assertFalse(tree, tree.contains("_rd_work") || tree.contains("notes") || tree.contains("regulatory") || tree.contains("empty"));
	}

	@Test
	public void treeFiltersFilesAndFolders() throws Exception {
		String tree = browser.get("/buildTree.do?libname=RD_RPS&fileExt=.pdf&show_empty_dirs=true&exclude_files_prefix=cap").body();
		assertTrue(tree, tree.contains("<a href=\"/jsp/blank.jsp\" target=\"report\">q2</a>"));
		assertTrue(tree, tree.contains("<a href=\"/jsp/blank.jsp\" target=\"report\">empty</a>"));
		assertTrue(tree, link(tree, "_rd_work").endsWith("&file=_rd_work.pdf"));
		assertFalse(tree, tree.contains("capital") || tree.contains("summary") || tree.contains("book"));
		String excluded = browser.get("/buildTree.do?libname=RD_RPS&fileExt=.pdf&show_empty_dirs=true&exclude_dirs=empty").body();
		assertFalse(excluded, excluded.contains(">empty</a>"));
		String none = browser.get("/buildTree.do?libname=RD_RPS&fileExt=.xlsx").body();
		assertTrue(none, none.contains("There are no items to display."));
	}

	@Test
	public void aPathWithoutALibraryIsListedOnlyInTheReportLibrary() throws Exception {
		String tree = browser.get("/buildTree.do?fileExt=.pdf&fileExt=.sas7bdat&path=" + WebAppHarness.content().resolve(LIB + "q1")).body();
		assertTrue(tree, link(tree, "capital").endsWith("&file=capital.pdf"));
		String other = browser.get("/buildTree.do?fileExt=.sas7bdat&path=" + WebAppHarness.content().resolve("data/static")).body();
		assertFalse(other, other.contains("configuration"));
	}

	@Test
	public void eachLeafOpensTheViewOfItsType() throws Exception {
		String tree = browser.get(TREE).body();
		assertEquals("<html><body>Résumé</body></html>", open(tree, "summary").body());
		HttpResponse<String> pdf = open(tree, "capital");
		assertEquals(302, pdf.statusCode());
		assertTrue(pdf.headers().firstValue("Location").get().matches(".*/loadFile\\.do\\?libname=CRSK\\d+&file=capital\\.pdf"));
		String xls = open(tree, "book").body();
		assertTrue(xls, xls.contains("<h3>book.xls</h3>") && xls.contains("&amp;file=book.xls&amp;key=saveXLS\">Export to Excel</a>"));
		HttpResponse<String> dataset = open(tree, "exposures");
		String direct = link(tree, "exposures").replace("renderreport.do", "/renderdataset.do");
		assertEquals(browser.get(direct).statusCode(), dataset.statusCode());
		assertFalse(dataset.body(), dataset.body().contains("ID,AMOUNT"));
	}

	@Test
	public void loadFileAnswersTheBytesOfTheFile() throws Exception {
		HttpResponse<String> pdf = browser.get("/loadFile.do?libname=RD_RPS&file=q1/capital.pdf");
		assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
		assertEquals(PDF, pdf.body());
		HttpResponse<String> html = browser.get("/loadFile.do?libname=RD_RPS&file=summary.html");
		assertEquals("text/html;charset=utf-8", html.headers().firstValue("Content-Type").get().toLowerCase());
		assertEquals("<html><body>Résumé</body></html>", html.body());
		HttpResponse<String> xls = browser.get("/loadFile.do?libname=RD_RPS&file=q2/book.xls");
		assertEquals("application/vnd.ms-excel", xls.headers().firstValue("Content-Type").get());
		assertEquals("<Workbook/>", xls.body());
	}

	@Test
	public void aFileNameWithAParentFolderIsRefused() throws Exception {
		HttpResponse<String> filtered = browser.get("/renderreport.do?libname=RD_RPS&file=%2E%2E%2Freports%2Fq2%2Fbook.xls");
		assertEquals(302, filtered.statusCode());
		assertTrue(filtered.headers().firstValue("Location").get().contains("/jsp/InvalidURL.jsp"));
		HttpResponse<String> refused = browser.post("/renderreport.do", "libname", "RD_RPS", "file", "../reports/q2/book.xls");
		assertEquals(500, refused.statusCode());
		assertTrue(refused.body(), refused.body().contains("Invalid file name: ../reports/q2/book.xls"));
	}

	@Test
	public void aFileThatDoesNotExistHasNoBytes() throws Exception {
		HttpResponse<String> missing = browser.get("/renderreport.do?libname=RD_RPS&file=q1/missing.html");
		assertEquals(200, missing.statusCode());
		assertEquals("", missing.body());
	}

	/** The URL of the tree's leaf named name (its link in the "report" frame). */
	private static String link(String tree, String name) {
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\" target=\"report\">" + name + "</a>").matcher(tree);
		assertTrue(tree, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	private static HttpResponse<String> open(String tree, String name) throws Exception {
		return browser.get("/" + link(tree, name));
	}
}
