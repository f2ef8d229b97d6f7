/*
 * Stand-in for the vendor platform (com.ralnoro.actionprovider.HttpAction), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.actionprovider;

public class HttpAction {
    private String uRLBase;

    public void putValue(String value, String value1) {
        throw new UnsupportedOperationException("stand-in: HttpAction.putValue");
    }

    public void setAttribute(String value, String value1) {
        throw new UnsupportedOperationException("stand-in: HttpAction.setAttribute");
    }

    public void setURLBase(String value) {
        this.uRLBase = value;
    }
}
