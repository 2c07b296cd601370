/*
 * Builds non-uniform sampling schedules over a one- to three-dimensional grid of increments, for
 * NMR experiments with nuclei such as 13C and 15N. Each candidate grid point gets a weight: a
 * decaying envelope, optionally modulated by sine or cosine, times a uniform random draw.
 * possiblePointTable fills that candidate table. sortPoints then takes a forced block at the grid
 * origin, the highest weights (with optional bursty neighbours, checked through addPoint and
 * pointExists), and finally the far corner. createSchedule runs one such pass, or with
 * oversampling a 1X reference pass, then fixDecayRate's tuning, then a final pass, and wraps the
 * rows in a Schedule object for text export and FFT. The list and schedule arrays exist only
 * during createSchedule, and r must be built by createRandom before any pass, as run does.
 */
package dravaRa;

import GUI.MainGUI;

import java.awt.geom.Point2D;
import java.util.Random;
import java.util.Vector;

import utilities.Complex;
import utilities.FormField;
import utilities.GuiUtils;
import utilities.InplaceFFT;
import utilities.InplaceFFT1D;
import utilities.InplaceFFT2D;
import utilities.InplaceFFT3D;
import utilities.Parameter;
import utilities.Stats;

/**
 * run wraps createRandom and createSchedule so the model can be handed to a Thread; interruption
 * of that thread is polled inside sortPoints.
 */
public class SchedulerModel implements Runnable {

    // Default values for all parameters
	private static final int maxIndex_def = 32;
	private static final double sweepWidtht1_def = 8000.0;
	private static final double sweepWidtht2_def = 2000.0;
	private static final double sweepWidtht3_def = 3000.0;
	private static final double exponent_def = 1.0;
	private static final double lineWidth_def = 20.0;	
	private static final double decayRate_def = 0.0159;
	private static final String nucleust1_def = "13C";  //sets the default nucleus for t1 dimension to 13C.
	private static final String nucleust2_def = "15N";  //sets the default nucleus for t2 dimension to 15N.
	private static final String nucleust3_def = "13C";
	private static int forcePoints_def = 1;
	private static final int totalPoints_def = 12;
	private static final double molecularWeight_def = 20000.0;
	public static final String jCoupling_def = "None";
	public static final double jCouplingFreq_def = 0.0;
	private static final String oversampling_def = "1X";
	private static final boolean constantTime_def = false;
	
	/**
	 * Last rotational correlation time in ns, rewritten from molecularWeight by refactor and
	 * getTm.
	 */
	private double tm;	
	
	//lists of possible values for variable parameters
	private static final String[] ndim_list = {"1","2","3"};
	private static final String[] field_list={"500","600","700","800","900"};
	
	//Global parameters and variables
	private int forceTotalPoints;	//Total number of points in the schedule
	private double molecularWeight;	//Molecular weight of the molecule
	
	//Computational settings
	static boolean useRandomSeed = true;	//If false, the fixed seed is used and the numbers are the same each time the program is run.
    private String workingDirectory = System.getProperty("user.dir");
	private String defaultVarianName = "varian_def.scd";	
    private String lastFileName = "varian.scd";
    /**
     * Used by createRandom only when useRandomSeed is false; the seed field's setValueByString
     * also rebuilds r from it at once.
     */
    private Integer seed = 0;
    private int ndim = 2;
    private int field = 600;
    
	/**
	 * Element i holds the Dimension numbered i+1; getIntensity's inc array and the schedule
	 * columns follow this same order.
	 */
	private Vector<Dimension> dims = null;  //Container for dimensions 
	private Vector<Double> radialAngles = null;    //radial angles if provided in the input file

	/**
	 * Null until createRandom or the seed field builds it, and getRandom needs it set.
	 */
	private Random r;	//Class for random numbers
	
	/**
	 * Result of the last completed run, returned by getSchedule; null before the first run
	 * finishes.
	 */
	private Schedule sched = null;	//The computed schedule of points	
	private MainGUI gui;
	
	private Stats statistics;
	
	/**
	 * Candidate table for one pass: each row holds ndim coordinates, then a weight in column ndim,
	 * which sortPoints overwrites with -1 once taken. Allocated by createSchedule and nulled when
	 * it ends.
	 */
	double[][] list;
	/**
	 * Chosen points, one row per point holding ndim 1-based coordinates. Rows not yet filled stay
	 * all zero, which never equals a valid coordinate.
	 */
	double[][] schedule;

/**
 * A computed sampling schedule.
 */ 
public interface Schedule {
        public String toString();    	
        public String toDefVarianString();         
        public String toBrukerString();
        public double[][] toDoubleArray();
        public void add(Object point);
        public double[][] get2DPlane(int plane);
        public Object getFFT();
        public InplaceFFT getFFTObject();
}
        
/**
 * Points are Double grid indices, 1-based as sortPoints produces them.
 */
public class Schedule1D implements Schedule {
    Vector<Double> sched = new Vector<Double>();
    InplaceFFT1D fft;
    Complex[] fftres;

    public void add(Object point) {
        sched.add((Double)point);
    }

    public String toString() {
        String summary = "";
        for (Double d : sched) {
                summary = summary + d.intValue() + "\n";
        }
        return summary;  
    }  
    
    /**
     * Subtracts one from each index, writing 0-based indices one per line, unlike toString.
     */
    public String toDefVarianString() {       
            String summary="";
            for (Double d : sched) {
                summary=summary+(d.intValue()-1)+"\n";
            }		
            return summary;
    } 

    public String toBrukerString() {
        String summary = "";
        for (Double d : sched) {
                 summary = summary + d.intValue()+"\n";
        }
        return summary;  
    }

    /**
     * Row 0 holds the indices and row 1 zeros. The width is forceTotalPoints, so fewer points
     * leave trailing zeros and more throw ArrayIndexOutOfBoundsException.
     */
    public double[][] toDoubleArray() {
        double[][] data = new double[2][forceTotalPoints];
        int i = 0;
        for (Double d : sched) {
            data[0][i] = d.intValue();
            data[1][i] = 0;
            i++;
        }        
        return data;
    }

    public double[][] get2DPlane(int i) {
        return toDoubleArray();
    }

    /**
     * Creates the FFT helper once and computes the transform once, over maxIndex × oversampling
     * points (for example 32 × 2 = 64). Later changes to the dimension do not recompute the cached
     * result.
     */
    public InplaceFFT getFFTObject() 
        {
                Dimension d =  dims.get(0);
                if (fft == null) fft = new InplaceFFT1D();
                if (fftres == null) fftres =  fft.computeFFT(toDoubleArray(), d.getMaxIndex()*d.getOversampling());
                return fft;
        }

    /**
     * Calls getFFTObject only when no helper exists yet, then returns the cached transform.
     */
    public Complex[] getFFT() 
        {
            if (fft == null) 
            {	
                    getFFTObject();
            }
            return fftres;
        }

}

/**
 * x holds the first dimension's index and y the second's.
 */
public class Schedule2D implements Schedule {
    Vector<Point2D.Double> sched = new Vector<Point2D.Double>();
    InplaceFFT2D fft;    
    Vector<Complex[][]> fftres;

