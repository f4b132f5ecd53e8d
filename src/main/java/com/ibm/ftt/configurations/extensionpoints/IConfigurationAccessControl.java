package com.ibm.ftt.configurations.extensionpoints;

import java.util.List;

import org.eclipse.rse.core.subsystems.ISubSystem;

/**
 * Answers which resources and configuration groups the user of a system may read. Contributed
 * under a name; the registry passes that name to {@link #setAccessProviderId(String)}.
 */
public interface IConfigurationAccessControl {

	public void setAccessProviderId(String providerId);

	public boolean[] checkResourceAccess(String[] resourceNames, ISubSystem subSystem);

	public boolean[] checkResourceAccess(String[] resourceNames, boolean isSystemnameAppended, ISubSystem subSystem);

	public List<String> getAuthorizedPushtoclientSetIds(String resourceNamePrefix, ISubSystem subSystem);

	public String getGroupDescription(String resourceNamePrefix, ISubSystem subSystem);

	public String getSystemName(ISubSystem subSystem);

	public void clearCache();
}
