/*
 * Checked exception that can carry a severity, a numeric error code and an exception code. Each
 * constructor sets only some of these, so readers of the getters must allow for unset values: the
 * severity and exception code stay null and the error code stays 0.
 */
package com.ralnoro.ets.creditrisk.exception;

/**
 * Checked failure of the credit risk application. It may carry a severity, a numeric error code (see
 * {@link com.ralnoro.ets.creditrisk.rest.common.RRMErrorCodes}) and an exception code.
 */
public class CRMBException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum ERROR_TYPES {
		ERROR, FATAL
	}

	private ERROR_TYPES errorType;
	/**
	 * 0 whenever the constructor used did not take an error code, so 0 cannot be told apart from a
	 * code that was not given.
	 */
	private int errorCode;
	private CRMBExceptionCode exceptionCode;

	public CRMBException() {
		super();
	}

	public CRMBException(String message) {
		super(message);
	}

	public CRMBException(Throwable cause) {
		super(cause);
	}

	public CRMBException(String message, Throwable cause) {
		super(message, cause);
	}

	public CRMBException(CRMBExceptionCode exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public CRMBException(CRMBExceptionCode exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public CRMBException(ERROR_TYPES errorType, int errorCode, String message) {
		super(message);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	/**
	 * Delegates to the severity/code constructor and then adds the exception code.
	 */
	public CRMBException(ERROR_TYPES errorType, int errorCode, CRMBExceptionCode exceptionCode, String message) {
		this(errorType, errorCode, message);
		this.exceptionCode = exceptionCode;
	}

	public ERROR_TYPES getErrorType() {
		return errorType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public CRMBExceptionCode getExceptionCode() {
		return exceptionCode;
	}
}
