package com.ralnoro.ets.creditrisk.util;

import java.util.Enumeration;

/**
 * @description : This class is used to mimick Enumeration
 * 
 */
public final class FileType {
	private String id;

	/**
	 * The ordinal number for this file <code>FileType</code>
	 * object. Larger ordinals follow smaller ordinals in
	 * the enumeration.
	 */
	public final int ord;

	private FileType prev; // Strong reference to previous enum
	private FileType next; // Strong reference to next enum

	/**
	 * These three statics must stay declared above the constants. Static initializers run in
	 * textual order, so if they were placed after, they would reset the counter and the list ends
	 * built by the constants.
	 */
	private static int upperBound = 0;
	private static FileType first = null;
	private static FileType last = null;

	private FileType(String anID) {
		
		this.id = anID;
		// ord follows declaration order: PDF 0, HTM 1, HTML 2, DATASET 3, BLANK 4, UNKNOWN 5, and
		// size() then returns 6.
		ord = upperBound++;
		if (first == null) {
			first = this;
		}
		// Appends this instance to the end of the doubly linked list; the first instance keeps a
		// null prev.
		if (last != null) {
			this.prev = last;
			last.next = this;
		}
		last = this;
	}

	public static Enumeration elements() {
		return new Enumeration() {
			private FileType curr = FileType.first;

			public boolean hasMoreElements() {
				return curr != null;
			}

			// Past the last element, curr is null and this throws NullPointerException, so check
			// hasMoreElements first.
			public Object nextElement() {
				FileType c = curr; // store current element
				curr = curr.next(); // point to next
				return c; // return stored value
			}
		};
	}

	/**
	 * The number of file type objects in this enumeration.
	 * 
	 * @return Total number of registered enums
	 */
	public static int size() {
		return upperBound;
	}
	/**
	 * The first file type object in this enumeration. Next can be used
	 * to traverse enumeration
	 * 
	 * @return first file type
	 * @see #next
	 */
	public static FileType first() {
		return first;
	}
	
	 /**
	   * The last file type object in this enumeration. Prev can be used
	   * to traverse enumeration in reverse
	   *
	   * @return last file type
	   * @see #prev
	   */
	public static FileType last() {
		return last;
	}

	/**
	 * Previous file type object in the enumeration. If prev() == null, this
	 * is the first file type.
	 * 
	 * @return Previous file type
	 * @see #last
	 */
	public FileType prev() {
		return prev;
	}

	 /**
	   * Next file type object in this enumeration.
	   * If next() == null, this is the last file type.
	   *
	   * @return Next file type
	   * @see #first
	   */
	public FileType next() {
		return next;
	}

	 /**
	   * String representation of this file type.
	   * @return File type id.
	   */
    public String toString() {
        return id;
    }

	/**
	 * Declaration order here defines ord, first, last and the traversal order.
	 */
	public static final FileType PDF = new FileType(".pdf");
	public static final FileType HTM = new FileType(".htm");
	public static final FileType HTML = new FileType(".html");
	public static final FileType DATASET = new FileType(".sas7bdat");
	public static final FileType BLANK = new FileType("_BLANK_");
	public static final FileType UNKNOWN = new FileType("unknown");
	
}
