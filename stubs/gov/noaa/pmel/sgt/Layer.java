// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

/** Holds the graph of one plot layer. */
public class Layer {
  private CartesianGraph graph;

  public Layer(CartesianGraph graph) {
    this.graph = graph;
  }

  public CartesianGraph getGraph() {
    return graph;
  }
}
