// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

/** Linear map of user values u1..u2 onto p1..p2. */
public class LinearTransform {
  private double p1, p2, u1, u2;

  public LinearTransform(double p1, double p2, double u1, double u2) {
    this.p1 = p1;
    this.p2 = p2;
    this.u1 = u1;
    this.u2 = u2;
  }

  public double getTransP(double u) {
    return p1 + (u - u1) * (p2 - p1) / (u2 - u1);
  }
}
