/*
 * Provides a configuration store that queries, lists, downloads and uploads configuration files on
 * a remote USS host through the DStore data store of the subsystem's connector service. Each
 * remote operation starts from the inherited _subSystem and gets the DataStore only when the
 * connector service is a DStoreConnectorService. Otherwise it traces and returns 0, null or false,
 * or does nothing. Several methods also require the subsystem to be connected and to be exactly
 * the RSE FileServiceSubSystem class. Commands go through static DStoreCommandService methods or a
 * DStoreUploadService, and each USSResponse's success flag and host-file array decide the result.
 * Timestamp queries are remembered per host alias and path in a map that clearCachedInstance
 * empties.
 */
package com.ibm.ftt.configurations.store;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationFile;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationRegistryConstants;
import com.ibm.ftt.configurations.file.ConfigurationFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.connectorservice.dstore.DStoreConnectorService;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.SystemEncodingUtil;
import org.eclipse.rse.services.clientserver.messages.SimpleSystemMessage;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IHostFile;
import org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem;

/**
 * Configuration store for remote USS files, accessed through a DStore
 * connector service.
 */
public class USSConfigurationStore extends ConfigurationStore implements IConfigurationRegistryConstants {

	public static final String COPY_RIGHT = "  Licensed Materials - Property of Example Corp, 5724-T07, Copyright Example Corp. 2010, 2018 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$	

	/**
	 * Store id returned by getUssStoreId.
	 */
	protected static final String USS_STOREID = "com.ibm.ftt.configurations.USS";

	//caches the query response of a file per host and path
	//to reduce repeated network traffic.
	private HashMap<String, USSResponse> _ussResponseMap = new HashMap<String, USSResponse>();

	/**
	 * The key is the host alias joined directly to the path with no separator, so alias "sys1" and
	 * "/u/a/cfg.xml" give "sys1/u/a/cfg.xml"; getCachedUSSResponse builds the key the same way,
	 * and both must stay in step for lookups to hit.
	 */
	private void putCachedUSSResponse(ISubSystem ss, String configPath, USSResponse response) 
	{
		String key = ss.getHostAliasName() + configPath;
		_ussResponseMap.put(key, response);
	}	

	private USSResponse getCachedUSSResponse(ISubSystem ss, String configPath)
	{
		String key = ss.getHostAliasName() + configPath;
		return _ussResponseMap.get(key);
	}

	
	/**
	 * Empties the whole response map, for every host and path and not only the given subsystem, so
	 * the next getTime call for any path queries the host again.
	 */
	public void clearCachedInstance(String storeId, ISubSystem subSystem)
	{
		super.clearCachedInstance( storeId, subSystem);
		_ussResponseMap.clear();
	}

