/*
 * Stand-in for the vendor platform (com.ralnoro.services.storedprocess.metadata.StoredProcessOptions), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.storedprocess.metadata;

public class StoredProcessOptions {

    public StoredProcessOptions() {
    }
}
