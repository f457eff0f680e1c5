// Stand-in for the Nebula Gallery's renderer of groups with no title.
package org.eclipse.nebula.widgets.gallery;

public class NoGroupRenderer extends AbstractGridGroupRenderer {
}
