// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt.swing;

import gov.noaa.pmel.sgt.CartesianGraph;
import gov.noaa.pmel.sgt.ColorMap;
import gov.noaa.pmel.sgt.GridAttribute;
import gov.noaa.pmel.sgt.GridCartesianRenderer;
import gov.noaa.pmel.sgt.JPane;
import gov.noaa.pmel.sgt.Layer;
import gov.noaa.pmel.sgt.dm.SGTData;
import gov.noaa.pmel.sgt.dm.SimpleGrid;
import gov.noaa.pmel.util.Dimension2D;
import gov.noaa.pmel.util.Rectangle2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Plot pane that paints its grid as a raster of coloured cells, x to the right and y upwards,
 * each cell coloured by the grid attribute's colour map, with the attribute's contour levels drawn
 * over it. A new z array or new contour levels are painted at once.
 */
public class JPlotLayout extends JPane {
  private SimpleGrid grid;
  private GridAttribute attribute;
  private JPane keyPane = new JPane();
  private Layer layer = new Layer(new CartesianGraph(new GridCartesianRenderer()));

  public JPlotLayout(boolean isGrid, boolean isXTime, boolean isYTime, String id, Image img,
      boolean isKeyPane) {
  }

  public void addData(SGTData data, GridAttribute attribute, String label) {
    this.grid = (SimpleGrid) data;
    this.attribute = attribute;
    PropertyChangeListener repainter = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        repaint();
      }
    };
    grid.addPropertyChangeListener(repainter);
    attribute.addPropertyChangeListener(repainter);
    repaint();
  }

  /** The size given is also the preferred size, so layouts that honour it keep it. */
  public void setSize(java.awt.Dimension size) {
    super.setSize(size);
    setPreferredSize(size);
  }

  public JPane getKeyPane() {
    return keyPane;
  }

  public Layer getFirstLayer() {
    return layer;
  }

  // Editing, titles and key layout are not offered by this stand-in.
  public void setEditClasses(boolean edit) {
  }

  public void setTitles(String title, String subtitle1, String subtitle2) {
  }

  public void setKeyLayerSizeP(Dimension2D size) {
  }

  public void setKeyBoundsP(Rectangle2D.Double bounds) {
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (grid == null) return;
    int nx = grid.getXArray().length;
    int ny = grid.getYArray().length;
    double[] z = grid.getZArray();
    ColorMap cmap = attribute.getColorMap();
    // Cell (ix, iy) spans xs[ix]..xs[ix + 1] and, y upwards, ys[iy + 1]..ys[iy].
    int[] xs = new int[nx + 1];
    int[] ys = new int[ny + 1];
    for (int ix = 0; ix <= nx; ix++) xs[ix] = (int) ((double) ix * getWidth() / nx);
    for (int iy = 0; iy <= ny; iy++) ys[iy] = (int) ((double) (ny - iy) * getHeight() / ny);
    for (int ix = 0; ix < nx; ix++) {
      for (int iy = 0; iy < ny; iy++) {
        g.setColor(cmap.getColor(z[ix * ny + iy]));
        g.fillRect(xs[ix], ys[iy + 1], xs[ix + 1] - xs[ix], ys[iy] - ys[iy + 1]);
      }
    }
    // Each contour level is drawn in white, over the whole raster, on every shared edge of two
    // neighbouring cells whose values lie on either side of it.
    g.setColor(Color.WHITE);
    for (double level : attribute.getContourLevels().getLevels()) {
      for (int ix = 0; ix < nx; ix++) {
        for (int iy = 0; iy < ny; iy++) {
          boolean below = z[ix * ny + iy] < level;
          if (ix + 1 < nx && below != (z[(ix + 1) * ny + iy] < level)) {
            g.drawLine(xs[ix + 1], ys[iy + 1], xs[ix + 1], ys[iy]);
          }
          if (iy + 1 < ny && below != (z[ix * ny + iy + 1] < level)) {
            g.drawLine(xs[ix], ys[iy + 1], xs[ix + 1], ys[iy + 1]);
          }
        }
      }
    }
  }
}
