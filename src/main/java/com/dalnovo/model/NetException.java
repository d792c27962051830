/*
 * Checked exception for network errors, with the four standard Exception constructors: for a
 * message, a cause, both or neither.
 */
package com.dalnovo.model;

public class NetException extends Exception{
	private static final long serialVersionUID = 1L;

	public NetException(){}
	
	public NetException(String error, Throwable cause) {
		super(error, cause);
	}

	public NetException(String error) {
		super(error);
	}

	public NetException(Throwable cause) {
		super(cause);
	}
}
