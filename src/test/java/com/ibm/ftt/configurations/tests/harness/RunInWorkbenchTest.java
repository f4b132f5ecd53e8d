package com.ibm.ftt.configurations.tests.harness;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * The one test Surefire runs: starts the platform with the test application, which runs every
 * *Test class of the test bundle (target/test-classes) inside the running workbench.
 */
public class RunInWorkbenchTest {

	@Test
	public void testsInsideTheWorkbenchPass() throws Exception {
		File work = new File("target/platform-tests").getAbsoluteFile();
		TestFiles.delete(work);
		Object result = PlatformLauncher.launch("com.ibm.ftt.configurations.core.tests.application", work,
				List.of(new File("target/test-classes")));
		assertEquals("failures inside the workbench", Integer.valueOf(0), result);
	}
}
