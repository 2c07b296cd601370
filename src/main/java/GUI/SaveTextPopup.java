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
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import utilities.GuiUtils;

/**
 * Popup that shows a text and lets the user save it to a file
 *
 */
@SuppressWarnings("serial")
public class SaveTextPopup extends javax.swing.JFrame {
	private String text;
	private String title;
	private SchedulerModel model;
	protected JTextArea textBox;
	protected StatusBar statusLabel = new StatusBar ( );
    JFrame frame;

	/**
	 * Constructor, creates a popup window that has the contents of the text file
	 * @param s text to show in the popup
	 * @param t the title of the popup
	 * @param m the model to use
	 */
	public SaveTextPopup(SchedulerModel m, String s, String t){
		super(t);
		this.model = m;
		this.title = t;
		this.text = s;

		// Set up the menu bar 
		JMenu file = new JMenu ("File"); 
		JMenuItem save = new JMenuItem ("Save...");
		JMenuItem close = new JMenuItem("Close");
		JMenuBar menu = new JMenuBar();
		

		// Start building the GUI.... 
		super.setSize ( 500, 590 ); 
		super.setLocation ( 350, 350 ); 
		super.setResizable(true);
		// Disposing closes only this popup; the other windows of the program stay open.
		super.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		close.addActionListener(new GuiUtils.CloseFrameListener(this));
		save.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// The dialog starts in the model's working directory. After a save, the working
				// directory becomes the file's folder, so the next dialog using this model opens
				// there.
				File file = GuiUtils.showSaveDialog(model.getWorkingDir());
				if (file != null) {
					// This saves the text area's current contents, including any edits the user
					// made, not the text passed to the constructor.
					GuiUtils.printToFile(textBox.getText(), file.getAbsolutePath ());
					model.setWorkingDir(file.getParentFile().getAbsolutePath());
					statusLabel.setText("Saved " +file.getName());
				}
			}
		});

		textBox = new JTextArea();
		textBox.setText(text);
		textBox.setFont(new java.awt.Font("Courier New",java.awt.Font.PLAIN,14));
		// Moves the caret back to the start so the scroll pane opens at the top of the text.
		textBox.setCaretPosition(0);

		GridBagConstraints c = new GridBagConstraints( );
		c.fill = GridBagConstraints.BOTH;

		file.add (save);
		file.add(close);
		menu.add(file);
		super.setJMenuBar(menu);
		JScrollPane scrollPane = new JScrollPane(textBox);
		scrollPane.setPreferredSize(new Dimension(500,500)); 
		super.add ( scrollPane, BorderLayout.CENTER ); 
		super.add ( statusLabel, BorderLayout.SOUTH ); 
		// The window is shown only after every component is added. Callers that resize it
		// afterwards change a window that is already visible.
		super.setVisible(true);
	}
	
	
	/**
	 * Constructor, opens a popup showing the lines of the given Vector
	 * @param m model to use
	 * @param s vector to transform to string
	 * @param t Title for popup
	 */
	public SaveTextPopup(SchedulerModel m, Vector<String> s, String t){
		// The window opens empty and the lines are filled in afterwards.
		this(m, "", t);
		setTextArea(s);
	}
	

	
	/**
	 * Sets the text in the text area to the given Vector
	 * @param s text to set
	 */
	public void setTextArea(Vector<String> s) {
		String content = "";
		// Every line gets a trailing newline, so ["a","b"] becomes "a\nb\n". An empty vector gives
		// an empty text.
		for (String line : s) content += line + "\n";
		this.textBox.setText(content);
		this.textBox.setCaretPosition(0);
	}
	
	/**
	 * Sets the text in the text area to the given String
	 * @param s text to set
	 */
	public void setTextArea(String s) {
		this.textBox.setText(s);
		this.textBox.setCaretPosition(0);
	}
	
	/**
	 * Sets the text in the text area to the given Vector
	 * @param s text to set
	 */
	public void setTextAreaDouble(Vector<Double> s) {
		String content = "";
		// Each value is written in Double's string form, so 2.5 becomes "2.5\n".
		for (Double line : s) content += line + "\n";
		this.textBox.setText(content);
		
	}
	
	/**
	 * Returns the text in the textarea as a Vector
	 * @return text in the textarea
	 */
	@SuppressWarnings("unused")
	private Vector<String> getTextArea() {
		String content = this.textBox.getText();
		String line = null;
		Vector<String> ret = new Vector<String>();
		BufferedReader reader = new BufferedReader(new StringReader(content));
		try {
			while (( line = reader.readLine()) != null) {
				// Blank lines are dropped, so "a\n\nb" yields [a, b]. Empty strings set through
				// setTextArea do not come back.
				if (line.length() > 0) ret.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Class to display status messages
	 *
	 */
	@SuppressWarnings("serial")
	private class StatusBar extends JLabel {
		
		/** Creates a new instance of StatusBar */
		public StatusBar ( ) {
			
			// Set the status bar's default size.
			super.setPreferredSize(new Dimension ( 100,16));
			// The height is fixed at 16 pixels. In the BorderLayout south slot the width is
			// stretched to fit the window.
			super.setMaximumSize(new Dimension(100,16));
		}
		
		/**
		 * Loads the specified message into the status bar
		 * @param message message to show
		 */
		public void setMessage (String message ) {
			setText ( " "+message);        
		}      
	}
}
