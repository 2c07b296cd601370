// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.util;

/** A rectangle in physical units. */
public abstract class Rectangle2D {
  public static class Double extends Rectangle2D {
    public double x, y, width, height;

    public Double(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }
  }
}
