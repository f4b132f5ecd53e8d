/*
 * Stand-in for RSE's host implementation: one DStore connector service and its file subsystem.
 */
package org.eclipse.rse.internal.core.model;

import java.io.File;

import org.eclipse.rse.connectorservice.dstore.DStoreConnectorService;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemProfile;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;

public class Host implements IHost {

	private final IRSESystemType systemType;
	private final String aliasName;
	private final String hostName;
	private final ISystemProfile profile;
	private final DStoreConnectorService connectorService;

	public Host(IRSESystemType systemType, String aliasName, String hostName, ISystemProfile profile, File hostFolder) {
		this.systemType = systemType;
		this.aliasName = aliasName;
		this.hostName = hostName;
		this.profile = profile;
		this.connectorService = new DStoreConnectorService(this, hostFolder);
	}

	public String getHostName() {
		return hostName;
	}

	public String getAliasName() {
		return aliasName;
	}

	public IRSESystemType getSystemType() {
		return systemType;
	}

	public ISystemProfile getSystemProfile() {
		return profile;
	}

	public IConnectorService[] getConnectorServices() {
		return new IConnectorService[] { connectorService };
	}

	/**
	 * Only the file subsystem is given here, while a real RSE host can have several subsystems.
	 */
	public ISubSystem[] getSubSystems() {
		return new ISubSystem[] { connectorService.getPrimarySubSystem() };
	}

	public String toString() {
		return aliasName;
	}
}
