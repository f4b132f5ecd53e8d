package com.ibm.ftt.configurations.export.wizards;

import com.ibm.ftt.configurations.core.IConfigurationConstants.MessageType;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Export of configuration files to the host: shows the outcome to the user.
 */
public class ExportWizard {

	/**
	 * Opens a message dialog on the UI thread and returns when it is closed.
	 */
	public static void displayMessage(final String title, final String message, final MessageType type) {
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				if (type == MessageType.Error)
					MessageDialog.openError(display.getActiveShell(), title, message);
				else
					MessageDialog.openInformation(display.getActiveShell(), title, message);
			}
		});
	}
}