    public void add(Object point) {
        sched.add( (Point2D.Double)point);
    }

    public String toString() {
        String summary = ""; 
        for (Point2D.Double d : sched) {
                summary = summary + (int)d.x + " " + (int)d.y + "\n";
        }
        return summary;  
    }
    
    /**
     * Both coordinates are shifted to 0-based, so the stored point (1, 1) becomes the line "0 0".
     */
    public String toDefVarianString() {
		String summary = "";
                for (Point2D.Double d : sched) {
			summary = summary + ((int)d.x - 1) + " " + ((int)d.y - 1) + "\n";
		}		
		return summary;    	
    }
    
    /**
     * Writes each point as two lines, x then y, keeping the stored 1-based values.
     */
    public String toBrukerString() {
     String summary = "";
        for (Point2D.Double d : sched) {
            summary = summary + (int)d.x+"\n";
            summary = summary + (int)d.y+"\n";
        }
        return summary;  
    }    
    
    /**
     * Column i holds point i, with its x in row 0 and its y in row 1. Both passes walk sched in
     * the same order, so the columns stay paired.
     */
    public double[][] toDoubleArray() {
		double[][] data = new double[ndim][forceTotalPoints];
		
		int i = 0;
		for (Point2D.Double p : sched) {
			data[0][i] = (int)p.x;
			i++;
		}
		i = 0;
                for (Point2D.Double p : sched) {
			data[1][i] = (int)p.y;
			i++;
                }
		return data;
	}
    
    public double[][] get2DPlane(int i) {
       return toDoubleArray();
       }

    /**
     * The grid per dimension is maxIndex × oversampling, for example 32 by 64 for 32 points at 1X
     * and 32 at 2X. Helper and transform are made once and then cached.
     */
    public InplaceFFT getFFTObject() 
    {
       	Dimension d1 = dims.get(0);
        Dimension d2 = dims.get(1);
	if (fft == null) fft = new InplaceFFT2D();
        if (fftres == null) fftres =  fft.computeFFT(toDoubleArray(), d1.getMaxIndex()*d1.getOversampling(), d2.getMaxIndex()*d2.getOversampling());	
	return fft;    
    }

    public Vector<Complex[][]> getFFT() {
        if (fft == null) 
        {
            getFFTObject();	
        }
	return fftres;    
    }
}

/**
 * Each point is a Vector of Double indices in dimension order; add casts it without checking its
 * size.
 */
public class Schedule3D implements Schedule {
    Vector<Vector<Double>> sched = new Vector<Vector<Double>>();
    InplaceFFT3D fft;
    Complex[][][] fftres;

    public void add(Object point) {
        sched.add( (Vector<Double>)point);
    }

    public String toString() {
        String summary = ""; 
        for (Vector<Double> d : sched) 
        {
        	for (Double p : d) 
                {
                    summary = summary + p.intValue() + " ";
        	}
                summary = summary + "\n";
        }
        return summary;  
    } 
    
    /**
     * Like toString, but each coordinate is shifted to 0-based, and every line ends with a space
     * before the newline.
     */
    public String toDefVarianString() {
		String summary = "";
                for (Vector<Double> d : sched) 
                {
                        for (Double p : d) 
                        {
                            summary = summary + (p.intValue() - 1) + " ";
			}
			summary = summary + "\n";
		}		
		return summary;    	
    } 
    
    /**
     * Writes every coordinate on its own line, shifted down by one, so each point takes three
     * lines.
     */
    public String toBrukerString() {
        String summary = "";
        for (Vector<Double> d : sched) {
            for (Double p : d){
                summary = summary + (p.intValue()-1) + "\n";
            	}
        	}
        	return summary;     	
    }     
    
    /**
     * Each inner Vector fills one column: its k-th value goes to row k.
     */
    public double[][] toDoubleArray() {
		double[][] data = new double[ndim][forceTotalPoints];
		
		int i = 0;
		int dim = 0;
		for (Vector<Double> d : sched) 
		{
                    dim = 0;
                    for (Double p : d) 
                    {
                       data[dim][i] = p.intValue();
                       dim++;
                    }
                    i++;
                }
                return data;
	}
    
    /**
     * Keeps only points whose third index equals nplane and packs their first two indices into the
     * leading columns; row 2 and the columns past the last match stay zero. With points (3,5,2)
     * and (4,1,7), nplane 2 yields the single column (3,5).
     */
    public double[][] get2DPlane(int nplane) {
		double[][] data = new double[ndim][forceTotalPoints];
		
		int i = 0;
		for (Vector<Double> d : sched) {
			if (d.get(2).intValue() == nplane) {
				data[0][i] = d.get(0).intValue();
				data[1][i] = d.get(1).intValue();
				i++;
			}
		}	
		
		return data;
	}    
    
    public InplaceFFT getFFTObject() {
        Dimension d1 = dims.get(0);
        Dimension d2 = dims.get(1);
        Dimension d3 = dims.get(2);
        if (fft == null) fft = new InplaceFFT3D(gui);
        if (fftres == null) fftres =  fft.computeFFT(toDoubleArray(), d1.getMaxIndex()*d1.getOversampling(), d2.getMaxIndex()*d2.getOversampling(), d3.getMaxIndex()*d3.getOversampling());
	return fft;    
    }

    /**
     * Unlike the 1D and 2D versions, this tests the cached transform rather than the helper before
     * computing.
     */
    public Complex[][][] getFFT() {
        if (fftres == null) getFFTObject();
        return fftres;    
    }
}


/**
 * Builds a fresh list of anonymous FormField objects on each call. Each one reads and writes this
 * model's fields directly, so the constructor and the GUI can set parameters by display name
 * through validate and then setValueByString.
 */
public Vector<FormField> getFields() {
    
		Vector<FormField> f = new Vector<FormField>();
		
		f.add(new FormField("ndim", Integer.class) {
                    @Override
			public void changeAction() {
				ndim = new Integer(getValue());
			}

			public String getValue() {
				return Integer.toString(ndim);
			}

			public String getName() {
				return "Number of Non-Uniform Dimensions";
			}

			// Parses s without validating it. createDims then grows or trims dims to the new count
			// and keeps the dimensions that already exist.
			public void setValueByString(String s) {
				ndim = new Integer(s);
				createDims();
			}

			// Matches s case-insensitively against the option list; anything else falls back to
			// the first option, "1".
			public String validate(String s) {

				String[] arr = getOptions();

				boolean found = false;
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].equalsIgnoreCase(s)) {
						found = true;
						break;
					}
				}
				

				if (found)
					return s;
				else {
					System.err.println("ERROR: Incorrect input " + s + ". Value set to " + arr[0] +".");
					return arr[0];
				}
			}

			public String[] getOptions() {
				return ndim_list;
			}

