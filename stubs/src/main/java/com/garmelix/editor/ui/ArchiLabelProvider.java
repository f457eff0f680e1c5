// Stand-in for the host's label provider: the name of a model, folder or diagram.
package com.garmelix.editor.ui;

import com.garmelix.host.*;

public class ArchiLabelProvider {
	public static final ArchiLabelProvider INSTANCE = new ArchiLabelProvider();

	public String getLabel(Object object) {
		return object instanceof ModelFile.Node node ? node.name : "";
	}
}
