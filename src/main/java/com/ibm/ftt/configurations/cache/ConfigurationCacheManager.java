/*
 * Caches configuration file objects in a static map keyed by group id, file id and host alias,
 * joined with no separator. It also lazily supplies the hidden workspace project
 * RemoteConfigurationFiles that holds their local copies. getProject, under a lock, goes through
 * createProject, which deletes a closed project before recreating it, and createAndOpen, which
 * reuses resources that already exist. getTime looks a file up in the map; when it is absent there
 * but present on disk, it loads the contents through the local store and caches it via
 * setConfigurationFile before reporting a timestamp.
 */
package com.ibm.ftt.configurations.cache;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationFile;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationStore;
import com.ibm.ftt.configurations.extensionpoints.IRegistryConfigurationFile;
import com.ibm.ftt.configurations.file.ConfigurationFile;

import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.rse.core.subsystems.ISubSystem;

public class ConfigurationCacheManager implements IConfigurationConstants {
    
    public static final String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07, " + //$NON-NLS-1$
        "Copyright IBM Corp. 2010, 2014 All rights reserved.  US Government Users Restricted Rights - " + //$NON-NLS-1$
        "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
    
    /**
     * Shared handle to the configuration project; assigned by createProject and read by
     * createAndOpen, so createAndOpen must run only after createProject has set it.
     */
    private static IProject project;
    /**
     * Guards getProject so that only one thread at a time checks and creates the project.
     */
    private static Object lock = new Object();
    
    // Track how many times we try to create the project
    private static BigInteger createCount = BigInteger.ZERO; 
    
    /**
     * Creates, opens and describes the project already held in the project field, counting each
     * attempt; the first attempt is not logged, but every later one is, which makes repeated
     * recreation visible in the log.
     */
    private static void createAndOpen(IWorkspace workspace) throws CoreException {
    	
        String name = project.getName();
    	createCount = createCount.add(BigInteger.ONE);
    	// compareTo returns 1 only when the count exceeds one, e.g. a count of 2 on the second
    	// call, so the first creation stays silent.
    	if (createCount.compareTo(BigInteger.ONE) == 1) {
            LogUtil.log(IStatus.INFO, "createAndOpen Configuration Project " + name + " creating instance # " + createCount.toString(), //$NON-NLS-1$ //$NON-NLS-2$
                "com.ibm.ftt.configurations.core"); //$NON-NLS-1$
    	}
        IProjectDescription description = workspace.newProjectDescription(name);
        try {
	        // Create must come before open, and the project must be open before setDescription can
	        // apply the fresh description.
	        project.create(null);
	        project.open(null);
	        project.setDescription(description, null);            
        } catch (ResourceException ex) {
            // If the project's resources already exist, re-use them.
        	if (!ex.getMessage().contains("Resource '/RemoteConfigurationFiles' already exists.")) { //$NON-NLS-1$
        		throw ex;
        	} else {
        	    LogUtil.log(IStatus.INFO, "Re-using configuration project " + name + " instance # " + createCount.toString(), //$NON-NLS-1$ //$NON-NLS-2$
        				"com.ibm.ftt.configurations.core"); //$NON-NLS-1$
        	}
        }
    	return;
    }
    
    /**
     * Looks up the fixed-name project, creates it if absent, or deletes and recreates it if it
     * exists but is closed, then marks it hidden. Every failure, including those from
     * createAndOpen, is logged rather than thrown, so callers may receive a project that still
     * does not exist or is not open.
     */
    private static void createProject() {
    	try {
	        IWorkspace workspace = ResourcesPlugin.getWorkspace();
	        IWorkspaceRoot root = workspace.getRoot();
	        project = root.getProject("RemoteConfigurationFiles"); //$NON-NLS-1$
	        if (!project.exists()) {
	        	createAndOpen(workspace);
	        } else if (!project.isOpen()) {
	        	try {
	        		// Deletes with force true; a failed delete is only logged, and createAndOpen
	        		// still runs, where an already-exists failure leads to reuse.
	        		project.delete(true, null);
	        	} catch (Throwable exc) {
	        		LogUtil.log(IStatus.INFO, "Exception when deleting Configuration Project RemoteConfigurationFiles", //$NON-NLS-1$
	    				"com.ibm.ftt.configurations.core"); //$NON-NLS-1$
	        	}
	        	createAndOpen(workspace);
	        	// Refreshes the root and the project to infinite depth so the workspace matches
	        	// whatever files remain on disk after recreation.
	        	root.refreshLocal(IResource.DEPTH_INFINITE, null);
	        	project.refreshLocal(IResource.DEPTH_INFINITE, null);
	        }
	        // hide the configuration project
	        project.setHidden(true);
    	} catch (Throwable exc) { 
    		LogUtil.log(IStatus.ERROR, "Exception when creating Configuration Project", //$NON-NLS-1$
                "com.ibm.ftt.configurations.core",exc); //$NON-NLS-1$
    	}
    }

    /**
     * Entries are keyed as groupId + fileId + host alias; e.g. group G1, file F2 and alias H give
     * G1F2H. Every reader and writer here must build the key in this same order.
     */
    private static HashMap<String, IConfigurationFile> configurationFileMap = new HashMap<String, IConfigurationFile>(10);
    
    /**
     * Removes only the cached object, using the same key as setConfigurationFile; files on disk
     * and in the project are left in place.
     */
    static public void deleteConfigurationFile(IRegistryConfigurationFile configFile) {
    	// Remove the cached Java Object that represents a configFile.
    	ConfigurationCacheManager.configurationFileMap.remove(configFile.getGroupId() + configFile.getFileId() + configFile.getSubSystem().getHostAliasName());
    }
    
