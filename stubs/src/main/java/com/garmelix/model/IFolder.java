// Stand-in for the host's folder interface: only the members that the plug-in calls.
package com.garmelix.model;

import java.util.*;

public interface IFolder {
	List<IFolder> getFolders();

	List<Object> getElements();
}
