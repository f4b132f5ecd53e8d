/*
 * Edits the export properties (container path, file mask and encoding) of the leaf key mapping
 * elements in a map keyed by file id. createDialogArea walks the element tree from the "Root"
 * entry to build a read-only combo of leaf descriptions, with a parallel array of file ids. It
 * then fills the fields from the element at selectedIndex. Picking another file writes the fields
 * into the element shown until then and reloads them through refresh, and OK writes the current
 * one. The elements are changed in place in the map passed to the constructor.
 */
package com.ibm.ftt.configurations.export.wizards;

import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.rse.ui.SystemWidgetHelpers;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ConfigurationPropertiesEditDialog extends TrayDialog implements Listener, IConfigurationConstants{
	
	public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07," //$NON-NLS-1$
	+ " Copyright IBM Corp. 2007 All rights reserved." //$NON-NLS-1$
	+ "  US Government Users Restricted Rights - Use, duplication or disclosure" //$NON-NLS-1$
	+ " restricted by GSA ADP Schedule Contract with IBM Corp.";  //$NON-NLS-1$


	/**
	 * Looked up by each leaf's file id and by "Root"; each lookup is dereferenced at once, so a
	 * missing key fails with a NullPointerException.
	 */
	HashMap<String, KeyMappingElement> keyMappings;
	/**
	 * Parallel to configurationFileNameList and to the combo items: index i in all three refers to
	 * the same leaf.
	 */
	String[] configurationFileIdList;
	String[] configurationFileNameList;
	/**
	 * Index into the two arrays; it stays 0, the first leaf, when no leaf reports itself selected.
	 */
	private int selectedIndex = 0;
	
	Combo configurationFileSelection;
	Combo encodingSelection;
	Button browseRemotePath;
	Text remotePathText;
	Text remoteFileMask;


	/**
	 * Constructor of the dialog. The <code>shell</code> is the parent shell. The <code>setMap</code> holds
	 * the key mapping elements whose export properties are edited by this dialog.
	 * 
	 * @param shell
	 * @param setMap
	 */
	protected ConfigurationPropertiesEditDialog(Shell shell, HashMap<String, KeyMappingElement> setMap) {
		super(shell);
		// Adds resizing to whatever style the parent dialog already uses.
		setShellStyle(SWT.RESIZE | getShellStyle());
		keyMappings = setMap;
	}
	
	protected Point getInitialSize(){
		Point pt = super.getInitialSize();
		// Widens narrow dialogs only, leaving the height alone: a natural width of 420 becomes
		// 660, while 500 or more is kept as is.
		if (pt.x < 500)
			return new Point(pt.x + 240, pt.y);
		return pt;
	}
	
	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {

		// create composite
		Composite main = new Composite(parent, SWT.NONE); 
		// Margins and spacing come from dialog units, so they scale with the dialog font.
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth= convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);       
		main.setLayout(layout);
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(main);
		
		// Top row of two columns: the label, then the file combo.
		Composite c = new Composite(main, SWT.NONE);
		c.setFont(parent.getFont());
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		c.setLayout(gridLayout);
		GridData gd2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		c.setLayoutData(gd2);
		SystemWidgetHelpers.createLabel(c, ConfigurationsCoreResources.LabelForConfigurationColumn + ":  "); //$NON-NLS-1$
		configurationFileSelection = new Combo(c, SWT.SINGLE | SWT.READ_ONLY);
		ArrayList<String> listName = new ArrayList<String>();
		ArrayList<String> listId = new ArrayList<String>();
		// Must run before select(selectedIndex), because it sets selectedIndex to the index of the
		// selected leaf.
		setConfigurationFileList(keyMappings.get("Root"), listName, listId); //$NON-NLS-1$
		// The list is never empty once Root exists: a childless Root lists itself, and any other
		// branch leads down to at least one leaf, so selectedIndex 0 is always valid.
		configurationFileIdList  = listId.toArray(new String[listId.size()]);
		configurationFileNameList  = listName.toArray(new String[listName.size()]);		
		configurationFileSelection.setItems(configurationFileNameList);
		configurationFileSelection.select(selectedIndex);
		configurationFileSelection.setToolTipText(ConfigurationsCoreResources.TooltipForEditConfiguration);
		configurationFileSelection.addListener(SWT.Selection, this);
		Group g = new Group(main, SWT.NONE);
		g.setText(ConfigurationsCoreResources.LabelForExportProperties);
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 1;
		g.setLayout(groupLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		g.setLayoutData(gd);
		
		c = new Composite(g, SWT.NONE);
		c.setFont(parent.getFont());
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;
		c.setLayout(gridLayout);
		GridData gd3 = new GridData(GridData.FILL_BOTH);
		c.setLayoutData(gd3);
		
		// Remote Path
		SystemWidgetHelpers.createLabel(c, ConfigurationsCoreResources.LabelForExportPathColumn + ":  "); //$NON-NLS-1$
		remotePathText = SystemWidgetHelpers.createTextField(c, this);
		// Shows the absolute container path, while updateMappingElement and browseRemotePath store
		// the text through setContainerPath.
		remotePathText.setText(keyMappings.get(configurationFileIdList[selectedIndex]).getContainerAbsolutePath());
		browseRemotePath = SystemWidgetHelpers.createPushButton(c, ConfigurationsCoreResources.ButtonBrowse, this, ConfigurationsCoreResources.TooltipForBrowseButton);
		((GridData)browseRemotePath.getLayoutData()).grabExcessHorizontalSpace = false;
		
		// file mask
		SystemWidgetHelpers.createLabel(c, ConfigurationsCoreResources.LableForFileMaskColumn + ":  "); //$NON-NLS-1$
		remoteFileMask = SystemWidgetHelpers.createTextField(c, this);
		// SWT Text rejects a null string, so an unset mask leaves the field empty.
		if (keyMappings.get(configurationFileIdList[selectedIndex]).getFileMask() != null)
			remoteFileMask.setText(keyMappings.get(configurationFileIdList[selectedIndex]).getFileMask());
		
		// invisible placeholder keeping the three-column layout aligned
		Button b = SystemWidgetHelpers.createPushButton(c, ConfigurationsCoreResources.ButtonBrowse, this, " "); //$NON-NLS-1$
		((GridData)b.getLayoutData()).grabExcessHorizontalSpace = false;
		// Hidden, but it still takes up its grid cell, which keeps the encoding row in line with
		// the rows above.
		b.setVisible(false);

		// Encoding
		SystemWidgetHelpers.createLabel(c, ConfigurationsCoreResources.LabelForEncodingColumn + ":  "); //$NON-NLS-1$
		// DROP_DOWN without READ_ONLY is editable, so a user can type an encoding other than the
		// two offered, and setText can show any stored value.
		encodingSelection = new Combo(c, SWT.DROP_DOWN);
		String[] encodings = {"UTF-8", "IBM-1047"}; //$NON-NLS-1$ //$NON-NLS-2$
		encodingSelection.setItems(encodings);
		encodingSelection.setText(keyMappings.get(configurationFileIdList[selectedIndex]).getEncoding());
		encodingSelection.setToolTipText(ConfigurationsCoreResources.TooltipForSelectEncoding);
		encodingSelection.addListener(SWT.Selection, this);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.etools.zoside.infopop.excf0003"); //$NON-NLS-1$
		return main;
	}


	private void setConfigurationFileList(KeyMappingElement element,
			ArrayList<String> listName, ArrayList<String> listId) {
		
		// Recursion ends at elements with no children; each leaf adds one name and one id at the
		// same index.
		ArrayList<KeyMappingElement> children = element.getChild();
		// Only leaves are listed; inner nodes are just walked depth first. A Root with no children
		// is listed itself. If several leaves are selected, the last one visited wins, because
		// each overwrites selectedIndex with the index it is about to take.
		if (children.size() == 0){
			if (element.isSelected())
				selectedIndex = listId.size();
			listName.add(element.getExtensionProperties()
					.getDescription());
			listId.add(element.getFileId());
			return;
		}
		Iterator<KeyMappingElement> childIterator = children.iterator();
		while (childIterator.hasNext()) {
			KeyMappingElement e = childIterator.next();
			setConfigurationFileList(e, listName, listId);
		}
		
	}


	/**
	 * Only the file combo and the browse button are acted on; other widgets that share this
	 * listener, such as the encoding combo, fall through both tests.
	 */
	public void handleEvent(Event event) {
		if (event.widget == configurationFileSelection){
    		// Save the fields into the previous element before selectedIndex moves. Swapping these
    		// two lines would write the old values onto the newly chosen file.
    		updateMappingElement();
    		selectedIndex = configurationFileSelection.getSelectionIndex();
    		refresh();			
		}
		if (event.widget == browseRemotePath){
			browseRemotePath();
		}
	}	
	
	/**
	 * Reloads all three fields from the element at the current selectedIndex. A null mask is shown
	 * as an empty string, while the path and encoding are passed to setText unchanged.
	 */
	public void refresh(){
		remotePathText.setText(keyMappings.get(configurationFileIdList[selectedIndex]).getContainerAbsolutePath());
		String fileMask = keyMappings.get(configurationFileIdList[selectedIndex]).getFileMask();
		remoteFileMask.setText(fileMask != null ? fileMask : ""); //$NON-NLS-1$
		encodingSelection.setText(keyMappings.get(configurationFileIdList[selectedIndex]).getEncoding());
	}
	
	/**
	 * The typed path is stored in the element first, so the selection dialog starts from it. If
	 * that dialog is cancelled, the element keeps the typed text and the field is left unchanged.
	 */
	public void browseRemotePath(){
		String fileId = configurationFileIdList[selectedIndex];
		KeyMappingElement mappingElement = keyMappings.get(fileId);
		mappingElement.setContainerPath(remotePathText.getText());
		RemoteResourceSelectionDialog remotePathDialog = new RemoteResourceSelectionDialog(Display.getCurrent().getActiveShell(), mappingElement);
		remotePathDialog.create();
		remotePathDialog.getShell().setText(ConfigurationsCoreResources.BrowsePathDialogTitle);
		if(remotePathDialog.open() == org.eclipse.jface.window.Window.OK){
			// A null path after OK leaves the field as it was rather than passing null to setText.
			if (mappingElement.getContainerPath() != null)
			remotePathText.setText(mappingElement.getContainerPath());
		}
		
	}
	
	/**
	 * Copies all three widgets into the element at selectedIndex; an empty field is stored as an
	 * empty string, not null.
	 */
	public void updateMappingElement(){
		String fileId = configurationFileIdList[selectedIndex];
		KeyMappingElement mappingElement = keyMappings.get(fileId);
		mappingElement.setContainerPath(remotePathText.getText());
		mappingElement.setFileMask(remoteFileMask.getText());
		mappingElement.setEncoding(encodingSelection.getText());
	}
	
	/**
	 * The widgets are read before super.okPressed closes the dialog, because the widgets can't be
	 * read once it is closed.
	 */
	protected void okPressed(){
		updateMappingElement();
		super.okPressed();
	}
	
}
