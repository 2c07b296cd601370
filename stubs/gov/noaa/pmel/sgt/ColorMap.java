// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

import java.awt.Color;

/** Maps a data value to a colour. */
public abstract class ColorMap {
  public abstract Color getColor(double value);
}
