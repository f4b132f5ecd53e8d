package com.ibm.ftt.configurations.store;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationFile;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationStore;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.file.ConfigurationFileResource;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IHostFile;

/**
 * Default configuration store. Instances are created per store id and sub system;
 * the sub system passed to an instance is used to reach the remote host.
 */
public class ConfigurationStore implements IConfigurationStore, IConfigurationConstants{
	
	public static final String COPY_RIGHT   = "  Licensed Materials - Property of Acme Vendor, 5724-T07, Copyright Acme Vendor 2010, 2018 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Vendor.";
	protected static ConfigurationClassRegistry configRegistry = null;
	protected static ConfigurationStore configurationStore=null;
	
	// the store id that the instance will download or update file content
	protected String _storeId;
	// the SubSystem that will be used to contact the remote server
	protected ISubSystem _subSystem;
	// each instance will be saved in hash table, the key is made of store id and alias host name
	private  HashMap<String,ConfigurationStore> _instanceMap=new HashMap<String,ConfigurationStore>();
	
	// get the saved instance for specified store id
	private  ConfigurationStore getCachedInstance(String storeId, ISubSystem subSystem)
	{
		// Without a sub system nothing is looked up, so getInstance then always builds a new
		// instance.
		if (subSystem != null) 
		{
			// The key joins the store id and host alias with no separator, e.g. "store1" and
			// "hostA" give "store1hostA".
			String key= storeId +subSystem.getHostAliasName();
			return _instanceMap.get(key);
		}
		return null;
	}
	// save the instance for the store id
	private void putCachedInstance(String storeId, ISubSystem subSystem,ConfigurationStore store)
	{
		if (subSystem != null) 
		{
			String key= storeId +subSystem.getHostAliasName();
			_instanceMap.put(key, store);
		}
	}
	// clear the saved instance for the store id
	public void clearCachedInstance(String storeId, ISubSystem subSystem)
	{
		// Unlike the lookup and save helpers, subSystem must not be null here.
		String key= storeId +subSystem.getHostAliasName();
		_instanceMap.remove(key);

	}
	/**
	 * Returns an instance of ConfigurationStore based on the store Id and sub system 
	 * for the configuration file.  
	 * 
	 * @param storeId -- the Id of the store 
	 * @param subSystem -- the sub system that can be used to communicate with remote server
	 * @return an instance of ConfigurationStore that can be used to download and upload files.
	 */	
	@Override
	public  ConfigurationStore getInstance(String storeId, ISubSystem subSystem) 
	{
		// The cache map is per instance, so only instances obtained through this same object are
		// reused.
		ConfigurationStore configStoreNew =null;
		// check if the instance was already created
		configStoreNew = getCachedInstance(storeId, subSystem);
		if(configStoreNew != null)
			return configStoreNew;
		
		// The new instance is created from this.getClass(), so a subclass yields its own type; it
		// needs a no-argument constructor. If creation fails, the error is logged and null is
		// returned.
		try
		{
			// Create a new instance for the configuration store id
		    configStoreNew = this.getClass().newInstance();
		    configStoreNew.setStoreId(storeId);
			configStoreNew.setSubSystem(subSystem);
			// if the sub system is connected, save the instance in the hash table. 
			if(subSystem != null && subSystem.isConnected())
				putCachedInstance(storeId, subSystem, configStoreNew);

    		// The registry is static and fetched once, then shared by every store.
    		if (configRegistry == null)
    			configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		}
		catch (Throwable e)
		{
			// if exception, log the error 
			LogUtil.log(IStatus.ERROR,
					"Exception when creating a new instance for "+storeId, 
					"com.ibm.ftt.configurations.core", e);
		}

		return configStoreNew;
		
	}
	
	/*
	 * Returns the shared default store, creating it on first use.
	 */
	public static ConfigurationStore getConfigurationStore(){
		
		// Created on the first call; later calls return the same object.
		if(configurationStore==null){
			configurationStore = new ConfigurationStore();
		}
		
		return configurationStore;
	}
    /**
     * Checks the version of a configuration file. Does nothing in this store.
     * 
     * @param version --- the configuration version
     * @param inputFile --- the local configuration file
     */
	public void checkVersion(String version, File inputFile)
	{
		// The base store performs no version check; subclasses may override.
		return;
	}

	@Override
	public ConfigurationHostFile[] getFileList(String fileId, String filePath) {
		// The base store returns null, so callers must handle a null list.
		return null;
	}
	