                        @Override
			public int getNDim() {
				return ndim;
			}
		});
	
		
	f.add(new FormField("field", Integer.class) {
			@Override
			public void changeAction() {
				field = new Integer(getValue());
			}

			public String getValue() {
				return Integer.toString(field);
			}

			public String getName() {
				return "Field Strength";
			}

			// When ndim is unchanged, createDims keeps every dimension, so in effect this only
			// updates field for the later R2 field corrections.
			public void setValueByString(String s) {
				field = new Integer(s);
				createDims();
			}

			public String validate(String s) {

				String[] arr = getOptions();

				boolean found = false;
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].equalsIgnoreCase(s)) {
						found = true;
						break;
					}
				}

				if (found)
					return s;
				else {
					System.err.println("ERROR: Incorrect input " + s + ". Value set to " + arr[0] +".");
					return arr[0];
				}
			}

			public String[] getOptions() {
				return field_list;
			}

                        // Returns the field strength, not a dimension count.
                        @Override
			public int getNDim() {
				return field;
			}
                        @Override
			public String getUnit() {
				return "MHz";
			}			
		});

		f.add(new FormField("molecularWeight", Double.class) {
                        @Override
			public void changeAction() {
				molecularWeight = getValue();
			}

			public Double getValue() {
				return molecularWeight;
			}

			public String getName() {
				return "Molecular Weight";
			}

			public void setValueByString(String s) {
				molecularWeight = Double.parseDouble(s);
                                changeAction();
			}

			// Any parseable number passes, including negative ones; unparseable input becomes "0".
			public String validate(String s) {
				try{
					Double.parseDouble(s);
					return s;
				}catch(Exception e) {
					
					System.err.println("ERROR: Incorrect input for " + getName() + " Automatically reset to 0");
					return "0";
				}
			}
                        @Override
			public String getExtra() {
				// Shows the correlation time from getTm, for example " tm: 12.54 ns" at 20000 Da.
				return " tm: " + getTm() + " ns";
			}
                        @Override
			public String getUnit() {
				return "Da";
			}
                        @Override
			public int getNDim() {
				return ndim;
			}
		});

	     f.add(new FormField("seed", Integer.class) {
		     
                 @Override
		 public void changeAction() {}

		 // Returns null while a random seed is in use, so no fixed seed is reported.
		 public Integer getValue() {
			 if(!useRandomSeed) {
				 return seed;
			 } else {
				 return null;
			 }
		 }

		 public String getName() {
			 return "Seed";
		 }

		 // Replaces r at once with a Random seeded from s. run later calls createRandom, which
		 // rebuilds r according to useRandomSeed.
		 public void setValueByString(String s) {
			 seed = Integer.parseInt(s);
			 r = new Random(seed);
		   }
       
                 @Override
		   public String validate(String s) {

		           try{
			 
			       Integer.parseInt(s);
			 
			      return s;		
		        }catch(Exception e) {
			 
			   System.err.println("ERROR: Incorrect input for " + getName() + " Automatically reset to 0");
			   return "0";
		        }
		   }
		 
		   @Override
		   public void setExtra(Object b) {
		          // Expects a Boolean; any other type throws ClassCastException.
		          useRandomSeed = (Boolean) b;
		   }

                    @Override
		   public int getNDim() {
			return ndim;
		   }
        });

         f.add(new FormField("Total Points", Integer.class) {
                     @Override
			public void changeAction() {
				forceTotalPoints = getValue();
			}

			public Integer getValue() {
				return forceTotalPoints;
			}

			public String getName() {
				return "Total Points";
			}

			public void setValueByString(String s) {
				forceTotalPoints = Integer.parseInt(s);
				changeAction();
			}
			
			// Clamps the value to the range from f + 1 up to the grid size, where f is the number
			// of forced points. f + 1 leaves room for the forced block plus the far corner that
			// sortPoints adds. With f = 1 on a 32 × 32 grid, "2000" becomes "1024" and "0" becomes
			// "2"; the lower check runs last, so it wins if both apply. Unparseable text returns
			// the grid size.
			public String validate(String s) {

				int f = getTotalForcePoints();
				int d;
				try{
                                    d = Integer.parseInt(s);
				}
				catch (Exception e) {
					System.err.println("ERROR: Incorrect input for " + getName() + " Automatically reset to 0");
					return Integer.toString(getTotalPoints());
				}
				
				if (d > getTotalPoints())
					s = Integer.toString(getTotalPoints());
				
				if (d < f)
					s = Integer.toString(f+1);
				
				return s;
			}
			// For 163 of 1024 points this shows 15.92%. With 2X in both dimensions the total
			// oversampling is 4, so it also shows the share of the 4096-point grid, 15.92 / 4 ≈
			// 3.98%.
			public String getExtra() {
				String s = new String();
				s = " out of " + getTotalPoints() + " points (" + getPercentPoints() + "%) ";
				if (getTotalOversampling() > 1) {
					s += " or " + forceTotalPoints + " out of " + getTotalPoints()*getTotalOversampling() + " points of oversampled grid (" + getPercentPoints()/getTotalOversampling() + "%)";
				}
				return s;
			}		
			public int getNDim() {
				return ndim;
			}
		});
         return f;
	}

        public String setRadialAngles(Vector<String> lines) {
        // Read in the radial angles supplied from the input file; returns the failing line number or null
        radialAngles = new Vector<Double>();
        // nline counts from 1, so an unparseable first line reports "1"; angles parsed before the
        // failing line stay in radialAngles.
        int nline = 0;
        for (String line : lines) {
            try {
                nline++;
                Double angle = Double.parseDouble(line);
                radialAngles.add(angle);
            } catch (Exception e) {
                return String.valueOf(nline);
            }
        }
        for (Double radialAngle : radialAngles) {
                System.out.println(radialAngle);
        }

        return null;
    }

    public Vector<Double> getRadialAngles() {
        return radialAngles;
    }

    public int getNDim() {
        return ndim;
    }

    public int getField() {
        return field;
    }
    
    public Vector<Dimension> getDimensions() {
        return dims;
    }
    
    /**
     * Product of every dimension's factor, so 2X and 4X give 8; an empty dims gives 1.
     */
    public Integer getTotalOversampling() {
        int oversampling = 1;
        for (Dimension d: dims) {
                oversampling *= d.getOversampling();
        }
        return oversampling;
    }    
    /**
     * Forced points form a block of forcePoints along each dimension, so their count is the
     * product, for example 2 × 3 = 6.
     */
    public int getTotalForcePoints() {
        int forcepoints = 1;
        for (Dimension d: dims) {
            forcepoints *= d.getForcePoints();
        }
        return forcepoints;
    }
    /**
     * Grid size at 1X as the product of maxIndex values, for example 32 × 32 = 1024.
     */
    public Integer getTotalPoints() {
		Integer totPoints = 1;
		for (Dimension d: dims) {
			totPoints *= d.getMaxIndex();
		}
		return totPoints;
    } 
    public Integer getForceTotalPoints() {
		return forceTotalPoints;
    } 
    
    public float getPercentPoints() {
	// Dividing by a double avoids integer division: 163 / 1024 × 100 ≈ 15.92.
	float percentPoints = (float) (forceTotalPoints/(double)getTotalPoints()*100);
        return percentPoints;
    }    
      
    public double getMolecularWeight() {
		return molecularWeight;
	}

    /**
	 * Reset all parameters to their default values
     */
    public void resetDefaults() {
            // Nucleus and sweep width are chosen by each dimension's number (1, 2 or 3); every
            // other setting is the same for all dimensions.
            for (Dimension dim : dims) {
		dim.setConstantTime(constantTime_def);
		dim.setDecayRate(decayRate_def);
		dim.setExponent(exponent_def);
		dim.setForcePoints(forcePoints_def);		
		dim.setJCoupling(jCoupling_def);
		dim.setJCouplingFreq(jCouplingFreq_def);
		dim.setLineWidth(lineWidth_def);
		dim.setMaxIndex(maxIndex_def);
        		if (dim.getNDim() == 1) dim.setNucleus(nucleust1_def);  
			else if (dim.getNDim() == 2) dim.setNucleus(nucleust2_def);   
                        else if (dim.getNDim()==3) dim.setNucleus(nucleust3_def);  
	       
        	dim.setOversampling(oversampling_def);
        	if (dim.getNDim() == 1) dim.setSweepWidth(sweepWidtht1_def);
                	else if (dim.getNDim() == 2) dim.setSweepWidth(sweepWidtht2_def);
                        else if (dim.getNDim()==3)dim.setSweepWidth(sweepWidtht3_def);
            }
            molecularWeight = molecularWeight_def;
            // The point count returns to 12 without being checked against the grid size.
            forceTotalPoints = totalPoints_def;
            System.out.println("Defaults reset");
	}

	/**
	 * Reset the given dimension to its default values
	 * @param d index of the dimension
	 */
    public void resetDefaults(int d){
	    // Only this dimension changes; molecularWeight and forceTotalPoints are left alone.
	    Dimension dim =  dims.get(d);
	    	dim.setConstantTime(constantTime_def);
	    	dim.setDecayRate(decayRate_def);
	    	dim.setExponent(exponent_def);
		dim.setForcePoints(forcePoints_def);
                dim.setJCoupling(jCoupling_def);
                dim.setJCouplingFreq(jCouplingFreq_def);
                dim.setLineWidth(lineWidth_def);
                dim.setMaxIndex(maxIndex_def);
		// d is a 0-based list index here, so d == 0 gets the t1 defaults, and an index above 2
		// keeps its nucleus and sweep width.
		if (d == 0) {
			dim.setNucleus(nucleust1_def); 
	    	   	dim.setSweepWidth(sweepWidtht1_def);
		}
		else if (d == 1) {
			dim.setNucleus(nucleust2_def);
	    		dim.setSweepWidth(sweepWidtht2_def);
		}
                else if (d==2){
                   dim.setNucleus(nucleust3_def);
                   dim.setSweepWidth(sweepWidtht3_def);
                }       
	    	dim.setOversampling(oversampling_def);
	
	}

    public void refactor(String message){
    	
		// Each dimension's refactor runs before getTotalPoints is read, so any maxIndex it sets is
		// counted. The fraction is 0.4 per dimension: 40%, 0.4² = 16% or 0.4³ = 6.4%. For 32 × 32
		// that gives (int)(0.16 × 1024) = 163.
		for (Dimension d : dims) {
			d.refactor();
		}
			
		if (ndim == 1)
			forceTotalPoints =  (int) (.4 * getTotalPoints());
		else if (ndim == 2)
			forceTotalPoints = (int)(.16 *getTotalPoints()); // default for two-dimensional schedules: 16% sampling
			
                else if (ndim == 3)
			forceTotalPoints = (int)(.064 * getTotalPoints());  //three-dimensional schedules: 6.4%
	
		tm = rotationalCorrelationTime(molecularWeight);
	}

	public double getRandom( int seed ) {
	
		// Draws the next value in [0, 1) from r, which must already exist. With a fixed seed the
		// sequence, and so the schedule, repeats from run to run.
		return r.nextDouble();
		
		}
	public void createRandom (int seed ){
	
		// run calls this before every schedule, so each run restarts the sequence. A fixed seed
		// gives identical schedules for identical settings; otherwise r gets a Java-chosen seed.
		System.out.println("Random seed " + useRandomSeed);
	
		if(!useRandomSeed) {
			r = new Random(seed);
		} else {
			r = new Random();
		}
	}	

    public String getWorkingDir() {
        return workingDirectory;
    }

    public void setWorkingDir(String s) {
        workingDirectory = s;
    }   
    
    public String getDefaultVarianName() {
	    return defaultVarianName;
	    }
    
    public String getLastFileName() {
        return lastFileName;
        }    
    
    public void setLastFileName(String s) {
        lastFileName = s;
    }    
      
    
