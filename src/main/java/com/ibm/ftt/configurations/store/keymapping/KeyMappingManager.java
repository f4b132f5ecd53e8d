package com.ibm.ftt.configurations.store.keymapping;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationFile;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationStore;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.file.ConfigurationFileException;
import com.ibm.ftt.pushtoclient.properties.PushtoclientProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.ui.SystemBasePlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Obtains, parses and caches key mapping configuration files.
 */
public class KeyMappingManager  implements IConfigurationConstants
{	
	private static KeyMappingManager _instance=null;

	/* static repository to hold the key mapping elements */
	private static HashMap<String,KeyMappingElement> keyMappings = new HashMap<String,KeyMappingElement>(20); 
	private static Object lock = new Object();
    
	public static KeyMappingManager getInstance()
	{
		// The single instance is created on the first call.
		if (_instance==null) _instance = new KeyMappingManager();
		return _instance;		
	}
	/**
	 * Add a key mapping element built from the passed values to the static maintainer 
	 * @param fileId
	 * @param storeId
	 * @param path
	 * @param fileMask
	 * @param encoding
	 * @param subsystem
	 */
	public void addKeyMappingElement(String fileId, String storeId, String path, String fileMask, String encoding, ISubSystem subsystem)
	{
		KeyMappingElement keyElement = createKeyMappingElement(fileId, path, fileMask, encoding);
		// An element whose key is already present replaces the earlier one.
		keyMappings.put(keyElement.getKey(), keyElement);
	}
	
	public KeyMappingElement createKeyMappingElement(String fileId, String path, String fileMask, String encoding)
	{
		KeyMappingElement keyElement = new KeyMappingElement( 
				ElementLevel.GROUP, null, KeyElementType.FILE );
		
		keyElement.setFileId(fileId);
		keyElement.setContainerPath(path);
		keyElement.setFileMask(fileMask);
		keyElement.setEncoding(encoding);
		return keyElement;
	}
	
