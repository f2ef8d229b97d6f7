/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.ILibref), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfLongHolder;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

public interface ILibref {

    String Name();

    void LevelInfo(boolean[] booleanArray, StringSeqHolder stringSeqHolder, VariableArray2dOfLongHolder variableArray2dOfLongHolder, LongSeqHolder longSeqHolder, StringSeqHolder stringSeqHolder4, VariableArray2dOfStringHolder variableArray2dOfStringHolder, VariableArray2dOfStringHolder variableArray2dOfStringHolder6);
}
