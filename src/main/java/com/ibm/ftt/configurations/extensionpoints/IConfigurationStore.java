package com.ibm.ftt.configurations.extensionpoints;

import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.IPath;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IHostFile;

/**
 * A place configuration files are read from and written to. The registry keeps one instance per
 * contributed store id and asks it for the instance serving a sub system.
 */
public interface IConfigurationStore {

	public IConfigurationStore getInstance(String storeId, ISubSystem subSystem);

	public IHostFile[] getFileList(String fileId, String filePath);

	public long getTime(String fileId, String configPath);

	public ResourceTraversal[] getFileContents(IConfigurationFile configurationFile, IPath configFilePath, String encoding);

	public void uploadFile(String localPath, String fileName, String remotePath, String encoding) throws SystemMessageException;

	public void uploadMultiple(String localPath, String remotePath, String[] fileNames, String encoding) throws SystemMessageException;

	public void setFilePermission(String remotePath, String fileNames, String filePermission);
}
