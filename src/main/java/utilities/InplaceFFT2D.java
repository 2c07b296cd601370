package utilities;

import java.util.Formatter;
import java.util.Vector;

/**
 * In-place two-dimensional fourier transform
 */
public class InplaceFFT2D implements InplaceFFT {
    
    private Complex fftresr[][];
    private Complex fftresi[][];
    
	/**
	 * Computes FFT
	 */
	public static void fft(Complex [] x) {
		int N = x.length;
		
		// Only power-of-two lengths are accepted; an empty array also passes this test and is
		// returned unchanged.
		if(Integer.highestOneBit(N) != N) throw new RuntimeException("N is not a power of 2 "+x.length);
		
		//find the shift amount
		int shift = 1 + Integer.numberOfLeadingZeros(N);
		// Bit-reversal reordering: with N=8, shift is 29, so reverse(k)>>>29 keeps the low 3 bits
		// reversed, e.g. k=1 (001) moves to 4 (100).
		for(int k=0;k<N;k++) {
			//rearranges the indices into a reversed bit pattern
			int j = Integer.reverse(k) >>> shift;
			// Swapping only when j>k exchanges each pair once; a second swap would undo the first.
			if(j > k) {
				//swap
				Complex temp = x[j];
				x[j] = x[k];
				x[k] = temp;
			}
		}
		
		
		
		//Do the bit reversed traversal and twidle
		
		//number of butterflies per bank of butterflies
		//bank is the butterflies which share common set of twiddle factors
		for(int L=2;L<=N;L+=L) {
			
			//pregenerate the nr Wi's for the bank of butterflies N/2 twidle factors
			for(int k=0;k<L/2;k++) {
				
				// Twiddle angle for this stage: with L=4 and k=1 it is -pi/2, giving w=(0,-1).
				double kth = -2 * k * Math.PI / (L);
				
				Complex w = new Complex(Math.cos(kth),Math.sin(kth));
				
				//same as DFT here
				for(int j=0;j<N/L;j++) {
					Complex tao = null;
					try {
						 tao = w.times(x[j*L+k+L/2]);
					} catch (Exception e) {
						System.out.println("x index "+(j*L)+k+L/2);
					}
					// The lower element is written after the upper one because this line still
					// needs its old value.
					x[j*L+k+L/2] = x[j*L+k].minus(tao);
					x[j*L+k] = x[j*L+k].plus(tao);
				}
			}
		}
		
	}

	/**
	 * Computes the two-dimensional FFT of the schedule and keeps the
	 * real and imaginary result matrices
	 */
	public Vector<Complex [][] > computeFFT(double schedule[][], final int maxincrt1, final int maxincrt2) {
		Vector<Complex [][]> ret = new Vector<Complex [][]>();
		
		// Rows hold the t2 increments and columns the t1 increments, both padded to powers of two.
		Complex clines[][] = createComplexMatrix(schedule, maxincrt1, maxincrt2);

		clines = fftRows(clines);
				
		// Rows were stored in pairs, so each pair of transformed rows folds into one complex row
		// and the row count halves.
		Complex clinesr[][] = reconstructT2real(clines);
		Complex clinesi[][] = reconstructT2imag(clines);		
		
		// The column transform also transposes, so the stored results are indexed [t1][t2].
		clinesr = fftCols(clinesr);
		clinesi = fftCols(clinesi);
			
		ret.add(clinesr);
		ret.add(clinesi);
		
		fftresr = clinesr;
		fftresi = clinesi;
		
		return ret; 
	}
	
	
	
	/**
	 * Combines the real parts of each pair of rows into one complex row
	 */
	private static Complex [][] reconstructT2real(final Complex [][] x) {
		final int t1 = x.length/2;
		final int t2 = x[0].length;
		final Complex clines[][] = new Complex[t1][t2];
		double re, im;
		
		for(int i=0;i<t1;i++) {
			for(int j=0;j<t2;j++) {
				re = x[i*2][j].re();
				im = x[i*2+1][j].re();
				clines[i][j] = new Complex(re,im);
			}
		}
		
		return clines;
	}
	
	
	/**
	 * Combines the imaginary parts of each pair of rows into one complex row
	 */
	private static Complex [][] reconstructT2imag(final Complex [][] x) {
		final Complex clines[][] = new Complex[x.length/2][x[0].length];
		double re, im;
		
		for(int i=0;i<x.length/2;i++) {
			for(int j=0;j<x[0].length;j++) {
				re = x[i*2][j].im();
				im = x[i*2+1][j].im();
				clines[i][j] = new Complex(re,im);
			}
		}
		
		return clines;
	}
	
	
	
