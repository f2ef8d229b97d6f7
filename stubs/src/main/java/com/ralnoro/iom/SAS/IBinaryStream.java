/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IBinaryStream), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;

public interface IBinaryStream {

    void Close() throws GenericError;

    void Read(int i, OctetSeqHolder octetSeqHolder) throws GenericError;

    void Write(byte[] byteArray);
}
