// Stand-in for the Nebula Gallery's group renderer base class.
package org.eclipse.nebula.widgets.gallery;

public abstract class AbstractGalleryGroupRenderer {
	Gallery gallery;
}