	/**
	 * Builds the zero-filled complex matrix from the sampling schedule,
	 * each row duplicated for the real and imaginary parts
	 */
	private static Complex[][] createComplexMatrix(final double schedule[][], final int maxincrt1, final int maxincrt2) {
		int z, c=0;
		final int fmaxincrt1 = getNearestFourierNumber(maxincrt1);
		final int fmaxincrt2 = getNearestFourierNumber(maxincrt2);
		
		// Each t2 increment takes two rows; e.g. maxincrt2=5 gives 16 rows.
		Complex clines[][] = new Complex[fmaxincrt2*2][fmaxincrt1];
		
		for(int j=1;j<=maxincrt2;j++) {
			c = 0;
			double line[] = new double[fmaxincrt1];
			Complex x[] = new Complex[maxincrt1];
			for(int r=1;r<=schedule[1].length;r++) {
				// schedule[1] holds the 1-based t2 index of a sample and schedule[0] its 1-based
				// t1 index.
				if((int)schedule[1][r-1] == j) {
					line[c] = schedule[0][r-1];
					c++;
				}
			}
			
			/* chop off the trailing zeros */
			z=0;
			// z counts the leading non-zero t1 indices in line, at most maxincrt1.
			for(int i=0;i<maxincrt1;i++,z++) {
				if(line[i] == 0) {
					break;
				}
			}
			
			for(int i=0;i<z;i++) {
				// A t1 index must lie in 1..maxincrt1; each sampled slot is marked with (1,1).
				x[(int)line[i]-1] = new Complex(1, 1);
			}
			
			/* fill the slots with zeros up to the limit point */
			for(int i=0;i<maxincrt1;i++) {
				if(x[i] == null) {
					x[i] = new Complex(0,0);
				}
			}
			
			x = zerofill(x);
			
			// Both rows share one array; fftRows reads them through getRow copies, so the shared
			// array is never changed.
			clines[(j-1)*2] = x;
			clines[(j-1)*2+1] = x;
		}
		
		// Rows past the last schedule increment are padded with zeros.
		for(int i=maxincrt2*2;i<fmaxincrt2*2;i++) {
			for(int r=0;r<fmaxincrt1;r++) {
				clines[i][r] = new Complex(0,0);
			}
		}
		
		return clines;
	}

	
	/**
	 * Transforms and rotates every row
	 */
	private static Complex[][] fftRows(final Complex[][] x) {
		final int t1 = x[0].length;
		final int t2 = x.length;
		final Complex[][] fftrows = new Complex[t2][t1];
		
		for(int i=0;i<t2;i++) {
			final Complex fftrow[] = getRow(x,i);
			fft(fftrow);
			rotate(fftrow);
			fftrows[i] = fftrow;
		}
		
		return fftrows;
	}
	
	
	/**
	 * Transforms and rotates every column; the result is transposed
	 */
	private static Complex[][] fftCols(final Complex[][] x) {
		final int t1 = x[0].length;
		final int t2 = x.length;
		final Complex[][] fftcols = new Complex[t1][t2];
		
		for(int i=0;i<t1;i++) {
			// The column array is new, but its elements are the ones held in x.
			final Complex fftcol[] = getColumn(x,i);
			fft(fftcol);
			rotate(fftcol);
			fftcols[i] = fftcol;
		}
		
		return fftcols;
	}
	
	/**
	 * Transposes the matrix
	 */
	private static Complex[][] rotateMatrix(final Complex[][] x) {
		final int t1 = x[0].length;
		final int t2 = x.length;
		final Complex[][] retval = new Complex[t1][t2];
		
		for(int i=0;i<t1;i++) {
			retval[i] = getColumn(x,i);
		}
		return retval;
	}
	
	/**
	 * Returns a copy of a specific row
	 * @param x
	 * @param i - row index
	 * @return
	 */
	private static Complex[] getRow(Complex[][] x, int i) {
		final int nelements = x[0].length;
		
		Complex b [] = new Complex[nelements];
		
		for(int j=0;j<nelements;j++) {
			// The copy keeps the in-place fft from altering the source matrix.
			b[j] = new Complex(x[i][j].re(), x[i][j].im());
		}
		
		return b;
	}
	
	
	/**
	 * retrieves a specific column
	 * @param i - column index
	 * @return - an array of complexf nrs containing re and im parts 
	 * of the column
	 */
	private static Complex [] getColumn(final Complex [][] x, final int i) {
		final int length = x.length;
		Complex [] ret = new Complex[length];

		for(int j=0;j<length;j++) {
			ret[j] = x[j][i];
		}
		
		return ret;
	}
	
	/**
	 * Fills the array with 0s until it aquires a 
	 * Fourier transformable length
	 */
	public static Complex [] zerofill(final Complex [] x) {
		int i=0,fn;
		
		fn = getNearestFourierNumber(x.length);
		
		if(x.length == fn) {
			return x;
		}

		Complex [] y = new Complex[fn];
		

		for(i=0;i<x.length;i++) {
			y[i] = x[i];
		}
		
		for(i=x.length;i<fn;i++) {
			y[i] = new Complex(0,0);
		}
		
		return y;
	}
	
