/*
 * With a test host that is never connected, ConfigurationManager.getLocalFile builds a
 * configuration's contents from files already in its local folders. The first test shows that only
 * files matching the element's mask are listed and that an unknown id gives nothing. The second
 * shows that a lookup by host alias, with the subsystem bound to group G1, lists the default
 * folder's files before the group's.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.junit.Test;

import com.ibm.ftt.configurations.core.ConfigurationManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationFile;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.tests.harness.TestFiles;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * On a disconnected host, the local copies are the configuration.
 */
public class LocalFileTest {

	/**
	 * Configuration id of the test settings element, also used by ProductUpdateTest.
	 */
	static final String SETTINGS = "com.ibm.ftt.configurations.tests.settings";

	/**
	 * Flattens every traversal's resources into names, keeping traversal order, which the group
	 * test relies on.
	 */
	static List<String> names(IConfigurationFile file) throws Exception {
		List<String> names = new ArrayList<>();
		for (ResourceTraversal traversal : file.getContents()) {
			for (IResource resource : traversal.getResources()) {
				names.add(resource.getName());
			}
		}
		return names;
	}

	@Test
	public void aDisconnectedHostGivesTheLocalFiles() throws Exception {
		TestHost host = new TestHost("LOCALONLY");
		ConfigurationManager manager = new ConfigurationManager();
		ConfigurationFile file = (ConfigurationFile) manager.getLocalFile(SETTINGS, host.subSystem());
		// The files go straight into the local path the manager reports, so no download is
		// involved.
		TestFiles.write(new File(file.getLocalPath()), "one.xml", "<one/>", "UTF-8");
		TestFiles.write(new File(file.getLocalPath()), "two.txt", "not matched", "UTF-8");

		assertEquals(List.of("one.xml"), names(manager.getLocalFile(SETTINGS, host.subSystem())));
		// An id with no registered element gives empty contents rather than an error.
		assertTrue(names(manager.getLocalFile("com.ibm.ftt.configurations.tests.unknown", host.subSystem())).isEmpty());
		host.delete();
	}

	@Test
	public void theSystemNameGivesTheDefaultGroupsThenTheBoundGroupsLocalFiles() throws Exception {
		TestHost host = new TestHost("LOCALGROUP");
		// Binding the subsystem to G1 makes the alias lookup add the G1 folder's files.
		ConfigurationUtils.setConfigurationGroupId("G1", host.subSystem());
		ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		TestFiles.write(new File(registry.getConfigurationFile(SETTINGS, "", host.subSystem()).getLocalPath()), "b.xml", "<default/>", "UTF-8");
		TestFiles.write(new File(registry.getConfigurationFile(SETTINGS, "G1", host.subSystem()).getLocalPath()), "a.xml", "<group/>", "UTF-8");

		// b.xml from the default folder comes before a.xml from the group folder, so the order
		// follows the folders, not the alphabet.
		assertEquals(List.of("b.xml", "a.xml"), names(new ConfigurationManager().getLocalFile(SETTINGS, host.alias())));
		host.delete();
	}
}
