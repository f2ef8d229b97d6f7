/*
 * Stand-in for the vendor platform: the build of the running code: its version (the implementation version of
 * its package, "development" when it was not packaged) and the time its classes were built.
 */
package com.ralnoro.framework.commons.util;

import java.util.Date;

public class BuildInfo {

    public BuildInfo() {
    }

    public String getBuildId() {
        String version = BuildInfo.class.getPackage().getImplementationVersion();
        return version != null ? version : "development";
    }

    public Date getBuildTimeStamp() {
        try {
            return new Date(BuildInfo.class.getResource("BuildInfo.class").openConnection().getLastModified());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