	/**
	 * Retrieve the nearest power of two not smaller than n
	 * @return this number
	 */
	public static int getNearestFourierNumber(final int n) {
		int c = 0;
		if(n <= 0) {
			return 1;
		} else if(n == 1){
			return 1;
		} else {
			c = 2;
			while(c < n) {
				c*=2;
			}
		}
		
		return c;
	}
	
	/**
	 * Rotates the array for graphical presentation
	 * @param x -the array to rotate
	 * @return -the rotated array
	 */
	public static Complex [] rotate(final Complex [] x) {
		Complex a; 
		final int length = x.length;
		
		// Swaps the halves so the zero frequency moves to the centre; with length 8, index 0 moves
		// to 4.
		for(int i=0;i<length/2;i++) {
			a = x[i];
			x[i] = x[length/2+i];
			x[length/2+i] = a;
		}
		
		return x;
		
	}
	
	/**
	 * Compute all absolute values normalized to the scaling factor
	 */
	public double[][] getAbsoluteValue() {
		// Valid only after computeFFT has filled the result matrices.
		int xmax = fftresr.length;
		int ymax = fftresi[0].length;
		double ret[][] = new double[xmax][ymax];		
		// Each value is divided by sqrt(xmax*ymax); an 8x16 result gives about 11.31.
		double scalingFactor = Math.sqrt(xmax*ymax);
		
		for(int x=0;x<xmax;x++) {
			for(int y=0;y<ymax;y++) {
					
					ret[x][y] = GuiUtils.sq(fftresr[x][y].re()/scalingFactor)+GuiUtils.sq(fftresr[x][y].im()/scalingFactor);
					ret[x][y] += GuiUtils.sq(fftresi[x][y].re()/scalingFactor)+GuiUtils.sq(fftresi[x][y].im()/scalingFactor);
					ret[x][y] = Math.sqrt(ret[x][y]);
					
					
				}
			}
		
		return ret; 
	}
	
	/**
	 * Scales the array so that its elements sum up to 1
	 */
	public double[][] normalize(double[][] arr) {
		double[][] ret = new double[arr.length][arr[0].length];
		double sum = 0;
		
		for(int i=0;i<arr.length;i++) {
			for(int j=0;j<arr[0].length;j++) {
				sum+=arr[i][j];
			}
		}
		
		final double multiplier = 1/sum;
		
		for(int i=0;i<arr.length;i++) {
			for(int j=0;j<arr[0].length;j++) {
				ret[i][j] = arr[i][j]*multiplier;
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Compute all real values of the real matrix normalized to the scaling factor
	 */
	public double[][] getReals() {
		int xmax = fftresr.length;
		int ymax = fftresr[0].length;
		
		double ret[][] = new double[xmax][ymax];		
		double scalingFactor = Math.sqrt(xmax*ymax);
		
		for(int x=0;x<xmax;x++) {
			for(int y=0;y<ymax;y++) {
					//real part normalized to the scaling factor
					ret[x][y] = fftresr[x][y].re()/scalingFactor;
				}
			}
		
		return ret; 
	}
	
	/**  
	 * Formats npoints values (all if negative) starting at the 1-based
	 * position start, normalized to the scaling factor
	 */
	public String getFFTDataString(int start, int npoints) {
		
		start--;
		int x,y;
		int xmax = fftresr.length;
		int ymax = fftresr[0].length;
		// With ymax=16 and start=20, the 0-based 19 starts at row 1, column 3.
		int xstart = start/ymax;
		int ystart = start%ymax;
		
		if(npoints < 0) {
			npoints = xmax*ymax;
		}
		
		double scalingFactor = Math.sqrt(xmax*ymax);
		int c=0;
		
		String ret = "#                  RR       RI       IR       II\n";
		
		Formatter formatter = new Formatter();
		
		loop:
		for(x=xstart;x<xmax;x++) {
			for(y=ystart;y<ymax;y++) {
					formatter.format("%4d (%3d %3d)",c+1+start,x+1,y+1);
					
					formatter.format("%8.4f ",fftresr[x][y].re()/scalingFactor);
					formatter.format("%8.4f ",fftresr[x][y].im()/scalingFactor);
					formatter.format("%8.4f ",fftresi[x][y].re()/scalingFactor);
					formatter.format("%8.4f\n",fftresi[x][y].im()/scalingFactor);
					c++;
					// An npoints of 0 never matches once c is incremented, so every value is
					// printed.
					if(c==npoints) break loop;
				}
			// Only the first row starts at ystart; later rows begin at column 0.
			ystart=0;
			}
		
		return ret+formatter.toString(); 
	}	
}
