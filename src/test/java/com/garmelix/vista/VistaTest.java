package com.garmelix.vista;

import static org.junit.Assert.*;

import com.garmelix.host.*;
import com.garmelix.model.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.*;
import org.eclipse.jface.preference.*;
import org.eclipse.jface.viewers.*;
import org.eclipse.nebula.widgets.gallery.*;
import org.eclipse.swt.*;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.dialogs.*;
import org.eclipse.ui.handlers.*;
import org.junit.*;

public class VistaTest implements IPreferenceConstants {
	static IArchimateModel model = (IArchimateModel)ModelFile.MODELS.get(0);
	static IFolder views = model.getFolders().get(0);

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static IPreferenceStore store() {
		return ArchiVistaPlugin.getInstance().getPreferenceStore();
	}

	static void pump() {
		while(Display.getCurrent().readAndDispatch()) {
		}
	}

	static VistaView show() throws Exception {
		VistaView view = (VistaView)page().showView(VistaView.ID);
		pump();
		return view;
	}

	// Selects in the host's model tree, as a user does
	static void select(Object element) {
		IViewPart tree = page().findView("com.garmelix.host.modelTree");
		page().activate(tree);
		tree.getSite().getSelectionProvider().setSelection(StructuredSelection.EMPTY);
		tree.getSite().getSelectionProvider().setSelection(new StructuredSelection(element));
		pump();
	}

	static GalleryItem[] items(VistaView view) {
		return view.rootGroup.getItems();
	}

	static List<String> labels(VistaView view) {
		return Arrays.stream(items(view)).map(Item::getText).toList();
	}

	static Image image(VistaView view, String label) {
		return Arrays.stream(items(view)).filter(item -> item.getText().equals(label)).findFirst().get().getImage();
	}

	static void run(VistaView view, String text, boolean checked) {
		IMenuManager menu = view.getViewSite().getActionBars().getMenuManager();
		ActionContributionItem item = find(menu, text);
		item = item != null ? item : find(view.getViewSite().getActionBars().getToolBarManager(), text);
		item.getAction().setChecked(checked);
		item.getAction().run();
		pump();
	}

	static ActionContributionItem find(IContributionManager manager, String text) {
		for(IContributionItem item : manager.getItems()) {
			ActionContributionItem found = item instanceof IContributionManager sub ? find(sub, text) : (ActionContributionItem)item;
			if(found != null && found.getAction().getText().equals(text)) {
				return found;
			}
		}
		return null;
	}

	@After
	public void reset() {
		IViewPart view = page().findView(VistaView.ID);
		if(view != null) {
			page().hideView(view);
		}
		for(String key : List.of(PREFS_ITEM_SIZE, PREFS_SHOW_SUBFOLDERS, PREFS_THUMBNAIL_QUALITY, PREFS_SLIDER_POSITION, PREFS_HOVERFLY,
				PREFS_LABEL, PREFS_MAX_IMAGE_CACHE_SIZE, PREFS_MAX_IMAGE_CACHE_POLICY)) {
			store().setToDefault(key);
		}
	}

	@Test
	public void commandShowsViewWithoutActivatingAndHidesIt() throws Exception {
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		handlers.executeCommand("com.garmelix.vista.showVistaView", null);
		assertNotNull(page().findView(VistaView.ID));
		assertNotSame(page().findView(VistaView.ID), page().getActivePart());
		handlers.executeCommand("com.garmelix.vista.showVistaView", null);
		assertNull(page().findView(VistaView.ID));
	}

	@Test
	public void selectionShowsThumbnailsOfItsDiagrams() throws Exception {
		VistaView view = show();
		select(views);
		assertEquals(List.of("Overview", "Tall Process"), labels(view));
		run(view, "Show Subfolders", true);
		assertEquals(4, items(view).length);
		select(model);
		assertEquals(6, items(view).length);
		Rectangle tall = image(view, "Tall Process").getBounds(), wide = image(view, "Wide Landscape").getBounds();
		assertTrue(tall.height > tall.width && wide.width > wide.height);
		assertSame(model.getFolders().get(1).getElements().get(0), items(view)[4].getData());
	}

	@Test
	public void sliderResizesItemsAndKeepsTheSize() throws Exception {
		VistaView view = show();
		select(views);
		view.slider.setSelection(200);
		view.slider.notifyListeners(SWT.Selection, new Event());
		assertEquals(200, items(view)[0].getBounds().width);
		page().hideView(view);
		view = show();
		assertEquals(200, view.slider.getSelection());
		run(view, "Reset Thumbnail Size", false);
		assertEquals(128, store().getInt(PREFS_ITEM_SIZE));
	}

	@Test
	public void optionsAreStoredAndApplied() throws Exception {
		VistaView view = show();
		select(views);
		Image medium = items(view)[0].getImage();
		int width = medium.getBounds().width;
		run(view, "Low", true);
		assertEquals(LOW_QUALITY, store().getInt(PREFS_THUMBNAIL_QUALITY));
		assertTrue(medium.isDisposed() && items(view)[0].getImage().getBounds().width < width);
		run(view, "Labels", false);
		assertFalse(view.itemRenderer.isShowLabels() || store().getBoolean(PREFS_LABEL));
		run(view, "Side", true);
		assertTrue((view.slider.getStyle() & SWT.VERTICAL) != 0);
		run(view, "None", true);
		assertNull(view.slider);
	}

