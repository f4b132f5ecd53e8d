package com.ibm.ftt.configurations.registration;

import org.eclipse.rse.core.subsystems.IConnectorService;

/**
 * Interface implemented by host products to handle product registration processing.
 */
public interface IProductRegistrationCallback {

	/**
	 * Callback invoked to notify that registration is about to start.
	 */
	public void onBegin(IConnectorService connectorService, IProductRegistrationInfo info);
	
	/**
	 * Callback invoked to notify that registration has completed.
	 *
	 * Callback implementors can use this opportunity to check the results 
	 * of the validation status and to take appropriate steps depending on the status.
	 */
	public void onComplete(IConnectorService connectorService, IVUValidationStatus validationStatus);

	
	/**
	 * Callback invoked to notify that registration was terminated before completion.
	 */
	public void onCancel(IConnectorService connectorService);

}
