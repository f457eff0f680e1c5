// Stand-in for the Nebula Gallery's item: a group at the top level, or an item of a group.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;

public class GalleryItem extends Item {
	private final Gallery gallery;
	private final List<GalleryItem> siblings;
	final List<GalleryItem> items = new ArrayList<>();

	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		gallery = parent;
		siblings = parent.groups;
		siblings.add(this);
	}

	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		gallery = parent.gallery;
		siblings = parent.items;
		siblings.add(this);
		gallery.updateScrollBar();
	}

	@Override
	protected void checkSubclass() {
	}

	public Gallery getParent() {
		return gallery;
	}

	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	// The bounds in the gallery's coordinates
	public Rectangle getBounds() {
		return gallery.getBounds(this);
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		gallery.redraw();
	}

	@Override
	public void dispose() {
		new ArrayList<>(items).forEach(GalleryItem::dispose);
		siblings.remove(this);
		super.dispose();
		if(!gallery.isDisposed()) {
			gallery.updateScrollBar();
		}
	}
}
