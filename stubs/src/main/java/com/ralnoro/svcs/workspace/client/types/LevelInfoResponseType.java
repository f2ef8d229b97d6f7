/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.LevelInfoResponseType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class LevelInfoResponseType {

    public ArrayOfString getPhysicalName() {
        throw new UnsupportedOperationException("stand-in: LevelInfoResponseType.getPhysicalName");
    }
}
