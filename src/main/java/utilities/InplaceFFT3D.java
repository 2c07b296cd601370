/*
 * Turns a sampling schedule into a 3D complex grid and transforms it with in-place radix-2 FFTs
 * along each axis in turn. createComplexMatrix marks each scheduled (x, y, z) point as 1+1i on a
 * grid padded to powers of two. computeFFT then transforms the x lines, regroups the array with
 * reconstructX, transforms the y lines, regroups with reconstructY, and transforms the z lines,
 * half-swapping every transformed line. The result is kept in fftres, which getReals,
 * getAbsoluteValue and getFFTDataString read, so computeFFT must run before any of them. Progress
 * goes to the GUI if one was given, otherwise to standard output.
 */
package utilities;

import GUI.MainGUI;

import java.util.Formatter;

public class InplaceFFT3D implements InplaceFFT
{
    /**
     * May be null; setProgress then prints to standard output instead.
     */
    private MainGUI gui;
    /**
     * Incremented once per fft call.
     */
    private int nFFTs = 0;

    /**
     * Result of the last computeFFT, shaped [2X][2Y][Z] for padded sizes X, Y, Z; null until
     * computeFFT has run.
     */
    private Complex[][][] fftres;

    public InplaceFFT3D(MainGUI mainGui) {
	gui = mainGui;
    }

    // compute the FFT of x[], assuming its length is a power of 2
    public void fft(Complex[] x) {
        // The first sample is halved before the transform.
        x[0] = x[0].times(0.5);
        nFFTs++;

        // check that length is a power of 2
        int N = x.length;
        // Integer.highestOneBit equals N only for powers of two, so N = 12 (highest bit 8) is
        // rejected.
        if (Integer.highestOneBit(N) != N) { 
            throw new RuntimeException("N is not a power of 2 " +x.length); 
        }

        // bit reversal permutation
        int shift = 1 + Integer.numberOfLeadingZeros(N);
        for (int k = 0; k < N; k++) {
            int j = Integer.reverse(k) >>> shift;
            // Swapping only when j > k exchanges each pair once; a second swap would undo the
            // first.
            if (j > k) {
                Complex temp = x[j];
                x[j] = x[k];
                x[k] = temp;
            }
        }

        // cooley-tukey fft
        for (int L = 2; L <= N; L = L+L) {
            for (int k = 0; k < L/2; k++) {
                // Angle of the twiddle factor exp(-2πik/L) for butterflies spanning L elements.
                double kth = -2 * k * Math.PI / L;
                Complex w = new Complex(Math.cos(kth), Math.sin(kth));
                for (int j = 0; j < N/L; j++) {
		    Complex tao = null;
		    try { tao = w.times(x[j*L + k + L/2]); } 
		    catch (Exception e) { System.out.println("x index "+
			    (j*L)+""+(k)+(L/2)); }
                    // The upper slot must be written first, because the next line still needs the
                    // old x[j*L + k]; tao was read before this overwrite.
                    x[j*L + k + L/2] = x[j*L + k].minus(tao);
                    x[j*L + k      ] = x[j*L + k].plus(tao);
                }
            }
        }
    }

    public static void main(String[] args) {
    }

    /**
     * Each maxincrt value is rounded up to a power of two; with X, Y, Z as those sizes, the
     * returned grid has shape [2X][2Y][Z].
     */
    public Complex[][][] computeFFT(double[][] schedule, int maxincrt1, int maxincrt2, int maxincrt3) {
        long starttime = System.currentTimeMillis();
	setProgress("Starting FFT... ", 0);
	Complex[][][] clines = createComplexMatrix(schedule, maxincrt1, maxincrt2, maxincrt3);

	setProgress("FFT: fft t2... ", 30);
	// The grid here is [X][2Y][2Z], so each x line has length X.
	clines = fftXRows(clines); // fft of t2
	clines = reconstructX(clines);

	setProgress("FFT: fft t1... ", 50);
	// After reconstructX the grid is [2X][Y][2Z]; reconstructY then turns it into [2X][2Y][Z].
	clines = fftYRows(clines);
	clines = reconstructY(clines);

	setProgress("FFT: fft t3... ", 70);
	// z lines now have length Z.
	clines = fftZRows(clines);
	setProgress("Done ", 100);

	fftres = clines; // Set the data to be accessed by the getter methods

	return clines;
    }