	/**
	 * Returns the remote modified date of configPath, or 0 when the subsystem is disconnected or
	 * of another class, the connector is not DStore, the query fails, or anything is thrown.
	 * fileId appears only in the error log.
	 */
	public long getTime(String fileId, String configPath)
	{
		ConfigurationHostFile[] configFiles;
		USSResponse ussResponse =null;
		
		try{
			// The class name is compared exactly, so a subclass of FileServiceSubSystem does not
			// pass and the method returns 0.
			if(!_subSystem.isConnected() || !(_subSystem.getClass().getName().equals("org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem")))
			{
				return 0;
			}
			IConnectorService connectorService = _subSystem.getConnectorService();
			if(!(connectorService instanceof DStoreConnectorService))
			{
				Trace.trace(this, "com.ibm.ftt.configurations.core", 3, "Connector service of the subsystem " + _subSystem.getName() + " on host " + _subSystem.getHostAliasName() + " is not an instance of DStoreConnectorService.");
				return 0;
			}
			
			// Whatever the query returns, including a null or unsuccessful response, is stored.
			// Later calls for the same host and path reuse it without network traffic until
			// clearCachedInstance runs.
			ussResponse = getCachedUSSResponse(_subSystem, configPath);
			if (ussResponse == null)
			{
				DStoreConnectorService dstoreConnector = (DStoreConnectorService)connectorService;
				DataStore dataStore = dstoreConnector.getDataStore();
				//only need query the timestamp of the requested file
				ussResponse = DStoreCommandService.sendQueryFileCommand(dataStore, configPath);
				putCachedUSSResponse(_subSystem, configPath, ussResponse);
			}
		
			if(ussResponse == null || (!ussResponse.isSuccess()))  return 0;
			configFiles = ussResponse.getHostFile();
			// Only the first host file is read, because a single-file query was sent for
			// configPath.
			return configFiles[0].getModifiedDate();
		}
		catch(Throwable e)
		{
			LogUtil.log(IStatus.ERROR, "Exception when getting the timestamp for fileId=" + fileId + ", remotePath=" + configPath, "com.ibm.ftt.configurations.core", e);
			return 0;
		}
	}

	
	/**
	 * Downloads the remote file into the configuration file's local directory, then lets the
	 * superclass build the traversals from that local copy. Returns null on the same guard
	 * failures as getTime, on an unsuccessful download, or on any Throwable.
	 */
	public ResourceTraversal[] getFileContents(IConfigurationFile configurationFile, IPath configPath, String encoding)
	{
		USSResponse ussResponse =null;
		
		try{
			if(!_subSystem.isConnected() || !(_subSystem.getClass().getName().equals("org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem")))
			{
				return null;
			}
			IConnectorService connectorService = _subSystem.getConnectorService();
			if(!(connectorService instanceof DStoreConnectorService))
			{
				Trace.trace(this, "com.ibm.ftt.configurations.core", 3, "Connector service of the subsystem " + _subSystem.getName() + " on host " + _subSystem.getHostAliasName() + " is not an instance of DStoreConnectorService.");
				return null;
			}
			DataStore dataStore = ((DStoreConnectorService)connectorService).getDataStore();
						
			String localPath = configurationFile.getLocalPath();
			
			// append the file name e.g. smf.xml
			localPath =  localPath+File.separator+configPath.lastSegment();
			
			// No caching here, so every call downloads again. The local name is the last remote
			// segment: "/u/user/smf.xml" is written to localPath + separator + "smf.xml".
			ussResponse = DStoreCommandService.sendDownloadFileCommand(dataStore, localPath, configPath.toString(), encoding);
		
			if(!ussResponse.isSuccess())  return null;
			
			// The superclass reads the local copy written by the download just above, so the order
			// of these two steps matters.
			return super.getFileContents(configurationFile, configPath, encoding);
		}
		catch(Throwable e)
		{
			LogUtil.log(IStatus.ERROR, "Exception when getting the remote configuration for fileId=" + configurationFile.getFileId() + ", remotePath=" + configPath, "com.ibm.ftt.configurations.core", e);
			return null;
		}
	}

	/**
	 * Chooses between a single-file query and a directory listing depending on whether filePath
	 * contains an asterisk. Returns the host files, or null on a guard failure, an unsuccessful
	 * response or any Throwable.
	 */
	public ConfigurationHostFile[] getFileList(String fileId, String filePath)
	{
		USSResponse ussResponse =null;

		try{
			if(!_subSystem.isConnected() || !(_subSystem.getClass().getName().equals("org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem")))
			{
				return null;
			}
			IConnectorService connectorService = _subSystem.getConnectorService();
			if(!(connectorService instanceof DStoreConnectorService))
			{
				Trace.trace(this, "com.ibm.ftt.configurations.core", 3, "Connector service of the subsystem " + _subSystem.getName() + " on host " + _subSystem.getHostAliasName() + " is not an instance of DStoreConnectorService.");
				return null;
			}
			DStoreConnectorService dstoreConnector = (DStoreConnectorService)connectorService;
			DataStore dataStore = dstoreConnector.getDataStore();

			if(filePath.contains("*") == false)		//There is no wild-card in the file path, just send query file command
			{
				ussResponse = DStoreCommandService.sendQueryFileCommand(dataStore, filePath);
			
				if(ussResponse == null || (!ussResponse.isSuccess()))  return null;
				return ussResponse.getHostFile(); 	
			
			}
			else
			{
				IPath ipath = Path.ROOT.append(filePath);
		  
				String filter = ipath.lastSegment(); //wild card e.g. SYS1.PA*
		  
				String path = ipath.removeLastSegments(1).toPortableString(); //filePath e.g. "/u/defaultuser"
		  
				ussResponse = DStoreCommandService.sendListFilesCommand(dataStore, path, filter);
				if(!ussResponse.isSuccess())  return null;		
				return ussResponse.getHostFile();
			}
		}
		catch(Throwable e)
		{
			LogUtil.log(IStatus.ERROR, "Exception when getting the list of the remote configuration files for fileId=" + fileId, "com.ibm.ftt.configurations.core", e);
			return null;
		}
	}