	/**
	 * This method obtains the key mapping file, parses it and returns the 
	 * ptc configuration file and adds it to the cache repository.
	 * An empty groupId gives the key mapping file of the configuration folder,
	 * any other groupId the one in its grouping folder.
	 *
	 * @param groupId
	 * @param subsystem - the protocol should be connected if this 
	 *                    this method will be remotely accessed
	 * @return - KeyMappingConfigurationFile
	 * @throws ConfigurationFileException 
	 */
	public synchronized KeyMappingConfigurationFile getKeyMappingConfigurationFile(
			final String groupId, ISubSystem subSystem)
	throws ConfigurationFileException
	{												
		KeyMappingElement keyElement = null;		
		ConfigurationClassRegistry configRegistry = 
			ConfigurationClassRegistry.getConfigurationClassRegistry();
		KeyMappingConfigurationFile configFile  = null;
		
		// The lock is static, so loads are serialized across all instances, not only within this
		// synchronized method.
		synchronized(lock)
		{				
			PushtoclientProperties pushtoclientProperties = getPushtoclientPropertiesFile(subSystem);
			// The registry file is fetched before the connection check because the disconnected
			// branch needs its local path.
			configFile = (KeyMappingConfigurationFile)
			configRegistry.getConfigurationFile("com.ibm.ftt.configurations.keymapping", groupId, 
					subSystem);
			String localFile = null ;				
			try
			{				
				
				IConfigurationFile realConfigFile = null;
				
				if (subSystem.isConnected())
				{					
					// groupId must not be null, since length() is called on it. With a config
					// folder of "/cfg" and groupId "G1", the container path becomes
					// "/cfg/grouping/G1".
					if (groupId.length()==0) 
						keyElement =createKeyMappingElement("com.ibm.ftt.configurations.keymapping", pushtoclientProperties.getConfigFolder(), 
								"keymapping.xml", "UTF-8");
					else
						keyElement =createKeyMappingElement("com.ibm.ftt.configurations.keymapping", pushtoclientProperties.getConfigFolder() + "/grouping/" + groupId, 
								"keymapping.xml", "UTF-8");												
										
					
					// The element must carry the registry file before the lookup, because
					// getKeyMappingFile reads the cached time stamp through
					// mapping.getKeyMappingConfigurationFile().
					keyElement.setKeyMappingConfigurationFile(configFile);					
					realConfigFile = getKeyMappingFile(groupId, keyElement, 
							subSystem);
					// Null means the store id is unknown or the remote time stamp was 0. The
					// caller then gets default mappings marked as not existing, and they are
					// returned without being added to the cache.
					if (realConfigFile==null)
					{
						configFile = (KeyMappingConfigurationFile)
						configRegistry.getConfigurationFile("com.ibm.ftt.configurations.keymapping", groupId, 
								subSystem);
						configFile.setKeyMappings(KeyMappingUtils.createNewKeyMappings(configFile, pushtoclientProperties.isPrimarySystem()));
						configFile.setExist(false);

						// output some message to the trace log
						Trace.trace(this, "com.ibm.ftt.configurations.core", 0, 
							(System.getProperty("line.separator")	// such as '\n'
							+ ConfigurationUtils.blanks(40) + "There is no keymapping.xml file in the folder " + pushtoclientProperties.getConfigFolder()));
						
						return configFile;
					}
					else
					{
						configFile = (KeyMappingConfigurationFile) realConfigFile;
						
						// The parse path is the local folder joined to the file mask with the
						// platform separator.
						localFile = configFile.getLocalPath()+ File.separator + configFile.getLocalFileMask();

					}
				}
				else // when not connected...
				{
					// When disconnected, only the keymapping.xml already stored under the file's
					// local path is used; nothing is fetched from the host.
					String localPath = configFile.getLocalPath();
					localFile = localPath + File.separator + "keymapping.xml";

					// verify that the file exists...
					File mappingfile = new File(localFile);
					if (!mappingfile.exists())
					{
						configFile.setKeyMappings(KeyMappingUtils.createNewKeyMappings(configFile, pushtoclientProperties.isPrimarySystem()));
						configFile.setExist(false);

						// output some message to the trace log
						Trace.trace(this, "com.ibm.ftt.configurations.core", 0, 
								(System.getProperty("line.separator")	// such as '\n'
										+ ConfigurationUtils.blanks(40) + "There is no keymapping.xml file in the folder " + pushtoclientProperties.getConfigFolder()));

						return configFile;
					}
				}

				// Parse the XML key mapping file
				configFile.setExist(true);					
				KeyMappingXMLParser parser = new KeyMappingXMLParser(configFile);
				configFile.setKeyMappings(parser.parse(localFile));
			}

			catch (Exception e)
			{
				// The error flag keeps the trace, dialog and default mappings to the first failure
				// for this file object. The local copy is still released and the exception
				// rethrown on every failure.
				if (!configFile.isError()) // issue the log message + dialog only once
				{
					configFile.setError(true);	                

	                Trace.trace(this, "com.ibm.ftt.configurations.core", 0, 
	                        (System.getProperty("line.separator") 	// such as '\n'
	                                + ConfigurationUtils.blanks(40) + "Exception while parsing the keymapping file for system=" + subSystem.getHostAliasName()), e);			

	                final Shell shell = SystemBasePlugin.getActiveWorkbenchShell();    	            
	                final MessageDialog dialog = new MessageDialog(shell,
	                        ConfigurationsCoreResources.KeymappingFileExceptionTitle,
	                        null,
	                        ConfigurationsCoreResources.Message_KeymappingFileException,
	                        MessageDialog.ERROR,
	                        new String[] { "OK" }, 1); //$NON-NLS-1$
	                // asyncExec runs the dialog open on the display thread and returns at once, so
	                // this method does not wait for the user.
	                Display.getDefault().asyncExec(new Runnable() {
	                    public void run() {
	                    	dialog.open();	
	                    }
	                });
	                
	                // create a dummy key mapping file
	                configFile.setKeyMappings( KeyMappingUtils.createNewKeyMappings(configFile, pushtoclientProperties.isPrimarySystem()));
				}

				// release the local copy
				configFile.cleanupLocal();
				throw new ConfigurationFileException(" ", e);
			}
		
			// add it to the cache
			ConfigurationCacheManager.setConfigurationFile( configFile );
			
			return configFile;			
		}
	}

