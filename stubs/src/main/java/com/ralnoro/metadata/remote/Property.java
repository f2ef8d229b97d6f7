/*
 * Stand-in for the vendor platform (com.ralnoro.metadata.remote.Property), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.metadata.remote;

public class Property {

    public Object getDefaultValue() throws MdException {
        throw new UnsupportedOperationException("stand-in: Property.getDefaultValue");
    }

    public Object getName() throws MdException {
        throw new UnsupportedOperationException("stand-in: Property.getName");
    }
}
