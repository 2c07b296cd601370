/*
 * Builds the base window for viewing a computed sample schedule: a File menu that saves the
 * schedule in several formats, a Data menu that opens FFT and peak views, and a Statistics tab
 * filled from the model. Subclasses then call create2DScatter before populateScheduleSeries, add
 * their own tabs, put tabbedPane into the frame and make it visible, because this constructor does
 * neither. The schedule is read from the model once, at construction. The model's working
 * directory is shared by every save action.
 */
package GUI;

import dravaRa.PeakPicker;
import dravaRa.SGT_Chart;
import dravaRa.ScheduleTool;
import dravaRa.SchedulerModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import utilities.CommandLineCreator;
import utilities.GuiUtils;
import utilities.PSFScript;

/** Class that populates a popup with the schedule
 *
 *
 */
@SuppressWarnings("serial")
public class SchedulePopup extends javax.swing.JFrame{
	
	/**
	 * Null until create2DScatter creates it, so populateScheduleSeries must not run before that.
	 */
	protected XYSeries dataSeries;
	protected XYSeries medianSeries;
	protected XYSeries realSeries;
	protected XYSeries fftSeries;
	protected SchedulerModel model;
	protected SchedulerModel.Schedule schedule; 
	protected ChartPanel chartPanel;
	protected JTabbedPane tabbedPane = new JTabbedPane();
	protected JFreeChart chart = null;
	protected JTextArea schedArea;
	/**
	 * Set only by SchedulePopup2D; updateCLevels and change2DFFTChart need it to be non-null.
	 */
	protected SGT_Chart FFTContourChart = null;
	protected JLabel t3selection;
	protected JLabel t3fftselection;
	protected JTextField levelField;
	protected JScrollPane schedulePane;

	/**
	 * Base class for popup that shows the schedule
	 * @param m SchedulerModel to use
	 */
	public SchedulePopup(SchedulerModel m) {
		super("Sample Schedule");
		this.model = m;
		// Cached here, so the save actions write the schedule as it was when the window opened.
		this.schedule = model.getSchedule();	


		// Window size, position and close behaviour
		setSize ( 800, 630 );
		// setSize runs first because the start location is computed from the window size.
		setLocation(GuiUtils.getStartLocation(this.getSize( )));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);



		// Menus 
		JMenuBar menu = new JMenuBar();
		JMenu file = new JMenu ("File");   
		JMenu data = new JMenu("Data");
		JMenuItem save = new JMenuItem ("Save VARIAN...");
		JMenuItem saveBruker = new JMenuItem ("Save BRUKER...");
		JMenuItem psfRnmrtk = new JMenuItem("Save PSF RNMRTK Script...");
		JMenuItem fftFile = new JMenuItem("Save FFT result...");
		JMenuItem peaksFile = new JMenuItem("Save peaks...");
		JMenuItem commandLine = new JMenuItem("See command line...");
		JMenuItem print = new JMenuItem("Print..");
		JMenuItem version = new JMenuItem("Version");
		JMenuItem close = new JMenuItem("Close");
		JMenuItem fftData = new JMenuItem("FFT data");
		JMenuItem peaks = new JMenuItem("Peaks");

		save.setAccelerator(KeyStroke.getKeyStroke('S',InputEvent.CTRL_MASK,false));
		saveBruker.setAccelerator(KeyStroke.getKeyStroke('B',InputEvent.CTRL_MASK,false));

