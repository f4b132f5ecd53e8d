/*
 * Tests the product update check that runs when a configuration file is requested on a connected
 * host. The first test shows newer install files are downloaded, listeners are told while the
 * configuration lock is held, and nothing new is signalled when reconnecting. The second shows
 * that the lock then stays held and the settings check shows no dialog. The third uses SAF-grouped
 * products: cancelling the group choice disables the import; on the next connection choosing P1
 * stores the group and downloads its files. Each test releases the lock and deletes the host in
 * finally.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.junit.Test;

import com.ibm.ftt.configurations.core.ConfigurationManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.events.IConfigurationChangeListener;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.tests.harness.DialogButtonPresser;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * The update check downloads newer product (install configuration) files, first asking for
 * the product group when products are grouped, and locks the configuration check.
 */
public class ProductUpdateTest {

	static final String INSTALL = "com.ibm.ftt.resources.zos.install.configuration";
	static final String SETTINGS = LocalFileTest.SETTINGS;

	/**
	 * Writes the properties, a default keymapping that maps the install folder to INSTALL and the
	 * settings folder to SETTINGS, and one install file, but does not connect, so callers can add
	 * files first.
	 */
	static TestHost host(String alias, String properties) throws Exception {
		TestHost host = new TestHost(alias);
		host.writePushtoclientProperties(properties);
		host.write("/var/rdz/pushtoclient/keymapping.xml", UpdateCheckTest.keymapping("install", INSTALL, "settings", SETTINGS), "UTF-8");
		host.write("/var/rdz/pushtoclient/install/i.xml", "<i/>", "UTF-8");
		return host;
	}

	/**
	 * Local path of the install element for a group id, where "" means the default group.
	 */
	static File local(TestHost host, String groupId, String name) {
		ConfigurationFile file = (ConfigurationFile) ConfigurationClassRegistry.getConfigurationClassRegistry().getConfigurationFile(INSTALL, groupId, host.subSystem());
		return new File(file.getLocalPath(), name);
	}

	@Test
	public void newerProductFilesAreDownloadedAndListenersTold() throws Exception {
		TestHost host = host("PRODUCT", "config.enabled=true\n").connect();
		ConfigurationManager manager = new ConfigurationManager();
		List<Boolean> lockedWhenTold = new ArrayList<>();
		// Records, for each change event, whether it was for INSTALL while the configuration lock
		// was held at that moment.
		IConfigurationChangeListener listener = event -> lockedWhenTold.add(INSTALL.equals(event.getFileId()) && manager.isConfigurationUpdatesLocked());
		manager.addConfigurationChangeListener(listener, INSTALL, host.host.getHostName());
		try {
			// Requesting SETTINGS runs the product update check first, which is what downloads
			// i.xml.
			manager.getFile(SETTINGS, host.system());
			assertTrue(local(host, "", "i.xml").exists());
			assertTrue(ConfigurationUtils.isImportEnabled(INSTALL, "", host.subSystem()));
			// Exactly one event, raised while the lock was held; the next line shows the lock was
			// released afterwards.
			assertEquals(List.of(true), lockedWhenTold);
			assertFalse(manager.isConfigurationUpdatesLocked());

			// the downloaded file is not newer at the next connection
			host.disconnect();
			host.connect();
			manager.getFile(SETTINGS, host.system());
			// The downloaded file is not newer than the host's, so reconnecting raises no second
			// event.
			assertEquals(1, lockedWhenTold.size());
		} finally {
			manager.removeConfigurationChangeListener(listener);
			host.delete();
		}
	}

