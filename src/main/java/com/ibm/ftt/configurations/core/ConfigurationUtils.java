package com.ibm.ftt.configurations.core;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationAccessControl;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationRegistryConstants;
import com.ibm.ftt.configurations.extensionpoints.IRegistryConfigurationFile;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.pushtoclient.properties.PushtoclientProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;
import com.ibm.ftt.resources.core.physical.IOSImage;
import com.ibm.ftt.resources.core.physicalfactory.PhysicalSystemRegistryFactory;
import com.ibm.ftt.rse.mvs.util.MVSVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.rse.connectorservice.dstore.DStoreConnectorService;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemProfile;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.osgi.service.prefs.Preferences;

/**
 * Common utility methods
 * 
 */
public class ConfigurationUtils implements IConfigurationConstants,IConfigurationRegistryConstants{

	public final static String COPY_RIGHT = "  Licensed Materials - Property of Example Corp, 5724-T07, Copyright Example Corp. 2008, 2014 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	/**
	 * Each lock guards one family of persistent property keys on the configuration project. This
	 * one guards the "import:" and "LastNotifiedTime:" keys. A reader and a writer of the same
	 * family must take the same lock.
	 */
	private static Object lock = new Object();

	/**
	 * Guards the "ProductUpdated:" keys.
	 */
	private static Object productLock = new Object();

	/**
	 * Guards the "ConfigGroupId:" keys.
	 */
	private static Object configGroupLock = new Object();

	/**
	 * Guards the "ProductGroupId:" keys.
	 */
	private static Object productGroupLock = new Object();
	
	/**
	 * Guards the "NoMoreDialog:" keys.
	 */
	private static Object dialogLock = new Object();
	
	/**
	 * Guards the "configurations.properties:" keys. The "PrimarySystem:" key is read and written
	 * without any lock.
	 */
	private static Object propertyLock = new Object();

