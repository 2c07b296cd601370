/*
 * Holds the acquisition settings of one dimension, numbered by ndim, and exposes them as editable
 * form fields. getFields returns FormField objects that read and write this object's private
 * fields directly, so the form and the getters share one state. Each field's validate turns bad
 * text into a fallback string, and setValueByString parses it, so text should pass validate before
 * it is set. Derived numbers are computed on each call from sweepWidth, maxIndex, the oversampling
 * factor and an R2 rate fetched from the model by nucleus: actual sweep width, dwell, maximum
 * increment time, T2 and linewidth. refactor overwrites maxIndex, lineWidth and decayRate from the
 * model.
 */
package dravaRa;

import java.util.Vector;

import utilities.FormField;
import utilities.GuiUtils;

public class Dimension {

	/**
	 * ndim appears in every field name as "t" + ndim and is returned by each field's getNDim.
	 */
	int ndim;
	SchedulerModel model;
	// I/O (input parameters)
	private String nucleus,  oversampling, jCoupling;
	private int maxIndex, forcePoints, burstyValue;
	private double sweepWidth, lineWidth, exponent, decayRate, jCouplingFreq;
	// Input stats
	private double R2, median, average;
	/**
	 * forceDecayRate is set only through the Decay Rate field's setExtra and read by
	 * getForceDecayRate.
	 */
	boolean constantTime, forceDecayRate;

	// option lists
	private final static String[] oversampling_list = { "1X", "2X", "3X", "4X",
			"8X" };
	private final static String[] jCoupling_list = { "None", "sin", "cos" };
	private final static String[] nucleus_list = { "1H-homo", "1H-13C",
			"1H-15N", "13C", "13CO", "15N", "15N-TROSY"};

	public Dimension(int dim, SchedulerModel m) {
		ndim = dim;
		model = m;
	}