    /**
     * Parameters arrive as fileId then setId, but the key is built setId first to match the order
     * used when entries are stored.
     */
    static public IConfigurationFile getConfigurationFile(String fileId, String setId, String systemName) {
    	return ConfigurationCacheManager.configurationFileMap.get(setId + fileId + systemName);
    }
    
    /**
     * Expects the entry to be cached already, since the map result is cast and dereferenced
     * without a null check.
     */
    static public IResource getFileResource(String fileId, String setId, String fileName, String systemName) {
    	ConfigurationFile configFile = (ConfigurationFile)ConfigurationCacheManager.getConfigurationFile(fileId, setId, systemName);
    	return configFile.getLocalResource(fileName);
    }
    
    /**
     * Returns the local modification time of fileName, or 0 when the file is not in the workspace.
     * A persistent property named update on the resource, when present, wins over the disk time: a
     * stored value of 1700 is returned as 1700 whatever the file's lastModified says.
     */
    static public long getTime(ConfigurationFile configurationFile, String fileName, ISubSystem subSystem) {
    	String fileId = configurationFile.getFileId();
    	String setId = configurationFile.getGroupId();
    	// check to see whether the file is in the cache map
    	ConfigurationFile configFile = (ConfigurationFile)ConfigurationCacheManager.configurationFileMap.get(
    			setId + fileId + subSystem.getHostAliasName());
    	if (configFile == null) {
    		// file is not in cache map
    		configFile = configurationFile;
    		// check to see whether it is in workspace
    		String localPath = configFile.getLocalPath();
    		// Now see if the file exists in the specified path
    		File localFile = new File(localPath + File.separator + fileName);
	    	// Only a file found on disk is cached here; an absent file returns 0 without touching
	    	// the map, so the next call checks the disk again.
	    	if (localFile.exists()) {
	    		// file exists in workspace, cache it
	    		ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
	    		IConfigurationStore configStore = configRegistry.getStore("com.ibm.ftt.configurations.store.local", subSystem); //$NON-NLS-1$
	    		IPath configPath = new Path(fileName);
	    		// Contents are loaded onto the object before it is put in the map, so later
	    		// lookups find a loaded file.
	    		configFile.setContents(configStore.getFileContents(configurationFile, configPath, null));
	    		ConfigurationCacheManager.setConfigurationFile(configFile);
	    		IResource ifile = configFile.getLocalResource(fileName, true);
	    		QualifiedName qname = new QualifiedName("com.ibm.ftt.configurations.core","update"); //$NON-NLS-1$ //$NON-NLS-2$
	    		try {
					// The property value is parsed as a long; a CoreException while reading it
					// falls through to the disk time.
					if (ifile.getPersistentProperty(qname) !=null) {
						return Long.parseLong(ifile.getPersistentProperty(qname));
					}
				} catch (CoreException e) {
					// do nothing, we'll go to the next return statement
				}
	    		return localFile.lastModified();
	    	} else {
	    		return 0;
	    	}
    	} else {
    		// the file is in cache map
	    	if (configFile.getLocalTimeStamp(fileName) ==0) {
	    		// A cached object with a zero local timestamp has no recorded time, so the disk
	    		// file and its update property are consulted just as in the uncached branch.
	    		String localPath = configFile.getLocalPath();
	    		// Now see if the file exists in the specified path
	    		File localFile = new File(localPath + File.separator + fileName);
	    		if (localFile.exists()) {
	    			// the file exists, so retrieve its timestamp
		    		IResource ifile = configFile.getLocalResource(fileName, true);
		    		QualifiedName qname = new QualifiedName("com.ibm.ftt.configurations.core","update"); //$NON-NLS-1$ //$NON-NLS-2$
	    			try {
						if (ifile.getPersistentProperty(qname)!=null) {
							return Long.parseLong(ifile.getPersistentProperty(qname));
						}	
					} catch (CoreException e) {
						// do nothing, we'll go to the next return statement
					}
	    			return localFile.lastModified();
	    		}
	    	} 
	    	// NULL_STAMP marks a file absent from the workspace; it is reported as 0 like the
	    	// uncached case.
	    	if (configFile.getLocalTimeStamp(fileName) ==IResource.NULL_STAMP) {
	    		// the file is not in workspace
	    		return 0;
	    	}
    	}
    	// Reached for a cached file whose stamp is neither 0 nor NULL_STAMP, or for a zero-stamp
    	// file missing on disk, in which case its stamp of 0 is returned.
    	return configFile.getLocalTimeStamp(fileName);
    }
    
    /**
     * Stores the object under groupId + fileId + host alias, replacing any earlier entry with that
     * key, and ensures its local directory exists. mkdir creates only the last path level, so the
     * parent must already be present.
     */
    static public void setConfigurationFile(IRegistryConfigurationFile configFile) {
    	ConfigurationCacheManager.configurationFileMap.put(configFile.getGroupId() 
    		+ configFile.getFileId() + configFile.getSubSystem().getHostAliasName(), configFile);
    	File localPath = new File(configFile.getLocalPath());
    	if (!localPath.exists()) {
    		localPath.mkdir();
    	}
    }
    
    /**
     * Returns the configuration project, recreating it when it was never set, has been deleted or
     * is closed; because createProject logs its failures, the result can still be a missing or
     * closed project.
     */
    static public IProject getProject() {
        synchronized (lock) {
        	if ((project == null)
				||(! project.exists() || !project.isOpen())){
                createProject();             
            }
            return project;
        }
    }
    
    
    
}
