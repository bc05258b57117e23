/*
 * Throws IllegalArgumentException when a value is null; the one-argument form uses a stock
 * message.
 */
package com.zendenia.util;

/**
 * Argument checks.
 */
public class Assert {

	public static void isNotNull(Object object) {
		isNotNull(object, "Argument cannot be null");
	}

	public static void isNotNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
