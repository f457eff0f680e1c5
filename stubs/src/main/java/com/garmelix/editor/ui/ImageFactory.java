// Stand-in for the host's image factory: a plug-in's images, kept in its image registry.
package com.garmelix.editor.ui;

import org.eclipse.jface.resource.*;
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
			plugin.getImageRegistry().put(path, getImageDescriptor(path));
		}
		return plugin.getImageRegistry().get(path);
	}

	public ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(plugin.getBundle().getSymbolicName(), path);
	}

	// The display zoom in percent, a static value that any thread may read
	public static int getImageDeviceZoom() {
		return DPIUtil.getDeviceZoom();
	}
}