//	===================================================
//	Parameters: i - molecular weight
//	Output: tm - rotational correlation time
//	===================================================
	public double rotationalCorrelationTime (double i) {
	
		// Linear in molecular weight: 20000 Da gives 0.075 × 173.91 − 0.5 ≈ 12.54 ns, and weights
		// below about 767 Da give a negative value.
		double tm = 0.075*(i/115)-0.5 ; //Rotational correlation time (in ns)
		return tm;
	}
	
	public double getTm () {
		// Also refreshes the tm field. The returned value passes through GuiUtils.changeFormat
		// with a two-decimal pattern for display.
		tm = rotationalCorrelationTime(molecularWeight);
		return GuiUtils.changeFormat ( tm, "######.00" );
	}

	public double getR2(String nucleus){
		// Same as R2_rates with the correlation time of the current molecular weight.
		return R2_rates(nucleus, rotationalCorrelationTime(molecularWeight));
	}
        
	
//	===================================================
//	Output: N-field correction     
//	===================================================
	public double fieldCorrectionN(){
		// Scale for 15N R2, keyed to the field set through getFields. A field outside the five
		// listed values leaves 0.00, which makes R2_rates return 0 for 15N.
		double field_correctionN = 0.00;
			if(field == 500){field_correctionN = 1.00;}
			if(field == 600){field_correctionN = 1.10;}
			if(field == 700){field_correctionN = 1.210;}
			if(field == 800){field_correctionN = 1.360;}
			if(field == 900){field_correctionN = 1.540;}
				
		return field_correctionN;		
}
	
//	===================================================
//	Output: CO field correction     
//	===================================================
	 public double fieldCorrectionCO(){
		// Same lookup for 13CO. This table grows faster with field than the 15N one, reaching 2.5
		// at 900 MHz.
		double field_correctionCO = 0.00;
			if(field == 500){field_correctionCO = 1.00;}
			if(field == 600){field_correctionCO = 1.180;}
			if(field == 700){field_correctionCO = 1.430;}
			if(field == 800){field_correctionCO = 1.820;}
			if(field == 900){field_correctionCO = 2.500;} 
	         
		return field_correctionCO;		
	}
	
