/*
 * Draws FFT output from the scheduler model as a colored grid plot with a color key, using either
 * a 2D result (a pair of complex matrices) or one plane of a 3D result. Each constructor sizes the
 * grid from the model's dimensions, builds the plot through makeGraph or makeGraph3D, and places
 * the plot and its key pane in a BorderLayout panel that getGraph returns. The build methods lay
 * out the frequency axes, set contour levels and a color map on gridAttr_, then call updateData,
 * which replaces the grid's Z values with magnitudes. updateCLevels writes into gridAttr_, so the
 * build methods create that attribute before calling it.
 */
package dravaRa;

import gov.noaa.pmel.sgt.CartesianGraph;
import gov.noaa.pmel.sgt.CartesianRenderer;
import gov.noaa.pmel.sgt.ColorMap;
import gov.noaa.pmel.sgt.ContourLevels;
import gov.noaa.pmel.sgt.DefaultContourLineAttribute;
import gov.noaa.pmel.sgt.GridAttribute;
import gov.noaa.pmel.sgt.GridCartesianRenderer;
import gov.noaa.pmel.sgt.IndexedColorMap;
import gov.noaa.pmel.sgt.JPane;
import gov.noaa.pmel.sgt.LinearTransform;
import gov.noaa.pmel.sgt.SGLabel;
import gov.noaa.pmel.sgt.dm.SGTMetaData;
import gov.noaa.pmel.sgt.dm.SimpleGrid;
import gov.noaa.pmel.sgt.swing.JPlotLayout;
import gov.noaa.pmel.sgt.swing.prop.GridAttributeDialog;
import gov.noaa.pmel.util.Dimension2D;
import gov.noaa.pmel.util.Point2D;
import gov.noaa.pmel.util.Range2D;
import gov.noaa.pmel.util.Rectangle2D;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JPanel;

import utilities.Complex;
import utilities.GuiUtils;
import utilities.InplaceFFT2D;
import utilities.InplaceFFT3D;

