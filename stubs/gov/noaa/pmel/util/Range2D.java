// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.util;

/** A range of values from start to end in steps of delta. */
public class Range2D {
  public double start, end, delta;

  public Range2D(double start, double end, double delta) {
    this.start = start;
    this.end = end;
    this.delta = delta;
  }
}
