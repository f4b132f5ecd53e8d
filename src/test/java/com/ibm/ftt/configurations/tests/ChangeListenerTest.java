/*
 * Registers nine change listeners on one ConfigurationManager under different keys: host name,
 * system, every host of the file, another file and another host. It removes some of them in each
 * of the three remove forms, then triggers an accepted update with getFile and checks which
 * listeners recorded an event. While getFile runs, the dialog presser answers the update and
 * download confirmations with OK. The finally block stops the presser, unregisters every listener
 * and deletes the host, so no registration or host outlives the test.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ibm.ftt.configurations.core.ConfigurationManager;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.events.IConfigurationChangeListener;
import com.ibm.ftt.configurations.tests.harness.DialogButtonPresser;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * Listeners added by host name, by system or for every host are told of an accepted update;
 * removed ones, and those of other files or hosts, are not.
 */
public class ChangeListenerTest {

	static final String SETTINGS = LocalFileTest.SETTINGS;

	@Test
	public void listenersOfTheFileAndHostAreTold() throws Exception {
		TestHost host = UpdateCheckTest.host("LISTENED", "config.enabled=true\n").connect();
		String hostName = host.host.getHostName();
		ConfigurationManager manager = new ConfigurationManager();
		List<String> told = new ArrayList<>();
		IConfigurationChangeListener[] listeners = new IConfigurationChangeListener[9];
		for (int i = 0; i < listeners.length; i++) {
			// Copy of the loop index: the lambda can only capture an effectively final variable,
			// and each listener must record its own number.
			int n = i;
			// Each listener appends "number fileId hostName systemName", so a single list records
			// both who was told and with what event.
			listeners[i] = event -> told.add(n + " " + event.getFileId() + " " + event.getHostName() + " " + event.getSystemName());
		}
		// Registered with the host name upper-cased; the assertion expects it to be told, so the
		// host-name match is expected to ignore case.
		manager.addConfigurationChangeListener(listeners[0], SETTINGS, hostName.toUpperCase());
		manager.addConfigurationChangeListener(listeners[1], SETTINGS, host.system());
		manager.addConfigurationChangeListener(listeners[2], SETTINGS);
		// Listeners 3 and 4 share only the host, or only the file, with the update and must stay
		// silent.
		manager.addConfigurationChangeListener(listeners[3], "com.ibm.ftt.configurations.tests.other", hostName);
		manager.addConfigurationChangeListener(listeners[4], SETTINGS, "elsewhere.example.com");
		manager.addConfigurationChangeListener(listeners[5], SETTINGS, hostName);
		manager.removeConfigurationChangeListener(listeners[5], SETTINGS, hostName);
		manager.addConfigurationChangeListener(listeners[6], SETTINGS, host.system());
		manager.removeConfigurationChangeListener(listeners[6], SETTINGS, host.system());
		manager.addConfigurationChangeListener(listeners[7], SETTINGS, hostName);
		manager.addConfigurationChangeListener(listeners[7], SETTINGS);
		// Listener 7 is registered twice, once by host name and once for every host; the
		// one-argument remove is expected to drop both registrations.
		manager.removeConfigurationChangeListener(listeners[7]);
		manager.addConfigurationChangeListener(listeners[8], SETTINGS);
		manager.removeConfigurationChangeListener(listeners[8], SETTINGS);
		DialogButtonPresser dialogs = new DialogButtonPresser()
				.answer(ConfigurationsCoreResources.UpdateConfigurationFilesConfirmationTitle, null, ConfigurationsCoreResources.ButtonOK)
				.answer(ConfigurationsCoreResources.ConfigurationDownloadConfirmationTitle, null, ConfigurationsCoreResources.ButtonOK).start();
		try {
			manager.getFile(SETTINGS, host.system());
			// Shared tail of each expected entry; the system name in the event is expected to
			// equal the host's alias.
			String event = " " + SETTINGS + " " + hostName + " " + host.alias();
			// Exactly listeners 0, 1 and 2 are told, once each and in this order.
			assertEquals(List.of("0" + event, "1" + event, "2" + event), told);
		} finally {
			dialogs.stop();
			for (IConfigurationChangeListener listener : listeners)
				manager.removeConfigurationChangeListener(listener);
			host.delete();
		}
	}
}
