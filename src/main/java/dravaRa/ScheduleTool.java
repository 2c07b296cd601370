/*
 * Turns command-line options into a sampling schedule, either by opening a window on a
 * SchedulerModel or by running the model directly and writing its output files. main parses every
 * option with jargs, reads each value (with a default or null when absent), checks that each
 * required value is present in command-line mode, and packs every present value into a labelled
 * Parameter list. That list and the dimension count are all the model gets from the options. In
 * command-line mode the model is run once, and then the schedule, an optional script, FFT data and
 * peak list are written under the --path prefix. printUsage and getVersion are small text helpers.
 */
package dravaRa;

import GUI.MainGUI;

import jargs.gnu.CmdLineParser;

import java.util.Vector;

import utilities.GuiUtils;
import utilities.InplaceFFT;
import utilities.PSFScript;
import utilities.Parameter;

/**
 *
 * Entry point of the scheduling tool. Builds sampling schedules for Bruker
 * or Varian, either from the command line or through a graphical interface.
 *
 */
public class ScheduleTool {

    /**
     * These static strings are read by getVersion, which joins them into the program's about text.
     */
    static String version = "1.2";
    static String versionDate = "1/5/10";
    static String versionDescription = "http://scheduler.example/nmr/sample%5Fscheduler/";
    static String author = "Alex Example and Sam Sample\nExample Research Institute";

