package com.garmelix.vista;

import com.garmelix.editor.diagram.util.DiagramUtils;
import com.garmelix.editor.ui.ImageFactory;
import com.garmelix.model.IArchimateModel;
import com.garmelix.model.IDiagramModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * ImageMonger
 * Manages the generation and caching of Image
 */
public class ImageMonger implements IPreferenceConstants {
    
    /**
     * Entry for image cache
     */
    private record ImageEntry(Image image, int size) {}
    
    /**
     * Cache images
     * Maps an IDiagramModel to an ImageEntry
     */
	private Map<IDiagramModel, ImageEntry> imageCache = new HashMap<>();
	
	/**
	 * Total size in bytes of imageCache images
	 */
	private long usedImageCacheSize;

	/**
	 * Set an image on a GalleryItem that contains an IDiagramModel as its obj
	 */
	void setImage(GalleryItem item, IDiagramModel dm) {
	    // A cached image is reused as is. Otherwise the item gets either a placeholder or an image
	    // rendered later on the UI thread.
	    ImageEntry imageEntry = imageCache.get(dm);
	    if(imageEntry != null) {
	        item.setImage(imageEntry.image());
	    }
	    else {
	        if(useBlankImage()) {
	            item.setImage(IArchiVistaImages.ImageFactory.getImage(IArchiVistaImages.ICON_VIEW));
	        }
	        // Lazy load the image using asyncExec
	        else {
	            // Rendering is deferred so the item appears first, but the item or gallery may be
	            // disposed by the time this runs.
	            Display.getDefault().asyncExec(() -> {
                    // Make sure item is OK to set the image
	                if(!item.getParent().isDisposed() && !item.isDisposed()) {
	                    // These conditions may have changed since asyncExec
                        if(useBlankImage()) {
                            item.setImage(IArchiVistaImages.ImageFactory.getImage(IArchiVistaImages.ICON_VIEW));
                        }
                        else {
                            // createThumbnailImage also caches the image and adds its size to
                            // usedImageCacheSize.
                            ImageEntry entry = imageCache.get(dm);
                            item.setImage(entry != null ? entry.image() : createThumbnailImage(dm));
                        }
	                }
	            });
	        }
	    }
	}

	/**
	 * Create the thumbnail image and cache it
	 */
    private Image createThumbnailImage(IDiagramModel diagramModel) {
        // A temporary shell hosts the viewer and is disposed once the image is rendered.
        Shell shell = new Shell();
        GraphicalViewer diagramViewer = DiagramUtils.createViewer(diagramModel, shell);
        
        // Example: MEDIUM_QUALITY 256 times QUALITY_MULTIPLIER 1 gives a 256 pixel maximum side.
        int imageSize = getImageThumbnailSize();
        Rectangle bounds = DiagramUtils.getDiagramExtents(diagramViewer);
        // Expand the image a tad otherwise the edges of shapes are cut off
        bounds.expand(16, 16); 

        // Reduce the image source size to the image size set in Preferences
        double scale = Math.min(1, Math.min((double)imageSize / bounds.width, (double)imageSize / bounds.height));
        // With imageSize 256 and expanded bounds of 1024 x 512, the scale is min(1, 0.25, 0.5) =
        // 0.25. Small diagrams stay at 1.
        Image image = DiagramUtils.createImage(diagramViewer, scale, 8);
        shell.dispose();
        
        // Put a border around the image if required
        if(ArchiVistaPlugin.getInstance().getPreferenceStore().getBoolean(PREFS_BORDER)) {
            GC gc = new GC(image);
            // Lower quality gets a lighter grey border: 196 for LOW, 128 for MEDIUM, 64 otherwise.
            int borderDepth = imageSize == LOW_QUALITY ? 196 : imageSize == MEDIUM_QUALITY ? 128 : 64;
            gc.setForeground(new Color(borderDepth, borderDepth, borderDepth));
            gc.drawRectangle(0, 0, image.getBounds().width - 1, image.getBounds().height - 1);
            gc.dispose();
        }

        // Get size of image data in bytes
        int size = image.getImageData(ImageFactory.getImageDeviceZoom()).data.length;
        
        // usedImageCacheSize must move in step with imageCache; disposeImage subtracts the same
        // size.
        usedImageCacheSize += size;
        imageCache.put(diagramModel, new ImageEntry(image, size));
        
        return image;
    }
	
