package com.ibm.ftt.configurations.events;

/**
 * Told when a configuration file it listens to has been updated from the host.
 */
public interface IConfigurationChangeListener {

	public void configurationChanged(IConfigurationChangeEvent event);
}
