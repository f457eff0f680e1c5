// Stand-in for the host's view manager, through the real workbench page.
package com.garmelix.editor.ui.services;

import org.eclipse.ui.*;

public final class ViewManager {
	// Hides the view when it is shown, else shows it, activated or only made visible
	public static void toggleViewPart(String viewId, boolean activate) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView(viewId);
		if(view != null) {
			page.hideView(view);
			return;
		}
		try {
			page.showView(viewId, null, activate ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
		}
		catch(PartInitException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
