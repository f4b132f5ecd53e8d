/*
 * Checks ConfigurationManager.getFile against a test host whose keymapping.xml is built by
 * keymapping and whose files are written directly under the host folder. contents reads the
 * returned file's traversals into a map in order. getFileCancellingUpdates cancels the update
 * offer that the first getFile on a connection brings up. Each test builds the host files,
 * connects, calls getFile and compares the contents. The first test then changes host files and
 * timestamps to see when getFile downloads again and when it keeps the local copies.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.junit.Test;

import com.ibm.ftt.configurations.core.ConfigurationManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationFile;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.tests.harness.DialogButtonPresser;
import com.ibm.ftt.configurations.tests.harness.TestFiles;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * getFile downloads the files the host's keymapping.xml maps, keeps them while the host's are
 * not newer, concatenates the default group's and the bound group's, and falls back on the local
 * copies.
 */
public class GetFileTest {

	static final String SETTINGS = LocalFileTest.SETTINGS;
	static final String PROFILE = "com.ibm.ftt.configurations.tests.profile";

	/** A keymapping.xml with a location for each "fileId|containerPath|fileMask|encoding" (parts optional). */
	static String keymapping(String... locations) {
		StringBuilder xml = new StringBuilder("<configuration-system><location-list>");
		for (String location : locations) {
			// The -1 limit keeps trailing empty parts, so "id|" still writes an empty
			// containerPath, while "id|settings" writes only fileId and containerPath.
			String[] parts = location.split("\\|", -1);
			xml.append("<location><fileId>").append(parts[0]).append("</fileId>");
			if (parts.length > 1)
				xml.append("<containerPath>").append(parts[1]).append("</containerPath>");
			if (parts.length > 2)
				xml.append("<fileMask>").append(parts[2]).append("</fileMask>");
			if (parts.length > 3)
				xml.append("<encoding>").append(parts[3]).append("</encoding>");
			xml.append("</location>");
		}
		return xml.append("</location-list></configuration-system>").toString();
	}

	static Map<String, String> contents(IConfigurationFile file) throws Exception {
		// Insertion order keeps the traversal order, which the group test compares.
		Map<String, String> contents = new LinkedHashMap<>();
		for (ResourceTraversal traversal : file.getContents()) {
			for (IResource resource : traversal.getResources()) {
				contents.put(resource.getName(), Files.readString(resource.getLocation().toFile().toPath(), StandardCharsets.UTF_8));
			}
		}
		return contents;
	}

	/** getFile; the update check of the first getFile on a connection offers the host's files: Cancel. */
	static IConfigurationFile getFileCancellingUpdates(ConfigurationManager manager, String fileId, TestHost host) {
		// Stopped in finally so the presser does not outlive the call even when getFile throws.
		DialogButtonPresser dialogs = new DialogButtonPresser()
				.answer(ConfigurationsCoreResources.UpdateConfigurationFilesConfirmationTitle, null, ConfigurationsCoreResources.ButtonCancel).start();
		try {
			return manager.getFile(fileId, host.system());
		} finally {
			dialogs.stop();
		}
	}

	/**
	 * Rewrites the content, then puts back the given timestamp, so a change can be hidden from a
	 * timestamp check.
	 */
	static void rewrite(File file, String text, String encoding, long lastModified) throws Exception {
		Files.write(file.toPath(), text.getBytes(encoding));
		file.setLastModified(lastModified);
	}

