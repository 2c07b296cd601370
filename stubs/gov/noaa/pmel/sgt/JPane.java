// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

import javax.swing.JComponent;

/** A drawing pane. Here it paints nothing of its own: the key pane stays empty. */
public class JPane extends JComponent {
  private boolean batch;

  /** While batch is on, changes are not drawn; turning it off redraws once. */
  public void setBatch(boolean batch) {
    this.batch = batch;
    if (!batch) repaint();
  }
}
