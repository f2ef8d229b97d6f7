/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SASIOMDefs;

public class VariableArray2dOfStringHolder {

    public VariableArray2dOfStringHolder() {
    }
}
