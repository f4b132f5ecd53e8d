/*
 * Stand-in for RSE's resource change event implementation.
 */
package org.eclipse.rse.core.events;

public class SystemResourceChangeEvent implements ISystemResourceChangeEvent {

	private final Object source;
	private final int type;

	public SystemResourceChangeEvent(Object source, int type) {
		this.source = source;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public Object getSource() {
		return source;
	}
}
