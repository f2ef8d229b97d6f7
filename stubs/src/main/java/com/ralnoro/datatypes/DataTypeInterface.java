/*
 * Stand-in for the vendor platform (com.ralnoro.datatypes.DataTypeInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.datatypes;

public interface DataTypeInterface {
}
