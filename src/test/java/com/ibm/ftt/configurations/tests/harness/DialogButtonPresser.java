package com.ibm.ftt.configurations.tests.harness;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers the dialogs that the code under test opens on the UI thread: a Display timer looks for
 * open dialog shells; the next expected one (by title) gets its action run and its button pressed,
 * any other is recorded and closed. {@link #seen} lists the titles of every dialog met, in order.
 */
public final class DialogButtonPresser {

	private static class Answer {
		String title;
		Consumer<Shell> action;
		String button;
	}

	private final Deque<Answer> answers = new ArrayDeque<>();
	private final Set<Shell> met = new HashSet<>();
	public final List<String> seen = new ArrayList<>();
	private boolean running;

	public DialogButtonPresser answer(String title, Consumer<Shell> action, String button) {
		Answer answer = new Answer();
		answer.title = title;
		answer.action = action;
		answer.button = button;
		answers.add(answer);
		return this;
	}

	public DialogButtonPresser start() {
		running = true;
		Display.getCurrent().timerExec(50, this::poll);
		return this;
	}

	public void stop() {
		running = false;
	}

	private void poll() {
		if (!running) return;
		Display display = Display.getCurrent();
		// scheduled first: pressing a button may open a nested dialog, answered by the next poll
		display.timerExec(50, this::poll);
		for (Shell shell : display.getShells()) {
			if (shell.isDisposed() || !shell.isVisible() || !(shell.getData() instanceof Dialog) || !met.add(shell)) continue;
			seen.add(shell.getText());
			Answer answer = answers.peek();
			if (answer != null && answer.title.equals(shell.getText())) {
				answers.remove();
				if (answer.action != null) answer.action.accept(shell);
				press(find(shell, answer.button, SWT.PUSH));
			} else {
				shell.close();
			}
			return;
		}
	}

	/** Runs the event loop (dialogs opened later through asyncExec) until count dialogs were met or ms have passed. */
	public boolean await(int count, long ms) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + ms;
		while (seen.size() < count && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		return seen.size() >= count;
	}

	/** The button (SWT.PUSH) or check box (SWT.CHECK) of the shell with the text. */
	public static Button find(Composite parent, String text, int style) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && (control.getStyle() & style) != 0 && text.equals(((Button) control).getText()))
				return (Button) control;
			if (control instanceof Composite) {
				Button button = find((Composite) control, text, style);
				if (button != null) return button;
			}
		}
		return null;
	}

	/** Selects a check box, or presses a push button. */
	public static void press(Button button) {
		if ((button.getStyle() & SWT.CHECK) != 0) button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}
}
