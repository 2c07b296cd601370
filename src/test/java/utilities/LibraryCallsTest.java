/*
 * Tests the standalone entry points through their visible results. It captures what
 * PossiblePoints.main prints and checks chosen lines, and it compares three percentage helpers
 * with fixed quotients. It also feeds fully sampled 1D, 2D and 3D schedules to the FFT classes and
 * checks where their peaks land. Each schedule is passed as one row per dimension, with the points
 * in order.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dravaRa.PossiblePoints;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The classes a caller uses on their own: PossiblePoints, the percentages and the FFTs.
 */
public class LibraryCallsTest {

    @Test
    public void possiblePointsMainPrintsTheGridThenRemovesAPoint() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            PossiblePoints.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String[] lines = out.toString().split("\n");
        assertEquals("1,1", lines[0]);
        assertEquals("1,10", lines[9]);
        assertEquals("10,10", lines[99]);
        assertEquals("100", lines[lines.length - 2]);
        assertEquals("99", lines[lines.length - 1]);
    }

    @Test
    public void percentagesOfAWhole() {
        // Each case is part / whole * 100; for example, 1 / 4 gives 25. A delta of 0 demands exact
        // results.
        assertEquals(25, Percentage.getPercentage(1, 4), 0);
        assertEquals(12.5, Median.getPercentage(25, 200), 0);
        assertEquals(50, Stats.getPercentage(3, 6), 0);
    }

    @Test
    public void fullySampledSchedulesTransformToOnePeakAtZeroFrequency() {
        // 1D: all eight points; the centre holds the sum.
        InplaceFFT1D fft1 = new InplaceFFT1D();
        fft1.computeFFT(new double[][] {{1, 2, 3, 4, 5, 6, 7, 8}}, 8);
        double[] abs = fft1.getAbsoluteValue();
        assertEquals(8, abs.length);
        // Index 4 is the centre of eight bins.
        assertEquals(4, abs[4], 1e-9);
        assertEquals(0, abs[0] + abs[1] + abs[7], 1e-9);
        assertTrue(fft1.getFFTDataString(5, 1).contains("   5 (  5)  2.8284   2.8284"));

        // 2D: every point of a 4 x 2 grid.
        InplaceFFT2D fft2 = new InplaceFFT2D();
        // The x row repeats each value twice while the y row alternates, so each of the 8 grid
        // points appears once, with x outer.
        fft2.computeFFT(new double[][] {{1, 1, 2, 2, 3, 3, 4, 4}, {1, 2, 1, 2, 1, 2, 1, 2}}, 4, 2);
        double[][] abs2 = fft2.getAbsoluteValue();
        assertEquals(4, abs2.length);
        assertEquals(2, abs2[0].length);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 2; y++) {
                // Only the centre cell [2][1] may be nonzero.
                assertEquals(x == 2 && y == 1 ? Math.sqrt(32) : 0, abs2[x][y], 1e-9);
            }
        }

        // 3D: every point of a 4 x 4 x 4 grid; the strongest point is the centre.
        double[][] grid = new double[3][64];
        for (int i = 0; i < 64; i++) {
            // z varies fastest, then y, then x; for example, i = 21 gives (2, 2, 2).
            grid[0][i] = i / 16 + 1;
            grid[1][i] = i / 4 % 4 + 1;
            grid[2][i] = i % 4 + 1;
        }
        InplaceFFT3D fft3 = new InplaceFFT3D(null);
        fft3.computeFFT(grid, 4, 4, 4);
        double[][][] abs3 = fft3.getAbsoluteValue();
        double max = 0;
        for (double[][] plane : abs3) for (double[] row : plane) for (double v : row) max = Math.max(max, v);
        // A delta of 0 requires the centre to equal the maximum exactly.
        assertEquals(max, abs3[2][2][2], 0);
        assertTrue(max > 0);
        // The real parts peak at the same point.
        double[][][] re3 = fft3.getReals();
        for (double[][] plane : re3) for (double[] row : plane) for (double v : row) assertTrue(v <= re3[2][2][2]);
    }
}
