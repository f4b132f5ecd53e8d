/*
 * Stand-in for RSE's widget helpers: SWT widgets laid out in a GridLayout parent, the listener
 * hooked for selection (buttons) or modification (text fields).
 */
package org.eclipse.rse.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Builds SWT widgets with GridData layout data; a null listener leaves the widget with no
 * listener, and the composite's GridLayout has zero margins and columns not forced to equal width.
 */
public class SystemWidgetHelpers {

	public static Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	public static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		return label;
	}

	public static Text createTextField(Composite parent, Listener listener) {
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (listener != null)
			text.addListener(SWT.Modify, listener);
		return text;
	}

	public static Button createPushButton(Composite parent, String label, Listener listener, String tooltip) {
		Button button = createButton(parent, SWT.PUSH, label, listener);
		button.setToolTipText(tooltip);
		return button;
	}

	public static Button createRadioButton(Composite parent, Listener listener, String label) {
		return createButton(parent, SWT.RADIO, label, listener);
	}

	private static Button createButton(Composite parent, int style, String label, Listener listener) {
		Button button = new Button(parent, style);
		button.setText(label);
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		if (listener != null)
			button.addListener(SWT.Selection, listener);
		return button;
	}
}
