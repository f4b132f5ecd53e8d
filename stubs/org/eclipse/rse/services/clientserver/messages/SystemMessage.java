/*
 * Stand-in for RSE's system message: its text (the plug-in and severity it is made with are not read).
 */
package org.eclipse.rse.services.clientserver.messages;

public abstract class SystemMessage {

	private final String text;

	protected SystemMessage(String pluginId, int severity, String text) {
		this.text = text;
	}

	public String getLevelOneText() {
		return text;
	}

	public String toString() {
		return text;
	}
}
