package com.ibm.ftt.configurations.tests.harness;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Presses a button of a dialog when it opens: a timer on the UI thread looks for a visible shell
 * with the title, for up to ten seconds (the code under test runs the dialog's event loop).
 */
public final class DialogButton implements Runnable {

	private final String title;
	private final String label;
	private int tries;
	public boolean pressed;

	private DialogButton(String title, String label) {
		this.title = title;
		this.label = label;
	}

	public static DialogButton pressWhenOpen(String title, String label) {
		DialogButton answer = new DialogButton(title, label);
		Display.getCurrent().timerExec(50, answer);
		return answer;
	}

	public void run() {
		if (tries >= 200)
			return;
		for (Shell shell : Display.getCurrent().getShells()) {
			Button button = shell.isVisible() && title.equals(shell.getText()) ? find(shell) : null;
			if (button != null) {
				pressed = true;
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		if (++tries < 200)
			Display.getCurrent().timerExec(50, this);
	}

	/** Runs the event loop (dialogs opened later by asyncExec) until pressed or ms have passed. */
	public boolean await(long ms) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + ms;
		while (!pressed && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		tries = 200;
		return pressed;
	}

	private Button find(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText()))
				return (Button) child;
			if (child instanceof Composite) {
				Button button = find((Composite) child);
				if (button != null)
					return button;
			}
		}
		return null;
	}
}