	static Shell popup() {
		return Arrays.stream(Display.getCurrent().getShells()).filter(shell -> (shell.getStyle() & SWT.TOOL) != 0).findFirst().orElse(null);
	}

	@Test
	public void hoverFlyShowsThePopupUntilTheMouseMoves() throws Exception {
		VistaView view = show();
		select(views);
		Event hover = new Event();
		hover.x = items(view)[1].getBounds().x + 5;
		hover.y = items(view)[1].getBounds().y + 5;
		view.gallery.notifyListeners(SWT.MouseHover, hover);
		Rectangle display = Display.getCurrent().getBounds();
		assertEquals(display, display.union(popup().getBounds()));
		view.gallery.notifyListeners(SWT.MouseMove, new Event());
		assertNull(popup());
		store().setValue(PREFS_HOVERFLY, false);
		view.gallery.notifyListeners(SWT.MouseHover, hover);
		assertNull(popup());
	}

	@Test
	public void memoryPolicies() throws Exception {
		store().setValue(PREFS_THUMBNAIL_QUALITY, HIGH_QUALITY);
		store().setValue(PREFS_MAX_IMAGE_CACHE_SIZE, 1);
		VistaView view = show();
		select(model);
		Image big = image(view, "Big Picture");
		select(views);
		assertTrue(big.isDisposed());
		assertFalse(items(view)[0].getImage().isDisposed());

		store().setValue(PREFS_MAX_IMAGE_CACHE_POLICY, MAX_IMAGE_CACHE_POLICY_SHOW_BLANK_IMAGE);
		select(model);
		run(view, "Refresh", false);
		Image placeholder = IArchiVistaImages.ImageFactory.getImage(IArchiVistaImages.ICON_VIEW);
		assertSame(placeholder, image(view, "Empty"));
		assertNotSame(placeholder, image(view, "Overview"));

		store().setValue(PREFS_MAX_IMAGE_CACHE_POLICY, MAX_IMAGE_CACHE_POLICY_NONE);
		run(view, "Refresh", false);
		assertNotSame(placeholder, image(view, "Empty"));
		big = image(view, "Big Picture");
		select(views);
		assertFalse(big.isDisposed());
	}

	@Test
	public void modelChangesUpdateItemsAndCaches() throws Exception {
		IArchimateModel copy = ModelFile.load(Path.of("stubs/sample.model"));
		VistaView view = show();
		view.selectionChanged(null, new StructuredSelection(copy));
		pump();
		GalleryItem[] items = items(view);
		Image[] images = Arrays.stream(items).map(Item::getImage).toArray(Image[]::new);
		int height = images[0].getBounds().height;
		ModelFile.addBox((IDiagramModel)items[0].getData());
		pump();
		assertTrue(images[0].isDisposed() && items[0].getImage().getBounds().height > height);
		ModelFile.delete(List.of((IDiagramModel)items[1].getData()));
		ModelFile.delete(List.of((IDiagramModel)items[2].getData(), (IDiagramModel)items[3].getData()));
		assertEquals(List.of("Overview", "Big Picture", "Empty"), labels(view));
		assertTrue(images[1].isDisposed() && images[3].isDisposed());
		ModelFile.close(copy);
		assertEquals(0, items(view).length);
		assertTrue(images[4].isDisposed());
		select(views);
		Image shown = items(view)[0].getImage();
		page().hideView(view);
		assertTrue(shown.isDisposed());
	}

	@Test
	public void preferencePageChecksStoresAndRestores() {
		assertEquals(MAX_IMAGE_CACHE_SIZE, store().getDefaultInt(PREFS_MAX_IMAGE_CACHE_SIZE));
		assertEquals(128, store().getDefaultInt(PREFS_DEFAULT_ITEM_SIZE));
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, VistaPreferencePage.ID, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		VistaPreferencePage page = (VistaPreferencePage)dialog.getSelectedPage();
		Text text = find(page.getControl(), Text.class);
		for(String typed : List.of("64", "0", "-", "abc")) {
			text.setText(typed);
		}
		assertEquals("64", text.getText());
		text.setText("");
		assertEquals("", text.getText());
		find(page.getControl(), Combo.class).select(1);
		page.performDefaults();
		assertEquals(MAX_IMAGE_CACHE_SIZE + "", text.getText());
		text.setText("64");
		find(page.getControl(), Combo.class).select(MAX_IMAGE_CACHE_POLICY_NONE);
		page.performOk();
		dialog.close();
		assertEquals(64, store().getInt(PREFS_MAX_IMAGE_CACHE_SIZE));
		assertEquals(MAX_IMAGE_CACHE_POLICY_NONE, store().getInt(PREFS_MAX_IMAGE_CACHE_POLICY));
	}

	static <T> T find(Control control, Class<T> type) {
		if(control instanceof Composite composite) {
			for(Control child : composite.getChildren()) {
				T found = find(child, type);
				if(found != null) {
					return found;
				}
			}
		}
		return type.isInstance(control) ? type.cast(control) : null;
	}
}
