/*
 * Stand-in for RSE's resource change listener, told by the system registry.
 */
package org.eclipse.rse.core.events;

public interface ISystemResourceChangeListener {

	public void systemResourceChanged(ISystemResourceChangeEvent event);
}
