// The stand-in host's models, read from lines "model|folder|diagram NAME" and "box X Y WIDTH HEIGHT NAME",
// where a deeper indent nests a line in the one above. Their changes fire the host's notifications.
package com.garmelix.host;

import com.garmelix.editor.model.*;
import com.garmelix.model.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.eclipse.draw2d.geometry.*;

public final class ModelFile {
	// The open models
	public static final List<Object> MODELS = new ArrayList<>();

	public static class Node {
		public String name;
		Node parent;
		int indent;
		final List<Object> children = new ArrayList<>();

		<T> List<T> children(Class<T> type) {
			return children.stream().filter(type::isInstance).map(type::cast).toList();
		}

		public List<IFolder> getFolders() {
			return children(IFolder.class);
		}

		Node root() {
			return parent == null ? this : parent.root();
		}
	}

	static class Model extends Node implements IArchimateModel {
	}

	static class Folder extends Node implements IFolder {
		public List<Object> getElements() {
			return children.stream().filter(child -> !(child instanceof IFolder)).toList();
		}
	}

	public static class Diagram extends Node implements IDiagramModel {
		public IArchimateModel getArchimateModel() {
			return (IArchimateModel)root();
		}

		public List<Box> getBoxes() {
			return children(Box.class);
		}
	}

	public static class Box extends Node {
		public Rectangle bounds;
	}

	private static Node add(Node node, String name, Node parent) {
		node.name = name;
		node.parent = parent;
		if(parent != null) {
			parent.children.add(node);
		}
		return node;
	}

	public static IArchimateModel load(Path file) throws IOException {
		Node node = null;
		for(String line : Files.readAllLines(file)) {
			String[] words = line.strip().split(" +", 2);
			if(words.length < 2) {
				continue;
			}
			int indent = line.indexOf(words[0]);
			Node parent = node;
			while(parent != null && parent.indent >= indent) {
				parent = parent.parent;
			}
			String[] box = words[1].split(" +", 5);
			node = add(switch(words[0]) {
				case "model" -> new Model();
				case "folder" -> new Folder();
				case "diagram" -> new Diagram();
				case "box" -> new Box();
				default -> throw new IOException(file + ": " + line);
			}, words[0].equals("box") ? box[4] : words[1], parent);
			node.indent = indent;
			if(node instanceof Box b) {
				int[] bounds = Arrays.stream(box, 0, 4).mapToInt(Integer::parseInt).toArray();
				b.bounds = new Rectangle(bounds[0], bounds[1], bounds[2], bounds[3]);
			}
		}
		MODELS.add(node.root());
		return (IArchimateModel)node.root();
	}

	public static void close(IArchimateModel model) {
		MODELS.remove(model);
		ModelEvents.fire(ModelEvents.MODEL_CLOSED, model);
	}

	// The notification holds the one diagram deleted, or the List of several
	public static void delete(List<IDiagramModel> diagrams) {
		diagrams.forEach(diagram -> ((Node)diagram).parent.children.remove(diagram));
		ModelEvents.fire(ModelEvents.DIAGRAMS_DELETED, diagrams.size() == 1 ? diagrams.get(0) : diagrams);
	}

	// A new box below the others changes the diagram's content and extent
	public static void addBox(IDiagramModel diagram) {
		Diagram node = (Diagram)diagram;
		int y = node.getBoxes().stream().mapToInt(other -> other.bounds.bottom()).max().orElse(0) + 20;
		((Box)add(new Box(), "Box " + (node.getBoxes().size() + 1), node)).bounds = new Rectangle(20, y, 120, 55);
		ModelEvents.fire(ModelEvents.DIAGRAM_CHANGED, diagram);
	}
}
