/*
 * Stand-in for the vendor platform (com.ralnoro.services.storedprocess.Execution2Interface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.storedprocess;

public interface Execution2Interface {

    void destroy();

    Object getExceptions();

    OutputParameterInterface getOutputParameter(String value);

    int getStatus();

    String readSASLog(int i, int i1);

    void waitForCompletion(long l);
}
