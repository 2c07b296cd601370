package utilities;

import java.util.Formatter;

/**
 * Holds the last result in fftres. The accessors need computeFFT to have run first.
 */
public class InplaceFFT1D implements InplaceFFT {

	protected Complex[] fftres; //RR RI

	// Cooley-Tukey radix-2 FFT in-place algorithm	 
	// WARNING: assumes x.length is a power of 2
	public static void fft(Complex[] x) {
		int N = x.length;

		if (Integer.highestOneBit(N) != N) {
			throw new RuntimeException("N is not a power of 2 " + x.length);
		}
		// Same bit-reversal as FFTWorker: for N = 8, shift 29 maps k = 1 to 4.
		int shift = 1 + Integer.numberOfLeadingZeros(N);

		// bit-reversal permutation
		for (int k = 0; k < N; k++) {
			int j = Integer.reverse(k) >>> shift;
			if (j > k) {
				Complex temp = x[j];
				x[j] = x[k];
				x[k] = temp;
			}
		}

		for (int L = 2; L <= N; L = L + L) {
			for (int k = 0; k < L / 2; k++) {
				double kth = -2 * k * Math.PI / L;
				Complex w = new Complex(Math.cos(kth), Math.sin(kth));
				for (int j = 0; j < N / L; j++) {
					Complex tao = null;
					try {
						tao = w.times(x[j * L + k + L / 2]);
					} catch (Exception e) {
						System.out.println("x index " + (j * L) + k + L / 2);
					}
					x[j * L + k + L / 2] = x[j * L + k].minus(tao);
					x[j * L + k] = x[j * L + k].plus(tao);
				}
			}
		}
	}


	/**Computes 1D fft and returns result.
	 * @param schedule schedule[0] holds the 1-based indices of sampled points
	 * @param totpoints number of real points of interferogram 
	 * (might be not a power of 2)*/
	public Complex[] computeFFT(double[][] schedule, int totpoints) {		
		Complex[] x = new Complex[totpoints];

		// Entries are 1-based, so a value outside 1..totpoints throws. A duplicate index just sets
		// the same point again.
		for (int i = 0; i < schedule[0].length; i++)
			x[(int)schedule[0][i]-1] = new Complex(1, 1);
		
		// Sampled points are 1+1i and the rest 0, so the transform is that of the sampling
		// pattern.
		for (int i = 0; i < totpoints; i++)
			if (x[i] == null)
				x[i] = new Complex(0, 0);

		// fft needs a power-of-2 length, e.g. 100 points are padded to 128.
		x = zerofill(x);
		
		fft(x);
		//we need to rotate
		rotate(x);
		fftres = x;
		return x;
	}
	
	static public Complex[] zerofill(Complex[] x) {
		int fn = getNearestFourierNumber(x.length);
		
		if (x.length == fn) {
			return x;
		}
		
		Complex[] y = new Complex[fn];
		
		for (int i = 0; i < x.length; i++) {
			y[i] = x[i];
		}
		
		// Padding is appended after the original data.
		for (int i = x.length; i < fn; i++) {
			y[i] = new Complex(0, 0);
		}
		
		return y;
	}
	
	/**Returns smallest power of 2 not less than n (1 for n <= 1)*/
	public static int getNearestFourierNumber(int n) {
		// Any n of 1 or less gives 1.
		if (n <= 0)
			return 1;
		else if (n == 1)
			return 1;
		else {
			int c = 2;
			while(c < n) {
				c *= 2;
			}
			return c;
		}
	}
	
	/**
	 * Centres zero frequency: for 128 points index 0 moves to 64, shown 1-based as 65.
	 */
	public static Complex[] rotate(Complex[] x) {
		int length = x.length;
		for (int i = 0; i < length / 2; i++) {
			Complex a = x[i];
			x[i] = x[length / 2 + i];
			x[length / 2 + i] = a;
		}
		return x;
	}
	
	public double[] getReals() {
		int xmax = fftres.length;
		double ret[] = new double[xmax];
		// Divides by sqrt(N), e.g. about 11.31 for 128 points.
		double scalingFactor = Math.sqrt(xmax);
		for (int x = 0; x < xmax; x++)
			ret[x] = fftres[x].re() / scalingFactor;
		return ret;
	}
	
	public double[] getAbsoluteValue() {
		int xmax = fftres.length;
		
		double ret[] = new double[xmax];
		double scalingFactor = Math.sqrt(xmax);
		for (int x = 0, c = 0; x < xmax; x++, c++) {
			ret[c] = GuiUtils.sq(fftres[x].re() / scalingFactor);
			ret[c] += GuiUtils.sq(fftres[x].im() / scalingFactor);
			ret[c] = Math.sqrt(ret[c]);
		}
		return ret;
	}
	
	/**Returns normalized array, ret[i] = (arr[i] / sum of all elements)*/
	public double[] normalize(double[] arr) {
		double ret[] = new double[arr.length];
		double sum = 0;
		for (int i = 0; i < arr.length; i++) {
			sum += arr[i];
		}
		
		// A zero sum makes every entry infinite or NaN.
		double multiplier = 1 / sum;
		for (int i = 0; i < arr.length; i++) {
			ret[i] = arr[i] * multiplier;
		}
		
		return ret;
	}

	/**
	 * Returns real and imaginary part of FFT result.
	 * Note: re and im are shown around 0, which is centre of the plot
	 * (so they are shown around 64+1 for 128 data points).
	 * @param start
	 * @param npoints
	 * @return String with x number, RE and IM
	 */
	public String getFFTDataString(int start, int npoints) {

		// start is 1-based.
		start--;

		int xmax = fftres.length;

		// starting with first data position
		int xstart = start;
		// scaling factor for FFT display
		final double scalingFactor = Math.sqrt(xmax);
		int c = 0;

		//negative npoints means all points
		if (npoints < 0)
			npoints = xmax;
		String ret = "#              RR       RI\n";
		Formatter formatter = new Formatter();

		// Stops after npoints lines or at the end of data. A start past the end gives only the
		// header. Both printed numbers equal x + 1.
		for (int x = xstart; x < xmax; x++) {
			// x number , RE | IM
			formatter.format("%4d (%3d)", c + start + 1, x + 1);
			formatter.format("%8.4f ", fftres[x].re() / scalingFactor);
			formatter.format("%8.4f\n", fftres[x].im() / scalingFactor);
			c++;
			if (c == npoints)
				return ret + formatter.toString();
		}
		return ret + formatter.toString();
	}
}
