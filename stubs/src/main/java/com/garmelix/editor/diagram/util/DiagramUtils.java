// Stand-in for the host's diagram utilities: a real GEF viewer whose figures are the diagram's boxes.
package com.garmelix.editor.diagram.util;

import com.garmelix.editor.ui.*;
import com.garmelix.host.*;
import com.garmelix.model.*;

import java.util.List;

import org.eclipse.draw2d.*;
import org.eclipse.draw2d.geometry.*;
import org.eclipse.gef.*;
import org.eclipse.gef.editparts.*;
import org.eclipse.gef.ui.parts.*;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public final class DiagramUtils {
	public static GraphicalViewer createViewer(IDiagramModel model, Composite parent) {
		GraphicalViewer viewer = new GraphicalViewerImpl();
		viewer.createControl(parent);
		viewer.setRootEditPart(new SimpleRootEditPart());
		IFigure diagram = ((GraphicalEditPart)viewer.getRootEditPart()).getFigure();
		diagram.setLayoutManager(null); // The boxes keep their own bounds
		for(ModelFile.Box box : ((ModelFile.Diagram)model).getBoxes()) {
			Label figure = new Label(box.name);
			figure.setBounds(box.bounds);
			figure.setBorder(new LineBorder(ColorFactory.get("#404040")));
			diagram.add(figure);
		}
		return viewer;
	}

	@SuppressWarnings("unchecked")
	private static List<IFigure> figures(GraphicalViewer viewer) {
		return ((GraphicalEditPart)viewer.getRootEditPart()).getFigure().getChildren();
	}

	// The union of the figures' bounds, empty when there are none
	public static Rectangle getDiagramExtents(GraphicalViewer viewer) {
		Rectangle extents = null;
		for(IFigure figure : figures(viewer)) {
			extents = extents == null ? figure.getBounds().getCopy() : extents.union(figure.getBounds());
		}
		return extents == null ? new Rectangle() : extents;
	}

	// The figures painted at the scale, with a margin on each side
	public static Image createImage(GraphicalViewer viewer, double scale, int margin) {
		Rectangle extents = getDiagramExtents(viewer);
		Image image = new Image(Display.getDefault(), (int)(extents.width * scale) + margin * 2 + 1, (int)(extents.height * scale) + margin * 2 + 1);
		GC gc = new GC(image);
		gc.setBackground(ColorFactory.get("#ffffff"));
		gc.fillRectangle(image.getBounds());
		SWTGraphics swtGraphics = new SWTGraphics(gc);
		swtGraphics.translate(margin, margin);
		ScaledGraphics graphics = new ScaledGraphics(swtGraphics);
		graphics.scale(scale);
		graphics.translate(-extents.x, -extents.y);
		figures(viewer).forEach(figure -> figure.paint(graphics));
		graphics.dispose();
		swtGraphics.dispose();
		gc.dispose();
		return image;
	}
}
