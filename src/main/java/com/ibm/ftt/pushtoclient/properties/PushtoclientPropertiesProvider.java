/*
 * Supplies the pushtoclient settings for a remote system, keeping one parsed object per host alias
 * in a static map. On a miss, loadPushtoclientProperties first asks the configuration cache
 * manager. Otherwise it gets a new object from the class registry and, when connected, compares
 * the remote file's timestamp with the cached one, downloading the contents when they differ. It
 * then parses the local copy with java.util.Properties into the object's setters. Failures inside
 * its try blocks are logged, not thrown, so the object comes back with defaults or partial values.
 */
package com.ibm.ftt.pushtoclient.properties;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationStore;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.files.IHostFile;

public class PushtoclientPropertiesProvider implements IConfigurationConstants {
	
	public final static String COPY_RIGHT = "  Licensed Materials - Property of Sample Vendor Inc., 5724-T07, Copyright Sample Vendor Inc. 2010, 2018 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";
	
	/**
	 * Keyed by host alias name. It is read and written only inside the synchronized static
	 * methods, because its get and put helpers are called only from getPushtoclientProperties.
	 */
	private static HashMap<String, PushtoclientProperties> _propertiesMap = new HashMap<String, PushtoclientProperties>();
	/**
	 * Delegates to the subsystem overload, so the map is keyed by that subsystem's host alias.
	 */
	public static PushtoclientProperties getPushtoclientProperties(String systemName) {
		ISubSystem subSystem = ConfigurationUtils.getSubsystem(systemName);
		return getPushtoclientProperties(subSystem);
	}

	private static PushtoclientProperties getCachedPropertiesFor(String systemName) {
		return _propertiesMap.get(systemName);
	}
	private static void putCachedPropertiesFor(String systemName, PushtoclientProperties properties) {
		_propertiesMap.put(systemName, properties);
	}

	public synchronized static void clearCacheFor(String systemName) {
		_propertiesMap.remove(systemName);
	}
	public synchronized static PushtoclientProperties getPushtoclientProperties(ISubSystem subSystem) {
		// A result loaded while disconnected is returned but not stored, so the next call loads
		// again, possibly once the subsystem is connected.
		PushtoclientProperties props = getCachedPropertiesFor(subSystem.getHostAliasName());
		if (props == null) {
			PushtoclientPropertiesProvider provider = new PushtoclientPropertiesProvider();
			props = provider.loadPushtoclientProperties(subSystem);
			if(subSystem.isConnected())
			   putCachedPropertiesFor(subSystem.getHostAliasName(), props);
		}
		return props;
	}
	
