/*
 * Stand-in for RSE's communications listener, told by a connector service when it connects or disconnects.
 */
package org.eclipse.rse.core.subsystems;

public interface ICommunicationsListener {

	public void communicationsStateChange(CommunicationsEvent event);

	public boolean isPassiveCommunicationsListener();
}
