/*
 * Stand-in for the host product's project extensions plug-in: whether projects handle the configuration
 * files, a setting (system property com.ibm.ftt.project.extensions.projectsHandled, default false).
 */
package com.ibm.ftt.project.extensions;

public class Activator {

	public static boolean areProjectsHandled() {
		return Boolean.getBoolean("com.ibm.ftt.project.extensions.projectsHandled"); //$NON-NLS-1$
	}
}
