/*
 * Registers default values in the plugin's preference store, which the store returns when no value
 * has been set. The preference page reads these defaults back in performOk and performDefaults.
 */
package com.garmelix.vista;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Preference Initializer
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer implements IPreferenceConstants {

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore store = ArchiVistaPlugin.getInstance().getPreferenceStore();
        
        store.setDefault(PREFS_DEFAULT_ITEM_SIZE, 128);
        store.setDefault(PREFS_ITEM_SIZE, 128);
        store.setDefault(PREFS_SHOW_SUBFOLDERS, false);
        // The thumbnail edge limit in pixels is this value times QUALITY_MULTIPLIER, so
        // MEDIUM_QUALITY gives 256.
        store.setDefault(PREFS_THUMBNAIL_QUALITY, MEDIUM_QUALITY);
        store.setDefault(PREFS_DROP_SHADOW, true);
        store.setDefault(PREFS_BORDER, true);
        store.setDefault(PREFS_SLIDER_POSITION, SLIDER_BOTTOM);
        store.setDefault(PREFS_HOVERFLY, true);
        store.setDefault(PREFS_LABEL, true);
        // The value is in MB and fixed when the constants interface loads: 2048 at display zoom
        // 100 or below, 4096 above.
        store.setDefault(PREFS_MAX_IMAGE_CACHE_SIZE, MAX_IMAGE_CACHE_SIZE);
        // Policy 0 removes the largest cached images once the limit is passed.
        store.setDefault(PREFS_MAX_IMAGE_CACHE_POLICY, MAX_IMAGE_CACHE_POLICY_CULL_ON_SELECTION);
    }
}
