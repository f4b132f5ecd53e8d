package com.ibm.ftt.configurations.file;

import com.ibm.ftt.configurations.extensionpoints.IConfigurationFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.eclipse.core.resources.mapping.ResourceTraversal;

/**
 * One configuration file made of the files of several groups: its contents are those of the
 * files in the order they were added, the default group's first, then the bound group's.
 */
public class ConcatenatedConfigurationFiles extends ConfigurationFile {

	private LinkedHashMap<String, IConfigurationFile> configFiles = new LinkedHashMap<String, IConfigurationFile>();

	public ConcatenatedConfigurationFiles(String fileId) {
		setFileId(fileId);
	}

	public void addConfigurationFile(String groupId, IConfigurationFile configFile) {
		configFiles.put(groupId, configFile);
	}

	@Override
	public ResourceTraversal[] getContents() {
		ArrayList<ResourceTraversal> traversals = new ArrayList<ResourceTraversal>();
		for (IConfigurationFile configFile : configFiles.values()) {
			// a group whose local path cannot be resolved is added as null
			if (configFile != null && configFile.getContents() != null)
				Collections.addAll(traversals, configFile.getContents());
		}
		return traversals.toArray(new ResourceTraversal[traversals.size()]);
	}
}
