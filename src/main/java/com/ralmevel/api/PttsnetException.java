/*
 * Checked exception that carries an error number and a message, with an optional cause. The
 * message is also passed to Exception, so getMessage and getErrorMsg return the same string.
 */
package com.ralmevel.api;

/**
 * Error of a Pttsnet exchange: the error number (negative, as returned to the caller) and its
 * message, optionally with the exception that caused it.
 */
public class PttsnetException extends Exception
{
	private final int errorNo;
	private final String errorMsg;

	public PttsnetException(int errorNo, String errorMsg) {
		super(errorMsg);
		this.errorNo = errorNo;
		this.errorMsg = errorMsg;
	}

	public PttsnetException(Exception cause, int errorNo, String errorMsg) {
		super(errorMsg, cause);
		this.errorNo = errorNo;
		this.errorMsg = errorMsg;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
