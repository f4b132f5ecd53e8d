/*
 * Runs inside the platform: checks that the core bundle is ACTIVE, that its preference store keeps
 * and returns an int, and that every message field of ConfigurationsCoreResources received a text
 * when loaded.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.ibm.ftt.configurations.core.ConfigurationsCorePlugin;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;

/**
 * The bundle starts in the running platform with its preference store and its messages.
 */
public class PluginStartTest {

	@Test
	public void bundleIsActiveWithAWorkingPreferenceStore() {
		IPreferenceStore store = ConfigurationsCorePlugin.getDefault().getPreferenceStore();
		assertEquals(Bundle.ACTIVE, Platform.getBundle("com.ibm.ftt.configurations.core").getState());
		store.setValue("notifyOption", 3);
		assertEquals(3, store.getInt("notifyOption"));
		// Restores the default so other tests see the preference unchanged.
		store.setToDefault("notifyOption");
	}

	@Test
	public void everyMessageIsLoaded() throws Exception {
		for (Field field : ConfigurationsCoreResources.class.getFields()) {
			// Only public static non-final fields hold loaded messages; final constants are
			// skipped, and a text beginning "NLS missing message" marks a key with no text in the
			// message file.
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				String message = (String) field.get(null);
				assertNotNull(field.getName(), message);
				assertFalse(field.getName(), message.startsWith("NLS missing message"));
			}
		}
	}
}
