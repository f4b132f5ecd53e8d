/*
 * Stand-in for RSE's DStore connector service: connecting opens a DataStore on the host folder of the
 * connection (a folder on this machine standing for the host's file system); connecting and
 * disconnecting tell the communications listeners (state 1 after connect, 4 after disconnect).
 */
package org.eclipse.rse.connectorservice.dstore;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.dstore.core.model.HostServer;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.CommunicationsEvent;
import org.eclipse.rse.core.subsystems.ICommunicationsListener;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem;

public class DStoreConnectorService implements IConnectorService {

	private final IHost host;
	private final File hostFolder;
	private final FileServiceSubSystem fileSubSystem;
	private final List<ICommunicationsListener> listeners = new CopyOnWriteArrayList<ICommunicationsListener>();
	private String userId;
	private volatile DataStore dataStore;

	public DStoreConnectorService(IHost host, File hostFolder) {
		this.host = host;
		this.hostFolder = hostFolder;
		this.fileSubSystem = new FileServiceSubSystem(host, this);
	}

	public IHost getHost() {
		return host;
	}

	public ISubSystem getPrimarySubSystem() {
		return fileSubSystem;
	}

	/**
	 * The stand-in signs on as the stand-in host's user (its user.id setting).
	 */
	public void acquireCredentials(boolean reacquire) {
		if (userId == null || reacquire)
			userId = HostServer.user(hostFolder);
	}

	public String getUserId() {
		return userId;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public boolean isConnected() {
		return dataStore != null;
	}

	public void connect(IProgressMonitor monitor) throws Exception {
		synchronized (this) {
			if (dataStore != null)
				return;
			acquireCredentials(false);
			dataStore = new DataStore(hostFolder);
		}
		fire(CommunicationsEvent.AFTER_CONNECT);
	}

	public void disconnect(IProgressMonitor monitor) throws Exception {
		synchronized (this) {
			if (dataStore == null)
				return;
			dataStore = null;
		}
		fire(CommunicationsEvent.AFTER_DISCONNECT);
	}

	public void addCommunicationsListener(ICommunicationsListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}


	private void fire(int state) {
		CommunicationsEvent event = new CommunicationsEvent(this, state);
		for (ICommunicationsListener listener : listeners)
			listener.communicationsStateChange(event);
	}
}
