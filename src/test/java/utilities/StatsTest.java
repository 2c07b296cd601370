/*
 * Checks Stats.median2, median and average against small hand-made arrays whose results can be
 * worked out by hand.
 */
package utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatsTest {

    @Test
    public void median2TakesTheMedianOfAPlanesPoints() {
        // A t3 plane as Schedule3D.get2DPlane packs it: points first, unused columns 0.
        double[][] even = {{4, 1, 3, 2, 0, 0, 0, 0, 0, 0}, {7, 5, 6, 8, 0, 0, 0, 0, 0, 0}};
        // Row 0 holds the points 4, 1, 3, 2, which sort to 1, 2, 3, 4; their median is (2 + 3) / 2
        // = 2.5.
        assertEquals(2.5, Stats.median2(even, 0), 0);
        assertEquals(6.5, Stats.median2(even, 1), 0);
        double[][] odd = {{3, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0}, {9, 9, 4, 0, 0, 0, 0, 0, 0, 0, 0}};
        assertEquals(2, Stats.median2(odd, 0), 0);
        // The duplicate 9s both count: 4, 9, 9 gives 9.
        assertEquals(9, Stats.median2(odd, 1), 0);
        double[][] empty = {{0, 0, 0}, {0, 0, 0}};
        // An all-zero plane yields 0.
        assertEquals(0, Stats.median2(empty, 0), 0);
    }

    @Test
    public void medianAndAverageReadAColumnOfTheSchedule() {
        // Each inner array is a point, and the second argument picks the column.
        double[][] rows = {{3, 10}, {1, 20}, {4, 30}, {2, 40}};
        assertEquals(2.5, Stats.median(rows, 0), 0);
        assertEquals(25, Stats.median(rows, 1), 0);
        assertEquals(3, Stats.median(new double[][] {{5}, {3}, {1}}, 0), 0);
        assertEquals(25, Stats.average(rows, 1), 0);
    }
}
