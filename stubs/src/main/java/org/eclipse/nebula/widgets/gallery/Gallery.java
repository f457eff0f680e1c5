// Stand-in for the Nebula Gallery widget: its groups' items in a grid that scrolls vertically.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.*;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;

public class Gallery extends Canvas {
	final List<GalleryItem> groups = new ArrayList<>();
	private AbstractGridGroupRenderer layout = new NoGroupRenderer();
	private AbstractGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();

	public Gallery(Composite parent, int style) {
		// Always scrolls vertically, even if the style includes SWT.H_SCROLL, unlike the Nebula
		// Gallery, which lays its items out horizontally when given that style.
		super(parent, style | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Resize, event -> updateScrollBar());
		getVerticalBar().addListener(SWT.Selection, event -> redraw());
		addListener(SWT.Paint, event -> {
			List<GalleryItem> items = items();
			for(int i = 0; i < items.size(); i++) {
				Rectangle r = bounds(i);
				if(r.intersects(event.x, event.y, event.width, event.height)) {
					itemRenderer.draw(event.gc, items.get(i), i, r.x, r.y, r.width, r.height);
				}
			}
		});
	}

	private List<GalleryItem> items() {
		List<GalleryItem> items = new ArrayList<>();
		groups.forEach(group -> items.addAll(group.items));
		return items;
	}

	private int columns() {
		return Math.max(1, (getClientArea().width - layout.minMargin) / (layout.itemWidth + layout.minMargin));
	}

	Rectangle getBounds(GalleryItem item) {
		return bounds(items().indexOf(item));
	}

	private Rectangle bounds(int index) {
		// An auto margin shares the spare width out between the columns
		int margin = layout.autoMargin ? Math.max(layout.minMargin, (getClientArea().width - columns() * layout.itemWidth) / (columns() + 1))
				: layout.minMargin;
		return new Rectangle(margin + index % columns() * (layout.itemWidth + margin),
				layout.minMargin + index / columns() * (layout.itemHeight + layout.minMargin) - getVerticalBar().getSelection(),
				layout.itemWidth, layout.itemHeight);
	}

	void updateScrollBar() {
		int rows = (items().size() + columns() - 1) / columns();
		getVerticalBar().setValues(getVerticalBar().getSelection(), 0, rows * (layout.itemHeight + layout.minMargin) + layout.minMargin,
				Math.max(1, getClientArea().height), layout.itemHeight / 4 + 1, Math.max(1, getClientArea().height));
		redraw();
	}

	public void setGroupRenderer(AbstractGalleryGroupRenderer renderer) {
		// Any renderer that is not an AbstractGridGroupRenderer fails this cast here, unlike the
		// Nebula Gallery, which takes any group renderer.
		layout = (AbstractGridGroupRenderer)renderer;
		renderer.gallery = this;
		updateScrollBar();
	}

	public void setItemRenderer(AbstractGalleryItemRenderer renderer) {
		itemRenderer = renderer;
		redraw();
	}

	// The item at a point in the gallery's coordinates, or null
	public GalleryItem getItem(Point coords) {
		return items().stream().filter(item -> item.getBounds().contains(coords)).findFirst().orElse(null);
	}
}