    // this method assumes that clines is real-complex interleaved
    private static Complex[][][] reconstructX(Complex[][][] arr) {
	// Merges each pair of y slots into two x slots: the imaginary parts of y slots 2·y0 and 2·y0+1
	// form the value at x slot 2x, their real parts the value at 2x+1, so [4][8][Z] becomes
	// [8][4][Z].
	int xmax = arr.length;
	int ymax = arr[0].length;
	int zmax = arr[0][0].length;
	Complex[][][] clines = new Complex[xmax*2][ymax/2][zmax];
	for (int z = 0; z < zmax; z++) {
	    for (int y0 = 0; y0 < ymax/2; y0++) {
		for (int x = 0; x < xmax; x++) {
		    double re = arr[x][y0*2][z].im();
		    double im = arr[x][y0*2+1][z].im();
		    clines[x*2][y0][z] = new Complex(re,im);
		    re = arr[x][y0*2][z].re();
		    im = arr[x][y0*2+1][z].re();
		    clines[x*2+1][y0][z] = new Complex(re,im);
		}
	    }
	}

	return clines;
    }

    private static Complex[][][] reconstructY(Complex[][][] arr) {
	int xmax = arr.length;
	int ymax = arr[0].length;
	int zmax = arr[0][0].length;

	// Doubles y and halves z: for z slots 2z and 2z+1, the real parts form y slot 2·y0 and the
	// imaginary parts y slot 2·y0+1, for both x slots of each pair, so [8][4][6] becomes
	// [8][8][3].
	Complex[][][] clines = new Complex[xmax][ymax*2][zmax/2];
	for (int z = 0; z < zmax/2; z++) {
	    for (int x = 0; x < xmax/2; x++) {
		for (int y0 = 0; y0 < ymax; y0++) {
		    double re = arr[x*2][y0][z*2].re();
		    double im = arr[x*2][y0][z*2+1].re();
		    clines[x*2][y0*2][z] = new Complex(re,im);

		    re = arr[x*2][y0][z*2].im();
		    im = arr[x*2][y0][z*2+1].im();
		    clines[x*2][y0*2+1][z] = new Complex(re,im);

		    re = arr[x*2+1][y0][z*2].re();
		    im = arr[x*2+1][y0][z*2+1].re();
		    clines[x*2+1][y0*2][z] = new Complex(re,im);

		    re = arr[x*2+1][y0][z*2].im();
		    im = arr[x*2+1][y0][z*2+1].im();
		    clines[x*2+1][y0*2+1][z] = new Complex(re,im);
		}
	    }
	}

	return clines;
    }

    // Create the initial complex matrix from the schedule.
    private static Complex[][][] createComplexMatrix(double[][] schedule, 
	    int maxincrt1, int maxincrt2, int maxincrt3) {     

	// Each size becomes the smallest power of two at or above its increment; for example, 5
	// becomes 8.
	int xmax = getNearestFourierNumber(maxincrt1);
	int ymax = getNearestFourierNumber(maxincrt2);
	int zmax = getNearestFourierNumber(maxincrt3);

	int c = 0;
	// Every (y, z) point of the schedule owns a 2×2 block of slots on the y and z axes.
	Complex[][][] matrix3d = new Complex[xmax][ymax*2][zmax*2];
	for (int z = 1; z <= zmax; z++) {
	    for (int y = 1; y <= ymax; y++) {
		c = 0;
		double[] schedRow = new double[xmax];
		Complex[] matrixRow = new Complex[xmax];
		// Schedule rows 1 and 2 hold each point's y and z, cast to int, and row 0 holds its x;
		// matching x values are collected in schedule order.
		for (int r = 1; r <= schedule[1].length; r++) {
		    if ((int) schedule[1][r-1] == y && (int) schedule[2][r-1] == z) {
			schedRow[c] = schedule[0][r-1];
			c++;
		    }
		}

		// Create RIP areas
		for (int i = 0; i < xmax && schedRow[i] != 0; i++) {
		    // x values are one-based, so x = 3 marks index 2; the loop stops at the first unused,
		    // zero slot of schedRow.
		    matrixRow[ (int) schedRow[i]-1 ] = new Complex(1,1);
		}

		// Fill rest of data with 0's. That is: for each increment, fill in 
		// any region between 1 and x(max) where no rip already exists
		for (int i = 0; i < xmax; i++) {
		    if (matrixRow[i] == null) {
			matrixRow[i] = new Complex(0,0);
		    }
		}

		// Zero fill before fft
		matrixRow = zerofill(matrixRow);

		// Set the value for t1 real and imaginary, and t2 real and imaginary
		setXRow(matrix3d, matrixRow, (y-1)*2, (z-1)*2);
		// Because xmax is already a power of two, zerofill returned matrixRow unchanged; the same
		// array fills all four slots of the block, and getXRow later builds new Complex values, so
		// transforming one slot leaves the others alone.
		setXRow(matrix3d, matrixRow, ((y-1)*2)+1, (z-1)*2);
		setXRow(matrix3d, matrixRow, (y-1)*2, ((z-1)*2)+1);
		setXRow(matrix3d, matrixRow, ((y-1)*2)+1, ((z-1)*2)+1);
	    }
	}

	// If t2max is greater than incrt2, or t3max is 
	// greater than incrt3, fill remaining space with 0's
	for (int z = maxincrt3*2; z < zmax*2; z++) {
	    // Only cells with y at or past 2·maxincrt2 and z at or past 2·maxincrt3 are reset to zero;
	    // the loops above already gave every cell a value.
	    for (int y = maxincrt2*2; y < ymax*2; y++) {
		for (int x = 0; x < xmax; x++) {
		    matrix3d[x][y][z] = new Complex(0,0);
		}
	    }
	}

	schedule = null;
	return matrix3d;
    }

