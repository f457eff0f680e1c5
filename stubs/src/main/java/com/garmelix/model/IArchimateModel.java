// Stand-in for the host's model interface.
package com.garmelix.model;

import java.util.*;

public interface IArchimateModel {
	List<IFolder> getFolders();
}
