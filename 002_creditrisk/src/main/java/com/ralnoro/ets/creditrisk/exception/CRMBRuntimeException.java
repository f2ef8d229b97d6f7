package com.ralnoro.ets.creditrisk.exception;

/**
 * Unchecked failure of the credit risk application, thrown where a checked exception cannot be declared.
 */
public class CRMBRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CRMBRuntimeException(String message) {
		super(message);
	}
}
