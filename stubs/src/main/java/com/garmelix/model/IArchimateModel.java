// Stand-in for the host's model interface: only the members that the plug-in calls.
package com.garmelix.model;

import java.util.*;

public interface IArchimateModel {
	List<IFolder> getFolders();
}
