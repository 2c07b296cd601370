// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt;

/** Base of the renderers a CartesianGraph holds. */
public abstract class CartesianRenderer {
}
