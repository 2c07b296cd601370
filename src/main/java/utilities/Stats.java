/*
 * Computes and formats statistics for a sampling schedule held by a SchedulerModel. calculateStats
 * must run first: it stores each dimension's median and average of its schedule column and caches
 * the schedule and uniform sensitivities that getSummary reads. Before that call the cached fields
 * are 0, so the sensitivity ratios print as NaN. getSummary builds a text table with one column
 * per dimension. getFFTStats reads the FFT object of the model's schedule and reports kurtosis,
 * skewness, standard deviation, entropy and l1 norm, each raw and normalized. The static helpers
 * work on plain arrays.
 */
package utilities;

import dravaRa.Dimension;
import dravaRa.SchedulerModel;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Vector;

import org.apache.commons.math.stat.descriptive.moment.Kurtosis;
import org.apache.commons.math.stat.descriptive.moment.Skewness;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;

/**
 * Class for calculation and formatting of statistics.
 *
 */
public class Stats {

    private SchedulerModel model;
    /**
     * Set by calculateStats from model.relativeSensitivity on the current schedule; it stays 0
     * until then.
     */
    private double relSensitivity;
    /**
     * Baseline set by calculateStats; getSummary divides by it, so a value of 0 gives NaN or
     * Infinity in the ratios.
     */
    private double relUniformSensitivity;

    public Stats(SchedulerModel m) {
        model = m;
    }

    public String getSummary() {
        int i = 1;
        int nelement = 0;
        DecimalFormat df2 = new DecimalFormat("#,###,###,##0.000");
        Formatter formatter = new Formatter();
        String summary = "Statistics:\n";

        formatter = new Formatter();
        formatter.format("\nTheoretical sensitivity of the sample schedule based on the R2 rates \n");
        formatter.format("  for the chosen nuclei and a MW of " + model.getMolecularWeight() + " Da: ");
        formatter.format("\n%-46s%10.2f", "Sampling Schedule Sensitivity ", relSensitivity);
        formatter.format("\n%-46s%10.2f", "Uniform Sampling Sensitivity ", relUniformSensitivity);
        formatter.format("\n%-46s%10.2f", "Relative Sensitivity ", relSensitivity / relUniformSensitivity);
        // Divides by the uniform sensitivity scaled to the fraction of points sampled, e.g. 0.5 /
        // (1.0 * 25 / 100) = 2.00 for a quarter of the points.
        formatter.format("\n%-46s%10.2f", "Improvement in Sensitivity per unit time ", relSensitivity / (relUniformSensitivity * model.getPercentPoints() / 100.0));

        summary += formatter.toString();

        summary += "\n\nThe following values have been used to compute the schedule:\n";

        summary += "tm (Rotational Correlation): " + df2.format(model.getTm()) + "ms\n";
        summary += "Molecular Weight: " + model.getMolecularWeight() + " Da\n";
        summary += "Field: " + model.getField() + " MHz\n";
        summary += "Seed: ";
        if (model.isRandomSeed()) {
            summary += "random\n";
        } else {
            summary += model.getSeed() + "\n";
        }

        // Table rows: row 0 is the T1, T2... header, rows 1..k hold one form field each, then come
        // the median, average and R2 rows. Each dimension appends one column to every row, so rows
        // are matched by position and each dimension is expected to list its fields in the same
        // order as the first.
        Vector<String> v = new Vector<String>();
        String s = new String();

        for (Dimension dim : model.getDimensions()) {
            nelement = 1;
            // Only the first dimension inserts the header row; later dimensions extend it.
            if (i == 1) {
                v.add(0, "                                T" + i);
            } else {
                v.set(0, v.get(0) + "              T" + i);
            }

            for (FormField f : dim.getFields()) {
                // Field labels come only from the first dimension, which adds a row at index
                // nelement, e.g. rows 1 to 3 for three fields.
                if (i == 1) {
                    formatter = new Formatter();
                    formatter.format("\n%-20s", f.getShortName());
                    s = formatter.toString();
                    v.add(nelement, s);
                }
                s = v.get(nelement);
                formatter = new Formatter();
                String withUnit = f.getValue().toString();
                if (f.getUnit() != null) {
                    withUnit += " " + f.getUnit();
                }
                formatter.format("%16s", withUnit);
                s += formatter.toString();
                v.set(nelement, s);
                nelement++;
            }
            // After the first dimension's fields, v.size() equals nelement (header plus fields),
            // so the three trailing rows are added once. With 3 fields, nelement is 4 and rows 4,
            // 5 and 6 are added; later dimensions find them already present.
            if (v.size() <= nelement) {
                v.add("\n\nMedian:             ");
                v.add("\nAverage:            ");
                v.add("\nExpected R2 rates for nuclei:     ");
            }
            formatter = new Formatter();
            // Dividing the median point index by sweep width times oversampling gives seconds,
            // e.g. 128 / (3200 * 2) = 0.02000 sec.
            formatter.format("%-20s", df2.format(dim.getMedian()) + " ("
                    + GuiUtils.changeFormat(dim.getMedian() / (dim.getSweepWidth() * dim.getOversampling()), "####.00000") + " sec)");
            v.set(nelement, v.get(nelement) + formatter.toString());
            nelement++;
            formatter = new Formatter();
            formatter.format("%-20s", df2.format(dim.getAverage()) + " ("
                    + GuiUtils.changeFormat(dim.getAverage() / (dim.getSweepWidth() * dim.getOversampling()), "####.00000") + " sec)");
            v.set(nelement, v.get(nelement) + formatter.toString());
            nelement++;
            formatter = new Formatter();
            // nelement is not advanced after the R2 row because the next dimension resets it to 1.
            formatter.format("%10s", dim.getR2() + " Hz");
            v.set(nelement, v.get(nelement) + formatter.toString());
            i++;
        }
        // Every row but the header starts with a newline, so joining them prints the table line by
        // line.
        for (String r : v) {
            summary += r;
        }
        summary += "\n";

        return summary;
    }