	@Test
	public void theLockSkipsTheConfigurationCheck() throws Exception {
		TestHost host = host("PRODLOCK", "config.enabled=true\n");
		host.write("/var/rdz/pushtoclient/settings/a.xml", "<a/>", "UTF-8");
		host.connect();
		ConfigurationManager manager = new ConfigurationManager();
		// No answers are registered, so any dialog shown ends up in seen; an empty list means the
		// settings check showed none.
		DialogButtonPresser dialogs = new DialogButtonPresser().start();
		try {
			manager.getFile(SETTINGS, host.system());
			assertTrue(local(host, "", "i.xml").exists());
			// The lock stays held after the product download, so the check of settings/a.xml is
			// skipped; finally releases it so the other tests are not affected.
			assertTrue(manager.isConfigurationUpdatesLocked());
			assertTrue(dialogs.seen.isEmpty());
		} finally {
			dialogs.stop();
			ConfigurationManager.releaseConfigurationLock();
			host.delete();
		}
	}

	@Test
	public void aProductGroupIsChosenFirstAndCancelDisablesTheImport() throws Exception {
		TestHost host = host("PRODGROUP", "config.enabled=true\nproduct.enabled=SAF\nreject.product.updates=true\n");
		// The permitted list holds P1's resource, so P1 is offered as a product group.
		host.write("standin.permitted", "FEK.PTC.PRODUCT.ENABLED.P1\n", "UTF-8");
		host.write("/var/rdz/pushtoclient/grouping/P1/keymapping.xml", UpdateCheckTest.keymapping("install", INSTALL), "UTF-8");
		host.write("/var/rdz/pushtoclient/grouping/P1/install/p.xml", "<p/>", "UTF-8");
		host.connect();
		ConfigurationManager manager = new ConfigurationManager();
		String title = ConfigurationsCoreResources.ProductGroupSelectionTitle;
		List<String> groups = new ArrayList<>();
		// Answers are given in order: the first selection dialog is cancelled; the second records
		// the default radio's text, moves the selection to P1, fires its selection listeners and
		// presses OK; the confirmation is answered OK.
		DialogButtonPresser dialogs = new DialogButtonPresser().answer(title, null, ConfigurationsCoreResources.ButtonCancel).answer(title, shell -> {
			groups.add(DialogButtonPresser.find(shell, "default", SWT.RADIO).getText());
			Button p1 = DialogButtonPresser.find(shell, "P1", SWT.RADIO);
			DialogButtonPresser.find(shell, "default", SWT.RADIO).setSelection(false);
			p1.setSelection(true);
			p1.notifyListeners(SWT.Selection, null);
		}, ConfigurationsCoreResources.ButtonOK).answer(ConfigurationsCoreResources.ProductGroupSelectionConfirmation, null, ConfigurationsCoreResources.ButtonOK).start();
		ConfigurationManager.setConfigurationLock();
		try {
			manager.getFile(SETTINGS, host.system());
			// The first connection shows only the selection dialog; cancelling disables the import
			// for both the default group and P1 and downloads nothing.
			assertEquals(List.of(title), dialogs.seen);
			assertFalse(ConfigurationUtils.isImportEnabled(INSTALL, "", host.subSystem()));
			assertFalse(ConfigurationUtils.isImportEnabled(INSTALL, "P1", host.subSystem()));
			assertFalse(manager.isConfigurationUpdatesLocked());
			assertFalse(local(host, "P1", "p.xml").exists());

			host.disconnect();
			host.connect();
			manager.getFile(SETTINGS, host.system());
			// The second connection records two more dialogs with the selection title, after which
			// P1 is stored as the host's product group and its file is downloaded.
			assertEquals(List.of(title, title, title), dialogs.seen);
			assertEquals("P1", ConfigurationUtils.getProductGroupId(host.host.getHostName()));
			assertTrue(local(host, "P1", "p.xml").exists());
			assertTrue(ConfigurationUtils.isImportEnabled(INSTALL, "P1", host.subSystem()));
		} finally {
			dialogs.stop();
			ConfigurationManager.releaseConfigurationLock();
			// Clears the product group of the subsystem so that later tests start without one.
			ConfigurationUtils.setProductGroupId(null, host.subSystem());
			host.delete();
		}
	}
}