//  ===================================================
//   Parameters: nucleus - nucleus type
//	           tm      - rotational time
//	 Output: R2 rate
//  ===================================================
    public double R2_rates(String nucleus, double tm){
                // Each nucleus name selects the line coeff × tm + intercept. An unmatched name
                // keeps both at 0, so the result is 0.
                double coeff=0;
                double intercept=0;
     
               double r2;
                double field_correction=1.0;
		if (nucleus.equalsIgnoreCase("1H-homo")) {

			// [1H] Homonuclear methyls
			coeff = 1.2087;
			intercept = 0.0850;
			field_correction = 1.0;
		}
		else if (nucleus.equalsIgnoreCase("1H-13C")) {

			// [1H-13C] Heteronuclear methyls
			coeff = 2.519;
			intercept = 1.212;
			field_correction = 1.0;
		}
		else if (nucleus.equalsIgnoreCase("1H-15N")) {

			coeff = 1.523;
			intercept = 0.954;
			field_correction = 1.0;
		}
		else if (nucleus.equalsIgnoreCase("13C")) {

			// 13C Aliphatics
			coeff = 1.319;
			intercept = 0.962;
			field_correction = 1.0;
		}
		else if (nucleus.equalsIgnoreCase("15N")) {

			// 15N backbone amides
			coeff = 0.369;
			intercept = 0.662;
			field_correction = fieldCorrectionN();
		}
		else if (nucleus.equalsIgnoreCase("13CO")) {

			// 13CO
			coeff = 0.369;
			intercept = 1.362;
			field_correction = fieldCorrectionCO();
		}

		else if (nucleus.equalsIgnoreCase("15N-TROSY")) {

			// TROSY 15N
			coeff = 0.0877;
			intercept = 0.992;
			field_correction = 1;
			
		}	

		// rounded to two decimals
		r2 = Math.round( Math.PI*100.0*(coeff*rotationalCorrelationTime(molecularWeight) + intercept) )/100.0*field_correction;

	// For 13C at 20000 Da: (1.319 × 12.543 + 0.962) × π ≈ 55.00. For 15N at 600 MHz: (0.369 ×
	// 12.543 + 0.662) × π ≈ 16.62, times 1.10 ≈ 18.28. The field correction applies after
	// rounding, so results can carry more than two decimals.
	return r2;
	
		
	}
    
    public double getMaximumIncrement(double sw, String nucleus) {
		// 1.26 / R2 is a time, and multiplying by the sweep width turns it into increments. For
		// 8000 with 13C at 20000 Da, 8000 × 1.26 / 55 ≈ 183.3; an R2 of 0 gives infinity.
		double maxIncrement = sw*1.26/R2_rates(nucleus, rotationalCorrelationTime(molecularWeight));
		return maxIncrement;
    }

    public double getIntensity(double[] inc) {
        
	// Product over dimensions of exp(−(t × decayRate)^exponent), with t = (inc − 1) / (sweep width
	// × oversampling), optionally times |sin| or |cos| of π × J × t. The first increment sits at t
	// = 0 and scores 1, or 0 under sin. For example, sweep width 2000 at 1X, inc 101, decay rate
	// 20 and exponent 1 give t = 0.05 and a factor of e^-1 ≈ 0.37. A J-coupling label other than
	// these three leaves that dimension's factor at 1.
	double intensity = 1.0;
		int t = 0;
		for (Dimension dim : dims) {
			double sw = dim.getSweepWidth()*dim.getOversampling();
			if (dim.getJCoupling().equals("None"))
				intensity *= Math.exp(-Math.pow(((inc[t]-1) * (1/sw))*dim.getDecayRate(),dim.getExponent()));
			if (dim.getJCoupling().equals("sin"))
				intensity *= Math.exp(-Math.pow(((inc[t]-1) * (1/sw))*dim.getDecayRate(),dim.getExponent()))*Math.abs(Math.sin(Math.PI*dim.getJCouplingFreq()*((inc[t]-1) * (1/sw))));
			if (dim.getJCoupling().equals("cos"))
				intensity *= Math.exp(-Math.pow(((inc[t]-1) * (1/sw))*dim.getDecayRate(),dim.getExponent()))*Math.abs(Math.cos(Math.PI*dim.getJCouplingFreq()*((inc[t]-1) * (1/sw))));
			t++;
		}
	
	return ( intensity);
	}

    public double getIntensity2(double[] inc) {
        
	// Same envelope as getIntensity, but with each dimension's getR2 in place of its decay rate.
	// The sensitivity sums use this version, while candidate weights use getIntensity.
	double intensity = 1.0;
		int t = 0;
		for (Dimension dim : dims) {
			double sw = dim.getSweepWidth()*dim.getOversampling();			
			if (dim.getJCoupling().equals("None"))
				intensity *= Math.exp(-Math.pow(((inc[t]-1) * (1/sw))*dim.getR2(),dim.getExponent()));
			if (dim.getJCoupling().equals("sin"))				
				intensity *= Math.exp(-Math.pow(((inc[t]-1) * (1/sw))*dim.getR2(),dim.getExponent()))*Math.abs(Math.sin(Math.PI*dim.getJCouplingFreq()*((inc[t]-1) * (1/sw))));
			if (dim.getJCoupling().equals("cos"))				
				intensity *= Math.exp(-Math.pow(((inc[t]-1) * (1/sw))*dim.getR2(),dim.getExponent()))*Math.abs(Math.cos(Math.PI*dim.getJCouplingFreq()*( (inc[t]-1) * (1/sw))));
			t++;
		}
	
	return ( intensity);
	}
	    
    public double relativeSensitivity(double[][] list) {
        // Sums getIntensity2 over the rows of the schedule field and divides by √rows; for 1D rows
        // only column 0 is passed. schedule is non-null only while createSchedule runs, so that is
        // the only time this can be called.
        double sum = 0.0;			
	for (int i=0; i<schedule.length;i++) {
		if (ndim == 1)
			sum += getIntensity2(new double[] {schedule[i][0]});			
		else
			sum += getIntensity2(schedule[i]);	
	}
		return (sum/Math.sqrt(schedule.length));

	}        
    // Gets relative sensitivity of a uniformly sampled schedule 
 	public double relativeUniformSensitivity() {
		// Covers every grid point from 1 to maxIndex, with no oversampling.
		double in = 0.0;
		double sum = 0.0;		
		if (ndim ==3) {
			Dimension dim1 =  dims.get(0);
			Dimension dim2 =  dims.get(1);
			Dimension dim3 =  dims.get(2);
			for(double i=1; i<=dim1.getMaxIndex(); i=i+1) {
				for(double j=1; j<=dim2.getMaxIndex(); j=j+1) {
					for(double k=1; k<=dim3.getMaxIndex(); k=k+1) {
						sum += getIntensity2(new double[] {i, j, k});
					}
				}
			}
		}
		else if (ndim ==2) {
			Dimension dim1 =  dims.get(0);
			Dimension dim2 =  dims.get(1);
			for(double i=1; i<=dim1.getMaxIndex(); i=i+1) {
				for(double j=1; j<=dim2.getMaxIndex(); j=j+1) {
					in = getIntensity2(new double[] {i, j});
					sum += in;
				}
			}
		}
 		else if (ndim ==1) {
 			Dimension dim1 =  dims.get(0);
 			for(double i=1; i<=dim1.getMaxIndex(); i=i+1) {
				in = getIntensity2(new double[] {i});
				sum += in;
			}
 		}
		// Divides by √(grid size), mirroring relativeSensitivity's division by √rows; 1024 points
		// divide by 32.
		return sum/Math.sqrt(getTotalPoints());
 	}
    
    // Fills list with every candidate grid point (excluding forced and last points) and its randomly weighted intensity
    public void possiblePointTable()
	{
 	     setProgress("Starting...", 1);
	     // count ends at the number of rows written. createSchedule sizes list as grid ×
	     // oversampling − forced − 1, which equals this count: a 32 × 32 grid at 1X with one
	     // forced point writes 1024 − 1 − 1 = 1022 rows.
	     int count = 0;
		
	     if (ndim == 1) {

		  Dimension dim1 =  dims.get(0);
 		  for(double i=1; i<=dim1.getMaxIndex()*dim1.getOversampling(); i=i+1) {
			// Excludes the forced prefix 1..forcePoints and the last index. With maxIndex 32 at 1X
			// and one forced point, indices 2 to 31 remain, which is 30 rows.
			if ((i>dim1.getForcePoints()) && i != dim1.getMaxIndex()*dim1.getOversampling()) {

                                double randomNumber = getRandom(seed);
                                list[count][0] = i;
				list[count][1] = getIntensity(new double[] {i})*randomNumber;
				count++;
			}
		  }
		}
		else if (ndim == 2) {
		  Dimension dim1 =  dims.get(0);
		  Dimension dim2 =  dims.get(1);

		 for(double i=1; i<=dim1.getMaxIndex()*dim1.getOversampling(); i=i+1) {
			for(double j=1; j<=dim2.getMaxIndex()*dim2.getOversampling(); j=j+1) {
 				// A point is skipped only if it is inside the forced block in both dimensions, or
 				// if it is the far corner. Other points on the last row or column stay candidates.
 				if((i>dim1.getForcePoints() || j>dim2.getForcePoints())
                                    && (i != dim1.getMaxIndex()*dim1.getOversampling() || j != dim2.getMaxIndex()*dim2.getOversampling())){
                                        double randomNumber = getRandom(seed);
					list[count][0] = i;
					list[count][1] = j;
					list[count][2]= getIntensity(new double[] {i, j})*randomNumber;
					count++;
 				}
 			}
		 }

	     } else if (ndim == 3) {
		        Dimension dim1 =  dims.get(0);
 		  	Dimension dim2 =  dims.get(1);
                        Dimension dim3= dims.get(2);
                        // Dimension values are read once, outside the triple loop.
                        double t1ForcePts = dim1.getForcePoints();
                        double t2ForcePts = dim2.getForcePoints();
                        double t3ForcePts = dim3.getForcePoints();
                        double t1maxIndex = dim1.getMaxIndex();
                        double t2maxIndex = dim2.getMaxIndex();
                        double t3maxIndex = dim3.getMaxIndex();
                        double t1OS = dim1.getOversampling();
                        double t2OS = dim2.getOversampling();
                        double t3OS = dim3.getOversampling();

			for(double i=1; i<=t1maxIndex*t1OS; i=i+1) {
				for(double j=1; j<=t2maxIndex*t2OS; j=j+1) {
					for(double k=1; k<=t3maxIndex*t3OS; k=k+1) {
                                                // Same rule in three dimensions: only the forced box
                                                // and the single far corner are left out.
                                                if ((i>t1ForcePts||j>t2ForcePts||k>t3ForcePts)
                                                    &&!((i==t1maxIndex*t1OS) && (j==t2maxIndex*t2OS)&&(k==t3maxIndex*t3OS))){
                                                    double randomNumber = getRandom(seed);
						list[count][0] = i;
						list[count][1] = j;
						list[count][2] = k;
                                                // Each weight takes a fresh draw in loop order, so
                                                // for a fixed seed, changing the loop order changes
                                                // which points win.
                                                list[count][3] = getIntensity(new double [] {i, j,k}) * randomNumber;  
						count++;
						}
					}
				}
			}
		}
	}

