/*
 * Runs the command-line entry point with argument lists as a user would type them, then checks the
 * files it writes and the statistics it prints. Most tests call main in-process through run(),
 * which appends --path to a per-test temporary folder and captures System.out. Paths that end the
 * JVM, such as help, an unknown option or missing options, go through runAlone(), which starts a
 * separate headless java with the same class path and returns the exit code and the combined
 * output. SYSTEM_2D is a shared two-dimensional setup that each test extends with with(). The last
 * test fills a model through its fields, turns it into a command line, and checks that main
 * reproduces the model's schedule.
 */
package dravaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utilities.CommandLineCreator;
import utilities.FormField;
import utilities.Parameter;

/**
 * The command-line jobs, each run through ScheduleTool.main as a user types it.
 */
public class ScheduleToolTest {

    /**
     * Each test gets a fresh directory that is removed afterward, so file names such as s.dat can
     * repeat across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A 40 × 30 increment grid with 150 points and no seed, so tests that compare two runs append
     * --seed themselves.
     */
    static final String[] SYSTEM_2D = {"--molWeight", "30000", "--field", "600", "--nuclt1", "13C",
        "--nuclt2", "15N", "--swt1", "8000", "--swt2", "2000", "--maxIncrt1", "40", "--maxIncrt2", "30",
        "--totalPoints", "150"};

    /** Runs main with the options and --path into the temp folder; returns what it printed. */
    String run(String... args) throws Exception {
        // Copies the options into a mutable list so that --path and the temp folder, with a
        // trailing separator, can follow the caller's options.
        List<String> all = new ArrayList<String>(Arrays.asList(args));
        all.add("--path");
        all.add(tmp.getRoot().getPath() + "/");
        // System.out is swapped for a buffer and restored in finally, so an exception from main
        // cannot leave later tests printing into the buffer.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ScheduleTool.main(all.toArray(new String[0]));
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /** The normalized FFT sums to 1, so its entropy sum of v log v lies between -ln(cells) and 0. */
    static void assertEntropyWithin(String out, int cells) {
        // Captures the normalized entropy; commas are stripped before parsing. For 64 × 32 = 2048
        // cells the lower bound is -ln 2048 ≈ -7.62.
        Matcher m = Pattern.compile("Entropy: \\S+ \\(normalized: (\\S+)\\)").matcher(out);
        assertTrue(m.find());
        double entropy = Double.parseDouble(m.group(1).replace(",", ""));
        assertTrue(m.group(1), entropy <= 0 && entropy >= -Math.log(cells));
    }

    String[] with(String[] base, String... more) {
        List<String> all = new ArrayList<String>(Arrays.asList(base));
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[0]);
    }

    List<String> lines(String name) throws Exception {
        return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
    }

    /** Runs the program in its own JVM, for the paths that end it; returns exit code and output. */
    Object[] runAlone(String... args) throws Exception {
        // Uses the java binary of the running JVM, in headless mode so --gui opens no window, with
        // the test class path.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "dravaRa.ScheduleTool"));
        cmd.addAll(Arrays.asList(args));
        // Merges stderr into stdout and reads all output before waitFor, so the child process
        // cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        return new Object[] {p.waitFor(), out};
    }

    @Test
    public void helpUnknownAndMissingOptionsEndWithTheirStatus() throws Exception {
        // --help takes precedence over --gui and exits with status 0 after printing usage.
        Object[] help = runAlone("--help", "--gui");
        assertEquals(0, help[0]);
        assertTrue(((String) help[1]).contains("Usage:"));

        // An unknown option exits with status 2 and prints usage.
        Object[] unknown = runAlone("--nosuchoption");
        assertEquals(2, unknown[0]);
        assertTrue(((String) unknown[1]).contains("Usage:"));

        // Asks for 3 dimensions but gives only two nuclei and sweep widths and no increments; the
        // error message names the dimension count.
        Object[] missing = runAlone("--ndim", "3", "--molWeight", "30000", "--field", "600", "--nuclt1", "13C",
                "--nuclt2", "15N", "--swt1", "8000", "--swt2", "2000");
        assertTrue(((String) missing[1]).contains("ERROR: Missing required arguments for 3 dimensions"));
        assertTrue(((String) missing[1]).contains("Usage:"));
    }

