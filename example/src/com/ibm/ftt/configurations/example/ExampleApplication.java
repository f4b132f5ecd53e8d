/*
 * Runs the workbench until its window closes, doing the example's work once at start-up. The work
 * runs on the UI thread through asyncExec from postStartup, so the workbench window is already up
 * when it begins. run connects the host and registers a change listener for two file ids. It then
 * asks the manager for the settings file and prints the first line of each resource the file
 * holds. With -close, the answering flag links run to the timer in answerDialogs, which polls for
 * the two dialogs until getFile returns. preShutdown saves the workspace before the workbench
 * exits.
 */
package com.ibm.ftt.configurations.example;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import com.ibm.ftt.configurations.core.ConfigurationManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationFile;
import com.ibm.ftt.configurations.pushtoclient.dailog.PushtoclientConfirmationDialog;
import com.ibm.ftt.configurations.pushtoclient.dailog.PushtoclientMessageConfirmationDialog;
import com.ibm.ftt.resources.core.physical.IOSImage;

/**
 * The host program's part: opens the workbench, defines a z/OS connection to the stand-in host
 * folder (-host), connects it and, as a caller plug-in, asks for its settings file with a change
 * listener registered. Prints what it got and leaves the workbench open; with -close it presses OK
 * on the dialogs from a timer and closes the workbench after printing.
 */
public class ExampleApplication implements IApplication {

	/**
	 * Change listeners are registered for both ids, but only SETTINGS is fetched, so the printout
	 * shows whether fetching one file also reports the other.
	 */
	static final String SETTINGS = "com.ibm.ftt.configurations.example.settings";
	static final String TEMPLATES = "com.ibm.ftt.configurations.example.templates";

	/**
	 * True only while getFile runs in a -close run; the timer callback stops rescheduling itself
	 * once it reads false.
	 */
	private boolean answering;

	public Object start(IApplicationContext context) throws Exception {
		List<String> args = Arrays.asList((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
		File hostFolder = new File(args.get(args.indexOf("-host") + 1));
		boolean close = args.contains("-close");
		// Created before the workbench and disposed in the finally block, even when the workbench
		// fails to start.
		Display display = PlatformUI.createDisplay();
		try {
			// Blocks until the workbench closes; its return code is ignored, so start returns
			// EXIT_OK unless an exception escapes.
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					// Null means the window opens with no perspective.
					return null;
				}

				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer) {
						public void preWindowOpen() {
							configurer.setTitle("Configurations example: close this window to end");
						}
					};
				}

				public void postStartup() {
					// Deferred so run starts after start-up ends, on the UI thread, which
					// Display.getCurrent() and timerExec in run depend on.
					display.asyncExec(() -> {
						try {
							run(hostFolder, close);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Closes the workbench whether run succeeded or threw.
						if (close) PlatformUI.getWorkbench().close();
					});
				}

				public boolean preShutdown() {
					try {
						// A full save, so the workspace state in the reused work area survives to
						// the next run.
						ResourcesPlugin.getWorkspace().save(true, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});
		} finally {
			display.dispose();
		}
		return EXIT_OK;
	}

	private void run(File hostFolder, boolean close) throws Exception {
		IHost host = RSECorePlugin.getTheSystemRegistry().createHost("com.ibm.etools.zos.system", "EXAMPLE",
				"zos.example.com", hostFolder);
		// Connects the first connector service. The plug-in adds its communications listener to a
		// host's connector services when the registry reports that host as added.
		host.getConnectorServices()[0].connect(null);
		System.out.println("host: " + host.getAliasName() + " (" + host.getHostName() + ") on " + hostFolder + ", connected");

		ConfigurationManager manager = new ConfigurationManager();
		// Looked up by the alias, the same name the connection was created under.
		IOSImage system = ConfigurationUtils.getSystem(host.getAliasName());
		// Filled by the listeners, which can fire during getFile.
		List<String> heard = new ArrayList<String>();
		for (String fileId : new String[] { SETTINGS, TEMPLATES }) {
			manager.addConfigurationChangeListener(event -> heard.add(event.getFileId() + " on " + event.getHostName()), fileId, system);
		}
		// Set before the timer is scheduled so that its first tick already sees it.
		answering = close;
		if (close) answerDialogs(Display.getCurrent());
		// Runs on the UI thread, so the timer can act only while getFile keeps the event loop
		// turning.
		IConfigurationFile file = manager.getFile(SETTINGS, system);
		// Stops the polling loop; an answer after this point is never given.
		answering = false;
		System.out.println("getFile " + SETTINGS + ":");
		// Reads each resource's local file as UTF-8 and prints only its first line, or null for an
		// empty file.
		for (ResourceTraversal traversal : file.getContents()) {
			for (IResource resource : traversal.getResources()) {
				File local = resource.getLocation().toFile();
				try (BufferedReader reader = Files.newBufferedReader(local.toPath(), StandardCharsets.UTF_8)) {
					System.out.println("  " + local + ": " + reader.readLine());
				}
			}
		}
		// "nothing" when no change event arrived during the run.
		System.out.println("listener heard: " + (heard.isEmpty() ? "nothing" : String.join(", ", heard)));
	}

	/**
	 * For scripted runs: until getFile returns, presses OK on the update dialog and on the
	 * download confirmation that follows it, printing what they show.
	 */
	private void answerDialogs(Display display) {
		// Polls every 250 ms. The callback reschedules itself at its end, so polling goes on until
		// answering is false.
		display.timerExec(250, () -> {
			// Returning here, before the reschedule, ends the loop.
			if (!answering) return;
			for (Shell shell : display.getShells()) {
				// JFace windows store themselves as their shell's data, which is how the dialog
				// class is recognised.
				Object dialog = shell.getData();
				if (dialog instanceof PushtoclientConfirmationDialog || dialog instanceof PushtoclientMessageConfirmationDialog) {
					List<String> offered = new ArrayList<String>();
					checkBoxes(shell, offered);
					System.out.println("dialog \"" + shell.getText() + "\" shows " + offered + ": pressing OK");
					// Fires Selection on the default button as a press would, so the dialog runs
					// its own OK handling.
					shell.getDefaultButton().notifyListeners(SWT.Selection, null);
				}
			}
			answerDialogs(display);
		});
	}

	/**
	 * Depth-first over nested composites, so check boxes are listed in widget order.
	 */
	private void checkBoxes(Composite parent, List<String> offered) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0)
				offered.add((((Button) control).getSelection() ? "[x] " : "[ ] ") + ((Button) control).getText());
			else if (control instanceof Composite) checkBoxes((Composite) control, offered);
		}
	}

	/**
	 * Nothing to release; the workbench ends when its window is closed or, with -close, by run's
	 * caller.
	 */
	public void stop() {
	}
}
