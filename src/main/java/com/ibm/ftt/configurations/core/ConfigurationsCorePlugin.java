package com.ibm.ftt.configurations.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class: keeps the preference store and, at start, hooks the connection listener to
 * the RSE registry and to each host's connector service.
 */
public class ConfigurationsCorePlugin extends AbstractUIPlugin {

	private static ConfigurationsCorePlugin plugin;

	public static ConfigurationsCorePlugin getDefault() {
		return plugin;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
}