	/**
	 * Hands filePath and filter straight to DStoreCommandService.getMessageList after the same
	 * connection and connector checks, and returns its host files or null.
	 */
	public ConfigurationHostFile[] getMessageList(String fileId, String filePath, String filter)
	{
		USSResponse ussResponse =null;

		try{
			if(!_subSystem.isConnected() || !(_subSystem.getClass().getName().equals("org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem")))
			{
				return null;
			}
			IConnectorService connectorService = _subSystem.getConnectorService();
			if(!(connectorService instanceof DStoreConnectorService))
			{
				Trace.trace(this, "com.ibm.ftt.configurations.core", 3, "Connector service of the subsystem " + _subSystem.getName() + " on host " + _subSystem.getHostAliasName() + " is not an instance of DStoreConnectorService." );
				return null;
			}
			DStoreConnectorService dstoreConnector = (DStoreConnectorService)connectorService;
			DataStore dataStore = dstoreConnector.getDataStore();

			ussResponse = DStoreCommandService.getMessageList(dataStore, filePath, filter);
			if(ussResponse == null || (!ussResponse.isSuccess()))  return null;
			return ussResponse.getHostFile(); 	
		}
		catch(Throwable e)
		{
			LogUtil.log(IStatus.ERROR, "Exception when getting the list of the remote configuration files for fileId=" + fileId, "com.ibm.ftt.configurations.core", e);
			return null;
		}
	}

	
	/**
	 * @return the USS store id
	 */
	public static String getUssStoreId() {
		return USS_STOREID;
	}

	/**
	 * Overload that passes isUserThread as true, so downloads use the user download command rather
	 * than the system one.
	 */
	public String[] downloadMultiple(IConfigurationFile configurationFile, IHostFile[] hostFiles, String encoding, boolean isTimeChecked)
	{		
		return downloadMultiple(configurationFile, hostFiles, encoding,isTimeChecked, true);		
	}

	/**
	 * Downloads each given host file into the configuration file's local directory and returns the
	 * local paths of successful downloads. Returns null when the connector is not DStore or a
	 * cached timestamp equals INVALID_FILEID. Unlike getTime, it does not check that the subsystem
	 * is connected.
	 */
	public String[] downloadMultiple(IConfigurationFile configurationFile, IHostFile[] hostFiles, String encoding, boolean isTimeChecked, boolean isUserThread)
	{
		long cachedTimeStamp = 0;
		USSResponse ussResponse =null;
		
		String fileId = configurationFile.getFileId();
		String localPath = configurationFile.getLocalPath();
		
		IConnectorService connectorService = _subSystem.getConnectorService();
		if(connectorService instanceof DStoreConnectorService)
		{
			DStoreConnectorService dstoreConnector = (DStoreConnectorService)connectorService;
			DataStore dataStore = dstoreConnector.getDataStore();
			ArrayList<String> downloadedFiles = new ArrayList<String>();
			for(IHostFile hostFile:hostFiles)
			{
				//a cached timestamp of INVALID_FILEID means the fileId is invalid
				if(isTimeChecked)
				{
					cachedTimeStamp = ConfigurationCacheManager.getTime((ConfigurationFile)configurationFile, hostFile.getName(), _subSystem);
					// INVALID_FILEID stops the whole batch and returns null. Files already downloaded
					// in this loop stay on disk but are not reported.
					if(cachedTimeStamp == INVALID_FILEID)
					{
						LogUtil.log(IStatus.ERROR, "Invalid fileId, " + fileId + " is detected", "com.ibm.ftt.configurations.core");
						return null;
					}
				}
				
				// A file is fetched when time checks are off, when no timestamp is cached (0), or
				// when the remote copy is newer. Cached 1000 with remote 1500 downloads; cached
				// 1500 with remote 1500 skips the file.
				if (!isTimeChecked || cachedTimeStamp==0 || cachedTimeStamp < hostFile.getModifiedDate()) 							
				{	
					IPath hostPath = new Path(hostFile.getAbsolutePath());
					String localFullPath = localPath + File.separator + hostPath.lastSegment();
					
					//download the file
					if(isUserThread)
					{
						// The encoding is resolved per file, so with a null encoding an .xml file
						// and a non-xml file in one batch use different code pages.
						ussResponse = DStoreCommandService.sendDownloadFileCommand(dataStore, localFullPath, hostPath.toString(), getEncoding(hostFile.getName(), encoding));
					}
					else
					{
						ussResponse = DStoreCommandService.sendSystemDownloadFileCommand(dataStore, localFullPath, hostPath.toString(), getEncoding(hostFile.getName(), encoding));
					}
					// An unsuccessful download is skipped without logging and left out of the
					// returned paths.
					if(ussResponse.isSuccess())
					{
						downloadedFiles.add(localFullPath);

						//set the local timestamp of the downloaded file
						IFile rsc = getLocalFile(fileId, localFullPath, _subSystem);
						try {
							rsc.setLocalTimeStamp(hostFile.getModifiedDate());
						} catch (CoreException e) {
							Trace.trace(this, "com.ibm.ftt.configurations.core", 0, System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + "Exception while downloading multiple files: fileId=" + fileId, e); 
						}
					}
				}
			}
			return downloadedFiles.toArray(new String[downloadedFiles.size()]);
		}
		else 
		{
			Trace.trace(this, "com.ibm.ftt.configurations.core", 3, "Connector service of the subsystem " + _subSystem.getName() + " on host " + _subSystem.getHostAliasName() + " is not an instance of DStoreConnectorService.");	
		}
		return null;
	}

