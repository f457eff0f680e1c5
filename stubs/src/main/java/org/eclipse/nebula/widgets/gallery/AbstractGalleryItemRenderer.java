// Stand-in for the Nebula Gallery's item renderer base class.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.*;

public abstract class AbstractGalleryItemRenderer {
	boolean dropShadows;
	int dropShadowsSize;

	public void setDropShadows(boolean dropShadows) {
		this.dropShadows = dropShadows;
	}

	public void setDropShadowsSize(int dropShadowsSize) {
		this.dropShadowsSize = dropShadowsSize;
	}

	public abstract void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height);
}