    @Test
    public void twoDimensionalRunWritesVarianListAndZeroBasedCopy() throws Exception {
        // Besides the named one-based file, the run writes varian_def.scd, which the test compares
        // row by row.
        run(with(SYSTEM_2D, "--sched", "s.dat"));
        List<String> sched = lines("s.dat");
        List<String> def = lines("varian_def.scd");
        assertEquals(150, sched.size());
        assertEquals(150, def.size());
        assertEquals("1 1", sched.get(0));
        assertEquals("40 30", sched.get(149));
        for (int i = 0; i < sched.size(); i++) {
            String[] p = sched.get(i).split(" ");
            String[] q = def.get(i).split(" ");
            // Each coordinate in varian_def.scd is one less than in the named file, so that copy
            // is zero-based.
            assertEquals(Integer.parseInt(p[0]) - 1, Integer.parseInt(q[0]));
            assertEquals(Integer.parseInt(p[1]) - 1, Integer.parseInt(q[1]));
        }
        // All 150 rows are distinct, so no grid point is sampled twice.
        assertEquals("points are distinct", 150, sched.stream().distinct().count());
    }

    @Test
    public void brukerWritesOneCoordinatePerLineAndNoVarianCopy() throws Exception {
        // Both runs use seed 4, so they produce the same schedule; the Bruker file puts each
        // coordinate on its own line, giving 150 × 2 = 300 lines.
        run(with(SYSTEM_2D, "--sched", "b.dat", "--bruker", "--seed", "4"));
        run(with(SYSTEM_2D, "--sched", "v.dat", "--seed", "4"));
        List<String> bruker = lines("b.dat");
        List<String> varian = lines("v.dat");
        assertEquals(300, bruker.size());
        for (int i = 0; i < varian.size(); i++) {
            assertEquals(varian.get(i), bruker.get(2 * i) + " " + bruker.get(2 * i + 1));
        }
        // Deletes the copy written by the earlier non-Bruker run, so the check below shows that a
        // Bruker run does not write it.
        new File(tmp.getRoot(), "varian_def.scd").delete();
        run(with(SYSTEM_2D, "--sched", "b2.dat", "--bruker"));
        assertFalse(new File(tmp.getRoot(), "varian_def.scd").exists());
    }

    @Test
    public void rnmrtkFftdataAndPeaksFilesAreWritten() throws Exception {
        String out = run(with(SYSTEM_2D, "--sched", "s.dat", "--rnmrtk", "psf.sh", "--fftdata", "fft.txt",
                "--peaks", "peaks.txt"));
        assertTrue(out.contains("FFT Statistics"));
        assertTrue(out.contains("l1 Norm: "));
        // 40 × 30 increments are zero-filled to 64 × 32, giving 2048 cells for the entropy bound.
        assertEntropyWithin(out, 64 * 32);

        String psf = String.join("\n", lines("psf.sh"));
        // The script names both dimensions and the schedule file, and carries the increment counts
        // 40 and 30.
        assertTrue(psf.contains("sampfunc t1 t2 s.dat"));
        assertTrue(psf.contains("n 40 c 30 c"));

        List<String> fft = lines("fft.txt");
        // 40 x 30 increments are zero-filled to 64 x 32.
        assertEquals(1 + 64 * 32, fft.size());
        assertTrue(fft.get(0).contains("RR       RI       IR       II"));

        List<String> peaks = lines("peaks.txt");
        assertTrue(peaks.get(0).startsWith("#"));
        // The strongest peak is zero frequency, at the centre of the 64 x 32 spectrum.
        String[] first = peaks.get(1).trim().split("\\s+");
        // Columns 1 and 2 are one-based positions: 33 = 64/2 + 1 and 17 = 32/2 + 1.
        assertEquals("33", first[1]);
        assertEquals("17", first[2]);
        assertEquals(0.0, Double.parseDouble(first[3]), 1e-9);
        double last = Double.MAX_VALUE;
        // Column 5 holds the intensity, which must never rise from one line to the next.
        for (String line : peaks.subList(1, peaks.size())) {
            String[] f = line.trim().split("\\s+");
            double intensity = Double.parseDouble(f[5]);
            assertTrue("peaks strongest first", intensity <= last);
            last = intensity;
        }
    }

    @Test
    public void oneDimensionalRunPrintsKurtosisWithItsFftStatistics() throws Exception {
        // A 1D run needs only t1 options: 20 points out of 64 increments.
        String out = run("--ndim", "1", "--molWeight", "30000", "--field", "600", "--nuclt1", "13C",
                "--swt1", "8000", "--maxIncrt1", "64", "--totalPoints", "20", "--sched", "one.dat",
                "--fftdata", "fft1.txt");
        List<String> sched = lines("one.dat");
        assertEquals(20, sched.size());
        // The last row is the maximum increment, just as the 2D run ends at "40 30"; the FFT file
        // has a header plus 64 lines.
        assertEquals("64", sched.get(19));
        assertTrue(out.contains("Kurtosis: "));
        assertEntropyWithin(out, 64);
        assertEquals(1 + 64, lines("fft1.txt").size());
    }

