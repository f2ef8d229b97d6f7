/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.SubmitType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class SubmitType {
    private String sourceLine;

    public SubmitType() {
    }

    public void setSourceLine(String value) {
        this.sourceLine = value;
    }

    public String getSourceLine() {
        return sourceLine;
    }
}
