package GUI;

import dravaRa.Dimension;
import dravaRa.SchedulerModel;

import java.awt.BorderLayout;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import utilities.InplaceFFT1D;
import utilities.InplaceFFT3D;

/** Class that populates a popup with the schedule
 *
 *
 */
@SuppressWarnings("serial")
public class SchedulePopup1D extends SchedulePopup{
	
	public SchedulePopup1D(SchedulerModel m) {
		super(m);
		this.model = m;
		// The array has two rows even in one dimension. The loop fills only the first, so the
		// median's second coordinate stays 0.0. More than two dimensions would overrun the array.
		double[][] median = new double[2][1];
		for (int i = 0; i<model.getNDim();i++) { median[i][0] = model.getMedian()[i];}
		chart = create2DScatter();
		populateScheduleSeries(schedule.toDoubleArray(), median);
		chartPanel = new ChartPanel(chart);
		tabbedPane.addTab("Schedule", null, chartPanel, "See the schedule");

		// The chart is built first because it creates fftSeries, which populate1DFFTSeries fills.
		ChartPanel fftPanel = new ChartPanel(create1DFFTChart());
		// The cast requires the schedule's FFT object to be an InplaceFFT1D.
		populate1DFFTSeries(((InplaceFFT1D)schedule.getFFTObject()).getAbsoluteValue());
		tabbedPane.addTab("FFT", null, fftPanel, "The FFT of the schedule (absolute value)");
		// Index 1 selects the Schedule tab; Statistics is 0 and FFT is 2.
		tabbedPane.setSelectedIndex(1);

		add(tabbedPane, BorderLayout.NORTH);

		setSize(700,540);
		setVisible(true);
	}
	/**
	 * Populates the 1D FFT Series  with the given data
	 * @param data the new data
	 */
	private void populate1DFFTSeries(double[] data) {
		Dimension d1 = model.getDimensions().get(0);
		
		// Points span the sweep width centred on zero. With a sweep width of 1000 and a Fourier
		// number of 128, the step is 7.8125. Point i then sits at -500 + i*7.8125, so the first
		// point is at -500 and zero frequency, at index 64, at 0 Hz.
		double t1incr = d1.getSweepWidth()/ InplaceFFT3D.getNearestFourierNumber(d1.getMaxIndex());
		double t1start = -d1.getSweepWidth()/2;
		fftSeries.setNotify(false);
		fftSeries.clear();
		for (int i=0; i<data.length; i++) {
			fftSeries.add(t1start + i*t1incr, data[i]);
		}
		fftSeries.setNotify(true);
	}

	/**
	 * Creates the 1D FFT Chart
	 * @return 1D FFT Chart
	 */
	private JFreeChart create1DFFTChart() {
		fftSeries = new XYSeries("");
		XYSeriesCollection collection = new XYSeriesCollection();
		collection.addSeries(fftSeries);
		JFreeChart scatterChart = ChartFactory.createScatterPlot(
				"FFT", // chart title
				"t1 (Hz)", // domain axis legend
				"", // range axis legend
				collection, // data
				PlotOrientation.VERTICAL, // orientation
				false, // include legend
				false, // tooltips?
				false // URL generator? Not required...
				);

		XYPlot plot = (XYPlot) scatterChart.getPlot();
		XYSplineRenderer spline = new XYSplineRenderer();
		plot.setRenderer(spline);


		NumberAxis rangeAxis = ((NumberAxis) scatterChart.getXYPlot().getRangeAxis()); 
		NumberAxis domainAxis = ((NumberAxis) scatterChart.getXYPlot().getDomainAxis()); 
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		return scatterChart;
	}


}
