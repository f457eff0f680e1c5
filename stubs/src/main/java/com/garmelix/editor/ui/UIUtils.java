// Stand-in for the host's UI helpers.
package com.garmelix.editor.ui;

import org.eclipse.swt.*;
import org.eclipse.swt.widgets.*;

public final class UIUtils {
	public static Text createSingleTextControl(Composite parent, int style, boolean multiLine) {
		return new Text(parent, style | (multiLine ? SWT.MULTI : SWT.SINGLE));
	}
}
