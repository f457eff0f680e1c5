// Stand-in for the Nebula Gallery's item renderer: the fitted image, its drop shadow and its label.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.*;
import org.eclipse.swt.graphics.*;

public class DefaultGalleryItemRenderer extends AbstractGalleryItemRenderer {
	boolean showLabels = true;

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	@Override
	public void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height) {
		// Selected items look no different here, unlike Nebula's default item renderer, which
		// draws a highlight behind the selection.
		int labelHeight = showLabels ? gc.getFontMetrics().getHeight() : 0;
		if(item.getImage() != null) {
			Rectangle image = item.getImage().getBounds();
			double scale = Math.min((double)width / image.width, (double)(height - labelHeight) / image.height);
			Rectangle r = new Rectangle(0, 0, (int)(image.width * scale), (int)(image.height * scale));
			r.x = x + (width - r.width) / 2;
			r.y = y + (height - labelHeight - r.height) / 2;
			if(dropShadows) {
				gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
				gc.fillRectangle(r.x + dropShadowsSize, r.y + dropShadowsSize, r.width, r.height);
			}
			gc.drawImage(item.getImage(), 0, 0, image.width, image.height, r.x, r.y, r.width, r.height);
		}
		if(showLabels) {
			String text = RendererHelper.createLabel(item.getText(), gc, width);
			gc.drawText(text, x + RendererHelper.getShift(width, gc.textExtent(text).x), y + height - labelHeight, true);
		}
	}
}
