// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

/** Line attribute of the contour levels. */
public class DefaultContourLineAttribute {
  private boolean labelEnabled = true;

  public void setLabelEnabled(boolean labelEnabled) {
    this.labelEnabled = labelEnabled;
  }
}
