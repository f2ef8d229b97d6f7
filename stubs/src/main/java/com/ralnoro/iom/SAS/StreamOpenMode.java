/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.StreamOpenMode), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

public class StreamOpenMode {
    public static final StreamOpenMode StreamOpenModeForReading = new StreamOpenMode("StreamOpenModeForReading");
    public static final StreamOpenMode StreamOpenModeForWriting = new StreamOpenMode("StreamOpenModeForWriting");

    private final String name;

    private StreamOpenMode(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
