/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.util.JavaScriptIncludeHandler), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.util;

import java.io.PrintWriter;

public class JavaScriptIncludeHandler {

    public static void addMapping(Class type, String value) {
        throw new UnsupportedOperationException("stand-in: JavaScriptIncludeHandler.addMapping");
    }

    public static Object getEndScript(Object value) {
        throw new UnsupportedOperationException("stand-in: JavaScriptIncludeHandler.getEndScript");
    }

    public static Object getStartScript() {
        throw new UnsupportedOperationException("stand-in: JavaScriptIncludeHandler.getStartScript");
    }

    public static void writeIncludes(PrintWriter printWriter, Class type, Object value) {
        throw new UnsupportedOperationException("stand-in: JavaScriptIncludeHandler.writeIncludes");
    }
}