    /**
     * Each line along x at a fixed (y, z) is copied out, transformed, half-swapped by rotate and
     * written back into arr, which is changed in place and returned.
     */
    private Complex[][][] fftXRows(Complex[][][] arr) {
        int xmax = arr.length;
        int ymax = arr[0].length;
        int zmax = arr[0][0].length;
	for (int i = 0; i < zmax; i++) {
	    for (int j = 0; j < ymax; j++) {
		Complex[] fftrow = getXRow(arr,j,i);
		fft(fftrow);
                rotate(fftrow);
		arr = setXRow(arr, fftrow, j, i);
	    }
	}
	return arr;
    }

    /**
     * Creates one FFTWorker per (z, y) line and takes its result as arr right after starting it.
     */
    private Complex[][][] fftXRowsPar(Complex[][][] arr) {
        int xmax = arr.length;
        int ymax = arr[0].length;
        int zmax = arr[0][0].length;
	for (int i = 0; i < zmax; i++) {
	    for (int j = 0; j < ymax; j++) {
		FFTWorker t = new FFTWorker(arr,i,j,FFTWorker.X);
		t.start();
		arr = t.getResult();
	    }
	}
	return arr;
    }

    /**
     * Same copy, transform, rotate and write-back as fftXRows, but along y for each (x, z).
     */
    private Complex[][][] fftYRows(Complex[][][] arr) {
        int xmax = arr.length;
        int ymax = arr[0].length;
        int zmax = arr[0][0].length;

	for (int j = 0; j < zmax; j++) {
	    for (int i = 0; i < xmax; i++) {
		Complex[] fftrow = getYRow(arr,i,j);
		fft(fftrow);
                rotate(fftrow);
		arr = setYRow(arr, fftrow, i, j);
	    }
	}
	return arr;
    }

    /**
     * Same steps along z; setZRow installs the copied line itself as the new z array.
     */
    private Complex[][][] fftZRows(Complex[][][] arr) {
        int xmax = arr.length;
        int ymax = arr[0].length;
        int zmax = arr[0][0].length;

	for (int i = 0; i < xmax; i++) {
	    for (int j = 0; j < ymax; j++) {
		Complex[] fftrow = getZRow(arr,i,j);
		fft(fftrow);
                rotate(fftrow);
		arr = setZRow(arr, fftrow, i, j);
	    }
	}
	return arr;
    }

    /**
     * Builds new Complex objects, so the in-place fft never touches the grid's own elements.
     */
    private static Complex[] getXRow(Complex[][][] arr, int y, int z) {
	int nelements = arr.length;
	Complex[] b = new Complex[nelements];
	for (int j = 0; j < nelements; j++) {
	    b[j] = new Complex(arr[j][y][z].re(), arr[j][y][z].im());
	}
	return b;
    }

