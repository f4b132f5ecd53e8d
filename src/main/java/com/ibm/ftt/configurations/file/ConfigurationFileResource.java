/*
 * Treats the resource's full path as an absolute path on the local disk, and each override answers
 * from a java.io.File built on that path rather than from the workspace tree. Existence counts
 * only regular files, and the time stamp, contents and deletion all follow from that. A failing
 * disk operation is raised as a ResourceException with a local-failure status.
 */
package com.ibm.ftt.configurations.file;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A workspace file handle for a file of the local file system named by its absolute path, which
 * need not lie in the workspace tree. Existence, location, time stamps, contents, deletion and
 * visiting work directly on that file.
 */
public class ConfigurationFileResource extends File {

	public ConfigurationFileResource(IPath path, Workspace workspace) {
		super(path, workspace);
	}

	/**
	 * Each call builds a new java.io.File, so every answer reflects the disk at the time of the
	 * call.
	 */
	private java.io.File getFile() {
		return getFullPath().toFile();
	}

	@Override
	public boolean exists() {
		// A directory at this path counts as absent, because isFile is true only for regular
		// files.
		return getFile().isFile();
	}

	@Override
	public IPath getLocation() {
		// No workspace root is prefixed, so the location and the full path are the same path.
		return getFullPath();
	}

	@Override
	public URI getLocationURI() {
		return getFile().toURI();
	}

	@Override
	public long getLocalTimeStamp() {
		// Gives NULL_STAMP rather than the 0 that lastModified returns for a missing file.
		return exists() ? getFile().lastModified() : NULL_STAMP;
	}

	@Override
	public long setLocalTimeStamp(long value) throws CoreException {
		if (!getFile().setLastModified(value))
			throw new ResourceException(IResourceStatus.FAILED_WRITE_LOCAL, getFullPath(), "Cannot set the time stamp of " + getFullPath().toOSString(), null); //$NON-NLS-1$
		// Reads the stamp back, so the caller gets what the file system stored, which can be
		// coarser than value.
		return getLocalTimeStamp();
	}

	@Override
	public InputStream getContents(boolean force) throws CoreException {
		try {
			// force is not used, and the caller must close the returned stream.
			return new FileInputStream(getFile());
		} catch (FileNotFoundException e) {
			throw new ResourceException(IResourceStatus.RESOURCE_NOT_FOUND, getFullPath(), e.getMessage(), e);
		}
	}

	@Override
	public void delete(int updateFlags, IProgressMonitor monitor) throws CoreException {
		// Fails only when the delete fails and the file is still there, so deleting an absent file
		// passes silently.
		if (!getFile().delete() && getFile().exists())
			throw new ResourceException(IResourceStatus.FAILED_DELETE_LOCAL, getFullPath(), "Cannot delete " + getFullPath().toOSString(), null); //$NON-NLS-1$
	}

	@Override
	public void accept(IResourceVisitor visitor, int depth, int memberFlags) throws CoreException {
		// Visits only this resource, whatever depth and memberFlags are.
		visitor.visit(this);
	}
}
