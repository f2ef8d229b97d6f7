/*
 * Defines a fixed set of file-type constants, each with a label and a sequence number, linked in
 * declaration order into a doubly linked list that callers walk with first, next, prev, last or
 * elements.
 */
package com.ralnoro.ets.creditrisk.util;

import java.util.Enumeration;

public final class FileType {
	private String id;
	public final int ord; // NO_UCD
	private FileType prev;
	private FileType next;

	private static int upperBound = 0;

	/**
	 * Constants register during static initialization, which runs in text order, so upperBound,
	 * first and last must stay declared above the constants; otherwise their initializers would
	 * run afterwards and reset them.
	 */
	private FileType(String anID) {
		this.id = anID;
		this.ord = upperBound++;

		if (first == null) {
			first = this;
		}

		if (last != null) {
			this.prev = last;
			last.next = this;
		}

		last = this;
	}

	public static Enumeration elements() {
		return new Enumeration() {
			private FileType curr = first;

			public boolean hasMoreElements() {
				return (this.curr != null);
			}

			// Callers must check hasMoreElements first, since an exhausted enumeration has a null
			// curr to dereference.
			public Object nextElement() {
				FileType c = this.curr;

				this.curr = this.curr.next();

				return c;
			}
		};
	}

	public static int size() {
		return FileType.upperBound;
	}

	private static FileType first = null;

	public static FileType first() {
		return FileType.first;
	}

	private static FileType last = null;

	public static FileType last() {
		return FileType.last;
	}

	public FileType prev() {
		return this.prev;
	}

	public FileType next() {
		return this.next;
	}

	@Override
	public String toString() {
		return this.id;
	}

	public static final FileType PDF = new FileType(".pdf");
	public static final FileType HTM = new FileType(".htm");
	public static final FileType HTML = new FileType(".html");
	public static final FileType DATASET = new FileType(".sas7bdat");
	public static final FileType BLANK = new FileType("_BLANK_");
	public static final FileType UNKNOWN = new FileType("unknown");
}
