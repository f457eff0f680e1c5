// Stand-in for the host's model tree, with Close Model, Delete and Add Box (a change to a diagram).
package com.garmelix.host;

import com.garmelix.editor.model.*;
import com.garmelix.editor.ui.*;
import com.garmelix.model.*;

import java.beans.*;
import java.util.*;
import java.util.function.*;

import org.eclipse.jface.action.*;
import org.eclipse.jface.viewers.*;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.*;

public class ModelTreeView extends ViewPart {
	public static final String ID = "com.garmelix.host.modelTree";

	private TreeViewer viewer;
	private final PropertyChangeListener listener = event -> viewer.refresh();

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ModelFile.MODELS.toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				return ((ModelFile.Node)element).children.stream().filter(child -> !(child instanceof ModelFile.Box)).toArray();
			}

			@Override
			public Object getParent(Object element) {
				return ((ModelFile.Node)element).parent;
			}

			@Override
			public boolean hasChildren(Object element) {
				return !(element instanceof IDiagramModel);
			}
		});
		viewer.setLabelProvider(LabelProvider.createTextProvider(ArchiLabelProvider.INSTANCE::getLabel));
		viewer.setInput(ModelFile.MODELS);
		viewer.expandToLevel(2);
		getSite().setSelectionProvider(viewer);
		ModelEvents.addListener(listener);

		action("Close Model", IArchimateModel.class, selection -> selection.forEach(ModelFile::close));
		action("Delete", IDiagramModel.class, ModelFile::delete);
		action("Add Box", IDiagramModel.class, selection -> selection.forEach(ModelFile::addBox));
	}

	// A toolbar action on the selected elements of the type, if any
	private <T> void action(String text, Class<T> type, Consumer<List<T>> run) {
		getViewSite().getActionBars().getToolBarManager().add(new Action(text) {
			@Override
			public void run() {
				List<T> selection = ((IStructuredSelection)viewer.getSelection()).toList().stream().filter(type::isInstance).map(type::cast).toList();
				if(!selection.isEmpty()) {
					run.accept(selection);
				}
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		ModelEvents.removeListener(listener);
		super.dispose();
	}
}
