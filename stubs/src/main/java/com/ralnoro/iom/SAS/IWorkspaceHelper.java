/*
 * Stand-in for the vendor platform: narrows the object of a workspace server connection to its IWorkspace.
 */
package com.ralnoro.iom.SAS;

import org.omg.CORBA.BAD_PARAM;

public class IWorkspaceHelper {

    public static IWorkspace narrow(org.omg.CORBA.Object object) {
        if (object == null || object instanceof IWorkspace) {
            return (IWorkspace) object;
        }
        throw new BAD_PARAM("The object is not a workspace: " + object.getClass().getName());
    }
}