    /**
     * Stores the row's element references rather than copies, and returns the same arr.
     */
    private static Complex[][][] setXRow(Complex[][][] arr, Complex[] fftrow, int y, int z) {
	int nelements = fftrow.length;
	for (int j = 0; j < nelements; j++) {
	    arr[j][y][z] = fftrow[j];
	}
	return arr;
    }

    private static Complex[] getYRow(Complex[][][] arr, int x, int z) {
	int nelements = arr[x].length;
	Complex[] b = new Complex[nelements];
	for (int j = 0; j < nelements; j++) {
	    b[j] = new Complex(arr[x][j][z].re(), arr[x][j][z].im());
	}
	return b;
    }

    private static Complex[][][] setYRow(Complex[][][] arr, Complex[] fftrow, int x, int z) {
	int nelements = fftrow.length;
	for (int j = 0; j < nelements; j++) {
	    arr[x][j][z] = fftrow[j];
	}
	return arr;
    }

    private static Complex[] getZRow(Complex[][][] arr, int x, int y) {
	int nelements = arr[x][y].length;
	Complex[] b = new Complex[nelements];
	for (int j = 0; j < nelements; j++) {
	    b[j] = new Complex(arr[x][y][j].re(), arr[x][y][j].im());
	}
	return b;
    }

    private static Complex[][][] setZRow(Complex[][][] arr, Complex[] fftrow, int x, int y) {
	// Replaces the whole inner array with fftrow instead of copying into it.
	arr[x][y] = fftrow;
	return arr;
    }

    /**
     * Pads x with zeros to a power-of-two length: 5 elements become 8, with three zeros added; an
     * array already of such a length is returned as is.
     */
    public static Complex[] zerofill (Complex[] x) {
	int fn = getNearestFourierNumber(x.length);
	if (x.length == fn) return x;

	Complex[] y = new Complex[fn];
	for (int i = 0; i < x.length; i++) y[i] = x[i];
	for (int i = x.length; i < fn; i++) y[i] = new Complex(0,0);
	return y;
    }
    /**
     * Smallest power of two at or above n: 5 gives 8, 8 gives 8, and 0 or any negative gives 1.
     */
    public static int getNearestFourierNumber(int n) {
	if (n<= 0) return 1;
	if (n == 1) return 1;
	int c = 2;
	while (c < n) c=c*2;
	return c;
    }

    // Modifies the array in-place
    public static Complex[] rotate(Complex[] x) {
	// Swaps the first and second halves, so [a, b, c, d] becomes [c, d, a, b], moving index 0 to
	// the middle; for an odd length the last element stays put.
	int length = x.length;

	for (int i = 0; i < length/2; i++) { 
	    Complex tmp = x[i];
	    x[i] = x[length/2 + i];
	    x[length/2 + i] = tmp;
	}

	return x;
    }

    public double[][][] getReals() {
	int xmax = fftres.length;
	int ymax = fftres[0].length;
	int zmax = fftres[0][0].length;
	double[][][] ret = new double[xmax/2][ymax/2][zmax];
	// Divides by the square root of the full grid size 2X·2Y·Z; the [X][Y][Z] output keeps only
	// the real part at x slot 2x+1, y slot 2y.
	double scalingFactor = Math.sqrt(xmax*ymax*zmax);

	for (int x = 0; x < xmax/2; x++) {
	    for (int y = 0; y < ymax/2; y++) {
		for (int z = 0; z < zmax; z++) {
		    ret[x][y][z] = fftres[x*2+1][y*2][z].re() / scalingFactor;
		}
	    }
	}
	return ret;
    }

