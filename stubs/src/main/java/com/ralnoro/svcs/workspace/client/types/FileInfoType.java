/*
 * Stand-in for the vendor platform: what the workspace file service tells of a file.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.math.BigInteger;
import java.util.Calendar;

public class FileInfoType {
    private final Calendar modifiedTime;
    private final BigInteger dataLength;

    public FileInfoType(Calendar modifiedTime, long length) {
        this.modifiedTime = modifiedTime;
        this.dataLength = BigInteger.valueOf(length);
    }

    public Calendar getModifiedTime() {
        return modifiedTime;
    }

    public double getFilesize() {
        return dataLength.doubleValue();
    }

    public BigInteger getDataLength() {
        return dataLength;
    }
}
