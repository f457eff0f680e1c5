// Stand-in for the Nebula Gallery's renderer that shows a group's items with no group title.
package org.eclipse.nebula.widgets.gallery;

public class NoGroupRenderer extends AbstractGridGroupRenderer {
}
