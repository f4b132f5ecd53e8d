package com.ibm.ftt.configurations.events;

/**
 * Tells which configuration file changed on which host.
 */
public interface IConfigurationChangeEvent {

	public String getFileId();

	public String getHostName();

	public String getSystemName();
}