public class SGT_Chart {
  /**
   * Static, so all instances share one layout: each constructor overwrites it, and
   * edit_actionPerformed acts on the chart constructed most recently.
   */
  static JPlotLayout rpl_;
  private GridAttribute gridAttr_;
  private JPanel main;
  /**
   * Holds the 2D input; element 0 becomes fftresultr and element 1 becomes fftresulti, so it must
   * hold at least two matrices.
   */
  private Vector<Complex[][]> fftresult;
  private Complex[][][] fftresult3d;
  private Complex[][] fftresultr;
  private Complex[][] fftresulti;
  /**
   * Raw point counts per dimension (maxIndex times oversampling); the f-prefixed fields are these
   * counts passed through getNearestFourierNumber, and they size every array and loop below.
   * fmaxIncrt3 is set only by the 3D constructor.
   */
  private int maxIncrt1 ;
  private int maxIncrt2 ;
  private int maxIncrt3;
  private int fmaxIncrt1;
  private int fmaxIncrt2 ;
  private int fmaxIncrt3;
  private SimpleGrid xyGrid;
   private  ContourLevels clevels;
  private SchedulerModel model;
  /**
   * Returns the panel built in the constructor, with the plot in the center and the key pane at
   * the bottom.
   */
  public JPanel getGraph(){
      return main;
  }
  // 3D
  public SGT_Chart(Complex[][][] result, SchedulerModel m) { 
    fftresult3d=result;
    model=m;
    // Reads the first three model dimensions, so the model must supply at least three.
    Dimension d1=m.getDimensions().get(0);
    Dimension d2=m.getDimensions().get(1);
    Dimension d3=m.getDimensions().get(2);
    
     maxIncrt1 = d1.getMaxIndex() *d1.getOversampling();
     maxIncrt2 = d2.getMaxIndex() *d2.getOversampling();
     maxIncrt3 = d3.getMaxIndex() *d3.getOversampling();
    // The grid is sized by these Fourier sizes, not by the raw counts, because the transformed
    // arrays follow the Fourier sizes.
    fmaxIncrt1=InplaceFFT3D.getNearestFourierNumber(maxIncrt1);
    fmaxIncrt2=InplaceFFT3D.getNearestFourierNumber(maxIncrt2);
    fmaxIncrt3=InplaceFFT3D.getNearestFourierNumber(maxIncrt3);

    // initialize the main panel that will hold the Grid chart
    main = new JPanel();
    main.setLayout(new BorderLayout());
    // setup the JPlotLayout where the Grid is drawn
    rpl_ = makeGraph3D();
    // Batch mode on both the plot and the key pane holds back redraws while the layout is
    // assembled; both are switched off at the end, key pane first.
    rpl_.setBatch(true); // Don't update the display until we're ready
    rpl_.setToolTipText("Drag to zoom in. Control click to zoom back out.");
    main.add(rpl_, BorderLayout.CENTER);
    // get the pane that holds the key
    JPane gridKeyPane = rpl_.getKeyPane();
    gridKeyPane.setBatch(true);
    // set the size of the key pane
    gridKeyPane.setSize(new java.awt.Dimension(500,60));
    // define the margins of the key area on the layout
    rpl_.setKeyLayerSizeP(new Dimension2D(6.0, 1.0));
    // The key bounds match the 6 by 1 key layer size, so the key fills its layer.
    rpl_.setKeyBoundsP(new Rectangle2D.Double(0.0, 1.0, 6.0, 1.0));
    main.add(gridKeyPane, BorderLayout.SOUTH);
    gridKeyPane.setBatch(false);
    rpl_.setBatch(false);
  }
  
  
  
  
  //2D
   public SGT_Chart(Vector<Complex[][]> result, SchedulerModel m) { 
    fftresult=result;
    model=m;
    Dimension d1=m.getDimensions().get(0);
    Dimension d2=m.getDimensions().get(1);
    
     // Same sizing as the 3D constructor, limited to the first two model dimensions.
     maxIncrt1 = d1.getMaxIndex() *d1.getOversampling();
     maxIncrt2 = d2.getMaxIndex() *d2.getOversampling();
    fmaxIncrt1=InplaceFFT2D.getNearestFourierNumber(maxIncrt1);
    fmaxIncrt2=InplaceFFT2D.getNearestFourierNumber(maxIncrt2);
    fftresultr=result.get(0);
    fftresulti=result.get(1);
    // initialize the main panel that will hold the Grid chart
    main = new JPanel();
    main.setLayout(new BorderLayout());
    // setup the JPlotLayout where the Grid is drawn
    rpl_ = makeGraph();
    rpl_.setBatch(true); // Don't update the display until we're ready
    rpl_.setToolTipText("Drag to zoom in. Control click to zoom back out.");
    main.add(rpl_, BorderLayout.CENTER);
    // get the pane that holds the key
    JPane gridKeyPane = rpl_.getKeyPane();
    gridKeyPane.setBatch(true);
    // set the size of the key pane
    gridKeyPane.setSize(new java.awt.Dimension(600,60));
    // define the margins of the key area on the layout
    rpl_.setKeyLayerSizeP(new Dimension2D(6.0, 1.0));
    rpl_.setKeyBoundsP(new Rectangle2D.Double(0.0, 1.0, 6.0, 1.0));
    main.add(gridKeyPane, BorderLayout.SOUTH);
    gridKeyPane.setBatch(false);
    rpl_.setBatch(false);
  }

    
   /**
    * The casts assume the first layer's graph is a CartesianGraph whose renderer is a
    * GridCartesianRenderer.
    */
   void edit_actionPerformed(ActionEvent e) {
    GridAttributeDialog gad = new GridAttributeDialog();
    gad.setJPane(rpl_);
    CartesianRenderer rend = ((CartesianGraph)rpl_.getFirstLayer().getGraph()).getRenderer();
    gad.setGridCartesianRenderer((GridCartesianRenderer)rend);
    gad.setVisible(true);
}
   private JPlotLayout makeGraph3D() {
    clevels = new ContourLevels();    
    SGLabel keyLabel;
    keyLabel = new SGLabel("Key Label", "", new Point2D.Double(0.,0.));
    keyLabel.setHeightP(0.16);
  SGTMetaData xMeta;
    SGTMetaData yMeta;
    SGTMetaData zMeta;
 xMeta = new SGTMetaData("t1", "Hz");
    yMeta = new SGTMetaData("t2", "Hz");
    zMeta = new SGTMetaData("freq", "");
    // Flattened grid of fmaxIncrt1 times fmaxIncrt2 values; the fill loop below puts the t1 (x)
    // index in the outer loop.
    double[] grid= new double[fmaxIncrt1*fmaxIncrt2];
  double[] yloc= new double[fmaxIncrt2];
    double[] xloc= new double[fmaxIncrt1];
    Vector<Dimension>dims=model.getDimensions();
    double swt1=dims.get(0).getSweepWidth();
    double swt2=dims.get(1).getSweepWidth();
    // Axes run from minus half the sweep width in equal steps; for sweep width 1000 and 8 points
    // that gives -500, -375, ..., 375, so +500 is never reached.
    double t1start=-swt1/2;
    double t1incr=swt1/fmaxIncrt1;
    double t2start=-swt2/2;
    double t2incr=swt2/fmaxIncrt2;
    for(int i=1;i<=fmaxIncrt2;i++){
            yloc[i-1]=t2start+(i-1)*t2incr;
    }
        
    for(int i=1;i<=fmaxIncrt1;i++){
        xloc[i-1]=t1start+(i-1)*t1incr;
    }
        
    
// These real parts from plane 0 are replaced by updateData(0) before the method returns. Any
// exception here prints the indices and ends the JVM with exit status 0.
int c=0;
for(int r=0;r<fmaxIncrt1;r++){
    for(int i=0;i<fmaxIncrt2;i++){
      try{
          grid[c]=fftresult3d[r][i][0].re();
          c++;
      }
      catch(Exception e){
          System.err.println("Exception caught in SGT_chart: i"+i+" r "+r+" c "+c);
          System.exit(0);
      }
    }
}
    
    
     xyGrid = new SimpleGrid(grid,  xloc,  yloc, "Stuff");
 
    xyGrid.setXMetaData(xMeta);
    xyGrid.setYMetaData(yMeta);
    xyGrid.setZMetaData(zMeta);
    xyGrid.setKeyTitle(keyLabel);
   
   
    /*
     *  Now create a JPlotLayout and add some data to it.  The
     *  JPlotLayout lays out all aspects of a plot, including the
     *  axes, labels, titles and the data areas.
     */
    JPlotLayout rpl = new JPlotLayout(true, false, false, "JGridDemo Pane", null, true);
    rpl.setEditClasses(false);
    // Data span 0 to 10000 with step 100; only the start and end are used by createColorMap.
    Range2D datar = new Range2D(0.0, 10000, 100.0);
    DefaultContourLineAttribute attrib;
    
    attrib = new DefaultContourLineAttribute();
    attrib.setLabelEnabled(false);
    clevels.setDefaultContourLineAttribute(attrib);
    gridAttr_ = new GridAttribute();
    // Replaces the clevels made above with 12 geometric levels.
    updateCLevels(50.,1.4,12);
     
    ColorMap cmap = createColorMap(datar);
    gridAttr_.setColorMap(cmap);
    gridAttr_.setStyle(3);
    rpl.addData(xyGrid, gridAttr_, "Frequency");
    rpl.setTitles("FFT","", "");
    rpl.setSize(new java.awt.Dimension(400, 400));
    // The argument selects the third-dimension plane that is plotted.
    updateData(0); // change this to change section
    return rpl;
  }
  
   
   
   
  private JPlotLayout makeGraph() {
    clevels = new ContourLevels();    
    SGLabel keyLabel;
    keyLabel = new SGLabel("Key Label", "", new Point2D.Double(0.,0.));
    keyLabel.setHeightP(0.16);
  SGTMetaData xMeta;
    SGTMetaData yMeta;
    SGTMetaData zMeta;
   // In 2D the x axis is t2 and the y axis is t1, the reverse of makeGraph3D.
   xMeta = new SGTMetaData("t2", "Hz");
    yMeta = new SGTMetaData("t1", "Hz");
    zMeta = new SGTMetaData("freq", "");
    double[] grid= new double[fmaxIncrt1*fmaxIncrt2];
  double[] xloc= new double[fmaxIncrt2];
    double[] yloc= new double[fmaxIncrt1];
    Vector<Dimension>dims=model.getDimensions();
    double swt1=dims.get(0).getSweepWidth();
    double swt2=dims.get(1).getSweepWidth();
    double t1start=-swt1/2;
    double t1incr=swt1/fmaxIncrt1;
    double t2start=-swt2/2;
    double t2incr=swt2/fmaxIncrt2;
    for(int i=1;i<=fmaxIncrt2;i++){
            xloc[i-1]=t2start+(i-1)*t2incr;
    }
        
    for(int i=1;i<=fmaxIncrt1;i++){
        yloc[i-1]=t1start+(i-1)*t1incr;
    }
        
    
int c=0;
// Outer loop over x (t2), inner over y (t1); the input matrices are indexed [t1][t2].
for(int r=0;r<fmaxIncrt2;r++){
    for(int i=0;i<fmaxIncrt1;i++){
      try{
          grid[c]=fftresultr[i][r].re();
          c++;
      }
      catch(Exception e){
          System.err.println("Exception caught in SGT_chart: i"+i+" r "+r+" c "+c);
          System.exit(0);
      }
    }
}
    
    
     xyGrid = new SimpleGrid(grid,  xloc,  yloc, "Stuff");
 
    xyGrid.setXMetaData(xMeta);
    xyGrid.setYMetaData(yMeta);
    xyGrid.setZMetaData(zMeta);
    xyGrid.setKeyTitle(keyLabel);
   
   
    /*
     *  Now create a JPlotLayout and add some data to it.  The
     *  JPlotLayout lays out all aspects of a plot, including the
     *  axes, labels, titles and the data areas.
     */
    JPlotLayout rpl = new JPlotLayout(true, false, false, "JGridDemo Pane", null, true);
    rpl.setEditClasses(false);
    Range2D datar = new Range2D(0.0, 10000, 100.0);
    DefaultContourLineAttribute attrib;
    
    attrib = new DefaultContourLineAttribute();
    attrib.setLabelEnabled(false);
    clevels.setDefaultContourLineAttribute(attrib);
    gridAttr_ = new GridAttribute();
    updateCLevels(50.,1.4,12);
     
    ColorMap cmap = createColorMap(datar);
    gridAttr_.setColorMap(cmap);
    gridAttr_.setStyle(3);
    rpl.addData(xyGrid, gridAttr_, "Frequency");
    rpl.setTitles("FFT","", "");
    rpl.setSize(new java.awt.Dimension(400, 400));
    // Replaces the real-part fill with combined magnitudes.
    updateData("Power");
    return rpl;
  }
    
