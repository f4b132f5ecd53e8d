/*
 * Stand-in for RSE's system profile: the profile a host belongs to (the code only passes it on).
 */
package org.eclipse.rse.core.model;

public interface ISystemProfile {
}
