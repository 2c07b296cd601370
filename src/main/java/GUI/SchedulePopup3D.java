/*
 * Builds a two-tab window for a three-dimensional schedule. The Schedule tab draws one t3 plane of
 * the schedule as a scatter chart, and the FFT tab draws one plane of the schedule's FFT as a
 * contour graph. Each tab has a slider that picks the plane: the schedule slider calls
 * changeScheduleChart, and the FFT slider calls changeFFTChart. A text field and a button both
 * send the contour start level to updateCLevels. The model, schedule, chart and tabbed-pane fields
 * used here are inherited, so super(m) must run before any of them is touched.
 */
package GUI;

import dravaRa.SGT_Chart;
import dravaRa.SchedulerModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;

import utilities.Complex;
import utilities.InplaceFFT3D;
import utilities.Stats;

/**
 * This class is a GUI for showing 3D schedules and FFTs
 *
 */
public class SchedulePopup3D  extends SchedulePopup {

	

	public SchedulePopup3D(SchedulerModel m) {
		super(m);

		// Scheduling tab
		chart = create2DScatter();
		chartPanel = new ChartPanel(chart);
		JPanel schedulePanel = new JPanel();
		schedulePanel.add(chartPanel, BorderLayout.NORTH);
		// slider
		final JSlider slider = new JSlider();
		// The schedule slider runs from 1 to the third dimension's oversampled maximum increment,
		// maxIndex times the oversampling factor. For example, 32 increments at "2X" give planes 1
		// to 64, and a minor tick spacing of 1 with snapping lets every integer plane be chosen.
		slider.setMaximum(model.getDimensions().get(2).getMaxIndex()
				* model.getDimensions().get(2)
						.getOversampling());
		slider.setMinimum(1);
		// setValue(1) runs before the listener is added, so no change event can reach t3selection
		// before that label is created further down.
		slider.setValue(1);
		slider.setMajorTickSpacing(9);
		slider.setMinorTickSpacing(1);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setSnapToTicks(true);
		slider.setToolTipText("Drag to select t3");
		slider.setPreferredSize(new java.awt.Dimension(getWidth() - 80, 70));
		slider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int value = 0;
				JSlider source = (JSlider) e.getSource();
				value = source.getValue();
				changeScheduleChart(value);
				t3selection.setText(value + "");
			}
		});
		t3selection = new JLabel("1");
		t3selection.setPreferredSize(new java.awt.Dimension(30, 70));
		JPanel sliderPanel2 = new JPanel();
		sliderPanel2.add(new JLabel("t3"), BorderLayout.EAST);
		sliderPanel2.add(slider);
		sliderPanel2.add(t3selection, BorderLayout.WEST);
		// put all together
		schedulePanel.add(sliderPanel2, BorderLayout.SOUTH);
		schedulePanel.setPreferredSize(new java.awt.Dimension(sliderPanel2
				.getWidth() + chartPanel.getWidth(), sliderPanel2.getHeight()
				+ chartPanel.getHeight()));
		tabbedPane.addTab("Schedule", null, schedulePanel,
				"See the schedule");
		// Draws plane 1 once so the Schedule tab matches the slider's starting value before the
		// user moves it.
		changeScheduleChart(1);

		// FFT tab
		/* Contour Tab */
		levelField = new JTextField("0.5");
		levelField.setColumns(3);
		levelField.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Pressing Enter in the field applies the level the same way the Draw contours
				// button does; the other key events are ignored.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					updateCLevels(levelField.getText());
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
			}
		});
		JLabel contourLabel = new JLabel("Contour start level");
		JButton levelButton = new JButton("Draw contours");
		levelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateCLevels(levelField.getText());
			}
		});
		t3fftselection = new JLabel("1");
		t3fftselection.setPreferredSize(new java.awt.Dimension(30, 70));
		final JSlider fftslider = new JSlider();
		// The FFT slider's top value is the same oversampled increment count passed through
		// InplaceFFT3D.getNearestFourierNumber, so its range can differ from the schedule
		// slider's.
		int max = InplaceFFT3D.getNearestFourierNumber(model.getDimensions().get(2).getMaxIndex()
				* model.getDimensions().get(2).getOversampling());	
		fftslider.setMaximum(max);
		fftslider.setMinimum(1);
		fftslider.setValue(1);
		fftslider.setMajorTickSpacing(9);
		fftslider.setMinorTickSpacing(1);
		fftslider.setPaintTicks(true);
		fftslider.setPaintLabels(true);
		fftslider.setSnapToTicks(true);
		fftslider.setToolTipText("Drag to select t3");		
		fftslider.setPreferredSize(new java.awt.Dimension(getWidth() - 420, 70));
		fftslider.addChangeListener(new ChangeListener() {
			int value = 0;
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				value = source.getValue();
				changeFFTChart(value);
				t3fftselection.setText(value + "");
			}
		});
		JPanel contourParamsPanel = new JPanel();
		contourParamsPanel.add(contourLabel);
		contourParamsPanel.add(levelField);
		contourParamsPanel.add(levelButton);
		JPanel sliderPanel3 = new JPanel();
		sliderPanel3.add(new JLabel("t3"), BorderLayout.EAST);
		sliderPanel3.add(fftslider);
		sliderPanel3.add(t3fftselection, BorderLayout.WEST);
		JPanel controls = new JPanel();
		controls.add(contourParamsPanel, BorderLayout.EAST);
		controls.add(sliderPanel3, BorderLayout.WEST);
		JPanel fftChartPanel = create3DFFTChart();
		JPanel fftPanel = new JPanel();
		fftPanel.setPreferredSize(new java.awt.Dimension(800, 560));
		fftPanel.add(fftChartPanel, BorderLayout.NORTH);
		fftPanel.add(controls, BorderLayout.SOUTH);
		tabbedPane.addTab("FFT", null, fftPanel,
				"The FFT of the schedule");
		tabbedPane.setSelectedIndex(1);
		// add tabbed pane
		add(tabbedPane, BorderLayout.NORTH);
		// set contour levels
		updateCLevels(levelField.getText());
		// The window is shown only after both tabs are built and the contour levels from the
		// field's starting text "0.5" have been applied.
		setVisible(true);
	}

	/**
	 * Initialize 3D FFT chart
	 * @return the panel holding the FFT contour graph
	 */
	private JPanel create3DFFTChart() {
		// The cast needs the schedule's FFT to be a three-dimensional Complex array; any other
		// shape throws ClassCastException here.
		FFTContourChart = new SGT_Chart((Complex[][][]) schedule.getFFT(),
				model);
		return FFTContourChart.getGraph();
	}

	/**
	 * Shows the schedule plane at the given t3 position
	 */
	public void changeScheduleChart(int plane) {
		// get data
		double[][] sched = schedule.get2DPlane(plane);
		// medians
		double[][] median = new double[2][1];
		// The medians of rows 0 and 1 of the plane (its t1 and t2 values) are passed as a 2x1
		// array with the points.
		median[0][0] = Stats.median2(sched, 0);
		median[1][0] = Stats.median2(sched, 1);
		// create a schedule series from the data
		populateScheduleSeries(sched, median);
	}
	
	// the slider is 1-based, the FFT planes are 0-based
	public void changeFFTChart(int plane) {
		// Slider value 1 selects FFT plane 0, and the slider's maximum value max selects plane max
		// - 1.
		FFTContourChart.updateData(plane -1);
	}
}
