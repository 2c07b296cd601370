// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.util;

/** A point in physical units. */
public abstract class Point2D {
  public static class Double extends Point2D {
    public double x, y;

    public Double(double x, double y) {
      this.x = x;
      this.y = y;
    }
  }
}
