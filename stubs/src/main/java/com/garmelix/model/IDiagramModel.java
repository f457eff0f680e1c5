// Stand-in for the host's diagram interface: only the members that the plug-in calls.
package com.garmelix.model;

public interface IDiagramModel {
	IArchimateModel getArchimateModel();
}
