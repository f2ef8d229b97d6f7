/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.streaming.client;

import com.ralnoro.svcs.streaming.client.types.ReadBytes;
import com.ralnoro.svcs.streaming.client.types.ReadBytesResponse;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;

public interface BinaryStreamServiceInterface {

    void destroy();

    ReadBytesResponse readBytes(ReadBytes readBytes) throws UnsupportedOperationExceptionHolder, GeneralServiceExceptionHolder;

    void writeBytes(byte[] byteArray) throws UnsupportedOperationExceptionHolder;
}
