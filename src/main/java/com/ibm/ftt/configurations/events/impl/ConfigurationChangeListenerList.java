package com.ibm.ftt.configurations.events.impl;

import com.ibm.ftt.configurations.events.IConfigurationChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Listener registrations, each for a file id and a host name. A registration with a null host
 * name is for that file on every host. Host names are compared without case.
 */
public class ConfigurationChangeListenerList {

	private static class Registration {
		IConfigurationChangeListener listener;
		String fileId;
		String hostName;

		Registration(IConfigurationChangeListener listener, String fileId, String hostName) {
			this.listener = listener;
			this.fileId = fileId;
			this.hostName = hostName;
		}

		boolean isFor(IConfigurationChangeListener listener, String fileId, String hostName) {
			return this.listener == listener && sameFileId(fileId) && (this.hostName == null ? hostName == null : this.hostName.equalsIgnoreCase(hostName));
		}

		boolean sameFileId(String fileId) {
			return this.fileId == null ? fileId == null : this.fileId.equals(fileId);
		}
	}

	private ArrayList<Registration> registrations = new ArrayList<Registration>();

	public synchronized void add(IConfigurationChangeListener listener, String fileId, String hostName) {
		for (Registration registration : registrations) {
			if (registration.isFor(listener, fileId, hostName))
				return;
		}
		registrations.add(new Registration(listener, fileId, hostName));
	}

	public synchronized void remove(IConfigurationChangeListener listener, String fileId, String hostName) {
		for (Iterator<Registration> i = registrations.iterator(); i.hasNext();) {
			if (i.next().isFor(listener, fileId, hostName))
				i.remove();
		}
	}

	public synchronized void removeAllForListener(IConfigurationChangeListener listener) {
		for (Iterator<Registration> i = registrations.iterator(); i.hasNext();) {
			if (i.next().listener == listener)
				i.remove();
		}
	}

	/**
	 * The listeners registered for the file on the host or on every host, in registration order.
	 */
	public synchronized Set<IConfigurationChangeListener> getListeners(String fileId, String hostName) {
		Set<IConfigurationChangeListener> listeners = new LinkedHashSet<IConfigurationChangeListener>();
		for (Registration registration : registrations) {
			if (registration.sameFileId(fileId) && (registration.hostName == null || registration.hostName.equalsIgnoreCase(hostName)))
				listeners.add(registration.listener);
		}
		return listeners;
	}
}
