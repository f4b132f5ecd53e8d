/*
 * Carries the file id, host name and system name to change listeners; they are fixed at
 * construction, and none is checked for null.
 */
package com.ibm.ftt.configurations.events.impl;

import com.ibm.ftt.configurations.events.IConfigurationChangeEvent;

public class ConfigurationChangeEvent implements IConfigurationChangeEvent {

	private String fileId;
	private String hostName;
	private String systemName;

	public ConfigurationChangeEvent(String fileId, String hostName, String systemName) {
		this.fileId = fileId;
		this.hostName = hostName;
		this.systemName = systemName;
	}

	public String getFileId() {
		return fileId;
	}

	public String getHostName() {
		return hostName;
	}

	public String getSystemName() {
		return systemName;
	}
}