	@Test
	public void theMappedHostFilesAreDownloadedAndKeptUntilTheHostHasNewerOnes() throws Exception {
		TestHost host = new TestHost("GETFILE");
		host.writePushtoclientProperties("pushtoclient.folder=/var/ptc\nconfig.enabled=true\n");
		host.write("/var/ptc/keymapping.xml", keymapping(SETTINGS + "|settings", PROFILE + "|/u/admin|profile.txt"), "UTF-8");
		File one = host.write("/var/ptc/settings/one.xml", "<one/>", "UTF-8");
		host.write("/var/ptc/settings/two.xml", "<two/>", "UTF-8");
		// Not matched by the settings mask, *.xml, so it is expected not to be downloaded.
		host.write("/var/ptc/settings/skip.txt", "not matched", "UTF-8");
		File profile = host.write("/u/admin/profile.txt", "name=first", "IBM-1047");
		// One minute older than the write, which leaves room to move the host files forward later.
		long time = one.lastModified() - 60000;
		one.setLastModified(time);
		profile.setLastModified(time);
		ConfigurationManager manager = new ConfigurationManager();
		host.connect();

		// Only the first getFile on the connection brings up the update offer, so only this call
		// needs the cancelling helper.
		assertEquals(Map.of("one.xml", "<one/>", "two.xml", "<two/>"), contents(getFileCancellingUpdates(manager, SETTINGS, host)));
		assertEquals(Map.of("profile.txt", "name=first"), contents(manager.getFile(PROFILE, host.system())));
		String localPath = ((ConfigurationFile) manager.getLocalFile(SETTINGS, host.subSystem())).getLocalPath();
		assertTrue(new File(localPath, "one.xml").isFile());

		// unchanged host time stamps: the local copies, no download
		rewrite(one, "<changed/>", "UTF-8", time);
		// Same timestamp as before, so getFile must return the first download.
		rewrite(profile, "name=changed", "IBM-1047", time);
		assertEquals("<one/>", contents(manager.getFile(SETTINGS, host.system())).get("one.xml"));
		assertEquals("name=first", contents(manager.getFile(PROFILE, host.system())).get("profile.txt"));

		// newer host files are downloaded again
		one.setLastModified(time + 30000);
		// Thirty seconds newer than before, so both files are downloaded again.
		profile.setLastModified(time + 30000);
		assertEquals("<changed/>", contents(manager.getFile(SETTINGS, host.system())).get("one.xml"));
		assertEquals("name=changed", contents(manager.getFile(PROFILE, host.system())).get("profile.txt"));

		// import disabled or disconnected: the local copies
		rewrite(one, "<third/>", "UTF-8", time + 50000);
		// With import disabled, the local copy is returned even though the host's is newer.
		ConfigurationUtils.setImportEnabled(SETTINGS, "", host.subSystem(), false);
		assertEquals("<changed/>", contents(manager.getFile(SETTINGS, host.system())).get("one.xml"));
		ConfigurationUtils.setImportEnabled(SETTINGS, "", host.subSystem(), true);
		// Disconnected, the local copy is returned again.
		host.disconnect();
		assertEquals("<changed/>", contents(manager.getFile(SETTINGS, host.system())).get("one.xml"));
		host.delete();
	}

	@Test
	public void withABoundGroupTheDefaultGroupsFilesComeFirst() throws Exception {
		TestHost host = new TestHost("GETGROUP");
		host.writePushtoclientProperties("pushtoclient.folder=/var/ptc\nconfig.enabled=SAF\n");
		// Lists the G1 resource as permitted for the check that config.enabled=SAF names.
		host.write("standin.permitted", "FEK.PTC.CONFIG.ENABLED.G1\n", "UTF-8");
		host.write("/var/ptc/keymapping.xml", keymapping(SETTINGS + "|settings"), "UTF-8");
		host.write("/var/ptc/grouping/G1/keymapping.xml", keymapping(SETTINGS + "|settings"), "UTF-8");
		host.write("/var/ptc/settings/b.xml", "<default/>", "UTF-8");
		host.write("/var/ptc/grouping/G1/settings/a.xml", "<group/>", "UTF-8");
		host.connect();
		ConfigurationUtils.setConfigurationGroupId("G1", host.subSystem());

		// b.xml of the default group comes before a.xml of G1, against alphabetical order.
		assertEquals(List.of("b.xml", "a.xml"), List.copyOf(contents(getFileCancellingUpdates(new ConfigurationManager(), SETTINGS, host)).keySet()));
		host.delete();
	}

	@Test
	public void aWildcardFileOfANamedStoreKeepsWhatWasDownloaded() throws Exception {
		String stored = "com.ibm.ftt.configurations.tests.stored";
		TestHost host = new TestHost("GETSTORED");
		host.writePushtoclientProperties("pushtoclient.folder=/var/ptc\nconfig.enabled=true\n");
		// The mapping names only a container, so no mask is given for this file id.
		host.write("/var/ptc/keymapping.xml", keymapping(stored + "|stored"), "UTF-8");
		host.write("/var/ptc/stored/one.xml", "<one/>", "UTF-8");
		host.connect();

		assertEquals("<one/>", contents(getFileCancellingUpdates(new ConfigurationManager(), stored, host)).get("one.xml"));
		host.delete();
	}

	@Test
	public void aFileTheKeymappingDoesNotMapIsTheLocalOne() throws Exception {
		TestHost host = new TestHost("GETNOMAP");
		host.writePushtoclientProperties("pushtoclient.folder=/var/ptc\nconfig.enabled=true\n");
		// Only the profile is mapped; the settings file id is not.
		host.write("/var/ptc/keymapping.xml", keymapping(PROFILE + "|/u/admin"), "UTF-8");
		host.write("/var/ptc/host.xml", "<host/>", "UTF-8");
		ConfigurationManager manager = new ConfigurationManager();
		ConfigurationFile local = (ConfigurationFile) manager.getLocalFile(SETTINGS, host.subSystem());
		// Written before connecting, in the local path that getLocalFile gives for the settings
		// file.
		TestFiles.write(new File(local.getLocalPath()), "local.xml", "<local/>", "UTF-8");
		host.connect();

		// host.xml under /var/ptc is not mapped and stays out; getFile returns the local copy.
		assertEquals(Map.of("local.xml", "<local/>"), contents(manager.getFile(SETTINGS, host.system())));
		// a lookup has run: elements can be added
		assertEquals(0, manager.addKeyMappingElement(SETTINGS, null, "/u/admin", "*.xml", null, host.subSystem()));
		host.delete();
	}
}
