package com.ibm.ftt.configurations.store.keymapping;

import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.file.ConfigurationFileExtensionProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;

import java.util.ArrayList;

/**
 * A node in the key mapping tree, either a file or a non-file element such as a folder, linked to
 * its parent, children and owning file.
 */
public class KeyMappingElement implements IConfigurationConstants {

	public static final String COPY_RIGHT = "  Licensed Materials - Property of Acme Software, 5724-T07, Copyright Acme Software 2008, 2014 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";


	// the key mapping configuration file this element belongs to
	private KeyMappingConfigurationFile keyMappingConfigFile;
	// the parent key mapping element of this key mapping element
	private KeyMappingElement parent;
	// children of this key mapping element
	private ArrayList<KeyMappingElement> child = new ArrayList<KeyMappingElement>();

	// the level of this element
	private IConfigurationConstants.ElementLevel level;
	// element type
	private IConfigurationConstants.KeyElementType type;
	// cached from the extension properties; null until first read
	private Boolean fileExportVisibility;
	// whether the file is selected
	private boolean selected;
	// the item that specifies whether the selected file is to be exported
	private boolean tobeExported;
	// The update file status
	private boolean isUpdatesAvailable;
	
	private String _containerPath;
	private String _fileId;
	private String _fileMask;
	private String _encoding = null;
	private String _description = null;
	private String _label = null;

	/**
	 * The owning configuration file is not set here; methods that reach the registry or properties
	 * need setKeyMappingConfigurationFile first.
	 */
	public KeyMappingElement(IConfigurationConstants.ElementLevel level, KeyMappingElement parent, KeyElementType type)
	{
		this.level = level;
		this.parent = parent;
		this.type = type;
	}
	
	// add child
	public void addChildElement(KeyMappingElement keyMappingElement)
	{
		this.child.add(keyMappingElement);
	}

	public ArrayList<KeyMappingElement> getChild() {
		return child;
	}

	public KeyMappingElement getParent() {
		return parent;
	}

    /**
     * Returns the key of this element.
     * Currently returns FileId
     * @return the file id
     */
    public String getKey()
    {
    	return this._fileId;
    }
	
	public String getFileId() {
		return _fileId;
	}

	public String getEncoding() {
		// An explicit encoding always wins. Otherwise a mask not ending in ".xml", e.g.
		// "prof.txt", is read as a z/OS text file in IBM-1047, and an ".xml" mask or no mask gives
		// UTF-8. The field is read directly, so a mask that getFileMask has not yet filled counts
		// as none.
		if(_encoding != null){
			return _encoding;
		}
		//zos text file toleration
		else if(_fileMask != null && !_fileMask.endsWith(".xml")) // zOS text file , use 1047 codepage to decode
			return "IBM-1047";
		else
			return "UTF-8";		
	}
	
	public ConfigurationFileExtensionProperties getExtensionProperties()
	{
		if (keyMappingConfigFile == null)
			return null;

		ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		if (registry == null)
			return null;
		// note that, we don't consider group here
		com.ibm.ftt.configurations.file.ConfigurationFile configFile = (com.ibm.ftt.configurations.file.ConfigurationFile)registry.getConfigurationFile(_fileId, "", keyMappingConfigFile.getSubSystem());
		if(configFile == null)
			return null;
		return configFile.getExtensionProperties();
	}

	public String getOriginalEncoding() {
		return _encoding;
	}

	public String getFileMask() {
		// The mask is filled once from the extension properties and kept; it stays null while no
		// properties are found.
		if(_fileMask == null && getExtensionProperties() != null) {
			_fileMask = getExtensionProperties().getFileMask();
		}
		return _fileMask;
	}

	public IConfigurationConstants.ElementLevel getElementLevel() {
		return level;
	}

	public IConfigurationConstants.KeyElementType getKeyElementType() {
		return type;
	}

	public String getStoreId() {
		ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		// Needs the owning file set and a registered configuration file, and neither is
		// null-checked. A store id from the extension properties takes precedence over the active
		// store.
		com.ibm.ftt.configurations.file.ConfigurationFile configFile = (com.ibm.ftt.configurations.file.ConfigurationFile)registry.getConfigurationFile(_fileId, keyMappingConfigFile.getGroupId(), keyMappingConfigFile.getSubSystem());
		String storeId = configFile.getExtensionProperties().getStoreId();
		if(storeId != null){				
			return storeId;
		}else{
			PushtoclientProperties properties = PushtoclientPropertiesProvider.getPushtoclientProperties(keyMappingConfigFile.getSubSystem());
			return properties.getActiveStore();
		}
	}

