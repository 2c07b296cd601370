/*
 * Builds the two-dimensional schedule window: a scatter of sampled points with the median, and a
 * contour chart of the schedule's FFT whose starting contour level the user types in.
 */
package GUI;

import dravaRa.SGT_Chart;
import dravaRa.SchedulerModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;

public class SchedulePopup2D extends SchedulePopup {
	
	
	public SchedulePopup2D(SchedulerModel m) {
		super(m);
		// Holds one value per dimension; with NDim of 2, rows 0 and 1 each get one median.
		double[][] median = new double[2][1];
		for (int i = 0; i<model.getNDim();i++) { median[i][0] = model.getMedian()[i];}
		chart = create2DScatter();
		populateScheduleSeries(schedule.toDoubleArray(), median);
		chartPanel = new ChartPanel(chart);
		tabbedPane.addTab("Schedule", null, chartPanel, "See the schedule");
		
		// Creates FFTContourChart, which must exist before any updateCLevels call below.
		JPanel p = create2DFFTChart();
		JPanel contourParamsPanel = new JPanel();

		levelField = new JTextField("0.5");
		levelField.setColumns(3);
		
		levelField.addKeyListener(new KeyListener () {
			public void keyPressed(KeyEvent e){				
				// Pressing Enter redraws the contours just as the button does.
				if(e.getKeyCode() == KeyEvent.VK_ENTER) updateCLevels(levelField.getText());
			}
			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
		});
		
		JLabel contourLabel = new JLabel("Contour start level");
		JButton levelButton = new JButton("Draw contours");
		levelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateCLevels(levelField.getText());
				
			}
		});
		
		contourParamsPanel.add(contourLabel);
		contourParamsPanel.add(levelField);
		contourParamsPanel.add(levelButton);
		
		

		JPanel wrapper = new JPanel();
		wrapper.add(contourParamsPanel, BorderLayout.LINE_END);
		p.add(wrapper, BorderLayout.NORTH);
		tabbedPane.addTab("FFT", null, p, "The FFT of the schedule");
		
		// Index 1 is the Schedule tab, since Statistics sits at 0 and FFT at 2.
		tabbedPane.setSelectedIndex(1);
		add(tabbedPane, BorderLayout.NORTH);
		// Draws the first contours from the default 0.5 so the FFT tab is not empty when the
		// window opens.
		updateCLevels(levelField.getText());
		
		setSize(700,600);
		setVisible(true);
	}

	/**
	 * Creates the 2D FFT contour chart of the schedule
	 * @return panel holding the FFT contour chart
	 */
	private JPanel create2DFFTChart() {	
		FFTContourChart = new SGT_Chart((Vector) schedule.getFFT(), model);
		return FFTContourChart.getGraph();
	}

}
