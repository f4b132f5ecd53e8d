/*
 * Exports configuration files and keymapping.xml to a test host and inspects the host folder
 * directly. host writes pushtoclient.properties with configuration folder /var/ptc and permission
 * rw.r., writes the key mapping from location elements, connects and reads the mapping. local
 * writes a local file and backdates it to OLD, so each test can see whether the export replaced
 * its timestamp with the host's. The tests cover a file mask, a single text file, updated files
 * split between the default group and a bound group, the key mapping itself, and a failing store.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingConfigurationFile;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingManager;
import com.ibm.ftt.configurations.tests.harness.TestFiles;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * Local configuration files and keymapping.xml are exported to the folders the key mapping
 * names on the host, with the permission of pushtoclient.properties and the host timestamps.
 */
public class ExportTest {

	private static final String SETTINGS = "com.ibm.ftt.configurations.tests.settings"; // *.xml
	private static final String PROFILE = "com.ibm.ftt.configurations.tests.profile"; // profile.txt
	/**
	 * A fixed past time in milliseconds, compared against after export.
	 */
	private static final long OLD = 1577880000000L;

	private static String location(String fileId, String path) {
		return "<location><fileId>" + fileId + "</fileId><containerPath>" + path + "</containerPath></location>";
	}

	private static void writeKeyMapping(TestHost host, String folder, String locations) throws Exception {
		host.write(folder + "/keymapping.xml", "<configuration-system><location-list>" + locations
				+ "</location-list></configuration-system>", "UTF-8");
	}

	/** A connected host whose configuration folder /var/ptc maps the files as given; the key mapping is read. */
	private static TestHost host(String alias, String locations) throws Exception {
		TestHost host = new TestHost(alias);
		// file.permission=rw.r. is expected to give each uploaded file the mode rw-r-----.
		host.writePushtoclientProperties("pushtoclient.folder=/var/ptc\nfile.permission=rw.r.\n");
		writeKeyMapping(host, "/var/ptc", locations);
		host.connect();
		// Reads the group "" key mapping so the configuration files can resolve their host
		// folders.
		KeyMappingManager.getInstance().getKeyMappingConfigurationFile("", host.subSystem());
		return host;
	}

	private static ConfigurationFile file(String fileId, String groupId, ISubSystem subSystem) {
		return (ConfigurationFile) ConfigurationClassRegistry.getConfigurationClassRegistry().getConfigurationFile(fileId, groupId, subSystem);
	}

	private static File local(String folder, String name, String text, String charset) throws Exception {
		File file = TestFiles.write(new File(folder), name, text, charset);
		file.setLastModified(OLD);
		return file;
	}

	private static String mode(File file) throws Exception {
		// The POSIX mode as text, for example rw-r----- for owner read-write and group read.
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
	}