	//ensure the subsystem is connected
	public static boolean ensureConnected(IHost host){
		IConnectorService[] connector = host.getConnectorServices();
		// The first connector service is assumed to be a DStore connector; any other type throws
		// ClassCastException. Unlike isConnected, there is no instanceof check.
		DStoreConnectorService dstoreConnector = (DStoreConnectorService)connector[0];
		if(dstoreConnector.isConnected())
			return true;
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Needs an active workbench window for the status line progress monitor, so this must run
		// on the UI thread with a window open.
		WorkbenchWindow workbenchWindow = (WorkbenchWindow)workbench.getActiveWorkbenchWindow();
		IActionBars bars = workbenchWindow.getActionBars();
		IStatusLineManager lineManager = bars.getStatusLineManager();
		IProgressMonitor progressMonitor = lineManager.getProgressMonitor();
		try{
			// false keeps any cached credentials rather than forcing a new prompt. Any failure to
			// connect is reported as false.
			dstoreConnector.acquireCredentials(false);
			dstoreConnector.connect(progressMonitor);
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	//check whether the subsystem is connected
	public static boolean isConnected(IHost host){
		IConnectorService[] connector = host.getConnectorServices();
		if(!(connector[0] instanceof DStoreConnectorService))
			return false;
		DStoreConnectorService dstoreConnector = (DStoreConnectorService)connector[0];
		if(dstoreConnector.isConnected())
			return true;		
		return false;
	}
	
	/**
	 * Get the configuration file Ids. i.e. key mapping is not a configuration file.
	 * @return configuration file Ids.
	 */
	public static String[] getConfigurationFileIds(){
		ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		HashMap<String, IRegistryConfigurationFile> configurationFileClasses=configRegistry.getConfigurationFileClass();
		Iterator<Map.Entry<String, IRegistryConfigurationFile>>  entries = configurationFileClasses.entrySet().iterator();
		ArrayList<String> list = new ArrayList<String>(); 
		while (entries.hasNext()) {
			Map.Entry<String, IRegistryConfigurationFile> entry = entries.next();
			// Key mapping and push-to-client properties are excluded. The order of the result
			// follows HashMap iteration and is not stable.
			if (!entry.getKey().equals("com.ibm.ftt.configurations.keymapping") && !entry.getKey().equals("com.ibm.ftt.configurations.pushtoclient.properties")) {
				list.add(entry.getKey());
			}
		}
		return list.toArray(new String[list.size()]);	
	}
	
	/**
	 * Obtain store Id associated with the configuration file. It returns the active store for the system if the 
	 * job does not set the store Id with the file. 
	 * @param fileId job fileId
	 * @param systemName alias name
	 * @return store Id
	 */
	public static String getStoreId(String fileId, String systemName){
		ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId,"",getSubsystem(systemName));
		String extensionStoreId = configFile.getExtensionProperties().getStoreId();
		// A store id set by the file's extension overrides the system's active store.
		if (extensionStoreId != null) return extensionStoreId;
		return PushtoclientPropertiesProvider.getPushtoclientProperties(systemName).getActiveStore();
	}
	
	/**
	 * Get the active store Id for the system
	 * @param systemName alias name
	 * @return store Id
	 */
	public static String getActiveStoreId(String systemName) {
		return PushtoclientPropertiesProvider.getPushtoclientProperties(systemName).getActiveStore();
	}
	
	/**
	 * Get list of host
	 * 
	 * @return IHost[] array of IHost
	 */
	public static IHost[] getHosts() {		

		// obtain all of the system connections
		IHost[] hosts = RSECorePlugin.getTheSystemRegistry().getHosts();
		ArrayList<IHost> list = new ArrayList<IHost>();

		for (int i=0; i<hosts.length; i++) {			
			if (hosts[i].getHostName().equalsIgnoreCase("LOCALHOST")) continue;
			list.add(hosts[i]);
		}
		return list.toArray(new IHost[list.size()]);
	}
	
	public static IHost[] getHosts(int type) {
		return getHosts(type,false);
	}
	/**
	 * type 10 selects hosts marked as primary, and every other value selects non-primary hosts. An
	 * empty registry yields null, while no matching host yields an empty array.
	 */
	public static IHost[] getHosts(int type, boolean isConnected) {

		IHost[] hosts = RSECorePlugin.getTheSystemRegistry().getHosts();

		if ((hosts == null) || (hosts.length == 0)) return null;        

		ArrayList<IHost> list = new ArrayList<IHost>();			

		for (IHost host : hosts) {			
			if (isConnected && !isConnected(host)) continue;
			if (host.getHostName().equalsIgnoreCase("LOCALHOST")) continue;
			PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(host.getAliasName());
			if (type == PRIMARY && pushtoclientProperties.isPrimarySystem()) list.add(host);
			else if (type != PRIMARY && !pushtoclientProperties.isPrimarySystem()) list.add(host);
		}
		return list.toArray(new IHost[list.size()]);
	}
	
	public static String[] getSystemNames(int type){

		ArrayList<String> list = new ArrayList<String>();
		IHost[] hosts = getHosts();

		// Only connected, config-enabled hosts are listed. As in getHosts(int), type PRIMARY means
		// primary and any other value means non-primary.
		for (int i=0; i<hosts.length; i++) {
			if(isConnected(hosts[i])){
			PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(hosts[i].getAliasName());
			if (type == PRIMARY && pushtoclientProperties.isPrimarySystem()) {
				if (isConfigEnabled(hosts[i].getAliasName()))
					list.add(hosts[i].getAliasName());
				continue;
			}
			if (type != PRIMARY && !pushtoclientProperties.isPrimarySystem()) {				
				if (isConfigEnabled(hosts[i].getAliasName()))
					list.add(hosts[i].getAliasName());
				continue;
			}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public static String[] getAliasNames(int type){
		ArrayList<String> list = new ArrayList<String>();
		IHost[] hosts = getHosts();
		for (int i=0; i<hosts.length; i++) {
			// CONNECTED_SYSTEM restricts the list to connected hosts; any other value lists all
			// non-localhost hosts.
			if(type == CONNECTED_SYSTEM ){
				if (isConnected(hosts[i]))
					list.add(hosts[i].getAliasName());
				continue;
			}
			list.add(hosts[i].getAliasName());
		}
		return list.toArray(new String[list.size()]);
	}

	public static String getHostName(String systemName){
		ISystemRegistry registry = RSECorePlugin.getTheSystemRegistry();
		IHost[] hosts = registry.getHosts();	
		for (IHost host : hosts) {
			if (systemName.equals(host.getAliasName())) {
				return host.getHostName();
			}
		}
		// An unknown alias yields "", not null.
		return "";
	}
	
	public static String[] getHostNames(){

		IHost[] hosts = getHosts();
		String[] hostNames = new String[hosts.length];

		for(int i=0;i<hosts.length;i++)
			hostNames[i]=hosts[i].getHostName();

		ArrayList<String> list = new ArrayList<String>();

		for(int i=0;i<hostNames.length;i++){
			// Duplicates are removed case-sensitively, so "hostA" and "HOSTA" are both kept.
			if(!list.contains(hostNames[i])){
				if(hostNames[i].equalsIgnoreCase("LOCALHOST"))continue;
				list.add(hostNames[i]);
			}
		}
		String[] filteredNames = new String[list.size()];
		for(int j=0;j<list.size();j++)
			filteredNames[j]=list.get(j);
		return filteredNames;
	}


	/**
	 * Get physical System with one of same hostName. System name may be alias name or
	 * IP address.
	 * @param systemName 
	 * @return system
	 */
	public static IOSImage getSystem(String systemName){
		Object[] systems = PhysicalSystemRegistryFactory.getSingleton().getSystems(4);		
		for (Object system : systems) {
			// The name is compared ignoring case. Null means no system of that name.
			if (((IOSImage)system).getName().equalsIgnoreCase(systemName))
				return (IOSImage) system;
		}
		return null;
	}


	/**
	 * Get file subsystem for systemName
	 * @param systemName  alias name
	 * @return subsystem
	 */
	public static ISubSystem getSubsystem(String systemName){
		ISystemRegistry registry = RSECorePlugin.getTheSystemRegistry();
		IHost[] hosts = registry.getHosts();	
		for (int i=0;i<hosts.length;i++){
			if (systemName.equals(hosts[i].getAliasName())) {
				ISubSystem[] subSystems = hosts[i].getSubSystems();
				for(int j=0;j<subSystems.length;j++){
					// The class name must match exactly, so a subclass of the file service
					// subsystem is not found. Alias names match case-sensitively.
					if (subSystems[j].getClass().getName().equals("org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem"))						
						return subSystems[j];
				}
			}
		}
		return null;
	}

	/**
	 * Get file subsystem for host
	 * @param host
	 * @return subsystem
	 */
	public static ISubSystem getSubsystem(IHost host){
	
		ISubSystem[] subSystems = host.getSubSystems();
		for(int j=0;j<subSystems.length;j++){
			if (subSystems[j].getClass().getName().equals("org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem"))						
				return subSystems[j];
		}
		return null;
	}
		
	/**
	 * Get configuration job folder for systemName
	 * @param systemName alias name
	 * @return configuration job folder
	 */
	public static String getConfigurationFolder(String systemName){
		return PushtoclientPropertiesProvider.getPushtoclientProperties(systemName).getConfigFolder();
	}
	/**
	 * Obtain groupId for the fileId which is either configuration or product file.
	 * 
	 * @param fileId
	 * @param systemName
	 * @return groupId
	 */
	public static String getGroupId(String fileId, String systemName) {
		// Only the install configuration and response files belong to the product group. The
		// systemName is used as the host name in the group key.
		if (isConfigurationFile(fileId))
			return getConfigurationGroupId(systemName);
		else
			return getProductGroupId(systemName);
	}

	/**
	 * obtain configuration groupId for the same hostname as the subsystem.
	 * @param subSystem
	 * @return groupId
	 */
	public static String getConfigurationGroupId(ISubSystem subSystem){
		return getConfigurationGroupId(subSystem.getHost().getHostName());
	}
	
	/**
	 * obtain configuration groupId for the host name. The upper-cased host name is used in the key.
	 * @param hostName
	 * @return groupId, or an empty string if none is set
	 */
	public static String getConfigurationGroupId(String hostName){
		synchronized (configGroupLock) {
			try {
				// The host name is upper-cased, so "hosta" and "HOSTA" share one group id. An
				// unset value and a read failure both yield "", so callers cannot tell them apart.
				// getRawConfigurationGroupId returns null for an unset value.
				String key = "ConfigGroupId:" + hostName.toUpperCase();
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				String groupId = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
				if (groupId != null) return groupId;
				return "";
			} catch (CoreException e) {}
			return "";
		}
	}
	
	/**
	 * obtain configuration groupId for the hostname
	 * @param hostName
	 * @return groupId
	 */	
	public static String getRawConfigurationGroupId(String hostName){
		synchronized (configGroupLock) {
			String groupId=null;
			try {
				String key = "ConfigGroupId:" + hostName.toUpperCase();
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				groupId = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
			} catch (CoreException e) {
			}
			return groupId;
		}
	}
	/**
	 * @return Map map of configuration group ids, key is hostname and value is group id
	 */
	public static Map<String, String> getConfigurationGroupIds(){
		Map<String, String> groupMap = new HashMap<String, String>();
		IHost[] hosts = getHosts();
		for(int i=0; i<hosts.length; i++){
			// The map is keyed by host name as returned by the host, not upper-cased. Hosts
			// without a stored group are omitted.
			String systemName = hosts[i].getHostName();
			String groupId = getRawConfigurationGroupId(systemName);
			if (groupId != null)
				groupMap.put(systemName, groupId);
		}
		return groupMap;
	}

	/**
	 * Set configuration group ids for hosts indicated by the keys in the map
	 * @param groupIds
	 */
	public static void setConfigurationGroupIds(Map<String, String> groupIds){
		synchronized (configGroupLock) {
			Set<String> groupKeys = groupIds.keySet();
			for (String groupKey :groupKeys){
				try {
					// Map keys are used verbatim here, while the getters upper-case the host name,
					// so only upper-case keys are visible to getConfigurationGroupId. A null value
					// removes the property from the project.
					String key = "ConfigGroupId:" + groupKey;
					QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
					ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,groupIds.get(groupKey));
				} catch (CoreException e1) {
				}
			}
			return ;
		}	
	}

	/**
	 * obtain product groupId for the host name. The upper-cased host name is used in the key.
	 * 
	 * @param hostName
	 * @return groupId, or an empty string if none is set
	 */
	public static String getProductGroupId(String hostName){
		synchronized (productGroupLock) {
			try {
				String key = "ProductGroupId:" + hostName.toUpperCase();
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				String groupId = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
				if (groupId != null) return groupId;
				return "";
			} catch (CoreException e) {}
			return "";
		}
	}

	/**
	 * obtain product groupId for the hostname
	 * @param hostName
	 * @return groupId
	 */	
	public static String getRawProductGroupId(String hostName){
		synchronized (productGroupLock) {
			String groupId=null;
			try {
				String key = "ProductGroupId:" + hostName.toUpperCase();
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				groupId = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
			} catch (CoreException e) {
			}
			return groupId;
		}
	}
	/**
	 * @return Map map of product group ids, key is hostname and value is group id
	 */
	public static Map<String, String> getProductGroupIds(){
		Map<String, String> groupMap = new HashMap<String, String>();
		IHost[] hosts = getHosts();
		for(int i=0; i<hosts.length; i++){
			String systemName = hosts[i].getHostName();
			String groupId = getRawProductGroupId(systemName);
			if (groupId != null)
				groupMap.put(systemName, groupId);
		}
		return groupMap;
	}

	/**
	 * Set product group ids for hosts indicated by the keys in the map
	 * @param groupIds
	 */
	public static void setProductGroupIds(Map<String, String> groupIds){
		synchronized (productGroupLock) {
			Set<String> groupKeys = groupIds.keySet();
			for (String groupKey :groupKeys){
				try {
					// Keys are used verbatim, as in setConfigurationGroupIds. Only upper-case keys
					// are found by getProductGroupId.
					String key = "ProductGroupId:" + groupKey;
					QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
					ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,groupIds.get(groupKey));
				} catch (CoreException e1) {
				}
			}
			return ;
		}	
	}

	/**
	 * Obtain value for the key and the system which is indicated with host name.
	 * 
	 * @param subSystem
	 * @param fileId
	 * @param key
	 * @return value
	 */
	public static String getProperty(ISubSystem subSystem, String fileId, String key){
		if (subSystem ==null) return null;
		synchronized (propertyLock) {
			try {
				String pkey = "";
				//alias name is for property group
				if (fileId.equals("com.ibm.ftt.properties.propertygroups") || fileId.equals("com.ibm.ftt.resources.zos.mapping.genericmapping") )
					pkey = "configurations.properties:" + subSystem.getHost().getAliasName() + ":" + key;
				else
					pkey = "configurations.properties:" + subSystem.getHost().getHostName() + ":" + key;
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",pkey);
				return ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
			} catch (CoreException e) {}
			return null;
		}
	}
	
	/**
	 * Return true if the given system is primary
	 * 
	 * @param systemName
	 * @return true if the given system is primary.
	 */
	public static boolean isPrimarySystem(String systemName) {
		return PushtoclientPropertiesProvider.getPushtoclientProperties(systemName).isPrimarySystem();
	}

	public static ISystemProfile getLocalProfile() {
		IHost[] hosts = RSECorePlugin.getTheSystemRegistry().getHosts();
		if ((hosts == null) || (hosts.length == 0)) {
			return null;
		}
		for (IHost host : hosts) {
			if (host.getHostName().equalsIgnoreCase("LOCALHOST")) {
				return host.getSystemProfile();
			}
		}

		return null;
	}
	
	
	/**
	 * Return true if update is allowed
	 * @return true if update is allowed
	 */
	public static boolean isConfigEnabled(String systemName) {	
		if (isSCLMPerspective()) return false;
		return PushtoclientPropertiesProvider.getPushtoclientProperties(systemName).isConfigEnabled();
	}


	/**
	 * Return true if update is allowed
	 * @return true if update is allowed
	 */
	public static boolean isConfigEnabled(ISubSystem subSystem) {	
		if (isSCLMPerspective()) return false;
		return PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem).isConfigEnabled();
	}


	/**
	 * Return true if the fileId is a configuration file.
	 * @param fileId
	 * @return true if the fileId is a configuration file.
	 */
	public static boolean isConfigurationFile(String fileId) {
		// Any id other than these two, including an unknown one, counts as a configuration file.
		if (fileId.equals("com.ibm.ftt.resources.zos.install.configuration") ||
			fileId.equals("com.ibm.ftt.resources.zos.install.response")	) return false;
		return true;
	}

	/**
	 * Detect whether the configuration file has been previously accepted
	 * @param fileId
	 * @param systemName
	 * @return true if the configuration file has been previously accepted
	 */
	public static boolean isConfigurationFileAccepted(String fileId,String systemName) {
		
		String hostName = getHostName(systemName);

		String groupId = getConfigurationGroupId(hostName);
		ISubSystem subSystem = getSubsystem(systemName);

		ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId,groupId,systemName);

		if (configFile != null) {
			String[]  localFileNames = configFile.getLocalFileNames();
			if (localFileNames.length == 0)	return false;
			// Acceptance is recorded under the group id followed by the first local file name, and
			// only its presence is checked. A file with no local names is never accepted.
			String savedTime = ConfigurationUtils.getProperty(subSystem, fileId, groupId+localFileNames[0]);
			if (savedTime != null) return true;
		}
		return false;
	}


