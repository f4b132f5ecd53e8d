/*
 * Holds one entry of a host listing as plain fields set after construction. The entry is a file
 * unless setIsFile(false) is called. A group can carry a description, which stays null until it is
 * set. The absolute path is rebuilt on each call from the parent path and the name.
 */
package com.ibm.ftt.configurations.store;

import org.eclipse.rse.services.files.IHostFile;

/**
 * A file, folder or configuration group reported by the host. A group carries its description.
 */
public class ConfigurationHostFile implements IHostFile {

	private String parentPath;
	private String name;
	private long modifiedDate;
	private long size;
	private boolean isHidden;
	private boolean canWrite;
	private boolean canRead;
	/**
	 * Defaults to true, so only folders and groups need setIsFile(false).
	 */
	private boolean isFile = true;
	private String description;

	public ConfigurationHostFile(String parentPath, String name) {
		this.parentPath = parentPath;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getParentPath() {
		return parentPath;
	}

	/**
	 * The parent path and the name joined with one "/".
	 */
	public String getAbsolutePath() {
		// With parentPath "/a" and name "b" the result is "/a/b", and with "/a/" it is also
		// "/a/b". A null or empty parent gives "b".
		if (parentPath == null || parentPath.length() == 0)
			return name;
		if (parentPath.endsWith("/")) //$NON-NLS-1$
			return parentPath + name;
		return parentPath + "/" + name; //$NON-NLS-1$
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setIsHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public void setCanWrite(boolean canWrite) {
		this.canWrite = canWrite;
	}

	public boolean canRead() {
		return canRead;
	}

	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}

	public void setIsFile(boolean isFile) {
		this.isFile = isFile;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