	@Test
	public void theFilesOfAMaskAreUploadedAsTheyAreWithThePermissionAndTheHostTimestamps() throws Exception {
		TestHost host = host("EXPMASK", location(SETTINGS, "/u/cfg/settings"));
		ConfigurationFile settings = file(SETTINGS, "", host.subSystem());
		// Non-ASCII UTF-8 content; the byte comparison below shows that files of a mask are not
		// converted.
		File a = local(settings.getLocalPath(), "a.xml", "<a>\u00e9t\u00e9</a>", "UTF-8");
		File b = local(settings.getLocalPath(), "b.xml", "<b/>", "UTF-8");
		// a.xml is marked as not selected, yet both files are expected on the host, and a.xml is
		// expected to be unknown for export afterwards.
		settings.setSelectedForExport("a.xml", Boolean.FALSE);

		settings.export("");
		for (File local : new File[] { a, b }) {
			File remote = new File(host.folder, "u/cfg/settings/" + local.getName());
			assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(remote.toPath()));
			assertEquals("rw-r-----", mode(remote));
			// Each local copy takes the timestamp of its host copy, which is why a.xml is no
			// longer OLD.
			assertEquals(remote.lastModified(), local.lastModified());
		}
		assertTrue(a.lastModified() != OLD);
		assertFalse(settings.isKnownExportFile("a.xml"));
		host.delete();
	}

	@Test
	public void aSingleTextFileIsConvertedToTheHostEncodingUnderTheConfigurationFolder() throws Exception {
		// A relative container path, expected to resolve under /var/ptc.
		TestHost host = host("EXPTEXT", location(PROFILE, "profiles"));
		ConfigurationFile profile = file(PROFILE, "", host.subSystem());
		String text = "name=Gr\u00fc\u00dfe\n";
		File local = local(profile.getLocalPath(), "profile.txt", text, Charset.defaultCharset().name());

		profile.export("");
		File remote = new File(host.folder, "var/ptc/profiles/profile.txt");
		// The file is written locally in the default charset, and the host copy must decode from
		// IBM-1047 to the same text.
		assertEquals(text, new String(Files.readAllBytes(remote.toPath()), "IBM-1047"));
		assertEquals("rw-r-----", mode(remote));
		assertEquals(remote.lastModified(), local.lastModified());
		host.delete();
	}

	@Test
	public void updatedFilesGoToTheGroupTheyLiveIn() throws Exception {
		TestHost host = host("EXPUPD", location(SETTINGS, "settings"));
		writeKeyMapping(host, "/var/ptc/grouping/G1", location(SETTINGS, "settings"));
		ISubSystem subSystem = host.subSystem();
		KeyMappingManager.getInstance().getKeyMappingConfigurationFile("G1", subSystem);
		// Binds G1 so the settings file has a bounded path besides its default one.
		ConfigurationUtils.setConfigurationGroupId("G1", subSystem);
		ConfigurationFile settings = file(SETTINGS, "", subSystem);
		// a.xml exists in the default group and b.xml in G1; c.xml exists in neither.
		local(settings.getDefaultPath(), "a.xml", "<a/>", "UTF-8");
		local(settings.getBoundedPath(), "b.xml", "<b/>", "UTF-8");
		String update = settings.getLocalUpdatePath();
		File[] updated = { local(update, "a.xml", "<a>new</a>", "UTF-8"), local(update, "b.xml", "<b>new</b>", "UTF-8"),
				local(update, "c.xml", "<c>new</c>", "UTF-8") };

		settings.export("");
		// a.xml goes to the default group where it lives, b.xml to G1, and the new c.xml to the
		// bound group G1.
		String[] remotes = { "var/ptc/settings/a.xml", "var/ptc/grouping/G1/settings/b.xml", "var/ptc/grouping/G1/settings/c.xml" };
		for (int i = 0; i < remotes.length; i++) {
			File remote = new File(host.folder, remotes[i]);
			assertEquals(Files.readString(updated[i].toPath()), Files.readString(remote.toPath()));
			assertEquals(remote.lastModified(), updated[i].lastModified());
		}
		// Only b.xml and c.xml, so a.xml was not also written to the group.
		assertEquals(2, new File(host.folder, "var/ptc/grouping/G1/settings").list().length);
		// Resets the binding so later tests on this subsystem start without a group.
		ConfigurationUtils.setConfigurationGroupId("", subSystem);
		host.delete();
	}

	@Test
	public void keyMappingsGoToTheConfigurationFolderOrTheGroupFolder() throws Exception {
		TestHost host = host("EXPKEYS", "");
		for (String groupId : new String[] { "", "G1" }) {
			KeyMappingConfigurationFile keyMapping = (KeyMappingConfigurationFile) file("com.ibm.ftt.configurations.keymapping", groupId, host.subSystem());
			String text = "<configuration-system>" + groupId + "</configuration-system>";
			TestFiles.write(new File(keyMapping.getLocalPath()), "keymapping.xml", text, "UTF-8");
			keyMapping.export();
			// Group "" writes to /var/ptc, and any other group writes to
			// /var/ptc/grouping/<group>.
			File remote = new File(host.folder, groupId.isEmpty() ? "var/ptc/keymapping.xml" : "var/ptc/grouping/G1/keymapping.xml");
			assertEquals(text, Files.readString(remote.toPath()));
			assertEquals("rw-r-----", mode(remote));
		}
		host.delete();
	}

	@Test
	public void aStoreErrorIsShownAndRethrownAndTheSelectionIsCleared() throws Exception {
		TestHost host = host("EXPFAIL", location(SETTINGS, "/u/cfg/blocked/settings"));
		// A file sits where a folder is needed, so creating /u/cfg/blocked/settings fails on the
		// host.
		host.write("/u/cfg/blocked", "a file, not a folder", "UTF-8");
		ConfigurationFile settings = file(SETTINGS, "", host.subSystem());
		local(settings.getLocalPath(), "a.xml", "<a/>", "UTF-8");
		settings.setSelectedForExport("a.xml", Boolean.TRUE);
		List<String> shown = new ArrayList<>();
		Display display = Display.getCurrent();
		// The export blocks in the error dialog; this timer collects the dialog's labels and
		// closes it so the export can go on and throw.
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells()) {
				if (ConfigurationsCoreResources.ExportConfigurationFile.equals(shell.getText())) {
					labels(shell, shown);
					shell.close();
				}
			}
		});
		try {
			settings.export("");
			fail("the store error must reach the caller");
		} catch (SystemMessageException e) {
			// The message shown in the dialog is the one thrown.
			assertTrue(shown.contains(e.getMessage()));
		}
		// The failed export still clears the selection.
		assertFalse(settings.isKnownExportFile("a.xml"));
		host.delete();
	}

	/**
	 * Collects the text of every Label under control, parents before children.
	 */
	private static void labels(Control control, List<String> texts) {
		if (control instanceof Label)
			texts.add(((Label) control).getText());
		if (control instanceof org.eclipse.swt.widgets.Composite)
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren())
				labels(child, texts);
	}
}
