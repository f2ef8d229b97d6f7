/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SASIOMDefs.LongSeqHolder), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.iom.SASIOMDefs;

public class LongSeqHolder {
    public int[] value;

    public LongSeqHolder() {
    }
}
