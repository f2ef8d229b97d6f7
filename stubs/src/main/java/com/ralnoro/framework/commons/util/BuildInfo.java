/*
 * Stand-in for the vendor platform (com.ralnoro.framework.commons.util.BuildInfo), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.framework.commons.util;

public class BuildInfo {

    public BuildInfo() {
    }

    public Object getBuildId() {
        throw new UnsupportedOperationException("stand-in: BuildInfo.getBuildId");
    }

    public Object getBuildTimeStamp() {
        throw new UnsupportedOperationException("stand-in: BuildInfo.getBuildTimeStamp");
    }
}
