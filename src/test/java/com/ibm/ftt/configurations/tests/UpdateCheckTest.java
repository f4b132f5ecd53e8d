package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

import com.ibm.ftt.configurations.core.ConfigurationManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.events.IConfigurationChangeEvent;
import com.ibm.ftt.configurations.events.IConfigurationChangeListener;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.tests.harness.DialogButtonPresser;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * The first getFile of a connection checks the host for newer configuration files, offers
 * them in the confirmation dialog and downloads the accepted ones.
 */
public class UpdateCheckTest {

	/**
	 * The same file id as LocalFileTest, so both tests address one registered configuration file.
	 */
	static final String SETTINGS = LocalFileTest.SETTINGS;
	/**
	 * The titles and button labels come from the resource bundle, so answers match whatever text
	 * the dialogs actually show.
	 */
	static final String UPDATES = ConfigurationsCoreResources.UpdateConfigurationFilesConfirmationTitle;
	static final String DOWNLOADED = ConfigurationsCoreResources.ConfigurationDownloadConfirmationTitle;
	static final String OK = ConfigurationsCoreResources.ButtonOK;
	static final String CANCEL = ConfigurationsCoreResources.ButtonCancel;

	/** A keymapping.xml with a location (*.xml) for each pair of container path and file id. */
	static String keymapping(String... pathsAndIds) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration-system><location-list>");
		// The arguments come in pairs, container path first and file id second, so
		// keymapping("settings", SETTINGS) gives one location; an odd count reads past the end at
		// i + 1 and throws.
		for (int i = 0; i < pathsAndIds.length; i += 2)
			xml.append("<location><fileId>" + pathsAndIds[i + 1] + "</fileId><containerPath>" + pathsAndIds[i] + "</containerPath><fileMask>*.xml</fileMask></location>");
		return xml.append("</location-list></configuration-system>\n").toString();
	}

	/** A host offering a.xml and b.xml of the test settings in the default group. */
	static TestHost host(String alias, String properties) throws Exception {
		TestHost host = new TestHost(alias);
		// TestHost writes this properties file in IBM-1047, while the files below are written in
		// UTF-8.
		host.writePushtoclientProperties(properties);
		// A leading slash makes TestHost.write place the file under the host folder with the slash
		// removed, not under the etc/rdz daemon directory.
		host.write("/var/rdz/pushtoclient/keymapping.xml", keymapping("settings", SETTINGS), "UTF-8");
		host.write("/var/rdz/pushtoclient/settings/a.xml", "<a/>", "UTF-8");
		host.write("/var/rdz/pushtoclient/settings/b.xml", "<b/>", "UTF-8");
		return host;
	}

	/**
	 * The client folder where the configuration file of the given group keeps its copies for this
	 * host's subsystem; the empty group id is the default group.
	 */
	static File local(TestHost host, String groupId, String name) {
		ConfigurationFile file = (ConfigurationFile) ConfigurationClassRegistry.getConfigurationClassRegistry().getConfigurationFile(SETTINGS, groupId, host.subSystem());
		return new File(file.getLocalPath(), name);
	}

	static void touch(File file) {
		// Moves the modification time a minute later, so the host copy is newer than the one
		// already downloaded.
		file.setLastModified(file.lastModified() + 60000);
	}

	/**
	 * Walks the widget tree depth first and appends the text of every check-style button to texts,
	 * in tree order.
	 */
	static List<String> checkBoxes(Composite parent, List<String> texts) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0)
				texts.add(((Button) control).getText());
			if (control instanceof Composite) checkBoxes((Composite) control, texts);
		}
		return texts;
	}

	@Test
	public void acceptedUpdatesAreDownloadedOncePerConnection() throws Exception {
		TestHost host = host("UPDATES", "config.enabled=true\n").connect();
		ConfigurationManager manager = new ConfigurationManager();
		List<IConfigurationChangeEvent> events = new ArrayList<>();
		IConfigurationChangeListener listener = events::add;
		manager.addConfigurationChangeListener(listener, SETTINGS, host.system());
		List<List<String>> offered = new ArrayList<>();
		DialogButtonPresser dialogs = new DialogButtonPresser()
				.answer(UPDATES, shell -> offered.add(checkBoxes(shell, new ArrayList<>())), OK)
				.answer(DOWNLOADED, shell -> DialogButtonPresser.press(DialogButtonPresser.find(shell, ConfigurationsCoreResources.Message_DoNotShowAgain, SWT.CHECK)), OK)
				.start();
		try {
			manager.getFile(SETTINGS, host.system());
			// One getFile call shows the update offer and then the download notice, and offers one
			// check box, the file's description.
			assertEquals(List.of(UPDATES, DOWNLOADED), dialogs.seen);
			assertEquals(List.of(List.of("Test settings")), offered);
			assertTrue(local(host, "", "a.xml").exists() && local(host, "", "b.xml").exists());
			assertEquals(1, events.size());
			assertEquals(SETTINGS, events.get(0).getFileId());
			assertEquals(host.host.getHostName(), events.get(0).getHostName());
			assertEquals(host.alias(), events.get(0).getSystemName());
			// Pressing the do-not-show-again box in the download notice is recorded per host
			// alias.
			assertTrue(ConfigurationUtils.isNoMoreDialog(host.alias()));

			// checked once per connection, and again after a disconnect; the download message is not shown again
			File a = new File(host.folder, "var/rdz/pushtoclient/settings/a.xml");
			touch(a);
			// Without a reconnect the touched file is not offered again, so the count of dialogs
			// seen stays at 2.
			manager.getFile(SETTINGS, host.system());
			assertEquals(2, dialogs.seen.size());
			host.disconnect();
			touch(a);
			host.connect();
			// Both queued answers are used up by now, and the presser closes any unexpected dialog
			// instead of pressing OK, so a new answer is queued.
			dialogs.answer(UPDATES, null, OK);
			manager.getFile(SETTINGS, host.system());
			// After the reconnect only the update offer appears, because the download notice was
			// switched off, yet a second change event still arrives.
			assertEquals(List.of(UPDATES, DOWNLOADED, UPDATES), dialogs.seen);
			assertEquals(2, events.size());
		} finally {
			dialogs.stop();
			manager.removeConfigurationChangeListener(listener);
			host.delete();
		}
	}

	@Test
	public void cancelOrDeselectingAllDownloadsNothing() throws Exception {
		ConfigurationManager manager = new ConfigurationManager();
		List<IConfigurationChangeEvent> events = new ArrayList<>();
		IConfigurationChangeListener listener = events::add;
		// This listener is registered by file id only, unlike the first test, so it would see
		// events from both hosts.
		manager.addConfigurationChangeListener(listener, SETTINGS);
		TestHost cancelled = host("CANCELLED", "config.enabled=true\n").connect();
		TestHost deselected = host("DESELECTED", "config.enabled=true\n").connect();
		// Answers are taken from the head of the queue in order, so the Cancel answer goes to the
		// first getFile call (cancelled) and Deselect all to the second (deselected).
		DialogButtonPresser dialogs = new DialogButtonPresser()
				.answer(UPDATES, null, CANCEL)
				.answer(UPDATES, shell -> DialogButtonPresser.press(DialogButtonPresser.find(shell, ConfigurationsCoreResources.ButtonDeselectall, SWT.PUSH)), OK)
				.start();
		try {
			manager.getFile(SETTINGS, cancelled.system());
			// Cancelling leaves import enabled, while confirming with nothing selected disables
			// it, and neither case downloads a file or raises an event.
			assertTrue(ConfigurationUtils.isImportEnabled(SETTINGS, "", cancelled.subSystem()));
			manager.getFile(SETTINGS, deselected.system());
			assertFalse(ConfigurationUtils.isImportEnabled(SETTINGS, "", deselected.subSystem()));
			assertFalse(local(deselected, "", "a.xml").exists());
			assertEquals(List.of(UPDATES, UPDATES), dialogs.seen);
			assertTrue(events.isEmpty());
		} finally {
			dialogs.stop();
			manager.removeConfigurationChangeListener(listener, SETTINGS);
			cancelled.delete();
			deselected.delete();
		}
	}

	@Test
	public void aChosenGroupIsBoundAndWarnedWhenNoLongerAuthorized() throws Exception {
		// With config.enabled=SAF, standin.permitted in the daemon directory lists the groups this
		// user may use; here it holds only G1.
		TestHost host = host("GROUPED", "config.enabled=SAF\n");
		host.write("standin.permitted", "FEK.PTC.CONFIG.ENABLED.G1 Group one\n", "UTF-8");
		host.write("/var/rdz/pushtoclient/grouping/G1/keymapping.xml", keymapping("settings", SETTINGS), "UTF-8");
		File g = host.write("/var/rdz/pushtoclient/grouping/G1/settings/g.xml", "<g/>", "UTF-8");
		// the default group's files are read in the default group's encoding
		host.write("/var/rdz/pushtoclient/keymapping.xml", GetFileTest.keymapping(SETTINGS + "|settings|*.xml|IBM-1047"), "UTF-8");
		host.write("/var/rdz/pushtoclient/settings/a.xml", "<a/>", "IBM-1047");
		host.connect();
		ConfigurationManager manager = new ConfigurationManager();
		List<String> groups = new ArrayList<>();
		DialogButtonPresser dialogs = new DialogButtonPresser().answer(UPDATES, shell -> {
			Combo combo = (Combo) find(shell, Combo.class);
			groups.addAll(List.of(combo.getItems()));
			// Index 1 is G1, after "default"; Combo.select sends no selection event, so the
			// listeners are notified by hand.
			combo.select(1);
			combo.notifyListeners(SWT.Selection, new Event());
		}, OK).answer(DOWNLOADED, null, OK).answer(ConfigurationsCoreResources.SAFAuthorizationTitle1, null, OK).start();
		try {
			manager.getFile(SETTINGS, host.system());
			assertEquals(List.of("default", "G1"), groups);
			assertEquals("G1", ConfigurationUtils.getConfigurationGroupId(host.subSystem()));
			assertTrue(local(host, "G1", "g.xml").exists());
			assertEquals("<a/>", Files.readString(local(host, "", "a.xml").toPath()));

			// Only G2 is permitted now, and touching g.xml makes the next connection find an
			// update in the bound group G1.
			host.write("standin.permitted", "FEK.PTC.CONFIG.ENABLED.G2\n", "UTF-8");
			host.disconnect();
			touch(g);
			host.connect();
			manager.getFile(SETTINGS, host.system());
			// The second getFile shows the authorization warning instead of a new update offer.
			assertEquals(List.of(UPDATES, DOWNLOADED, ConfigurationsCoreResources.SAFAuthorizationTitle1), dialogs.seen);
		} finally {
			dialogs.stop();
			// Clears the bound group again.
			ConfigurationUtils.setConfigurationGroupId(null, host.subSystem());
			host.delete();
		}
	}

	static Control find(Composite parent, Class<?> type) {
		for (Control control : parent.getChildren()) {
			// Checks each control itself before searching inside it, so the first match in
			// depth-first order is returned.
			Control found = type.isInstance(control) ? control : control instanceof Composite ? find((Composite) control, type) : null;
			if (found != null) return found;
		}
		return null;
	}
}
