/*
 * Exercises host commands sent through the DStore data store of a connected test host: password
 * change and expiry interval, JWT issue, sending, listing and downloading messages, the system
 * name, time stamp sync and file permissions. Each test writes the host-side files that a command
 * reads before it connects, then checks the command's response and, where the command changes
 * files, the host file system itself. The two helpers need a connected host: one reaches the
 * DataStore through the connector, the other looks up the USS store by its id and the host's
 * subsystem.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.connectorservice.dstore.DStoreConnectorService;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.junit.Test;

import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.store.ConfigurationHostFile;
import com.ibm.ftt.configurations.store.DStoreCommandService;
import com.ibm.ftt.configurations.store.JWTResource;
import com.ibm.ftt.configurations.store.USSConfigurationStore;
import com.ibm.ftt.configurations.store.USSResponse;
import com.ibm.ftt.configurations.tests.harness.TestFiles;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * The host commands of DStoreCommandService and USSConfigurationStore against the stand-in host.
 */
public class HostCommandsTest {

	/**
	 * The cast assumes the host's connector is a DStoreConnectorService; any other connector type
	 * ends in a ClassCastException here.
	 */
	private static DataStore dataStore(TestHost host) {
		return ((DStoreConnectorService)host.connector()).getDataStore();
	}

	/**
	 * The store is looked up in the registry on each call rather than kept, and the cast assumes
	 * the registry maps the USS store id to a USSConfigurationStore.
	 */
	private static USSConfigurationStore store(TestHost host) {
		return (USSConfigurationStore)ConfigurationClassRegistry.getConfigurationClassRegistry()
				.getStore(USSConfigurationStore.getUssStoreId(), host.subSystem());
	}

	@Test
	public void signInCommands() throws Exception {
		TestHost host = new TestHost("SIGNIN");
		// Written before connect, so the host reads these values for the password interval, the
		// token secret and the token lifetime in seconds that the assertions below check.
		host.write("/standin.properties", "password.interval=30\njwt.secret=k3y\njwt.lifetime=600\n", "ISO-8859-1");
		host.connect();
		DataStore dataStore = dataStore(host);
		String user = host.connector().getUserId();

		USSResponse changed = DStoreCommandService.changePassword(dataStore, user, "old", "new1");
		assertTrue(changed.isSuccess());
		assertEquals("OK", changed.getMessageText());
		// The first change with "old" succeeded, so the same old password is now refused, which
		// shows the first change took effect on the host.
		USSResponse refused = DStoreCommandService.changePassword(dataStore, user, "old", "new2");
		assertFalse(refused.isSuccess());
		assertEquals("The old password is not correct", refused.getMessageText());
		assertEquals("30", DStoreCommandService.getPasswordExpiration(dataStore).getMessageText());

		// Whole seconds taken before and after the request bracket the issue time; with a lifetime
		// of 600, a request between second 1000 and second 1001 must give an expiration of 1600 or
		// 1601.
		long before = System.currentTimeMillis() / 1000;
		JWTResource jwt = DStoreCommandService.getJWTResource(dataStore);
		long after = System.currentTimeMillis() / 1000;
		// A JWT has three dot-separated parts, and split takes a regular expression, so the dot is
		// escaped.
		assertEquals(3, jwt.getJWT().split("\\.").length);
		long expires = jwt.getExpiration().getTime() / 1000;
		assertTrue(expires >= before + 600 && expires <= after + 600);

		// Emptying the properties removes jwt.secret, so the next token request must throw
		// SystemMessageException instead of returning a resource.
		host.write("/standin.properties", "", "ISO-8859-1");
		try {
			DStoreCommandService.getJWTResource(dataStore);
			fail("a host without a token must raise");
		} catch (SystemMessageException e) {
			assertEquals("This host issues no JWT: jwt.secret is not set", e.getMessage());
		}
		host.delete();
	}

	@Test
	public void sentMessagesAreListedAndRead() throws Exception {
		TestHost host = new TestHost("MESSAGES").connect();
		DataStore dataStore = dataStore(host);
		// The first message names two users separated by a space, so ALICE ends up with two
		// messages and BOB with one.
		DStoreCommandService.sendMessageCommand(dataStore, "ALICE BOB", "Maintenance at noon");
		DStoreCommandService.sendMessageCommand(dataStore, "ALICE", "Back again");

		ConfigurationHostFile[] messages = store(host).getMessageList("messages", "ALICE", "0");
		assertEquals(2, messages.length);
		assertEquals(1, store(host).getMessageList("messages", "BOB", "0").length);
		File local = new File(TestFiles.newFolder("msg"), "text");
		// Index 1 is expected to hold the second message sent, so the check relies on
		// getMessageList listing ALICE's messages in the order they were sent.
		assertTrue(DStoreCommandService.sendSystemDownloadFileCommand(dataStore, local.getPath(), messages[1].getAbsolutePath(), "UTF-8").isSuccess());
		assertEquals("Back again", Files.readString(local.toPath()));
		TestFiles.delete(local.getParentFile());
		host.delete();
	}

	@Test
	public void fileCommandsChangeTheHostFiles() throws Exception {
		TestHost host = new TestHost("FILECMDS");
		// getSystemName answers with the system.name value from these host properties.
		host.write("/standin.properties", "system.name=SYSQ\n", "ISO-8859-1");
		File a = host.write("/u/cfg/a.xml", "<a/>", "UTF-8");
		File b = host.write("/u/cfg/b.xml", "<b/>", "UTF-8");
		host.connect();
		DataStore dataStore = dataStore(host);

		assertEquals("SYSQ", DStoreCommandService.getSystemName(dataStore).getMessageText());

		File local = TestFiles.write(TestFiles.newFolder("sync"), "a.xml", "<a/>", "UTF-8");
		// The local file's time stamp in milliseconds is what synchronizeTimestamp copies to the
		// host file; it is checked through the File and through the store's getTime.
		local.setLastModified(1577880000000L);
		DStoreCommandService.synchronizeTimestamp(dataStore, local, "/u/cfg", "a.xml");
		assertEquals(1577880000000L, a.lastModified());
		assertEquals(1577880000000L, store(host).getTime("a", "/u/cfg/a.xml"));

		// Both names go in one call joined by a semicolon; RW.R.N gives owner rw-, group r-- and
		// other ---, as the two assertions check.
		store(host).setFilePermission("/u/cfg", "a.xml;b.xml", "RW.R.N");
		assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(a.toPath())));
		assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(b.toPath())));
		TestFiles.delete(local.getParentFile());
		host.delete();
	}
}