    /**
     * @return Nicely formatted string with some statistics about the schedules
     *         rating on the raw and normalized spectrum
     */
    public String getFFTStats() {
        DecimalFormat df2 = new DecimalFormat("#,###,###,##0.000");
        String ret = "\nFFT Statistics \n";
        // Kurtosis and skewness are shown only for one dimension, since those getters return 0 for
        // any other count.
        if (model.getNDim() == 1) {
            ret += "Kurtosis: " + df2.format(getKurtosis(false)) + " (normalized: " + df2.format(getKurtosis(true)) + ")\n";
            ret += "Skewness: " + df2.format(getSkewness(false)) + " (normalized: " + df2.format(getSkewness(true)) + ")\n";
        }
        ret += "Standard Deviation: " + df2.format(getStdev(false)) + " (normalized: " + df2.format(getStdev(true)) + ")\n";
        ret += "Entropy: " + df2.format(getEntropy(false)) + " (normalized: " + df2.format(getEntropy(true)) + ")\n";
        ret += "l1 Norm: " + df2.format(getl1Norm(false)) + " (normalized: " + df2.format(getl1Norm(true)) + ")\n";
        return ret;
    }

    public void calculateStats() {
        int i = 0;
        for (Dimension dim : model.getDimensions()) {
            // Column i of the schedule holds the coordinates for dimension i, so getDimensions
            // must follow the schedule's column order.
            dim.setMedian(median(model.getScheduleDouble(), i));
            dim.setAverage(average(model.getScheduleDouble(), i));
            i++;
        }
        relSensitivity = model.relativeSensitivity(model.getScheduleDouble());
        relUniformSensitivity = model.relativeUniformSensitivity();
    }

    /**
     * Plain double arithmetic: 3 of 12 gives 25.0, and a zero denominator gives Infinity or NaN
     * instead of an exception.
     */
    public static double getPercentage(double numerator, double denominator) {
        return 100 * (numerator / denominator);
    }

    /**
     * Copies the column before sorting so the schedule rows keep their order. An even count
     * averages the two middle values: 4,1,3,2 sorts to 1,2,3,4, middle is 2, result (2+3)/2 = 2.5.
     * An empty list throws ArrayIndexOutOfBoundsException.
     */
    public static double median(double[][] list, int column) {
        double[] sortedList = new double[list.length];
        for (int i = 0; i < list.length; i++) {
            sortedList[i] = list[i][column];
        }
        Arrays.sort(sortedList);
        int middle = sortedList.length / 2;
        if (sortedList.length % 2 == 1) {
            return sortedList[middle];
        } else {
            return (sortedList[middle - 1] + sortedList[middle]) / 2.0;
        }
    }

