/*
 * Stand-in for the host product's physical system registry: one IOSImage per RSE host of the z/OS
 * system type (type 4), whose system implementation is that host's file subsystem.
 */
package com.ibm.ftt.resources.core.physicalfactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.ISubSystem;

import com.ibm.ftt.resources.core.physical.IOSImage;

public class PhysicalSystemRegistryFactory {

	public static final int ZOS_SYSTEM = 4;

	private static final PhysicalSystemRegistryFactory singleton = new PhysicalSystemRegistryFactory();

	private Map<IHost, IOSImage> images = new HashMap<IHost, IOSImage>();

	public static PhysicalSystemRegistryFactory getSingleton() {
		return singleton;
	}

	public synchronized Object[] getSystems(int type) {
		List<IOSImage> systems = new ArrayList<IOSImage>();
		Map<IHost, IOSImage> current = new HashMap<IHost, IOSImage>();
		if (type == ZOS_SYSTEM) {
			for (IHost host : RSECorePlugin.getTheSystemRegistry().getHostsBySystemType(
					RSECorePlugin.getTheCoreRegistry().getSystemTypeById("com.ibm.etools.zos.system"))) { //$NON-NLS-1$
				IOSImage image = images.get(host);
				if (image == null) {
					final ISubSystem subSystem = host.getConnectorServices()[0].getPrimarySubSystem();
					image = new IOSImage() {
						public String getName() {
							return subSystem.getHostAliasName();
						}

						public Object getSystemImplementation() {
							return subSystem;
						}
					};
				}
				current.put(host, image);
				systems.add(image);
			}
			images = current;
		}
		return systems.toArray();
	}
}
