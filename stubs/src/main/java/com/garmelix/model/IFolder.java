// Stand-in for the host's folder interface.
package com.garmelix.model;

import java.util.*;

public interface IFolder {
	List<IFolder> getFolders();

	List<Object> getElements();
}
