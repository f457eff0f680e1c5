/*
 * Shows a thumbnail for each diagram reached by the workbench's current structured selection, in a
 * Nebula gallery whose items all sit in one untitled root group. createPartControl builds the
 * gallery, its renderers, the image helpers, the slider and the actions, then listens to page
 * selections and model notifications and replays the page's current selection. updateGallery is
 * the one path that rebuilds the items: it disposes all of them, collects the diagrams into an
 * ordered set and adds one item per diagram, which imageMonger gives an image. The view's options
 * live in the plug-in's preference store; each action writes the store and then runs a callback
 * that re-renders, restyles or rebuilds the slider. Model notifications drop or re-render only the
 * affected items, and dispose unregisters both listeners before the helpers are disposed.
 */
package com.garmelix.vista;

import com.garmelix.editor.model.*;
import com.garmelix.editor.ui.*;
import com.garmelix.model.*;

import java.beans.*;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.*;

import org.eclipse.jface.action.*;
import org.eclipse.jface.preference.*;
import org.eclipse.jface.resource.*;
import org.eclipse.jface.viewers.*;
import org.eclipse.nebula.widgets.gallery.*;
import org.eclipse.swt.*;
import org.eclipse.swt.layout.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.part.*;

/**
 * Vista View
 * Shows a thumbnail of each diagram selected in the model tree
 */
public class VistaView extends ViewPart implements IPreferenceConstants, ISelectionListener, PropertyChangeListener {

	public static final String ID = "com.garmelix.vista.vistaView"; //$NON-NLS-1$

	/**
	 * Holds the gallery and the slider; createSlider gives its GridLayout two columns only when
	 * the slider is at the side.
	 */
	private Composite client;
	Gallery gallery;
	/**
	 * The single parent of every thumbnail item; clearItems and propertyChange walk only its
	 * items.
	 */
	GalleryItem rootGroup;
	private NoGroupRenderer groupRenderer;
	DefaultGalleryItemRenderer itemRenderer;
	/**
	 * Null while the slider position is none; each createSlider call disposes and replaces it.
	 */
	Scale slider;

	private ImageMonger imageMonger;
	/**
	 * Keeps images of its own, which refresh and the model notifications dispose separately from
	 * imageMonger's.
	 */
	private HoverFly hoverFly;

	// The selection that the gallery shows
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	@Override
	public void createPartControl(Composite parent) {
		// The gallery's GridData only takes effect once createSlider gives the client its
		// GridLayout.
		client = new Composite(parent, SWT.NONE);

		gallery = new Gallery(client, SWT.V_SCROLL | SWT.MULTI);
		gallery.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		groupRenderer = new NoGroupRenderer();
		groupRenderer.setMinMargin(10);
		groupRenderer.setAutoMargin(true);
		gallery.setGroupRenderer(groupRenderer);

		itemRenderer = new DefaultGalleryItemRenderer();
		itemRenderer.setDropShadowsSize(5);
		gallery.setItemRenderer(itemRenderer);
		// Reads labels and shadows from the store before the first paint; the same method reruns
		// when those menu options change.
		updateItemRenderer();

		// The items go in one group with no title
		rootGroup = new GalleryItem(gallery, SWT.NONE);

		imageMonger = new ImageMonger();
		hoverFly = new HoverFly(gallery);

		// Must follow the group renderer's creation; slider is still null here, so only the
		// renderer and the store are set, and createSlider then reads the same size for the scale.
		setItemSize(store().getInt(PREFS_ITEM_SIZE));
		createSlider();
		makeActions();

		// Registered last, so no notification reaches the view before the gallery, helpers and
		// actions exist.
		getSite().getPage().addSelectionListener(this);
		ModelEvents.addListener(this);

		// The listener only hears later changes, so the selection already in the page is shown
		// now; a null part passes the check against this.
		selectionChanged(null, getSite().getPage().getSelection());
	}

	private IPreferenceStore store() {
		return ArchiVistaPlugin.getInstance().getPreferenceStore();
	}

	// The slider goes where PREFS_SLIDER_POSITION puts it, if anywhere
	private void createSlider() {
		// The slider position actions call this again, so the old scale goes first; otherwise a
		// second slider would be added to the client.
		if(slider != null) {
			slider.dispose();
			slider = null;
		}

		int position = store().getInt(PREFS_SLIDER_POSITION);
		boolean side = position == SLIDER_SIDE;
		// Side gives two columns, gallery then vertical scale; bottom and none keep one column,
		// which puts a bottom slider under the gallery.
		GridLayout layout = new GridLayout(side ? 2 : 1, false);
		layout.marginWidth = layout.marginHeight = 0;
		client.setLayout(layout);

		// SLIDER_NONE, or any other stored value, leaves slider null.
		if(side || position == SLIDER_BOTTOM) {
			slider = new Scale(client, side ? SWT.VERTICAL : SWT.HORIZONTAL);
			// A side slider is centred across and stretched downwards, grabbing only vertical
			// space; a bottom one is the reverse and fills the width.
			slider.setLayoutData(new GridData(side ? SWT.CENTER : SWT.FILL, side ? SWT.FILL : SWT.CENTER, !side, side));
			slider.setMinimum(32);
			slider.setMaximum(HIGH_QUALITY);
			slider.setSelection(store().getInt(PREFS_ITEM_SIZE));
			// setItemSize then sets the scale to the value it already has; SWT fires no Selection
			// event for setSelection, so this does not loop.
			slider.addListener(SWT.Selection, event -> setItemSize(slider.getSelection()));
		}

		// Lays out again after the columns and children changed, so the new arrangement shows
		// without waiting for a resize.
		client.layout();
	}

