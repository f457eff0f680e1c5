// Stand-in for the host's colour cache: one Color for each "#rrggbb" string.
package com.garmelix.editor.ui;

import java.util.*;

import org.eclipse.swt.graphics.*;

public final class ColorFactory {
	private static final Map<String, Color> COLORS = new HashMap<>();

	public static Color get(String rgb) {
		return COLORS.computeIfAbsent(rgb, key -> {
			int value = Integer.parseInt(key.substring(1), 16);
			return new Color(value >> 16, value >> 8 & 0xff, value & 0xff);
		});
	}
}
