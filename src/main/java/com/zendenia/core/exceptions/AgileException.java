/*
 * Each constructor hands its message, cause or both straight to Exception and adds no state of its
 * own.
 */
package com.zendenia.core.exceptions;

/**
 * Checked exception reported to the scheduler.
 */
public class AgileException extends Exception {

	public AgileException(String message) {
		super(message);
	}

	public AgileException(Throwable cause) {
		super(cause);
	}

	public AgileException(String message, Throwable cause) {
		super(message, cause);
	}
}
