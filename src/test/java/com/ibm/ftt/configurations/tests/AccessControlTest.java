/*
 * Sets up a host with TestHost, writes its system name, pushtoclient properties and a list of
 * permitted resources, then connects. The LDAP and SAF controls are then checked to give the same
 * answers on groups, resources and system name. The ConfigurationUtils rejection and product
 * decisions are checked against the same list.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.ibm.ftt.configurations.accesscontrol.LDAPAccessControl;
import com.ibm.ftt.configurations.accesscontrol.ZOSSecurityControl;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationAccessControl;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * The access controls contributed as "LDAP" and "SAF" ask the host's security which groups
 * and resources the user may read.
 */
public class AccessControlTest {

	/**
	 * G3 has a keymapping.xml but no FEK.PTC.CONFIG.ENABLED entry, so only G1 and G2 are expected
	 * back.
	 */
	@Test
	public void theHostSecurityAnswersGroupsResourcesAndTheSystemName() throws Exception {
		TestHost host = new TestHost("SECURED");
		host.write("/standin.properties", "system.name=SYSX\n", "ISO-8859-1");
		host.writePushtoclientProperties("config.enabled=true\nproduct.enabled=true\nreject.config.updates=saf\n");
		// On the G1 line, the text after the resource name is the description that LDAP later
		// returns.
		host.write("standin.permitted", "FEK.PTC.CONFIG.ENABLED.G1 Group one\nFEK.PTC.CONFIG.ENABLED.G2\nFEK.PTC.READ.SYSX\n"
				+ "FEK.PTC.REJECT.CONFIG.UPDATES.SYSX.G1\n", "UTF-8");
		// Every group gets an empty keymapping.xml, so permission alone decides which groups are
		// authorized.
		for (String group : new String[] { "G1", "G2", "G3" })
			host.write("/var/rdz/pushtoclient/grouping/" + group + "/keymapping.xml", "", "UTF-8");
		host.connect();
		ConfigurationClassRegistry registry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		// The lowercase id still finds the control contributed as "LDAP", as the instanceof check
		// below confirms.
		IConfigurationAccessControl ldap = registry.getConfigurationAccessControl("ldap");
		IConfigurationAccessControl saf = registry.getConfigurationAccessControl("SAF");
		assertTrue(ldap instanceof LDAPAccessControl && saf instanceof ZOSSecurityControl);
		try {
			for (IConfigurationAccessControl control : new IConfigurationAccessControl[] { ldap, saf }) {
				// The cache is cleared for each control, so its answers come from the host and not
				// from an earlier call.
				control.clearCache();
				assertEquals(List.of("G1", "G2"), control.getAuthorizedPushtoclientSetIds("FEK.PTC.CONFIG.ENABLED", host.subSystem()));
				// Only FEK.PTC.READ.SYSX is listed, so the plain READ name is granted here, with
				// SYSX taken from system.name. WRITE is not listed at all.
				assertArrayEquals(new boolean[] { true, false }, control.checkResourceAccess(new String[] { "FEK.PTC.READ", "FEK.PTC.WRITE" }, host.subSystem()));
				assertArrayEquals(new boolean[] { false }, control.checkResourceAccess(new String[] { "FEK.PTC.READ" }, false, host.subSystem()));
				assertEquals("SYSX", control.getSystemName(host.subSystem()));
			}
			assertEquals("Group one", ldap.getGroupDescription("FEK.PTC.CONFIG.ENABLEDG1", host.subSystem()));
			// SAF gives an empty description even though the permitted line carries one.
			assertEquals("", saf.getGroupDescription("FEK.PTC.CONFIG.ENABLEDG1", host.subSystem()));

			// reject.config.updates=saf with the listed FEK.PTC.REJECT.CONFIG.UPDATES.SYSX.G1
			// rejects group "g1" despite the lowercase id. G2 has no such entry, and the call
			// without a group is not rejected either.
			assertTrue(ConfigurationUtils.isRejectConfigUpdates(host.subSystem(), "g1"));
			assertFalse(ConfigurationUtils.isRejectConfigUpdates(host.subSystem(), "G2"));
			assertFalse(ConfigurationUtils.isRejectConfigUpdates(host.subSystem()));
			// product.enabled=true, but the product licence is not accepted
			assertFalse(ConfigurationUtils.isProductEnabled(host.alias()));
		} finally {
			// Clears both caches and removes the host, so later tests see none of this host's
			// answers.
			ldap.clearCache();
			saf.clearCache();
			host.delete();
		}
	}

	/**
	 * With product.enabled naming SAF, the product is enabled only once
	 * FEK.PTC.PRODUCT.ENABLED.SYSP is listed. The second call sees the new list, so the first
	 * false answer was not kept.
	 */
	@Test
	public void productEnabledNamingAnAccessControlAsksTheHost() throws Exception {
		TestHost host = new TestHost("PRODSAF");
		host.write("/standin.properties", "system.name=SYSP\n", "ISO-8859-1");
		host.writePushtoclientProperties("product.enabled=SAF\naccept.product.license=true\n");
		host.connect();
		try {
			assertFalse(ConfigurationUtils.isProductEnabled(host.alias()));
			host.write("standin.permitted", "FEK.PTC.PRODUCT.ENABLED.SYSP\n", "UTF-8");
			assertTrue(ConfigurationUtils.isProductEnabled(host.alias()));
		} finally {
			host.delete();
		}
	}
}
