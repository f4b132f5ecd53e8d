package com.ibm.ftt.configurations.example;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.app.IApplication;

import com.ibm.ftt.configurations.tests.harness.PlatformLauncher;

/**
 * Starts the platform with the example application: Example HOSTFOLDER [-close]. The work area
 * target/example-work is kept between runs, so the timestamps of the last download are too.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: Example HOSTFOLDER [-close]");
			System.exit(2);
		}
		List<String> appArgs = new ArrayList<String>(List.of("-host", new File(args[0]).getAbsolutePath()));
		if (args.length > 1 && args[1].equals("-close")) appArgs.add("-close");
		Object result = PlatformLauncher.launch("com.ibm.ftt.configurations.example.application", new File("target/example-work").getAbsoluteFile(),
				List.of(new File("target/example-classes")), appArgs.toArray(new String[0]));
		System.exit(IApplication.EXIT_OK.equals(result) ? 0 : 1);
	}
}
