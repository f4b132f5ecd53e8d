/*
 * Stand-in for RSE's base UI plug-in: the shell of the active workbench window.
 */
package org.eclipse.rse.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SystemBasePlugin {

	/**
	 * Asks the UI thread (waiting for it) when called from another thread; null when no window is active.
	 */
	public static Shell getActiveWorkbenchShell() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Shell[] shell = new Shell[1];
		workbench.getDisplay().syncExec(() -> {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window != null)
				shell[0] = window.getShell();
		});
		return shell[0];
	}
}
