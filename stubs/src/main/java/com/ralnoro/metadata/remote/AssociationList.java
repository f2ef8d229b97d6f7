/*
 * Stand-in for the vendor platform (com.ralnoro.metadata.remote.AssociationList), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.metadata.remote;

import java.util.Iterator;

public class AssociationList {

    public Iterator iterator() throws MdException {
        throw new UnsupportedOperationException("stand-in: AssociationList.iterator");
    }
}