	public PushtoclientProperties loadPushtoclientProperties(ISubSystem subSystem) {
		String fileId = "com.ibm.ftt.configurations.pushtoclient.properties";	
		
		String systemName = subSystem.getHostAliasName();			
		// An object already held by the configuration cache manager is returned as is, without
		// checking timestamps or reading the local file.
		PushtoclientProperties rolloutProperties = (PushtoclientProperties) ConfigurationCacheManager.getConfigurationFile(fileId, "", systemName);
		if (rolloutProperties != null) {
			return rolloutProperties;
		}
		
		ConfigurationClassRegistry configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		
		rolloutProperties = (PushtoclientProperties) configRegistry.getConfigurationFile(fileId, "", subSystem);
		String fileMask = rolloutProperties.getExtensionProperties().getFileMask();			
		// The local copy lives in the object's local directory under the file mask name, e.g.
		// local path /tmp/cfg and mask pushtoclient.properties give
		// /tmp/cfg/pushtoclient.properties where the separator is a slash.
		String localFile = rolloutProperties.getLocalPath() + File.separator + fileMask;
		
		IConfigurationStore configStore = configRegistry.getStore(rolloutProperties.getExtensionProperties().getStoreId(), subSystem);
		
		try {
			// When disconnected, the remote step is skipped and whatever local copy exists is
			// parsed.
			if (subSystem.isConnected()) {
				IHostFile[] pushtoclientHostFile = configStore.getFileList(fileId, fileMask);
				// Without a remote listing nothing can be compared or fetched, so the object is
				// returned unparsed. Below, only the first entry of a listing is used.
				if (pushtoclientHostFile == null) {
					Trace.trace(this, "com.ibm.ftt.configurations.core", 1, 
							System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+
							("The file "+fileMask+
							" could not be found in the current active directory of the RDz Daemon process on the system, "+systemName));	
					return rolloutProperties;
				}
			
				long remoteTimeStamp = pushtoclientHostFile[0].getModifiedDate();
				if (remoteTimeStamp == 0) {
					Trace.trace(this, "com.ibm.ftt.configurations.core", 1, 
							System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+
							("The file "+fileMask+
							" was found in the directory "+pushtoclientHostFile[0].getParentPath()+
							", but there is no timestamp."));
					return rolloutProperties;
				}
				
				long cachedTimeStamp = ConfigurationCacheManager.getTime(rolloutProperties, fileMask, subSystem);
				
				// Equal nonzero stamps, e.g. 1000 and 1000, mean the cache manager's object is
				// used. A cached 900 against a remote 1000 leads to a download, and so does a
				// cached 0.
				if (cachedTimeStamp != 0 && (cachedTimeStamp == remoteTimeStamp)) {	
					//cache hit
					rolloutProperties = (PushtoclientProperties) ConfigurationCacheManager.getConfigurationFile(fileId, "", systemName);
				}
				else {
					//cache miss
					if (cachedTimeStamp == 0) {
						//not on the local machine. A new time stamp is going to be set together with setConfigurationFile
						ConfigurationCacheManager.setConfigurationFile(rolloutProperties);
					} else {
						//the Connection instance will be changed
						rolloutProperties = (PushtoclientProperties) ConfigurationCacheManager.getConfigurationFile(fileId, "", systemName);
					}
					// The mask serves as the path in the store. The fetched contents go into the
					// object, and the remote stamp is then recorded as its local stamp for that
					// mask.
					IPath hostPath = new Path(fileMask);
					//next statement will update Connection instance automatically
					rolloutProperties.setContents(configStore.getFileContents(rolloutProperties, hostPath, rolloutProperties.getExtensionProperties().getEncoding()));
					rolloutProperties.setLocalTimeStamp(fileMask, remoteTimeStamp);
						
					Trace.trace(this, "com.ibm.ftt.configurations.core", 1, 
						System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+
						("The file "+fileMask+
						" was found in the directory "+pushtoclientHostFile[0].getParentPath()+
						" on the system, "+systemName));
				}
			}
			
			File rolloutPropertiesFile = new File(localFile);
			// Without a local copy there is nothing to parse, so the object is returned as it was
			// fetched or created.
			if (!rolloutPropertiesFile.exists()) {
				return rolloutProperties;
			}
		}
		catch (Throwable e) {     
			// Fetch failures are only logged, and the method still goes on to read the local copy,
			// which may be stale or absent.
			LogUtil.log(IStatus.ERROR, "Exception when fetching the pushtoclient.properties file",
	                "com.ibm.ftt.configurations.core", e);
		}
		Properties property = new Properties();
		try {
			//Load properties from locations required.
			FileInputStream in = new FileInputStream(localFile);
			try {
				property.load(in);
			} finally {
				in.close();
			}
			//set the pushtoclient properties
			rolloutProperties.setConfigFolder(property.getProperty("pushtoclient.folder"));

			// A missing key gives null, which each setter handles as its own default case; e.g. a
			// missing file.permission keeps RWX.RWX.RX.
			rolloutProperties.setConfigEnabled(property.getProperty("config.enabled"));
			rolloutProperties.setProductEnabled(property.getProperty("product.enabled"));
			rolloutProperties.setRejectConfigUpdates(property.getProperty("reject.config.updates"));
			rolloutProperties.setRejectProductUpdates(property.getProperty("reject.product.updates"));
			rolloutProperties.setAcceptProductLicense(property.getProperty("accept.product.license"));
			rolloutProperties.setPrimarySystem(property.getProperty("primary.system"));
			rolloutProperties.setDefaultStore(property.getProperty("default.store"));
			rolloutProperties.setFilePermission(property.getProperty("file.permission"));

			// The global primary system name comes from the host name, not from the host alias
			// used as the cache key.
			if (rolloutProperties.isPrimarySystem()) {
				ConfigurationUtils.setPrimarySystemName(subSystem.getHost().getHostName());
			}

			Trace.trace(this, "com.ibm.ftt.configurations.core", 1,
					System.getProperty("line.separator")+blanks(40)+fileMask+":"+
					System.getProperty("line.separator")+blanks(50)+"config.enabled="+property.getProperty("config.enabled")+
					System.getProperty("line.separator")+blanks(50)+"product.enabled="+property.getProperty("product.enabled")+
					System.getProperty("line.separator")+blanks(50)+"reject.config.updates="+property.getProperty("reject.config.updates")+
					System.getProperty("line.separator")+blanks(50)+"reject.product.updates="+property.getProperty("reject.product.updates")+
					System.getProperty("line.separator")+blanks(50)+"accept.product.license="+property.getProperty("accept.product.license")+
					System.getProperty("line.separator")+blanks(50)+"pushtoclient.folder="+property.getProperty("pushtoclient.folder")+
					System.getProperty("line.separator")+blanks(50)+"primary.system="+property.getProperty("primary.system")+
					System.getProperty("line.separator")+blanks(50)+"default.store="+property.getProperty("default.store")+
					System.getProperty("line.separator")+blanks(50)+"file.permission="+property.getProperty("file.permission")
			);
		}
		catch (Exception e) {
			// A read or parse failure is logged, and the object keeps whatever the setters that
			// already ran put into it.
			LogUtil.log(IStatus.ERROR, "Exception when loading the pushtoclient.properties file",
		                "com.ibm.ftt.configurations.core", e);
		}
		return rolloutProperties;
	}
	
	
	/**
	 * Removes the object from the configuration cache manager when it holds one, and from this
	 * class's map, so the next lookup goes through loadPushtoclientProperties again.
	 */
	public static void resetPushtoclientProperties(String systemName) {
		String fileId = "com.ibm.ftt.configurations.pushtoclient.properties";	
		PushtoclientProperties rolloutProperties = (PushtoclientProperties) ConfigurationCacheManager.getConfigurationFile(fileId, "", systemName);
		if (rolloutProperties != null)
			ConfigurationCacheManager.deleteConfigurationFile(rolloutProperties);
		
		clearCacheFor(systemName);
	}
	
	/**
	 * Returns the first expand characters of a fixed run of spaces. A larger value makes substring
	 * throw, and within the parsing block that exception is caught and logged.
	 */
	private String blanks(int expand) {
		String spaces = "                                                                                      ";
		return spaces.substring(0, expand);
	}
	

}
