/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.IFileref), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;

public interface IFileref {

    IBinaryStream OpenBinaryStream(StreamOpenMode streamOpenMode) throws GenericError;

    ITextStream OpenTextStream(StreamOpenMode streamOpenMode, int i);
}
