package com.ibm.ftt.configurations.pushtoclient.dailog;

import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.file.ConfigurationFileExtensionProperties;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingElement;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.files.IHostFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks which updated configuration files to download. For the chosen group it lists each file
 * with updates with a check box; a file whose contribution selects files one by one (file export
 * visibility) gets one check box per updated host file. Checking sets the element's tobeExported
 * flag (and the configuration file's selection for export), which the download reads. With
 * grouping on and no group bound yet, a combo chooses the group among the offered ones.
 * Every updated file starts checked, so the answers are valid even if the dialog is not opened.
 */
public class PushtoclientConfirmationDialog extends TrayDialog implements IConfigurationConstants {

	private String title;
	private ISubSystem subSystem;
	private HashMap<String, HashMap<String, KeyMappingElement>> aggregatedKeyMappings;
	private LinkedHashMap<String, IHostFile[]> filesTobeDownloaded;
	private List<String> groups = new ArrayList<String>();
	private boolean groupChoice;
	private String selectedGroupId;

	private Combo groupCombo;
	private Composite filesArea;
	private List<Button> checkBoxes = new ArrayList<Button>();

	/** One updated configuration file, or one updated host file of it when file is not null. */
	private static class Update {
		KeyMappingElement element;
		ConfigurationFile file;
		String name;
	}

	public PushtoclientConfirmationDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, ISubSystem subSystem,
			HashMap<String, HashMap<String, KeyMappingElement>> aggregatedKeyMappings, String[] folderNames,
			LinkedHashMap<String, IHostFile[]> filesTobeDownloaded) {
		super(parentShell);
		setShellStyle(SWT.RESIZE | getShellStyle());
		this.title = dialogTitle;
		this.subSystem = subSystem;
		this.aggregatedKeyMappings = aggregatedKeyMappings;
		this.filesTobeDownloaded = filesTobeDownloaded;
		// only groups whose mappings were gathered can be chosen
		for (String groupId : folderNames) {
			if (aggregatedKeyMappings.containsKey(groupId)) groups.add(groupId);
		}
		boolean bound = ConfigurationUtils.isConfigurationGroupSelected(subSystem);
		groupChoice = PushtoclientPropertiesProvider.getPushtoclientProperties(subSystem).isConfigGrouped() && !bound;
		String boundGroupId = bound ? ConfigurationUtils.getConfigurationGroupId(subSystem) : null;
		if (boundGroupId != null && aggregatedKeyMappings.containsKey(boundGroupId))
			selectedGroupId = boundGroupId;
		else
			selectedGroupId = groups.size() != 0 ? groups.get(0) : ""; //$NON-NLS-1$

		// start with every updated file checked and nothing else
		for (HashMap<String, KeyMappingElement> mappings : aggregatedKeyMappings.values()) {
			for (KeyMappingElement element : mappings.values()) {
				if (element.getKeyElementType() == KeyElementType.FILE) element.setTobeExported(false);
			}
		}
		ArrayList<String> offered = new ArrayList<String>(groups);
		if (!offered.contains(selectedGroupId)) offered.add(selectedGroupId);
		for (String groupId : offered) {
			for (Update update : getUpdates(groupId)) {
				update.element.setTobeExported(true);
				if (update.file != null) update.file.setSelectedForExport(update.name, Boolean.TRUE);
			}
		}
	}

	/**
	 * The updates offered for a group: its own host files and, with group concatenation, the
	 * default group's host files, as the download takes them.
	 */
	private List<Update> getUpdates(String groupId) {
		List<Update> updates = new ArrayList<Update>();
		HashMap<String, KeyMappingElement> mappings = aggregatedKeyMappings.get(groupId);
		if (mappings == null) return updates;
		for (KeyMappingElement element : new TreeMap<String, KeyMappingElement>(mappings).values()) {
			if (element.getKeyElementType() != KeyElementType.FILE) continue;
			addUpdates(updates, element, groupId);
			if (!groupId.equals("") && ConfigurationUtils.isGroupConcatenationCapabilityEnabled()) //$NON-NLS-1$
				addUpdates(updates, element, ""); //$NON-NLS-1$
		}
		return updates;
	}

	private void addUpdates(List<Update> updates, KeyMappingElement element, String groupId) {
		IHostFile[] hostFiles = filesTobeDownloaded.get(groupId + COMBINED + element.getFileId());
		if (hostFiles == null || hostFiles.length == 0) return;
		if (!element.isFileExportVisibility()) {
			for (Update update : updates) {
				if (update.element == element) return;
			}
			Update update = new Update();
			update.element = element;
			updates.add(update);
			return;
		}
		// the selection is kept on the cached file, which the download looks up again
		ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		ConfigurationFile configFile = (ConfigurationFile) registry.findConfigurationFile(element.getFileId(), groupId, subSystem);
		if (configFile == null) {
			configFile = (ConfigurationFile) registry.getConfigurationFile(element.getFileId(), groupId, subSystem);
			ConfigurationCacheManager.setConfigurationFile(configFile);
		}
		for (IHostFile hostFile : hostFiles) {
			Update update = new Update();
			update.element = element;
			update.file = configFile;
			update.name = hostFile.getName();
			updates.add(update);
		}
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) shell.setText(title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite main = (Composite) super.createDialogArea(parent);

		Label messageLabel = new Label(main, SWT.WRAP);
		messageLabel.setText(NLS.bind(groupChoice ? ConfigurationsCoreResources.Message_Update_ConfigurationFilesWithGroup
				: ConfigurationsCoreResources.Message_Update_ConfigurationFiles, subSystem.getHostAliasName()));
		GridDataFactory.fillDefaults().grab(true, false).hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(messageLabel);

		if (groupChoice) {
			Composite groupPart = new Composite(main, SWT.NONE);
			groupPart.setLayout(new GridLayout(2, false));
			new Label(groupPart, SWT.NONE).setText(ConfigurationsCoreResources.LabelForGroupIdsDropDownList);
			groupCombo = new Combo(groupPart, SWT.READ_ONLY);
			for (String groupId : groups) {
				groupCombo.add(groupId.equals("") ? "default" : groupId); //$NON-NLS-1$ //$NON-NLS-2$
			}
			groupCombo.select(groups.indexOf(selectedGroupId));
			groupCombo.setToolTipText(ConfigurationsCoreResources.TooltipForSetIdsDropDownList);
			groupCombo.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					selectedGroupId = groups.get(groupCombo.getSelectionIndex());
					showUpdates();
					Shell shell = getShell();
					Point wanted = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					Point size = shell.getSize();
					shell.setSize(Math.max(size.x, wanted.x), Math.max(size.y, wanted.y));
				}
			});
		}

		filesArea = new Composite(main, SWT.NONE);
		filesArea.setLayout(new GridLayout(1, false));
		filesArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite buttonPart = new Composite(main, SWT.NONE);
		buttonPart.setLayout(new GridLayout(2, true));
		Button selectAll = new Button(buttonPart, SWT.PUSH);
		selectAll.setText(ConfigurationsCoreResources.ButtonSelectAll);
		selectAll.setToolTipText(ConfigurationsCoreResources.TooltipForSelectButton);
		selectAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				setAll(true);
			}
		});
		Button deselectAll = new Button(buttonPart, SWT.PUSH);
		deselectAll.setText(ConfigurationsCoreResources.ButtonDeselectall);
		deselectAll.setToolTipText(ConfigurationsCoreResources.TooltipForDeselectButton);
		deselectAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				setAll(false);
			}
		});

		showUpdates();
		return main;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, ConfigurationsCoreResources.ButtonOK, true);
		createButton(parent, IDialogConstants.CANCEL_ID, ConfigurationsCoreResources.ButtonCancel, false);
	}

	/** Shows one check box per update of the chosen group. */
	private void showUpdates() {
		for (Control control : filesArea.getChildren()) control.dispose();
		checkBoxes.clear();
		for (Update update : getUpdates(selectedGroupId)) {
			ConfigurationFileExtensionProperties properties = update.element.getExtensionProperties();
			String text = properties != null && properties.getDescription() != null ? properties.getDescription() : update.element.getFileId();
			Button checkBox = new Button(filesArea, SWT.CHECK);
			checkBox.setText(update.file == null ? text : text + " - " + update.name); //$NON-NLS-1$
			checkBox.setData(update);
			checkBox.setSelection(update.file == null ? update.element.isTobeExported() : update.file.isSelectedForExport(update.name));
			checkBox.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					apply();
				}
			});
			checkBoxes.add(checkBox);
		}
		filesArea.getParent().layout(true, true);
	}

	private void setAll(boolean selected) {
		for (Button checkBox : checkBoxes) checkBox.setSelection(selected);
		apply();
	}

	/** Copies the check boxes into the elements and the files' selection for export. */
	private void apply() {
		for (Button checkBox : checkBoxes) {
			Update update = (Update) checkBox.getData();
			if (update.file != null) {
				update.file.setSelectedForExport(update.name, checkBox.getSelection());
				update.element.setTobeExported(false);
			}
		}
		for (Button checkBox : checkBoxes) {
			Update update = (Update) checkBox.getData();
			if (update.file == null)
				update.element.setTobeExported(checkBox.getSelection());
			else if (checkBox.getSelection())
				update.element.setTobeExported(true);
		}
	}

	public String getSelectedGroupId() {
		return selectedGroupId;
	}

	/** The mappings of the chosen group; its elements carry the choices as tobeExported. */
	public HashMap<String, KeyMappingElement> getKeyMappings() {
		return aggregatedKeyMappings.get(selectedGroupId);
	}

	/** True when at least one update of the chosen group is checked. */
	public boolean isSomeSelected() {
		for (Update update : getUpdates(selectedGroupId)) {
			if (update.element.isTobeExported()) return true;
		}
		return false;
	}

	/** True when some file of the chosen group is to be downloaded (imported). */
	public boolean isSomeImported() {
		return isSomeSelected();
	}
}
