/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SAS.ITextStream), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SAS;

public interface ITextStream {

    void Close();

    String Read(int i);

    void Write(String value);
}
