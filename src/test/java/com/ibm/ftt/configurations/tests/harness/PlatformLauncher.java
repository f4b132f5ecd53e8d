/*
 * Points the install area at target, and the instance, configuration and user areas at folders
 * under workArea, then starts Equinox with a secure storage keyring and password file under the
 * same work area. It then installs the bundles of target/bundles, target/classes and the extra
 * folders in place, starts all but fragments, runs the application named by eclipse.application
 * and shuts the framework down even if the run throws.
 */
package com.ibm.ftt.configurations.tests.harness;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts Equinox in this JVM on the bundles Maven copied to target/bundles, the plug-in in
 * target/classes and the given extra bundle folders, runs an application on the calling (main)
 * thread and returns its result. Used by the tests and by the example.
 */
public final class PlatformLauncher {

	public static Object launch(String application, File workArea, List<File> extraBundles, String... appArgs) throws Exception {
		File target = new File("target").getAbsoluteFile();
		workArea.mkdirs();
		File password = new File(workArea, "password");
		// Secure storage reads its password from this file, given below through -eclipse.password,
		// so it needs no prompt.
		Files.writeString(password.toPath(), "secure-storage-password");
		Map<String, String> props = new HashMap<>();
		props.put("osgi.install.area", target.toURI().toString());
		props.put("osgi.instance.area", new File(workArea, "workspace").toURI().toString());
		props.put("osgi.configuration.area", new File(workArea, "configuration").toURI().toString());
		props.put("osgi.user.area", new File(workArea, "user").toURI().toString());
		// Clears cached framework state, so every launch resolves the bundles afresh.
		props.put("osgi.clean", "true");
		props.put("eclipse.application", application);
		props.put("osgi.parentClassloader", "app");
		props.put("osgi.compatibility.bootdelegation", "false");
		// JUnit and Hamcrest load from the application class path, so the runner and the test
		// bundle share one copy of their classes.
		props.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest,org.hamcrest.*,junit.*");
		EclipseStarter.setInitialProperties(props);
		List<String> args = new ArrayList<>(Arrays.asList("-eclipse.keyring", new File(workArea, "secure_storage").getPath(),
				"-eclipse.password", password.getPath()));
		args.addAll(Arrays.asList(appArgs));
		BundleContext context = EclipseStarter.startup(args.toArray(new String[0]), null);
		try {
			// target/bundles must exist, since listFiles gives null otherwise and the list
			// constructor throws.
			List<File> locations = new ArrayList<>(Arrays.asList(new File(target, "bundles").listFiles()));
			locations.add(new File(target, "classes"));
			locations.addAll(extraBundles);
			List<Bundle> bundles = new ArrayList<>();
			for (File location : locations) {
				// The reference: prefix installs each jar or folder where it lies, without copying
				// it.
				bundles.add(context.installBundle("reference:" + location.getAbsoluteFile().toURI()));
			}
			for (Bundle bundle : bundles) {
				// Fragments cannot be started; they attach to their host bundle.
				if (bundle.getHeaders().get("Fragment-Host") == null) {
					// Bundles with a lazy activation policy start on the first load of one of
					// their classes.
					bundle.start(Bundle.START_ACTIVATION_POLICY);
				}
			}
			// Runs the application on this thread and returns its result, here the failure count
			// from TestApplication.
			return EclipseStarter.run(null);
		} finally {
			EclipseStarter.shutdown();
		}
	}
}
