/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.ServerTypeEnum), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

public class ServerTypeEnum {
    public static final ServerTypeEnum POOLED_WORKSPACE = new ServerTypeEnum("POOLED_WORKSPACE");

    private final String name;

    private ServerTypeEnum(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
