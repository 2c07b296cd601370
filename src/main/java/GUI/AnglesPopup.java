/*
 * Opens a small window for editing radial angles as plain text, one value per line, backed by the
 * given SchedulerModel. The text area starts with the model's angles, or with five default values
 * when the model has none. Load copies the lines of a file picked in a dialog into the text area.
 * Save hands the non-empty lines to the model and reports the outcome in the status bar at the
 * bottom. Nothing reaches the model until Save is chosen.
 */
package GUI;

import dravaRa.SchedulerModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import utilities.GuiUtils;

public class AnglesPopup
{
	SchedulerModel model;
	JTextArea anglesTextBox;
	StatusBar statusLabel = new StatusBar();
	
	public AnglesPopup(SchedulerModel m)
	{
		
		//GUI
		model = m;
		
		JFrame frame = new JFrame("Radial Angles"); 
		JMenu file = new JMenu("File");
		JMenuItem load = new JMenuItem("Load from file ...");
		JMenuItem save = new JMenuItem("Save");
		JMenuItem close = new JMenuItem("Close");
		JMenuBar menu = new JMenuBar();
		
		frame.setSize(200, 360);
		frame.setLocation(350, 350);
		frame.setResizable(false);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		close.addActionListener(new GuiUtils.CloseFrameListener(frame));
		load.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Vector<String> lines = null;
				// The open dialog starts in the model's working directory. A cancelled dialog
				// gives a null file, so nothing is read and the text area and status are left
				// unchanged.
				File file = GuiUtils.showOpenDialog(model.getWorkingDir());
				if (file != null)
				{
					lines = GuiUtils.readFile(file.getAbsolutePath());
				}
				if (lines != null)
				{
					setTextArea(lines);
					statusLabel.setText("Loaded");
					System.out.print(lines);
				}
			}
		});
		save.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The model parses the lines itself. A null result means it accepted them; any
				// other result is shown after the parsing error text.
				String nline = model.setRadialAngles(getTextArea());
				if (nline == null)
					statusLabel.setText("Angles updated");
				else
					statusLabel.setText("Parsing error on line "+nline);
			}
		});
				
		//displays the text area
		anglesTextBox = new JTextArea();
		// With no angles in the model yet, the box shows 15 to 75 in steps of 15 as editable
		// defaults, which are not stored until Save.
		if (model.getRadialAngles() == null)
			anglesTextBox.setText("15\n30\n45\n60\n75");
		else 
			setTextAreaDouble(model.getRadialAngles());
		
		//Layout
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.BOTH;
		
		//construct
		file.add(load);
		file.add(save);
		file.add(close);
		menu.add(file);
		frame.setJMenuBar(menu);
		
		JScrollPane scrollPane = new JScrollPane(anglesTextBox);
		scrollPane.setPreferredSize(new Dimension(100, 300));
		
		frame.add(scrollPane, BorderLayout.NORTH);
		frame.add(statusLabel, BorderLayout.SOUTH);
		
		frame.setVisible(true);
	}
	
	// Description: this method takes a Vector<String> and adds strings to
	// the text area
	public void setTextArea(Vector<String> s)
	{
		// Each line is followed by a newline, so 15 and 30 become the text 15, newline, 30,
		// newline. The empty last line this leaves is dropped again by getTextArea.
		String angles = "";
		
		Iterator<String> iter = s.iterator();
		while (iter.hasNext())
		{
			String line = iter.next();
			angles += line+"\n";
		}
		anglesTextBox.setText(angles);
	}

	// Description: this method takes a Vector<Double> and adds strings to
	// the text area
	public void setTextAreaDouble(Vector<Double> s)
	{
		String angles = "";

		Iterator<Double> iter = s.iterator();
		while (iter.hasNext())
		{
			Double line = iter.next();
			// String concatenation formats each Double with Double.toString, so a stored 15
			// appears as 15.0.
			angles += line+"\n";
		}
		anglesTextBox.setText(angles);
	}
	
	// Description: this method returns the non-empty lines of the text area
	private Vector<String> getTextArea()
	{
		String angles = anglesTextBox.getText();
		String str = null;
		Vector<String> ret = new Vector<String>();
		
		BufferedReader reader = new BufferedReader(new StringReader(angles));
		try
		{
			while ((str = reader.readLine()) != null)
			{
				
					// Blank lines, including the one left after a final newline, are skipped so
					// they never reach the model.
					if (str.length() > 0)
					ret.add(str);
					
			}
		}catch (IOException e)
		{
			e.printStackTrace();
		}
		return (ret);
	}

	/**
	 * Label for status messages, fixed at 16 pixels high. setMessage prefixes a space, while the
	 * listeners above call setText directly.
	 */
	public class StatusBar extends JLabel
	{
		public StatusBar()
		{
			super();
			super.setPreferredSize(new Dimension(100,16));
			super.setMaximumSize(new Dimension(100, 16));
		}
		public void setMessage(String message)
		{
			setText(" "+message);
		}
	}
}
