/*
 * Stand-in for RSE's remote file description: the members the code reads.
 */
package org.eclipse.rse.services.files;

public interface IHostFile {

	public String getName();

	public String getParentPath();

	public String getAbsolutePath();

	public long getModifiedDate();
}
