/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.FlushLogType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import java.math.BigInteger;

public class FlushLogType {
    private BigInteger numCharsRequested;

    public FlushLogType() {
    }

    public void setNumCharsRequested(BigInteger bigInteger) throws GeneralServiceExceptionHolder {
        this.numCharsRequested = bigInteger;
    }

    public BigInteger getNumCharsRequested() {
        return numCharsRequested;
    }
}
