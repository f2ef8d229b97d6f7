/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.AssignFileref), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class AssignFileref {
    private String accessMethodOrDevice;
    private String externalFile;
    private String hostOptions;
    private String requestedName;

    public AssignFileref() {
    }

    public void setAccessMethodOrDevice(String value) {
        this.accessMethodOrDevice = value;
    }

    public void setExternalFile(String value) {
        this.externalFile = value;
    }

    public void setHostOptions(String value) {
        this.hostOptions = value;
    }

    public void setRequestedName(String value) {
        this.requestedName = value;
    }

    public String getExternalFile() {
        return externalFile;
    }
}
