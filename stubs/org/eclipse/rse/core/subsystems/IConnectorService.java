/*
 * Stand-in for RSE's connector service: the connection of one host.
 */
package org.eclipse.rse.core.subsystems;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.model.IHost;

public interface IConnectorService {

	public IHost getHost();

	public ISubSystem getPrimarySubSystem();

	public String getUserId();

	public boolean isConnected();

	public void connect(IProgressMonitor monitor) throws Exception;

	public void disconnect(IProgressMonitor monitor) throws Exception;

	public void addCommunicationsListener(ICommunicationsListener listener);
}
