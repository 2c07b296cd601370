// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

import java.awt.Color;

/** Colour tables indexed through a LinearTransform from data value to table index. */
public class IndexedColorMap extends ColorMap {
  private int[] red, green, blue;
  private LinearTransform transform;

  public IndexedColorMap(int[] red, int[] green, int[] blue) {
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  public void setTransform(LinearTransform transform) {
    this.transform = transform;
  }

  /** Values outside the transform's range take the first or last colour. */
  public Color getColor(double value) {
    int i = (int) Math.floor(transform.getTransP(value));
    i = Math.max(0, Math.min(red.length - 1, i));
    return new Color(red[i], green[i], blue[i]);
  }
}
