package com.ibm.ftt.configurations.extensionpoints;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.rse.core.subsystems.ISubSystem;

/**
 * Holds the configuration files, stores and access controls contributed through this bundle's
 * extension points. Configuration files are kept by file id, stores by store id and access
 * controls by upper-cased name.
 */
public class ConfigurationClassRegistry implements IConfigurationRegistryConstants {

	private static ConfigurationClassRegistry registry = null;

	private HashMap<String, IRegistryConfigurationFile> configurationFiles = new HashMap<String, IRegistryConfigurationFile>();
	private HashMap<String, IConfigurationStore> stores = new HashMap<String, IConfigurationStore>();
	private HashMap<String, IConfigurationAccessControl> accessControls = new HashMap<String, IConfigurationAccessControl>();

	public static synchronized ConfigurationClassRegistry getConfigurationClassRegistry() {
		if (registry == null) {
			registry = new ConfigurationClassRegistry();
			registry.load();
		}
		return registry;
	}

	private void load() {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		for (IConfigurationElement element : extensionRegistry.getConfigurationElementsFor(EXTENSION_POINT_CONFIGURATION_FILES)) {
			Object file = create(element);
			if (file != null)
				configurationFiles.put(element.getAttribute(ATTR_CONFIGURATION_FILE_ID), (IRegistryConfigurationFile) file);
		}
		for (IConfigurationElement element : extensionRegistry.getConfigurationElementsFor(EXTENSION_POINT_CONFIGURATION_STORES)) {
			Object store = create(element);
			if (store != null)
				stores.put(element.getAttribute(ATTR_ID), (IConfigurationStore) store);
		}
		for (IConfigurationElement element : extensionRegistry.getConfigurationElementsFor(EXTENSION_POINT_ACCESS_CONTROLS)) {
			Object accessControl = create(element);
			if (accessControl != null) {
				String name = element.getAttribute(ATTR_NAME);
				((IConfigurationAccessControl) accessControl).setAccessProviderId(name);
				accessControls.put(name.toUpperCase(), (IConfigurationAccessControl) accessControl);
			}
		}
	}

	private Object create(IConfigurationElement element) {
		try {
			return element.createExecutableExtension(ATTR_CLASS);
		} catch (Throwable e) {
			LogUtil.log(IStatus.ERROR, "Cannot create " + element.getAttribute(ATTR_CLASS) + " contributed by " + element.getContributor().getName(), "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		}
	}

	/**
	 * The contributed configuration files, keyed by file id.
	 */
	public HashMap<String, IRegistryConfigurationFile> getConfigurationFileClass() {
		return configurationFiles;
	}

	/**
	 * The cached configuration file of the group and system, else a new instance from the
	 * contribution of the file id; null when the file id is not contributed.
	 */
	public IConfigurationFile getConfigurationFile(String fileId, String groupId, ISubSystem subSystem) {
		IConfigurationFile configFile = findConfigurationFile(fileId, groupId, subSystem);
		if (configFile != null)
			return configFile;
		IRegistryConfigurationFile contribution = configurationFiles.get(fileId);
		if (contribution == null)
			return null;
		return contribution.getInstance(fileId, groupId, subSystem);
	}

	public IConfigurationFile getConfigurationFile(String fileId, String groupId, String systemName) {
		IConfigurationFile configFile = findConfigurationFile(fileId, groupId, systemName);
		if (configFile != null)
			return configFile;
		IRegistryConfigurationFile contribution = configurationFiles.get(fileId);
		if (contribution == null)
			return null;
		return contribution.getInstance(fileId, groupId, systemName);
	}

	/**
	 * Only the cached configuration file of the group and system, or null.
	 */
	public IConfigurationFile findConfigurationFile(String fileId, String groupId, ISubSystem subSystem) {
		if (subSystem == null)
			return null;
		return findConfigurationFile(fileId, groupId, subSystem.getHostAliasName());
	}

	public IConfigurationFile findConfigurationFile(String fileId, String groupId, String systemName) {
		return ConfigurationCacheManager.getConfigurationFile(fileId, groupId, systemName);
	}

	/**
	 * The instance of the store serving the sub system; null when the store id is not contributed.
	 */
	public IConfigurationStore getStore(String storeId, ISubSystem subSystem) {
		IConfigurationStore store = stores.get(storeId);
		if (store == null)
			return null;
		return store.getInstance(storeId, subSystem);
	}

	/**
	 * The access control contributed under the name, compared without case; null when none is.
	 */
	public IConfigurationAccessControl getConfigurationAccessControl(String name) {
		if (name == null)
			return null;
		return accessControls.get(name.toUpperCase());
	}
}
