/*
 * Hands a message, a cause or both up to AgileException, so any caller that catches AgileException
 * also catches this.
 */
package com.zendenia.bobj40ds.api.exceptions;

import com.zendenia.core.exceptions.AgileException;

/**
 * Error while talking to Data Services.
 */
public class Bobj40DsException extends AgileException {

	public Bobj40DsException(String message) {
		super(message);
	}

	public Bobj40DsException(Throwable cause) {
		super(cause);
	}

	public Bobj40DsException(String message, Throwable cause) {
		super(message, cause);
	}
}
