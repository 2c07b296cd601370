// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt.swing.prop;

import gov.noaa.pmel.sgt.GridCartesianRenderer;
import gov.noaa.pmel.sgt.JPane;

import javax.swing.JDialog;

/** Dialog for a grid's attributes; here an empty dialog that holds the pane and renderer. */
public class GridAttributeDialog extends JDialog {
  private JPane pane;
  private GridCartesianRenderer renderer;

  public void setJPane(JPane pane) {
    this.pane = pane;
  }

  public void setGridCartesianRenderer(GridCartesianRenderer renderer) {
    this.renderer = renderer;
  }
}
