/*
 * Stand-in for the vendor platform: a list of strings as the workspace services return it.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfString {
    private final List<String> item = new ArrayList<String>();

    public List<String> getItem() {
        return item;
    }
}
