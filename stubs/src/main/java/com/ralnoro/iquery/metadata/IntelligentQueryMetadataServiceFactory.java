/*
 * Stand-in for the vendor platform (com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.iquery.metadata;

public class IntelligentQueryMetadataServiceFactory {

    public static Object newService() {
        return new IntelligentQueryMetadataService();
    }
}
