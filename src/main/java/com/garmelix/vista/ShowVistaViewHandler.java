package com.garmelix.vista;

import com.garmelix.editor.ui.services.ViewManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Show View Command Handler
 */
public class ShowVistaViewHandler extends AbstractHandler {

	@Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Toggle the view without activating it
		ViewManager.toggleViewPart(VistaView.ID, false);
        // Returning null gives no result; toggling the view is this command's only effect.
        return null;
    }
}