  /**
   * Builds n levels by multiplying before each add, so start itself is not a level: 50, 1.4 and 12
   * give 70, 98, 137.2 and so on up to about 2834.7. Calling it before gridAttr_ exists throws.
   */
  public void updateCLevels(double start, double mul, int n) {
    clevels = new ContourLevels();
    
    DefaultContourLineAttribute attrib = new DefaultContourLineAttribute();
    attrib.setLabelEnabled(false);
    clevels.setDefaultContourLineAttribute(attrib);
    
    double level = start;
    for(int nmul = 0;nmul<n;nmul++ ) {
      level *= mul;
      
      clevels.addLevel(level);
    }
    gridAttr_.setContourLevels(clevels);
    
  }

  /**
   * Each cell becomes sqrt(|r|² + |i|²), where r and i are the elements at the same [t1][t2]
   * position of fftresultr and fftresulti; no scaling is applied. The loop order matches the fill
   * order in makeGraph.
   */
  public void updateData(String dataType) {
     double[] grid= new double[fmaxIncrt1*fmaxIncrt2];
  
int c=0;
for(int r=0;r<fmaxIncrt2;r++){
    for(int i=0;i<fmaxIncrt1;i++){
    grid[c]=(GuiUtils.sq(fftresultr[i][r].re())+GuiUtils.sq(fftresultr[i][r].im()));
    grid[c]+=(GuiUtils.sq(fftresulti[i][r].re())+GuiUtils.sq(fftresulti[i][r].im()));
    grid[c]=Math.sqrt(grid[c]);
    c++;
    }
}
        // Swaps the values on the existing grid, keeping its axes, metadata and key title.
        xyGrid.setZArray(grid);
  }
  
  
  
  
   /**
    * Works only on a chart built by the 3D constructor, since fftresult3d and fmaxIncrt3 are set
    * only there.
    */
   public void updateData(int plane) { 
       // Example: sizes 8, 8 and 4 give sqrt(256) = 16; each component is divided by 16 before
       // squaring, so the final magnitude comes out 16 times smaller.
       double scalingFactor = Math.sqrt(fmaxIncrt1*fmaxIncrt2*fmaxIncrt3);
    
    double[] grid= new double[fmaxIncrt1*fmaxIncrt2];
 
 

int c=0;
// Each output cell merges a 2 by 2 block at rows 2x and 2x+1 and columns 2y and 2y+1, so the first
// two array dimensions must be at least twice fmaxIncrt1 and fmaxIncrt2. The cell value is the
// root of the summed squared moduli.
for(int x=0;x<fmaxIncrt1;x++){
    for(int y=0;y<fmaxIncrt2;y++){
   grid[c]=(GuiUtils.sq(fftresult3d[x*2][y*2][plane].re()/scalingFactor)+GuiUtils.sq(fftresult3d[x*2][y*2][plane].im()/scalingFactor));
   grid[c]+=GuiUtils.sq(fftresult3d[x*2+1][y*2][plane].re()/scalingFactor)+GuiUtils.sq(fftresult3d[x*2+1][y*2][plane].im()/scalingFactor)+GuiUtils.sq(fftresult3d[x*2][y*2+1][plane].re()/scalingFactor)+GuiUtils.sq(fftresult3d[x*2][y*2+1][plane].im()/scalingFactor)+GuiUtils.sq(fftresult3d[x*2+1][y*2+1][plane].re()/scalingFactor)+GuiUtils.sq(fftresult3d[x*2+1][y*2+1][plane].im()/scalingFactor);
   
    grid[c]=Math.sqrt(grid[c]);
    c++;
    }
}
        xyGrid.setZArray(grid);
   
  }
  /**
   * Builds a 64-entry indexed map from the three channel tables, one value per entry in each
   * table.
   */
  private ColorMap createColorMap(Range2D datar) {
    int[] red = new int[]
    {
      0,0,0,0,0,0,0,0,
      0,0,0,0,0,0,0,0,
      0,0,0,0,0,0,0,0,
      0,7,23,39,55,71,87,103,
      119,135,151,167,183,199,215,231,
      247,255,255,255,255,255,255,255,
      255,255,255,255,255,255,255,255,
      255,246,228,211,193,175,158,140};
      int[] green = new int[]
      {
        0,0,0,0,0,0,0,0,
        0,11,27,43,59,75,91,107,
        123,139,155,171,187,203,219,235,
        251,255,255,255,255,255,255,255,
        255,255,255,255,255,255,255,255,
        255,247,231,215,199,183,167,151,
        135,119,103,87,71,55,39,23,
        7,0,0,0,0,0,0,0
      };
      int[] blue = new int[]
      {
        0,143,159,175,191,207,223,239,
        255,255,255,255,255,255,255,255,
        255,255,255,255,255,255,255,255,
        255,247,231,215,199,183,167,151,
        135,119,103,87,71,55,39,23,
        7,0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,0
      };
      
      IndexedColorMap cmap = new IndexedColorMap(red, green, blue);
      // Maps index 0 to datar.start and index 64 to datar.end; with the 0 to 10000 span used here,
      // each entry covers 156.25 data units.
      cmap.setTransform(new LinearTransform(0.0, red.length , datar.start, datar.end));
      return cmap;
    }
  }
