/*
 * Stand-in for RSE's system type: identified by its id (for example "com.ibm.etools.zos.system").
 */
package org.eclipse.rse.core;

public interface IRSESystemType {

	public String getId();
}
