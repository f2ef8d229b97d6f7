/*
 * Stand-in for the vendor platform: narrows the object of a workspace server connection to its IWorkspace.
 */
package com.ralnoro.iom.SAS;

public class IWorkspaceHelper {

    public static IWorkspace narrow(org.omg.CORBA.Object object) {
        throw new UnsupportedOperationException("stand-in: IWorkspaceHelper.narrow");
    }
}