	/**
	 * Cull cached images if policy is to remove some and current cache size is over max
	 */
	void checkMaxImageCacheUsage() {
	    // Only do this for cull policy
	    if(ArchiVistaPlugin.getInstance().getPreferenceStore().getInt(PREFS_MAX_IMAGE_CACHE_POLICY) != MAX_IMAGE_CACHE_POLICY_CULL_ON_SELECTION) {
	        return;
	    }
	    
        long maxCacheSize = getMaxImageCacheSize();
	    
        if(usedImageCacheSize > maxCacheSize) {
            // Get all imageCache values
            List<Map.Entry<IDiagramModel, ImageEntry>> entries = new ArrayList<>(imageCache.entrySet());
            // Sort on image size, largest first
            Collections.sort(entries, (e1, e2) -> e2.getValue().size() - e1.getValue().size());
            
            // Culling stops below 90% so the next selection does not cull again at once. Example:
            // a 2048 MB max stops under about 1843 MB.
            for(Map.Entry<IDiagramModel, ImageEntry> entry : entries) {
                disposeImage(entry.getKey());

                // Keep culling until our cache size is below 90% of the max size
                if(usedImageCacheSize < maxCacheSize * 0.9) {
                    break;
                }
            }
        }
	}
	
	/*
	 * Remove and dispose cached Image entries for the given IArchimateModel
	 */
	void removeModelImages(IArchimateModel model) {
	    // The keys are copied because disposeImage removes entries from the map while this loop
	    // runs.
	    for(IDiagramModel dm : new ArrayList<>(imageCache.keySet())) {
	        if(dm.getArchimateModel() == model) {
	            disposeImage(dm);
	        }
	    }
	}
	
	/**
	 * Remove image from cache if it exists
	 */
	void disposeImage(IDiagramModel diagramModel) {
	    ImageEntry imageEntry = imageCache.get(diagramModel);
        if(imageEntry != null) {
            // The size is subtracted before removal so the total keeps matching the cache.
            usedImageCacheSize -= imageEntry.size();
            imageEntry.image().dispose();
            imageCache.remove(diagramModel);
        }
	}

	/**
	 * Dispose image cache
	 */
	void disposeAllImages() {
	    imageCache.values().stream().forEach(entry -> entry.image().dispose());
		imageCache.clear();
		// Resetting the total keeps it consistent with the now empty cache.
		usedImageCacheSize = 0;
	}

	/**
	 * Dispose of cached images for the given object
	 * Object can be a single object or a List
	 */
    void disposeImagesFor(Object object) {
        // Objects of any other type are ignored.
        if(object instanceof IDiagramModel) {
            disposeImage((IDiagramModel)object);
        }
        // Dispose images for any diagram models in the List
        else if(object instanceof List<?>) {
            ((List<?>)object).stream()
                .filter(o -> o instanceof IDiagramModel)
                .forEach(o -> disposeImage((IDiagramModel)o));
        }
    }
    
    void dispose() {
        disposeAllImages();
        // Any later call that reads imageCache throws a NullPointerException.
        imageCache = null;
    }
	
	/**
	 * Get max image cache size in bytes from the preferences
	 */
	private long getMaxImageCacheSize() {
        // A negative value falls back to MAX_IMAGE_CACHE_SIZE. Zero is kept, so any cached image
        // exceeds the limit.
        long max = ArchiVistaPlugin.getInstance().getPreferenceStore().getInt(PREFS_MAX_IMAGE_CACHE_SIZE);
        if(max < 0) {
            max = MAX_IMAGE_CACHE_SIZE;
        }
        
        // Computed as a long: 2048 MB becomes 2,147,483,648 bytes, which would overflow an int.
        return max * 1024 * 1024; // convert from MB to bytes
	}
	
	/**
	 * Get the thumb image size from prefs
	 */
	private int getImageThumbnailSize() {
        return ArchiVistaPlugin.getInstance().getPreferenceStore().getInt(PREFS_THUMBNAIL_QUALITY) * QUALITY_MULTIPLIER;
	}
	
	/**
     * Check if user prefs are to show a blank image for when in over max memory
     */
    private boolean useBlankImage() {
        // A blank image is used only under the show-placeholder policy, and only once the cache
        // total exceeds the max.
        if(ArchiVistaPlugin.getInstance().getPreferenceStore().getInt(PREFS_MAX_IMAGE_CACHE_POLICY) == MAX_IMAGE_CACHE_POLICY_SHOW_BLANK_IMAGE
               && usedImageCacheSize > getMaxImageCacheSize()) {
            return true;
        }
        return false;
    }
}