// ===================================================
//	Purpose: fills the schedule with the forced points, then repeatedly picks
//	the next highest weighted point from list (plus bursty neighbours),
//	and finally adds the last grid point
// ===================================================
public void sortPoints() throws InterruptedException {
	int count = 0;
	// A new pass starts from an empty schedule, so rows left by an earlier pass (the 1X pass or a
	// fixDecayRate pass) do not make addPoint refuse their points as duplicates.
	schedule = new double[schedule.length][ndim];

		// Forced points fill rows from 0 as the full block 1..forcePoints in every dimension, in
		// row-major order, so count leaves this block equal to getTotalForcePoints.
		if (ndim == 1) {
			for (int t1 = 1; t1 <= dims.get(0).getForcePoints(); t1++) {
					schedule[count][0] = t1;
					count++;
			}
		}
		else if (ndim == 2) {
			for (int t1 = 1; t1 <= dims.get(0).getForcePoints(); t1++) {
				for (int t2 = 1; t2 <= dims.get(1).getForcePoints(); t2++) {
						schedule[count][0] = t1;
						schedule[count][1] = t2;
						count++;
				}					
			}
		}
		
                else if (ndim == 3) {
			double t1ForcePts = dims.get(0).getForcePoints();
                        double t2ForcePts = dims.get(1).getForcePoints();
                        double t3ForcePts = dims.get(2).getForcePoints();
			for (int t1 = 1; t1 <= t1ForcePts; t1++) {
				for (int t2 = 1; t2 <= t2ForcePts; t2++) {
                                    for (int t3=1;t3<=t3ForcePts;t3++){
						schedule[count][0] = t1;
						schedule[count][1] = t2;
						schedule[count][2] = t3;
						count++;
                                    }
          }
			}

		}
		


	// Start time for the interrupt check: once 500 ms have passed, every iteration polls the
	// thread's interrupt flag.
	long millis = System.currentTimeMillis();

	// Each pass takes the largest weight not taken yet and marks its entry with -1, below any
	// weight, which walks list in descending weight order without sorting it. Entries of equal
	// weight, such as the zeros of a sine J-modulation, are all offered.

	
	while (count < forceTotalPoints-1) {
			
		// Check if interrupted
		if (System.currentTimeMillis() - millis > 500) {
			checkForInterrupt();
		}
			
		// count moves only on successful adds, so the same progress report can repeat across
		// refused picks.
		if (count % 1000 == 0) {
                    int progress = (int) (((double) count / forceTotalPoints) * 100);
			setProgress("Creating schedule... ", progress);
		}		
		// Finding the largest value not taken yet
		double bigger = -1;
		int i = 0;		
		int index = 0;
		for (i = 0; i < list.length; i++) {
			if (list[i][ndim] > bigger){
				bigger = list[i][ndim];
				index = i;
			}
		}
		list[index][ndim] = -1;
		
                int[] point = new int[ndim];
		for (i = 0; i < ndim; i++)
			point[i] = (int)list[index][i];
		// addPoint refuses duplicates, coordinates outside the grid and the far corner. A refused
		// pick is marked too, so that entry is never offered again.
		if (addPoint(count, point )) {
			count++;
                       
			// Bursty mode: for each dimension with b > 0, offsets from −b/2 to b/2 (integer
			// division) are tried along that dimension only, starting from the picked point. With
			// b = 3 the offsets are −1, 0 and +1; offset 0 is the picked point itself, and
			// addPoint refuses it as a duplicate.
			for (Dimension d : dims) {
				int b = d.getBurstyValue();
				int curdim = d.getNDim();
				if (b > 0) {
					for (i = 0 - b/2; i <= b/2; i++) {
						for (int p = 0; p < ndim; p++)
							point[p] = (int)list[index][p];
							
						if (curdim == 1)
							point[0]=point[0] + i;
						else if (curdim == 2)
							point[1]=point[1] + i;
						else if (curdim == 3)
							point[2]=point[2] + i;
						
						// A neighbour is kept only when bigger × r × 2 > 1. getIntensity envelopes
						// do not exceed 1 for non-negative decay settings, and draws are below 1,
						// so this needs bigger above 0.5: only high-weight picks bring neighbours
						// along.
						double r = getRandom( seed );
						double b2 = bigger*r*2; //Using a bursty value
						// Neighbours obey the main loop's limit, which keeps the last row free for
						// the corner.
						if (count < forceTotalPoints-1 && b2 > 1) {
							if (addPoint(count, point))
								count++;
						}
					}
				}
			}
		}
	}
	// The far corner (maxIndex × oversampling in every dimension) is left out of list by
	// possiblePointTable and refused by addPoint, so it cannot already be in the schedule.
	if (count < forceTotalPoints) {
		// Corner coordinates, such as (32, 64) for 32 points at 1X and 32 at 2X, go into row
		// count, normally the final row.
		for (int i=0;i<ndim;i++)
                    schedule[count][i] = dims.get(i).getMaxIndex() * dims.get(i).getOversampling();
	}
}

