/*
 * Stand-in for RSE's system message: the plug-in it comes from, a severity (IStatus values) and its text.
 */
package org.eclipse.rse.services.clientserver.messages;

public abstract class SystemMessage {

	private final String pluginId;
	private final int severity;
	private final String text;

	protected SystemMessage(String pluginId, int severity, String text) {
		this.pluginId = pluginId;
		this.severity = severity;
		this.text = text;
	}

	public String getPluginId() {
		return pluginId;
	}

	public int getSeverity() {
		return severity;
	}

	public String getLevelOneText() {
		return text;
	}

	public String toString() {
		return text;
	}
}