	/**
	 * An explicit encoding always wins. Otherwise the choice goes by name: "smf.xml" gives "UTF-8"
	 * and "parm.txt" gives the fixed host code page. The suffix test is case-sensitive, so
	 * "SMF.XML" also gets the host code page. fileName must be non-null when encoding is null.
	 */
	public String getEncoding(String fileName, String encoding)
	{
		if(encoding != null) return encoding;
		
		if(fileName.endsWith(".xml"))
		{
		  return "UTF-8";
		}
		else return "IBM-1047";
	}
	

	//Checks the existence of a remote directory
	public boolean isDirectoryExist(String path)
	{		
		// Returns true whenever the file query for path succeeds. The returned host files are not
		// inspected.
		IConnectorService connectorService = _subSystem.getConnectorService();
		if(connectorService instanceof DStoreConnectorService)
		{
			DStoreConnectorService dstoreConnector = (DStoreConnectorService)connectorService;
			DataStore dataStore = dstoreConnector.getDataStore();
			USSResponse ussResponse = DStoreCommandService.sendQueryFileCommand(dataStore, path);
			
			return ussResponse != null && ussResponse.isSuccess();
		}
		else 
		{
			Trace.trace(this, "com.ibm.ftt.configurations.core", 3, "Connector service of the subsystem " + _subSystem.getName() + " on host " + _subSystem.getHostAliasName() + " is not an instance of DStoreConnectorService.");	
		}
		return false;
	}

	//Set file permission to a remote file
	public void setFilePermission(String remotePath, String fileNames, String filePermission)
	{
		// Sends the permission command and returns nothing, so the caller gets no success signal.
		// A non-DStore connector is only traced.
		IConnectorService connectorService = _subSystem.getConnectorService();
		if(connectorService instanceof DStoreConnectorService)
		{
			DStoreConnectorService dstoreConnector = (DStoreConnectorService)connectorService;
			DataStore dataStore = dstoreConnector.getDataStore();
			DStoreCommandService.setFilePermission(dataStore, remotePath, fileNames, filePermission);
		}
		else 
		{
			Trace.trace(this, "com.ibm.ftt.configurations.core", 3, "Connector service of the subsystem " + _subSystem.getName() + " on host " + _subSystem.getHostAliasName() + " is not an instance of DStoreConnectorService.");	
		}		
	}



	/**
	 * fileName names both the local file under localPath and the remote file under remotePath.
	 * Note that upload takes remotePath before the file name.
	 */
	public void uploadFile(String localPath, String fileName, String remotePath, String encoding) throws SystemMessageException
	{
		upload(localPath, remotePath, fileName, encoding);
	}


