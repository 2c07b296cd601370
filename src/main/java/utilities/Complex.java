package utilities;

/**
 * Immutable complex number used by the FFT classes. Every operation returns a new object, so a
 * reference kept to an element stays valid while new values are written.
 */
public class Complex {

	private final double re;
	private final double im;

	public Complex(double real, double imag) {
		re = real;
		im = imag;
	}

	public double re() {
		return re;
	}

	public double im() {
		return im;
	}

	public Complex plus(Complex b) {
		return new Complex(re + b.re, im + b.im);
	}

	public Complex minus(Complex b) {
		return new Complex(re - b.re, im - b.im);
	}

	public Complex times(Complex b) {
		return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
	}

	public Complex times(double alpha) {
		return new Complex(alpha * re, alpha * im);
	}
}
