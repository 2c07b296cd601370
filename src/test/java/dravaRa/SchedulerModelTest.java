/*
 * Drives SchedulerModel the way the window does: values go in through each FormField's validate
 * and setValueByString, and the buttons correspond to run() and refactor(). windowModel builds a
 * model from just two parameters, field() finds a field by name, and set, imported from
 * ScheduleToolTest, validates a value and then stores it. The tests cover the seed switch, the
 * second pass of sortPoints, 3D peak picking, radial angle parsing, Compute Defaults, field
 * validation, and changing the number of dimensions.
 */
package dravaRa;

import static dravaRa.ScheduleToolTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import utilities.FormField;
import utilities.Parameter;

/**
 * The model as the window drives it: through its fields and buttons.
 */
public class SchedulerModelTest {

    /** A model as ScheduleTool builds it for the window, with no options typed. */
    static SchedulerModel windowModel(int ndim) {
        Vector<Parameter> params = new Vector<Parameter>();
        params.add(new Parameter("Constant Time t1", Boolean.FALSE));
        params.add(new Parameter("Working Directory", ""));
        return new SchedulerModel(ndim, params);
    }

    /**
     * Matches on the exact name; a missing field fails the test and reports its name.
     */
    static FormField field(Vector<FormField> fields, String name) {
        for (FormField f : fields) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new AssertionError("no field " + name);
    }

    @Test
    public void seedFieldSwitchesTheModelToTheTypedSeed() {
        SchedulerModel model = windowModel(2);
        set(model.getDimensions().get(0).getFields(), "Maximum Increment t1", "20");
        set(model.getDimensions().get(1).getFields(), "Maximum Increment t2", "20");
        set(model.getFields(), "Total Points", "60");
        FormField seed = field(model.getFields(), "Seed");

        // As MainGUI's refresh does when "Random" is unticked and a seed typed.
        seed.setExtra(false);
        seed.setValueByString(seed.validate("123"));
        model.run();
        String first = model.getSchedule().toString();
        assertTrue(model.getStatistics().getSummary().contains("Seed: 123\n"));
        model.run();
        assertEquals(first, model.getSchedule().toString());

        // Ticked again: a fresh seed each run.
        seed.setExtra(true);
        seed.setValueByString("0");
        assertTrue(model.getStatistics().getSummary().contains("Seed: random\n"));
        model.run();
        String a = model.getSchedule().toString();
        model.run();
        assertFalse(a.equals(model.getSchedule().toString()));
    }

    @Test
    public void sortPointsPicksTheSameRowsOnASecondPass() throws Exception {
        // As createSchedule runs it twice with oversampling: possiblePointTable, then sortPoints.
        SchedulerModel model = windowModel(1);
        set(model.getDimensions().get(0).getFields(), "Maximum Increment t1", "10");
        set(model.getFields(), "Total Points", "5");
        // Five schedule rows for 5 total points; list is rebuilt on each pass so that both passes
        // start from the same input.
        model.schedule = new double[5][1];
        for (int pass = 0; pass < 2; pass++) {
            model.list = new double[8][2];
            for (int i = 0; i < 8; i++) {
                // Row i holds increment i + 2 with weight 0.9 - 0.1i, so increment 2 weighs 0.9
                // and increment 9 weighs 0.2.
                model.list[i] = new double[] {i + 2, 0.9 - i * 0.1};
            }
            model.sortPoints();
            // Both passes must give the same five rows, which include increment 1 and the maximum,
            // 10.
            assertEquals("pass " + pass, "[[1.0], [2.0], [3.0], [4.0], [10.0]]", Arrays.deepToString(model.schedule));
        }
    }

    @Test
    public void peaksOfA3DSpectrumExceedEveryNeighbour() {
        SchedulerModel model = windowModel(3);
        for (int t = 0; t < 3; t++) {
            set(model.getDimensions().get(t).getFields(), "Maximum Increment t" + (t + 1), "8");
        }
        set(model.getFields(), "Total Points", "60");
        field(model.getFields(), "Seed").setExtra(false);
        set(model.getFields(), "Seed", "3");
        model.run();
        // The peak table holds one-based positions, so 1 is subtracted before indexing the FFT
        // magnitude array.
        double[][][] abs = ((utilities.InplaceFFT3D) model.getSchedule().getFFTObject()).getAbsoluteValue();
        double[][] peaks = new PeakPicker(model).pick();
        assertTrue(peaks[0].length > 0);
        for (int p = 0; p < peaks[0].length; p++) {
            int i = (int) peaks[0][p] - 1, j = (int) peaks[1][p] - 1, k = (int) peaks[2][p] - 1;
            // Every neighbour within one step on each axis, clipped at the array edges, must be
            // strictly weaker than the peak.
            for (int x = Math.max(0, i - 1); x <= Math.min(abs.length - 1, i + 1); x++)
                for (int y = Math.max(0, j - 1); y <= Math.min(abs[0].length - 1, j + 1); y++)
                    for (int z = Math.max(0, k - 1); z <= Math.min(abs[0][0].length - 1, k + 1); z++)
                        assertTrue(i + "," + j + "," + k, (x == i && y == j && z == k) || abs[x][y][z] < abs[i][j][k]);
        }
    }

