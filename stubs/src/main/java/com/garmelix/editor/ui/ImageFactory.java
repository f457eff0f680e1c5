// Stand-in for the host's image factory: a plug-in's images, kept in its image registry.
package com.garmelix.editor.ui;

import org.eclipse.swt.graphics.*;
import org.eclipse.swt.internal.*;
import org.eclipse.ui.plugin.*;

public class ImageFactory {
	private final AbstractUIPlugin plugin;

	public ImageFactory(AbstractUIPlugin plugin) {
		this.plugin = plugin;
	}

	public Image getImage(String path) {
		if(plugin.getImageRegistry().get(path) == null) {
			plugin.getImageRegistry().put(path, AbstractUIPlugin.imageDescriptorFromPlugin(plugin.getBundle().getSymbolicName(), path));
		}
		return plugin.getImageRegistry().get(path);
	}

	// The display zoom in percent, a static value that any thread may read
	public static int getImageDeviceZoom() {
		return DPIUtil.getDeviceZoom();
	}
}
