/*
 * Drives ConfigurationPropertiesEditDialog through SWT widgets on a real display. keyMappings
 * prepares a connected test host whose keymapping.xml maps a settings element and a profile
 * element. open shows the dialog with a chain of timer steps, and each step finds widgets by type
 * and position and fires events on them. A step that throws records the failure and closes the
 * open dialogs so the blocking open returns; open then rethrows the failure on the test thread.
 * Each test collects what the widgets showed, then checks the elements the dialog left in the map.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.export.wizards.ConfigurationPropertiesEditDialog;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingElement;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingManager;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * The export properties of the key mapping elements are edited in
 * ConfigurationPropertiesEditDialog; Browse picks a host folder in RemoteResourceSelectionDialog.
 */
public class ExportPropertiesDialogTest {

	private static final String SETTINGS = "com.ibm.ftt.configurations.tests.settings";
	private static final String PROFILE = "com.ibm.ftt.configurations.tests.profile";

	/**
	 * First error from a scheduled step; it is set inside the event loop and read by open after
	 * the dialog closes.
	 */
	private Throwable failure;

	/** The key mapping of a connected host: settings in /u/cfg/settings, profile in the given container (none when null). */
	private static HashMap<String, KeyMappingElement> keyMappings(TestHost host, String profileContainer) throws Exception {
		// No file.permission or config.enabled here; only the configuration folder /var/ptc is
		// named.
		host.writePushtoclientProperties("pushtoclient.folder=/var/ptc\n");
		host.write("/var/ptc/keymapping.xml", "<configuration-system><location-list>"
				+ "<location><fileId>" + SETTINGS + "</fileId><containerPath>/u/cfg/settings</containerPath></location>"
				+ "<location><fileId>" + PROFILE + "</fileId>" + (profileContainer == null ? "" : "<containerPath>" + profileContainer + "</containerPath>") + "</location>"
				+ "</location-list></configuration-system>", "UTF-8");
		// A plain file beside the folders; the Browse test expects it to be left out of the folder
		// list.
		host.write("/u/cfg/readme.txt", "not a folder", "UTF-8");
		for (String folder : new String[] { "u/cfg/settings", "u/cfg/prof", "u/cfg/other/deeper" })
			new File(host.folder, folder).mkdirs();
		host.connect();
		// Reads the group "" key mapping just written, so the map holds the two elements with
		// their host values.
		return KeyMappingManager.getInstance().getKeyMappingConfigurationFile("", host.subSystem()).getKeyMappings();
	}

	/** Opens the dialog; each step is run from a timer scheduled before the one before it runs, so a step may open a nested dialog. */
	private void open(HashMap<String, KeyMappingElement> keyMappings, Runnable... steps) throws Throwable {
		ConfigurationPropertiesEditDialog dialog = new ConfigurationPropertiesEditDialog(null, keyMappings) {};
		// Scheduled before open, because open blocks in the dialog's event loop until the dialog
		// closes.
		schedule(steps, 0);
		dialog.open();
		if (failure != null)
			throw failure;
	}

	private void schedule(Runnable[] steps, int i) {
		if (i < steps.length)
			Display.getCurrent().timerExec(300, () -> {
				schedule(steps, i + 1);
				try {
					steps[i].run();
				} catch (Throwable e) {
					failure = e;
					Shell[] shells = Display.getCurrent().getShells();
					// Walks the shells from last to first and closes only JFace dialogs, so a
					// nested dialog closes before the one under it.
					for (int s = shells.length - 1; s >= 0; s--)
						if (shells[s].getData() instanceof org.eclipse.jface.dialogs.Dialog)
							shells[s].close();
				}
			});
	}

