/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.webapp.servlet.WebappServicesFacadeInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.webapp.servlet;

public interface WebappServicesFacadeInterface {
}
