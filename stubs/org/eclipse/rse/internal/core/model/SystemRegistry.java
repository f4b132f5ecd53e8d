/*
 * Stand-in for RSE's system registry: hosts of one profile kept in creation order, system types by id,
 * resource change listeners told when a host is added (type 1) or deleted (type 60), the host as source.
 */
package org.eclipse.rse.internal.core.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.rse.core.IRSECoreRegistry;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.events.ISystemResourceChangeEvent;
import org.eclipse.rse.core.events.ISystemResourceChangeListener;
import org.eclipse.rse.core.events.SystemResourceChangeEvent;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemProfile;
import org.eclipse.rse.core.model.ISystemRegistry;

public class SystemRegistry implements ISystemRegistry, IRSECoreRegistry {

	private final List<IHost> hosts = new CopyOnWriteArrayList<IHost>();
	private final List<ISystemResourceChangeListener> listeners = new CopyOnWriteArrayList<ISystemResourceChangeListener>();
	private final Map<String, IRSESystemType> systemTypes = new ConcurrentHashMap<String, IRSESystemType>();
	/**
	 * All hosts share this one empty profile, while RSE keeps hosts in several named profiles.
	 */
	private final ISystemProfile profile = new ISystemProfile() {};

	/**
	 * Any id gets a system type here, made on its first request, whereas RSE gives null for an id
	 * that no extension registered.
	 */
	public IRSESystemType getSystemTypeById(String systemTypeId) {
		return systemTypes.computeIfAbsent(systemTypeId, id -> () -> id);
	}

	public IHost createHost(String systemTypeId, String aliasName, String hostName, File hostFolder) {
		IHost host = new Host(getSystemTypeById(systemTypeId), aliasName, hostName, profile, hostFolder);
		hosts.add(host);
		fireEvent(host, ISystemResourceChangeEvent.EVENT_ADD);
		return host;
	}

	public void deleteHost(IHost host) {
		if (hosts.remove(host))
			fireEvent(host, ISystemResourceChangeEvent.EVENT_DELETE);
	}

	private void fireEvent(IHost host, int type) {
		ISystemResourceChangeEvent event = new SystemResourceChangeEvent(host, type);
		for (ISystemResourceChangeListener listener : listeners)
			listener.systemResourceChanged(event);
	}

	public IHost[] getHosts() {
		return hosts.toArray(new IHost[0]);
	}

	public IHost[] getHostsBySystemType(IRSESystemType systemType) {
		List<IHost> list = new ArrayList<IHost>();
		for (IHost host : hosts)
			if (host.getSystemType().getId().equals(systemType.getId()))
				list.add(host);
		return list.toArray(new IHost[list.size()]);
	}

	public void addSystemResourceChangeListener(ISystemResourceChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
}