	public String getContainerPath() {
		return _containerPath;
	}

	public String getContainerAbsolutePath() {
		PushtoclientProperties properties = PushtoclientPropertiesProvider.getPushtoclientProperties(keyMappingConfigFile.getSubSystem());
		String parentPath = properties.getConfigFolder();
		
			
		// The owning file's group id must not be null here. In AutoMode the tied group is used,
		// and an empty tied group (generic) leaves the config folder as is. Any other group goes
		// to "/grouping/<group>" under it.
		if(keyMappingConfigFile.getGroupId().length() != 0)
		{
			if(keyMappingConfigFile.getGroupId().equals("AutoMode") && !getTiedGroupId().equals("") )
				parentPath = parentPath + "/grouping/" + getTiedGroupId();
			else if(!keyMappingConfigFile.getGroupId().equals("AutoMode") )
				parentPath = parentPath + "/grouping/" + keyMappingConfigFile.getGroupId();
		}	
		// With no container path of its own, the element falls back to the registered one. Paths
		// starting with "/" or "." are used as given. Others are joined to the parent, e.g. "/cfg"
		// and "sub" give "/cfg/sub".
		if(_containerPath == null)
		{
			if(getExtensionProperties().getContainerPath() == null)
				return parentPath;
			else
			{
				String containerPath = getExtensionProperties().getContainerPath();
				if (containerPath.startsWith("/") || containerPath.startsWith("."))
					return containerPath; // absolute path
				else	
				{
					// relatve path
					return parentPath + "/" + containerPath;
				}
			}
		}
		else
		{
			String containerPath = null;
			if (_containerPath.startsWith("/") || _containerPath.startsWith("."))
				containerPath = _containerPath; // absolute path
			else	
			{
				// relatve path
				containerPath = parentPath + "/" + _containerPath;
			}
			return containerPath;
		}
	}

	public String getRemoteFullPath() {
		String remoteFullPath = getContainerAbsolutePath();
		// Container and mask are joined with exactly one slash, e.g. "/cfg/" or "/cfg" with
		// "a.xml" both give "/cfg/a.xml". With no mask at all, the container path alone is
		// returned.
		if(_fileMask != null)
		{
			if(remoteFullPath.endsWith("/"))
				return remoteFullPath + _fileMask;
			else 
				return remoteFullPath + "/" +_fileMask;
		}
		else 
		{
			ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
			// Unlike getFileMask, this lookup uses the owning file's group id.
			com.ibm.ftt.configurations.file.ConfigurationFile configFile = (com.ibm.ftt.configurations.file.ConfigurationFile)registry.getConfigurationFile(_fileId, keyMappingConfigFile.getGroupId(), keyMappingConfigFile.getSubSystem());
			if(configFile.getExtensionProperties().getFileMask() != null)
				if(remoteFullPath.endsWith("/"))
					return remoteFullPath + configFile.getExtensionProperties().getFileMask();
				else 
					return remoteFullPath + "/" + configFile.getExtensionProperties().getFileMask();
		}
		return remoteFullPath;
	}

	public KeyMappingConfigurationFile getKeyMappingConfigurationFile() {
		return keyMappingConfigFile;
	}

	protected String getTiedGroupId()
	{
		ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		// first, we check if the tie group is of the type group which is bound to the logical host
		String groupId = ConfigurationUtils.getConfigurationGroupId(keyMappingConfigFile.getHostName());
		ConfigurationFile configFile = (ConfigurationFile) registry.getConfigurationFile(_fileId, groupId, keyMappingConfigFile.getSubSystem());
		if (configFile.exists()) // yes, it matches
			return groupId;
		
		// if the group id is not of groups that bound to logical host, we will check if it is tied to generic configuration group.
		configFile = (ConfigurationFile) registry.getConfigurationFile(_fileId, "", keyMappingConfigFile.getSubSystem());
		if (configFile.exists()) // yes, it matches the generic configuration group
			return "";
		// else, we just use the logical host group
		return groupId;
	}

