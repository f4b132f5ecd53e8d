/*
 * Stand-in for RSE's resource change event: a type (1 = a host was added, 60 = a host was deleted) and a source.
 */
package org.eclipse.rse.core.events;

public interface ISystemResourceChangeEvent {

	public static final int EVENT_ADD = 1;

	public static final int EVENT_DELETE = 60;

	public int getType();

	public Object getSource();
}
