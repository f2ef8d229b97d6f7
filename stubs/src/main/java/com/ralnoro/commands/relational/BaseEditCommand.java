/*
 * Stand-in for the vendor platform (com.ralnoro.commands.relational.BaseEditCommand), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.commands.relational;

public class BaseEditCommand {
}