	/**
	 * Items are square, so width and height both take size. The size is stored for the next view,
	 * and the slider is moved when the size came from elsewhere; with a stored default of 128, a
	 * reset gives 128 by 128 items and puts the slider at 128.
	 */
	void setItemSize(int size) {
		groupRenderer.setItemSize(size, size);
		store().setValue(PREFS_ITEM_SIZE, size);
		if(slider != null) {
			slider.setSelection(size);
		}
	}

	/**
	 * These options only change how the items are drawn, so a redraw suffices and no image is
	 * rendered again.
	 */
	private void updateItemRenderer() {
		itemRenderer.setShowLabels(store().getBoolean(PREFS_LABEL));
		itemRenderer.setDropShadows(store().getBoolean(PREFS_DROP_SHADOW));
		gallery.redraw();
	}

	private void makeActions() {
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		IMenuManager menu = getViewSite().getActionBars().getMenuManager();

		IAction refresh = new Action("Refresh") {
			@Override
			public void run() {
				refresh();
			}
		};
		refresh.setImageDescriptor(ImageDescriptor.createFromImage(IArchiVistaImages.ImageFactory.getImage(IArchiVistaImages.ICON_REFRESH)));
		toolBar.add(refresh);

		// Subfolders only change which diagrams are collected, so the current selection is rebuilt
		// without disposing any image.
		IAction subFolders = checkAction("Show Subfolders", PREFS_SHOW_SUBFOLDERS, () -> updateGallery(selection));
		subFolders.setImageDescriptor(ImageDescriptor.createFromImage(IArchiVistaImages.ImageFactory.getImage(IArchiVistaImages.ICON_FOLDER)));
		toolBar.add(subFolders);

		// Quality and border change the rendered image
		MenuManager quality = new MenuManager("Thumbnail Quality");
		// The three entries share one preference; the checked one stores its constant and refresh
		// renders the images again.
		quality.add(radioAction("Low", PREFS_THUMBNAIL_QUALITY, LOW_QUALITY, this::refresh));
		quality.add(radioAction("Medium", PREFS_THUMBNAIL_QUALITY, MEDIUM_QUALITY, this::refresh));
		quality.add(radioAction("High", PREFS_THUMBNAIL_QUALITY, HIGH_QUALITY, this::refresh));
		menu.add(quality);

		menu.add(checkAction("Border", PREFS_BORDER, this::refresh));
		menu.add(checkAction("Drop Shadow", PREFS_DROP_SHADOW, this::updateItemRenderer));
		menu.add(checkAction("Labels", PREFS_LABEL, this::updateItemRenderer));
		// Only stores the preference; the view has nothing to redo.
		menu.add(checkAction("Hover Fly", PREFS_HOVERFLY, () -> {}));

		MenuManager sliderPosition = new MenuManager("Slider");
		sliderPosition.add(radioAction("Side", PREFS_SLIDER_POSITION, SLIDER_SIDE, this::createSlider));
		sliderPosition.add(radioAction("Bottom", PREFS_SLIDER_POSITION, SLIDER_BOTTOM, this::createSlider));
		sliderPosition.add(radioAction("None", PREFS_SLIDER_POSITION, SLIDER_NONE, this::createSlider));
		menu.add(sliderPosition);

		// Goes through setItemSize, so the renderer, the store and the slider all take the
		// default.
		menu.add(new Action("Reset Thumbnail Size") {
			@Override
			public void run() {
				setItemSize(store().getInt(PREFS_DEFAULT_ITEM_SIZE));
			}
		});
	}