	// check if this element is exportable (enabled)
	public boolean isExportEnabled()
	{
		ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		// The export flag here and the update flag below come from the generic group's
		// configuration file, not the owning file's group.
		com.ibm.ftt.configurations.file.ConfigurationFile configFile = (com.ibm.ftt.configurations.file.ConfigurationFile)registry.getConfigurationFile(_fileId, "", keyMappingConfigFile.getSubSystem());
		return configFile.getExtensionProperties().isExportEnabled(); 
	}

	// check if this element is a global configuration file
	public boolean isGlobalConfigurationFile() {
		// Only the first child is followed, recursively, so a folder takes its answer from the
		// first descendant along that chain.
		if(type != KeyElementType.FILE) 
		{
			// for non-file element (folder e.g), we will go to its chield
			if(child.size() != 0)
			{
				KeyMappingElement firstChild = child.get(0);
				return  firstChild.isGlobalConfigurationFile();
			}
			else
				// no children: no file configuration refers to this directory
				return false;						
		}
		else
		{
			// for file element, we will query configuration class registry for whether this file is global configuration file
			ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
			com.ibm.ftt.configurations.file.ConfigurationFile configFile = (com.ibm.ftt.configurations.file.ConfigurationFile)registry.getConfigurationFile(_fileId, "", keyMappingConfigFile.getSubSystem());
			return configFile.isGlobalConfigurationFile();				
		}		
	}

	// to check if the update is available
	public boolean isUpdatesAvailable() {
		return isUpdatesAvailable;
	}
	
	public boolean isUpdateEnabled() {
		ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		com.ibm.ftt.configurations.file.ConfigurationFile configFile = (com.ibm.ftt.configurations.file.ConfigurationFile)registry.getConfigurationFile(_fileId, "", keyMappingConfigFile.getSubSystem());
		return configFile.getExtensionProperties().isUpdateNotified();
	}	

	public void setContainerPath(String containerPath) {
		this._containerPath = containerPath;
	}

	public void setFileId(String fileId) {
		this._fileId = fileId;
	}

	public void setFileMask(String fileMask) {
		this._fileMask = fileMask;
	}

	public void setEncoding(String encoding) {
		this._encoding = encoding;
	}

	public void setParentElement(KeyMappingElement parent) {
		this.parent = parent;
	}

	public void setKeyMappingConfigurationFile(KeyMappingConfigurationFile keyMappingConfigFile) {
		this.keyMappingConfigFile = keyMappingConfigFile;
	}

	public void setUpdatesAvailable(boolean isUpdate) {
		isUpdatesAvailable = isUpdate;
	}

	// Indicate whether this key mapping element is to be deleted from the grouped configuration
	public boolean isToBeDeleted() {
		// True only when a grouped file exists, group concatenation is enabled, and the grouped
		// file holds an element with the same file id.
		KeyMappingConfigurationFile groupedKeyMappingConfigFile = keyMappingConfigFile.getGroupedKeyMappingConfigFile();
		if (groupedKeyMappingConfigFile == null)
			return false;
		if(ConfigurationUtils.isGroupConcatenationCapabilityEnabled())
		{
			KeyMappingElement element = groupedKeyMappingConfigFile.getKeyMappingElement(_fileId);
			if (element == null)
				return false;
			// if the container path is not specified, the element is not tied to any container and should be deleted
			if (element.getContainerPath() == null)
				return true;
			else
				return false;
		}
		return false;
	}

	// check if the element is selected to be exported
	public boolean isTobeExported() {
		return tobeExported;
	}

	public boolean isSelected(){
		return selected;
	}
	// set the element to be exported or not
	public void setTobeExported(boolean tobeExported) {
		this.tobeExported = tobeExported;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public String getLabel() {
		return _label;
	}

	public void setLabel(String label) {
		this._label = label;
	}

	public boolean isFileExportVisibility() {
		// The value is cached once read. Missing extension properties give false without caching,
		// so the next call tries again, and the setter overrides the cache.
		if (fileExportVisibility == null){
		   ConfigurationFileExtensionProperties properties = this.getExtensionProperties();
		   if (properties == null) {
			   return false;
		   }
		   fileExportVisibility = properties.isFileExportVisibility();				
		}
		return fileExportVisibility;
	}

	public void setFileExportVisibility(boolean fileExportVisibility) {
		this.fileExportVisibility = fileExportVisibility;
	}

}
