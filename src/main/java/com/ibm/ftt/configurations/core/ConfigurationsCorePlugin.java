/*
 * Sets the plug-in up when the bundle starts. It first records the instance for getDefault and
 * activates ConnectionChangeListener. Then it adds that class's communications listener to the
 * connector services of the registered hosts. A registry listener does the same for each host
 * added later.
 */
package com.ibm.ftt.configurations.core;

import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.events.ISystemResourceChangeEvent;
import org.eclipse.rse.core.events.ISystemResourceChangeListener;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class: keeps the preference store and, at start, activates the connection listener
 * and hooks it to the connector service of each host, and of each host added later.
 */
public class ConfigurationsCorePlugin extends AbstractUIPlugin {

	private static ConfigurationsCorePlugin plugin;

	public static ConfigurationsCorePlugin getDefault() {
		return plugin;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Activated before any connector service is given its listener.
		ConnectionChangeListener.activate();
		for (IHost host : RSECorePlugin.getTheSystemRegistry().getHosts()) {
			hookConnectorServices(host);
		}
		RSECorePlugin.getTheSystemRegistry().addSystemResourceChangeListener(new ISystemResourceChangeListener() {
			public void systemResourceChanged(ISystemResourceChangeEvent event) {
				// Only add events whose source is a host; every other event type or source is
				// ignored.
				if (event.getType() == ISystemResourceChangeEvent.EVENT_ADD && event.getSource() instanceof IHost) {
					hookConnectorServices((IHost) event.getSource());
				}
			}
		});
	}

	private void hookConnectorServices(IHost host) {
		for (IConnectorService connectorService : host.getConnectorServices()) {
			connectorService.addCommunicationsListener(ConnectionChangeListener.getListener());
		}
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null while the bundle stops.
		plugin = null;
		super.stop(context);
	}
}
