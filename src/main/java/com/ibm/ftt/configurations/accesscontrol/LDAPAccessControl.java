/*
 * Answers access-control questions about configuration resources by sending commands over a remote
 * system's DStore connection and turning the replies into read flags, group id lists and
 * descriptions. setAccessProviderId must run first. It stores the upper-cased provider id that
 * goes into each command, and it creates the description map that getAuthorizedPushtoclientSetIds
 * fills and getGroupDescription reads. Group id lists are cached per name prefix in a static map
 * shared by all instances, and clearCache empties it. Callers get copies of cached lists, so
 * changing a returned list leaves the cache intact.
 */
package com.ibm.ftt.configurations.accesscontrol;

import com.ibm.ftt.common.logging.LogUtil;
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
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rse.connectorservice.dstore.DStoreConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class LDAPAccessControl implements IConfigurationAccessControl, IConfigurationConstants{

	public final static String COPY_RIGHT="  Licensed Materials - Property of IBM, 5724-T07, Copyright IBM Corp. 2010, 2014 " +
	        "All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure " +
	        "restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Upper-cased in setAccessProviderId, so "ldap" is stored as "LDAP".
	 */
	private String accessProviderId=null;

	/**
	 * Static, so one cache serves every instance. A lookup miss replaces the whole map, which
	 * leaves only the prefix fetched most recently in the cache.
	 */
	private static HashMap<String, List<String>> resourceGroups;
	/**
	 * Keyed by prefix followed by group name. Each group fetch rebuilds its contents, and every
	 * setAccessProviderId call swaps it for a new empty map.
	 */
	private static HashMap<String, String> groupDescriptions;

	/**
	 * Set provider id for access control provider
	 * 
	 * @param providerId
	 */
	public void setAccessProviderId(String providerId){
		accessProviderId=providerId.toUpperCase();
		// The map is created here rather than at its declaration, so
		// getAuthorizedPushtoclientSetIds and getGroupDescription depend on this method having
		// run.
		groupDescriptions = new HashMap<String, String>(5);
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
	 * Returns one flag per name, in input order. Entry i answers resourceNames[i] because the
	 * reply's host files are read by the same index.
	 */
	public boolean[] checkResourceAccess(String[] resourceNames, boolean isSystemnameAppended, ISubSystem subSystem){
		boolean[] result = new boolean[resourceNames.length];
		DStoreConnectorService dstoreConnector = (DStoreConnectorService) subSystem.getConnectorService();
		DataStore dataStore = dstoreConnector.getDataStore();

		String serverVersion = ConfigurationUtils.getMinerVersion(dataStore);

		USSResponse ussResponse = null;
		//servers since 8.5.1 also get the isSystemnameAppended flag
		if(ConfigurationUtils.isMinerSince(serverVersion, "8.5.1")) {
			// Newer servers get the provider id, a bar and the flag text, for example "LDAP|true".
			// Older servers get the id alone.
			ussResponse = DStoreCommandService.checkResourceAccess(dataStore, resourceNames, accessProviderId + '|' + Boolean.valueOf(isSystemnameAppended));
		} else {
			ussResponse = DStoreCommandService.checkResourceAccess(dataStore, resourceNames, accessProviderId);
		}
		
		// Without a response every entry stays false, so access is denied.
		if(ussResponse == null){
			return result;
		}
		// Assumes the reply holds at least as many host files as names were sent.
		ConfigurationHostFile[] results = ussResponse.getHostFile(); 
		
		for(int i=0; i<resourceNames.length; i++){
			result[i]=results[i].canRead();
		}

		for(int i=0; i<resourceNames.length; i++){
			result[i]=results[i].canRead();
		}
		return result;
	}

	public List<String> getAuthorizedPushtoclientSetIds(String resourceNamePrefix, ISubSystem subSystem){
		// A cached list is reused only when it is non-empty, so a prefix that yielded no groups is
		// fetched again on every call.
		if(resourceGroups!=null){
			List<String> resource = resourceGroups.get(resourceNamePrefix);
			if(resource!=null && resource.size()!=0)
				return clone(resource);
		}
		// Discards every other cached prefix before the new fetch.
		resourceGroups = new HashMap<String, List<String>>(3);
		DStoreConnectorService dstoreConnector = (DStoreConnectorService) subSystem.getConnectorService();
		DataStore dataStore = dstoreConnector.getDataStore();

		PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem);

		// Asks the server for the groups matching the prefix, looked up under the grouping
		// subfolder of the configured folder.
		USSResponse ussResponse = DStoreCommandService.sendGetAuthorizedFoldersCommand(dataStore, pushtoclientProperties.getConfigFolder()+"/grouping", resourceNamePrefix, accessProviderId);
		if(ussResponse == null){
			LogUtil.log(IStatus.ERROR, "Fatal error found in sending GetAuthorizedFoldersCommand", "com.ibm.ftt.configurations.core");
			// On command failure this returns null, not an empty list, and the freshly replaced
			// cache stays empty.
			return null;
		}
		// The warning is shown unless the no-more-dialog setting keyed by the host alias plus
		// "INVALID GroupId" is set.
		if (ussResponse.isWarned() && !ConfigurationUtils.isNoMoreDialog(subSystem.getHostAliasName() + "INVALID GroupId")) {
			Display display= PlatformUI.getWorkbench().getDisplay();
			// syncExec runs the dialog on the UI thread and blocks this thread until it finishes.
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
		// Clearing first drops descriptions from the previous fetch, whatever prefix that fetch
		// used.
		groupDescriptions.clear();
		for(int i=0; i<hostGroups.size(); i++){
			groups.add(hostGroups.get(i).getName());
			// For example, prefix "P." and group "G1" produce the key "P.G1".
			groupDescriptions.put(resourceNamePrefix + hostGroups.get(i).getName(), hostGroups.get(i).getDescription());
		}
		resourceGroups.put(resourceNamePrefix, groups);

		return clone(groups);
	}

	/**
	 * Expects the full key, meaning the prefix joined with a group name, and returns null for any
	 * key not stored by the last fetch. The subsystem argument is not used.
	 */
	public String getGroupDescription(String resourceNamePrefix, ISubSystem subSystem) {
		return groupDescriptions.get(resourceNamePrefix);
	}

	public String getSystemName(ISubSystem subSystem) {
		DStoreConnectorService dstoreConnector = (DStoreConnectorService) subSystem.getConnectorService();
		DataStore dataStore = dstoreConnector.getDataStore();
		USSResponse ussResponse = DStoreCommandService.getSystemName(dataStore);
		// Null when the command gets no reply, otherwise the reply's message text.
		return ussResponse==null?null:ussResponse.getMessageText();
	}
	
	public void clearCache(){
		if(resourceGroups!=null){
			resourceGroups.clear();
		}
	}
	
	/**
	 * Shallow copy: a new list holding the same String references.
	 */
	private List<String> clone(List<String> original){
		ArrayList<String> newList = new ArrayList<String>();
		for(int i=0; i<original.size(); i++){
			newList.add(original.get(i));
		}
		return newList;
	}
}
