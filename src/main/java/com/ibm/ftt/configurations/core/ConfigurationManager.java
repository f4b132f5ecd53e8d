/*
 * Resolves the contents of a configuration file for a file id and, once per connection, scans the
 * host for newer configuration and product files, asks the user through dialogs and downloads the
 * chosen ones. getFile(fileId, IOSImage) picks a file-service subsystem, getFile(fileId,
 * subSystem) runs the update check and may join the default group file with the group file, and
 * getFile(fileId, groupId, subSystem) reads the key mapping file, cache timestamps and the store
 * listing, falling back to getLocalFile when the host cannot be used. Static state is shared by
 * all instances: the registry, the key mapping manager, per-system "already checked" flags and a
 * configuration lock flag. downloadAvailableUpdates stores each host file's modification date as a
 * property keyed by group id plus file name, and the update check compares against that property
 * on later connections.
 */
package com.ibm.ftt.configurations.core;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.events.IConfigurationChangeListener;
import com.ibm.ftt.configurations.events.impl.ConfigurationChangeListenerManager;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationAccessControl;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationFile;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationStore;
import com.ibm.ftt.configurations.file.ConcatenatedConfigurationFiles;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.file.ConfigurationFileException;
import com.ibm.ftt.configurations.file.ConfigurationFileResource;
import com.ibm.ftt.configurations.pushtoclient.dailog.PushtoclientConfirmationDialog;
import com.ibm.ftt.configurations.pushtoclient.dailog.PushtoclientGroupSelectionDialog;
import com.ibm.ftt.configurations.pushtoclient.dailog.PushtoclientMessageConfirmationDialog;
import com.ibm.ftt.configurations.store.USSConfigurationStore;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingConfigurationFile;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingElement;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingManager;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingUtils;
import com.ibm.ftt.project.extensions.Activator;
import com.ibm.ftt.pushtoclient.properties.PushtoclientProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;
import com.ibm.ftt.resources.core.physical.IOSImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.rse.connectorservice.dstore.DStoreConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.files.IHostFile;
import org.eclipse.rse.ui.SystemBasePlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Resolves configuration files and checks the host for configuration and product updates.
 */
public class ConfigurationManager implements IConfigurationConstants {

    public final static String COPY_RIGHT = "  Licensed Materials - Property of Examplesoft, " //$NON-NLS-1$
            + "5724-T07, Copyright Examplesoft Corp. 2010, 2014 " //$NON-NLS-1$
            + "All rights reserved. " //$NON-NLS-1$
            + " US Government Users Restricted Rights - Use, duplication or disclosure restricted" //$NON-NLS-1$
            + " by GSA ADP Schedule Contract with Examplesoft Corp." ; //$NON-NLS-1$
        
    /**
     * Shared by all instances. getFile and checkAvailableUpdates refresh it on every call,
     * getLocalFile and getLocalUpdatePath set it only when it is null, and
     * checkAvailableProductUpdates and the private helpers use it as already set.
     */
    protected static ConfigurationClassRegistry configRegistry = null;
    
    /**
     * Filled in by the first lookup that needs key mappings; addKeyMappingElement returns -1 until
     * then.
     */
    private static KeyMappingManager keyMappingManager = null;

    /**
     * Maps a host alias name to whether the update check has already run for the current
     * connection; checkAvailableUpdates sets true and setConnectedStateOff sets false, both while
     * holding lock.
     */
    private static HashMap<String, Boolean> once = new HashMap<String, Boolean>(10);
    /**
     * Guards every read and write of once, so a check and a disconnect on different threads see
     * one consistent flag.
     */
    private static Object lock = new Object();
    /**
     * Guards configurationLocked; the flag is read and written only inside blocks that hold this
     * monitor.
     */
    private static Object configurationLock = new Object();
    /**
     * When true, checkAvailableUpdates stops after the product check. The product dialog path sets
     * it after downloading and clears it when the user cancels group selection.
     */
    private static boolean configurationLocked = false;
    
    /**
     * Gets the configuration file for a fileId
     * 
     * @param fileId
     * @param system - <code>null</code>, the current selected system
     * @return <code>IConfigurationFile</code>
     */
    @SuppressWarnings("deprecation")
	public IConfigurationFile getFile(String fileId, IOSImage system) {
		
        // Stays null on the local fallback below, so getLocalFile(fileId, ISubSystem) keeps the
        // group id "" for a session with no system at all.
        ISubSystem subSystem = null;
		// A null system means the primary system; if there is none either, only local files can be
		// used.
		if (system == null) {
    		system = ConfigurationUtils.getPrimarySystem();
    		if (system == null) {
                return getLocalFile(fileId, subSystem);
    		}
        }
        
		// The system implementation is cast to ISubSystem, so callers must pass a system whose
		// implementation is one.
		subSystem = (ISubSystem)system.getSystemImplementation();
        // The class name is compared as a string. Any other subsystem is swapped for the subsystem
        // of the system with the same host alias; if no such system exists, an empty configuration
        // file is returned instead of a local one.
        if( !subSystem.getClass().getName().equals("org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem")) {
            IOSImage ussIOSSystem = ConfigurationUtils.getSystem(subSystem.getHostAliasName());
            if( ussIOSSystem == null) { 
                return getEmptyConfigurationFile(fileId, subSystem);
            }
            subSystem = (ISubSystem)ussIOSSystem.getSystemImplementation();
        }
        // Hands off to the subsystem overload, which may run the update check first.
        return getFile(fileId, subSystem); 
    }
    
    /**
     * Gets the configuration file, concatenating the default group file with the group file
     * when group concatenation is enabled.
     * @param fileId
     * @param subSystem
     * @return
     */
    protected IConfigurationFile getFile(String fileId, ISubSystem subSystem) {
        
    	// The group id is read per file id and host name; it may change during the update check,
    	// so it is read again below.
    	String groupId = ConfigurationUtils.getGroupId(fileId, subSystem.getHost().getHostName());
        
		// The host update check runs only for a connected subsystem whose import is enabled for
		// this file and group; checkAvailableUpdates itself returns early after its first run for
		// the same system.
		if( subSystem.isConnected() && ConfigurationUtils.isImportEnabled(fileId, groupId, subSystem)) {
		    keyMappingManager = KeyMappingManager.getInstance();

			// make sure this only executes one time per DStore connection
			checkAvailableUpdates(subSystem);
			
		    // refresh the group id after checking updates (since the group id could have been set while checking available updates)
			groupId = ConfigurationUtils.getGroupId(fileId, subSystem.getHost().getHostName());
        }
		
		// With concatenation, the result holds the default group file under "" followed by the
		// group file. For example, group "G1" gives the entries "" and "G1", while group "" gives
		// only the "" entry.
		if (ConfigurationUtils.isGroupConcatenationCapabilityEnabled()){
	          ConcatenatedConfigurationFiles concatenatedConfigFiles = new ConcatenatedConfigurationFiles(fileId);
	          IConfigurationFile configFile = getFile(fileId, "", subSystem);

                  // null is returned when no configuration file could be resolved
                  if (configFile == null) return null;		  
		  
                  // The default group file goes in first; a null result above ends the call before
                  // any entry is added.
                  concatenatedConfigFiles.addConfigurationFile("", configFile);
                  if (!groupId.equals("")) {
                    configFile = getFile(fileId, groupId, subSystem);
                    concatenatedConfigFiles.addConfigurationFile(groupId, configFile);
                  }
        
                  return concatenatedConfigFiles;
       }
        
	   // Without concatenation, only the file of the resolved group is returned.
	   return getFile(fileId, groupId, subSystem);
    }
    
