/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS.IFileServicePackage;

public class ListFilesMode {
    public static final ListFilesMode ListFilesModePath = new ListFilesMode("ListFilesModePath");

    private final String name;

    private ListFilesMode(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
