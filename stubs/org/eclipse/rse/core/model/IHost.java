/*
 * Stand-in for RSE's host (a connection): names, its profile, its connector service and its file subsystem.
 */
package org.eclipse.rse.core.model;

import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;

public interface IHost {

	public String getHostName();

	public String getAliasName();

	public IRSESystemType getSystemType();

	public ISystemProfile getSystemProfile();

	public IConnectorService[] getConnectorServices();

	public ISubSystem[] getSubSystems();
}