	public void uploadMultiple(String localPath, String remotePath, String[] fileNames, String encoding) throws SystemMessageException
	{
		// Files go up in array order. The first SystemMessageException stops the loop, and files
		// sent before it stay uploaded.
		for(String fileName:fileNames)
		{
			upload(localPath, remotePath, fileName, encoding);
		}
	}



	//convert codepage 
	private void upload(String localPath, String remotePath, String remoteFileName, String encoding) throws SystemMessageException
	{
		// An instanceof test is used here, so subclasses of FileServiceSubSystem are accepted,
		// unlike the exact class-name checks in the query methods.
		if (!(_subSystem instanceof FileServiceSubSystem)) 
		{		
			LogUtil.log(IStatus.ERROR, _subSystem.getHostAliasName() + "is not an instnace of FileServiceSubSystem", "com.ibm.ftt.configurations.core");
			return;
		}
		// getSeparator avoids a doubled slash: "/tmp/cfg/" and "a.xml" give "/tmp/cfg/a.xml", as
		// does "/tmp/cfg". A forward slash is used regardless of File.separator.
		String localFullPath = localPath + getSeparator(localPath) + remoteFileName;
		FileServiceSubSystem fileSubsystem = (FileServiceSubSystem) _subSystem;
		File localFile = new File(localFullPath);
		// A missing file is traced, but an existing path that is not a regular file, such as a
		// directory, returns with no trace.
		if( (!localFile.exists()) || (!localFile.isFile()) )
		{
			if(!localFile.exists())
			{
				Trace.trace(null, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + "Uploading service cannot find the local file: " + localFullPath);
			}
			return;
		}
		
		boolean isBinary = false; 
		String srcEncoding = "";
		String hostEncoding = "";
		
		// encoding must not be null here. UTF-8 content is sent as binary with IBM-1047 as the
		// host encoding. Any other encoding is converted as text from the local default encoding
		// (the one downloads are written in) into that encoding.
		if(encoding.equalsIgnoreCase("UTF-8"))
  	{
			isBinary = true;
			srcEncoding = encoding;
			hostEncoding = "IBM-1047";
  	}
		else 
		{
			isBinary = false;
			srcEncoding = SystemEncodingUtil.getInstance().getLocalDefaultEncoding();
			hostEncoding = encoding;
		}
		try {
			IConnectorService connectorService = _subSystem.getConnectorService();
			if(connectorService instanceof DStoreConnectorService)
			{
				DStoreConnectorService dstoreConnector = (DStoreConnectorService)connectorService;
				DataStore dataStore = dstoreConnector.getDataStore();
				// A new upload service bound to the file subsystem is created for each file. The
				// final argument is passed as null.
				DStoreUploadService uploadService = new DStoreUploadService(fileSubsystem);
				uploadService.upload(dataStore, localFile, remotePath, remoteFileName, isBinary, srcEncoding, hostEncoding, null); 
				Trace.trace(null, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + "Upload " + " " + localFullPath + " " + " to " + " " + remotePath);
			}
			else 
			{
				Trace.trace(this, "com.ibm.ftt.configurations.core", 3, "Connector service of the subsystem " + _subSystem.getName() + " on host " + _subSystem.getHostAliasName() + " is not an instance of DStoreConnectorService.");	
			}		
		} catch (CommandOperationException e) {
			// The failure is logged and then rethrown as a SystemMessageException carrying the
			// same message. Callers of uploadFile and uploadMultiple see only that exception type.
			LogUtil.log(IStatus.ERROR, e.getMessage(), "com.ibm.ftt.configurations.core", e);
			throw new SystemMessageException(new SimpleSystemMessage("com.ibm.ftt.configurations.core", IStatus.ERROR, e.getMessage())); //$NON-NLS-1$
		}	

	}
	
	/**
	 * Null or empty input yields "/", so an empty localPath with "a.xml" becomes "/a.xml". A path
	 * already ending in "/" gets no extra separator.
	 */
	protected String getSeparator(String path)
	{
		if(path == null || path.length() < 1) return "/";
		else
		{
			if(path.endsWith("/")) return "";
			return "/";
		}
	}	
}
