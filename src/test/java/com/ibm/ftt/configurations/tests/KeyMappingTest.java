/*
 * Checks how KeyMappingManager obtains keymapping.xml for the default configuration (group id "")
 * and for a group folder under grouping. The first test follows a download and parse, the
 * resolving of remote paths under pushtoclient.folder, the reuse of the local copy while the host
 * file is not newer, the re-read after reconnecting, and the local copy served while disconnected.
 * The next tests cover defaults marked not existing when there is no file, and a malformed file
 * that throws on every call but shows its dialog only once. The last merges group and default
 * mappings and round-trips both writers through the parser.
 */
package com.ibm.ftt.configurations.tests;

import static com.ibm.ftt.configurations.tests.GetFileTest.PROFILE;
import static com.ibm.ftt.configurations.tests.GetFileTest.SETTINGS;
import static com.ibm.ftt.configurations.tests.GetFileTest.keymapping;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.rse.core.subsystems.ISubSystem;
import org.junit.Test;

import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.core.IConfigurationConstants.KeyElementType;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.file.ConfigurationFileException;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingConfigurationFile;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingElement;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingManager;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingUtils;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingXMLParser;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingXMLTransformer;
import com.ibm.ftt.configurations.tests.harness.DialogButtonPresser;
import com.ibm.ftt.configurations.tests.harness.TestFiles;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * keymapping.xml of the configuration folder and of a group folder is downloaded, parsed and
 * kept while the host's is not newer; defaults stand in for a missing one; a malformed one is
 * reported once. The writers give what the parser reads.
 */
public class KeyMappingTest {

	/**
	 * Extension id under which the registry hands out key mapping configuration files.
	 */
	static final String KEYMAPPING = "com.ibm.ftt.configurations.keymapping";
	/**
	 * A single manager instance shared by every test in the class.
	 */
	static final KeyMappingManager manager = KeyMappingManager.getInstance();

	/**
	 * Reduces parsed mappings to fileId mapped to "container|mask|encoding" for FILE elements
	 * only, sorted by the TreeMap, so two parses compare with equals whatever their instances or
	 * order. Missing parts show as "null" through string concatenation; for example, container
	 * settings with mask *.xml and no encoding gives "settings|*.xml|null".
	 */
	static Map<String, String> describe(Map<String, KeyMappingElement> mappings) {
		Map<String, String> described = new TreeMap<>();
		for (KeyMappingElement element : mappings.values()) {
			if (element.getKeyElementType() == KeyElementType.FILE)
				described.put(element.getFileId(), element.getContainerPath() + "|" + element.getFileMask() + "|" + element.getOriginalEncoding());
		}
		return described;
	}

	@Test
	public void theDefaultAndAGroupKeymappingAreDownloadedParsedAndKeptWhileNotNewer() throws Exception {
		TestHost host = new TestHost("KEYMAP");
		host.writePushtoclientProperties("pushtoclient.folder=/var/ptc\nconfig.enabled=true\n");
		File defaults = host.write("/var/ptc/keymapping.xml", keymapping(SETTINGS + "|settings"), "UTF-8");
		host.write("/var/ptc/grouping/G1/keymapping.xml",
				keymapping(SETTINGS + "|g1|one.xml").replace("<location-list>", "<group description=\"Group one\"/><location-list>"), "UTF-8");
		ISubSystem subSystem = host.connect().subSystem();

		KeyMappingConfigurationFile file = manager.getKeyMappingConfigurationFile("", subSystem);
		assertTrue(file.isExist());
		// The remote path joins the configured folder, the element's container and its mask:
		// /var/ptc, settings and *.xml; for the group, the container is resolved under
		// /var/ptc/grouping/G1.
		assertEquals("/var/ptc/settings/*.xml", file.getKeyMappingElement(SETTINGS).getRemoteFullPath());
		KeyMappingConfigurationFile group = manager.getKeyMappingConfigurationFile("G1", subSystem);
		assertTrue(group.isExist());
		assertEquals("/var/ptc/grouping/G1/g1/one.xml", group.getKeyMappingElement(SETTINGS).getRemoteFullPath());
		assertEquals("Group one", group.getGroupDescription());
		assertTrue(new File(group.getLocalPath(), "keymapping.xml").isFile());

		// an unchanged host time stamp: the local copy
		GetFileTest.rewrite(defaults, keymapping(SETTINGS + "|changed"), "UTF-8", defaults.lastModified());
		assertEquals("settings", manager.getKeyMappingConfigurationFile("", subSystem).getKeyMappingElement(SETTINGS).getContainerPath());
		// a newer one is read on the next connection
		defaults.setLastModified(defaults.lastModified() + 60000);
		host.disconnect();
		host.connect();
		assertEquals("changed", manager.getKeyMappingConfigurationFile("", subSystem).getKeyMappingElement(SETTINGS).getContainerPath());

		// disconnected: the local copy
		host.disconnect();
		// While disconnected, the group mapping comes from the local copy saved during the earlier
		// download.
		group = manager.getKeyMappingConfigurationFile("G1", subSystem);
		assertTrue(group.isExist());
		assertEquals("g1", group.getKeyMappingElement(SETTINGS).getContainerPath());
		host.delete();
	}

