/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.ServerDef), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.information;

public class ServerDef {

    public ServerDef(String value, String value1, String value2, String value3) {
    }
}
