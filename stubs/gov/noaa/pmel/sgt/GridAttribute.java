// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** How a grid is drawn: its colour map, contour levels and style. Listeners hear of new levels. */
public class GridAttribute {
  private ContourLevels contourLevels;
  private ColorMap colorMap;
  private int style;
  private PropertyChangeSupport changes = new PropertyChangeSupport(this);

  public void setContourLevels(ContourLevels contourLevels) {
    ContourLevels old = this.contourLevels;
    this.contourLevels = contourLevels;
    changes.firePropertyChange("contourLevels", old, contourLevels);
  }

  public ContourLevels getContourLevels() {
    return contourLevels;
  }

  public void setColorMap(ColorMap colorMap) {
    this.colorMap = colorMap;
  }

  public ColorMap getColorMap() {
    return colorMap;
  }

  public void setStyle(int style) {
    this.style = style;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    changes.addPropertyChangeListener(l);
  }
}