    /**
     * Unlike median, this reads the single row list[row] rather than one column across all
     * rows, and gives the median of its n nonzero entries, which sort to the top of the row. A row
     * with no nonzero entry gives 0.
     */
    public static double median2(double[][] list, int row) {
        int n = 0;
        double ret = 0;
        double[] sortedList = new double[list[row].length];
        for (int i = 0; i < list[row].length; i++) {
            if (list[row][i] != 0) {
                n++;
            }
            sortedList[i] = list[row][i];
        }
        Arrays.sort(sortedList);
        // For nonnegative entries the n nonzero values fill the last n slots after sorting. Row
        // {0,5,0,3,9}: n=3, sorted {0,0,3,5,9}, middle = 5-3+1 = 3, result 5. Row {0,2,4}: n=2,
        // middle = 2, result (2+4)/2 = 3.
        int middle = sortedList.length - n + n / 2;
        // The check comes after middle is computed, but middle is used only when n is positive.
        if (n == 0) {
            return 0;
        }
        if (n % 2 == 1) {
            ret = sortedList[middle];
            return ret;
        } else {
            ret = (sortedList[middle - 1] + sortedList[middle]) / 2.0;
            return ret;
        }
    }

    /**
     * Arithmetic mean of one column; an empty list gives 0/0, which is NaN.
     */
    public static double average(double[][] list, int column) {
        double sum = 0;
        for (int i = 0; i < list.length; i++) {
            sum = sum + list[i][column];
        }
        double average = sum / list.length;
        return average;
    }

    /**
     * One dimension only: the real parts of the spectrum, normalized when requested, go to
     * commons-math Kurtosis. Any other dimension count returns 0.
     */
    public double getKurtosis(boolean norm) {
        double ret = 0.0;
        double[] fft2 = new double[0];
        Kurtosis kurt = new Kurtosis();
        if (model.getNDim() == 1) {
            // The cast relies on the FFT object matching the model's dimension count; a mismatch
            // throws ClassCastException.
            InplaceFFT1D fftres = (InplaceFFT1D) model.getSchedule().getFFTObject();
            fft2 = fftres.getReals();

            if (norm) {
                fft2 = fftres.normalize(fft2);
            }
            ret = kurt.evaluate(fft2);
            return ret;
        }
        return 0;
    }

    public double getSkewness(boolean norm) {
        double ret = 0.0;
        int c = 0;
        double[] fft2 = new double[0];
        Skewness skew = new Skewness();
        if (model.getNDim() == 1) {
            InplaceFFT1D fftres = (InplaceFFT1D) model.getSchedule().getFFTObject();
            double[] fft = fftres.getReals();
            if (norm) {
                fft = fftres.normalize(fft);
            }
            fft2 = new double[fft.length];

            // Copies element by element; c always equals i here.
            for (int i = 0; i < fft.length; i++) {
                fft2[c] = fft[i];
                c++;
            }

            ret = skew.evaluate(fft2);
            return ret;
        }
        return 0;
    }

    /**
     * Flattens the real parts of a 1, 2 or 3 dimensional spectrum in row-major order into one
     * array for StandardDeviation, which is bias-corrected by default. For any other dimension
     * count the array stays empty and commons-math returns NaN.
     */
    public double getStdev(boolean norm) {
        double ret = 0;
        int c = 0;
        double[] fft2 = new double[0];
        StandardDeviation stdev = new StandardDeviation();
        if (model.getNDim() == 1) {
            InplaceFFT1D fftres = (InplaceFFT1D) model.getSchedule().getFFTObject();
            double[] fft = fftres.getReals();

            if (norm) {
                fft = fftres.normalize(fft);
            }
            fft2 = new double[fft.length];

            for (int i = 0; i < fft.length; i++) {
                fft2[c] = fft[i];
                c++;
            }
        } else if (model.getNDim() == 2) {
            InplaceFFT2D fftres = (InplaceFFT2D) model.getSchedule().getFFTObject();
            double[][] fft = fftres.getReals();

            if (norm) {
                fft = fftres.normalize(fft);
            }
            // The size is taken from the first row, so the spectrum array is assumed to be
            // rectangular.
            fft2 = new double[fft.length * fft[0].length];

            for (int i = 0; i < fft.length; i++) {
                for (int j = 0; j < fft[0].length; j++) {
                    fft2[c] = fft[i][j];
                    c++;
                }
            }
        } else if (model.getNDim() == 3) {
            InplaceFFT3D fftres = (InplaceFFT3D) model.getSchedule().getFFTObject();
            double[][][] fft = fftres.getReals();

            if (norm) {
                fft = fftres.normalize(fft);
            }
            fft2 = new double[fft.length * fft[0].length * fft[0][0].length];

            for (int i = 0; i < fft.length; i++) {
                for (int j = 0; j < fft[0].length; j++) {
                    for (int k = 0; k < fft[0][0].length; k++) {
                        fft2[c] = fft[i][j][k];
                        c++;
                    }
                }
            }
        }
        ret = stdev.evaluate(fft2);
        return ret;
    }

