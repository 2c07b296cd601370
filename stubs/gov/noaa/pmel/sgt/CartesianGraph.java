// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

/** Holds the renderer that draws a layer's data. */
public class CartesianGraph {
  private CartesianRenderer renderer;

  public CartesianGraph(CartesianRenderer renderer) {
    this.renderer = renderer;
  }

  public CartesianRenderer getRenderer() {
    return renderer;
  }
}
