/*
 * Checks what the plug-in's ConnectionChangeListener does. Deleting a host removes its folder in
 * the configuration cache project. A disconnect followed by a reconnect rereads
 * pushtoclient.properties and drops cached product-group authorizations, and with the notifyOption
 * preference at 3 it also clears the import-prompt flags. The second test changes the host's files
 * between the two connections, then restores the preference and the LDAP cache in finally so later
 * tests start from the same state.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;

import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCorePlugin;
import com.ibm.ftt.configurations.core.ConnectionChangeListener;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationAccessControl;
import com.ibm.ftt.configurations.tests.harness.TestFiles;
import com.ibm.ftt.configurations.tests.harness.TestHost;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;

/**
 * The started plug-in listens to the RSE registry and to the hosts' connections.
 */
public class ConnectionChangeListenerTest {

	@Test
	public void deletingAHostRemovesItsLocalFolder() throws Exception {
		// A non-null listener shows it was created when the plug-in started; both tests rely on it
		// being registered.
		assertNotNull(ConnectionChangeListener.getListener());
		TestHost host = new TestHost("DELETED");
		// The host's cache folder is named after its host name and sits inside the cache project.
		File local = new File(ConfigurationCacheManager.getProject().getLocation().toFile(), host.host.getHostName());
		TestFiles.write(local, "a/b.xml", "<b/>", "UTF-8");
		host.delete();
		assertFalse(local.exists());
		// Only the host's own folder is removed; the cache project folder stays.
		assertTrue(local.getParentFile().exists());
	}

	@Test
	public void aDisconnectResetsThePropertiesTheProductGroupsAndWithNotifyOption3TheImportFlags() throws Exception {
		TestHost host = new TestHost("DISCONNECTED");
		host.writePushtoclientProperties("pushtoclient.folder=/var/one\nconfig.enabled=true\nproduct.enabled=LDAP\n");
		for (String group : new String[] { "one/grouping/P1", "one/grouping/P2", "two/grouping/P1", "two/grouping/P2" })
			host.write("/var/" + group + "/keymapping.xml", "", "UTF-8");
		// Lists the resource names the LDAP access control is to grant on this host, P1 and P2 at
		// first.
		host.write("standin.permitted", "FEK.PTC.PRODUCT.ENABLED.P1\nFEK.PTC.PRODUCT.ENABLED.P2\n", "UTF-8");
		IConfigurationAccessControl ldap = ConfigurationClassRegistry.getConfigurationClassRegistry().getConfigurationAccessControl("LDAP");
		// Cleared so that authorizations cached by an earlier test cannot answer the first lookup.
		ldap.clearCache();
		host.connect();
		assertEquals("/var/one", PushtoclientPropertiesProvider.getPushtoclientProperties(host.subSystem()).getConfigFolder());
		assertEquals(List.of("P1", "P2"), ldap.getAuthorizedPushtoclientSetIds("FEK.PTC.PRODUCT.ENABLED", host.subSystem()));
		// Narrows the grant to P1 only; the last assertion holds only if the disconnect drops the
		// cached P1/P2 answer.
		host.write("standin.permitted", "FEK.PTC.PRODUCT.ENABLED.P1\n", "UTF-8");
		File remote = host.writePushtoclientProperties("pushtoclient.folder=/var/two\nconfig.enabled=true\nproduct.enabled=LDAP\n");
		// Moved a minute ahead so the rewritten properties count as newer than the ones read on
		// the first connect.
		remote.setLastModified(remote.lastModified() + 60000);
		ConfigurationUtils.setImportTobePrompted(LocalFileTest.SETTINGS, host.subSystem());
		IPreferenceStore store = ConfigurationsCorePlugin.getDefault().getPreferenceStore();
		// The current value is kept so finally can restore it.
		int notifyOption = store.getInt("notifyOption");
		store.setValue("notifyOption", 3);
		try {
			host.disconnect();
			host.connect();
			assertEquals("/var/two", PushtoclientPropertiesProvider.getPushtoclientProperties(host.subSystem()).getConfigFolder());
			assertFalse(ConfigurationUtils.isImportTobePrompted(LocalFileTest.SETTINGS, host.subSystem()));
			assertEquals(List.of("P1"), ldap.getAuthorizedPushtoclientSetIds("FEK.PTC.PRODUCT.ENABLED", host.subSystem()));
		} finally {
			ldap.clearCache();
			store.setValue("notifyOption", notifyOption);
			host.delete();
		}
	}
}