// 	============================================
//	Purpose: Adding points to the schedule
//   Parameters: count, coord
//   Output: true or false
//	============================================
public boolean addPoint(int count,int[] coord) {
    // A coordinate of 0 or less, or past the grid's last index (maxIndex × oversampling), which
    // bursty offsets can produce near either end of the grid, makes the point invalid. So does the
    // far corner (the last index in every dimension), which sortPoints writes itself.
    boolean outside = false;
    boolean corner = true;
    for (int i = 0; i < ndim; i++) {
        int last = dims.get(i).getMaxIndex() * dims.get(i).getOversampling();
        if (coord[i] <= 0 || coord[i] > last) {
            outside = true;
        }
        if (coord[i] != last)
            corner = false;
    }
		// Writes into row count only when the point is valid. The caller advances count on true,
		// so after a refusal the same row is reused by the next attempt.
		if (!pointExists(coord) && !outside && !corner) {
                    for (int i = 0; i < ndim; i++) {
                        schedule[count][i] = coord[i];
                    }
                    return true;
		} else
			return false;

}

// 	============================================
//	Purpose: checks for the existence of the point
//   Parameters: coord
//   Output: true or false
//	============================================
public boolean pointExists(int[] coord) {
		int comp = 0;

		// Linear scan of every row, unfilled ones included; those hold zeros, which never equal a
		// valid 1-based coordinate.
		for (int r = 0; r < schedule.length; r++) {
			comp = 0;
			for (int i = 0; i < ndim; i++) {
				if (schedule[r][i] == coord[i])
					comp++;
			}
			if (comp == ndim)
				return true;
		}
		//Not found
		return false;
    }

	// Adjusts the decay rates until the average t1 time is within 2% of the original one
	public void fixDecayRate() throws InterruptedException
	{
	    // These arrays are indexed by getNDim, which is 1-based, so slot 0 is not used.
	    double[] oldDecayRate = new double[ndim+1];
	    double[] oldAverageTime = new double[ndim+1];
	    double[] newAverageTime = new double[ndim+1];
            for (Dimension d : dims) {
                oldDecayRate[d.getNDim()] = d.getDecayRate();
            }
            for (Dimension d : dims) {
                // Reference average per dimension from the 1X pass, taken as average index divided
                // by sweep width.
                oldAverageTime[d.getNDim()] = d.getAverage()/d.getSweepWidth();
                System.out.println("oldAverageTimeT" + d.getNDim() + ": " + oldAverageTime[d.getNDim()]);
            }
		// Only dimension 1 drives the loop, with a ±2% band around the new average: a new average
		// of 0.010 accepts old values from 0.0098 to 0.0102. newAverageTime starts at 0, so with a
		// positive reference the first pass halves the decay rates.
		while(true) {
                    System.out.println("newAverageTimeT1: " + newAverageTime[1]);

                    // Reference below the band means the new schedule reaches later on average, so
                    // every decay rate rises by a factor of 1.7 to weight late points less.
                    if(oldAverageTime[1] < newAverageTime[1]-newAverageTime[1]*0.02) {
                        for(Dimension d : dims){
                        d.setDecayRate(d.getDecayRate()*1.7);
                        }
                        possiblePointTable();
                        sortPoints();
			statistics.calculateStats();
		    }
                    else if (oldAverageTime[1] > newAverageTime[1]+newAverageTime[1]*0.02) {
                        // Reference above the band: halving the decay rates flattens the envelope,
                        // which moves picks to later increments.
                        for (Dimension d: dims) {
				d.setDecayRate(d.getDecayRate()*.5);                                
			}
			System.out.println("Decay rate t1 decreased to " + dims.get(0).getDecayRate());
                        possiblePointTable();
                        sortPoints();
			statistics.calculateStats();
		    }			
		    else {
		        break;
		    }

                    // Oversampled indices are spaced 1 / (sweep width × oversampling) apart, so
                    // dividing by that product puts these averages on the same scale as the 1X
                    // reference.
                    for (Dimension d : dims) {
                        //set new averages
                        newAverageTime[d.getNDim()] = d.getAverage()/(d.getSweepWidth()*d.getOversampling());
                    }
                    
		}
	}

        public double[] getMedian() {
		// One value per dimension, in dims order.
		double[] median = new double[ndim];
		int i = 0;
		for (Dimension d : dims) {
			median[i] = d.getMedian();
			i++;
		}
		return median;
	}		

        public boolean isRandomSeed() {
            return useRandomSeed;
        }

        public int getSeed() {
            return seed;
        }

        /**
         * Keeps the first min(old size, ndim) Dimension objects with their settings and appends
         * new ones, numbered from copydims + 1, that get defaults from resetDefaults(i). Going
         * from 2 to 3 keeps two and adds dimension 3 with the t3 defaults; going from 3 to 2 drops
         * the third.
         */
        private void createDims() {
        Vector<Dimension> d = dims;
        if (dims == null) {
            dims = new Vector<Dimension>();
            for (int i = 0; i < ndim; i++) {
                dims.add(new Dimension(i+1, this));
            }
        } else {
            d = dims;
            dims = new Vector<Dimension>();

            int copydims = 0;
            int curdim=0;
            if (d.size() >= ndim)
                copydims = ndim;
            else
                copydims = d.size();

            for (int i = 0; i < copydims; i++) {
                dims.add(d.get(i));
                curdim = i;
            }

            // curdim is the index of the last kept dimension, so new ones are added only when
            // fewer than ndim were kept.
            if (curdim < ndim - 1) {

                for (int i = copydims; i < ndim; i++) {
                    dims.add(new Dimension(i + 1, SchedulerModel.this));
                    resetDefaults(i);
                }
            }
        }
    }

    public SchedulerModel(int ndims, Vector<Parameter> params) {

        // Dimensions are created and reset to defaults before any parameter is applied. refactor
        // runs once, just before the first name that isRequiredParameter rejects, so the settings
        // it depends on must come earlier in params. If every name is required, refactor never
        // runs and the point count stays at 12.
        int countPars = 0;
        boolean refactored = false;
        ndim = ndims;
        String name=null;

        statistics = new Stats(this);
        createDims();
        resetDefaults();
        for ( Parameter param : params ) {
            name = param.getname();
                if ( !isRequiredParameter(name) && !refactored ) {
                    refactor("");
                    System.out.println("Refactored");
                    refactored = true;
                }
                // Working directory, seed and field are set directly. A seed also turns off the
                // random seed for every instance, because useRandomSeed is static.
                if (name == "Working Directory") {
                        workingDirectory = (String) param.getvalue();
		}
                else if(name == "Seed") {
               
                useRandomSeed = false; 
                    seed = (Integer)param.getvalue();
                }
		else if (name == "Field")	field = (Integer) param.getvalue();
		else {
			// Other names are matched case-insensitively against the model's fields and then
			// against each dimension's fields, with validate applied before setValueByString.
			// break ends only the current list, so a name found in several lists is applied to
			// each.
			for (FormField f : getFields()) {
				if (f.getName().equalsIgnoreCase(name)) {
                                    f.setValueByString(f.validate(param.getvalue().toString()));
                                    countPars++;
						break;//Success, found match
				}
			}
					
            for ( Dimension d: dims ) {
				//Might not find a match here
				for (FormField f : d.getFields()) {
					if (f.getName().equalsIgnoreCase(name)) {
                                            f.setValueByString(f.validate(param.getvalue().toString()));
                                            countPars++;						
						break;
                            }
				}
            }
		}
		
}
        // Total Points is clamped to the grid as the window's refresh does, since a maximum
        // increment given after refactor can shrink the grid below the derived count.
        for (FormField f : getFields()) {
            if (f.getName().equals("Total Points")) {
                f.setValueByString(f.validate(String.valueOf(f.getValue())));
            }
        }
        }
        public boolean isRequiredParameter(String s) {

            // Names of the settings that may appear before the constructor's single refactor call.
            if (s == "Molecular Weight" ||
                    s == "Nucleus t1" ||
                    s == "Nucleus t2" ||
                    s == "Nucleus t3" ||
                    s == "Sweep Width t1" ||
                    s == "Sweep Width t2" ||
                    s == "Sweep Width t3" ||
                    s == "Constant Time t1" ||
                    s == "Constant Time t2" ||
                    s == "Constant Time t3" ||
                    s == "Field" )
            {
                return true;
            }
            return false;
        }

