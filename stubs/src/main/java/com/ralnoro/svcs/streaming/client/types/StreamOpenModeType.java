/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.streaming.client.types.StreamOpenModeType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.streaming.client.types;

public class StreamOpenModeType {
    public static final StreamOpenModeType READ = new StreamOpenModeType("READ");
    public static final StreamOpenModeType WRITE = new StreamOpenModeType("WRITE");

    private final String name;

    private StreamOpenModeType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