	/**
	 * Check if the configuration group is selected.
	 * @return true if the configuration group is selected.
	 */
public static boolean isConfigurationGroupSelected(ISubSystem subSystem) {
	
	PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem);
	// When grouping is off, any group counts as selected. Otherwise a stored value counts as
	// selected even if it is an empty string. A read failure counts as not selected.
	if (!pushtoclientProperties.isConfigGrouped()) return true;
	synchronized (configGroupLock) {
			try {
				String key = "ConfigGroupId:" + subSystem.getHost().getHostName().toUpperCase();
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				String groupId = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
				if (groupId != null) return true;
				return false;
			} catch (CoreException e) {}
			return false;
		}
	}

	/**
	 * Check if the product group is selected.
	 * @return true if the product group is selected.
	 */
public static boolean isProductGroupSelected(ISubSystem subSystem) {

	PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem);
	// Same rule as isConfigurationGroupSelected, applied to the product group keys.
	if (!pushtoclientProperties.isProductGrouped()) return true;
	synchronized (productGroupLock) {
			try {
				String key = "ProductGroupId:" + subSystem.getHost().getHostName().toUpperCase();
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				String groupId = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
				if (groupId != null) return true;
				return false;
			} catch (CoreException e) {}
			return false;
		}
	}

	/**
	 * Return true if product updates are allowed for the given host (alias name).
	 * If the ServerAdmin callback is specified, use that to determine whether product updates
	 * are allowed.  If the accessControlFunction property access control is not specified, use
	 * the productEnabled value specified in the PushtoclientPropertiesProvider.
	 *
	 * @return true if product updates are allowed for the given host (alias name).
	 */
	public static boolean isProductEnabled(String systemName) {
		
		if (isSCLMPerspective()) return false;
		
		// validate that the accept.product.license parameter is set in pushtoclient.properties
		if (!PushtoclientPropertiesProvider.getPushtoclientProperties(systemName).isAcceptProductLicense()) {
			// accept.product.license attribute is not set to true in pushtoclient.properties
			LogUtil.log(IStatus.INFO,"Product updates have been disabled since the accept.product.license attribute is not set to true in pushtoclient.properties","com.ibm.ftt.configurations.core");
			return false;
		}
		
		// if the accessControl function is specified in the pushtoclient.properties, at runtime call the
		// server admin callback.  Otherwise use the productEnabled attribute.
		String productEnabled = PushtoclientPropertiesProvider.getPushtoclientProperties(systemName).getProductEnabled();
		// The productEnabled property holds the name of a registered access control, not a
		// boolean. If no access control is registered under that name, the check falls through to
		// the plain isProductEnabled flag. The order matters: the SCLM perspective and the license
		// checks veto before any callback is made.
		if (productEnabled != null) {
			ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
			IConfigurationAccessControl accessControl = configRegistry.getConfigurationAccessControl(productEnabled);
			if (accessControl != null) {
				// access control function; the host appends "." and its system name, e.g.
				// "FEK.PTC.PRODUCT.ENABLED.SYSA"
				String resourceName = "FEK.PTC.PRODUCT.ENABLED";
				 boolean[] isOK = accessControl.checkResourceAccess(new String[] {resourceName},getSubsystem(systemName));
				 if (isOK[0]) return true;
				 return false;
			} // end if
		} // end if				
		
	    return PushtoclientPropertiesProvider.getPushtoclientProperties(systemName).isProductEnabled();
	}

	//whether config updates are rejected. If host name of sub system is alias then groupid should not be null
	//default group id is used otherwise.
	public static boolean isRejectConfigUpdates(ISubSystem subSystem) {
		return isRejectConfigUpdates(subSystem,null);
	}

	/**
	 * Return true if config updates are rejected.  If the ServerAdmin callback is specified use that to
	 * determine whether config updates are rejected.  Otherwise, use the rejectConfigUpdates value
	 *  specified in the adapter properties
	 *  
	 * @return true if config updates are rejected.
	 */
	public static boolean isRejectConfigUpdates(ISubSystem subSystem,
			String groupId) {

		if (groupId == null) groupId = getConfigurationGroupId(subSystem);

		// if the accessControl function is specified in the pushtoclient.properties, at runtime call the
		// server admin callback.  Otherwise use the rejectConfigUpdates attribute.
		String rejectConfigUpdates = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem).getRejectConfigUpdates();
		if (rejectConfigUpdates != null) {
			ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
			IConfigurationAccessControl accessControl = configRegistry.getConfigurationAccessControl(rejectConfigUpdates);
			if (accessControl != null) {
				// access control function
				String resourceSuffix = "";
				// With host system "SYSA" and group "dev" the resource is
				// "FEK.PTC.REJECT.CONFIG.UPDATES.SYSA.DEV". An empty or null group drops the
				// suffix. A true access result means updates are rejected.
				if (groupId != null && !groupId.equals("")) resourceSuffix = "."+groupId.toUpperCase();
					String hostSystemName = accessControl.getSystemName(subSystem);
					String resourceName = "FEK.PTC.REJECT.CONFIG.UPDATES." + hostSystemName+((resourceSuffix.length() > 0)?resourceSuffix: "");
					 boolean []isOK = accessControl.checkResourceAccess(new String[] {resourceName}, false, subSystem);
					 if (isOK[0]) return true;
				 return false;
			} // end if
		} // end if				

		return PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem).isRejectConfigUpdates();			
	}

	//whether product updates are rejected. If host name of sub system is alias then groupid should not be null
	//default group id is used otherwise. 
	public static boolean isRejectProductUpdates(ISubSystem subSystem) {
		return isRejectProductUpdates(subSystem, null);
	}

	/**
	 * Return true if product updates are rejected. If the ServerAdmin callback is specified, 
	 *  use that to determine whether product updates are rejected. Otherwise use  the 
	 * rejectProductUpdates attribute
	 * 
	 * @return true if product updates are rejected.
	 */
	public static boolean isRejectProductUpdates(ISubSystem subSystem,
			String groupId) {
		// The default group comes from the host name, which getProductGroupId upper-cases, while
		// the properties are looked up by alias name.
		if (groupId == null) groupId = getProductGroupId(subSystem.getHost().getHostName());
		
		String systemName = subSystem.getHostAliasName();
		
		// if the accessControl function is specified in the pushtoclient.properties, at runtime call the
		// server admin callback.  Otherwise use the rejectProductUpdates attribute.
		String rejectProductUpdates = PushtoclientPropertiesProvider.getPushtoclientProperties(systemName).getRejectProductUpdates();
		if (rejectProductUpdates != null) {
			ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
			IConfigurationAccessControl accessControl = configRegistry.getConfigurationAccessControl(rejectProductUpdates);
			if (accessControl != null) {
				// access control function
				String resourceSuffix = "";
				if (groupId != null && !groupId.equals("")) resourceSuffix = "."+groupId.toUpperCase();
					String hostSystemName = accessControl.getSystemName(subSystem);

					// With a callback configured, an unknown host system name counts as a
					// rejection and the access check is skipped.
					if (hostSystemName == null) return true;
					
					String resourceName = "FEK.PTC.REJECT.PRODUCT.UPDATES." + hostSystemName+((resourceSuffix.length() > 0)?resourceSuffix: "");
					 boolean[] isOK = accessControl.checkResourceAccess(new String[] {resourceName}, false, subSystem);
					 if (isOK[0]) return true;
				 return false;
			} // end if
		} // end if				

		return PushtoclientPropertiesProvider.getPushtoclientProperties(systemName).isRejectProductUpdates();					
	}

	/**
	 * Clear the property to erase all previous accepted choices
	 * 
	 * @param systemName (host name, as the import keys are)
	 */
	public static void clearImportEnabled(String systemName) {
		
		ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		
		String[] fileIds = getConfigurationFileIds();
		synchronized (lock) {
			try {
				for (String fileId : fileIds) {
					ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, "",  systemName);
					
					if (configFile != null) {
						String key = null;
						
						if (configFile.isGlobalConfigurationFile()) {
							// These keys carry no setId, so they are separate entries from the
							// "import:...:setId>fileId" keys read by isImportEnabled. They are the
							// ones read by isImportTobePrompted.
							key = "import:global:"+ fileId ;
						} else {
							key = "import:" + systemName +":"+fileId ;
						}
						QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
						ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,"disabled");
					}
				}
			} catch (Throwable e) {
			}
		} // end synchronized		
	}
		
	public static boolean isImportEnabled(String fileId, String setId, ISubSystem subSystem) {
		
		ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		// configFile is dereferenced below, so the registry must return a file for this id, set
		// and subsystem.
		ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, setId, subSystem);

		if (!isConfigEnabled(subSystem)) return false;

		// A configuration file that does not notify on update is always imported. Stored import
		// state is only consulted for notified files and for the two product file ids.
		if (!configFile.getExtensionProperties().isUpdateNotified() && isConfigurationFile(fileId))
			return true;

		synchronized (lock) {

			// the key depends on whether the configuration file is global or local
			String key = null;
			
			String importEnabled = null;

			if (configFile.isGlobalConfigurationFile()) {
				// The key includes the setId, for example "import:global:set1>fileA". It must
				// match what setImportEnabled writes.
				key = "import:global:"+ setId +">" + fileId;
			} else {
				key = "import:" + subSystem.getHost().getHostName()+":"+setId +">" + fileId;
			}

			QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);					

			try {
				importEnabled = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
			} catch (CoreException e) {
				// A failed read, a missing value and "tobePrompted" all count as enabled, so only
				// an explicit "disabled" blocks the import.
				return true;
			}
			if (importEnabled == null) return true;

			if (importEnabled.equals("enabled") || importEnabled.equals("tobePrompted")) return true;

			return false;

		} // end synch
	}

	/**
	 * Returns true if current dialog won't prompt any more
	 * @param dialogKey
	 * @return true if current dialog won't prompt any more
	 */
	public static boolean isNoMoreDialog(String dialogKey){
		synchronized (dialogLock) {
			String key = "NoMoreDialog:" + dialogKey;
			QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
			String nomoreDialog = null;
			try{
				nomoreDialog = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
			}
			catch(CoreException e){}
			// Only the exact string "true" suppresses the dialog; a missing value or a failed read
			// shows it again.
			if (nomoreDialog != null && nomoreDialog.equals("true"))
				return true;
			return false;
		}
	}


	//Check whether specified file is updated	
	public static boolean isTobeRefreshed(String fileId){
		synchronized (productLock) {
			String key = "ProductUpdated:" + fileId;
			QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
			String productUpdated = null;
			try{
				productUpdated = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
			}
			catch(CoreException e){}
			if (productUpdated != null && productUpdated.equals("true"))
				return true;
			return false;
		}		
	}

	/**
	 * Set current group id. systemName (host name) of subSystem will be used.
	 * @param groupId
	 * @param subSystem
	 */
	public static void setConfigurationGroupId(String groupId,ISubSystem subSystem) {
		setConfigurationGroupId(groupId, subSystem.getHost().getHostName().toUpperCase());
	}

	
	/**
	 * Set current group id
	 * @param groupId
	 * @param hostName
	 */
	public static void setConfigurationGroupId(String groupId, String hostName) {

		synchronized (configGroupLock) {
			try {
				// hostName is used exactly as given; the ISubSystem overload upper-cases it first.
				// The trace shows a null or empty group as "default".
				String key = "ConfigGroupId:" + hostName ;
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,groupId);
			} catch (CoreException e1) {
			}
		}

		Trace.trace(null,
				"com.ibm.ftt.configurations.core",
				1,
				System.getProperty("line.separator")+ blanks(40) + "The configuration group, " + getGroupId(groupId) + " will be used for the system, " + hostName);

	}

	/**
	 * set new product groupId
	 * @param groupId
	 * @param subSystem
	 */
	public static void setProductGroupId(String groupId, ISubSystem subSystem) {	

		synchronized (productGroupLock) {
			try {
				String key = "ProductGroupId:" + subSystem.getHost().getHostName().toUpperCase() ;
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,groupId);
			} catch (CoreException e1) {
			}
		}
		Trace.trace(null,
				"com.ibm.ftt.configurations.core",
				1,
				System.getProperty("line.separator")+ blanks(40) + "The product group, " + getGroupId(groupId) + " will be selected for the system, " + subSystem.getHostAliasName());
	}

	/**
	 * set property for the subsystem, keyed by its host name (alias name for property groups and mapping). 
	 * 
	 * @param subSystem
	 * @param fileId
	 * @param key
	 * @param value
	 */
	public static void setProperty(ISubSystem subSystem, String fileId, String key, String value){
		
		synchronized (propertyLock) {
			try {
				String pkey = "";
				// This key must stay identical to the one built in getProperty, or stored values
				// will no longer be found.
				if (fileId.equals("com.ibm.ftt.properties.propertygroups") || fileId.equals("com.ibm.ftt.resources.zos.mapping.genericmapping") )
					pkey = "configurations.properties:" + subSystem.getHost().getAliasName() + ":" + key;		
				else
					pkey = "configurations.properties:" + subSystem.getHost().getHostName() + ":" + key;
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",pkey);
				ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,value);
			} catch (CoreException e1) {}
		}
	}
	

	
	public static void setImportEnabled(String fileId, String setId, ISubSystem subSystem, boolean isEnabled) {
		
		// Enabling either of these two files also flags it for refresh. This happens outside the
		// lock and before the import status is written.
		if ((fileId.equals("com.ibm.ftt.configurations.EclipsePreferences") ||
				fileId.equals("com.ibm.ftt.configurations.RSEConnections")) && isEnabled) {			
				setTobeRefreshed(fileId,true);
		}

		synchronized (lock) {
			try {

				ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
				ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, setId, subSystem);


				String key = null;

				// A file unknown to the registry falls back to the host-specific key instead of
				// failing.
				if (configFile != null && configFile.isGlobalConfigurationFile()) {
					key = "import:global:" + setId +">" + fileId;
				} else {
					key = "import:" + subSystem.getHost().getHostName()+":"+setId +">" + fileId;
				}				
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				String newStatus = isEnabled?"enabled":"disabled";
				ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,newStatus);
			} catch (CoreException e1) {
				}
		}
		
	}

	/**
	 * Check if the import status of the specified file is to be prompted (used only for primary system)
	 * @param fileId
	 * @param subSystem
	 * @return true if the import status of the specified file is to be prompted
	 */
	public static boolean isImportTobePrompted(String fileId, ISubSystem subSystem) {
		
		synchronized (lock) {
			ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
			ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, "", subSystem);
			
			String key = null;
			String importEnabled = null;
			 

			if (configFile.isGlobalConfigurationFile()) {
				// Same setId-free key as setImportTobePrompted and clearImportEnabled. A missing
				// value or a failed read means no prompt.
				key = "import:global:" + fileId;
			} else {
				key = "import:" + subSystem.getHost().getHostName()+":"+fileId;
			}
			
			QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
			try {
				importEnabled = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
			} catch (CoreException e) {
				return false;
			}
			if (importEnabled == null) return false;
			
			if (importEnabled.equals("tobePrompted")) return true;
			
			return false;
		}
	}	
	
	/**
	 * Set the import status of the specified file to prompt (used only for primary system)
	 * @param fileId
	 * @param subSystem
	 */
	public static void setImportTobePrompted(String fileId, ISubSystem subSystem) {
		
		synchronized (lock) {
			try {
				ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
				ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, "", subSystem);
				
				String key = null;
				
				if (configFile.isGlobalConfigurationFile()) {
					key = "import:global:" + fileId;
				} else {
					key = "import:" + subSystem.getHost().getHostName()+":"+fileId;
				}
				
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,"tobePrompted");
			} catch (CoreException e1) {
			}
		}
		
}	
	/**
	 * Returns last notified time for updates. used only for primary system
	 * @param subSystem
	 * @return last notified time for updates
	 */
	public static long getLastNotifiedTime(ISubSystem subSystem) {
		String lastNotifiedTime=null;
		synchronized (lock) {
			try {
				String key = "LastNotifiedTime:" + subSystem.getHost().getHostName();
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				lastNotifiedTime = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
			} catch (CoreException e1) {

			}
		}

		// Convert time back to long format
		if (lastNotifiedTime == null) return 0;
		else return Long.parseLong(lastNotifiedTime.trim());
	}

	/**
	 * Set last notfied time for updates. used only for primary system
	 * @param subSystem
	 * @param lastNotifiedTime
	 */
	public static void setLastNotifiedTime(ISubSystem subSystem, long lastNotifiedTime) {
		synchronized (lock) {
			try {
				String key = "LastNotifiedTime:" + subSystem.getHost().getHostName() ;
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,""+lastNotifiedTime);
			} catch (CoreException e1) {
			}
		}

	}	
	
	/**
	 * Set nomore dialog 
	 * @param dialogKey
	 */
	public static void setNoMoreDialog(String dialogKey, boolean isNoMore){
		synchronized (dialogLock) {
			try {
				String key = "NoMoreDialog:" + dialogKey;
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,""+isNoMore);
			}
			catch (CoreException e1) {}
		}
	}
	
	/**
	 * Notify the specified file as to be updated
	 * @param fileId
	 */
	public static void setTobeRefreshed(String fileId, boolean updated){
		synchronized (productLock) {
			try {
				String key = "ProductUpdated:"+ fileId ;
				QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
				ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,""+updated);
			}
			catch(CoreException e){}
		}
	}

	public static ISchedulingRule getSchedulingRule(ISchedulingRule rule) {
		IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
		
		// Adds a rule on the configuration project so that a job scheduled with the returned rule
		// cannot run at the same time as other jobs holding that project. MultiRule.combine
		// returns the other rule when one of them is null.
		IProject configProject = ConfigurationCacheManager.getProject();

		ISchedulingRule configRule = ruleFactory.createRule(configProject);
		if(configRule!=null)
			rule = MultiRule.combine(rule, configRule);
		return rule;
	}

	// Primary system support: prefer a connected system with the primary host name
	public static IOSImage getPrimarySystem() {

		// getPrimarySystemName yields null when nothing is stored. No host name equals null, so
		// the result is then null.
		String hostName = getPrimarySystemName();

		IOSImage[] systems = getSystemsByHostName(hostName);

		if (systems.length == 0) return null;
		
		// A connected system with the primary host name is preferred. If none is connected, the
		// first match is returned even though it is disconnected.
		for (IOSImage system: systems) {
			if (((ISubSystem)system.getSystemImplementation()).isConnected()) {
				return system;
			}
		}
		
		return systems[0];
	}

	public static IOSImage[] getSystemsByHostName(String hostName) {

		List<IOSImage> systemList = new ArrayList<IOSImage>();

		Object[] systems = PhysicalSystemRegistryFactory.getSingleton().getSystems(4);		
		for (Object system : systems) {
			
			ISubSystem systemImpl = (ISubSystem)((IOSImage)system).getSystemImplementation();
			// Host names are compared case-sensitively here, unlike getSystem, which ignores case.
			if (systemImpl.getHost().getHostName().equals(hostName)) {				
				systemList.add((IOSImage) system);
			}
		}
		
		return systemList.toArray(new IOSImage[systemList.size()]);		
	}


	public static void setPrimarySystemName(String name) {
		// A null name is ignored, so this method cannot clear an existing primary system.
		if ( name == null) return;
		try {
			String key = "PrimarySystem:";
			QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
			ConfigurationCacheManager.getProject().setPersistentProperty(qfileId,name);
		} catch (CoreException e1) {
		}
	}


	public static String getPrimarySystemName() {
		String systemName = "";
		try {
			String key = "PrimarySystem:";
			QualifiedName qfileId = new QualifiedName("com.ibm.ftt.configurations.core",key);
			systemName = ConfigurationCacheManager.getProject().getPersistentProperty(qfileId);
		} catch (CoreException e1) { 
		}
		
		return systemName;
	}

	public static boolean isNotifyAllUpdates() {
		IPreferenceStore store = ConfigurationsCorePlugin.getDefault().getPreferenceStore();
		// Only NOTIFY_ALL means notify on all updates; every other stored value gives false.
		if (store.getInt("notifyOption") == NOTIFY_ALL)
			return true;
		return false;
	}
	
	// Returns true if the SCLM perspective is shown in the active (or first) workbench window
	private static boolean isSCLMPerspective() {
				
		IWorkbench wb = PlatformUI.getWorkbench();
		// getActiveWorkbenchWindow returns null off the UI thread or when no window has focus, so
		// the first open window is used instead. A true result disables both config and product
		// updates.
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();		
		IWorkbenchPage page;
		IWorkbenchWindow[] windows;
		IPerspectiveDescriptor currentPerspective;
		
		if (window == null) {
			windows = wb.getWorkbenchWindows();
			if (windows != null && windows.length > 0) {
				window = windows[0];
			}
		}
		
		if (window != null) { 			
			page = window.getActivePage();
			if (page != null) {
				currentPerspective = page.getPerspective();
				if (currentPerspective != null) {
					String id = currentPerspective.getId();
					if (id.equals("com.ibm.etools.team.sclm.bwb.perspective.SCLMPerspective"))
						return true;					
				}
			}
		} 
		return false;
	}	
	
	public static boolean isGroupCapabilityEnabled() {
		// isGroupConcatenationCapabilityEnabled always returns true, so the default-scope
		// preference read below only counts if that changes.
		if (isGroupConcatenationCapabilityEnabled()) return true;
		
		//otherwise the default preference decides whether the group capability is enabled
		IEclipsePreferences rootNode = Platform.getPreferencesService().getRootNode();
		Preferences defaultNode = rootNode.node("default").node("com.ibm.ftt.configurations.core");
		String value = defaultNode.get("configuration.files.group.capability.enabled", "");
		if (value != null && value.equalsIgnoreCase("true"))			
			return true;
		return false;
	}
	
	public static boolean isGroupConcatenationCapabilityEnabled() {
		//currently always enabled
		return true;		
	}
	
	private static String getGroupId(String groupId){
		if(groupId==null || groupId.equals(""))
			groupId = "default";
		return groupId;
	}

	//blanks used to expand wizard message to prevent scrolled	
	public static String blanks(int expand){
		String spaces = "                                           ";
		// expand must lie between 0 and the length of the literal, or substring throws
		// StringIndexOutOfBoundsException. Callers in this class pass 40.
		return spaces.substring(0,expand);		
	}
	
	
	/**
	 * Get the version of data miner on the given data store.
	 * 
	 * @param	dataStore Data store the data miner is running in
	 * @return	String version number, or null if not found
	 */
	public static String getMinerVersion(DataStore dataStore)	{
		String minerVersion = null;
		
		// Wait up to 30 seconds for the data miner information to be supplied
		long timeLimit = 30000;
		long timeElapsed = 0;
		long timeToPause = 100; //Interval in milliseconds to wait before checking to see if response was received		
		
		// Try to find miner information from the data store
		DataElement minerInfo = dataStore.findMinerInformation("com.ibm.etools.zos.server.ZosSystemMiner");		
		
		// Polls every 100 ms for at most 30000 ms, so the first lookup is followed by about 300
		// retries. A miner that never registers makes the caller wait the full 30 seconds and then
		// get null. The trace reports whole seconds by integer division, so a 2500 ms wait is
		// shown as 2.
		while (minerInfo == null && timeElapsed < timeLimit)	{
			// Pause and try again
			pauseProcessing(timeToPause); // Wait for 100 ms to allow data to be populated asynchronously
			timeElapsed = timeElapsed + timeToPause;
			minerInfo = dataStore.findMinerInformation("com.ibm.etools.zos.server.ZosSystemMiner");
			if (minerInfo != null)	{
				Trace.trace(ConfigurationUtils.class,"com.ibm.ftt.configurations.core",1,"ConfigurationUtils#getMinerVersion() - Waited " + timeElapsed / 1000 + " for ussResponse to be set");
			}
		} /*while*/
		
		// Read the version if the miner information was found
		if (minerInfo != null)	{
			// The standard data is an element under the miner information element
			DataElement minerElement = minerInfo.getParent();
			// The version information is in the source property of the standard data
			minerVersion = minerElement.getSource();
		}		
		else	{
			LogUtil.log(IStatus.ERROR, "Unable to obtain miner information from data store " + dataStore.getName(), "com.ibm.ftt.configurations.core");
		}
			
		return minerVersion;
	}	

	/**
	 * Pause until the requested interval has passed.
	 * 
	 * @param	interval interval to pause in milliseconds.
	 */
	
	private static void pauseProcessing(long interval)
	{
		
		// An interrupt during the sleep becomes an OperationCanceledException, so callers of
		// getMinerVersion must expect that unchecked exception as well as a null result.
		// Display.getCurrent() is null off the UI thread, so pending UI events are drained only
		// when this runs on the UI thread, which keeps the workbench responsive while the loop
		// waits.
		try
		{
			Thread.sleep(interval);
		}
		catch (InterruptedException e)
		{
			// Cancel the operation if the thread is interrupted
			throw new OperationCanceledException();
		} //catch

		// Make sure messages are dispatched
		for (Display display = Display.getCurrent(); display != null && display.readAndDispatch(); )
		{
		}
		
		return;
	} //pauseProcessing

	/**
	 * Compares the current data miner version to the specified minimum data
	 * miner version.
	 * 
	 * @param	current The curent data miner version from the data miner node
	 * @param	since The minimum data miner version
	 * @return	<code>true</code> if the current data miner version is equal to
	 *			or above the minimum data miner version.
	 */
	
	public static boolean isMinerSince(String current, String since) {
		 MVSVersion minerVersion = new MVSVersion(current);
		 return minerVersion.isSince(since);
	}

	/******************************************************************************
	 * This method replaces the characters which are not allowed in names
	 * with their escape sequences.
	 * @param String unsafeName
	 * @return String safeName
	 */
	public static String replaceUnsafeChars(String unsafeName)
	{
		if (unsafeName!=null)
		{
			// Invalid characters and their escape strings are paired by index, so both arrays need
			// the same length. A null name is returned unchanged.
			for(int i=0;i<INVALID_CHARS_FOR_NAME.length;i++)
			{
				unsafeName=unsafeName.replace(INVALID_CHARS_FOR_NAME[i],ESCAPE_CHAR_FOR_INVALID_CHAR[i]);
			}
			return unsafeName;
		}
		return unsafeName;
	}
	
	/***********************************************************
	 * This method substitutes the escape characters with the
	 * original characters they stand for.
	 * @param String fileSystemName									
	 * @return String logicalName									
	 */														
	public static String replaceEscapeCharsInName(String fileSystemName)
	{
		if (fileSystemName!=null)
		{
			for(int i=0;i<INVALID_CHARS_FOR_NAME.length;i++)
			{

				int ix = fileSystemName.indexOf(ESCAPE_CHAR_FOR_INVALID_CHAR[i]);
				int len = ESCAPE_CHAR_FOR_INVALID_CHAR[i].length();

				// After each replacement the search restarts from the beginning of the updated
				// name, so every occurrence of the escape string is restored.
				while(ix > -1)
				{
					String prefix = fileSystemName.substring(0, ix);
					String suffix = fileSystemName.substring(ix + len);
					fileSystemName = prefix + INVALID_CHARS_FOR_NAME[i] + suffix;

					ix = fileSystemName.indexOf(ESCAPE_CHAR_FOR_INVALID_CHAR[i]);

				}
			}
			return fileSystemName;
		}
		return fileSystemName;
	}

}