    /**
     * This method reads the command line options and either opens the GUI or
     * builds the schedule directly. Required without the GUI:
     *      a: the molecular weight
     *      b: the field strength of the instrument
     *      c: Nucleus type to use
     *      d: Sweep width for the run
     *      e: schedule file name for the schedule info
     * 
     * @param args 
     * The command line arguments.
     * 
     */
    public static void main(String[] args) {
        // Used as the schedule file name whenever --sched (-s) is not given, so schedFileVal is
        // never null.
        String defaultSchedFile = "sched.dat";
        // setup command line parser
        CmdLineParser parser = new CmdLineParser();
        // Options given a letter here accept both the short form (-h) and the long form (--help).
        // Boolean options take no value: being present makes them true.
        CmdLineParser.Option help = parser.addBooleanOption('h', "help");
        CmdLineParser.Option gui = parser.addBooleanOption('g', "gui");
        CmdLineParser.Option schedFile = parser.addStringOption('s', "sched");

        // Integer and double options need a parsable number after them. A value such as "--ndim
        // two" makes parse throw an OptionException, which is handled below.
        CmdLineParser.Option ndim = parser.addIntegerOption('n', "ndim");
        CmdLineParser.Option molWeight = parser.addDoubleOption("molWeight");
        CmdLineParser.Option field = parser.addIntegerOption("field");

        // The t1, t2 and t3 groups each repeat one setting per indirect dimension. Only as many
        // groups as --ndim asks for are checked as required later, but every group that is given
        // is passed to the model.
        CmdLineParser.Option nuclt1 = parser.addStringOption("nuclt1");
        CmdLineParser.Option nuclt2 = parser.addStringOption("nuclt2");
        CmdLineParser.Option nuclt3 = parser.addStringOption("nuclt3");

        CmdLineParser.Option swt1 = parser.addDoubleOption("swt1");
        CmdLineParser.Option swt2 = parser.addDoubleOption("swt2");
        CmdLineParser.Option swt3 = parser.addDoubleOption("swt3");

        // These are boolean flags, so writing --constTimet1 turns constant time on for t1 and
        // leaving it out gives false.
        CmdLineParser.Option constTimet1 = parser.addBooleanOption("constTimet1");
        CmdLineParser.Option constTimet2 = parser.addBooleanOption("constTimet2");
        CmdLineParser.Option constTimet3 = parser.addBooleanOption("constTimet3");

        // The two format flags are not exclusive to the parser. The choice between them is made
        // after the model runs, where --bruker wins whenever it is present.
        CmdLineParser.Option bruker = parser.addBooleanOption('b', "bruker");
        CmdLineParser.Option varian = parser.addBooleanOption('v', "varian");


        CmdLineParser.Option maxt1 = parser.addIntegerOption("maxIncrt1");
        CmdLineParser.Option maxt2 = parser.addIntegerOption("maxIncrt2");
        CmdLineParser.Option maxt3 = parser.addIntegerOption("maxIncrt3");

        CmdLineParser.Option decayRatet1 = parser.addDoubleOption("decayRatet1");
        CmdLineParser.Option decayRatet2 = parser.addDoubleOption("decayRatet2");
        CmdLineParser.Option decayRatet3 = parser.addDoubleOption("decayRatet3");

        CmdLineParser.Option forceFirstt1 = parser.addIntegerOption("forceFirstt1");
        CmdLineParser.Option forceFirstt2 = parser.addIntegerOption("forceFirstt2");
        CmdLineParser.Option forceFirstt3 = parser.addIntegerOption("forceFirstt3");

        CmdLineParser.Option jcouplt1 = parser.addStringOption("jcouplt1");
        CmdLineParser.Option jcouplt2 = parser.addStringOption("jcouplt2");
        CmdLineParser.Option jcouplt3 = parser.addStringOption("jcouplt3");

        CmdLineParser.Option jcoupleFreqt1 = parser.addDoubleOption("jcoupleFreqt1");
        CmdLineParser.Option jcoupleFreqt2 = parser.addDoubleOption("jcoupleFreqt2");
        CmdLineParser.Option jcoupleFreqt3 = parser.addDoubleOption("jcoupleFreqt3");

        CmdLineParser.Option expt1 = parser.addDoubleOption("expt1");
        CmdLineParser.Option expt2 = parser.addDoubleOption("expt2");
        CmdLineParser.Option expt3 = parser.addDoubleOption("expt3");

        CmdLineParser.Option oversamplt1 = parser.addStringOption("oversamplt1");
        CmdLineParser.Option oversamplt2 = parser.addStringOption("oversamplt2");
        CmdLineParser.Option oversamplt3 = parser.addStringOption("oversamplt3");

        CmdLineParser.Option burstyt1 = parser.addIntegerOption("burstyt1");
        CmdLineParser.Option burstyt2 = parser.addIntegerOption("burstyt2");
        CmdLineParser.Option burstyt3 = parser.addIntegerOption("burstyt3");

        // This integer is passed on as the "Total Points" parameter and is never checked here.
        CmdLineParser.Option totalPoints = parser.addIntegerOption("totalPoints");

        // A given seed is passed on as the "Seed" parameter. Without it, no seed parameter is
        // added.
        CmdLineParser.Option seed = parser.addIntegerOption("seed");

        // The path string is put straight in front of each output file name, with no separator
        // added.
        CmdLineParser.Option path = parser.addStringOption('p', "path");

        CmdLineParser.Option fftdataFile = parser.addStringOption('f', "fftdata");

        CmdLineParser.Option peaksFile = parser.addStringOption('e', "peaks");

        CmdLineParser.Option rnmrtkFile = parser.addStringOption('r', "rnmrtk");
        // check for parser errors
        try {
            // Unknown options, missing option values and unparsable numbers all end here: the
            // message goes to stderr, the usage goes to stdout, and the program exits with status
            // 2 before any model is built.
            parser.parse(args);
        } catch (CmdLineParser.OptionException e) {
            System.err.println(e.getMessage());
            printUsage();
            System.exit(2);
        }

        // Extract the values entered for the various command line options.
        Boolean guiVal = (Boolean) parser.getOptionValue(gui, Boolean.FALSE);
        // A getOptionValue call that has a default returns that default when the option is absent.
        // The calls without one return null, and later steps treat null as "not supplied".
        Boolean helpVal = (Boolean) parser.getOptionValue(help, Boolean.FALSE);
        String schedFileVal = (String) parser.getOptionValue(schedFile, defaultSchedFile);
        String fftDataFileVal = (String) parser.getOptionValue(fftdataFile);
        String peaksFileVal = (String) parser.getOptionValue(peaksFile);
        String rnmrtkFileVal = (String) parser.getOptionValue(rnmrtkFile);
        String pathVal = (String) parser.getOptionValue(path, "");

        // --ndim defaults to 2, matching the usage text. The value decides which option groups are
        // required below.
        Integer ndimVal = (Integer) parser.getOptionValue(ndim, new Integer(2));
        Integer fieldVal = (Integer) parser.getOptionValue(field);
        Double molWeightVal = (Double) parser.getOptionValue(molWeight);

        Double swt1Val = (Double) parser.getOptionValue(swt1);
        Double swt2Val = (Double) parser.getOptionValue(swt2);
        Double swt3Val = (Double) parser.getOptionValue(swt3);

        String nuclt1Val = (String) parser.getOptionValue(nuclt1);
        String nuclt2Val = (String) parser.getOptionValue(nuclt2);
        String nuclt3Val = (String) parser.getOptionValue(nuclt3);

        Boolean constTimet1Val = (Boolean) parser.getOptionValue(constTimet1, Boolean.FALSE);
        Boolean constTimet2Val = (Boolean) parser.getOptionValue(constTimet2, Boolean.FALSE);
        Boolean constTimet3Val = (Boolean) parser.getOptionValue(constTimet3, Boolean.FALSE);

        Boolean brukerVal = (Boolean) parser.getOptionValue(bruker, Boolean.FALSE);
        // Varian is the default format, so varianVal is true unless the parser was told otherwise,
        // and the format branch below turns on the presence of --bruker.
        Boolean varianVal = (Boolean) parser.getOptionValue(varian, Boolean.TRUE);

        Integer maxt1Val = (Integer) parser.getOptionValue(maxt1);
        Integer maxt2Val = (Integer) parser.getOptionValue(maxt2);
        Integer maxt3Val = (Integer) parser.getOptionValue(maxt3);

        Integer forceFirstt1Val = (Integer) parser.getOptionValue(forceFirstt1);
        Integer forceFirstt2Val = (Integer) parser.getOptionValue(forceFirstt2);
        Integer forceFirstt3Val = (Integer) parser.getOptionValue(forceFirstt3);

        Double decayRatet1Val = (Double) parser.getOptionValue(decayRatet1);
        Double decayRatet2Val = (Double) parser.getOptionValue(decayRatet2);
        Double decayRatet3Val = (Double) parser.getOptionValue(decayRatet3);

        String jcouplt1Val = (String) parser.getOptionValue(jcouplt1);
        String jcouplt2Val = (String) parser.getOptionValue(jcouplt2);
        String jcouplt3Val = (String) parser.getOptionValue(jcouplt3);

        Double jcoupleFreqt1Val = (Double) parser.getOptionValue(jcoupleFreqt1);
        Double jcoupleFreqt2Val = (Double) parser.getOptionValue(jcoupleFreqt2);
        Double jcoupleFreqt3Val = (Double) parser.getOptionValue(jcoupleFreqt3);

        Double expt1Val = (Double) parser.getOptionValue(expt1);
        Double expt2Val = (Double) parser.getOptionValue(expt2);
        Double expt3Val = (Double) parser.getOptionValue(expt3);

        String oversamplt1Val = (String) parser.getOptionValue(oversamplt1);
        String oversamplt2Val = (String) parser.getOptionValue(oversamplt2);
        String oversamplt3Val = (String) parser.getOptionValue(oversamplt3);

        Integer burstyt1Val = (Integer) parser.getOptionValue(burstyt1);
        Integer burstyt2Val = (Integer) parser.getOptionValue(burstyt2);
        Integer burstyt3Val = (Integer) parser.getOptionValue(burstyt3);

        Integer totalPointsVal = (Integer) parser.getOptionValue(totalPoints);

        Integer seedVal = (Integer) parser.getOptionValue(seed);

        // Leftover arguments that are not options are only echoed back. They never reach the
        // model.
        String[] otherArgs = parser.getRemainingArgs();

        // The test looks at the raw argument count, not at the parsed values. So a run with no
        // arguments opens the GUI, while a run with any argument stays in command-line mode unless
        // --gui is also given.
        if (args.length == 0) {
            guiVal = true;
        }

        // Help is checked before anything else is printed or built, so --help overrides --gui and
        // exits with status 0.
        if (helpVal) {
            printUsage();
            System.exit(0);
        }


        // Only some parameters are echoed here, those for t1 and t2. Values for t3 and the
        // optional settings are not printed, even when given.
        System.out.println("Run with --gui (-g) for GUI mode");
        System.out.println("To see usage help run with --help");
        System.out.println("You ran the utility with the following parameters: ");

        System.out.println("gui: " + guiVal);
        System.out.println("varian: " + varianVal);
        System.out.println("schedFile: " + schedFileVal);

        System.out.println("molWeight: " + molWeightVal);
        System.out.println("field: " + fieldVal);

        System.out.println("swt1: " + swt1Val);
        System.out.println("swt2: " + swt2Val);

        System.out.println("nuclt1: " + nuclt1Val);
        System.out.println("nuclt2: " + nuclt2Val);

        System.out.println("constTimet1: " + constTimet1Val);
        System.out.println("constTimet2: " + constTimet2Val);

        if (otherArgs.length > 0) {
            System.out.println("remaining args: ");
            for (int i = 0; i < otherArgs.length; i++) {
                System.out.println(otherArgs[i]);
            }
        }
        // check if required arguments have been specified
        boolean quit = false;
        // In GUI mode these checks are skipped and any missing values simply stay out of the
        // parameter list.
        if (!guiVal) {
            // The checks add up. With --ndim 3 the program needs molWeight, field, sched, and a
            // nucleus and sweep width for each of t1, t2 and t3. For the default of 2 it needs the
            // same without t3.
            if (ndimVal >= 1) {
                if (molWeightVal == null || fieldVal == null || nuclt1Val == null || swt1Val == null || schedFileVal == null) {
                    quit = true;
                }
            }
            if (ndimVal >= 2) {
                if (nuclt2Val == null || swt2Val == null) {
                    quit = true;
                }
            }
            if (ndimVal == 3) {
                if (nuclt3Val == null || swt3Val == null) {
                    quit = true;
                }
            }
            // Every missing group only sets quit, so one error line covers them all. The exit
            // status 2 matches the one used for parse errors.
            if (quit) {
                System.err.println("\nERROR: Missing required arguments for " + ndimVal + " dimensions");
                printUsage();
                System.exit(2);
            }
        }

        // Each value becomes a Parameter made of a display label and the parsed value. Values that
        // were not supplied are left out, so the model sees them as missing, not as null. The
        // label is what identifies each value inside the list.
        Vector<Parameter> params = new Vector<Parameter>();
        if (molWeightVal != null) {
            params.add(new Parameter("Molecular Weight", molWeightVal));
        }
        if (fieldVal != null) {
            params.add(new Parameter("Field", fieldVal));
        }
        if (nuclt1Val != null) {
            params.add(new Parameter("Nucleus t1", nuclt1Val));
        }
        if (nuclt2Val != null) {
            params.add(new Parameter("Nucleus t2", nuclt2Val));
        }
        if (nuclt3Val != null) {
            params.add(new Parameter("Nucleus t3", nuclt3Val));
        }
        if (swt1Val != null) {
            params.add(new Parameter("Sweep Width t1", swt1Val));
        }
        if (swt2Val != null) {
            params.add(new Parameter("Sweep Width t2", swt2Val));
        }
        if (swt3Val != null) {
            params.add(new Parameter("Sweep Width t3", swt3Val));
        }
        // The constant-time flags default to false rather than null, so these three parameters are
        // always added, even when the flags are absent.
        if (constTimet1Val != null) {
            params.add(new Parameter("Constant Time t1", constTimet1Val));
        }
        if (constTimet2Val != null) {
            params.add(new Parameter("Constant Time t2", constTimet2Val));
        }
        if (constTimet3Val != null) {
            params.add(new Parameter("Constant Time t3", constTimet3Val));
        }
        if (maxt1Val != null) {
            params.add(new Parameter("Maximum Increment t1", maxt1Val));
        }
        if (maxt2Val != null) {
            params.add(new Parameter("Maximum Increment t2", maxt2Val));
        }
        if (maxt3Val != null) {
            params.add(new Parameter("Maximum Increment t3", maxt3Val));
        }
        if (decayRatet1Val != null) {
            params.add(new Parameter("Decay Rate t1", decayRatet1Val));
        }
        if (decayRatet2Val != null) {
            params.add(new Parameter("Decay Rate t2", decayRatet2Val));
        }
        if (decayRatet3Val != null) {
            params.add(new Parameter("Decay Rate t3", decayRatet3Val));
        }
        if (forceFirstt1Val != null) {
            params.add(new Parameter("Force Initial t1 Pts", forceFirstt1Val));
        }
        if (forceFirstt2Val != null) {
            params.add(new Parameter("Force Initial t2 Pts", forceFirstt2Val));
        }
        if (forceFirstt3Val != null) {
            params.add(new Parameter("Force Initial t3 Pts", forceFirstt3Val));
        }
        if (oversamplt1Val != null) {
            params.add(new Parameter("Oversapmling t1", oversamplt1Val));
        }
        if (oversamplt2Val != null) {
            params.add(new Parameter("Oversapmling t2", oversamplt2Val));
        }
        if (oversamplt3Val != null) {
            params.add(new Parameter("Oversapmling t3", oversamplt3Val));
        }
        if (expt1Val != null) {
            params.add(new Parameter("Exponent t1", expt1Val));
        }
        if (expt2Val != null) {
            params.add(new Parameter("Exponent t2", expt2Val));
        }
        if (expt3Val != null) {
            params.add(new Parameter("Exponent t3", expt3Val));
        }
        if (jcouplt1Val != null) {
            params.add(new Parameter("J-Coupling t1", jcouplt1Val));
        }
        if (jcouplt2Val != null) {
            params.add(new Parameter("J-Coupling t2", jcouplt2Val));
        }
        if (jcouplt3Val != null) {
            params.add(new Parameter("J-Coupling t3", jcouplt3Val));
        }
        if (jcoupleFreqt1Val != null) {
            params.add(new Parameter("J-Coupling Value t1", jcoupleFreqt1Val));
        }
        if (jcoupleFreqt2Val != null) {
            params.add(new Parameter("J-Coupling Value t2", jcoupleFreqt2Val));
        }
        if (jcoupleFreqt3Val != null) {
            params.add(new Parameter("J-Coupling Value t3", jcoupleFreqt3Val));
        }
        if (burstyt1Val != null) {
            params.add(new Parameter("Bursty t1", burstyt1Val));
        }
        if (burstyt2Val != null) {
            params.add(new Parameter("Bursty t2", burstyt2Val));
        }
        if (burstyt3Val != null) {
            params.add(new Parameter("Bursty t3", burstyt3Val));
        }
        if (totalPointsVal != null) {
            params.add(new Parameter("Total Points", totalPointsVal));
        }
        if (seedVal != null) {
            params.add(new Parameter("Seed", seedVal));
        }
        // The working directory is always recorded as the path prefix, which is the empty string
        // when --path was not given.
        if (path != null) {
            params.add(new Parameter("Working Directory", pathVal));
        }
        // The model is built the same way in both modes. The GUI receives it unrun, while
        // command-line mode runs it at once.
        SchedulerModel model = new SchedulerModel(ndimVal, params);
        if (guiVal) {
            new MainGUI(model);
        } else {
            // run() comes first because each output step below reads the schedule or statistics
            // through the model.
            model.run();
            // With no format flag, or with --varian alone, this branch is taken. With --bruker,
            // alone or together with --varian, the Bruker branch is taken.
            if (varianVal && !brukerVal) {
                // The Varian branch writes two files: the schedule's plain text under the chosen
                // name, and a Varian-style copy under a name the model supplies. Since names are
                // joined with a plain +, a --path of "out" and the default name give
                // "outsched.dat", so the path needs its own trailing separator.
                GuiUtils.printToFile(model.getSchedule().toString(), pathVal + schedFileVal);
                GuiUtils.printToFile(model.getSchedule().toDefVarianString(), pathVal + model.getDefaultVarianName());
            } else {
                // The Bruker branch writes a single file, under the --sched name.
                GuiUtils.printToFile(model.getSchedule().toBrukerString(), pathVal + schedFileVal);
            }
            if (rnmrtkFileVal != null) {
                // The script receives the bare schedule file name, without the path prefix,
                // whereas the script file itself is written under the prefix.
                PSFScript psf = new PSFScript(model, schedFileVal);
                GuiUtils.printToFile(psf.getScript(), pathVal + rnmrtkFileVal);
            }
            // The FFT statistics are printed once whenever either FFT-based output is requested,
            // even if only the peak list is wanted.
            if (fftDataFileVal != null || peaksFileVal != null) {
                InplaceFFT fftObject = model.getSchedule().getFFTObject();
                System.out.println(model.getStatistics().getFFTStats());
                if (fftDataFileVal != null) {
                    GuiUtils.printToFile(fftObject.getFFTDataString(1, -1), pathVal + fftDataFileVal);
                }
                if (peaksFileVal != null) {
                    // pick() has to run before getPeaks() so that the peaks exist when the peak
                    // file is written.
                    PeakPicker picker = new PeakPicker(model);
                    picker.pick();
                    GuiUtils.printToFile(picker.getPeaks(), pathVal + peaksFileVal);
                }
            }
            // "Done" is printed only in command-line mode, after every requested file has been
            // written.
            System.out.println("Done");
        }
    }

