/*
 * Stand-in for RSE's system message exception: carries a system message, whose text is the exception message.
 */
package org.eclipse.rse.services.clientserver.messages;

public class SystemMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	private final SystemMessage message;

	public SystemMessageException(SystemMessage message) {
		super(message.getLevelOneText());
		this.message = message;
	}

	public SystemMessage getSystemMessage() {
		return message;
	}
}