	@Override
	public long getTime(String fileId, String configPath) {
		// The base store always reports 0.
		return 0;
	}
	
	
	/**
	 * Returns a resource traversal for the local copy of a configuration file.
	 * 
	 * @param configurationFile -- the configuration file
	 * @param configFilePath -- the configuration file path; its last segment is the file name
	 * @param encoding -- the encoding type of the file
	 * 
	 * @return the traversal for the local file, or null if no local file exists
	 */
	@Override
	public ResourceTraversal[] getFileContents(IConfigurationFile configurationFile, IPath configFilePath,
			String encoding) 
	{
		// get the configuration file content
		ConfigurationFile configuration=(ConfigurationFile) configurationFile;
		// For example, local path "/cfg" and last segment "a.xml" give "/cfg/a.xml" on a system
		// using "/".
		String localconfigFilePath = configurationFile.getLocalPath()+File.separator+configFilePath.lastSegment();
		// configurationFile must be a ConfigurationFile for the cast above, and getGroupId must
		// not return null.
		boolean isGlobalConfigFile = configuration.isGlobalConfigurationFile();
		// for a non-global file with an empty group id, use the local update file
		// when it is newer than the local file or the local file is missing
		if(!isGlobalConfigFile && configuration.getGroupId().equals(""))
		{
			String localUpdatePath = configuration.getLocalUpdatePath()+File.separator+configFilePath.lastSegment();
			File updatefile=new File(localUpdatePath);
			if(updatefile.exists())
			{		
				File file=new File(localconfigFilePath);
				// The update copy wins only when it is strictly newer or the local file is
				// missing; with equal times the local file is used.
				if((file.exists() && file.lastModified()<updatefile.lastModified())|| !file.exists())
					return getResourceTraversal(getLocalFile(configurationFile.getFileId(),localUpdatePath,_subSystem));
			}
		}
		File file=new File(localconfigFilePath);
		if(file.exists())
			return getResourceTraversal(getLocalFile(configurationFile.getFileId(),localconfigFilePath,_subSystem));

		// Null when neither the update file nor the local file exists.
		return null;
	}
	/**
	 * Job that makes a workspace file for a local path: a link at the project root for paths under
	 * "RemoteConfigurationFiles", otherwise a copy in a folder named after the host alias.
	 */
	protected static class  CreateResourceJob extends Job
	{
		String configId="";
		String localRscPath="";
		ISubSystem system;
		protected CreateResourceJob(String fileId,String localPath,ISubSystem subSystem)
		{
			super("Create local Resource for Configuratin File");
			configId=fileId;
			localRscPath=localPath;
			system=subSystem;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IFile ifile=null;
		
			IPath configIpath = new org.eclipse.core.runtime.Path(localRscPath);  
			try
			{
				if(localRscPath.contains("RemoteConfigurationFiles")){
					ifile=ConfigurationCacheManager.getProject().getFile(configIpath.lastSegment());
					// REPLACE lets an existing link with the same name be pointed at the new
					// location.
					ifile.createLink(configIpath, IResource.REPLACE, null);
				}else{
				    IFolder sysfolder=ConfigurationCacheManager.getProject().getFolder(system.getHostAliasName());
					if(!sysfolder.exists())
						sysfolder.create(IResource.FORCE, true, null);
					ifile= sysfolder.getFile(configIpath.lastSegment());
					// The old file is deleted first, because create does not overwrite an existing
					// file.
					if(ifile.exists())
						ifile.delete(IResource.FORCE, null);
					File localFile = new File(localRscPath);
					ifile.create(new FileInputStream(localFile), IResource.FORCE, null);
				}
	
			}
			catch(Throwable e)
			{
				LogUtil.log(IStatus.ERROR,
						"Exception when creating IFile resource for fileId="+configId+", localPath="+localRscPath, 
						"com.ibm.ftt.configurations.core", e);
			}

			// OK is returned even after a failure; errors are only logged.
			return Status.OK_STATUS;
		}

	}
	public IFile getLocalFile(String configId,String localconfigFilePath,ISubSystem system)
	{
		IPath configIpath = new org.eclipse.core.runtime.Path(localconfigFilePath);
	
		// The project's workspace must be the internal Workspace implementation for this cast.
		Workspace workspace = (Workspace )ConfigurationCacheManager.getProject().getWorkspace();
		return new ConfigurationFileResource(configIpath,workspace);


	}
	public ResourceTraversal[] getResourceTraversal(IFile ifile)
	{
		IResource[] iResources = new IResource[1];
		iResources[0]=ifile;
		ResourceTraversal rt = new ResourceTraversal(iResources,IResource.DEPTH_ONE,IResource.NONE);
	
		return new ResourceTraversal[]{rt};


	}
	/**
	 * All files share one traversal; an empty array gives a traversal with no resources.
	 */
	public ResourceTraversal[] getResourceTraversals(IFile[] ifiles)
	{
		IResource[] iResources = new IResource[ifiles.length];
		for(int i=0;i<ifiles.length;i++)
		{
			iResources[i]=ifiles[i];
		}
		ResourceTraversal rt = new ResourceTraversal(iResources,IResource.DEPTH_ONE,IResource.NONE);
	
		return new ResourceTraversal[]{rt};


	}
public String[] downloadMultiple(IConfigurationFile configurationFile, IHostFile[] hostFiles, String encoding, boolean isTimeChecked) {
// The base store returns null.
return null;
	
}
	/**
	 * Checks if a given path is a directory or not
	 * 
	 * @param path The path whose nature is to be checked
	 */
	public boolean isDirectoryExist(String path)
	{
		// The base store always reports false.
		return false;
	}
	/**
	 * Uploads a file to Source Host System.
	 * 
	 * @param localPath -- the local source path
	 * @param fileName -- the target file name
	 * @param remotePath -- the remote target path
	 * @param encoding -- the encoding type of the file
	 * @throws SystemMessageException
	 */
	@Override
	public void uploadFile(String localPath, String fileName, String remotePath,
			String encoding) throws SystemMessageException {

		
	}
	/**
	 * Uploads multiple files to a Source Host System.
	 * 
	 * @param localPath -- the local source path
	 * @param remotePath -- the remote target path
	 * @param fileNames -- the list of target file names
	 * @param encoding -- the encoding type of the file
	 * @throws SystemMessageException
	 */
	@Override
	public void uploadMultiple(String localPath, String remotePath, String[] fileNames, String encoding)
			throws SystemMessageException {

		
	}

	public void setStoreId(String storeId){
		_storeId=storeId;
	}
	public void setSubSystem(ISubSystem subSystem){
		_subSystem = subSystem;
	}
	@Override
	public void setFilePermission(String remotePath, String fileNames, String filePermission){
		
	}

}
