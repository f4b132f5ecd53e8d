/*
 * Reads pushtoclient.properties through PushtoclientPropertiesProvider for a connected test host.
 * The first test shows the values parsed and a local copy saved, the cached values returned even
 * when the host file is newer, and the new file read after a reset by alias. The second shows the
 * defaults used when the host has no such file.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.ibm.ftt.configurations.tests.harness.TestHost;
import com.ibm.ftt.pushtoclient.properties.PushtoclientProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;

/**
 * pushtoclient.properties comes from the daemon directory, is cached per host and is read
 * again after a reset.
 */
public class PushtoclientPropertiesTest {

	@Test
	public void propertiesAreDownloadedCachedAndReloadedAfterAReset() throws Exception {
		TestHost host = new TestHost("PTCPROPS");
		host.writePushtoclientProperties("pushtoclient.folder=/var/ptc\nconfig.enabled=true\nfile.permission=rw.r.\n");
		host.connect();
		PushtoclientProperties properties = PushtoclientPropertiesProvider.getPushtoclientProperties(host.subSystem());
		assertEquals("/var/ptc", properties.getConfigFolder());
		assertTrue(properties.isConfigEnabled());
		// The lower-case "rw.r." in the file comes back normalised as "RW.R.N".
		assertEquals("RW.R.N", properties.getFilePermission());
		assertTrue(new File(properties.getLocalPath(), "pushtoclient.properties").exists());

		File remote = host.writePushtoclientProperties("pushtoclient.folder=/var/other\n");
		// The host file is made a minute newer, yet the cached value is still returned until a
		// reset.
		remote.setLastModified(remote.lastModified() + 60000);
		assertEquals("/var/ptc", PushtoclientPropertiesProvider.getPushtoclientProperties(host.subSystem()).getConfigFolder());
		// The reset is keyed by host alias; the next get reads the new file, which lacks
		// config.enabled, so it reads false.
		PushtoclientPropertiesProvider.resetPushtoclientProperties(host.alias());
		properties = PushtoclientPropertiesProvider.getPushtoclientProperties(host.subSystem());
		assertEquals("/var/other", properties.getConfigFolder());
		assertFalse(properties.isConfigEnabled());
		host.delete();
	}

	@Test
	public void aMissingFileGivesTheDefaults() throws Exception {
		TestHost host = new TestHost("PTCNONE").connect();
		PushtoclientProperties properties = PushtoclientPropertiesProvider.getPushtoclientProperties(host.subSystem());
		// With no file, the folder, the disabled configuration and the permission all take their
		// default values.
		assertEquals("/var/rdz/pushtoclient", properties.getConfigFolder());
		assertFalse(properties.isConfigEnabled());
		assertEquals("RWX.RWX.RX", properties.getFilePermission());
		host.delete();
	}
}