	/**
	 * This method extracts the subsytem connected by systemName and
	 * takes it to the one method above getKeyMappingCofiguration... method
	 * which returns the object
	 * 
	 * @param setId
	 * @param systemName
	 * @return the key mapping configuration file
	 * @throws ConfigurationFileException 
	 */
	public KeyMappingConfigurationFile getKeyMappingConfigurationFile(
			final String setId, final String systemName)
    throws ConfigurationFileException
    {		
		ISubSystem subSystem = ConfigurationUtils.getSubsystem(systemName);		
		return getKeyMappingConfigurationFile(setId, subSystem);
    }
	
	
	
	
	/** 
	 * Reads from the cache repository if the same timestamp exists in the cache,
	 * otherwise it downloads the file from the host system.
	 * 
	 * @param setId
	 * @param mapping
	 * @param subSystem
	 * @return the configuration file, or null if the store or the remote file is missing
	 * @throws ConfigurationFileException 
	 */
	public IConfigurationFile getKeyMappingFile(
			String setId, KeyMappingElement mapping, 
			ISubSystem subSystem)
	throws ConfigurationFileException
	{
		ConfigurationFile configFile = null;						
		ConfigurationClassRegistry configRegistry = 
			ConfigurationClassRegistry.getConfigurationClassRegistry();

		String fileId = mapping.getFileId();
		// Do we need to get a new file from the server
		// or can we used the cached file
		// Check the time stamps
		String systemName = subSystem.getHostAliasName();

	    IConfigurationStore configStore = configRegistry.getStore(mapping.getStoreId(),subSystem);
	    if(configStore == null)
	    {
    		LogUtil.log(IStatus.ERROR,"Invalid StoreId is detected; storeid="+mapping.getStoreId(), "com.ibm.ftt.configurations.core");
    		return null;
	    }
	    // A remote time stamp of 0 is taken to mean the file is missing on the host.
	    long remoteTimeStamp = configStore.getTime(fileId,mapping.getRemoteFullPath());
					
		// file could not be found for the group, currently processing
		if (remoteTimeStamp==0)		
		{			
			Trace.trace(this,"com.ibm.ftt.configurations.core",1, 
				(System.getProperty("line.separator") 	// such as '\n'
					+ ConfigurationUtils.blanks(40) + "Mapping file " 
					+ mapping.getFileMask() + " was not found for the group, "
					+ getGroupId(setId) + ", in the folder " 
					+ mapping.getContainerPath() + " on the system, " 
					+ systemName));
			
			return null;
		}
		
		
		long cachedTimeStamp = 0;
		cachedTimeStamp = ConfigurationCacheManager.getTime(
				mapping.getKeyMappingConfigurationFile(), mapping.getFileMask(), 
				subSystem);
		
				

		try
		{			
			// yes, use the cache
			if (cachedTimeStamp!=0 && cachedTimeStamp==remoteTimeStamp)
			{
				configFile = (ConfigurationFile)ConfigurationCacheManager.getConfigurationFile(
						fileId, setId, systemName);	
			}
			else // the file must be downloaded from host 
			{
				// here, configFile is cached down by setId and systemName
				if (cachedTimeStamp==0) // the file is not in the cache
				{
					// create a new configuration file
					configFile = (ConfigurationFile)configRegistry.getConfigurationFile(
							fileId, setId, subSystem);	
					
					ConfigurationCacheManager.setConfigurationFile(configFile);
				}
				else
					configFile= (ConfigurationFile)ConfigurationCacheManager.getConfigurationFile(
							fileId, setId, systemName);	
				
				// contents of host file and add it to cache (via storing the contents
				// into this configFile)
				IPath hostFile = new Path(mapping.getRemoteFullPath());
				ResourceTraversal[] contents = configStore.getFileContents(
						configFile, hostFile, mapping.getEncoding());
				// The store gives no contents when the download failed.
				if (contents == null)
					throw new ConfigurationFileException("Cannot download " + hostFile, null);
				configFile.setContents(contents);
				
				// save the time stamp locally too
				configFile.setLocalTimeStamp(mapping.getFileMask(), 
						remoteTimeStamp);
				

                Trace.trace(this,"com.ibm.ftt.configurations.core",1, 
					(System.getProperty("line.separator") 	// such as '\n'
						+ blanks(40) + "Mapping file " 
						+ mapping.getFileMask() + " was found for the group, "
						+ getGroupId(setId) + ", in the folder " 
						+ mapping.getContainerPath() + " on the system, " 
						+ systemName));                
			}
		}
		catch (Throwable e)
		{
		    LogUtil.log(IStatus.ERROR,"Exception when fetching a configuration file for fileId=" + fileId, "com.ibm.ftt.configurations.core",e);
		    throw new ConfigurationFileException("Exception when fetching a configuration file for fileId=" + fileId, e);
		}

		return configFile;
	}
	
	/**
	 * get a new pushtoclient property info 
	 * @param subsystem
	 * @return the pushtoclient properties of the subsystem
	 */
	private PushtoclientProperties getPushtoclientPropertiesFile( ISubSystem subsystem ) {
		return PushtoclientPropertiesProvider.getPushtoclientProperties(subsystem);
	}
	
	/**
	 * get group id 
	 * @param groupId
	 * @return the group id, or "default" if it is null or empty
	 */
	private static String getGroupId(String groupId) {
		// Both null and "" are reported as "default" in trace messages.
		return (groupId!=null && !groupId.equals("") ? groupId : "default");
	}

	/**
	 * expand must not exceed the length of the literal below, or substring throws
	 * StringIndexOutOfBoundsException. The calls here pass 40.
	 */
	private String blanks(int expand)
	{
		String spaces = "                                           ";
		return spaces.substring(0, expand);
	}

	
}
