/*
 * Drives the view in a running workbench: each test opens it, selects the views folder through the
 * host's model tree and then works the view's actions, widgets and model notifications, checking
 * items, images and stored preferences. pump runs pending UI events after each step so that
 * listeners have reacted before the assertions. reset hides the view and clears the plug-in's
 * instance preferences, so each test starts from the defaults. Being in the view's package lets
 * the tests read VistaView's package-private fields.
 */
package com.garmelix.vista;

import static org.junit.Assert.*;

import com.garmelix.host.*;
import com.garmelix.model.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.preferences.*;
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

// stubs/sample.model's diagrams: Overview, Tall Process, (in a subfolder) Wide Landscape, Single Box, Big Picture, Empty
public class VistaTest implements IPreferenceConstants {
	/**
	 * The first model the host loaded from its arguments; views is its first folder.
	 */
	static IArchimateModel model = (IArchimateModel)ModelFile.MODELS.get(0);
	static IFolder views = model.getFolders().get(0);

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static IPreferenceStore store() {
		return ArchiVistaPlugin.getInstance().getPreferenceStore();
	}

	static void pump() {
		// readAndDispatch returns false once the queue is empty, so this loop does not wait for
		// new events.
		while(Display.getCurrent().readAndDispatch()) {
		}
	}

	VistaView view;

	@Before
	public void open() throws Exception {
		view = (VistaView)page().showView(VistaView.ID);
		select(views);
	}

	// Selects in the host's model tree, as a user does
	static void select(Object element) {
		IViewPart tree = page().findView("com.garmelix.host.modelTree");
		// Activating the tree makes it, not the view, the part the selection comes from.
		page().activate(tree);
		// Clearing first means that selecting the same element again still changes the selection.
		tree.getSite().getSelectionProvider().setSelection(StructuredSelection.EMPTY);
		tree.getSite().getSelectionProvider().setSelection(new StructuredSelection(element));
		pump();
	}

	GalleryItem[] items() {
		return view.rootGroup.getItems();
	}

	Image image(int index) {
		return items()[index].getImage();
	}

	List<String> labels() {
		return Arrays.stream(items()).map(Item::getText).toList();
	}

	// Runs the view's action of that text from its menu or toolbar
	void run(String text, boolean checked) {
		IActionBars bars = view.getViewSite().getActionBars();
		// The toolbar is searched first and its result passed on as the fallback, so a menu action
		// with the same text wins.
		IAction action = find(bars.getMenuManager(), text, find(bars.getToolBarManager(), text, null));
		// The actions read isChecked in run, so the state a click would give is set first; plain
		// actions ignore the flag.
		action.setChecked(checked);
		action.run();
		pump();
	}

	/**
	 * Recurses into submenus and the last match wins; any other contribution must be an
	 * ActionContributionItem or the cast throws.
	 */
	static IAction find(IContributionManager manager, String text, IAction found) {
		for(IContributionItem item : manager.getItems()) {
			if(item instanceof IContributionManager menu) {
				found = find(menu, text, found);
			}
			else if(((ActionContributionItem)item).getAction().getText().equals(text)) {
				found = ((ActionContributionItem)item).getAction();
			}
		}
		return found;
	}

	@After
	public void reset() throws Exception {
		IViewPart shown = page().findView(VistaView.ID);
		// The view may already be hidden, as modelChangesUpdateItemsAndCaches leaves it.
		if(shown != null) {
			page().hideView(shown);
		}
		// Drops every stored preference of the plug-in, so the next test reads the defaults.
		InstanceScope.INSTANCE.getNode(ArchiVistaPlugin.PLUGIN_ID).clear();
	}

	@Test
	public void commandShowsViewWithoutActivatingAndHidesIt() throws Exception {
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// The view is already open from open, so the first command hides it and the second shows
		// it without making it the active part.
		handlers.executeCommand("com.garmelix.vista.showVistaView", null);
		assertNull(page().findView(VistaView.ID));
		handlers.executeCommand("com.garmelix.vista.showVistaView", null);
		assertNotNull(page().findView(VistaView.ID));
		assertNotSame(page().findView(VistaView.ID), page().getActivePart());
	}

