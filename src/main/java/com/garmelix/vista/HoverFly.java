package com.garmelix.vista;

import com.garmelix.editor.diagram.util.DiagramUtils;
import com.garmelix.editor.ui.ArchiLabelProvider;
import com.garmelix.editor.ui.ColorFactory;
import com.garmelix.model.IDiagramModel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.RendererHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Hover Fly
 * Shows a larger image of the item under the mouse
 */
public class HoverFly implements IPreferenceConstants {

    private Gallery gallery;
    private Shell shell;
    
    private Image currentImage;
    private Rectangle currentImageBounds;
    private String currentText;
    
    // Cache images for items that take a long time to generate
    private Map<IDiagramModel, Image> imageCache = new HashMap<>();
    
    private int labelHeight;
    
    private static final int MOUSE_OFFSET = 25;
    private static final int IMAGE_CACHE_TIME_THRESHOLD = 100;
    
    /**
     * Any mouse move, click, exit or deactivation disposes the popup shell; only a hover event
     * shows it.
     */
    HoverFly(Gallery gallery) {
        this.gallery = gallery;
        gallery.addListener(SWT.MouseExit, this::hideTooltip);
        gallery.addListener(SWT.MouseMove, this::hideTooltip);
        gallery.addListener(SWT.MouseDown, this::hideTooltip);
        gallery.addListener(SWT.Deactivate, this::hideTooltip);
        gallery.addListener(SWT.MouseHover, this::update);
    }

    void update(Event event) {
        // Don't show the HoverFly if this preference is not set
        if(!ArchiVistaPlugin.getInstance().getPreferenceStore().getBoolean(PREFS_HOVERFLY)) {
            return;
        }
        
        // But do this hide anyway
        hideTooltip(null);

        GalleryItem item = gallery.getItem(new Point(event.x, event.y));
        
        // Items without a diagram model are skipped, and items at or above HOVERFLY_THRESHOLD
        // width are already large enough to need no popup.
        if(item == null || item.getData() == null || item.getBounds().width >= HOVERFLY_THRESHOLD) {
            return;
        }
        
        // The shell is created again on each show, because hideTooltip disposes it and sets it to
        // null.
        if(shell == null) {
            shell = new Shell(gallery.getDisplay(), SWT.TOOL | SWT.ON_TOP);
            shell.addListener(SWT.Paint, this::paintImage);
            
            // Get the gallery label height
            GC gc = new GC(shell.getDisplay());
            labelHeight = gc.getFontMetrics().getHeight();
            gc.dispose();
        }
        
        // Dispose of image if not cached
        if(currentImage != null && !imageCache.containsValue(currentImage)) {
            currentImage.dispose();
        }
        
        // Get the diagram model which is the data associated with the item
        IDiagramModel dm = (IDiagramModel)item.getData();
        
        currentImage = imageCache.get(dm);
        currentText = ArchiLabelProvider.INSTANCE.getLabel(dm);
        
        // Rendering is timed so that only slow diagrams are kept in imageCache; fast ones are
        // rendered again on each hover and disposed on the next one.
        if(currentImage == null) {
            long now = System.currentTimeMillis();

            GraphicalViewer diagramViewer = DiagramUtils.createViewer(dm, shell);
            org.eclipse.draw2d.geometry.Rectangle diagramBounds = DiagramUtils.getDiagramExtents(diagramViewer);
            
            // Shrinks to fit HOVERFLY_SIZE but never enlarges. Example: a 680 x 340 diagram gives
            // min(1, 0.5, 1.0) = 0.5. A zero extent gives an infinite ratio, so the scale stays 1.
            double scale = Math.min(1, Math.min((double)HOVERFLY_SIZE / diagramBounds.width, (double)HOVERFLY_SIZE / diagramBounds.height));
            currentImage = DiagramUtils.createImage(diagramViewer, scale, 8);
            
            long finish = System.currentTimeMillis();
            
            // Cache image if it took a long time to generate
            if(finish - now > IMAGE_CACHE_TIME_THRESHOLD) {
                imageCache.put(dm, currentImage);
            }
        }
        
        Point pt = gallery.toDisplay(event.x, event.y);
        currentImageBounds = currentImage.getBounds();
        
        // Adjust shell bounds so it doesnt go off screen
        if(gallery.getDisplay().getBounds().height - (currentImageBounds.height + labelHeight + MOUSE_OFFSET) < pt.y) {
            // Flips the popup above the pointer. Subtracting two offsets leaves a gap of one
            // MOUSE_OFFSET once setBounds adds one back.
            pt.y -= currentImageBounds.height + labelHeight + MOUSE_OFFSET * 2;
        }
        
        // Shifts left by the overflow so the right edge stays on the display. Example: pointer x
        // 1800, image width 340 and display width 1920 give diff 220.
        int diff = pt.x - (gallery.getDisplay().getBounds().width - currentImageBounds.width);
        if(diff > 0) {
            pt.x -= diff;
        }
        
        // The height includes labelHeight so the label drawn below the image fits.
        shell.setBounds(pt.x, pt.y + MOUSE_OFFSET, currentImageBounds.width, currentImageBounds.height + labelHeight);
        shell.setVisible(true);
    }
    
    /**
     * Paint the image
     */
    private void paintImage(Event e) {
        // A paint can arrive after disposeImages, so a null or disposed image draws nothing.
        if(currentImage != null && !currentImage.isDisposed()) {
            e.gc.setBackground(ColorFactory.get("#ffffff"));
            e.gc.fillRectangle(currentImageBounds.x, currentImageBounds.y, currentImageBounds.width, currentImageBounds.height + labelHeight);
            e.gc.drawImage(currentImage, 0, 0);
            
            // Create the text of the label so that too long text are displayed with ellipsis ('...') 
            String text = RendererHelper.createLabel(currentText, e.gc, currentImageBounds.width - 4);
    
            // Get the text extent once the text is shorten to not exceed the item's width
            int textWidth = e.gc.textExtent(text).x;
    
            // Get the delta value to center horizontaly the text
            int textxShift = RendererHelper.getShift(currentImageBounds.width, textWidth);
            
            e.gc.setForeground(ColorFactory.get("#000000"));
            // The label starts one pixel above the bottom of the image, inside the labelHeight
            // strip.
            e.gc.drawText(text, textxShift, currentImageBounds.height - 1, true);
        }
    }
    
    /**
     * Remove image from cache if it exists
     */
    void disposeImage(IDiagramModel dm) {
        Image image = imageCache.get(dm);
        if(image != null && !image.isDisposed()) {
            image.dispose();
            imageCache.remove(dm);
        }
    }
    
    /**
     * Dispose image cache
     */
    void disposeImages() {
        imageCache.values().stream()
            .filter(image -> !image.isDisposed())
            .forEach(image -> image.dispose());
        imageCache.clear();
        
        if(currentImage != null) {
            currentImage.dispose();
            currentImage = null;
        }
    }
    
    /**
     * After this call gallery is null, so update must not run again on this instance.
     */
    void dispose() {
        disposeImages();
        hideTooltip(null);
        gallery = null;
    }
    
    /**
     * Takes an Event only so it can serve as a listener; direct callers pass null.
     */
    private void hideTooltip(Event e) {
        if(shell != null && !shell.isDisposed()) {
            shell.dispose();
            shell = null;
        }
    }
}
