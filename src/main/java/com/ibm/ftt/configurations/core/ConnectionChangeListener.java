/*
 * Reacts to RSE events for the configuration feature. activate creates the static instance,
 * registers it for system resource changes and traces whether the group and group concatenation
 * capabilities are enabled. When a host connection is deleted, the listener removes that
 * connection's zip from the local configuration files. If no listed host shares its host name, it
 * also deletes the host-named directory in the project from ConfigurationCacheManager. On a
 * disconnect it resets per-system state: the connected flag, the import-enabled flag,
 * access-control caches, pushtoclient properties and the cached store instance.
 */
package com.ibm.ftt.configurations.core;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationAccessControl;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationStore;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.store.ConfigurationStore;
import com.ibm.ftt.pushtoclient.properties.PushtoclientProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.events.ISystemResourceChangeEvent;
import org.eclipse.rse.core.events.ISystemResourceChangeListener;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.CommunicationsEvent;
import org.eclipse.rse.core.subsystems.ICommunicationsListener;
import org.eclipse.rse.core.subsystems.ISubSystem;

public class ConnectionChangeListener 
    implements ISystemResourceChangeListener, ICommunicationsListener, IConfigurationConstants {

	public static final String COPY_RIGHT =                       
        "  Licensed Materials - Property of IBM, 5724-T07, Copyright IBM Corp. 2007, 2018 All rights reserved.  " + //$NON-NLS-1$ 
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + //$NON-NLS-1$ 
        "GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$ 

    /**
     * Latest instance created by activate; each call to activate makes and registers a new one,
     * and getListener returns whichever was made last.
     */
    private static ConnectionChangeListener listener;
    
    public static void activate() {
    	listener = new ConnectionChangeListener();
        RSECorePlugin.getTheSystemRegistry().addSystemResourceChangeListener(listener); 
    	// These traces only report the capability state at activation; the enable flags are read
    	// from ConfigurationUtils and are not changed here.
    	if (ConfigurationUtils.isGroupCapabilityEnabled()) {
    		Trace.trace(null, "com.ibm.ftt.configurations.core", //$NON-NLS-1$
    				1,
    				System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + 
    				"The PushtoClient Group capability is enabled.");
    	} else {
    		Trace.trace(null, "com.ibm.ftt.configurations.core", //$NON-NLS-1$
    				1,
    				System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + 
    				"The PushtoClient Group capability is disabled. configuration.files.group.capability.enabled=true is not specified in plugin_customization.ini");
    	} 
    	if (ConfigurationUtils.isGroupConcatenationCapabilityEnabled()) {
    		Trace.trace(null, "com.ibm.ftt.configurations.core", //$NON-NLS-1$
    				1,
    				System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + 
    				"The PushtoClient Group Concatenation capability is enabled.");
    	} else {
    		Trace.trace(null, "com.ibm.ftt.configurations.core", //$NON-NLS-1$
    				1,
    				System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + 
    				"The PushtoClient Group Concatenation capability is disabled. configuration.files.group.concatenation.capability.enabled=true is not specified in plugin_customization.ini");
    	} 
    }
    
    public static ConnectionChangeListener getListener() {
    	return listener;
    }
    
	/**
	 * Systemviews change listener for the configuration files
	 */
	public void systemResourceChanged(ISystemResourceChangeEvent event) {
    	// Only the deletion event with an IHost source is handled; every other event type or
    	// source falls through and is ignored.
    	int eventType = event.getType();
	
	    Object source = event.getSource(); 
	    switch(eventType) {
	    case 60: // deletion event
	        if(source instanceof IHost){
	        	// On deletion of an RSE Host connection, delete its zip file
	        	// and its directory in the configuration project
	        	ConfigurationUtils.getGroupId("com.ibm.ftt.configurations.RSEConnections",((IHost)source).getHostName()); //$NON-NLS-1$
	        	ConfigurationManager cfgMgr = new ConfigurationManager(); 
	        	// The local RSE connections file is looked up by host name, while the zip inside
	        	// it is named by alias, e.g. alias MYSYS gives MYSYS.zip.
	        	ConfigurationFile configFile = (ConfigurationFile) cfgMgr.getLocalFile("com.ibm.ftt.configurations.RSEConnections", ((IHost)source).getHostName()); //$NON-NLS-1$	
	        	try
	        	{
	        		IResource rsc = configFile.getLocalResource(((IHost)source).getAliasName()+".zip", true);  //$NON-NLS-1$	        		
	        		// Any failure to find or delete the zip, including a missing file, is
	        		// swallowed so that the directory cleanup below still runs.
	        		rsc.delete(true,null);
	        	}
	        	catch(Throwable t)
	        	{
	        		    //do nothing						        		
	        	}
			    // determine if host name is duplicated
			    if (!isDuplicateDefined(((IHost)source).getHostName())){
			    	// The directory is named after the host name, which several connections can
			    	// share, so it is removed only when no host returned by getHosts still uses
			    	// that name.
			    	IProject configProject = ConfigurationCacheManager.getProject();
			    	String localpath = configProject.getLocation().toOSString()+File.separator+((IHost)source).getHostName();
	        		File localDir = new File(localpath);
	        		deleteDirectory(localDir);
	        		try {
	        			// The refresh lets the workspace drop its entries for files deleted
	        			// directly on disk; a refresh failure is ignored.
	        			configProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
	        		} catch (CoreException e) {
	        	    	    //do nothing						        		
	        		}
			    }	        	
	        }
	        break;
	    }
	}
	
	/**
	 * Communications change listener for the configuration files
	 */
	public void communicationsStateChange(CommunicationsEvent event) {
	    // Both states are treated as a shutdown of the system, and every step below runs only for
	    // them.
	    if (event.getState() == CommunicationsEvent.AFTER_DISCONNECT || event.getState() == 5) {
	    	//_Reset connection state (as it is now shutdown for the affected system)
	    	ConfigurationManager.setConnectedStateOff(event.getSystem().getHost().getAliasName());
	    	// clear the import-enabled state when the notify option is NO_PROMPT_AND_REJECT
	    	ConfigurationsCorePlugin cfgPlugin = ConfigurationsCorePlugin.getDefault();
	    	if (cfgPlugin!=null) {
	    		IPreferenceStore store = cfgPlugin.getPreferenceStore();
	    		int notifyOption = store.getInt("notifyOption"); //$NON-NLS-1$
	    		// getInt returns 0 when notifyOption was never stored, so only an explicit
	    		// NO_PROMPT_AND_REJECT clears the state.
	    		if (notifyOption == NO_PROMPT_AND_REJECT) 
	    			ConfigurationUtils.clearImportEnabled(event.getSystem().getHost().getHostName());
	    	}
	    	ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
	    	// The properties are read before resetPushtoclientProperties below, because their
	    	// access-control ids, file id and subsystem are needed to clear the matching caches.
	    	PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(event.getSystem().getPrimarySubSystem());
			// The configuration and product access controls are looked up separately, and each
			// cache is cleared only if a control is registered for that id.
			IConfigurationAccessControl accessControl = configRegistry.getConfigurationAccessControl(pushtoclientProperties.getConfigAccessControl());
	    	if (accessControl != null)
	    		accessControl.clearCache();
			accessControl = configRegistry.getConfigurationAccessControl(pushtoclientProperties.getProductAccessControl());
	    	if (accessControl != null)
	    		accessControl.clearCache();
	    	PushtoclientPropertiesProvider.resetPushtoclientProperties(event.getSystem().getHost().getAliasName());
	    	ISubSystem ss = pushtoclientProperties.getSubSystem();
			// The store id is derived from the file id and host alias; only a ConfigurationStore
			// instance has its cached copy cleared, and other store types are left alone.
			String storeId = ConfigurationUtils.getStoreId(pushtoclientProperties.getFileId(), ss.getHostAliasName());
	    	IConfigurationStore configStore = configRegistry.getStore(storeId, ss);
	    	if (configStore instanceof ConfigurationStore)
				((ConfigurationStore)configStore).clearCachedInstance(storeId, ss);
	    }
	}
	
    /**
     * Returns false, so the listener reports itself as not passive.
     */
    public boolean isPassiveCommunicationsListener() {
        return false; 

    }
    
    /**
     * Linear scan of all hosts comparing exact, case-sensitive host names; returns true at the
     * first match.
     */
    private boolean isDuplicateDefined(String hostName){
    	   // get all hosts
    	   IHost[] hosts = ConfigurationUtils.getHosts();
    	   // determine if hostName is duplicated
    	   for( IHost host : hosts){
    		   String name = host.getHostName();
    		   if (hostName.equals(name)){
    			   // we found duplicate defined
    			   return true;
    		   }
    	   }
    	   return false;
    }
    
    /**
     * Recursively deletes a file or directory tree, children first, because a directory can only
     * be removed once it is empty; the results of delete are not checked.
     */
    private void deleteDirectory(File directory) {
    	if( !directory.exists() ) return;
    	if( directory.isFile() ) { // Delete a file
    		directory.delete();
    		return;
    	}
    	// Delete all of Directory's contents
    	for(File file : directory.listFiles())
    		deleteDirectory(file);
    	// Delete the directory
    	directory.delete();
    }    
}