    public double[][][] getAbsoluteValue() {
	int xmax = fftres.length;
	int ymax = fftres[0].length;
	int zmax = fftres[0][0].length;
	double[][][] ret = new double[xmax/2][ymax/2][zmax];
	double scalingFactor = xmax*ymax*zmax;

	// sum of squares of all eight real/imaginary components
	for (int x = 0; x < xmax/2; x++) {
	    for (int y = 0; y < ymax/2; y++) {
		for (int z = 0; z < zmax; z++) {
		    ret[x][y][z] = GuiUtils.sq(fftres[x*2][y*2][z].re());
		    ret[x][y][z] += GuiUtils.sq(fftres[x*2][y*2][z].im()) +
			GuiUtils.sq(fftres[x*2+1][y*2][z].re()) +
			GuiUtils.sq(fftres[x*2+1][y*2][z].im()) +
			GuiUtils.sq(fftres[x*2][y*2+1][z].re()) +
			GuiUtils.sq(fftres[x*2][y*2+1][z].im()) +
			GuiUtils.sq(fftres[x*2+1][y*2+1][z].re()) +
			GuiUtils.sq(fftres[x*2+1][y*2+1][z].im());
		    // Divides the sum by 2X·2Y·Z before the square root, then doubles the result.
		    ret[x][y][z] = Math.sqrt(ret[x][y][z] / scalingFactor) * 2;
		}
	    }
	}
	return ret;
    }

    public String getFFTDataString(int start, int npoints) {
	start--; // start is one-based, as in the GUI
	int xmax = fftres.length/2;
	int ymax = fftres[0].length/2;
	int zmax = fftres[0][0].length;
	// The flat index counts z fastest, then y, then x: with ymax 2 and zmax 4, start 10 becomes 9,
	// giving x 1, y 0, z 1.
	int xstart = start / (zmax*ymax);
	int ystart = (start % (zmax*ymax)) / zmax;
	int zstart = (start % (zmax*ymax)) % zmax;
	// A negative npoints prints everything from start onward; 0 never matches c after its
	// increment, so it also prints to the end.
	if (npoints < 0) npoints = xmax*ymax*zmax;
	// Scales by the square root of X·Y·Z, the halved sizes.
	double scalingFactor = Math.sqrt(xmax*ymax*zmax);

	int c = 0;
	// The header labels the eight values printed below, which come from the four slot pairs, each
	// as real then imaginary part.
	String ret = "#                      RRR     RRI      RIR      RII      IRR       IRI     IIR      III\n";
	Formatter formatter = new Formatter();

	for (int x = xstart; x < xmax; x++) {
	    for (int y = ystart; y < ymax; y++) {
		for (int z = zstart; z < zmax; z++) {
		    formatter.format("%4d (%3d %3d %3d)", (c+1+start), x+1, y+1, z+1);
		    formatter.format("%8.4f ", fftres[x*2][y*2][z].re() / scalingFactor);
		    formatter.format("%8.4f ", fftres[x*2][y*2][z].im() / scalingFactor);
		    formatter.format("%8.4f ", fftres[x*2][y*2+1][z].re() / scalingFactor);
		    formatter.format("%8.4f ", fftres[x*2][y*2+1][z].im() / scalingFactor);
		    formatter.format("%8.4f ", fftres[x*2+1][y*2][z].re() / scalingFactor);
		    formatter.format("%8.4f ", fftres[x*2+1][y*2][z].im() / scalingFactor);
		    formatter.format("%8.4f ", fftres[x*2+1][y*2+1][z].re() / scalingFactor);
		    formatter.format("%8.4f\n", fftres[x*2+1][y*2+1][z].im() / scalingFactor);
		    c++;
		    if (c == npoints) return ret+formatter.toString();
		}
		// Only the first line starts mid-way; later lines begin at z 0, and likewise later planes
		// begin at y 0 below.
		zstart = 0;
	    }
	    ystart = 0;
	}

	return ret+formatter.toString();
    }

    public double[][][] normalize(double[][][] arr) {
	double[][][] ret = new double[arr.length][arr[0].length][arr[0][0].length];
	double sum = 0;
	for (int i = 0; i < arr.length; i++) for (int j = 0; j < arr[0].length; j++)
	    for (int k = 0; k < arr[0][0].length; k++)
		sum=sum+arr[i][j][k];
	// A zero sum makes the multiplier infinite, so the entries become infinity or NaN.
	double multiplier = 1.0 / sum;
	for (int i = 0; i < arr.length; i++) for (int j = 0; j < arr[0].length; j++)
	    for (int k = 0; k < arr[0][0].length; k++)
		ret[i][j][k] = arr[i][j][k]*multiplier;
	return ret;
    }

    private void setProgress(String s, int p) {
	// Prints to standard output when no GUI was given.
	if (gui != null) gui.setProgress(s,p);
	else System.out.println(s+" "+p+"%");
    }


}