	/**
	 * Builds a new Vector on each call. The anonymous fields capture this instance, so editing any
	 * returned field changes this Dimension.
	 */
	public Vector<FormField> getFields() {
		Vector<FormField> f = new Vector<FormField>();
		f.add(new FormField("Nucleus", String.class) {
			public void changeAction() {
				nucleus = getValue();
			}

			public String getValue() {
				return nucleus;
			}

			public String getName() {
				return "Nucleus t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
				nucleus = s;
				this.changeAction();
			}

			// A case-insensitive match returns the text as typed. Anything else prints an error
			// and falls back to the first option, here "1H-homo".
			public String validate(String s) {
				String[] arr = getOptions();
				for (int i = 0; i < arr.length; i++)
					if (arr[i].equalsIgnoreCase(s))
						return s;
				System.err
						.println("ERROR: Incorrect input " + s
								+ ". Value set to " + arr[0] + ".");
				return arr[0];
			};

			@Override
			public String[] getOptions() {
				return nucleus_list;
			}
			
			@Override
			public String getExtra() {
				// The concatenation runs left to right, so getR2 refreshes the cached R2 before
				// getT2 and getLW read it.
				return "R2: " + getR2() + "Hz; "+ "T2: " + getT2() + " sec; " + "LW: " + getLW() + " Hz";
			}

			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("Sweep Width", Double.class) {
			public void changeAction() {
				sweepWidth = getValue();
			}

			public Double getValue() {
				return sweepWidth;
			}

			public String getName() {
				return "Sweep Width t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
				// This parse throws NumberFormatException on text that validate would have
				// replaced with "0". changeAction is not called because it would only reassign the
				// same value.
				sweepWidth = Double.parseDouble(s);
			}
			
			public String validate(String s) {
				try {
					Double.parseDouble(s);
				} catch (Exception e) {
					System.err.println("ERROR: Incorrect input for "
							+ this.getName() + " Automatically reset to 0");
					return "0";
				}
				return s;
			}

			@Override
			public String getUnit() {
				return "Hz";
			}
			
			@Override
			public String getExtra() {
				// The dwell is 1/sweepWidth in microseconds; 5000 Hz gives 200 microsec. A sweep
				// width of 0 yields Infinity, because the division is on doubles.
				return "Dwell: " + 1/sweepWidth*1E6+" microsec"; 
			}

			public int getNDim() {
				return ndim;
			}
		});
		// A read-only field: changeAction and setValueByString do nothing, and the value is
		// sweepWidth times the factor, so 5000 Hz at "2X" shows 10000.
		f.add(new FormField("Actual Sweep Width", Double.class) {
			public void changeAction() {
			}

			public Double getValue() {
				return sweepWidth * getOversampling();
			}

			public String getName() {
				return "Actual Sweep Width t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
			}
			
			public String validate(String s) {
				return s;
			}

			@Override
			public String getUnit() {
				return "Hz";
			}
			
			@Override
			public String getExtra() {
				return "";
			}

			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("Constant Time", String.class) {
			public void changeAction() {
				// Constant time pins lineWidth to 1 and decayRate to 0, as the window shows it, and
				// refactor() then leaves both alone. A Decay Rate set after this still wins.
				if(this.getValue()) {
					lineWidth = 1;
					decayRate = 0;
				}
			}

			public Boolean getValue() {
				return constantTime;
			}

			public String getName() {
				return "Constant Time t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
				// Boolean.parseBoolean gives true only for "true" in any case. Any other text
				// gives false, and then changeAction leaves lineWidth and decayRate untouched.
				constantTime = Boolean.parseBoolean(s);
				this.changeAction();
			}

			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("Maximum Increment", Integer.class) {
			public void changeAction() {
				maxIndex = getValue();
			}

			public Integer getValue() {
				return maxIndex;
			}

			public String getName() {
				return "Maximum Increment t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
				maxIndex = Integer.parseInt(s);				
			}
			
			public String validate(String s) {
				try {
					Integer.parseInt(s);
				} catch (Exception e) {
					System.err.println("ERROR: Incorrect input for "
							+ this.getName() + " Automatically reset to 0");
					return "0";
				}
				return s;
			};
			
			@Override
			public String getExtra() {
				// For example, 64 increments at 5000 Hz show 12.8 ms, and with R2 = 10 they show
				// 0.13 X T2.
				return getMaxIncrMS() + " ms; " + getPercentT2() + " X T2";
			}

			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("Actual Max. Incr.", Integer.class) {
			public void changeAction() {
			}

			public Integer getValue() {
				// 64 increments at "2X" give 128. getExtra still reports the same time in ms,
				// because the oversampled count over the oversampled sweep width equals maxIndex /
				// sweepWidth.
				return maxIndex * getOversampling();
			}

			public String getName() {
				return "Actual Max. Increment t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
			}
			
			public String validate(String s) {
				return s;
			}
			
			@Override
			public String getExtra() {
				return getMaxIncrMS() + " ms";
			}

			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("Decay Rate", Double.class) {
			public void changeAction() {
				decayRate = getValue();
			}

			public Double getValue() {
				return decayRate;
			}

			public String getName() {
				return "Decay Rate t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
				decayRate = Double.parseDouble(s);
				this.changeAction();				
			}
			
			public String validate(String s) {
				try {
					Double.parseDouble(s);
				} catch (Exception e) {
					System.err.println("ERROR: Incorrect input for "
							+ this.getName() + " Automatically reset to 0");
					return "0";
				}
				return s;
			}

			@Override
			public String getUnit() {
				return "Hz";
			}
			
			@Override
			public String getExtra() {
				// LW is decayRate / π, and the factor divides that by lineWidth. After refactor
				// with R2 = 10, decayRate is 12.6 and lineWidth is 3.18, so LW is about 4.01 and
				// the factor about 1.26. Under constant time lineWidth is 1, so the factor equals
				// LW.
				return "LW: " + GuiUtils.changeFormat(decayRate/Math.PI,"###0.00") + " Hz; LW/LW factor: " + 
						GuiUtils.changeFormat(decayRate/Math.PI/lineWidth,"###0.00");
			}
			
			@Override
			public void setExtra(Object extra) {
				// The cast needs a Boolean: any other type throws ClassCastException, and null
				// throws NullPointerException when it is unboxed.
				forceDecayRate = (Boolean) extra;
			}
			
			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("Force Initial Points", Integer.class) {
			public void changeAction() {
				forcePoints = getValue();
			}

			public Integer getValue() {
				return forcePoints;
			}

			public String getName() {
				return "Force Initial t" + ndim + " Pts";
			}

			@Override
			public void setValueByString(String s) {
				forcePoints = Integer.parseInt(s);
				this.changeAction();				
			}

			public String validate(String s) {
				try {
					int value = Integer.parseInt(s);
					// Clamps the value to the current maxIndex; with maxIndex 64, "100" becomes
					// "64" while "10" and negative numbers pass unchanged. The result depends on
					// maxIndex at the moment validate runs.
					if (value >= maxIndex)
						s = String.valueOf(maxIndex);
				} catch (Exception e) {
					System.err.println("ERROR: Incorrect input for "
							+ this.getName() + " Automatically reset to 0");
					return "0";
				}
				return s;
			};

			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("J-Coupling", String.class) {
			public void changeAction() {
				jCoupling = getValue();
			}

			public String getValue() {
				return jCoupling;
			}

			public String getName() {
				return "J-Coupling t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
				jCoupling = s;
				this.changeAction();				
			}

			public String validate(String s) {
				String[] arr = getOptions();
				for (int i = 0; i < arr.length; i++)
					if (arr[i].equalsIgnoreCase(s))
						return s;
				System.err
						.println("ERROR: Incorrect input " + s
								+ ". Value set to " + arr[0] + ".");
				return arr[0];
			}

			@Override
			public String[] getOptions() {
				return jCoupling_list;
			}

			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("J-Coupling Value", Double.class) {
			public void changeAction() {
				jCouplingFreq = getValue();
			}

			public Double getValue() {
				return jCouplingFreq;
			}

			public String getName() {
				return "J-Coupling Value t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
				jCouplingFreq = Double.parseDouble(s);
				this.changeAction();				
			}

			public String validate(String s) {
				try {
					Double.parseDouble(s);
				} catch (Exception e) {
					System.err.println("ERROR: Incorrect input for "
							+ this.getName() + " Automatically reset to 0");
					return "0";
				}
				return s;
			}

			@Override
			public String getUnit() {
				return "Hz";
			}

			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("Oversampling", String.class) {
			public void changeAction() {
				oversampling = getValue();
			}

			public String getValue() {
				return oversampling;
			}

			public String getName() {
				return "Oversapmling t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
				// Unlike most fields, this setter does not call changeAction. Validation keeps the
				// value to one of the listed options, whose first characters getOversampling
				// parses.
				oversampling = s;				
			}

			public String validate(String s) {
				String[] arr = getOptions();
				for (int i = 0; i < arr.length; i++)
					if (arr[i].equalsIgnoreCase(s))
						return s;
				System.err
						.println("ERROR: Incorrect input " + s
								+ ". Value set to " + arr[0] + ".");
				return arr[0];
			}

			@Override
			public String[] getOptions() {
				return oversampling_list;
			}

			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("Exponent", Double.class) {
			public void changeAction() {
				exponent = getValue();
			}

			public Double getValue() {
				return exponent;
			}

			public String getName() {
				return "Exponent t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
				exponent = Double.parseDouble(s);
				this.changeAction();
			}

			public String validate(String s) {
				try {
					Double.parseDouble(s);
				} catch (Exception e) {
					System.err.println("ERROR: Incorrect input for "
							+ this.getName() + " Automatically reset to 0");
					return "0";
				}
				return s;
			}

			public int getNDim() {
				return ndim;
			}
		});
		f.add(new FormField("Bursty", Integer.class) {
			public void changeAction() {
				burstyValue = getValue();
			}

			public Integer getValue() {
				return burstyValue;
			}

			public String getName() {
				return "Bursty t" + ndim;
			}

			@Override
			public void setValueByString(String s) {
				burstyValue = Integer.parseInt(s);
				this.changeAction();
			}

			public String validate(String s) {
				try {
					Integer.parseInt(s);
				} catch (Exception e) {
					System.err.println("ERROR: Incorrect input for "
							+ this.getName() + " Automatically reset to 0");
					return "0";
				}
				return s;
			}

			public int getNDim() {
				return ndim;
			}
		});
		return f;
	}

	public String getNucleus() {
		return nucleus;
	}

	public String getJCoupling() {
		return jCoupling;
	}

	public int getMaxIndex() {
		return maxIndex;
	}

	public int getForcePoints() {
		return forcePoints;
	}
	
	public double getSweepWidth() {
		return sweepWidth;
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public double getExponent() {
		return exponent;
	}

	public double getDecayRate() {
		return decayRate;
	}

	public double getJCouplingFreq() {
		return jCouplingFreq;
	}

	public double getMedian() {
		return median;
	}

	public double getAverage() {
		return average;
	}

	public boolean isConstantTime() {
		return constantTime;
	}

	public int getBurstyValue() {
		return burstyValue;
	}
	
	/**
	 * Returns if the schedule is forced to the given decay rate.
	 * @return the forceDecayRate
	 */
	public boolean getForceDecayRate() {
		return forceDecayRate;
	}
	
	public void setNucleus(String nucleus) {
		this.nucleus = nucleus;
	}

	public void setOversampling(String oversampling) {
		this.oversampling = oversampling;
	}
	
	public void setJCoupling(String coupling) {
		this.jCoupling = coupling;
	}

	public void setMaxIndex(int maxIndex) {
		this.maxIndex = maxIndex;
	}

	public void setForcePoints(int forcePoints) {
		this.forcePoints = forcePoints;
	}

	public void setSweepWidth(double sweepWidth) {
		this.sweepWidth = sweepWidth;
	}

	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setExponent(double exponent) {
		this.exponent = exponent;
	}

	public void setDecayRate(double decayRate) {
		this.decayRate = decayRate;
	}

	public void setJCouplingFreq(double couplingFreq) {
		this.jCouplingFreq = couplingFreq;
	}

	public void setConstantTime(boolean constantTime) {
		this.constantTime = constantTime;
	}

	public void setMedian(double median) {
		this.median = median;
	}

	public void setAverage(double average) {
		this.average = average;
	}

	public double getMaxIncrMS() {
		// maxIndex / sweepWidth is the time in seconds, scaled to ms and formatted to four
		// decimals; 64 at 5000 Hz gives 12.8.
		return GuiUtils.changeFormat(1 / sweepWidth * maxIndex * 1000, "######.0000");
	}
	
	public double getT2() {
		return GuiUtils.changeFormat((1/R2),"######.0000");
	}

	public double getLW() {
		// 1 / (π · (1/R2)) reduces to R2 / π, so R2 = 10 gives 3.18 Hz.
		return GuiUtils.changeFormat((1/(Math.PI*(1/R2))),"######.00");
	}

	public double getPercentT2() {
		// The maximum increment time in seconds divided by T2. getR2 refreshes the cache here, so
		// 12.8 ms with R2 = 10 gives 0.0128 / 0.1 = 0.13.
		return GuiUtils.changeFormat((getMaxIncrMS() / 1000 / (1 / getR2())), "#####.00");
	}
	
	public double getR2() {
		R2 = model.getR2(nucleus);
		return R2;
	}
	
	public int getOversampling() {
		// Only the first character is parsed, so "8X" gives 8. A null oversampling throws
		// NullPointerException, and a non-digit first character throws NumberFormatException.
		return new Integer(oversampling.substring(0, 1));
	}

	public int getNDim() {
		return ndim;
	}
	
	/**
	 * Recalculates R2 rate, maximum increment, linewidth and decay rate. A constant-time
	 * dimension keeps its linewidth and decay rate: 1 and 0 from its Constant Time field, unless
	 * set after it.
	 */
	public void refactor() {
		R2 = model.getR2(nucleus);
		// Adding 0.5 before the int cast rounds a non-negative increment to the nearest whole
		// number: 63.6 becomes 64 and 63.4 becomes 63.
		maxIndex = (int) (model.getMaximumIncrement(sweepWidth,nucleus) +0.5);
		if (!constantTime) {			
			// R2 / π is rounded to two decimals, so R2 = 10 gives 3.18.
			lineWidth = Math.round(100 * (R2 / Math.PI)) / 100.0;
		}
		if (!constantTime) {			
			// R2 is rounded to two decimals before it is multiplied by 1.26, so the result can
			// carry more decimals: 10.237 becomes 10.24 × 1.26 = 12.9024.
			decayRate = Math.round(100 * R2) / 100.0 * 1.26;
		}
	}
}
