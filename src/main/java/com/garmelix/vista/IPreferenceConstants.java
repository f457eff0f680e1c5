package com.garmelix.vista;

import com.garmelix.editor.ui.ImageFactory;

/**
 * Vista Preference Constants
 */
public interface IPreferenceConstants {
    
    /**
     * These quality values are the maximum thumbnail side in pixels and are stored under
     * PREFS_THUMBNAIL_QUALITY.
     */
    int LOW_QUALITY = 128;
    int MEDIUM_QUALITY = 256;
    int HIGH_QUALITY = 512;
    
    /**
     * Multiplier for quality setting
     */
    int QUALITY_MULTIPLIER = 1;
    
    /**
     * Max image cache size in MB depending on user display zoom
     */
    int MAX_IMAGE_CACHE_SIZE = ImageFactory.getImageDeviceZoom() > 100 ? 512 * 8 : 512 * 4;
    
    /*
     * Up/Down Slider position
     */
    int SLIDER_NONE = 0;
    int SLIDER_SIDE = 1;
    int SLIDER_BOTTOM = 2;
    
    /**
     * Hover Fly Image
     */
    int HOVERFLY_SIZE = 340;
    
    /**
     * Item width at which HoverFly is enabled
     */
    int HOVERFLY_THRESHOLD = 340;
    
    // Default item size
    String PREFS_DEFAULT_ITEM_SIZE = "defaultItemSize";
    // Latest item size
    String PREFS_ITEM_SIZE = "itemSize";
    String PREFS_SHOW_SUBFOLDERS = "subFolders";
    String PREFS_THUMBNAIL_QUALITY = "thumbQuality";
    String PREFS_DROP_SHADOW = "thumbDropShadow";
    String PREFS_BORDER = "thumbBorder";
    String PREFS_SLIDER_POSITION = "sliderPosition";
    /**
     * Read on every hover, so a change applies without recreating HoverFly.
     */
    String PREFS_HOVERFLY = "hoverFly";
    String PREFS_LABEL = "thumbLabel";
    String PREFS_MAX_IMAGE_CACHE_SIZE = "maxImageCacheSize";
    /**
     * Holds a MAX_IMAGE_CACHE_POLICY_* value, which is also the combo index on the preference
     * page, so the order of both must match.
     */
    String PREFS_MAX_IMAGE_CACHE_POLICY = "maxImageCachePolicy";
    
    /**
     * 0 - Remove largest cached images to maintain maxium memory
     */
    int MAX_IMAGE_CACHE_POLICY_CULL_ON_SELECTION = 0;
    
    /**
     * 1 - Show a blank image when over max memory 
     */
    int MAX_IMAGE_CACHE_POLICY_SHOW_BLANK_IMAGE = 1;
    
    /**
     * 2 - Ignore max memory
     */
    int MAX_IMAGE_CACHE_POLICY_NONE = 2;
}
