/*
 * Stand-in for the vendor platform: an assigned libref of a stand-in IOM workspace, a folder on this machine.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import java.io.File;

public class Libref implements ILibref {
    private final String name;
    private final File folder;

    public Libref(String name, File folder) {
        this.name = name;
        this.folder = folder;
    }

    public String Name() {
        return name;
    }

    /** Gives the folder of the libref as its one physical name. */
    public void LevelInfo(boolean[] fieldInclusionMask, StringSeqHolder engineName, VariableArray2dOfLongHolder engineAttrs,
            LongSeqHolder libraryAttrs, StringSeqHolder physicalName, VariableArray2dOfStringHolder infoPropertyNames,
            VariableArray2dOfStringHolder infoPropertyValues) {
        physicalName.value = new String[] {folder.getPath()};
    }
}
