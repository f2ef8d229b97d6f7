/*
 * Stand-in for the vendor platform: a workspace option and its value.
 */
package com.ralnoro.svcs.workspace.client.types;

public class OptionType {
    private final String name;
    private final String value;

    public OptionType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
