// Stand-in for the host's diagram interface.
package com.garmelix.model;

public interface IDiagramModel {
	IArchimateModel getArchimateModel();
}
