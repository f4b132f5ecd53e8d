/*
 * Creates the display and runs a workbench whose advisor, once startup is done, queues the test
 * run on the UI thread. That runnable finds the matching *Test classes in this bundle, runs them
 * with JUnitCore and closes the workbench, which saves the workspace. Closing lets
 * createAndRunWorkbench return, and start disposes the display and answers the stored failure
 * count.
 */
package com.ibm.ftt.configurations.tests.harness;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The test application: opens the workbench, runs every *Test class of this bundle on the UI
 * thread (only those named in the system property inside.tests, when it is set), closes the
 * workbench and answers the number of failures.
 */
public class TestApplication implements IApplication {

	/**
	 * Stays at -1 when the tests never ran, which RunInWorkbenchTest counts as a failure.
	 */
	private int failures = -1;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			// Blocks until the workbench closes.
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					return null;
				}

				public void postStartup() {
					// Queued with asyncExec, so the tests run inside the event loop after startup
					// and dialogs they open can be answered by Display timers.
					display.asyncExec(() -> {
						failures = runTests();
						PlatformUI.getWorkbench().close();
					});
				}

				public boolean preShutdown() {
					try {
						// Failures to save are printed, and shutdown goes ahead anyway.
						ResourcesPlugin.getWorkspace().save(true, null);
					} catch (CoreException e) {
						e.printStackTrace();
					}
					return true;
				}
			});
		} finally {
			display.dispose();
		}
		return Integer.valueOf(failures);
	}

	private int runTests() {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<Class<?>> classes = new ArrayList<>();
		// Wrapping in commas lets contains match whole simple names: inside.tests=UpdateCheckTest
		// gives ",UpdateCheckTest,"; unset gives ",,", which selects every class.
		String only = "," + System.getProperty("inside.tests", "") + ",";
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		try {
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				// A path such as "/com/ibm/ftt/configurations/tests/UpdateCheckTest.class" becomes
				// "com.ibm.ftt.configurations.tests.UpdateCheckTest".
				String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
				// Classes in this harness package, RunInWorkbenchTest among them, are left out.
				if (!name.startsWith(getClass().getPackageName())
						&& (only.equals(",,") || only.contains("," + name.substring(name.lastIndexOf('.') + 1) + ","))) {
					classes.add(bundle.loadClass(name));
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			// A class that cannot load counts as one failure, and no test runs.
			return 1;
		}
		System.out.println("Running " + classes.size() + " test classes inside the workbench");
		Result result = new JUnitCore().run(classes.toArray(new Class<?>[0]));
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
		}
		System.out.println("inside: " + (result.getRunCount() - result.getFailureCount()) + " passed, "
				+ result.getFailureCount() + " failed");
		// A run of zero tests answers 1, so a filter that matches nothing fails the outer test.
		return result.getRunCount() == 0 ? 1 : result.getFailureCount();
	}

	public void stop() {
	}
}
