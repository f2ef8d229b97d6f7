/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.FilerefServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.UnsupportedOperationExceptionHolder;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.workspace.client.types.FileInfoType;

public interface FilerefServiceInterface {

    FileInfoType getFileInfo() throws UnsupportedOperationExceptionHolder, GeneralServiceExceptionHolder;

    BinaryStreamServiceInterface openBinaryStream(StreamOpenModeType streamOpenModeType) throws UnsupportedOperationExceptionHolder, GeneralServiceExceptionHolder;
}