    @Test
    public void setRadialAnglesReportsTheFailingLine() {
        SchedulerModel model = windowModel(2);
        // Returns null on success and keeps the angles in the order given.
        assertNull(model.setRadialAngles(new Vector<String>(Arrays.asList("15", "30.5", "45"))));
        assertEquals(Arrays.asList(15.0, 30.5, 45.0), model.getRadialAngles());
        // On failure returns the one-based line of the bad entry ("x45" is third) and keeps only
        // the angles parsed before it.
        assertEquals("3", model.setRadialAngles(new Vector<String>(Arrays.asList("15", "30", "x45", "60"))));
        assertEquals(Arrays.asList(15.0, 30.0), model.getRadialAngles());
    }

    @Test
    public void computeDefaultsDerivesIncrementsDecayAndTotalPoints() {
        SchedulerModel model = windowModel(2);
        set(model.getFields(), "Molecular Weight", "30000");
        set(model.getDimensions().get(1).getFields(), "Nucleus t2", "13CO");
        // An empty argument to refactor runs Compute Defaults.
        model.refactor("");
        Dimension t1 = model.getDimensions().get(0);
        Dimension t2 = model.getDimensions().get(1);
        // 13C at 30000 Da: R2 = pi (1.319 tm + 0.962) = 82.02 Hz; 8000 Hz * 1.26 / R2 = 122.9.
        assertEquals(82.02, t1.getR2(), 1e-9);
        assertEquals(123, t1.getMaxIndex());
        // The decay rate is R2 × 1.26: 82.02 × 1.26 = 103.3452.
        assertEquals(82.02 * 1.26, t1.getDecayRate(), 1e-9);
        // 13CO uses the field correction of 600 MHz, 1.18.
        assertEquals(Math.round(Math.PI * 100 * (0.369 * 19.0652 + 1.362)) / 100.0 * 1.18, t2.getR2(), 1e-2);
        // Total points are 0.16 times the product of both maximum increments, truncated to an int.
        assertEquals((int) (0.16 * t1.getMaxIndex() * t2.getMaxIndex()), (int) model.getForceTotalPoints());

        // Constant time sets the decay rate to 0; one set after it is kept through Compute Defaults.
        set(t1.getFields(), "Decay Rate t1", "5");
        set(t1.getFields(), "Constant Time t1", "true");
        // Ticking Constant Time zeroes the decay rate, but a value typed afterward survives
        // Compute Defaults.
        assertEquals(0.0, t1.getDecayRate(), 0);
        set(t1.getFields(), "Decay Rate t1", "5");
        model.refactor("");
        assertEquals(5.0, t1.getDecayRate(), 0);
    }

    @Test
    public void fieldValidationResetsBadInput() {
        SchedulerModel model = windowModel(2);
        Vector<FormField> t1 = model.getDimensions().get(0).getFields();
        set(t1, "Maximum Increment t1", "10");
        set(model.getDimensions().get(1).getFields(), "Maximum Increment t2", "10");
        // validate returns a replacement: unparsable numbers become 0, an unknown J-coupling
        // becomes None, unsupported oversampling becomes 1X, and Force Initial 50 becomes 10, the
        // maximum increment.
        assertEquals("0", field(t1, "Sweep Width t1").validate("8k"));
        assertEquals("None", field(t1, "J-Coupling t1").validate("tan"));
        assertEquals("1X", field(t1, "Oversapmling t1").validate("16X"));
        assertEquals("10", field(t1, "Force Initial t1 Pts").validate("50"));
        assertEquals("0", field(t1, "Bursty t1").validate("many"));
        assertEquals("2", field(model.getFields(), "Number of Non-Uniform Dimensions").validate("2"));
        // A dimension count of 4 comes back as 1, and Field Strength 550 comes back as 500.
        assertEquals("1", field(model.getFields(), "Number of Non-Uniform Dimensions").validate("4"));
        assertEquals("500", field(model.getFields(), "Field Strength").validate("550"));

        FormField total = field(model.getFields(), "Total Points");
        // Asking for more than the 10 × 10 = 100 grid points returns 100.
        assertEquals("100", total.validate("5000"));
        set(t1, "Force Initial t1 Pts", "3");
        set(model.getDimensions().get(1).getFields(), "Force Initial t2 Pts", "2");
        // The lower bound depends on the forced initial points: with 3 and 2 set, 4 comes back as
        // 7.
        assertEquals("7", total.validate("4"));
        set(model.getFields(), "Total Points", "12");
        // 12 out of 100 grid points is 12.0%.
        assertEquals(" out of 100 points (12.0%) ", total.getExtra());
    }

    @Test
    public void changingTheDimensionCountKeepsTheFirstDimensions() {
        SchedulerModel model = windowModel(2);
        set(model.getDimensions().get(0).getFields(), "Sweep Width t1", "7000");
        set(model.getFields(), "Number of Non-Uniform Dimensions", "3");
        // Growing to 3 dimensions keeps t1's edited sweep width, while the new t3 starts at 3000.
        assertEquals(3, model.getDimensions().size());
        assertEquals(7000.0, model.getDimensions().get(0).getSweepWidth(), 0);
        assertEquals(3000.0, model.getDimensions().get(2).getSweepWidth(), 0);
        set(model.getFields(), "Number of Non-Uniform Dimensions", "1");
        // Shrinking to 1 dimension keeps the first dimension and its edited value.
        assertEquals(1, model.getDimensions().size());
        assertEquals(7000.0, model.getDimensions().get(0).getSweepWidth(), 0);
    }
}
