package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.core.ConnectionChangeListener;
import com.ibm.ftt.configurations.tests.harness.TestFiles;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * J1 and J12: the started plug-in listens to the RSE registry and to the hosts' connections.
 */
public class ConnectionChangeListenerTest {

	@Test
	public void deletingAHostRemovesItsLocalFolder() throws Exception {
		assertNotNull(ConnectionChangeListener.getListener());
		TestHost host = new TestHost("DELETED");
		File local = new File(ConfigurationCacheManager.getProject().getLocation().toFile(), host.host.getHostName());
		TestFiles.write(local, "a/b.xml", "<b/>", "UTF-8");
		host.delete();
		assertFalse(local.exists());
		assertTrue(local.getParentFile().exists());
	}
}
