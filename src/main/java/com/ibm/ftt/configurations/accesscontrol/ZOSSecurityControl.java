/*
 * Answers access-control questions about configuration resources through commands sent over a
 * remote system's DStore connection: per-resource read flags, the group ids allowed for a name
 * prefix, and the system name. Read checks choose the command form from the server's reported
 * version. They retry a missing reply every 100 ms for up to 30 seconds while connected,
 * dispatching pending UI events between tries. Group id lists are cached per prefix in a static
 * map shared by all instances and handed out as copies, and clearCache empties it.
 * setAccessProviderId should run first, because its upper-cased id goes into every command.
 */
package com.ibm.ftt.configurations.accesscontrol;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationAccessControl;
import com.ibm.ftt.configurations.pushtoclient.dailog.PushtoclientMessageConfirmationDialog;
import com.ibm.ftt.configurations.store.ConfigurationHostFile;
import com.ibm.ftt.configurations.store.DStoreCommandService;
import com.ibm.ftt.configurations.store.USSResponse;
import com.ibm.ftt.pushtoclient.properties.PushtoclientProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rse.connectorservice.dstore.DStoreConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ZOSSecurityControl implements IConfigurationAccessControl, IConfigurationConstants{
	
	public final static String COPY_RIGHT="  Licensed Materials - Property of IBM, 5724-T07, Copyright IBM Corp. 2010, 2011 " +
	        "All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure " +
	        "restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	private String accessProviderId=null;
	
	/**
	 * Static cache of group ids per prefix, shared by all instances. A miss replaces the whole
	 * map, so at most the last fetched prefix remains.
	 */
	private static HashMap<String, List<String>> resourceGroups;
	
	/**
	 * Set provider id for access control provider
	 * 
	 * @param providerId
	 */
	public void setAccessProviderId(String providerId){
		accessProviderId=providerId.toUpperCase();
	}
	
	/**
	 * Check read access for the resources
	 * 
	 * @param resourceNames
	 * @return a boolean array for resources read access
	 */
	public boolean[] checkResourceAccess(String[] resourceNames, ISubSystem subSystem){
		return checkResourceAccess(resourceNames, true, subSystem);
	}
	
	
	/**
	 * Returns one flag per name, in input order, where index i of the reply's host files answers
	 * resourceNames[i]. Every flag stays false when the version is unknown, the server predates
	 * the supported versions, or no usable reply arrives.
	 */
	public boolean[] checkResourceAccess(String[] resourceNames, boolean isSystemnameAppended, ISubSystem subSystem){
		boolean[] result = new boolean[resourceNames.length];
		DStoreConnectorService dstoreConnector = (DStoreConnectorService) subSystem.getConnectorService();
		DataStore dataStore = dstoreConnector.getDataStore();
				
		String serverVersion = ConfigurationUtils.getMinerVersion(dataStore);
		
		// Without a version the command form cannot be chosen, so no command is sent.
		if(serverVersion ==null) {
			Trace.trace(this, "com.ibm.ftt.configurations.core", 1, "ZOSSecurityControl#checkResourceAccess() - Cannot verify server version of " + subSystem.getHostAliasName() + " so assume read access to all resources is false");
			return new boolean[resourceNames.length];
		}
		
		USSResponse ussResponse = null;

		// 30000 ms limit with 100 ms pauses allows up to 300 retries after the first attempt.
		long timeLimit = 30000;
		long timeElapsed = 0;
		long timeToPause = 100;
		
		//servers since 8.5.1 also get the isSystemnameAppended flag; retry until a response arrives or the time limit is reached
		if(ConfigurationUtils.isMinerSince(serverVersion, "8.5.1")) {
			// Newer servers get the id, a bar and the flag text, for example "LDAP|false".
			ussResponse = DStoreCommandService.checkResourceAccess(dataStore, resourceNames, accessProviderId + '|' + Boolean.valueOf(isSystemnameAppended));
			// The loop also stops as soon as the connection drops, so a lost link does not wait
			// out the full limit.
			while (dstoreConnector.isConnected() && ussResponse == null && timeElapsed < timeLimit) {
				pauseProcessing(timeToPause);

				timeElapsed += timeToPause;
				ussResponse = DStoreCommandService.checkResourceAccess(dataStore, resourceNames, accessProviderId + '|' + Boolean.valueOf(isSystemnameAppended));
				if (ussResponse != null) {
					// The elapsed time is logged in whole seconds by integer division, so 2500 ms
					// is logged as 2.
					Trace.trace(this, "com.ibm.ftt.configurations.core", 1, "ZOSSecurityControl#checkResourceAccess() - Waited " + timeElapsed/1000 + " for ussResponse to be set");
				}
			}
		} else if(ConfigurationUtils.isMinerSince(serverVersion, "8.0.0")) {
			ussResponse = DStoreCommandService.checkResourceAccess(dataStore, resourceNames, accessProviderId);
			while (dstoreConnector.isConnected() && ussResponse == null && timeElapsed < timeLimit) {
				pauseProcessing(timeToPause);

				timeElapsed += timeToPause;
				ussResponse = DStoreCommandService.checkResourceAccess(dataStore, resourceNames, accessProviderId);
				if (ussResponse != null) {
					Trace.trace(this, "com.ibm.ftt.configurations.core", 1, "ZOSSecurityControl#checkResourceAccess() - Waited " + timeElapsed/1000 + " for ussResponse to be set");
				}
			}
		} else {
			// No command is sent here, so ussResponse stays null and every flag is returned false.
			Trace.trace(this, "com.ibm.ftt.configurations.core", 1, "ZOSSecurityControl#checkResourceAccess() - This function is unsupported on servers prior to 8.0");
		}

		if(ussResponse != null) {
			ConfigurationHostFile[] results = ussResponse.getHostFile(); 
			// A reply without host files leaves every flag false.
			if(results != null) {
				for(int i=0; i<resourceNames.length; i++){
					result[i]=results[i].canRead();
				}
				return result;
			}
		} else {
			Trace.trace(this, "com.ibm.ftt.configurations.core", 1, "ZOSSecurityControl#checkResourceAccess() - DStoreCommandService#checkResourceAccess() returns null");
		}
		return result;
	}
	
	public List<String> getAuthorizedPushtoclientSetIds(String resourceNamePrefix, ISubSystem subSystem){
		// A cached list is reused only when non-empty, so a prefix with no groups triggers a new
		// fetch on each call.
		if(resourceGroups!=null){
			List<String> resource = resourceGroups.get(resourceNamePrefix);
			if(resource!=null && resource.size()!=0)
				return clone(resource);
		}
		// Replaces the whole cache before fetching, dropping other prefixes.
		resourceGroups = new HashMap<String, List<String>>(3);
		DStoreConnectorService dstoreConnector = (DStoreConnectorService) subSystem.getConnectorService();
		DataStore dataStore = dstoreConnector.getDataStore();
		
		PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem);
		
		USSResponse ussResponse = DStoreCommandService.sendGetAuthorizedFoldersCommand(dataStore, pushtoclientProperties.getConfigFolder()+"/grouping", resourceNamePrefix, accessProviderId);
		if(ussResponse == null){
			LogUtil.log(IStatus.ERROR, "Fatal error found in sending GetAuthorizedFoldersCommand", "com.ibm.ftt.configurations.core");
			// Returns null on command failure, and the cache is left empty.
			return null;
		}
		// Shows the server's warning unless the no-more-dialog setting keyed by host alias plus
		// "INVALID GroupId" is set.
		if (ussResponse.isWarned() && !ConfigurationUtils.isNoMoreDialog(subSystem.getHostAliasName() + "INVALID GroupId")) {
			Display display= PlatformUI.getWorkbench().getDisplay();
			// syncExec blocks this thread until the dialog has run on the UI thread.
			display.syncExec(new Runnable() {
				public void run() {
					PushtoclientMessageConfirmationDialog dialog = new PushtoclientMessageConfirmationDialog(Display.getCurrent().getActiveShell(), null, null, ussResponse.getMessageText(), MessageDialog.WARNING, new String[]{ ConfigurationsCoreResources.ButtonOK }, 0, subSystem.getHostAliasName() + "INVALID GroupId", true);
					dialog.open();
					dialog.close();
				}
			});
		}
		List<ConfigurationHostFile> hostGroups = ussResponse.getHostFileList();
		List<String> groups = new ArrayList<String>();
		for(int i=0; i<hostGroups.size(); i++){
			groups.add(hostGroups.get(i).getName());
		}
		resourceGroups.put(resourceNamePrefix, groups);

		return clone(groups);
	}

	/**
	 * Ignores both arguments and returns the same constant string for every call.
	 */
	public String getGroupDescription(String resourceNamePrefix, ISubSystem subSystem) {
		return "";
	}
	
	public String getSystemName(ISubSystem subSystem) {
		DStoreConnectorService dstoreConnector = (DStoreConnectorService) subSystem.getConnectorService();
		DataStore dataStore = dstoreConnector.getDataStore();
		USSResponse ussResponse = DStoreCommandService.getSystemName(dataStore);
		// Null when no reply arrives, otherwise the reply's message text.
		return ussResponse==null?null:ussResponse.getMessageText();		
	}
	
	public void clearCache(){
		if(resourceGroups!=null){
			resourceGroups.clear();
		}
	}
	
	/**
	 * Shallow copy, so callers can change the returned list without touching the cache.
	 */
	private List<String> clone(List<String> original){
		ArrayList<String> newList = new ArrayList<String>();
		for(int i=0; i<original.size(); i++){
			newList.add(original.get(i));
		}
		return newList;
	}
	
	
	// sleeps, then runs pending UI events so the display stays responsive while waiting
	private void pauseProcessing(long interval) {
		// Called between retries in checkResourceAccess, so every wait adds at least this
		// interval.
		try {
			Thread.sleep(interval);
		} catch(java.lang.InterruptedException e) {
			// An interrupt while sleeping is turned into a cancellation, which ends the retry loop
			// by propagating out of checkResourceAccess.
			throw new OperationCanceledException();
		}
		
		// getCurrent is null off the UI thread, so events are dispatched only when this runs on
		// the UI thread.
		Display display = Display.getCurrent();
		// Keeps dispatching until readAndDispatch reports no more pending events.
		while (display != null && display.readAndDispatch()) {

		}		
	}

}
