// Stand-in for the Nebula Gallery's grid group renderer: item size and margins.
package org.eclipse.nebula.widgets.gallery;

public abstract class AbstractGridGroupRenderer extends AbstractGalleryGroupRenderer {
	int itemWidth = 64;
	int itemHeight = 64;
	int minMargin;
	boolean autoMargin;

	public void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
		if(gallery != null) {
			gallery.updateScrollBar();
		}
	}

	public void setMinMargin(int minMargin) {
		this.minMargin = minMargin;
	}

	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
	}
}
