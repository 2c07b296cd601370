// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

/** How a grid is drawn: its colour map, contour levels and style. */
public class GridAttribute {
  private ContourLevels contourLevels;
  private ColorMap colorMap;
  private int style;

  public void setContourLevels(ContourLevels contourLevels) {
    this.contourLevels = contourLevels;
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
}
