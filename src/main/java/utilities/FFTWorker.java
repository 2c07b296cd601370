/*
 * Thread that runs an in-place radix-2 FFT on one line of a shared 3D complex array. The
 * constructor stores the array, two fixed indices and an axis code. For the X axis, run copies the
 * line out, transforms it, swaps its halves and writes it back into the same array. Callers read
 * the array through getResult after the thread ends.
 */
package utilities;

public class FFTWorker extends Thread {

	Complex[] row;
	Complex[][][] arr;
	int dim;
	int dim1, dim2;

	/**
	 * Axis codes that run compares against dim.
	 */
	final static int X = 1,
					Y = 2,
					Z = 3;

	/**
	 * @param x - data
	 * @param i - first index
	 * @param j - second index
	 * @param d - dimension (x, y or z) to transform, i.e. i and j index
	 * the other dimensions
	 */
	public FFTWorker(Complex[][][] x, int i, int j, int d) {
		this.dim1 = i;
		this.dim2 = j;
		this.dim = d;
		arr = x;
	}

	/**
	 * @return fft 3d data, might be changed inplace, don't refer to old
	 * reference from outside
	 */
	public Complex[][][] getResult() {
		return arr;
	}

	@Override
	public void run() {

		// Only the X axis is transformed here: dim2 selects the y index and dim1 the z index,
		// which is the reverse of the constructor's argument order. Any other code leaves the
		// array unchanged.
		if (dim == X) {
			row = getXRow(arr, dim2, dim1);
			fft(row);
			rotate(row);
			arr = setXRow(arr, row, dim2, dim1);
		}

	}

	// Cooley-Tukey radix-2 FFT in-place algorithm	 
	// WARNING: assumes x.length is a power of 2
	public void fft(Complex[] x) {
		int N = x.length;

		// highestOneBit(N) equals N only for powers of two (or zero), so a length of 12 (highest
		// bit 8) throws.
		if (Integer.highestOneBit(N) != N) {
			throw new RuntimeException("N is not a power of 2 " + x.length);
		}
		// Shifts the 32-bit reversed index down to log2(N) bits: for N=8 the shift is 29, so k=1
		// becomes 4 (binary 001 to 100).
		int shift = 1 + Integer.numberOfLeadingZeros(N);

		// bit-reversal permutation
		for (int k = 0; k < N; k++) {
			int j = Integer.reverse(k) >>> shift;
			// Swapping only when j > k exchanges each pair once instead of swapping it back.
			if (j > k) {
				Complex temp = x[j];
				x[j] = x[k];
				x[k] = temp;
			}
		}

		// Each stage doubles the butterfly span L and combines x[a] with x[a+L/2] using the
		// twiddle factor e^(-2πik/L).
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

	private static Complex[] getXRow(Complex[][][] arr, int y, int z) {
		int nelements = arr.length;

		Complex[] b = new Complex[nelements];

		for (int j = 0; j < nelements; j++) {
			// Copies each value into a new Complex so the FFT works on a separate row until
			// setXRow writes it back.
			b[j] = new Complex(arr[j][y][z].re(), arr[j][y][z].im());
		}

		return b;
	}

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
		arr[x][y] = fftrow;
		return arr;
	}

	/**
	 * Swaps the first and second halves; for length 8, element 4 moves to index 0 and element 0
	 * moves to index 4.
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

}
