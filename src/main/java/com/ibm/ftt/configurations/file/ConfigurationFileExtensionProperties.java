/*
 * Holds the attributes of one configurationFile contribution as plain values, each stored exactly
 * as its setter receives it, with no check or conversion. classId, fileId and groupId can only be
 * set. The other fields can be both set and read back. The three flags are false until their
 * setters are called.
 */
package com.ibm.ftt.configurations.file;

/**
 * The attributes of a configurationFile contribution.
 */
public class ConfigurationFileExtensionProperties {

	private String classId;
	private String description;
	private String fileId;
	private String containerPath;
	private String localPath;
	/**
	 * Kept as given, including null; its syntax is not checked here.
	 */
	private String fileMask;
	private String storeId;
	private String encoding;
	private String groupId;
	private String scope;
	/**
	 * Java's default false stands until setExportEnabled is called; the same holds for the two
	 * flags below.
	 */
	private boolean exportEnabled;
	private boolean updateNotified;
	private boolean fileExportVisibility;

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getContainerPath() {
		return containerPath;
	}

	public void setContainerPath(String containerPath) {
		this.containerPath = containerPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getFileMask() {
		return fileMask;
	}

	public void setFileMask(String fileMask) {
		this.fileMask = fileMask;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public boolean isExportEnabled() {
		return exportEnabled;
	}

	public void setExportEnabled(boolean exportEnabled) {
		this.exportEnabled = exportEnabled;
	}

	public boolean isUpdateNotified() {
		return updateNotified;
	}

	public void setUpdateNotified(boolean updateNotified) {
		this.updateNotified = updateNotified;
	}

	public boolean isFileExportVisibility() {
		return fileExportVisibility;
	}

	public void setFileExportVisibility(boolean fileExportVisibility) {
		this.fileExportVisibility = fileExportVisibility;
	}
}
