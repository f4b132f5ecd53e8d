/*
 * Stand-in for RSE's file subsystem of a host (the code compares this exact class name).
 */
package org.eclipse.rse.subsystems.files.core.servicesubsystem;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;

/**
 * Returns a fixed name and takes host and connection state from its constructor arguments.
 */
public class FileServiceSubSystem implements ISubSystem {

	private final IHost host;
	private final IConnectorService connectorService;

	public FileServiceSubSystem(IHost host, IConnectorService connectorService) {
		this.host = host;
		this.connectorService = connectorService;
	}

	public String getName() {
		return "Files"; //$NON-NLS-1$
	}

	public IHost getHost() {
		return host;
	}

	public String getHostAliasName() {
		return host.getAliasName();
	}

	public IConnectorService getConnectorService() {
		return connectorService;
	}

	public boolean isConnected() {
		return connectorService.isConnected();
	}
}