    /**
     * This method prints the usage statement of the command prompt
     */
    private static void printUsage() {
        // Usage goes to stdout even when it follows an error message on stderr, so callers that
        // redirect only one stream will split the two.
        System.out.println("\nUsage:\n[--help] "
                + "to print this\n[--gui] "
                + "to run in graphical mode\n"
                + "--- Required for GUIless mode ----------------------------------------\n"
                + "[--ndim {1,2,3}] "
                + "Number of non-uniform dimensions (default: 2)\n"
                + "[--molWeight {x.x}]\n"
                + "[--field {500,600,700,800,900}]\n"
                + "[--swtN {x.x}] "
                + "Sweep width tN\n"
                + "[--nucltN {1H-homo, 1H-13C, 1H-15N, 13C, 13CO, 15N, 15N-TROSY}] "
                + "Nucleus tN\n"
                + "[--sched {filename}] "
                + "Schedule output file (for GUIless mode)\n"
                + "[{--bruker, --varian}] "
                + "Schedule will be generated in Bruker/Varian format (one at a time, default: Varian)\n"
                + "--- Optional ----------------------------------------------------------\n"
                + "[--constTimetN {true, false}] "
                + "Constant time tN\n"
                + "[--maxIncrtN {x.x}] "
                + "Maximum increment tN\n"
                + "[--decayRatetN {x.x}] "
                + "Decay Rate tN\n"
                + "[--forceFirsttN {x}] "
                + "Force first x points tN\n"
                + "[--jcoupltN {None,sin,cos}] "
                + "J-Coupling tN\n"
                + "[--jcoupleFreqtN {x.x}] "
                + "J-Coupling frequency tN\n"
                + "[--oversampltN {1X, 2X,4X, 8X}] "
                + "Oversampling tN\n"
                + "[--totalPoints {x}] "
                + "Force total points\n"
                + "[--seed {x}] "
                + "The seed for the random number generator\n"
                + "[--path {path}] "
                + "The location where all the output files will be stored "
                + "(default: current directory)\n"
                + "[--fftdata {filename}] "
                + "Where to output the result of the fft function\n"
                + "[--peaks {filename}] "
                + "Where to output the peaks in the fft'ed data\n"
                + "[--rnmrtk {filename}] "
                + "Where to output the PSF script for RNMRTK\n"
                + "\nExamples\n"
                + "java -jar ScheduleTool.jar --molWeight 30000 --field 600 "
                + "--nuclt1 13C --nuclt2 15N --swt1 8000 --swt2 2000 "
                + "--sched sched.dat --path ./  \n"
                + "      (all of the above, except path, are "
                + "required for command line mode\n"
                + "java -jar ScheduleTool.jar --gui");

    }

    /**
     * Builds the version information of the program.
     * @return  The version, version date, authors and project link.
     */
    public static String getVersion() {
        // The parts are joined with newlines in a fixed order: version, date, author block (which
        // holds its own line break), then the project link.
        String ret = "Version " + version + "\n" + versionDate + "\n"
                + author + "\n" + versionDescription;
        return ret;
    }
}
