package com.ibm.ftt.configurations.store.keymapping;

import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.file.ConfigurationFile;

import java.util.HashMap;

/**
 * Builds key mapping tables: the defaults used when no keymapping.xml exists, and a group's table
 * concatenated with the default group's.
 */
public class KeyMappingUtils implements IConfigurationConstants {

	/**
	 * Maps every contributed configuration file to its default location: the configuration folder
	 * (or the group's folder) joined with the contribution's container path. Global configuration
	 * files are mapped on the primary system only.
	 */
	public static HashMap<String, KeyMappingElement> createNewKeyMappings(KeyMappingConfigurationFile configFile, boolean isPrimarySystem) {
		HashMap<String, KeyMappingElement> keyMappings = new HashMap<String, KeyMappingElement>(20);
		KeyMappingElement root = createRoot(configFile, keyMappings);
		ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		for (String fileId : ConfigurationUtils.getConfigurationFileIds()) {
			ConfigurationFile file = (ConfigurationFile) registry.getConfigurationFile(fileId, "", configFile.getSubSystem()); //$NON-NLS-1$
			if (file == null || (file.isGlobalConfigurationFile() && !isPrimarySystem)) continue;
			KeyMappingElement element = new KeyMappingElement(ElementLevel.FILE, root, KeyElementType.FILE);
			element.setFileId(fileId);
			element.setKeyMappingConfigurationFile(configFile);
			element.setContainerPath(element.getContainerAbsolutePath());
			root.addChildElement(element);
			keyMappings.put(fileId, element);
		}
		return keyMappings;
	}

	/**
	 * Returns a new table holding the default mappings with the group's mappings put over them;
	 * its "Root" lists every file element of the result.
	 */
	public static HashMap<String, KeyMappingElement> addKeyMappings(KeyMappingConfigurationFile configFile,
			HashMap<String, KeyMappingElement> keyMappings, HashMap<String, KeyMappingElement> defaultKeyMappings) {
		HashMap<String, KeyMappingElement> merged = new HashMap<String, KeyMappingElement>(defaultKeyMappings);
		merged.putAll(keyMappings);
		KeyMappingElement root = createRoot(configFile, merged);
		for (KeyMappingElement element : merged.values()) {
			if (element.getKeyElementType() == KeyElementType.FILE)
				root.addChildElement(element);
		}
		return merged;
	}

	public static String getGroupDescription(KeyMappingConfigurationFile configFile) {
		return configFile.getGroupDescription();
	}

	private static KeyMappingElement createRoot(KeyMappingConfigurationFile configFile, HashMap<String, KeyMappingElement> keyMappings) {
		KeyMappingElement root = new KeyMappingElement(ElementLevel.ROOT, null, KeyElementType.ROOT);
		root.setFileId(ROOT_ELEMENT);
		root.setKeyMappingConfigurationFile(configFile);
		keyMappings.put(ROOT_ELEMENT, root);
		return root;
	}
}
