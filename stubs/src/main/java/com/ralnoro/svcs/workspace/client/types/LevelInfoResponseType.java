/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.LevelInfoResponseType), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.svcs.workspace.client.types;

public class LevelInfoResponseType {
    private final ArrayOfString physicalName = new ArrayOfString();

    public LevelInfoResponseType(String physicalName) {
        this.physicalName.getItem().add(physicalName);
    }

    public ArrayOfString getPhysicalName() {
        return physicalName;
    }
}
