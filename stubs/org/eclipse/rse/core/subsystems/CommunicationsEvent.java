/*
 * Stand-in for RSE's communications event: the connector service whose state changed and the new state.
 */
package org.eclipse.rse.core.subsystems;

public class CommunicationsEvent {

	public static final int AFTER_CONNECT = 1;
	public static final int AFTER_DISCONNECT = 4;

	private final IConnectorService system;
	private final int state;

	public CommunicationsEvent(IConnectorService system, int state) {
		this.system = system;
		this.state = state;
	}

	public IConnectorService getSystem() {
		return system;
	}

	public int getState() {
		return state;
	}
}
