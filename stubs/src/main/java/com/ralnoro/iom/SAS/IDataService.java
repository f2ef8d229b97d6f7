/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IDataService), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.ILibref;

public interface IDataService {

    ILibref AssignLibref(String value, String value1, String value2, String value3);

    void DeassignLibref(String value);

    ILibref UseLibref(String value);
}
