package com.zendenia.bobj40ds.api.exceptions;

/**
 * A Data Services job that ran and failed; the message carries its error log.
 */
public class Bobj40DsFailureException extends Bobj40DsException {

	public Bobj40DsFailureException(String message) {
		super(message);
	}
}
