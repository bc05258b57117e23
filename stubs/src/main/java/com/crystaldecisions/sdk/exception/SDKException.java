package com.crystaldecisions.sdk.exception;

/**
 * Stand-in for the CMS client's checked exception.
 */
public class SDKException extends Exception {
}
