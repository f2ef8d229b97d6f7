/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.tbeans.JavaScriptEventHandlerInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.tbeans;

public interface JavaScriptEventHandlerInterface {
}
