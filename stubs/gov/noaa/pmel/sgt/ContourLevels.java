// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

import java.util.Vector;

/** Keeps the contour levels and their line attribute. */
public class ContourLevels {
  private Vector<Double> levels = new Vector<Double>();
  private DefaultContourLineAttribute attribute;

  public void addLevel(double level) {
    levels.add(level);
  }

  public Vector<Double> getLevels() {
    return levels;
  }

  public void setDefaultContourLineAttribute(DefaultContourLineAttribute attribute) {
    this.attribute = attribute;
  }
}