    @Test
    public void sameSeedGivesSameSchedule() throws Exception {
        // Two runs with seed 42 must match each other, and a run with seed 43 must differ from
        // them.
        run(with(SYSTEM_2D, "--sched", "a.dat", "--seed", "42"));
        run(with(SYSTEM_2D, "--sched", "b.dat", "--seed", "42"));
        run(with(SYSTEM_2D, "--sched", "c.dat", "--seed", "43"));
        assertEquals(lines("a.dat"), lines("b.dat"));
        assertNotEquals(lines("a.dat"), lines("c.dat"));
    }

    @Test
    public void threeDimensionalRunEndsWithFiniteRelativeSensitivity() throws Exception {
        String out = run("--ndim", "3", "--molWeight", "20000", "--field", "600", "--nuclt1", "13C",
                "--nuclt2", "15N", "--nuclt3", "13C", "--swt1", "8000", "--swt2", "2000", "--swt3", "3000",
                "--maxIncrt1", "16", "--maxIncrt2", "16", "--maxIncrt3", "16", "--totalPoints", "300",
                "--sched", "s3.dat", "--peaks", "p3.txt");
        Matcher m = Pattern.compile("Relative Sensitivity\\s+(\\S+)").matcher(out);
        assertTrue(m.find());
        double relative = Double.parseDouble(m.group(1));
        // Relative sensitivity must be strictly between 0 and 1, and the uniform-sampling value
        // must be positive.
        assertTrue(relative > 0 && relative < 1);
        m = Pattern.compile("Uniform Sampling Sensitivity\\s+(\\S+)").matcher(out);
        assertTrue(m.find());
        assertTrue(Double.parseDouble(m.group(1)) > 0);
        assertEntropyWithin(out, 16 * 16 * 16);

        List<String> sched = lines("s3.dat");
        assertEquals(300, sched.size());
        assertEquals("16 16 16", sched.get(299).trim());
        String[] strongest = lines("p3.txt").get(1).trim().split("\\s+");
        // The strongest peak sits at 9 = 16/2 + 1 in each of the three dimensions.
        assertEquals(Arrays.asList("9", "9", "9"), Arrays.asList(strongest).subList(1, 4));
    }

    @Test(timeout = 60000)
    public void maximumIncrementWithoutTotalPointsEnds() throws Exception {
        run("--molWeight", "30000", "--field", "600", "--nuclt1", "13C", "--nuclt2", "15N", "--swt1", "8000",
                "--swt2", "2000", "--maxIncrt1", "12", "--maxIncrt2", "10", "--sched", "m.dat");
        assertEquals(120, lines("m.dat").size());

        // The whole grid with a sine J-modulation, whose first t1 increment weighs 0.
        run("--molWeight", "30000", "--field", "600", "--nuclt1", "13C", "--nuclt2", "15N", "--swt1", "8000",
                "--swt2", "2000", "--maxIncrt1", "10", "--maxIncrt2", "10", "--totalPoints", "100",
                "--jcouplt1", "sin", "--jcoupleFreqt1", "100", "--seed", "3", "--sched", "j.dat");
        // 100 distinct rows on a 10 × 10 grid means every point was chosen, including those whose
        // weight is 0.
        assertEquals(100, new HashSet<String>(lines("j.dat")).size());
    }

    @Test
    public void scheduleOptionsReachTheModelAndItsStatistics() throws Exception {
        // Each option shows up in the printed table, t1's column before t2's, and an option left
        // untouched in a dimension shows its default.
        String out = run(with(SYSTEM_2D, "--sched", "o.dat", "--seed", "1", "--jcouplt1", "sin",
                "--jcoupleFreqt1", "35", "--expt2", "1.5", "--burstyt1", "2", "--oversamplt2", "2X",
                "--forceFirstt1", "2", "--decayRatet1", "50"));
        assertTrue(out.matches("(?s).*J-Coupling\\s+sin\\s+None.*"));
        assertTrue(out.matches("(?s).*J-Coupling Value\\s+35.0 Hz\\s+0.0 Hz.*"));
        assertTrue(out.matches("(?s).*Exponent\\s+1.0\\s+1.5.*"));
        assertTrue(out.matches("(?s).*Bursty\\s+2\\s+0.*"));
        assertTrue(out.matches("(?s).*Oversampling\\s+1X\\s+2X.*"));
        // Forcing 2 initial t1 points makes the first two rows "1 1" and "2 1".
        assertTrue(out.matches("(?s).*Force Initial Points\\s+2\\s+1.*"));
        List<String> sched = lines("o.dat");
        assertEquals("1 1", sched.get(0));
        assertEquals("2 1", sched.get(1));
        // With 2X oversampling on t2, its last increment is 60 rather than 30.
        assertEquals("40 60", sched.get(149));

        // A J-coupling typed as None keeps the decay, as the default does.
        run(with(SYSTEM_2D, "--sched", "n1.dat", "--seed", "1"));
        // Typing None explicitly gives the same schedule as leaving the option out, with the same
        // seed.
        run(with(SYSTEM_2D, "--sched", "n2.dat", "--seed", "1", "--jcouplt1", "None"));
        assertEquals(lines("n1.dat"), lines("n2.dat"));
    }

