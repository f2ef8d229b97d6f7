/*
 * Stand-in for the vendor platform (com.ralnoro.services.storedprocess.ExecutionStatusListener2Interface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.storedprocess;

public interface ExecutionStatusListener2Interface {
}
