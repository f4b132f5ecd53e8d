/*
 * Keeps a "do not show again" choice across runs. When showNoMore is set, the check box starts
 * from the state remembered under dialogKey. Whichever button is pressed, the box's state is
 * stored back under that key before the dialog closes.
 */
package com.ibm.ftt.configurations.pushtoclient.dailog;

import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A message dialog that may offer a "do not show again" check box. Its state is remembered
 * under dialogKey (ConfigurationUtils.setNoMoreDialog), which callers test with isNoMoreDialog
 * before opening the dialog.
 */
public class PushtoclientMessageConfirmationDialog extends MessageDialog {

	private String dialogKey;
	private boolean showNoMore;
	/**
	 * Stays null when showNoMore is false, because no box is created then, so buttonPressed stores
	 * nothing.
	 */
	private Button noMoreButton;

	public PushtoclientMessageConfirmationDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
			String dialogKey, boolean showNoMore) {
		// MessageDialog takes the default index before the labels, the reverse of this
		// constructor's parameter order.
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, defaultIndex, dialogButtonLabels);
		this.dialogKey = dialogKey;
		this.showNoMore = showNoMore;
	}

	protected Control createCustomArea(Composite parent) {
		// Returning null leaves the dialog with no custom area.
		if (!showNoMore) return null;
		noMoreButton = new Button(parent, SWT.CHECK);
		noMoreButton.setText(ConfigurationsCoreResources.Message_DoNotShowAgain);
		noMoreButton.setSelection(ConfigurationUtils.isNoMoreDialog(dialogKey));
		return noMoreButton;
	}

	protected void buttonPressed(int buttonId) {
		// Stored for every button, including Cancel, so unticking the box and cancelling still
		// clears the remembered choice.
		if (noMoreButton != null)
			ConfigurationUtils.setNoMoreDialog(dialogKey, noMoreButton.getSelection());
		super.buttonPressed(buttonId);
	}
}
