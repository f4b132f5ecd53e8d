/*
 * Stand-in for RSE's UI message texts: the ones the code uses.
 */
package org.eclipse.rse.internal.ui;

public class SystemResources {

	public static String SystemExportConnectionAction_UnexpectedException = "An unexpected error occurred."; //$NON-NLS-1$
}
