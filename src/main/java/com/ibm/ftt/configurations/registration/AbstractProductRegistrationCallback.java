/*
 * Gives registration callbacks a default cancel path: onCancel disconnects the connector service
 * with a no-op progress monitor, ignores any Exception from that, then hands off to the subclass's
 * handleCancel; onBegin and onComplete do nothing unless overridden.
 */
package com.ibm.ftt.configurations.registration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.rse.core.subsystems.IConnectorService;

public abstract class AbstractProductRegistrationCallback implements IProductRegistrationCallback {

	public void onCancel(IConnectorService connectorService) {
		 try {
			 disconnect(connectorService, new NullProgressMonitor());
		 } catch (Exception e) {
			 // If we could not disconnect for some reason just ignore it
		 }
		 // Reached even when disconnect threw an Exception, so subclass cleanup still runs.
		 handleCancel(connectorService);
	}
	 
	protected void disconnect(IConnectorService connectorService, IProgressMonitor monitor) throws Exception {
		connectorService.disconnect(monitor);
	}
	
	/**
	 * Handle user termination callback
	 */
	protected abstract void handleCancel(IConnectorService connectorService);
	
	public void onBegin(IConnectorService connectorService, IProductRegistrationInfo info) {}
	public void onComplete(IConnectorService connectorService, IVUValidationStatus validationStatus) {}

}