	/**
	 * With a null title it finds the visible edit dialog by the dialog object set as its shell
	 * data; otherwise it matches the shell text exactly.
	 */
	private static Shell shell(String title) {
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.isVisible() && (title == null ? shell.getData() instanceof ConfigurationPropertiesEditDialog : title.equals(shell.getText())))
				return shell;
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Depth-first with the parent before its children, so an index passed to widget counts
	 * controls in that order.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add((T) child);
			if (child instanceof Composite)
				find((Composite) child, type, found);
		}
		return found;
	}

	private static <T extends Control> T widget(Shell shell, Class<T> type, int index) {
		return find(shell, type, new ArrayList<T>()).get(index);
	}

	private static Button button(Shell shell, String text) {
		for (Button button : find(shell, Button.class, new ArrayList<Button>()))
			if (text.equals(button.getText()))
				return button;
		throw new AssertionError("no button " + text);
	}

	private static void press(Control control, int eventType) {
		// Sends a bare event straight to the listeners; a programmatic setText or select does not
		// fire these, so each change the dialog must react to is followed by a press.
		control.notifyListeners(eventType, new Event());
	}

	private static String fields(Shell shell) {
		// Container path, file mask and encoding of the shown element; Combo 0 is the file
		// chooser.
		return widget(shell, Text.class, 0).getText() + "|" + widget(shell, Text.class, 1).getText() + "|" + widget(shell, Combo.class, 1).getText();
	}

	@Test
	public void choosingAnotherFileKeepsTheEditsAndOkWritesTheSelectedOne() throws Throwable {
		TestHost host = new TestHost("EDITDLG");
		HashMap<String, KeyMappingElement> keyMappings = keyMappings(host, "/u/cfg/prof");
		// The selected element is the one shown when the dialog opens.
		keyMappings.get(PROFILE).setSelected(true);
		List<String> shown = new ArrayList<>();
		open(keyMappings, () -> {
			Shell shell = shell(null);
			Combo files = widget(shell, Combo.class, 0);
			shown.add(files.getText() + "|" + fields(shell));
			widget(shell, Text.class, 0).setText("/u/cfg/new");
			widget(shell, Text.class, 1).setText("p2.txt");
			widget(shell, Combo.class, 1).setText("IBM-037");
			// Selects the settings entry by its label rather than by position.
			files.select(Arrays.asList(files.getItems()).indexOf("Test settings"));
			press(files, SWT.Selection);
			shown.add(fields(shell));
			widget(shell, Text.class, 1).setText("*.cfg");
			press(button(shell, "OK"), SWT.Selection);
		});
		// The settings fields come from the settings element, not from the profile edits, and the
		// profile edits survive the switch.
		assertEquals(Arrays.asList("Test profile|/u/cfg/prof|profile.txt|IBM-1047", "/u/cfg/settings|*.xml|UTF-8"), shown);
		KeyMappingElement profile = keyMappings.get(PROFILE);
		assertEquals("/u/cfg/new|p2.txt|IBM-037", profile.getContainerPath() + "|" + profile.getFileMask() + "|" + profile.getEncoding());
		KeyMappingElement settings = keyMappings.get(SETTINGS);
		assertEquals("/u/cfg/settings|*.cfg|UTF-8", settings.getContainerPath() + "|" + settings.getFileMask() + "|" + settings.getEncoding());
		host.delete();
	}

	@Test
	public void choosingAnElementWithoutContainerPathShowsItsPathAndOkKeepsEachElementsValues() throws Throwable {
		TestHost host = new TestHost("NOPATHDLG");
		// The profile has no containerPath, so the dialog is expected to show the configuration
		// folder /var/ptc instead.
		HashMap<String, KeyMappingElement> keyMappings = keyMappings(host, null);
		keyMappings.get(SETTINGS).setSelected(true);
		List<String> shown = new ArrayList<>();
		open(keyMappings, () -> {
			Shell shell = shell(null);
			Combo files = widget(shell, Combo.class, 0);
			files.select(Arrays.asList(files.getItems()).indexOf("Test profile"));
			press(files, SWT.Selection);
			shown.add(fields(shell));
			press(button(shell, "OK"), SWT.Selection);
		});
		assertEquals(Arrays.asList("/var/ptc|profile.txt|IBM-1047"), shown);
		KeyMappingElement profile = keyMappings.get(PROFILE);
		assertEquals("/var/ptc|profile.txt|IBM-1047", profile.getContainerPath() + "|" + profile.getFileMask() + "|" + profile.getEncoding());
		KeyMappingElement settings = keyMappings.get(SETTINGS);
		// Settings was not edited and keeps its own values.
		assertEquals("/u/cfg/settings|*.xml|UTF-8", settings.getContainerPath() + "|" + settings.getFileMask() + "|" + settings.getEncoding());
		host.delete();
	}

	@Test
	public void browseGoesUpAndDownTheHostFoldersAndPutsTheChosenOneIntoTheElement() throws Throwable {
		TestHost host = new TestHost("BROWSEDLG");
		HashMap<String, KeyMappingElement> keyMappings = keyMappings(host, "/u/cfg/prof");
		List<String> shown = new ArrayList<>();
		open(keyMappings, () -> {
			Shell shell = shell(null);
			// Browse opens the nested dialog, and this call returns only after the second step
			// closes it, so the path read next is the chosen one.
			press(button(shell, ConfigurationsCoreResources.ButtonBrowse), SWT.Selection);
			shown.add(widget(shell, Text.class, 0).getText());
			press(button(shell, "OK"), SWT.Selection);
		}, () -> {
			Shell shell = shell(ConfigurationsCoreResources.BrowsePathDialogTitle);
			org.eclipse.swt.widgets.List folders = widget(shell, org.eclipse.swt.widgets.List.class, 0);
			Runnable show = () -> shown.add(widget(shell, Text.class, 0).getText() + " " + Arrays.asList(folders.getItems()));
			show.run();
			// Double-clicks ".." to reach /u/cfg, then "other" to reach /u/cfg/other.
			for (String name : new String[] { ConfigurationsCoreResources.LabelForGoingUp, "other" }) {
				folders.setSelection(Arrays.asList(folders.getItems()).indexOf(name));
				press(folders, SWT.DefaultSelection);
				show.run();
			}
			// Created after the folder was listed, so only Refresh can show it.
			new File(host.folder, "u/cfg/other/added").mkdir();
			press(button(shell, ConfigurationsCoreResources.ButtonRefresh), SWT.Selection);
			show.run();
			folders.setSelection(Arrays.asList(folders.getItems()).indexOf("deeper"));
			press(button(shell, ConfigurationsCoreResources.ButtonOK), SWT.Selection);
		});
		// Browsing starts at /u/cfg/settings, which has no subfolders; /u/cfg lists its three
		// folders but not readme.txt.
		assertEquals(Arrays.asList("/u/cfg/settings [..]", "/u/cfg [.., other, prof, settings]", "/u/cfg/other [.., deeper]",
				"/u/cfg/other [.., added, deeper]", "/u/cfg/other/deeper"), shown);
		assertEquals("/u/cfg/other/deeper", keyMappings.get(SETTINGS).getContainerPath());
		host.delete();
	}
}
