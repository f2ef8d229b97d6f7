/*
 * Stand-in for the vendor platform: an assigned libref of a stand-in workspace, a folder on this machine.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.LevelInfoResponseType;
import com.ralnoro.svcs.workspace.client.types.LevelInfoType;
import java.io.File;

public class LibrefService implements LibrefServiceInterface {
    private final File folder;

    public LibrefService(File folder) {
        this.folder = folder;
    }

    public LevelInfoResponseType levelInfo(LevelInfoType levelInfoType) {
        return new LevelInfoResponseType(folder.getPath());
    }
}
