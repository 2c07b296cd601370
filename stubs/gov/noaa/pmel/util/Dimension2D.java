// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.util;

/** A width and height in physical units. */
public class Dimension2D {
  public double width, height;

  public Dimension2D(double width, double height) {
    this.width = width;
    this.height = height;
  }
}
