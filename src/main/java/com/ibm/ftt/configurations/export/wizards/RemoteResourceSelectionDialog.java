/*
 * Shows one remote folder at a time. refresh asks the host for the subfolders of currentPath and
 * relists them, sorted, after a going-up entry. open changes currentPath and calls refresh again,
 * so the list's indexes always match: 0 is going up, and index i is the name at item i. The
 * listing goes over the DStore connection of the element's sub system, and only while that sub
 * system is connected. Otherwise a status line shows why the list is empty. The element itself is
 * changed only when OK is pressed.
 */
package com.ibm.ftt.configurations.export.wizards;

import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.store.ConfigurationHostFile;
import com.ibm.ftt.configurations.store.DStoreCommandService;
import com.ibm.ftt.configurations.store.USSResponse;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingElement;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.rse.connectorservice.dstore.DStoreConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Browses the folders of the key mapping element's host, starting at its container path. A
 * double click (or Enter) on a folder goes into it, on the first entry (LabelForGoingUp) goes up.
 * OK sets the element's container path to the selected folder, or to the folder shown when none
 * is selected.
 */
public class RemoteResourceSelectionDialog extends TrayDialog {

	private KeyMappingElement mappingElement;
	/**
	 * Kept in portable form without a trailing separator, so appending a name adds exactly one
	 * separator.
	 */
	private String currentPath;
	private Text pathText;
	private List folderList;
	private Label statusLabel;

	public RemoteResourceSelectionDialog(Shell shell, KeyMappingElement mappingElement) {
		super(shell);
		setShellStyle(SWT.RESIZE | getShellStyle());
		this.mappingElement = mappingElement;
		// For example, "/u/user/conf/" becomes "/u/user/conf".
		this.currentPath = new Path(mappingElement.getContainerAbsolutePath()).removeTrailingSeparator().toPortableString();
	}

	/**
	 * Two columns: the path text and the refresh button share the first row, and the other widgets
	 * span both columns.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite main = (Composite) super.createDialogArea(parent);
		((GridLayout) main.getLayout()).numColumns = 2;

		Label label = new Label(main, SWT.NONE);
		label.setText(ConfigurationsCoreResources.LabelForRemotePath);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		pathText = new Text(main, SWT.BORDER | SWT.READ_ONLY);
		pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button refreshButton = new Button(main, SWT.PUSH);
		refreshButton.setText(ConfigurationsCoreResources.ButtonRefresh);
		refreshButton.setToolTipText(ConfigurationsCoreResources.TooltipForRefreshButton);
		refreshButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				refresh();
			}
		});

		folderList = new List(main, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.widthHint = convertHorizontalDLUsToPixels(250);
		data.heightHint = convertHeightInCharsToPixels(15);
		folderList.setLayoutData(data);
		// DefaultSelection comes from a double click or Enter on an item.
		folderList.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				open(folderList.getSelectionIndex());
			}
		});

		statusLabel = new Label(main, SWT.WRAP);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		// Fills the list as soon as the dialog is built, so a disconnected sub system shows its
		// message at once.
		refresh();
		return main;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, ConfigurationsCoreResources.ButtonOK, true);
		createButton(parent, IDialogConstants.CANCEL_ID, ConfigurationsCoreResources.ButtonCancel, false);
	}

	/** Lists the folders of the current path, after the entry for going up. */
	private void refresh() {
		pathText.setText(currentPath);
		// Entry 0 is the going-up label, which open and okPressed tell apart by index.
		folderList.removeAll();
		folderList.add(ConfigurationsCoreResources.LabelForGoingUp);
		statusLabel.setText(""); //$NON-NLS-1$
		ISubSystem subSystem = mappingElement.getKeyMappingConfigurationFile().getSubSystem();
		USSResponse response = null;
		// With no connection the response stays null, which selects the no-connection message
		// below.
		if (subSystem.isConnected())
			response = DStoreCommandService.sendListFoldersCommand(((DStoreConnectorService) subSystem.getConnectorService()).getDataStore(), currentPath, "*"); //$NON-NLS-1$
		if (response == null || !response.isSuccess()) {
			String message = response == null ? ConfigurationsCoreResources.Message_NoActiveConnection : response.getMessageText();
			// A failed response without text leaves the status line empty.
			if (message != null) statusLabel.setText(message);
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (ConfigurationHostFile folder : response.getHostFileList()) names.add(folder.getName());
		// Natural String order, so upper-case names sort before lower-case ones.
		Collections.sort(names);
		for (String name : names) folderList.add(name);
	}

	private void open(int index) {
		// -1 when no item is selected; nothing changes.
		if (index < 0) return;
		// Goes up one segment, for example from "/u/user/conf" to "/u/user"; at "/" there is no
		// segment left, so the path stays "/".
		if (index == 0)
			currentPath = new Path(currentPath).removeLastSegments(1).removeTrailingSeparator().toPortableString();
		else
			currentPath = new Path(currentPath).append(folderList.getItem(index)).toPortableString();
		refresh();
	}

	protected void okPressed() {
		int index = folderList.getSelectionIndex();
		// Any index above 0 is a folder entry. The going-up entry or no selection (0 or -1) keeps
		// the folder shown.
		if (index > 0)
			mappingElement.setContainerPath(new Path(currentPath).append(folderList.getItem(index)).toPortableString());
		else
			mappingElement.setContainerPath(currentPath);
		// Closes the dialog with the OK return code after the element has been updated.
		super.okPressed();
	}
}
