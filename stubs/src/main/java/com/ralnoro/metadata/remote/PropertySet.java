/*
 * Stand-in for the vendor platform (com.ralnoro.metadata.remote.PropertySet), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.metadata.remote;

public class PropertySet {

    public AssociationList getSetProperties() throws MdException {
        throw new UnsupportedOperationException("stand-in: PropertySet.getSetProperties");
    }
}