	@Test
	public void withoutAHostFileOrALocalCopyTheDefaultsAreMarkedNotExisting() throws Exception {
		TestHost host = new TestHost("KEYNONE");
		host.writePushtoclientProperties("pushtoclient.folder=/var/ptc\nconfig.enabled=true\n");
		ISubSystem subSystem = host.connect().subSystem();

		KeyMappingConfigurationFile file = manager.getKeyMappingConfigurationFile("", subSystem);
		assertFalse(file.isExist());
		// With no file anywhere, the default element's container path is the configured folder
		// itself.
		assertEquals("/var/ptc", file.getKeyMappingElement(SETTINGS).getContainerPath());
		host.disconnect();
		file = manager.getKeyMappingConfigurationFile("G1", subSystem);
		assertFalse(file.isExist());
		// The group defaults point under grouping/G1; only the suffix is asserted.
		assertTrue(file.getKeyMappingElement(PROFILE).getContainerPath().endsWith("/grouping/G1"));
		host.delete();
	}

	@Test
	public void aMalformedKeymappingIsReportedOnceAndThrown() throws Exception {
		TestHost host = new TestHost("KEYBAD");
		host.writePushtoclientProperties("pushtoclient.folder=/var/ptc\nconfig.enabled=true\n");
		// The XML is left unclosed so that parsing fails.
		host.write("/var/ptc/keymapping.xml", "<configuration-system><location-list>", "UTF-8");
		ISubSystem subSystem = host.connect().subSystem();

		// The presser answers OK to dialogs carrying the keymapping error title; it is started
		// before the first call and stopped in finally.
		DialogButtonPresser dialogs = new DialogButtonPresser().answer(ConfigurationsCoreResources.KeymappingFileExceptionTitle, null, "OK").start();
		try {
			for (int call = 0; call < 2; call++) {
				try {
					manager.getKeyMappingConfigurationFile("", subSystem);
					fail();
				} catch (ConfigurationFileException expected) {
				}
				// After the first call one dialog must appear within 5 seconds; after the second,
				// waiting 1 second for a second dialog must come back false, so the error is
				// reported once while the exception is thrown on every call.
				assertEquals(call == 0, dialogs.await(call + 1, call == 0 ? 5000 : 1000));
			}
		} finally {
			dialogs.stop();
		}
		host.delete();
	}

	@Test
	public void groupMappingsGoOverTheDefaultOnesAndTheWritersGiveWhatTheParserReads() throws Exception {
		TestHost host = new TestHost("KEYXML");
		ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		// Three registry files: the default, group G1, and G2, which serves only as the target the
		// parser fills when reading the written files back.
		KeyMappingConfigurationFile defaults = (KeyMappingConfigurationFile) registry.getConfigurationFile(KEYMAPPING, "", host.subSystem());
		KeyMappingConfigurationFile group = (KeyMappingConfigurationFile) registry.getConfigurationFile(KEYMAPPING, "G1", host.subSystem());
		KeyMappingConfigurationFile read = (KeyMappingConfigurationFile) registry.getConfigurationFile(KEYMAPPING, "G2", host.subSystem());
		File folder = TestFiles.newFolder("keyxml");
		HashMap<String, KeyMappingElement> defaultMappings = new KeyMappingXMLParser(defaults).parse(TestFiles.write(folder, "default.xml",
				keymapping(SETTINGS + "|settings", PROFILE + "|/u/admin||IBM-037", "com.example.other|R&amp;D \u00e9|a.txt"), "UTF-8").getPath());
		HashMap<String, KeyMappingElement> groupMappings = new KeyMappingXMLParser(group).parse(TestFiles.write(folder, "group.xml",
				keymapping(SETTINGS + "|g1", PROFILE), "UTF-8").getPath());
		defaults.setKeyMappings(defaultMappings);
		group.setKeyMappings(groupMappings);

		// For an id in both maps, the merge keeps the group's instance; default-only ids come
		// through unchanged, and the root element gathers three children.
		HashMap<String, KeyMappingElement> merged = KeyMappingUtils.addKeyMappings(group, groupMappings, defaultMappings);
		assertSame(groupMappings.get(SETTINGS), merged.get(SETTINGS));
		assertSame(defaultMappings.get("com.example.other"), merged.get("com.example.other"));
		assertEquals(3, merged.get(IConfigurationConstants.ROOT_ELEMENT).getChild().size());
		// Attaching the group flags PROFILE for deletion but not SETTINGS, although the group
		// defines both; the assertions pin exactly which default entries get flagged.
		defaults.setGroupedKeyMappingConfigFile(group);
		assertTrue(defaultMappings.get(PROFILE).isToBeDeleted());
		assertFalse(defaultMappings.get(SETTINGS).isToBeDeleted());

		// The parent folders a/b/c do not exist yet, so createKeyMappingFile has to create them.
		String written = new File(folder, "a/b/c/keymapping.xml").getPath();
		KeyMappingXMLTransformer.createKeyMappingFile("", defaultMappings, written);
		// The DOM writer keeps every FILE element's container, mask and encoding, and a file
		// written with group id "" reads back the description "Default Group".
		assertEquals(describe(defaultMappings), describe(new KeyMappingXMLParser(read).parse(written)));
		assertEquals("Default Group", read.getGroupDescription());
		String bySax = new File(folder, "sax.xml").getPath();
		// The expected map shows what the SAX writer output gives back: containers and masks, the
		// decoded "R&D" text, and null for every encoding, including the profile's.
		KeyMappingXMLTransformer.createKeyMappingFileBySax(defaultMappings, bySax);
		assertEquals(Map.of(SETTINGS, "settings|*.xml|null", PROFILE, "/u/admin|profile.txt|null", "com.example.other", "R&D \u00e9|null|null"),
				describe(new KeyMappingXMLParser(read).parse(bySax)));
		TestFiles.delete(folder);
		host.delete();
	}
}
