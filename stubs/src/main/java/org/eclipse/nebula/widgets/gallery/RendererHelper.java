// Stand-in for the Nebula Gallery's renderer helpers.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.*;

public class RendererHelper {
	// The text, shortened with an ellipsis until it fits the width
	public static String createLabel(String text, GC gc, int width) {
		String label = text;
		for(int length = text.length(); length > 0 && gc.textExtent(label).x > width; length--) {
			label = text.substring(0, length - 1) + "...";
		}
		return label;
	}

	// The offset that centres a size in a total size
	public static int getShift(int totalSize, int size) {
		return Math.max(0, totalSize - size) / 2;
	}
}
