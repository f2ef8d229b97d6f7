/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IFileInfo), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

public interface IFileInfo {

    long ModifiedTime();
}
