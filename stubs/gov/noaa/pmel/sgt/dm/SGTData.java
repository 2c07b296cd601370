// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt.dm;

/** Data that a plot layout can show. */
public interface SGTData {
}
