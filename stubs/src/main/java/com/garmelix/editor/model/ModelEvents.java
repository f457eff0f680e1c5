// Stand-in for the host's model notifications; the new value is the model, diagram or diagrams (a List).
package com.garmelix.editor.model;

import java.beans.*;

public final class ModelEvents {
	public static final String MODEL_CLOSED = "modelClosed";
	public static final String DIAGRAM_CHANGED = "diagramChanged";
	public static final String DIAGRAMS_DELETED = "diagramsDeleted";

	private static final PropertyChangeSupport LISTENERS = new PropertyChangeSupport(ModelEvents.class);

	public static void addListener(PropertyChangeListener listener) {
		LISTENERS.addPropertyChangeListener(listener);
	}

	public static void removeListener(PropertyChangeListener listener) {
		LISTENERS.removePropertyChangeListener(listener);
	}

	public static void fire(String property, Object value) {
		LISTENERS.firePropertyChange(property, null, value);
	}
}
