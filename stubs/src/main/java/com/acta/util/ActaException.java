package com.acta.util;

/**
 * Stand-in for the Data Services client's checked exception.
 */
public class ActaException extends Exception {

	public ActaException(String message) {
		super(message);
	}

	public ActaException(Throwable cause) {
		super(cause);
	}
}
