/*
 * Stand-in for org.eclipse.rse.services.dstore.util.DStoreStatusMonitor: waits for a command status
 * element to be done. The stand-in DataStore runs commands synchronously, so a status is already
 * done when DataStore.command returns and there is nothing to wait for.
 */
package org.eclipse.rse.services.dstore.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;

public class DStoreStatusMonitor {

	public DStoreStatusMonitor(DataStore dataStore) {
	}

	public DataElement waitForUpdate(DataElement status) throws InterruptedException {
		return waitForUpdate(status, null);
	}

	public DataElement waitForUpdate(DataElement status, IProgressMonitor monitor) throws InterruptedException {
		return status;
	}

	public boolean determineStatusDone(DataElement status) {
		return "done".equals(status.getName()); //$NON-NLS-1$
	}
}
