/*
 * Returns num as a percentage of d; 25 of 200 gives 12.5.
 */
package utilities;

public class Median {
    public static double getPercentage(double num, double d) {
	double percent = 100 * (num / d);
	return percent;
    }
}
