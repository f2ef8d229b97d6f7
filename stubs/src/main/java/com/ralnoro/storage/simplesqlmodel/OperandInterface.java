/*
 * Stand-in for the vendor platform (com.ralnoro.storage.simplesqlmodel.OperandInterface), written from the callers in
 * this program: an operand of a WHERE condition, as SQL text.
 */
package com.ralnoro.storage.simplesqlmodel;

import java.util.Map;

public interface OperandInterface {

    /** The operand as SQL text; the context holds what operands need to be written, such as the prompt values. */
    String getSQL(Map context);
}