    /**
     * Gets configuration file
     * @param fileId
     * @param groupId
     * @param subSystem
     * @return IConfigurationFile
     */
    protected IConfigurationFile getFile(String fileId, String groupId, ISubSystem subSystem) {
        
		// Stays null until the registry lookup in the host branch; the local branch replaces it
		// with the local lookup result.
		ConfigurationFile configFile = null;
		
		// get system name from the sub system
		String systemName = subSystem.getHostAliasName();
		
		// The registry is fetched again on every call, so the shared field always holds the
		// current registry after this line.
		configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();

        // Only a connected subsystem with import enabled reads from the host; every other case
        // goes to the local file.
        if( subSystem.isConnected() && ConfigurationUtils.isImportEnabled(fileId, groupId, subSystem)) {
        	
       	    keyMappingManager = KeyMappingManager.getInstance();
            
            KeyMappingConfigurationFile keyConfigFile = null;
    		try {
    	        // A failure to read the group's key mapping file, a missing file, or no entry for
    	        // this file id each fall back to the local file for the same group.
    	        keyConfigFile = keyMappingManager.getKeyMappingConfigurationFile(groupId, subSystem);
    		} catch (ConfigurationFileException cfe) {	
    	        return getLocalFile(fileId, groupId, subSystem);
    		}
            if (keyConfigFile == null || !keyConfigFile.isExist()) {
            	return getLocalFile(fileId, groupId, subSystem);
            }

            KeyMappingElement mapping = keyConfigFile.getKeyMappingElement(fileId);
            if (mapping == null) {
                Trace.trace(this, "com.ibm.ftt.configurations.core", 0, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"There is no matching entry in the keymapping file against " + fileId + " in group("+getGroupId(groupId)+")");	 //$NON-NLS-1$ //$NON-NLS-2$				
        		return getLocalFile(fileId, groupId, subSystem);
            }
            if( !ConfigurationUtils.isImportEnabled(fileId, groupId, subSystem)) {
            	Trace.trace(this, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"The local configuration file will be used for " + fileId + " in the system, " + systemName + "since the import is disabled.");
                return getLocalFile(fileId, groupId, subSystem);
            }
            
            // A registered instance is reused when one exists; a new one is created and handed to
            // the cache manager so the next find returns it.
            configFile = (ConfigurationFile) configRegistry.findConfigurationFile(fileId, groupId, subSystem);
            if( configFile == null){
                configFile = (ConfigurationFile) configRegistry.getConfigurationFile(fileId, groupId, subSystem);
                ConfigurationCacheManager.setConfigurationFile(configFile);
            }
            
        	// The mapping gives the remote path, which may contain a "*" wildcard, and the id of
        	// the store that lists and reads the host files.
        	String filePath = mapping.getRemoteFullPath();
            IConfigurationStore configStore = configRegistry.getStore(mapping.getStoreId(),subSystem); 
        	// A null listing means nothing matched on the host, and the local file is used
        	// instead.
        	IHostFile[] hostFileList = configStore.getFileList(fileId, filePath);
	        if( hostFileList == null ){
			    Trace.trace(this, "com.ibm.ftt.configurations.core", 1, "There is no configuration file found for " + fileId + " in the path of " + filePath + " in the system, " + systemName);	 //$NON-NLS-1$ //$NON-NLS-2$
				return getLocalFile(fileId, groupId, subSystem);
	        }
	    	
	        try {
	            // Collects resources only for the wildcard case without a contribution store id;
	            // the other case sets contents per host file inside the loop.
	            ArrayList<IResource> list = new ArrayList<IResource>();  
	            for (IHostFile hostFile : hostFileList) {
			        // A value of 0 means no cached time is known for this host file.
			        long cachedTimeStamp = 0;
			        
			        IPath hostPath = new Path(hostFile.getAbsolutePath());
			        // In the wildcard case without a store id, all chosen resources are joined
			        // after the loop. In the other case each host file sets the contents itself,
			        // so with several host files the last one processed is what remains.
			        if (filePath.contains("*") && configFile.getExtensionProperties().getStoreId() == null) { //$NON-NLS-1$
            	        // INVALID_FILEID from the cache manager ends the whole call at once with
            	        // empty contents, dropping any resources already collected.
            	        cachedTimeStamp = ConfigurationCacheManager.getTime(configFile, hostFile.getName(), subSystem);
	    			    if (cachedTimeStamp == INVALID_FILEID) {
			                LogUtil.log(IStatus.ERROR, "Invalid fileId, " + fileId + " is detected", "com.ibm.ftt.configurations.core"); //$NON-NLS-1$ //$NON-NLS-2$
	  	                    return setEmptyContent(configFile);
			            } else 
			            	//reuse the local cached configuration file if it is enabled
				            if( cachedTimeStamp != 0 && cachedTimeStamp == hostFile.getModifiedDate()) {
				        		
			 					// The cache manager's resource is tried first; if there is none,
			 					// the local store reads the same host path and its first resource
			 					// is used.
			 					IResource localRsc = ConfigurationCacheManager.getFileResource(fileId, groupId, hostFile.getName(), systemName);
					            if( localRsc != null ){
							        list.add(localRsc);
					            }
			 					else {
			                        IConfigurationStore localConfigStore = configRegistry.getStore("com.ibm.ftt.configurations.store.local",subSystem); 
        				            ResourceTraversal traversal = localConfigStore.getFileContents(configFile, hostPath, null)[0];
        				            localRsc = traversal.getResources()[0];
        				            if( localRsc != null ) {
                                       list.add(localRsc);
        				            }
			 					}
		 	                 	
		 	                 	// Only traces; the resource was already added to the list above.
		 	                 	if( localRsc != null ) {
		 	      	    			Trace.trace(this, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator")+blanks(40)+"The cached configuration file will be used for " + fileId + " in the path of " + localRsc.getLocation() + " for the system, " + systemName);
		 	      	    		}
				            } else {
				        		
				        		// A file not selected for export is skipped only when the
				        		// contribution turns on file export visibility; otherwise every
				        		// listed file is read.
				        		if( !configFile.isSelectedForExport(hostFile.getName()) && configFile.getExtensionProperties().isFileExportVisibility()) {
	      	    	    		    Trace.trace(this, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator")+blanks(40)+"The remote configuration file will be skipped for " + fileId + " in the path of " + hostPath + " in the system, " + systemName);
				        		}
				        		else {
         	                        // The mapping's encoding is used when set; otherwise
         	                        // checkEncoding picks one from the file name.
         	                        ResourceTraversal traversal = configStore.getFileContents(configFile, hostPath, checkEncoding(hostFile.getName(), mapping.getEncoding()))[0];
         	                        IResource remoteRsc = traversal.getResources()[0];
         	                        // The resource is stamped with the host date, and the same
         	                        // date is stored under the key group id plus file name, for
         	                        // example "G1" and "a.xml" give "G1a.xml";
         	                        // checkAvailableUpdates compares later host dates with this
         	                        // property.
         	                        remoteRsc.setLocalTimeStamp(hostFile.getModifiedDate());
         	                        
         	                        ConfigurationUtils.setProperty(subSystem, fileId, groupId+hostFile.getName(), "" + hostFile.getModifiedDate());  //$NON-NLS-1$
         	                        
         	                        list.add(remoteRsc);

         	                        Trace.trace(this, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator")+blanks(40)+"The remote configuration file will be used for " + fileId + " in the path of " + hostPath + " in the system, " + systemName);
				        		}
          	      	    	}
			        } else {
			        	// The non-wildcard case, or any case with a contribution store id,
			        	// compares cache time and host date for each host file.
			        	cachedTimeStamp = ConfigurationCacheManager.getTime(configFile, hostFile.getName(), subSystem);
 	    			    if (cachedTimeStamp == INVALID_FILEID) {
 			                LogUtil.log(IStatus.ERROR, "Invalid fileId, " + fileId + " is detected", "com.ibm.ftt.configurations.core"); //$NON-NLS-1$ //$NON-NLS-2$
	  	                    return setEmptyContent(configFile);
			            } //reuse the local cached configuration file if it is enabled
			        		else if (cachedTimeStamp == 0 || cachedTimeStamp < hostFile.getModifiedDate() || configFile.getExtensionProperties().getStoreId() != null) {
        	      	    		// Each returned traversal's first resource gets the host date, and
        	      	    		// the stored date property is written again with the same value
        	      	    		// for each traversal.
        	      	    		ResourceTraversal[] rts = configStore.getFileContents(configFile, hostPath, checkEncoding(hostFile.getName(), mapping.getEncoding()));
        	      	    		if( rts != null && rts.length != 0 ) {
	           				        ResourceTraversal[] updatedTraversals = new ResourceTraversal[rts.length];
           				            int traversalIndex = 0;
           				            for( ResourceTraversal currentTraversal : rts ) {
           				            	currentTraversal.getResources()[0].setLocalTimeStamp(hostFile.getModifiedDate());
           				            	
           				            	ConfigurationUtils.setProperty(subSystem, fileId, groupId+hostFile.getName(), "" + hostFile.getModifiedDate());  //$NON-NLS-1$
        	      	    		        
           				            	updatedTraversals[traversalIndex++] = currentTraversal;
           				            }
	           				        // Replaces the file's contents with every traversal returned
	           				        // for this host file.
	           				        configFile.setContents(updatedTraversals);
  	      	    			        Trace.trace(this, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator")+blanks(40)+"The remote configuration file will be used for " + fileId + " in the path of " + hostPath + " in the system, " + systemName);
        	      	    		} else {        	      	    		        
        	      	    	        // A null or empty read ends the call with empty contents.
        	      	    	        return setEmptyContent(configFile);        	      	    		
            				   }		        		
			           } else {
			        	    // Uses the cache manager's resource, or else the local store's copy of
			        	    // the host path, wrapped as the only traversal of the contents.
			        	    IResource cachedRsc = ConfigurationCacheManager.getFileResource(fileId, groupId, hostFile.getName(), systemName);
          	                if( cachedRsc == null ){
                                IConfigurationStore localConfigStore = configRegistry.getStore("com.ibm.ftt.configurations.store.local",subSystem); 
        	      	    		cachedRsc = localConfigStore.getFileContents(configFile, hostPath, null)[0].getResources()[0];
		   				    }
       	                    ResourceTraversal traversal = new ResourceTraversal(new IResource[]{ cachedRsc }, IResource.DEPTH_ONE, IResource.NONE);
     		                configFile.setContents(new ResourceTraversal[]{ traversal });
        	      	    	Trace.trace(this, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator")+blanks(40)+"The cached configuration file will be used for " + fileId + " in the path of " + configFile.getLocalPath() + " for the system, " + systemName);
        	      	    }		        	
            	    }
			    }

	            // Wildcard contents without a store id are set as one traversal built from every
	            // collected resource. If every file was skipped, the traversal holds no resources.
	            if( filePath.contains("*") && configFile.getExtensionProperties().getStoreId() == null) { //$NON-NLS-1$
	                IResource[] configResources = list.toArray(new IResource[list.size()]);
                    configFile.setContents(new ResourceTraversal[] { 
            		    new ResourceTraversal(configResources, IResource.DEPTH_ONE, IResource.NONE) 
            	    });
	            }
	        
	            // Any branch not returning early reaches this, with the contents set in the loop
	            // or by the wildcard block above.
	            return configFile;
	        
    	    } catch (Throwable e) {
    		    // Any Throwable is logged and traced, and the file object is returned with
    		    // whatever contents it had when the failure happened.
    		    LogUtil.log(IStatus.ERROR, "Exception in getFile: fileId=" + fileId, "com.ibm.ftt.configurations.core", e);
    		    Trace.trace(this, "com.ibm.ftt.configurations.core", 0, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"Exception getting fileId=" + fileId, e);
    	    }
        
            return configFile;
            
        } else {
        	// Every return path of the group-aware getLocalFile yields a ConfigurationFile or
        	// null, so this cast holds.
        	configFile   = (ConfigurationFile)getLocalFile(fileId, groupId, subSystem); 
        }
        
        return configFile; 
    
	}
    
    /**
     * Gets the local configuration file for a fileId
     * 
     * @param fileId
     * 
     * @return <code>IConfigurationFile</code>
     */
    public IConfigurationFile getLocalFile(String fileId, String systemName) {
    	
    	// The subsystem is found by system name; if there is none, an empty file with a null
    	// subsystem is returned.
    	ISubSystem subSystem = ConfigurationUtils.getSubsystem( systemName);
    	
    	if(subSystem == null) {
    		return getEmptyConfigurationFile(fileId, subSystem);
    	}
    	
    	// Concatenate the default group file with the group file
    	String groupId = ConfigurationUtils.getGroupId(fileId, subSystem.getHost().getHostName());
    	
        // Unlike getFile, this always joins the files, whether or not concatenation is enabled.
        // For example, group "G1" gives the entries "" and "G1"; group "" gives only "".
        ConcatenatedConfigurationFiles concatenatedConfigFiles = new ConcatenatedConfigurationFiles(fileId);
        IConfigurationFile configFile = getLocalFile(fileId, "", subSystem); //$NON-NLS-1$
        concatenatedConfigFiles.addConfigurationFile("", configFile); //$NON-NLS-1$
        if (!groupId.equals("")) {
          configFile = getLocalFile(fileId, groupId, subSystem);
          concatenatedConfigFiles.addConfigurationFile(groupId, configFile);
        }

        return concatenatedConfigFiles;	
    }
    
    /**
     * Gets the local configuration file for a fileId
     * @param fileId
     * @param subSystem
     * @return IConfigurationFile
     */
    public IConfigurationFile getLocalFile(String fileId, ISubSystem subSystem) {
    	
    	// With a null subsystem the group stays "", so the default group is used.
    	String groupId = "";  //$NON-NLS-1$
    	if (subSystem != null) {
    	  groupId = ConfigurationUtils.getGroupId(fileId, subSystem.getHost().getHostName());
    	}
    	return getLocalFile(fileId, groupId, subSystem);
        
    }
    
	/**
	 * Gets the local configuration file for a fileId from Group
	 * @param fileId
	 * @param groupId
     * @param subSystem
     * @return IConfigurationFile
	 */
    protected IConfigurationFile getLocalFile(String fileId, String groupId, ISubSystem subSystem) {
        
		ConfigurationFile configFile   = null;    

		// Set here only when no earlier call has set the shared registry.
		if (configRegistry == null) {
		    configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		}
		// The local store is requested with a null subsystem, since it reads only local files.
		IConfigurationStore configStore = configRegistry.getStore("com.ibm.ftt.configurations.store.local", null);
                
        // With no registered file, an error is logged in every case except when projects are not
        // handled and the id is one of the three listed ids; in all of these cases an empty file
        // is returned.
        configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, groupId, subSystem);
        if (configFile == null) {
        	if (Activator.areProjectsHandled() ||
        			(!Activator.areProjectsHandled() &&
        			!"com.ibm.ftt.resources.zos.mapping.bct".equals(fileId) &&
        			!"com.ibm.ftt.properties.defaultvalues".equals(fileId) &&
        			!"com.ibm.ftt.properties.propertygroups".equals(fileId))) {
           	    LogUtil.log(IStatus.ERROR, "There is no matching contribution configuration file against " + fileId + " in group("+getGroupId(groupId)+")", "com.ibm.ftt.configurations.core");	 //$NON-NLS-1$ //$NON-NLS-2$	
    	    }
    	    return getEmptyConfigurationFile(fileId, subSystem);
        }
        
        try {

            // A null local path returns null rather than an empty file; getFile(fileId, subSystem)
            // checks for this null before adding the file.
            String localPath = configFile.getLocalPath();
            if (localPath == null) {
            	return null;
            }
            
            // The update folder holds downloaded updates; unlike the container below, it is not
            // created here, and File.list returns null for a folder that does not exist.
            String localUpdatePath = configFile.getLocalUpdatePath();
            File localUpdateContainer = new File(localUpdatePath);
            
            File localContainer = new File(localPath);
            // mkdir creates one level at a time, so the parent is made first and the container
            // second.
            if (!localContainer.getParentFile().exists()) localContainer.getParentFile().mkdir();
            if (!localContainer.exists()) localContainer.mkdir();
            
            // get local mask from contribution
            String localMask = configFile.getLocalFileMask();
            
            // get local mask from keymapping file
            if (localMask == null) {
       		    keyMappingManager = KeyMappingManager.getInstance();
                KeyMappingConfigurationFile keyConfigFile = keyMappingManager.getKeyMappingConfigurationFile(groupId, subSystem);
            	if (keyConfigFile == null || !keyConfigFile.isExist()) {
            		
            		// No key mapping file, or no entry for this id, leaves the file with empty
            		// contents instead of an error.
            		return setEmptyContent(configFile);
	        	}
            	KeyMappingElement mapping = keyConfigFile.getKeyMappingElement(fileId);
	        	if (mapping == null) {
		        	return setEmptyContent(configFile);
	        	}
	        	
            	localMask = mapping.getFileMask();
            }
            
           	// Each folder is filtered by the same mask; either result can be null when its folder
           	// is missing.
           	String[] filelist = localContainer.list(new FileNameFilter(localMask));
           	String[] updateList = localUpdateContainer.list(new FileNameFilter(localMask));

           	// Nothing in either folder gives empty contents right away.
           	if ((filelist == null || filelist.length == 0) && (updateList == null || updateList.length == 0)) return setEmptyContent(configFile);
       	
        	ArrayList<IResource> list = new ArrayList<IResource>();  
        	
        	// When a new update exists, only the update folder's files are loaded; the two folders
        	// are never merged.
        	if (configFile.isNewUpdateExist()) {
             	for (String fileName : updateList) {
    	    		IPath configPath = new Path(fileName);
        	    	// Each file name is passed as a relative path, and only the first resource of
        	    	// the first traversal is kept.
        	    	ResourceTraversal[] rscTraversal = configStore.getFileContents(configFile, configPath, null);
        	    	if( rscTraversal != null && rscTraversal.length != 0 ) { 
        	    		IResource localRsc = rscTraversal[0].getResources()[0];
        	    		if( localRsc != null) {
        	    			list.add(localRsc);
        	    		}
        	    	}
        	    }
        	}
        	else {
            	for (String fileName : filelist) {
    	    		IPath configPath = new Path(fileName);
    	    		IResource localRsc = configStore.getFileContents(configFile, configPath, null)[0].getResources()[0];
    	            if( localRsc != null) {
    	    			list.add(localRsc);
    	            }
    	        }
        	}
        	
        	// If every read returned no resource, the file gets empty contents rather than an
        	// empty traversal.
        	if( list == null || list.size() == 0 ) {
        		return setEmptyContent(configFile);
        	}
        	
            // All loaded files become one depth-one traversal that replaces the file's contents.
            IResource[] configResources = list.toArray(new IResource[list.size()]);
            ResourceTraversal traversal = new ResourceTraversal(configResources, IResource.DEPTH_ONE, IResource.NONE);
            configFile.setContents(new ResourceTraversal[]{ traversal });
            return configFile;
            
        } catch (Throwable e) {
        	// Any Throwable is logged; configFile is not null here because the null case returned
        	// above.
        	LogUtil.log(IStatus.ERROR, "Exception in getLocalFile", "com.ibm.ftt.configurations.core", e);
        }
                
    	// Reached only after a caught exception, so the contents are cleared.
    	return setEmptyContent(configFile);

	}

    /**
     * Returns -1 until a lookup has created keyMappingManager; otherwise the element is
     * forwarded and 0 is returned.
     */
    public int addKeyMappingElement(String fileId, String storeId, String containerPath, String fileMask, String encoding, ISubSystem subSystem) {
    	if( keyMappingManager != null) {
    	   keyMappingManager.addKeyMappingElement(fileId, storeId, containerPath, fileMask, encoding, subSystem);
    	   return 0;
    	}
    	return -1;
    }
    
    /**
     * An explicit encoding always wins; otherwise a name ending in ".xml" gets UTF-8 and any other
     * name gets the fixed fallback. For example, ("a.xml", null) gives UTF-8, ("A.XML", null) gets
     * the fallback because the test is case sensitive, and ("a.txt", "ISO-8859-1") keeps
     * ISO-8859-1.
     */
    public String checkEncoding( String fileName, String encoding) {
    	if( encoding != null) {
    		return encoding;
    	}
    	else if( fileName.endsWith(".xml")) { //$NON-NLS-1$
    		return "UTF-8"; //$NON-NLS-1$
    	}
    	
    	return "IBM-1047"; //$NON-NLS-1$
    }
    /**
     * Builds a new file object with empty contents so callers get an object with no traversals
     * instead of null.
     */
    private IConfigurationFile getEmptyConfigurationFile(String fileId, ISubSystem subSystem) {
    	ConfigurationFile configFile = new ConfigurationFile(fileId, subSystem, null);
    	configFile.setContents(new ResourceTraversal[0]);
        return configFile;
    }
    /**
     * Clears the contents of the given object in place and returns that same object.
     */
    private IConfigurationFile setEmptyContent(ConfigurationFile configFile) {
    	configFile.setContents(new ResourceTraversal[0]);
        return configFile;
    }
        
    /**
     * Uses the default group "" and the system name for the registry lookup, then sets the
     * subsystem on the file before asking for the full update path.
     */
    public static String getLocalUpdatePath(String fileId, String systemName) { 

		if (configRegistry == null) {
		    configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		}
		
		ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, "", systemName); //$NON-NLS-1$
		
		ISubSystem subSystem = ConfigurationUtils.getSubsystem(systemName);
		configFile.setSubSystem(subSystem);
		
		return configFile.getLocalUpdateFullPath();
    }
    
    /**
     * Synchronized on the instance, while the once flags are static and guarded by lock, so
     * instances on different threads still share one flag per system.
     */
    public synchronized void checkAvailableUpdates(ISubSystem subSystem) {
    	
		// Both shared fields are refreshed here because checkAvailableProductUpdates, called
		// below, uses them without setting them.
		configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
       	keyMappingManager = KeyMappingManager.getInstance();
		
		String systemName = subSystem.getHostAliasName();
		
		// The same lock as setConnectedStateOff, which a disconnect calls from another thread.
		synchronized(lock) {
			// Runs at most once per connection. For example, a second getFile for the same alias
			// returns here until setConnectedStateOff resets the flag. The flag is set before any
			// work, so an early return or failure below is not retried on this connection.
			if( once.get(systemName) != null && once.get(systemName).booleanValue() ) {
				return;
			}

			once.put(systemName, Boolean.valueOf(true));
		}

    	// The connector is cast to the DStore connector. Servers whose miner version is below
    	// "8.0.0" skip all checks, and their flag stays set.
    	DStoreConnectorService dstoreConnector = (DStoreConnectorService)subSystem.getConnectorService();
    	String serverVersion = ConfigurationUtils.getMinerVersion(dstoreConnector.getDataStore());    	
    	if( !ConfigurationUtils.isMinerSince(serverVersion, "8.0.0")) { //$NON-NLS-1$
    		return;
    	}

    	// notify about new updates only unless updates are rejected
    	IPreferenceStore store = ConfigurationsCorePlugin.getDefault().getPreferenceStore();
    	// Unless configuration updates are rejected, notifyOption is reset to NOTIFY_ALL here.
    	// NO_PROMPT_AND_REJECT can therefore only stick when updates are rejected, and it stops
    	// both product and configuration checks.
    	if (!ConfigurationUtils.isRejectConfigUpdates(subSystem)) {
    		// allow mainframe updates
	    	store.setValue("notifyOption", NOTIFY_ALL);
    	}
    	
    	if( store.getInt("notifyOption") == NO_PROMPT_AND_REJECT ) {
    		return;
    	}

    	// Product updates are checked before the lock test. Because the product dialog runs
    	// through syncExec and finishes before this call returns, a lock it sets stops the
    	// configuration check in this same call.
    	checkAvailableProductUpdates(subSystem);
    	
        // skip any further checks if configuration updates are locked
        if (isConfigurationUpdatesLocked()) return;
    	
    	// A bound group that is not authorized, or a bound group while grouping is off, warns the
    	// user and ends the check.
    	if( !isSAFAuthorizationConsistent(subSystem)) return;
    	
    	// Holds the group ids to scan, where "" stands for the default group;
    	// foldersWithNoKeymapping lists ids to drop from it afterwards.
    	List<String> folderList = null;
    	List<String> foldersWithNoKeymapping = new ArrayList<String>();
    	
    	PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem);

    	if (pushtoclientProperties.isConfigGrouped()) {
	    	// Trace whether the workspace is bound to a configuration group
	    	if (ConfigurationUtils.isConfigurationGroupSelected(subSystem)) {
	    		Trace.trace(this, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"The workspace is bound to the configuration group("+ConfigurationUtils.getConfigurationGroupId(subSystem)+")");
	    	}
	    	else {
	    		Trace.trace(this, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"The workspace is not yet bound to a configuration group.");
	    	}
	    	
	    	// If a configuration group has not yet been determined for this workspace, determine list of groups	
	    	if( !ConfigurationUtils.isConfigurationGroupSelected(subSystem)) {
	    		// Without a bound group, the scan covers the groups the access control plugin
	    		// authorizes for the configuration access key.
	    		IConfigurationAccessControl accessControl = configRegistry.getConfigurationAccessControl(pushtoclientProperties.getConfigAccessControl());
	    		
	    		if(accessControl != null) {
	    			folderList = accessControl.getAuthorizedPushtoclientSetIds("FEK.PTC.CONFIG.ENABLED", subSystem);
	    		}
	    		else {
		    		Trace.trace(this, "com.ibm.ftt.configurations.core", 1, "There is no registered Access Control plugin against " + pushtoclientProperties.getConfigAccessControl());
	    		}
		    	
	    		// For example, authorized ["G1", "G2"] where G2 has no key mapping file,
	    		// concatenation is off, and the default file exists ends up as ["", "G1"] once G2
	    		// is removed below.
	    		if (folderList != null && folderList.size() != 0) {
					KeyMappingConfigurationFile keyMappingConfigFile = null;
					int keyMappingConfigFileCounts = 0;
					for (int i = 0; i < folderList.size(); i++) {
					    try {
							keyMappingConfigFile = keyMappingManager.getKeyMappingConfigurationFile(folderList.get(i), subSystem);
					    } catch (ConfigurationFileException cfe) {		
							// A group whose key mapping file fails to load is skipped here but not
							// listed for removal, so it stays in folderList.
							continue;
					    }					        
					    if (keyMappingConfigFile != null && keyMappingConfigFile.isExist()) {
						    keyMappingConfigFileCounts++;
						}
					    else if( !ConfigurationUtils.isGroupConcatenationCapabilityEnabled()) {
					    	foldersWithNoKeymapping.add(folderList.get(i));
					    }
					    else {
							KeyMappingConfigurationFile defaultKeyMappingConfigFile = null;
							try {
								defaultKeyMappingConfigFile = keyMappingManager.getKeyMappingConfigurationFile("", subSystem);//$NON-NLS-1$
							}
							catch( ConfigurationFileException e) {	
								// do nothing if there is no default key mapping file found
							}
						
							// With concatenation, a group without its own key mapping is dropped
							// only when a default file object was returned and it does not exist;
							// otherwise it stays and can use the default entries.
							if(defaultKeyMappingConfigFile != null && !defaultKeyMappingConfigFile.exists()) {
								foldersWithNoKeymapping.add(folderList.get(i));
							}
					    }
					}
					try {
					    keyMappingConfigFile = keyMappingManager.getKeyMappingConfigurationFile("", subSystem); //$NON-NLS-1$
					} catch (ConfigurationFileException cfe) {
					}

					if (keyMappingConfigFile != null && keyMappingConfigFile.isExist()) {
					    // The default group goes to the front, so the scan and the dialog list it
					    // before the authorized groups.
					    folderList.add(0,""); //$NON-NLS-1$
					}
				} else {	       
				    // With no authorized groups, or no access control plugin, only the default
				    // group is scanned.
				    folderList = new ArrayList<String>();
		            folderList.add(""); //$NON-NLS-1$
				}
	    	}
	    	else {
	    	    // With a bound group, only that group is scanned, preceded by "" when
	    	    // concatenation is on and the id is not empty. For example, bound "G1" gives ["",
	    	    // "G1"] with concatenation and ["G1"] without.
	    	    folderList = new ArrayList<String>();
	    		if (ConfigurationUtils.isGroupConcatenationCapabilityEnabled() && !ConfigurationUtils.getConfigurationGroupId(subSystem).equals("")) { //$NON-NLS-1$
	    	      folderList.add(""); //$NON-NLS-1$
	    		}
	    	      folderList.add(ConfigurationUtils.getConfigurationGroupId(subSystem));
	    	}
    	}
    	else {
    	    // Without grouping, only the default group is scanned.
    	    folderList = new ArrayList<String>();
            folderList.add(""); //$NON-NLS-1$
    	}
    	
    	if (foldersWithNoKeymapping.size() != 0) {
    		for (int i = 0; i < foldersWithNoKeymapping.size(); i++) {
    			// List.remove(Object) removes the first entry equal to each id.
    			folderList.remove(foldersWithNoKeymapping.get(i));
    		}
    	}
    	
    	// counts tallies file ids whose updates are enabled and countsExportDisabled tallies the
    	// others; together they decide whether the dialog is shown.
    	int counts = 0, countsExportDisabled = 0;
    	KeyMappingConfigurationFile defaultKeyMappingConfigFile = null;
    	boolean needToRefreshSnippetView = false;
		try {
			// The default key mapping is kept only when it exists, and then the bound group's key
			// mapping is attached to it; a null here makes groups without their own mapping skip
			// the scan.
			defaultKeyMappingConfigFile = keyMappingManager.getKeyMappingConfigurationFile("", subSystem); //$NON-NLS-1$

			if( !defaultKeyMappingConfigFile.exists()) {
				defaultKeyMappingConfigFile = null;
			}
			else if( ConfigurationUtils.isConfigurationGroupSelected(subSystem)) {
				KeyMappingConfigurationFile groupedKeyMappingConfigFile = keyMappingManager.getKeyMappingConfigurationFile(ConfigurationUtils.getConfigurationGroupId(subSystem), subSystem);
				defaultKeyMappingConfigFile.setGroupedKeyMappingConfigFile(groupedKeyMappingConfigFile);
			}
		}
		catch( ConfigurationFileException e) {	
			// do nothing if there is no default key mapping file found
		}

        // Reassigned for each group and stored into aggregatedKeyMappings under that group's id.
        HashMap<String, KeyMappingElement> keyMappings = null;
    	// Maps each scanned group id to its entries; the dialog, the download and the deselect
    	// helper all read it.
    	HashMap<String, HashMap<String, KeyMappingElement>> aggregatedKeyMappings = new HashMap<String, HashMap<String, KeyMappingElement>>(5);
    	// Keys have the form group id, ">", file id, for example "G1>com.a" or ">com.a" for the
    	// default group; the LinkedHashMap keeps scan order for the downloads.
    	LinkedHashMap<String, IHostFile[]> filesTobeDownloaded = new LinkedHashMap<String, IHostFile[]>();
    	
    	ArrayList<String> noUpdate = new ArrayList<String>();
    	
        for (int i = 0; i < folderList.size(); i++) {
            String groupId = folderList.get(i);

    		KeyMappingConfigurationFile keyMappingConfigFile = null;
    	    try {
				keyMappingConfigFile = keyMappingManager.getKeyMappingConfigurationFile(groupId, subSystem);
			} catch (ConfigurationFileException cfe) {	
				continue;
			}
    	    // A group without its own key mapping file uses the default file's entries; with no
    	    // default file the group is skipped.
    	    if( !keyMappingConfigFile.isExist() ) {
    			// Default key mapping is used
    			if( defaultKeyMappingConfigFile == null) {
    				continue;
    			}
	    	    keyMappings = defaultKeyMappingConfigFile.getKeyMappings();		    	
	    	}
	        else { // user customized key mapping file will override the default key mapping if both of them are defined
	        	keyMappings = keyMappingConfigFile.getKeyMappings();

	        	// concatenate keymapping entries with default container keymappings if keymapping group concatenation is enabled
	        	if (!groupId.equals("") && ConfigurationUtils.isGroupConcatenationCapabilityEnabled() && defaultKeyMappingConfigFile != null) {
	        	  // With concatenation, a named group's entries are merged with the default
	        	  // entries by KeyMappingUtils.
	        	  keyMappings = KeyMappingUtils.addKeyMappings(keyMappingConfigFile, keyMappings, defaultKeyMappingConfigFile.getKeyMappings());
	        	}
	        }

	    	int groupTotal = 0;
	    	// Makes sure a file id is flagged and counted once per group even when several host
	    	// files are newer.
	    	HashMap<String, String> addedElements = new HashMap<String, String>(20);
	    	
		    Iterator<Map.Entry<String, KeyMappingElement>> i2 = keyMappings.entrySet().iterator();
	        while (i2.hasNext()) {
	        	
	        	ArrayList<IResource> updates = new ArrayList<IResource>();

	            Map.Entry<String, KeyMappingElement> entry = i2.next();
		        String fileId = entry.getKey();
		        KeyMappingElement element = entry.getValue();		        
		        if( element.getKeyElementType() != KeyElementType.FILE ) {
		        	continue;
		        }
		        ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, groupId, subSystem);
         	    // Skips ids that are not configuration files; checkAvailableProductUpdates uses
         	    // the opposite test, so the two checks split the ids between them.
         	    if( configFile == null || !ConfigurationUtils.isConfigurationFile(fileId) ) {
 			        continue;
		        }

                // NOTIFY_SELECTED_ONES with a bound group restricts the check to files whose
                // import is already enabled.
                if( ConfigurationUtils.isConfigurationGroupSelected(subSystem) && store.getInt("notifyOption") == NOTIFY_SELECTED_ONES) {
     			    if( !ConfigurationUtils.isImportEnabled(fileId, groupId, subSystem)) {
     			    	continue;
     			    }
                }
               	// Entries marked to be deleted are not checked for updates here.
               	if( element.isToBeDeleted() ) {
               		continue;
               	}
               	
       	        IConfigurationStore configStore = configRegistry.getStore(element.getStoreId(), subSystem);
        	    if( configStore == null ){ 
      	            LogUtil.log(IStatus.ERROR, "Invalid StoreId is detected; storeid=" + element.getStoreId(), "com.ibm.ftt.configurations.core"); //$NON-NLS-1$
    	    		// An unknown store id ends the whole check with no dialog, even for groups not
    	    		// scanned yet.
    	    		return;
  	            }
           		String filePath = element.getRemoteFullPath(); 
      	        IHostFile[] hostFileList = configStore.getFileList(fileId, filePath);
	            if( hostFileList == null ){
	            	Trace.trace(this, "com.ibm.ftt.configurations.core", 0, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"The system ("+systemName+") has no configuration file for " + fileId + " in group("+getGroupId(groupId)+")");	 //$NON-NLS-1$ //$NON-NLS-2$	
	            	continue;
	            }
	        	
	            ArrayList<IHostFile> newHostFileList = new ArrayList<IHostFile>();
                for (IHostFile hostFile : hostFileList) {	            
	            	// skip default group files that already exist locally in the group the workspace is bound to
	            	if (groupId.equals("")) {
	            		if (existsOnTiedGroup(hostFile.getName(), fileId, subSystem)) {
	            			continue;
	            		}
	            	}
	            	long prevGroupDate = 0;
					// The stored date uses the same group id plus file name key that getFile and
					// downloadAvailableUpdates write; a missing property leaves 0, so any host
					// date counts as newer. For example, a stored "1000" against a host date of
					// 1500 is an update, and against 1000 it is not.
					String prevGroupDateString = ConfigurationUtils.getProperty(subSystem, fileId, groupId+hostFile.getName());
					if( prevGroupDateString != null) {
						prevGroupDate = Long.parseLong(prevGroupDateString);
					}
		            // A snippets file that is not newer sets the refresh flag. The flag is not
		            // cleared again in this call, so every later host file, in any group, also
		            // passes the test below.
		            if( fileId.endsWith("snippetsconfigurationfile") && prevGroupDate >= hostFile.getModifiedDate()) {
            			needToRefreshSnippetView = true;
            		}
		            
     	            if( needToRefreshSnippetView || prevGroupDate < hostFile.getModifiedDate()) {
     	            	
     	            	if( addedElements.get(fileId) == null ) {
                       	    // Marks the element so isUpdatesAvailable in the dialog callback
                       	    // treats this file id as updated.
                       	    element.setUpdatesAvailable(true);
                       	    addedElements.put(fileId, "done"); //$NON-NLS-1$
         		            if( element.isUpdateEnabled() ) {
       	       	                ++counts;
         		            }
         		            else {
         		            	++countsExportDisabled;
         		            }
       	            	}
         		        // The update list holds handles to where the file will sit locally, not
         		        // content read from the host.
         		        updates.add(getLocalResource(configFile, hostFile.getName()));
         		        newHostFileList.add(hostFile);

		            	// When import for this id is to be prompted, it is turned on for this
		            	// group.
		            	if( ConfigurationUtils.isImportTobePrompted(fileId, subSystem) ) {
    		        	    ConfigurationUtils.setImportEnabled(fileId, groupId, subSystem, true);
         		        }
                    }
     	        }

           		// The file's updated contents are replaced by one traversal of this group's
           		// updates, which may be empty.
           		configFile.setUpdatedContents(getResourceTraversals(updates));

 				// hostFileList is not null here, so an entry is added for any non-empty listing,
 				// even when no file in it is newer.
 				if (hostFileList != null && hostFileList.length != 0 ) {
        			filesTobeDownloaded.put(groupId + ">" + fileId, newHostFileList.toArray(new IHostFile[newHostFileList.size()]));
 				}
 				
 				if( newHostFileList.size() == 0 ) {
 					Trace.trace(this, "com.ibm.ftt.configurations.core", 0, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"The system ("+systemName+") has no new configuration file update for " + fileId + " in group("+getGroupId(groupId)+")");	 //$NON-NLS-1$ //$NON-NLS-2$	
     	           } else {
     	    	       groupTotal++;
                }
                
	        } // end of each configuration file

		    aggregatedKeyMappings.put(groupId, keyMappings);
	        // Groups with no newer file are removed from the list before the dialog's group names
	        // are built.
	        if (groupTotal == 0) noUpdate.add(groupId);      
		} // end of each configuration group
	    for (int i = 0; i < noUpdate.size(); i++) {
		   folderList.remove(noUpdate.get(i));
	    }
		
	    String [] folderNames = new String[folderList.size()];
	    for( int i = 0; i < folderList.size(); i++) {
	    	folderNames[i] = folderList.get(i);
	    }

    	// Prompts when an update-enabled file is newer, or when only export-disabled ones are
    	// newer and no group is bound yet.
    	if(counts != 0 || (countsExportDisabled != 0 && !ConfigurationUtils.isConfigurationGroupSelected(subSystem))) {
    		
    		// Copies to final locals for the Runnable; syncExec blocks this thread until the UI
    		// code has finished.
    		final ISubSystem subSystemFinal = subSystem;
    		final boolean forceSnippetViewToRefresh = needToRefreshSnippetView;
    		final Shell shell = SystemBasePlugin.getActiveWorkbenchShell();
    		final Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(new Runnable() {
                public void run() {

		    		PushtoclientConfirmationDialog confirmationDialog = new PushtoclientConfirmationDialog(shell, ConfigurationsCoreResources.UpdateConfigurationFilesConfirmationTitle, 
		    				null, subSystemFinal, aggregatedKeyMappings, folderNames, filesTobeDownloaded);

		    		// When the refresh flag is set, the dialog is never opened and its getters
		    		// below return whatever the unopened dialog holds.
		    		if( forceSnippetViewToRefresh || confirmationDialog.open() == Window.OK ) {

		    			String selectedGroupId = confirmationDialog.getSelectedGroupId();
		    			ConfigurationUtils.getConfigurationGroupId(subSystemFinal);
		    			// A selection binds the chosen group. With nothing selected and grouping
		    			// on, import is turned off for every listed group and nothing is
		    			// downloaded.
		    			if( confirmationDialog.isSomeSelected() ) {
		    		        ConfigurationUtils.setConfigurationGroupId(selectedGroupId, subSystemFinal);
		    			} else if( pushtoclientProperties.isConfigGrouped()) {
		    				 clearDeSelected(folderNames, aggregatedKeyMappings, subSystemFinal);
		    				 return;
		    			}
		    			
		    			// only download files with 'tobeexported' flag on in the key mapping file
		    		    HashMap<String, KeyMappingElement> selectedMappings = confirmationDialog.getKeyMappings();

		    		    // The last argument tells the download step whether to show its closing
		    		    // information dialog.
		    		    downloadAvailableUpdates(subSystemFinal, selectedGroupId, aggregatedKeyMappings, filesTobeDownloaded, confirmationDialog.isSomeImported());

				        Iterator<Map.Entry<String, KeyMappingElement>> selectedMappingSet = selectedMappings.entrySet().iterator();
				        while( selectedMappingSet.hasNext() ) {
				        	Map.Entry<String, KeyMappingElement> entry = selectedMappingSet.next();
				        	KeyMappingElement element = entry.getValue();
				        	if( element.getKeyElementType() == KeyElementType.FILE ) {
					            String fileId = entry.getKey();
				        	    // Import is set for both the selected group and the default group
				        	    // "" only when this element, or its default counterpart under
				        	    // concatenation, has updates; change listeners hear about every
				        	    // exported file.
				        	    if( isUpdatesAvailable(element, aggregatedKeyMappings) ) {
		        			        ConfigurationUtils.setImportEnabled(fileId, selectedGroupId, subSystemFinal, element.isTobeExported());
		            			    ConfigurationUtils.setImportEnabled(fileId, "", subSystemFinal, element.isTobeExported()); //$NON-NLS-1$
				        	    }
				        	    if( element.isTobeExported()) {
				        		    ConfigurationChangeListenerManager.INSTANCE.notifyConfigurationChange(fileId, subSystemFinal.getHost().getHostName(), subSystemFinal.getHostAliasName());
				        	    }
				        	}

        			        // Each file's export selection is cleared, whatever its element type.
        			        ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(element.getFileId(), 
        			        		confirmationDialog.getSelectedGroupId(), subSystemFinal);     	            	
		                 	if( configFile != null ) {
			                    configFile.clearSelectedFilesForExport();
			                }
				        }
				        
		    		} else {
		    			
 		    			// On cancel, the entries of the currently bound group are used; for
 		    			// export-enabled files import follows the update flag, or is turned off
 		    			// when projects are handled.
 		    			String selectedSetId = ConfigurationUtils.getConfigurationGroupId(subSystemFinal);
		    			HashMap<String, KeyMappingElement> keyMappings = aggregatedKeyMappings.get(selectedSetId);
		    			if( keyMappings != null ) {
		    				
				            Iterator<Map.Entry<String,KeyMappingElement>> selectedMappingSet = keyMappings.entrySet().iterator();
		    				while(selectedMappingSet.hasNext() ) {
		    					Map.Entry<String,KeyMappingElement> entry = selectedMappingSet.next();
		    					String fileId = entry.getKey();
		    					KeyMappingElement element = entry.getValue();  
		        		        if( element.getKeyElementType() == KeyElementType.FILE ) {
	        		                if( element.isExportEnabled() ) {
           		        	            ConfigurationUtils.setImportEnabled(fileId, selectedSetId, subSystemFinal, Activator.areProjectsHandled() ? false : element.isUpdateEnabled());
		        		            }
		        		        	
		        		        }
		        		        
		        		        ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(element.getFileId(), 
   			        		            confirmationDialog.getSelectedGroupId(), subSystemFinal);
   	                            if( configFile != null ) {
	                               configFile.clearSelectedFilesForExport();
	                            }
		    				}
		    			}
		    		}
                }
            });
    	}
    }
    
	/**
	 * This relies on configRegistry and keyMappingManager already being set, which
	 * checkAvailableUpdates does before calling it.
	 */
	public synchronized void checkAvailableProductUpdates(ISubSystem subSystem) {
		// Product group ids are looked up by host name, while configuration group ids are looked
		// up through the subsystem.
		String systemName = subSystem.getHostAliasName();
		String hostName = subSystem.getHost().getHostName();
		
    	List<String> folderList = null;
    	PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem);
    	// Builds the group list like the configuration check does, but with the product access key
    	// and without dropping groups that have no key mapping file.
    	if (pushtoclientProperties.isProductGrouped()) {
	    	// Trace whether the workspace is bound to a product group
	    	if (ConfigurationUtils.isProductGroupSelected(subSystem)) {
	    		Trace.trace(this, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"The workspace is bound to the product group("+ConfigurationUtils.getProductGroupId(hostName)+")");
	    	}
	    	else {
	    		Trace.trace(this, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"The workspace is not yet bound to a product group.");
	    	}
	    	// If a product group has not yet been determined for this workspace, determine list of groups	
			if( !ConfigurationUtils.isProductGroupSelected(subSystem)) {
		    	// Determine the groups the user is authorized to download
				IConfigurationAccessControl accessControl = configRegistry.getConfigurationAccessControl(pushtoclientProperties.getProductAccessControl());
				if(accessControl != null) {
		    	    folderList = accessControl.getAuthorizedPushtoclientSetIds("FEK.PTC.PRODUCT.ENABLED", subSystem);
				}
			    else {
		    		Trace.trace(this, "com.ibm.ftt.configurations.core", 1, "There is no registered Access Control plugin against " + pushtoclientProperties.getProductAccessControl());
	    		}
	    		if (folderList != null && folderList.size() != 0) {
					KeyMappingConfigurationFile keyMappingConfigFile = null;
					int keyMappingConfigFileCounts = 0;
					for (int i = 0; i < folderList.size(); i++) {
					    try {
							keyMappingConfigFile = keyMappingManager.getKeyMappingConfigurationFile(folderList.get(i), subSystem);
					    } catch (ConfigurationFileException cfe) {		
							continue;
					    }					        
					    if (keyMappingConfigFile != null && keyMappingConfigFile.isExist()) {
						    keyMappingConfigFileCounts++;
						}
					}
					try {
					    keyMappingConfigFile = keyMappingManager.getKeyMappingConfigurationFile("", subSystem); //$NON-NLS-1$
					} catch (ConfigurationFileException cfe) {
					}
		
					if (keyMappingConfigFile != null && keyMappingConfigFile.isExist()) {
					    folderList.add(0,""); //$NON-NLS-1$
					}
				} else {	       
				    folderList = new ArrayList<String>();
		            folderList.add(""); //$NON-NLS-1$
				}
			}
			else {
			    // If product updates have already been identified for this product group, continue checking
				//  for newer updates
				if( !isProductAuthorizationConsistent(subSystem)) return;
	    	    // With a bound and authorized product group, only that group is scanned, preceded
	    	    // by "" when concatenation is on and the id is not empty.
	    	    folderList = new ArrayList<String>();
	    	    if (ConfigurationUtils.isGroupConcatenationCapabilityEnabled() && !ConfigurationUtils.getProductGroupId(hostName).equals("")) { //$NON-NLS-1$
	    	      folderList.add(""); //$NON-NLS-1$
	    	    }
	            folderList.add(ConfigurationUtils.getProductGroupId(hostName));
			}
    	}
    	else {
    		// Without product grouping, a bound product group id makes the consistency check warn
    		// and stop here.
    		if( !isProductAuthorizationConsistent(subSystem)) return;
    	    folderList = new ArrayList<String>();
            folderList.add(""); //$NON-NLS-1$
    	}
    	
        // Taken from the list as built here; the dialog callback uses these names to switch import
        // on or off.
        String [] folderNames = new String[folderList.size()];
    	for( int i = 0; i < folderList.size(); i++) {
	    	folderNames[i] = folderList.get(i);
	    }
    	
    	int counts = 0;
    	
    	// Collects only groups whose own key mapping file exists; the group selection dialog shows
    	// these, and no default fallback applies.
    	List<KeyMappingConfigurationFile> keyMappingConfigFileList = new ArrayList<KeyMappingConfigurationFile>();
    	HashMap<String, HashMap<String, KeyMappingElement>> aggregatedKeyMappings = new HashMap<String, HashMap<String, KeyMappingElement>>(5);
    	LinkedHashMap<String, IHostFile[]> filesTobeDownloaded = new LinkedHashMap<String, IHostFile[]>();

        for (int i = 0; i < folderList.size(); i++) {
            String groupId = folderList.get(i);

    		KeyMappingConfigurationFile keyMappingConfigFile = null;
    	    try {
				keyMappingConfigFile = keyMappingManager.getKeyMappingConfigurationFile(groupId, subSystem);
			} catch (ConfigurationFileException cfe) {	
				continue;
			}
    	    // A group without its own key mapping file adds nothing to the maps below.
    	    if( keyMappingConfigFile.isExist() ) {
    	    	HashMap<String, KeyMappingElement> customizedKeyMappings = new HashMap<String, KeyMappingElement>(20);

	    	    HashMap<String, KeyMappingElement> keyMappings = keyMappingConfigFile.getKeyMappings();

		        Iterator<Map.Entry<String, KeyMappingElement>> i1 = keyMappings.entrySet().iterator();

    	    	while (i1.hasNext()) {
    	    		
    	    		ArrayList<IResource> updates = new ArrayList<IResource>();

		            Map.Entry<String, KeyMappingElement> entry = i1.next();
			        String fileId = entry.getKey();
			        KeyMappingElement element = entry.getValue();		        
			        if( element.getKeyElementType() != KeyElementType.FILE ) {
			        	continue;
			        }
                    ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, groupId, subSystem);
                    // Only ids that are not configuration files are checked here, the opposite of
                    // checkAvailableUpdates.
                    if( configFile == null || ConfigurationUtils.isConfigurationFile(fileId) ) {
          			    continue;
           		    }

                    String filePath = element.getRemoteFullPath(); 
	    	        IConfigurationStore configStore = configRegistry.getStore(element.getStoreId(), subSystem);
        	        if( configStore == null ){ 
      	                LogUtil.log(IStatus.ERROR, "Invalid StoreId is detected; storeid=" + element.getStoreId(), "com.ibm.ftt.configurations.core"); //$NON-NLS-1$
    	    	    	return;
  	                }
      	            IHostFile[] hostFileList = configStore.getFileList(fileId, filePath);

            	    if( hostFileList == null ){
            	    	// Only the install configuration id is traced when the host has no file
            	    	// for it.
            	    	if( fileId.equals("com.ibm.ftt.resources.zos.install.configuration")) {
	            	        Trace.trace(this, "com.ibm.ftt.configurations.core", 0, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"The system ("+systemName+") has no product install file in group("+getGroupId(groupId)+")");	 //$NON-NLS-1$ //$NON-NLS-2$	
            	    	}
	            	    continue;
                    }

	            	ArrayList<IHostFile> newHostFileList = new ArrayList<IHostFile>();  
	            	for (IHostFile hostFile : hostFileList) {	        	
 		        	    long localDownloadTime = 0;
		        	    
		        	    // Compares the host date with the local resource's own timestamp instead
		        	    // of the stored property; a missing resource, or a failure reading the
		        	    // time, leaves 0 so the host file counts as newer. For example, local 2000
		        	    // against host 2500 is an update.
		        	    IResource ifile = configFile.getLocalResource(hostFile.getName(), true);
		        	    if (ifile != null && ifile.exists()) {
		    	        	try {
		    	        		localDownloadTime = ifile.getLocalTimeStamp();
		    	        	} catch (Throwable e) {
			        	        Trace.trace(this, "com.ibm.ftt.configurations.core", 0, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+ "Exception getting persistent property for " + ifile.getName());
 		    	        	}
		        	    }
		        	    
			            if( localDownloadTime < hostFile.getModifiedDate() ) {
 		    	        	updates.add(getLocalResource(configFile, hostFile.getName()));
 		    	        	newHostFileList.add(hostFile);
 		    	        	// Counted once per newer host file, not once per file id.
 		    	        	counts++;
            		    	if( ConfigurationUtils.isImportTobePrompted(fileId, subSystem) ) {
            			        ConfigurationUtils.setImportEnabled(fileId, groupId, subSystem, true);
   		    	        	}
            			}
	            	}
		            configFile.setUpdatedContents(getResourceTraversals(updates));
		        	
		            if (hostFileList != null && hostFileList.length != 0 ) {
 		                filesTobeDownloaded.put(groupId + ">" + fileId, newHostFileList.toArray(new IHostFile[newHostFileList.size()]));
		            }
	        	   	
		        	if( newHostFileList.size() == 0 && fileId.equals("com.ibm.ftt.resources.zos.install.configuration")) {
			        	Trace.trace(this, "com.ibm.ftt.configurations.core", 0, System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"The system ("+systemName+") has no new product install file in group("+getGroupId(groupId)+")");	 //$NON-NLS-1$ //$NON-NLS-2$	
		        	}
		        	
	            } // end of each file
    	    	keyMappingConfigFileList.add(keyMappingConfigFile);
		    	// Stores this group's entries for the download step, which looks them up by the
		    	// chosen group id.
		    	aggregatedKeyMappings.put(groupId, keyMappings);
    	    }
    	}
    	
