package com.ibm.ftt.configurations.extensionpoints;

import org.eclipse.rse.core.subsystems.ISubSystem;

/**
 * A configuration file contributed through the extension point. The registry keeps one instance
 * per contribution and asks it for the instances of a group and system.
 */
public interface IRegistryConfigurationFile extends IConfigurationFile {

	public IRegistryConfigurationFile getInstance(String fileId, String groupId, String systemName);

	public IRegistryConfigurationFile getInstance(String fileId, String groupId, ISubSystem subSystem);
}
