/*
 * Stand-in for RSE's simple system message: a message made from a plug-in id, a severity and a text.
 */
package org.eclipse.rse.services.clientserver.messages;

public class SimpleSystemMessage extends SystemMessage {

	public SimpleSystemMessage(String pluginId, int severity, String text) {
		super(pluginId, severity, text);
	}
}