	/**
	 * The initial checked state comes from the store, and each run stores the new state before
	 * apply runs, so apply sees the new value.
	 */
	private IAction checkAction(String text, String preference, Runnable apply) {
		IAction action = new Action(text, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				store().setValue(preference, isChecked());
				apply.run();
			}
		};
		action.setChecked(store().getBoolean(preference));
		return action;
	}

	/**
	 * A radio action can also run when it becomes unchecked; the isChecked test lets only the
	 * newly chosen entry store its value and run apply, so apply runs once per change.
	 */
	private IAction radioAction(String text, String preference, int value, Runnable apply) {
		IAction action = new Action(text, IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				if(isChecked()) {
					store().setValue(preference, value);
					apply.run();
				}
			}
		};
		action.setChecked(store().getInt(preference) == value);
		return action;
	}

	/**
	 * Disposes the images held by both helpers, then rebuilds the items for the same selection.
	 */
	void refresh() {
		imageMonger.disposeAllImages();
		hoverFly.disposeImages();
		updateGallery(selection);
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Selections from this view itself and selections that are not structured leave the
		// gallery as it is.
		if(part != this && selection instanceof IStructuredSelection structuredSelection) {
			updateGallery(structuredSelection);
		}
	}

	void updateGallery(IStructuredSelection selection) {
		// Kept for refresh and the subfolder toggle, which rebuild from it.
		this.selection = selection;

		// The old items go first, so that culling leaves no item showing a disposed image
		clearItems(item -> true);
		imageMonger.checkMaxImageCacheUsage();

		// Insertion order keeps the selection's and the tree's order, and a diagram reached twice,
		// for example on its own and through its folder, gets only one item.
		Set<IDiagramModel> diagrams = new LinkedHashSet<>();
		// Objects of other types add nothing, and an empty selection leaves the gallery empty.
		for(Object object : selection.toList()) {
			if(object instanceof IDiagramModel dm) {
				diagrams.add(dm);
			}
			// A model shows all of its diagrams
			else if(object instanceof IArchimateModel model) {
				// Whatever Show Subfolders says, each top folder is searched at every depth.
				model.getFolders().forEach(folder -> addDiagrams(folder, diagrams, true));
			}
			else if(object instanceof IFolder folder) {
				// With the preference false, only the diagrams directly in the folder are taken.
				addDiagrams(folder, diagrams, store().getBoolean(PREFS_SHOW_SUBFOLDERS));
			}
		}

		for(IDiagramModel dm : diagrams) {
			GalleryItem item = new GalleryItem(rootGroup, SWT.NONE);
			item.setText(ArchiLabelProvider.INSTANCE.getLabel(dm));
			// Each item's data is its diagram; clearItems and propertyChange find items by it.
			item.setData(dm);
			imageMonger.setImage(item, dm);
		}
	}

	/**
	 * Adds the folder's own diagrams in element order, then recurses with true, so every depth is
	 * reached; a folder with two diagrams and a subfolder with two more gives 2 without subfolders
	 * and 4 with them.
	 */
	private void addDiagrams(IFolder folder, Set<IDiagramModel> diagrams, boolean subFolders) {
		for(Object element : folder.getElements()) {
			if(element instanceof IDiagramModel dm) {
				diagrams.add(dm);
			}
		}
		if(subFolders) {
			folder.getFolders().forEach(subFolder -> addDiagrams(subFolder, diagrams, true));
		}
	}

	private void clearItems(Predicate<IDiagramModel> test) {
		// The array is read once before the loop, and each item's data must be an IDiagramModel or
		// the cast throws.
		for(GalleryItem item : rootGroup.getItems()) {
			if(test.test((IDiagramModel)item.getData())) {
				item.dispose();
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The new value is the closed model, the changed diagram, or the deleted diagram or List
		// of them; other property names match no case and change nothing.
		Object value = event.getNewValue();
		switch(event.getPropertyName()) {
			case ModelEvents.MODEL_CLOSED -> {
				// Compares by identity, so items of other models stay.
				clearItems(dm -> dm.getArchimateModel() == value);
				imageMonger.removeModelImages((IArchimateModel)value);
			}

			// The items of a changed diagram get a new thumbnail
			case ModelEvents.DIAGRAM_CHANGED -> {
				imageMonger.disposeImagesFor(value);
				hoverFly.disposeImage((IDiagramModel)value);
				for(GalleryItem item : rootGroup.getItems()) {
					// Identity match; every item showing this diagram gets a new image.
					if(item.getData() == value) {
						item.setImage(null); // Until the new one is rendered
						imageMonger.setImage(item, (IDiagramModel)value);
					}
				}
			}

			// One deleted diagram, or a List of them
			case ModelEvents.DIAGRAMS_DELETED -> {
				// A List is used as it is and any other value is wrapped, so both shapes go
				// through the same code; one deleted diagram becomes List.of(diagram).
				List<?> deleted = value instanceof List<?> list ? list : List.of(value);
				clearItems(deleted::contains);
				// Gets the value as it arrived, a diagram or a List.
				imageMonger.disposeImagesFor(value);
				for(Object dm : deleted) {
					hoverFly.disposeImage((IDiagramModel)dm);
				}
			}
		}
	}

	@Override
	public void setFocus() {
		gallery.setFocus();
	}

	@Override
	public void dispose() {
		// The listeners go first so that no event reaches a view whose helpers are disposed;
		// super.dispose comes last.
		getSite().getPage().removeSelectionListener(this);
		ModelEvents.removeListener(this);
		imageMonger.dispose();
		hoverFly.dispose();
		super.dispose();
	}
}