		boolean anyFiles = counts != 0;
		if (anyFiles)  {
    		final Shell shell = SystemBasePlugin.getActiveWorkbenchShell();
    		final Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(new Runnable() {
                public void run() {

		    	    // With grouping enabled and no product group bound, the user picks one. Cancel
		    	    // turns off import of the install configuration for every listed group and
		    	    // releases the lock; OK downloads the chosen group, binds it, turns import on,
		    	    // sets the lock and notifies listeners.
		    	    if( ConfigurationUtils.isGroupCapabilityEnabled() && pushtoclientProperties.isProductGrouped() && !ConfigurationUtils.isProductGroupSelected(subSystem)) {
			    		PushtoclientGroupSelectionDialog dialog = new PushtoclientGroupSelectionDialog(shell, 
			    				ConfigurationsCoreResources.ProductGroupSelectionTitle, null, subSystem, keyMappingConfigFileList);
			    		int pressed = dialog.open();
		    	    	String selectedGroupId = dialog.getSelectedSetId();
		    	    	if( pressed != Window.OK) {
		    	    		for( int i = 0; i < folderNames.length; i++) {
		                        ConfigurationUtils.setImportEnabled("com.ibm.ftt.resources.zos.install.configuration", folderNames[i], subSystem, false);	    	    		
		    	    		}
		                    releaseConfigurationLock();
		    	    		return;
		    	    	}
		    			// only download files with 'tobeexported' flag on in the key mapping file
		    		    downloadAvailableUpdates(subSystem, selectedGroupId, aggregatedKeyMappings, filesTobeDownloaded, false);
	    		        ConfigurationUtils.setProductGroupId(selectedGroupId, subSystem);	
		                for( int i = 0; i < folderNames.length; i++) {
    			            ConfigurationUtils.setImportEnabled("com.ibm.ftt.resources.zos.install.configuration", folderNames[i], subSystem, true);
		                }
		                setConfigurationLock();
		    		    ConfigurationChangeListenerManager.INSTANCE.notifyConfigurationChange("com.ibm.ftt.resources.zos.install.configuration", subSystem.getHost().getHostName(), subSystem.getHostAliasName());
		    	    	return;
		    	    }
		    	    else if( !ConfigurationUtils.isGroupCapabilityEnabled() || !pushtoclientProperties.isProductGrouped()) {
		                for( int i = 0; i < folderNames.length; i++) {
    			            ConfigurationUtils.setImportEnabled("com.ibm.ftt.resources.zos.install.configuration", folderNames[i], subSystem, true);
		                }
		    	    }
		    	    
		    	    if( anyFiles ) {
		    		    // Downloads for the bound product group id, then sets the lock so the
		    		    // configuration check in the calling checkAvailableUpdates stops.
		    		    downloadAvailableUpdates(subSystem, ConfigurationUtils.getProductGroupId(hostName), aggregatedKeyMappings, filesTobeDownloaded, false);
		                setConfigurationLock();
		    		    ConfigurationChangeListenerManager.INSTANCE.notifyConfigurationChange("com.ibm.ftt.resources.zos.install.configuration", subSystem.getHost().getHostName(), subSystem.getHostAliasName());
		    	    }
		    	    else {
	                    releaseConfigurationLock();
		    	    }

                }
            });

		}
		else if( pushtoclientProperties.isProductEnabled() && ConfigurationUtils.isNotifyAllUpdates()) {
            for( int i = 0; i < folderNames.length; i++) {
    	         ConfigurationUtils.setImportEnabled("com.ibm.ftt.resources.zos.install.configuration", folderNames[i], subSystem, true);
            }
		    ConfigurationChangeListenerManager.INSTANCE.notifyConfigurationChange("com.ibm.ftt.resources.zos.install.configuration", subSystem.getHost().getHostName(), subSystem.getHostAliasName());
		}
	}
	
	
	/**
	 * This returns false when grouped without an access control plugin. It also returns false,
	 * with a warning, when the bound group is not in the authorized list (no list, as in
	 * isProductAuthorizationConsistent, skips that check), and when a group is bound but grouping
	 * is off. An empty bound group id with grouping off passes.
	 */
	private boolean isSAFAuthorizationConsistent(ISubSystem subSystem) {

		List<String> folderList = null;
		IConfigurationAccessControl accessControl = null;
		PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem);
		if (pushtoclientProperties.isConfigGrouped()) {
	        accessControl = configRegistry.getConfigurationAccessControl(pushtoclientProperties.getConfigAccessControl());
	        if( accessControl == null ) {
	        	LogUtil.log(IStatus.ERROR, "There is no registered Access Control plugin against " + pushtoclientProperties.getConfigAccessControl(), "com.ibm.ftt.configurations.core"); //$NON-NLS-1$
	        	return false;
	        }
    	    folderList = accessControl.getAuthorizedPushtoclientSetIds("FEK.PTC.CONFIG.ENABLED", subSystem);
		}
	    
  	    final String groupId = ConfigurationUtils.getConfigurationGroupId(subSystem);
  	    // Membership is an exact string match against the authorized list; an empty bound id skips
  	    // this test.
  	    if( accessControl != null && folderList != null && !groupId.equals("")) { //$NON-NLS-1$
  			boolean isOK = false;
  	        for( int i = 0; i < folderList.size(); i++) {
  	        	if( groupId.equals(folderList.get(i))) {
  	        		isOK = true; 
  	        		break;
  	        	}
  	        }
  	        if( !isOK ) {
	            final Display display = PlatformUI.getWorkbench().getDisplay();
	            // The warning runs through syncExec and uses the active shell of the current
	            // display, so this method blocks until the user closes it.
	            display.syncExec(new Runnable() {
	                public void run() {
  	        			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), ConfigurationsCoreResources.SAFAuthorizationTitle1, 
  	        					NLS.bind(ConfigurationsCoreResources.Message_SAFAuthorization1, groupId));
	                }
	            });
  		        return false;
  	        }
  	    }
  	
  	    if( !groupId.equals("") && !pushtoclientProperties.isConfigGrouped() ) { //$NON-NLS-1$
            final Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(new Runnable() {
                public void run() {
  	       	        MessageDialog.openWarning(Display.getCurrent().getActiveShell(), ConfigurationsCoreResources.SAFAuthorizationTitle2,
	       	        		NLS.bind(ConfigurationsCoreResources.Message_SAFAuthorization2, groupId));
                }
            });
  	       	return false;
  	    }
  	    
  	    return true;
	}
	
	/**
	 * Same rules as isSAFAuthorizationConsistent, applied to the product group looked up by host
	 * name, the product access key and the product warning texts; checkAvailableProductUpdates
	 * stops when this returns false.
	 */
	private boolean isProductAuthorizationConsistent(ISubSystem subSystem) {

		List<String> folderList = null;
		IConfigurationAccessControl accessControl = null;
		PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem);
		if (pushtoclientProperties.isProductGrouped()) {
			accessControl = configRegistry.getConfigurationAccessControl(pushtoclientProperties.getProductAccessControl());
		    if( accessControl == null ) {
		    	LogUtil.log(IStatus.ERROR, "There is no registered Access Control plugin against " + pushtoclientProperties.getProductAccessControl(), "com.ibm.ftt.configurations.core"); //$NON-NLS-1$
	        	return false;
		    }
		    folderList = accessControl.getAuthorizedPushtoclientSetIds("FEK.PTC.PRODUCT.ENABLED", subSystem);
		}
	    
  	    final String groupId = ConfigurationUtils.getProductGroupId(subSystem.getHost().getHostName());
  	    if( accessControl != null && folderList != null && !groupId.equals("")) { //$NON-NLS-1$
  			boolean isOK = false;
  	        for( int i = 0; i < folderList.size(); i++) {
  	        	if( groupId.equals(folderList.get(i))) {
  	        		isOK = true; 
  	        		break;
  	        	}
  	        }
  	        if( !isOK ) {
	            final Display display = PlatformUI.getWorkbench().getDisplay();
	            display.syncExec(new Runnable() {
	                public void run() {
		        			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), ConfigurationsCoreResources.PRDAuthorizationTitle1, 
		        					NLS.bind(ConfigurationsCoreResources.Message_PRDAuthorization1, groupId));
	                }
	            });
		        return false;
  	        }
  	    }
  	
  	    if( !groupId.equals("") && !pushtoclientProperties.isProductGrouped() ) { //$NON-NLS-1$
            final Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(new Runnable() {
                public void run() {
  	       	        MessageDialog.openWarning(Display.getCurrent().getActiveShell(), ConfigurationsCoreResources.PRDAuthorizationTitle2,
	       	        		NLS.bind(ConfigurationsCoreResources.Message_PRDAuthorization2, groupId));
                }
            });
  	       	return false;
  	    }
  	    
  	    return true;
	}

	/**
	 * True when the element itself has updates, or, with concatenation, when the default group's
	 * element for the same file id has them. For example, group element false and default element
	 * true gives true; with no default entries a warning is logged and the result is false.
	 */
	private boolean isUpdatesAvailable(KeyMappingElement element, HashMap<String, HashMap<String, KeyMappingElement>> aggregatedKeyMappings) {
    	if( element.isUpdatesAvailable()) {
    		return true;
    	}
    	
    	// With group concatenation, updates of the matching default group element count as well
    	if (ConfigurationUtils.isGroupConcatenationCapabilityEnabled()) {
    	   HashMap<String, KeyMappingElement> defaultKeyMappings = aggregatedKeyMappings.get(""); //$NON-NLS-1$
    	   if (defaultKeyMappings == null) {
    	     // a default group key mapping is expected when this feature is enabled
    		 LogUtil.log(IStatus.WARNING, "The group concatenation feature is enabled but no default group keymapping file exists on the host.  Contact your system administrator.", "com.ibm.ftt.configurations.core");
    	   } else {
    		  KeyMappingElement defaultElement = defaultKeyMappings.get(element.getFileId());
    		  // If any matching default element has updates then this element is considered to have updates too
    		  if (defaultElement != null && defaultElement.isUpdatesAvailable()) return true;
    	   }
    	}
    	
    	return false;
	}
	
	private void downloadAvailableUpdates(ISubSystem subSystem, String groupId, 
			HashMap<String, HashMap<String, KeyMappingElement>> aggregatedKeyMappings,
			LinkedHashMap<String, IHostFile[]> filesTobeDownloaded,
			boolean isConfigGroup ) {
		
    	// Assumes the store registered under the USS store id is a USSConfigurationStore.
    	USSConfigurationStore configStore = (USSConfigurationStore)configRegistry.getStore(USSConfigurationStore.getUssStoreId(),subSystem);

        // The first pass downloads the chosen group's entries; it is skipped when that group has
        // no stored entries.
        HashMap<String, KeyMappingElement> selectedMappings = aggregatedKeyMappings.get(groupId);
	    if( selectedMappings != null ) {
	    	
	    	Iterator<Map.Entry<String, IHostFile[]>> files = filesTobeDownloaded.entrySet().iterator();
	    	while( files.hasNext()) {

	          Map.Entry<String, IHostFile[]> entry = files.next();
		      String combinedId = entry.getKey();    
	    	  // Uses only entries whose key begins with the chosen group id, for example
	    	  // "G1>com.a" when the group is "G1".
	    	  if( !getSetId(combinedId).equals(groupId)) continue;

		      String fileId = getFileId(combinedId);
		      IHostFile[] fileList = entry.getValue();
	
		      KeyMappingElement newElement = selectedMappings.get(fileId);
		      // An entry with no container path means the file is removed locally instead of
		      // downloaded.
		      if( newElement.getContainerPath() == null ) {
		    	configRegistry.getConfigurationFile(fileId, groupId, subSystem).delete();
		    	continue;
		      }
			
			  // only download files with 'tobeexported' flag on in the key mapping file
              if( (newElement != null && newElement.isTobeExported()) || !ConfigurationUtils.isConfigurationFile(fileId)) {
        		
                 ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, groupId, subSystem);     	            	
             	HashMap<String, Boolean> skippedDownloads = new HashMap<String, Boolean>();
                 // files might be defined as a group of export visibility
                 if( newElement.isFileExportVisibility() ) {
            	     List<IHostFile> checkedFileList = new ArrayList<IHostFile>();
            			
            	     for( IHostFile file : fileList ) {
        		         // getFileId of a plain name without ">" returns the whole name, since
        		         // indexOf gives -1 and substring starts at 0; for example "a.xml" stays
        		         // "a.xml".
        		         if( configFile.isSelectedForExport(getFileId(file.getName()))) {
        			         checkedFileList.add(file);
        			         skippedDownloads.put(file.getName(), new Boolean(false));
        		         }
        		         else {
        			         skippedDownloads.put(file.getName(), new Boolean(true));
        		         }
        	         }
        	         fileList = checkedFileList.toArray(new IHostFile[checkedFileList.size()]);
                 }

                 // Downloads the files with the mapping's encoding; the store decides where they
                 // land for this file object.
                 configStore.downloadMultiple(configFile, fileList, newElement.getEncoding(), false);
	                    
                 for( int i = 0; i < fileList.length; i++) {
        	         // When visibility filtering was not used the map is empty and every file gets
        	         // its date stored; otherwise only kept files do, under the key group id plus
        	         // file name.
        	         if( skippedDownloads.size() == 0 || !skippedDownloads.get(fileList[i].getName()).booleanValue()) {
        		         ConfigurationUtils.setProperty(subSystem, fileId, groupId+fileList[i].getName(), "" + fileList[i].getModifiedDate()); //$NON-NLS-1$
                	 }
                 }
                 // Keeps the updated contents in step with what was actually downloaded.
                 removeSkippedFilesFromTraversal(configFile, skippedDownloads);		
			 }
	       	} // end of each file
	    }

	    // With concatenation and a named group, a second pass downloads default group entries,
	    // keys starting with ">", and stores their dates under the default key of the file name
	    // alone.
	    if (ConfigurationUtils.isGroupConcatenationCapabilityEnabled() && !groupId.equals("")) {
          HashMap<String, KeyMappingElement> defaultMappings = aggregatedKeyMappings.get(""); //$NON-NLS-1$

          Iterator<Map.Entry<String, IHostFile[]>> files = filesTobeDownloaded.entrySet().iterator();
          while( files.hasNext()) {

            Map.Entry<String, IHostFile[]> entry = files.next();
            String combinedId = entry.getKey();    
            // only handle files of the default group
            if( !getSetId(combinedId).equals("")) continue; //$NON-NLS-1$

            String fileId = getFileId(combinedId);
            IHostFile[] fileList = entry.getValue();
            
            // The default entry decides encoding and visibility, while either the default or the
            // group entry being exported allows the download.
            KeyMappingElement newElement = defaultMappings.get(fileId);
            KeyMappingElement groupElement = null;
            if (selectedMappings != null) {
              groupElement = selectedMappings.get(fileId);
            }
            
            // only download files with 'tobeexported' flag on in the key mapping file
            if( (newElement != null && newElement.isTobeExported()) ||
            	(groupElement != null && groupElement.isTobeExported()) ||
            	!ConfigurationUtils.isConfigurationFile(fileId) ) {
            	
            	// if the group (environment specific) key mapping defines the file as delete, skip this file. It is as if the default container
            	// key mapping defining the file did not exist
            	if (ConfigurationUtils.isGroupConcatenationCapabilityEnabled() && groupElement != null && groupElement.getContainerPath() == null) {
            		continue;
            	}
            	
		        ConfigurationFile configFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, "", subSystem);     	            	
		        HashMap<String, Boolean> skippedDownloads = new HashMap<String, Boolean>();
		        // files might be defined as a group of export visibility
		        if( newElement.isFileExportVisibility() ) {
		          List<IHostFile> checkedFileList = new ArrayList<IHostFile>();
			                	
		          for( IHostFile file : fileList ) {
		         	if( configFile.isSelectedForExport(getFileId(file.getName()))) {
			             checkedFileList.add(file);
			             skippedDownloads.put(file.getName(), new Boolean(false));
			        }
		         	else {
		         		skippedDownloads.put(file.getName(), new Boolean(true));
			        }
		          }
		          fileList = checkedFileList.toArray(new IHostFile[checkedFileList.size()]);
		        }
		
           	    configStore.downloadMultiple(configFile, fileList, newElement.getEncoding(), false);
	                    
                for( int i = 0; i < fileList.length; i++) {
        	      if( skippedDownloads.size() == 0 || !skippedDownloads.get(fileList[i].getName()).booleanValue()) {
                     ConfigurationUtils.setProperty(subSystem, fileId, "" + fileList[i].getName(), "" + fileList[i].getModifiedDate());  //$NON-NLS-1$
        		  }
                }
                removeSkippedFilesFromTraversal(configFile, skippedDownloads);		
            }
          } // end of each file
		}
	    
        // The closing information dialog appears only when asked for by the caller and not turned
        // off for this host; the product path always passes false.
        if( !ConfigurationUtils.isNoMoreDialog(subSystem.getHostAliasName()) && isConfigGroup ) {
    		PushtoclientMessageConfirmationDialog dialog = new PushtoclientMessageConfirmationDialog(Display.getCurrent().getActiveShell(), 
                    ConfigurationsCoreResources.ConfigurationDownloadConfirmationTitle, null, ConfigurationsCoreResources.Message_DownloadConfirmation, 
                    MessageDialog.INFORMATION, new String[]{ConfigurationsCoreResources.ButtonOK}, 0, subSystem.getHostAliasName(), true); 
            dialog.open();
        }
	    	
		return;
	}

	/**
	 * Disables the import of every file in the aggregated key mappings for the given groups
	 * @param groupIds
	 * @param aggregatedKeyMappings
	 * @param subSystem
	 */
	private void clearDeSelected(String [] groupIds, HashMap<String, HashMap<String, KeyMappingElement>> aggregatedKeyMappings, ISubSystem subSystem) {
		
    	Iterator<Map.Entry<String,HashMap<String, KeyMappingElement>>> keyMappingConfigSets = aggregatedKeyMappings.entrySet().iterator();
    	while(keyMappingConfigSets.hasNext() ) {
    		Map.Entry<String,HashMap<String, KeyMappingElement>> entry = keyMappingConfigSets.next();
    		HashMap<String, KeyMappingElement> keyMappingConfig = entry.getValue();
    		Iterator<Map.Entry<String,KeyMappingElement>> elementSets = keyMappingConfig.entrySet().iterator();
    		while(elementSets.hasNext() ) {
    			Map.Entry<String,KeyMappingElement> elementEntry = elementSets.next();
    			String fileId = elementEntry.getKey();
    			KeyMappingElement element = elementEntry.getValue();
		        if( element.getKeyElementType() == KeyElementType.FILE ) {
		        	// Import is turned off for every listed group for each file id, whichever
		        	// group's entries contain it.
		        	for( int i = 0; i < groupIds.length; i++) {
	    		        ConfigurationUtils.setImportEnabled(fileId, groupIds[i], subSystem, false);
		        	}
		        }
    		}
    	}
	}
	
	/**
	 * Returns the text before the first ">". For example "G1>com.a" gives "G1" and ">com.a" gives
	 * "", the default group.
	 */
	private String getSetId( String combinedId) {
		int sep =  combinedId.indexOf(">");
		return combinedId.substring(0, sep);
	}
	
	/**
	 * Returns the text after the first ">". For example "G1>com.a" gives "com.a", and a name with
	 * no ">" comes back whole.
	 */
	private String getFileId( String combinedId) {
		int sep =  combinedId.indexOf(">");
		return combinedId.substring(sep+1, combinedId.length());
	}
	
	/**
	 * Gives a readable group name for trace and log texts: null or "" becomes "default".
	 */
	private static String getGroupId( String groupId) {
		if( groupId == null || groupId.equals("") ) { //$NON-NLS-1$
			return "default"; //$NON-NLS-1$
		}
		return groupId;
		
	}
	
	/**
	 * Builds a resource handle for the expected local file under the file's local path, tied to
	 * the cache project's workspace; the file need not exist yet.
	 */
	private IResource getLocalResource( IConfigurationFile configurationFile, String fileName ) { 

	    IPath configIpath = new Path(configurationFile.getLocalPath() + File.separator + fileName);

	    Workspace workspace = (Workspace)ConfigurationCacheManager.getProject().getWorkspace();
	    return new ConfigurationFileResource(configIpath, workspace);
	}
	
	/**
	 * Wraps all resources, possibly none, into one depth-one traversal.
	 */
	private ResourceTraversal[] getResourceTraversals(ArrayList<IResource> resources) { 

	    IResource [] iResources = resources.toArray(new IResource[resources.size()]);

	    ResourceTraversal rt = new ResourceTraversal(iResources, IResource.DEPTH_ONE, IResource.NONE);

	    return new ResourceTraversal[] { rt };
	}
	
	/**
	 * Determines if a file with the same name already exists locally in the group the workspace is bound to
	 * @param fileName
	 * @param fileId
	 * @param subSystem
	 * @return
	 */
	private boolean existsOnTiedGroup(String fileName, String fileId, ISubSystem subSystem) {
		
		String groupId = ConfigurationUtils.getConfigurationGroupId(subSystem);

		// With no bound group, a default group file can never be shadowed, so the answer is false.
		if( groupId.equals("")) { //$NON-NLS-1$
			return false;
		}
		
		ConfigurationFile groupConfigFile = (ConfigurationFile)configRegistry.getConfigurationFile(fileId, groupId, subSystem);
		if( groupConfigFile == null ) {
			return false;
		}
		
        String localPath = groupConfigFile.getLocalPath();
        
        // Checks the file system directly under the bound group's local path.
        File file = new File(localPath, fileName);
    	if( file.exists() ) {
    		return true;
    	}
    	
		return false;
	}
	
	/**
	 * Clears the once flag so the next connection to this system runs the update check again.
	 */
	public static void setConnectedStateOff(String systemName) {
		synchronized(lock) {
			once.put(systemName, Boolean.valueOf(false));
		}
	}
	
	/**
	 * Returns the first expand characters of a fixed run of spaces; callers here pass 40, and a
	 * value longer than the literal would throw.
	 */
	private String blanks(int expand) {
        String spaces = "                                           ";  //$NON-NLS-1$
        return spaces.substring(0, expand);
	}
	
	
	/**
	 * Reads the flag under its monitor so a value set on the UI thread is seen here.
	 */
	public boolean isConfigurationUpdatesLocked() {
		synchronized(configurationLock) {
			return configurationLocked;
		}	
	}
	
	/**
	 * Static so the product dialog callback can set it without an instance.
	 */
	public static void setConfigurationLock() {
		synchronized(configurationLock) {
			configurationLocked = true;
		}	
	}
	
	public static void releaseConfigurationLock() {
		synchronized(configurationLock) {
			configurationLocked = false;
		}	
	}
	
    /**
     * Adds a configuration change listener
     * 
     * @param listener
     * @param fileId
     * @param hostName
     */
	public void addConfigurationChangeListener(IConfigurationChangeListener listener, String fileId, String hostName) {
		ConfigurationChangeListenerManager.INSTANCE.addListener(listener, fileId, hostName);
	}
	
    /**
     * Adds a configuration change listener
     * 
     * @param listener
     * @param fileId
     * @param system
     */
	public void addConfigurationChangeListener(IConfigurationChangeListener listener, String fileId, IOSImage system) {
		// A null system gives a null host name, the same as the file-id-only overload.
		String hostName;
		if (system == null) {
			hostName = null;
		} else {
			ISubSystem ss = (ISubSystem) system.getSystemImplementation();
			hostName = ss.getHost().getHostName();
		}
		
		ConfigurationChangeListenerManager.INSTANCE.addListener(listener, fileId, hostName);
	}
	
	public void addConfigurationChangeListener(IConfigurationChangeListener listener, String fileId) {
		// The cast picks the String overload, since a bare null would match both the String and
		// the IOSImage overloads.
		addConfigurationChangeListener(listener, fileId, (String)null);
	}
	
    /**
     * Remove a configuration change listener
     * 
     * @param listener
     */
	public void removeConfigurationChangeListener(IConfigurationChangeListener listener) {
		ConfigurationChangeListenerManager.INSTANCE.removeListener(listener);
	}
	
    /**
     * Removes a configuration change listener
     * 
     * @param listener
     * @param fileId
     * @param hostName
     */
	public void removeConfigurationChangeListener(IConfigurationChangeListener listener, String fileId, String hostName) {
		ConfigurationChangeListenerManager.INSTANCE.removeListener(listener, fileId, hostName);
	}
	
    /**
     * Remove a configuration change listener with IOSImage
     * 
     * @param listener
     * @param fileId
     * @param system
     */
	public void removeConfigurationChangeListener(IConfigurationChangeListener listener, String fileId, IOSImage system) {
		String hostName;
		if (system == null) {
			hostName = null;
		} else {
			ISubSystem ss = (ISubSystem) system.getSystemImplementation();
			hostName = ss.getHost().getHostName();
		}
		
		ConfigurationChangeListenerManager.INSTANCE.removeListener(listener, fileId, hostName);
	}

	public void removeConfigurationChangeListener(IConfigurationChangeListener listener, String fileId) {
	
		// The cast picks the String overload, passing a null host name.
		removeConfigurationChangeListener(listener, fileId, (String)null);
	}
	
	/**
	 * Removes any download file that was not selected by the user
	 * @param configFile File involved in the download operation
	 * @param skippedDownloads Map of files that were not downloaded
	 */
	protected void removeSkippedFilesFromTraversal(ConfigurationFile configFile, HashMap<String, Boolean> skippedDownloads) {
		
		// rebuild contents, filtering out files from set that were not downloaded
		ResourceTraversal rtArray[] = configFile.getUpdatedContents();
		// Rebuilds each traversal and writes it back into the same array at its own position.
		// Names mapped to true are dropped, while unmapped names and names mapped to false are
		// kept; for example, {a: false, b: true} over [a, b, c] leaves [a, c].
		int j = 0;
		for( ResourceTraversal rt : rtArray ) {
			List<IResource> rtList = new ArrayList<IResource>();
			for( IResource resource : rt.getResources() ) {
				Boolean skipped = skippedDownloads.get(resource.getName());
				if( skipped == null || !skipped.booleanValue() ) {
					rtList.add(resource);
				}
			}
		   IResource[] configResources = rtList.toArray(new IResource[rtList.size()]);
	       rtArray[j++] = new ResourceTraversal(configResources, IResource.DEPTH_ONE, IResource.NONE);
		}
		
        // Stores the filtered array back as the file's updated contents.
        configFile.setUpdatedContents(rtArray);
	}
}
