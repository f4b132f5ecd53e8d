/*
 * KeyMappingConfigurationFile holds a key mapping table of elements keyed by file id, an optional
 * linked grouped key mapping file, a group description, and exist and error flags. It also handles
 * the single local keymapping.xml file. export reads the subsystem's pushtoclient properties and
 * looks up a store from the file id and host alias. It then uploads keymapping.xml as UTF-8 into
 * the plain or grouped config folder and sets the configured file permission on it.
 */
package com.ibm.ftt.configurations.store.keymapping;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.export.wizards.ExportWizard;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationStore;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.pushtoclient.properties.PushtoclientProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SimpleSystemMessage;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public class KeyMappingConfigurationFile extends ConfigurationFile {

	public static final String COPY_RIGHT = "  Licensed Materials - Property of Acme Software, 5724-T07, Copyright Acme Software 2007 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";


	/**
	 * KeyMappingElement.isToBeDeleted looks up its own file id in this grouped file's table, so
	 * this stays null unless grouping is in use.
	 */
	private KeyMappingConfigurationFile groupedKeyMappingConfigFile;
	
	// key mapping table, keyed by file id
	private HashMap<String, KeyMappingElement> keyMappings;

	private String groupDescription;
	
	/**
	 * Only stored and returned here; nothing in this class derives it.
	 */
	private boolean isExist = false;
	
	private boolean error = false;

	public void cleanupLocal()
	{
		// Uses the inherited no-argument getLocalPath, not the subsystem overload below; the
		// boolean result of delete is ignored, so a missing file is silently accepted.
		File f = new File(this.getLocalPath() + File.separator + "keymapping.xml");
		f.delete();
	}
	
	public String getLocalPath(ISubSystem subsystem)
	{
		// For example, project location /ws/cache, host name h1 and file id km give
		// /ws/cache/h1/km on a system whose separator is a slash.
		String projectPath = ConfigurationCacheManager.getProject().getLocation().toOSString();
		return  projectPath + File.separator + subsystem.getHost().getHostName() + File.separator + getFileId();
	}
	
	public HashMap<String,KeyMappingElement> getKeyMappings() {
		return keyMappings;
	}

	/**
	 * Returns null both when no table has been set yet and when the key has no entry.
	 */
	public KeyMappingElement getKeyMappingElement(String tiedElementKey) {
		if (this.keyMappings == null)
			return null;
		return this.keyMappings.get(tiedElementKey);
	}

	public String getGroupDescription() {
		// Callers never get null; an unset description reads as an empty string.
		if (groupDescription == null)
			return "";
		return groupDescription;
	}

	public KeyMappingConfigurationFile getGroupedKeyMappingConfigFile() {
		return groupedKeyMappingConfigFile;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}

	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}

	public void setGroupedKeyMappingConfigFile(
			KeyMappingConfigurationFile groupedKeyMappingConfigFile) {
		this.groupedKeyMappingConfigFile = groupedKeyMappingConfigFile;
	}

	public void setKeyMappings(HashMap<String,KeyMappingElement> keyMappings) {
		this.keyMappings = keyMappings;
	}


	public boolean isError() {
		return error;
	}

	public boolean isExist() {
		return isExist;
	}
	
	  /* 
	   * Export this keymapping configuration file to remote
	   */
	  @Override
	  public void export() throws SystemMessageException {
		// find the remote container path from the config file object
		
		String remoteContainerPath = null;
		ISubSystem subsystem = this.getSubSystem();
		String fileId = this.getFileId();
				
		PushtoclientProperties properties = PushtoclientPropertiesProvider.getPushtoclientProperties(subsystem);
		
		ConfigurationClassRegistry configurationClassRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		// The store id comes from the file id together with the host alias, so the same file id
		// can map to different stores on different hosts.
		IConfigurationStore store = configurationClassRegistry.getStore(ConfigurationUtils.getStoreId(fileId, subsystem.getHostAliasName()), subsystem);
		try
		{
			// A null or empty group id uploads to the config folder itself; group G1 uploads to
			// the config folder followed by /grouping/G1.
			if (getGroupId() == null || getGroupId().length() == 0)
				remoteContainerPath = properties.getConfigFolder();
			else
			{	
				// grouping
				remoteContainerPath = properties.getConfigFolder() + "/grouping/" + getGroupId();
			}
					
			// export one single file: keymapping.xml
			store.uploadFile(this.getLocalPath(), "keymapping.xml", remoteContainerPath, "UTF-8");
			// The permission is set after the upload, on the file just written to the same remote
			// container path.
			store.setFilePermission(remoteContainerPath, "keymapping.xml", properties.getFilePermission());
		}
		catch (SystemMessageException e)
		{
			// The original SystemMessageException is logged, shown in the export wizard and
			// rethrown unchanged.
			LogUtil.log( IStatus.ERROR, e.getMessage(), "com.ibm.ftt.configurations.core", e );
			ExportWizard.displayMessage( ConfigurationsCoreResources.ExportConfigurationFile, e.getMessage() , IConfigurationConstants.MessageType.Error);
			throw e;
		}
		catch (Throwable e)
		{
			// other failures are logged, shown and rethrown as a SystemMessageException
			LogUtil.log( IStatus.ERROR, "Exception when exporting the keymapping configuration file", "com.ibm.ftt.configurations.core", e);
			ExportWizard.displayMessage( ConfigurationsCoreResources.ExportConfigurationFile, e.toString(), IConfigurationConstants.MessageType.Error);
			// Any other Throwable, including runtime exceptions from the lookups above, is wrapped
			// so that callers only need to handle SystemMessageException.
			throw new SystemMessageException(new SimpleSystemMessage("com.ibm.ftt.configurations.core", IStatus.ERROR, e.toString())); //$NON-NLS-1$
		}
	}
}
