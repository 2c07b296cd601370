// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt.dm;

import gov.noaa.pmel.sgt.SGLabel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Values z on the grid x by y, stored with x outermost: z[ix * y.length + iy]. Listeners hear of
 * each new z array.
 */
public class SimpleGrid implements SGTData {
  private double[] z, x, y;
  private String title;
  private SGTMetaData xMeta, yMeta, zMeta;
  private SGLabel keyTitle;
  private PropertyChangeSupport changes = new PropertyChangeSupport(this);

  public SimpleGrid(double[] z, double[] x, double[] y, String title) {
    this.z = z;
    this.x = x;
    this.y = y;
    this.title = title;
  }

  public void setXMetaData(SGTMetaData meta) {
    xMeta = meta;
  }

  public void setYMetaData(SGTMetaData meta) {
    yMeta = meta;
  }

  public void setZMetaData(SGTMetaData meta) {
    zMeta = meta;
  }

  public void setKeyTitle(SGLabel keyTitle) {
    this.keyTitle = keyTitle;
  }

  public void setZArray(double[] z) {
    double[] old = this.z;
    this.z = z;
    changes.firePropertyChange("dataModified", old, z);
  }

  public double[] getZArray() {
    return z;
  }

  public double[] getXArray() {
    return x;
  }

  public double[] getYArray() {
    return y;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    changes.addPropertyChangeListener(l);
  }
}
