package com.ibm.ftt.configurations.extensionpoints;

/**
 * Names of the extension points read by {@link ConfigurationClassRegistry} and of the attributes of
 * their elements.
 */
public interface IConfigurationRegistryConstants {

	public static final String EXTENSION_POINT_CONFIGURATION_FILES = "com.ibm.ftt.configurations.core.configurationFiles"; //$NON-NLS-1$
	public static final String EXTENSION_POINT_CONFIGURATION_STORES = "com.ibm.ftt.configurations.core.configurationStores"; //$NON-NLS-1$
	public static final String EXTENSION_POINT_ACCESS_CONTROLS = "com.ibm.ftt.configurations.core.accessControls"; //$NON-NLS-1$

	// every element: the class created as executable extension
	public static final String ATTR_CLASS = "class"; //$NON-NLS-1$

	// configurationFile element
	public static final String ATTR_NAME = "name"; //$NON-NLS-1$
	public static final String ATTR_CONFIGURATION_FILE_ID = "configurationFileId"; //$NON-NLS-1$
	public static final String ATTR_CONTAINER_PATH = "containerPath"; //$NON-NLS-1$
	public static final String ATTR_LOCAL_PATH = "localPath"; //$NON-NLS-1$
	public static final String ATTR_FILE_MASK = "fileMask"; //$NON-NLS-1$
	public static final String ATTR_STORE_ID = "StoreId"; //$NON-NLS-1$
	public static final String ATTR_ENCODING = "encoding"; //$NON-NLS-1$
	public static final String ATTR_GROUP_ID = "groupId"; //$NON-NLS-1$
	public static final String ATTR_SCOPE = "scope"; //$NON-NLS-1$
	public static final String ATTR_EXPORT_ENABLED = "exportEnabled"; //$NON-NLS-1$
	public static final String ATTR_UPDATE_NOTIFIED = "updateNotified"; //$NON-NLS-1$
	public static final String ATTR_FILE_EXPORT_VISIBILITY = "fileExportVisibility"; //$NON-NLS-1$

	// configurationStore element
	public static final String ATTR_ID = "id"; //$NON-NLS-1$

	// accessControl element: ATTR_NAME, the name pushtoclient.properties refers to
}
