package com.ibm.ftt.configurations.extensionpoints;

import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.rse.core.subsystems.ISubSystem;

/**
 * A configuration file of a system: its identity, its local folder and the resources it holds.
 */
public interface IConfigurationFile {

	public String getFileId();

	public String getGroupId();

	public String getLocalPath();

	public ISubSystem getSubSystem();

	public ResourceTraversal[] getContents();

	public String getProperty(String key);

	public void setProperty(String key, String value);

	public void delete();
}
