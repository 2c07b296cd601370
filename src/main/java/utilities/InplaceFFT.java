package utilities;

/**
 * Implemented by classes that hold an FFT result and print part of it as text.
 */
public interface InplaceFFT {
	
	/**
	 * Returns real and imaginary part of FFT result.
	 * Note: re and im are shown around 0, which is centre of the plot
	 * (so they are shown around 64+1 for 128 data points).
	 * @param start
	 * @param npoints
	 * @return String with x number, RE and IM
	 */
	String getFFTDataString(int start, int npoints);
	
}
