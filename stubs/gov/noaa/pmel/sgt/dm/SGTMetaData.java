// Stand-in for NOAA PMEL's SGT toolkit, which no registry serves: only what dravaRa.SGT_Chart uses.
package gov.noaa.pmel.sgt.dm;

/** Name and units of one axis of the data. */
public class SGTMetaData {
  private String name, units;

  public SGTMetaData(String name, String units) {
    this.name = name;
    this.units = units;
  }
}
