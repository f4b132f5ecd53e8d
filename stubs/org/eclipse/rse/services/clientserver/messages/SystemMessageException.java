/*
 * Stand-in for RSE's system message exception: the text of its system message is the exception message.
 */
package org.eclipse.rse.services.clientserver.messages;

public class SystemMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemMessageException(SystemMessage message) {
		super(message.getLevelOneText());
	}
}
