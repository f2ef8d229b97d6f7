/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.metadata.FolderInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.information.metadata;

public interface FolderInterface {

    String getDescription();

    String getName();
}
