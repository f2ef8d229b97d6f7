/*
 * Stand-in for the vendor platform (com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iquery.metadata;

public class IntelligentQueryMetadataServiceFactory {

    public static Object newService() {
        throw new UnsupportedOperationException("stand-in: IntelligentQueryMetadataServiceFactory.newService");
    }
}
