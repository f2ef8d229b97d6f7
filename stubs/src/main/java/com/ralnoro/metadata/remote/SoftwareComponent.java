/*
 * Stand-in for the vendor platform (com.ralnoro.metadata.remote.SoftwareComponent), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.metadata.remote;

public class SoftwareComponent {

    public AssociationList getNotes() throws MdException {
        throw new UnsupportedOperationException("stand-in: SoftwareComponent.getNotes");
    }

    public AssociationList getPropertySets() throws MdException {
        throw new UnsupportedOperationException("stand-in: SoftwareComponent.getPropertySets");
    }
}