		// Add actions 
		save.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// A null file means the user cancelled, and nothing is written.
				File file = GuiUtils.showSaveDialog(model.getWorkingDir());
				if (file != null) {
					// The working directory is updated before either write, so the default Varian
					// file lands in the same directory as the chosen file.
					model.setWorkingDir(file.getParentFile().getAbsolutePath());
					GuiUtils.printToFile(schedule.toString ( ), file.getAbsolutePath ( ));
					// A second file, with the model's default Varian name, is always written next
					// to the user's file.
					GuiUtils.printToFile(schedule.toDefVarianString(), model.getWorkingDir() + "/" + model.getDefaultVarianName());

					// The saved name is what the PSF RNMRTK script action later reads through
					// getLastFileName.
					model.setLastFileName(file.getName());
					System.out.println(file.getName());
				}
			}
		});

		saveBruker.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				File file = GuiUtils.showSaveDialog(model.getWorkingDir());
				if (file != null) {
					GuiUtils.printToFile(schedule.toBrukerString(), file.getAbsolutePath ());
					model.setWorkingDir(file.getParentFile().getAbsolutePath());
					model.setLastFileName(file.getName());
				}
			}
		});


		fftFile.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				File file = GuiUtils.showSaveDialog(model.getWorkingDir());
				if (file != null) {
					GuiUtils.printToFile(model.getSchedule().getFFTObject().getFFTDataString(1, -1), file.getAbsolutePath ());
					model.setWorkingDir(file.getParentFile().getAbsolutePath());
				}
			}
		});

		psfRnmrtk.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// Uses the name from the most recent Varian or Bruker save.
				PSFScript psf= new PSFScript(model, model.getLastFileName());
				new SaveTextPopup(model, psf.getScript(), "PSF RNMRTK Script");
			}
		});

		fftData.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
					new FFTDataPopup(model, "", "FFT Data");					
				}
			
		});
		peaks.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// pick must run before getPeaks; peaksFile follows the same order.
				PeakPicker picker = new PeakPicker(model);
				picker.pick();
					new SaveTextPopup(model, picker.getPeaks(), "Peaks");					
				}
			
		});
		peaksFile.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				File file = GuiUtils.showSaveDialog(model.getWorkingDir());
				if (file != null) {
					PeakPicker picker = new PeakPicker(model);
					picker.pick();
					GuiUtils.printToFile(picker.getPeaks(), file.getAbsolutePath ());
					model.setWorkingDir(file.getParentFile().getAbsolutePath());
				}
			}
		});

		commandLine.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				CommandLineCreator clc = new CommandLineCreator(model);
				SaveTextPopup s = new SaveTextPopup(model, clc.getCommandLine(), "Command Line Parameters");
				// The SaveTextPopup is already shown at its own default size, so this call resizes
				// the visible window.
				s.setSize(700,200);
			}
		});


		version.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				SaveTextPopup s = new SaveTextPopup(model, ScheduleTool.getVersion(), "Version");
				s.setSize(400,200);
			}
		});

		print.setAccelerator(KeyStroke.getKeyStroke('P',InputEvent.CTRL_MASK,false));
		print.addActionListener (new GuiUtils.PrintUIWindow (this));
		close.setAccelerator(KeyStroke.getKeyStroke('Q',InputEvent.CTRL_MASK,false));
		close.addActionListener(new GuiUtils.CloseFrameListener(this));

		menu.add (file);
		menu.add(data);
		file.add ( save );   
		file.add(saveBruker);
		file.add(psfRnmrtk);
		file.add(fftFile);
		file.add(peaksFile);
		file.add(commandLine);
		file.add ( print );   
		file.add(version);
		file.add(close);
		data.add(fftData);
		data.add(peaks);
		setJMenuBar ( menu );


		// The stats text popup
		schedArea = new JTextArea();
		schedArea.setText(model.getStatistics().getSummary());
		schedArea.setEditable(false);
		schedArea.setFont(new java.awt.Font("Courier New",java.awt.Font.PLAIN,11));
		// Moving the caret to 0 scrolls the pane to the top of the summary.
		schedArea.setCaretPosition(0);
		schedulePane = new JScrollPane(schedArea);

		JPanel stats = new JPanel();
		stats.add(schedulePane);
		// Inserted at index 0, so the subclasses' Schedule and FFT tabs follow at indexes 1 and 2.
		tabbedPane.insertTab("Statistics", null, stats, "Statistics for the current calculation", 0);
	}



	//////////////// SCATTER FUNCTIONS /////////////////////////////////////////
	/**
	 * Fills the schedule series with the sampled points and the median
	 * @param data the needed sample data
	 * @param median the calculated median
	 */
	protected void populateScheduleSeries(double[][] data, double[][] median) {
		// Notification is off while the series are refilled, so listeners are not fired for every
		// point, and it is turned back on after the last add.
		dataSeries.setNotify(false);
		medianSeries.setNotify(false);
		dataSeries.clear();
		medianSeries.clear();
		// The loop stops at the first 0.0 in row 0, so later points are dropped: with data[0] =
		// {3, 5, 0, 7} only two points are added.
		for (int i = 0; i<data[0].length && data[0][i] != 0.0; i++) {
			// Row 1 becomes x and row 0 becomes y, both truncated to int, so 2.9 plots as 2.
			dataSeries.add(new Integer((int)data[1][i]), new Integer((int)data[0][i]));
		}

		//Only one median values
		medianSeries.add(median[1][0], median[0][0]);
		dataSeries.setNotify(true);
		medianSeries.setNotify(true);
	}	


	/**
	 * Creates the Points and Median series the other methods fill, and returns a scatter chart in
	 * horizontal orientation with domain label t2 and range label t1.
	 */
	protected JFreeChart create2DScatter() {
		// Data
		dataSeries = new XYSeries("Points");
		medianSeries = new XYSeries("Median");
		medianSeries.setDescription("Median");

		XYSeriesCollection collection = new XYSeriesCollection();
		// The median series is added to the collection before the data series.
		collection.addSeries(medianSeries);
		collection.addSeries(dataSeries);

		JFreeChart scatterChart = ChartFactory.createScatterPlot("Schedule", "t2", 
				"t1", collection, PlotOrientation.HORIZONTAL, false,false,false);
		NumberAxis rangeAxis = ((NumberAxis) scatterChart.getXYPlot().getRangeAxis()); 
		NumberAxis domainAxis = ((NumberAxis) scatterChart.getXYPlot().getDomainAxis()); 

		if(model.getNDim() >1 ){
			// Each axis runs from 0 to maxIndex times oversampling for its dimension, so a max
			// index of 64 with oversampling 2 gives 0 to 128; range uses dimension 0 and domain
			// dimension 1.
			rangeAxis.setRange(0.0, model.getDimensions().get(0).getMaxIndex()* 
					model.getDimensions().get(0).getOversampling()); 
			domainAxis.setRange(0.0, model.getDimensions().get(1).getMaxIndex() * 
					model.getDimensions().get(1).getOversampling());
		}else{
			// With one dimension no axis range is set, and the domain label is cleared.
			domainAxis.setLabel("");
		}


		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		return scatterChart;
	}

	/**
	 * Redraws the contour levels, starting from the typed value.
	 */
	protected void updateCLevels (String start){
		try {
			Double.parseDouble(start);
		}
		catch (Exception e) {
			// Any text that does not parse as a double, such as "abc" or null, falls back to 1.0,
			// so the parse below cannot throw.
			start = "1.0";
		}
		// 1.4 and 12 are passed unchanged on every call; only the start level varies.
		FFTContourChart.updateCLevels(Double.parseDouble(start), 1.4, 12);
	}
	public void change2DFFTChart(String dataType) {
		FFTContourChart.updateData(dataType);
	}
}
