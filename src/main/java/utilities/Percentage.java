/*
 * Returns num as a percentage of d; 3 of 4 gives 75.
 */
package utilities;

public class Percentage {
    public static double getPercentage(double num, double d) {
	double percent = 100 * (num / d);
	return percent;
    }
}