    @Test
    public void burstyNeighboursStayInsideTheGrid() throws Exception {
        // Both dimensions use constant time and bursty sampling; the checks below keep every point
        // and its bursty neighbours inside the 20 × 16 grid.
        run("--molWeight", "25000", "--field", "700", "--nuclt1", "13C", "--nuclt2", "15N", "--swt1", "6000",
                "--swt2", "2200", "--maxIncrt1", "20", "--maxIncrt2", "16", "--totalPoints", "100",
                "--constTimet1", "true", "--constTimet2", "true", "--burstyt1", "4", "--burstyt2", "3", "--seed", "6",
                "--sched", "c.dat", "--fftdata", "f.txt");
        List<String> sched = lines("c.dat");
        assertEquals(100, sched.size());
        assertEquals(100, new HashSet<String>(sched).size());
        assertEquals("20 16", sched.get(99));
        for (String row : sched) {
            assertTrue(row, Integer.parseInt(row.split(" ")[0]) <= 20);
        }
        // The FFT file has a header plus 32 × 16 lines: 20 increments are padded to 32, and 16
        // stays 16.
        assertEquals(1 + 32 * 16, lines("f.txt").size());
    }

    @Test
    public void commandLineOfTheWindowsModelReproducesItsSchedule() throws Exception {
        // The model as ScheduleTool builds it for the window, then edited field by field.
        Vector<Parameter> params = new Vector<Parameter>();
        params.add(new Parameter("Constant Time t1", Boolean.FALSE));
        params.add(new Parameter("Constant Time t2", Boolean.FALSE));
        params.add(new Parameter("Working Directory", ""));
        // Gets the fields of a model built with no typed options; each set() below then edits one
        // field by its name as it stands.
        SchedulerModel model = new SchedulerModel(2, params);
        set(model.getDimensions().get(0).getFields(), "Maximum Increment t1", "40");
        set(model.getDimensions().get(1).getFields(), "Maximum Increment t2", "24");
        set(model.getDimensions().get(0).getFields(), "J-Coupling t1", "sin");
        set(model.getDimensions().get(0).getFields(), "J-Coupling Value t1", "35");
        set(model.getDimensions().get(1).getFields(), "Exponent t2", "1.5");
        set(model.getDimensions().get(0).getFields(), "Bursty t1", "3");
        set(model.getDimensions().get(1).getFields(), "Oversapmling t2", "2X");
        set(model.getFields(), "Total Points", "120");
        // Constant Time ticked as in the window, which then writes 0 into the Decay Rate.
        set(model.getDimensions().get(0).getFields(), "Constant Time t1", "true");
        set(model.getDimensions().get(0).getFields(), "Decay Rate t1", "0");
        // With the Random flag cleared and 11 stored, both the generated command line and the
        // model's own run use seed 11.
        for (FormField f : model.getFields()) {
            if (f.getName().equals("Seed")) {
                f.setExtra(false);
                f.setValueByString("11");
            }
        }
        // The command line is taken before run(); main must then write exactly the schedule rows
        // that the model produced.
        String commandLine = new CommandLineCreator(model).getCommandLine();
        model.run();
        assertTrue(commandLine.contains("--oversamplt2 2X"));

        // Strips the fixed prefix and splits on single spaces, which works only because no value
        // contains a space.
        String[] typed = commandLine.substring("java -jar ScheduleTool ".length()).split(" ");
        run(with(typed, "--sched", "cl.dat"));
        List<String> expected = Arrays.asList(model.getSchedule().toString().split("\n"));
        assertEquals(expected, lines("cl.dat"));
    }

    static void set(Vector<FormField> fields, String name, String value) {
        // Stores the validated string rather than the raw one, as the window does, so bad input is
        // replaced the same way here.
        FormField f = SchedulerModelTest.field(fields, name);
        f.setValueByString(f.validate(value));
    }
}
