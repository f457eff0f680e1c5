/*
 * Image path keys under img/, plus a shared ImageFactory tied to the plugin for loading them.
 */
package com.garmelix.vista;

import com.garmelix.editor.ui.ImageFactory;

/**
 * Image Keys
 */
public interface IArchiVistaImages {
    /**
     * Built when the interface is first used, from whatever instance getInstance returns at that
     * moment.
     */
    ImageFactory ImageFactory = new ImageFactory(ArchiVistaPlugin.getInstance());

    String IMGPATH = "img/"; //$NON-NLS-1$

    String ICON_FOLDER = IMGPATH + "search_decl_obj.png"; //$NON-NLS-1$
    String ICON_REFRESH = IMGPATH + "refresh.png"; //$NON-NLS-1$
    String ICON_VISTA = IMGPATH + "vista.png"; //$NON-NLS-1$
    String ICON_VIEW = IMGPATH + "view.png"; //$NON-NLS-1$
}
