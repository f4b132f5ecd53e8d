/*
 * Stand-in for RSE's core plug-in: the system registry of this session and the local machine name.
 */
package org.eclipse.rse.core;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.internal.core.model.SystemRegistry;

public class RSECorePlugin {

	private static final SystemRegistry registry = new SystemRegistry();

	public static ISystemRegistry getTheSystemRegistry() {
		return registry;
	}

	/**
	 * This returns the same object as the system registry, whereas RSE keeps its core registry as
	 * a separate object.
	 */
	public static IRSECoreRegistry getTheCoreRegistry() {
		return registry;
	}

	public static String getLocalMachineName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost"; //$NON-NLS-1$
		}
	}

	public static String getQualifiedHostName(String hostName) {
		try {
			return InetAddress.getByName(hostName).getCanonicalHostName();
		} catch (UnknownHostException e) {
			return hostName;
		}
	}
}
