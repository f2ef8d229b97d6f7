/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.RepositoryInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.information;

import java.util.List;

public interface RepositoryInterface {

    String getISName();

    List search(Object value);
}
