// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

import gov.noaa.pmel.util.Point2D;

/** A text label of a plot. */
public class SGLabel {
  private String id, text;
  private Point2D.Double location;
  private double heightP;

  public SGLabel(String id, String text, Point2D.Double location) {
    this.id = id;
    this.text = text;
    this.location = location;
  }

  public void setHeightP(double heightP) {
    this.heightP = heightP;
  }
}