	@Test
	public void selectionShowsThumbnailsOfItsDiagrams() throws Exception {
		// views holds two diagrams directly; with subfolders on there are 4 items.
		assertEquals(List.of("Overview", "Tall Process"), labels());
		run("Show Subfolders", true);
		assertEquals(4, items().length);
		// A model shows all its diagrams in tree order, so index 1 is Tall Process and 2 is Wide
		// Landscape, whose image shapes follow the diagrams'.
		select(model);
		Rectangle tall = image(1).getBounds(), wide = image(2).getBounds();
		assertTrue(tall.height > tall.width && wide.width > wide.height);
	}

	@Test
	public void sliderResizesItemsAndKeepsTheSize() throws Exception {
		view.slider.setSelection(200);
		// setSelection fires no Selection event, so one is sent to run the view's listener.
		view.slider.notifyListeners(SWT.Selection, new Event());
		assertEquals(200, items()[0].getBounds().width);
		page().hideView(view);
		// The new view reads the stored size for its slider.
		view = (VistaView)page().showView(VistaView.ID);
		assertEquals(200, view.slider.getSelection());
		run("Reset Thumbnail Size", false);
		// The reset action restores the default size, 128.
		assertEquals(128, store().getInt(PREFS_ITEM_SIZE));
	}

	@Test
	public void optionsAreStoredAndApplied() throws Exception {
		Image medium = image(0);
		int width = medium.getBounds().width;
		run("Low", true);
		assertEquals(LOW_QUALITY, store().getInt(PREFS_THUMBNAIL_QUALITY));
		// Low must give a narrower image than the one shown before, and the refresh must have
		// disposed the old image.
		assertTrue(medium.isDisposed() && image(0).getBounds().width < width);
		run("Labels", false);
		assertFalse(view.itemRenderer.isShowLabels() || store().getBoolean(PREFS_LABEL));
		run("None", true);
		// None rebuilds the layout without a slider, leaving the field null.
		assertNull(view.slider);
	}

	static Shell popup() {
		// The hover popup is taken to be the one shell with SWT.TOOL style; null when none is
		// open.
		return Arrays.stream(Display.getCurrent().getShells()).filter(shell -> (shell.getStyle() & SWT.TOOL) != 0).findFirst().orElse(null);
	}

	@Test
	public void hoverFlyShowsThePopupUntilTheMouseMoves() throws Exception {
		Event hover = new Event();
		// A point 5 pixels inside the second item, so the hover lands on it.
		hover.x = items()[1].getBounds().x + 5;
		hover.y = items()[1].getBounds().y + 5;
		view.gallery.notifyListeners(SWT.MouseHover, hover);
		Rectangle display = Display.getCurrent().getBounds();
		// The union equals the display bounds only when the popup lies wholly on screen.
		assertEquals(display, display.union(popup().getBounds()));
		view.gallery.notifyListeners(SWT.MouseMove, new Event());
		assertNull(popup());
		// Set in the store directly; the next hover opens no popup.
		store().setValue(PREFS_HOVERFLY, false);
		view.gallery.notifyListeners(SWT.MouseHover, hover);
		assertNull(popup());
	}

