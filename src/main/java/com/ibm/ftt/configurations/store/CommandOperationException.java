package com.ibm.ftt.configurations.store;

/**
 * Failure of a command sent to the host.
 */
public class CommandOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
