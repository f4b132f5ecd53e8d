/*
 * Stand-in for RSE's subsystem: a service of one host reached through its connector service.
 */
package org.eclipse.rse.core.subsystems;

import org.eclipse.rse.core.model.IHost;

public interface ISubSystem {

	public String getName();

	public IHost getHost();

	public String getHostAliasName();

	public IConnectorService getConnectorService();

	public boolean isConnected();
}