	// Big Picture's image, the largest, takes the cache over 1 MB
	@Test
	public void memoryPolicies() throws Exception {
		// High quality with a 1 MB limit makes the largest image exceed the cache size.
		run("High", true);
		store().setValue(PREFS_MAX_IMAGE_CACHE_SIZE, 1);
		select(model);
		Image big = image(4);
		// Rebuilding for the views folder must dispose Big Picture's image, index 4, but not
		// Overview's.
		select(views);
		assertTrue(big.isDisposed() && !image(0).isDisposed());

		Image placeholder = IArchiVistaImages.ImageFactory.getImage(IArchiVistaImages.ICON_VIEW);
		store().setValue(PREFS_MAX_IMAGE_CACHE_POLICY, MAX_IMAGE_CACHE_POLICY_SHOW_BLANK_IMAGE);
		select(model);
		run("Refresh", false);
		// Under the blank image policy, Empty at index 5 must show the placeholder icon while Big
		// Picture keeps a rendered image.
		assertTrue(image(5) == placeholder && image(4) != placeholder);

		store().setValue(PREFS_MAX_IMAGE_CACHE_POLICY, MAX_IMAGE_CACHE_POLICY_NONE);
		run("Refresh", false);
		big = image(4);
		assertNotSame(placeholder, image(5));
		select(views);
		// With no policy, Big Picture's image survives a new selection.
		assertFalse(big.isDisposed());
	}

	@Test
	public void modelChangesUpdateItemsAndCaches() throws Exception {
		Image shown = image(0);
		// A separate copy of the sample file, so its changes leave the model other tests use
		// untouched; it is given to the view directly.
		IArchimateModel copy = ModelFile.load(Path.of("stubs/sample.model"));
		view.selectionChanged(null, new StructuredSelection(copy));
		pump();
		GalleryItem[] items = items();
		Image[] images = Arrays.stream(items).map(Item::getImage).toArray(Image[]::new);
		int height = images[0].getBounds().height;
		// addBox puts a box below the others, so the diagram's new image is taller and the old one
		// is disposed.
		ModelFile.addBox((IDiagramModel)items[0].getData());
		pump();
		assertTrue(images[0].isDisposed() && image(0).getBounds().height > height);
		// One deletion fires a single diagram and the next a List, covering both value shapes;
		// removing items 1, 2 and 3 leaves Overview, Big Picture and Empty.
		ModelFile.delete(List.of((IDiagramModel)items[1].getData()));
		ModelFile.delete(List.of((IDiagramModel)items[2].getData(), (IDiagramModel)items[3].getData()));
		assertEquals(List.of("Overview", "Big Picture", "Empty"), labels());
		assertTrue(images[1].isDisposed() && images[3].isDisposed());
		// Closing the copy must remove its remaining items and dispose their images.
		ModelFile.close(copy);
		assertTrue(items().length == 0 && images[4].isDisposed());
		// Hiding the view disposes it, which must free the image shown for the views folder at the
		// start.
		page().hideView(view);
		assertTrue(shown.isDisposed());
	}

	@Test
	public void preferencePageChecksStoresAndRestores() {
		// Opens the dialog on the view's page without blocking, so the test can work its controls.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, VistaPreferencePage.ID, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		VistaPreferencePage page = (VistaPreferencePage)dialog.getSelectedPage();
		// The page's group holds a label, the text, a label and the combo
		Control[] fields = ((Composite)((Composite)((Composite)page.getControl()).getChildren()[0]).getChildren()[0]).getChildren();
		Text text = (Text)fields[1];
		for(String typed : List.of("", "0", "-", "abc")) {
			text.setText(typed);
		}
		// The field still being empty shows that 0, a lone minus and letters were each refused.
		assertEquals("", text.getText());
		page.performOk();
		// OK with an empty field stores the default size.
		assertEquals(MAX_IMAGE_CACHE_SIZE, store().getInt(PREFS_MAX_IMAGE_CACHE_SIZE));
		text.setText("64");
		((Combo)fields[3]).select(MAX_IMAGE_CACHE_POLICY_NONE);
		page.performOk();
		// Defaults only reset the fields; with no OK after them, the stored 64 and policy stay.
		page.performDefaults();
		assertEquals(MAX_IMAGE_CACHE_SIZE + "", text.getText());
		dialog.close();
		assertEquals(64, store().getInt(PREFS_MAX_IMAGE_CACHE_SIZE));
		assertEquals(MAX_IMAGE_CACHE_POLICY_NONE, store().getInt(PREFS_MAX_IMAGE_CACHE_POLICY));
	}
}
