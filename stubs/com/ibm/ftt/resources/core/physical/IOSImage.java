/*
 * Stand-in for the host product's operating system image: one per RSE host, named by the host's alias name,
 * implemented by the host's file subsystem.
 */
package com.ibm.ftt.resources.core.physical;

public interface IOSImage {

	public String getName();

	public Object getSystemImplementation();
}
