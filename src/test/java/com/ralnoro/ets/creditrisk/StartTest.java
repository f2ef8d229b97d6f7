package com.ralnoro.ets.creditrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** J1: the start at /login.do, which the licence check ends while no licence can be had. */
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		WebAppHarness.start();
	}

	@Test
	public void loginShowsTheLicencePage() throws Exception {
		HttpResponse<String> page = new WebAppHarness.Browser("sasdemo", "sasdemo").get("/login.do");
		assertEquals(page.body(), 200, page.statusCode());
		assertTrue(page.body(), page.body().contains("licence"));
	}

	@Test
	public void noSignInIsAskedFor() throws Exception {
		assertEquals(401, new WebAppHarness.Browser(null, null).get("/login.do").statusCode());
		assertEquals(401, new WebAppHarness.Browser("sasdemo", "wrong").get("/login.do").statusCode());
	}
}
