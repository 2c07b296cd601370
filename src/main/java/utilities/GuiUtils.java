package utilities;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Static helpers for file I/O, dialogs, printing and number formatting.
 */
public class GuiUtils {

	/** Convenience abstract class to avoid having to implement actionPerformed
	 * */
	public abstract static class SimpleAction extends AbstractAction {


		public SimpleAction(String s) {
			super(s);
		}

		public abstract void run();

		public void actionPerformed(ActionEvent e) {
			run();
		}
	}

	/**
	 * Returns 0..254 and echoes it to stdout. A new Random is made on each call.
	 */
	public static int getRandom() {
		Random r = new Random();
		int ret = r.nextInt(255);
		System.out.println(ret);
		return ret;
	}

	/**Saves string to file. No fancy processing.**/
	public static void printToFile(String data, String fileName) {

		// Overwrites any existing file. Errors are only printed, so callers cannot tell whether
		// the write succeeded.
		try{
			FileOutputStream out = new FileOutputStream(fileName);
			PrintStream p = new PrintStream(out);
			p.print(data);
			p.close();
			System.out.println("File saved to "+fileName);

		}catch (Exception e){
			System.err.println("Error writing to file " + fileName);
			e.printStackTrace();
		}
	}

	/**Saves line - element from Vector<String> to file
	 * adds newline at the end of each line
	 * */
	public static void printToFile(Vector<String> data, String fileName) {
		// Every element, the last included, is followed by "\n".
		String sdata = new String();
		for(String s : data)
			sdata += s + "\n";

		try{
			FileOutputStream out = new FileOutputStream(fileName);
			PrintStream p = new PrintStream(out);
			p.print(sdata);
			p.close();
			System.out.println("File saved to "+fileName);

		}catch (Exception e){
			System.err.println("Error writing to file " + fileName);
			e.printStackTrace();
		}
	}

	/**Reads file, each line of file is put in String
	 * @return Vector<String> of read file lines*/
	public static Vector<String> readFile(String fileName) {
		Vector<String> res = new Vector<String>();

		// Reads with the platform default charset. On error the lines read so far are returned,
		// possibly none, never null.
		try {
			FileInputStream in = new FileInputStream(fileName);
			DataInputStream datain = new DataInputStream(in);
			BufferedReader br = new BufferedReader(new InputStreamReader(datain));
			String strLine;
			/* Read file line by line, put to Vector. */
			while ((strLine = br.readLine()) != null)
			{
				res.add(strLine);
			}
			datain.close();

			in.close();
		} catch(Exception e) {
			System.err.println("Error reading file");
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Adds save dialog
	 * @return selected file
	 */
	public static File showSaveDialog(String workDir) {
		final JFileChooser chooser = new JFileChooser();
		File selectFile = null;

		// Set up save dialog
		chooser.setCurrentDirectory(new File(workDir));

		// Null means the user cancelled or the dialog failed.
		if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			selectFile = chooser.getSelectedFile();
		} else {
			selectFile = null;
		}

		return selectFile;
	}

	public static File showOpenDialog(String workDir) {
		final JFileChooser chooser = new JFileChooser();
		File selectFile = null;

		// Set up open dialog
		chooser.setCurrentDirectory(new File(workDir));

		// Null means the user cancelled or the dialog failed.
		if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			selectFile = chooser.getSelectedFile();
		} else {
			selectFile = null;
		}

		return selectFile;
	}

	public static class PrintUIWindow implements Printable, ActionListener{

		JFrame frameToPrint;

		public int print(Graphics g, PageFormat pf, int page) throws
		PrinterException {

			if (page > 0) { /* We have only one page, and 'page' is zero-based */
				return NO_SUCH_PAGE;
			}

			/* User (0,0) is typically outside the imageable area, so we must
			 * translate by the X and Y values in the PageFormat to avoid clipping
			 */
			Graphics2D g2d = (Graphics2D)g;
			g2d.translate(pf.getImageableX(), pf.getImageableY());

			/* Now print the window and its visible contents */
			frameToPrint.printAll(g);

			/* tell the caller that this page is part of the printed document */
			return PAGE_EXISTS;
		}

		/**
		 * Prints only if the user confirms the printer dialog; print failures are only logged.
		 */
		public void actionPerformed(ActionEvent e) {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(this);
			boolean ok = job.printDialog();
			if (ok) {
				try {
					job.print();
				} catch (PrinterException ex) {
					/* The job did not successfully complete */
					ex.printStackTrace();
				}
			}
		}

		public PrintUIWindow(JFrame f) {
			frameToPrint = f;
		}
	}

	public static class CloseFrameListener implements ActionListener {

		private JFrame frameToClose;

		public void actionPerformed(ActionEvent e) {
			frameToClose.dispose();
		}

		public CloseFrameListener(JFrame f) {
			frameToClose = f;
		}
	}

	/**
	 * Rounds by formatting then parsing back, e.g. 3.14159 with "0.00" gives 3.14. If the text
	 * does not parse (e.g. a locale using a decimal comma), d is returned unchanged.
	 */
	public static double changeFormat(double d, String format) {
		DecimalFormat df2 = new DecimalFormat(format);
		String s = "";
		try {
			s = df2.format(d);
			return new Double(s).doubleValue();
		} catch (Exception e) {
			return d;
		}
	}

	public static double sq(double val) {
		return Math.pow(val, 2);
	}

	/**Returns location that centres a window of given size on screen.*/
	public static Point getStartLocation(Dimension windowSize) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnsize = toolkit.getScreenSize();
		// Screen 1920 wide, window 800 wide gives x = 560.
		int x = (int) (scrnsize.getWidth()/2 - windowSize.getWidth()/2);
		int y = (int) (scrnsize.getHeight()/2 - windowSize.getHeight()/2);

		// A window larger than the screen is clamped to 0 so its top-left corner stays visible.
		if (x <= 0)
			x = 0;

		if (y <= 0)
			y = 0;

		return new Point(x, y);
	}

}
