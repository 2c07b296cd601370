// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

/** Renderer of grid data; the drawing itself is done by JPlotLayout here. */
public class GridCartesianRenderer extends CartesianRenderer {
}
