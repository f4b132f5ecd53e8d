/*
 * Stand-in for RSE's system registry: the hosts of this session and resource change listeners.
 * createHost is the stand-in's own entry point: hostFolder is a folder on this machine standing for
 * the host's file system (USS path /a/b is hostFolder/a/b).
 */
package org.eclipse.rse.core.model;

import java.io.File;

import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.events.ISystemResourceChangeListener;

public interface ISystemRegistry {

	public IHost createHost(String systemTypeId, String aliasName, String hostName, File hostFolder);

	public void deleteHost(IHost host);

	public IHost[] getHosts();

	public IHost[] getHostsBySystemType(IRSESystemType systemType);

	public void addSystemResourceChangeListener(ISystemResourceChangeListener listener);
}