    /**
     * Sums v ln v over the spectrum magnitudes, normalized when requested. Magnitudes 0.5 and 0.5
     * give 2 * 0.5 * ln 0.5 = about -0.693. Any dimension count other than 1 to 3 returns 0.
     */
    public double getEntropy(boolean norm) {
        double ret = 0.0;
        if (model.getNDim() == 3) {
            InplaceFFT3D fftres = (InplaceFFT3D) model.getSchedule().getFFTObject();
            double[][][] fft = fftres.getAbsoluteValue();

            if (norm) {
                fft = fftres.normalize(fft);
            }
            for (int i = 0; i < fft.length; i++) {
                for (int j = 0; j < fft[0].length; j++) {
                    for (int k = 0; k < fft[0][0].length; k++) {
                        double v = fft[i][j][k];
                        // Math.log(0) is negative infinity and a negative value gives NaN; both
                        // are computed here but kept out of the sum by the guard below.
                        double log = Math.log(v);
                        // A zero cell adds nothing, as v log v tends to 0 with v.
                        if (v > 0) {
                            ret += v * log;
                        }
                    }
                }
            }
        } else if (model.getNDim() == 2) {
            InplaceFFT2D fftres = (InplaceFFT2D) model.getSchedule().getFFTObject();
            double[][] fft = fftres.getAbsoluteValue();

            if (norm) {
                fft = fftres.normalize(fft);
            }
            for (int i = 0; i < fft.length; i++) {
                for (int j = 0; j < fft[0].length; j++) {
                    double v = fft[i][j];
                    double log = Math.log(v);
                    if (v > 0) {
                        ret += v * log;
                    }
                }
            }
        } else if (model.getNDim() == 1) {
            InplaceFFT1D fftres = (InplaceFFT1D) model.getSchedule().getFFTObject();
            double[] fft = fftres.getAbsoluteValue();

            if (norm) {
                fft = fftres.normalize(fft);
            }
            for (int i = 0; i < fft.length; i++) {
                double v = fft[i];
                double log = Math.log(v);
                if (v > 0) {
                    ret += v * log;
                }
            }
        }
        return ret;
    }

    /**
     * Sums the spectrum magnitudes, normalized when requested, over 1, 2 or 3 dimensions; any
     * other dimension count returns 0.
     */
    public double getl1Norm(boolean norm) {
        double ret = 0.0;
        if (model.getNDim() == 3) {
            InplaceFFT3D fftres = (InplaceFFT3D) model.getSchedule().getFFTObject();
            double[][][] fft = fftres.getAbsoluteValue();

            if (norm) {
                fft = fftres.normalize(fft);
            }
            for (int i = 0; i < fft.length; i++) {
                for (int j = 0; j < fft[0].length; j++) {
                    for (int k = 0; k < fft[0][0].length; k++) {
                        ret += fft[i][j][k];
                    }
                }
            }
        } else if (model.getNDim() == 2) {
            InplaceFFT2D fftres = (InplaceFFT2D) model.getSchedule().getFFTObject();
            double[][] fft = fftres.getAbsoluteValue();

            if (norm) {
                fft = fftres.normalize(fft);
            }
            for (int i = 0; i < fft.length; i++) {
                for (int j = 0; j < fft[0].length; j++) {
                    ret += fft[i][j];
                }
            }
        } else if (model.getNDim() == 1) {
            InplaceFFT1D fftres = (InplaceFFT1D) model.getSchedule().getFFTObject();
            double[] fft = fftres.getAbsoluteValue();
            if (norm) {
                fft = fftres.normalize(fft);
            }
            for (int i = 0; i < fft.length; i++) {
                ret += fft[i];
            }
        }
        return ret;
    }
}
