/*
 * Stand-in for RSE's core registry: looks up system types by id.
 */
package org.eclipse.rse.core;

public interface IRSECoreRegistry {

	public IRSESystemType getSystemTypeById(String systemTypeId);
}