/**
 * Computation of the sampling schedule.
 */
	public Schedule createSchedule() throws InterruptedException
	{
        Schedule points = null;

        int lsize;
        // When every grid point is forced, the formula below would be negative (16 − 16 − 1 = −1
        // for a fully forced 4 × 4 grid), so list gets one dummy row instead.
        if (getTotalForcePoints()==getTotalPoints()){
            lsize = 1;
        }
        else {
            lsize = getTotalPoints() * getTotalOversampling() - getTotalForcePoints() - 1;
        }

        list = new double[lsize][ndim+1];
        // schedule has exactly forceTotalPoints rows; sortPoints fills them and this method reads
        // them all back.
        schedule = new double[forceTotalPoints][ndim];

        // Indexed by getNDim, so slot 0 is not used.
        String[] over = new String[ndim+1];
        double[] dr = new double[ndim+1];
        // Determine if oversampling is specified
        boolean oversamplingSet = false;
	for (Dimension d : dims) {
            if (d.getOversampling() > 1){
                oversamplingSet = true;
            }
	}
        System.out.println("Computing schedule with " + getForceTotalPoints() + " out of " + getTotalPoints() + " points (" + getPercentPoints() + "%)");     
        // With oversampling and no forced decay rate, a first pass at 1X gives the reference
        // statistics. Oversampling is then restored from the saved strings such as "2X", and
        // fixDecayRate tunes the decay rates before the final pass. list is sized for the
        // oversampled grid, so the 1X pass fills only its first rows. The rest keep weight 0 and
        // coordinate 0, which sortPoints offers last and addPoint refuses.
        if (!dims.get(0).getForceDecayRate() && (oversamplingSet)){
            // Only dimension 1's forced-decay flag decides the path. This loop saves each factor
            // as text such as "2X", then drops it to 1X for the reference pass.
            for (Dimension d: dims){
                over[d.getNDim()] = String.valueOf(d.getOversampling())+"X";
                dr[d.getNDim()] = d.getDecayRate();
                d.setOversampling("1X");
            }
            possiblePointTable();
            sortPoints();
            statistics.calculateStats();
            for (Dimension d: dims){
                d.setOversampling(over[d.getNDim()]);                
            }
            
            fixDecayRate();
            // Rebuilds list and schedule once more with the tuned rates and fresh random draws
            // before the final statistics.
            possiblePointTable();
            sortPoints();
            statistics.calculateStats();
        }
        else{
            possiblePointTable();
            sortPoints();
	    statistics.calculateStats();
        }
        
	// The inner class is chosen by ndim; an ndim outside 1–3 leaves points null.
	if (ndim == 1) points = new Schedule1D();
	else if (ndim == 2) points = new Schedule2D();
	else if (ndim ==3) points = new Schedule3D();

        
        Vector<Double> point = new Vector<Double>();

        // Copies the rows in order, so the forced block comes first and the far corner last.
        for (int j=1;j<=forceTotalPoints;j++){
            if (ndim == 1){
                points.add(new Double(schedule[j-1][0]));
            }
            else if (ndim == 2){
                points.add(new Point2D.Double(schedule[j-1][0], schedule[j-1][1]));
            }
            else if (ndim == 3){
                point = new Vector<Double>();
                for (int i=0; i<ndim;i++){
                    point.add(new Double(schedule[j-1][i]));
                }
                points.add(point);
            }
	}        
		
	System.out.print(statistics.getSummary());        
        // Both work arrays are released here, so getScheduleDouble and relativeSensitivity see
        // null after a run.
        schedule = null;
        list = null;
	return points;
	}

    public void run() {
      // An interrupt ends the run without output, and sched keeps its previous value.
      try {
          System.out.println("Starting creating schedule");    
          createRandom(seed);
          sched = createSchedule();
          System.out.println("Done");
          if (gui != null) gui.scheduleReady();
      } catch (InterruptedException ex) {
      }
    }      
        
    public Schedule getSchedule() {
        return sched;
    }
    
    public double[][] getScheduleDouble() {
            // Non-null only while createSchedule is running.
            return schedule;
    }

	public Stats getStatistics() {
		return statistics;
	}
        
	private void checkForInterrupt() throws InterruptedException {
		// Reads the flag without clearing it. The exception travels up through sortPoints and
		// createSchedule to run.
		if (Thread.currentThread().isInterrupted())
			throw new InterruptedException("Interrupted !!!");			
	}
	private void setProgress(String s, int progress) {
		// The GUI always receives the text "Creating schedule... ", while the console line uses s.
		if (gui != null) 
			gui.setProgress("Creating schedule... ", progress);
		System.out.println(s + progress + "%.");
	}
	public void setGui(MainGUI valsGUI) {
		gui = valsGUI;
	}
}
