/*
 * Plugin class that keeps the most recently constructed instance in a static field, so getInstance
 * returns it, or null before construction.
 */
package com.garmelix.vista;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ArchiVistaPlugin extends AbstractUIPlugin {
    
    public static final String PLUGIN_ID = "com.garmelix.vista";

    private static ArchiVistaPlugin instance;
    
    public static ArchiVistaPlugin getInstance() {
        return instance;
    }

    
    public ArchiVistaPlugin() {
        instance = this;
    }
}
