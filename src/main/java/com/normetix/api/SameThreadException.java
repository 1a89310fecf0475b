package com.normetix.api;

/**
 * A SIP request that could not be carried out: no stack, an unknown account, a bad number.
 */
public class SameThreadException extends Exception {
	public SameThreadException(String message) {
		super(message);
	}
}
