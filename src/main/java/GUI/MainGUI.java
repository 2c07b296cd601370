/*
 * Builds and runs the main window of the scheduler: system parameter fields, one column of fields
 * per dimension, a total points field, and buttons to create or abort a schedule, compute
 * defaults, edit radial angles and open help. Each FieldPanel wraps one FormField of the model and
 * writes the entered value back to it, then refreshes every panel so dependent fields follow.
 * Create runs the model on its own thread, while setProgress and scheduleReady update the bar and
 * finally open the 1D, 2D or 3D schedule window. Changing the number of dimensions disposes the
 * window and builds a new one with a matching number of columns.
 */
package GUI;

import dravaRa.Dimension;
import dravaRa.SGT_Chart;
import dravaRa.SchedulerModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jfree.chart.JFreeChart;

import utilities.BrowserOpener;
import utilities.FormField;
import utilities.GuiUtils;

public class MainGUI implements ActionListener{ 
	static final boolean shouldFill = true;
	static final boolean shouldWeightX = true;
	static final boolean RIGHT_TO_LEFT = false;
	public SchedulerModel model;
	private Container p;
	Color defaultColor;
	FormField modelField;
	JButton button;
	JLabel label;
	JTextField entryField;
	JTextArea description = new JTextArea();
	JFrame frame;
	JFreeChart chart = null;
	SGT_Chart FFTContourChart = null;
	private JProgressBar progressBar;
	/**
	 * Thread running the current schedule, or null when none is running. Create starts a thread
	 * only when it is null, and Abort and scheduleReady set it back to null.
	 */
	Thread t;
	JLabel loadingIcon;
	
	//toolbar buttons
	JButton createButton = new JButton("Create Schedule");
	JButton abortButton = new JButton("Abort");
	JButton refactorButton = new JButton("Compute Defaults");
	JButton helpButton = new JButton("Help");
	JButton anglesButton = new JButton("Radial Angles");
	
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
	
		if (e.getSource() == abortButton)
		{
			abortButton.setVisible(false);
			progressBar.setVisible(false);
			System.out.println("Abort pressed");
			// Interrupting only signals the thread. Clearing t at once lets Create start a new run
			// even if the old thread is still finishing.
			if (t != null)
			{
				if (t.isAlive()) 
					t.interrupt();
				t = null;
			}
			createButton.setVisible(true);
		}
		else if (source == createButton)
		{
			if (t == null)
			{
				createButton.setVisible(false);
				progressBar.setVisible(true);
				abortButton.setVisible(true);
				setProgress("Starting... ",0);
				// The model itself is the Runnable, so the schedule is computed off the event
				// dispatch thread.
				t = new Thread(model);
				t.start();
			}
		}
		else if (source == refactorButton)
		{
			// The model is asked to recompute with an empty argument, then refreshAll copies its
			// new values into every field panel.
			model.refactor("");
			refreshAll();
		}
		else if (source == helpButton)
		{
			BrowserOpener.openURL("http://scheduler-docs.example/nmr/sample%5Fscheduler/");
		}
		else if (source == anglesButton)
		{
			// Each press opens a separate popup that edits the same model.
			new AnglesPopup(model);
		}
	}//end actionPerformed method

	public void scheduleReady()
	{
		// Opens the result window, then restores the buttons and clears t so another schedule can
		// be created.
		showSchedulePopup();
		abortButton.setVisible(false);
		progressBar.setVisible(false);
		createButton.setVisible(true);
		t = null;
	}
	
	//called by the scheduling thread to report progress
	public void setProgress(String s, int p)
	{
		// The bar was built with range 0 to 100, so p is a percentage, and s is painted on the bar
		// as text.
		progressBar.setValue(p);
		progressBar.setString(s);
	}
	
	//adds components to main Pane
	//called from createAndShowGUI()
	public void addComponentsToPane(Container pane) 
	{ 
		// Column 0 holds row labels and dimension k sits in column k+1. A row spanning all of them
		// therefore needs width getNDim()+1; for 2 dimensions that is 3 columns.
		pane.setLayout(new GridBagLayout());
	
		GridBagConstraints c = new GridBagConstraints();
		if (shouldFill)	c.fill = GridBagConstraints.BOTH;
		
		c.insets = new Insets(5, 15, 5, 15);
		c.weightx = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		// Fields are placed in the order the model returns them. Only the dimensions field and
		// Seed advance gridy, so the dimensions field fills row 0 alone and Molecular Weight,
		// Field Strength and Seed share row 1.
		c.gridy = 0;
		// System Parameters and their titles
		for (FormField field : ( model.getFields())) 
		{
			//if field is number of dimensions, it gets its own line, appearing constant at (0,0)
			if (field.getName().equals("Number of Non-Uniform Dimensions")) 
			{
				c.fill = GridBagConstraints.NONE;
				c.gridx = 0;
				c.gridwidth = model.getNDim() + 1;
				pane.add(new FieldPanel(field), c);
				c.insets = new Insets(5, 15, 5, 15);
				c.gridy++;
			}
			if (field.getName().equals("Molecular Weight")) 
			{
				c.fill = GridBagConstraints.NONE;
				c.gridx = 0 ;
				// Molecular Weight spans half the columns, rounded down: (2+1)/2 = 1 column with 2
				// dimensions, (3+1)/2 = 2 with 3.
				c.gridwidth = (model.getNDim() + 1) / 2;
				c.insets = new Insets(5, 15, 5, 15);
				pane.add(new FieldPanel(field), c);
			}
			if (field.getName().equals("Field Strength"))
			{
				c.fill = GridBagConstraints.NONE;
				// Right after Molecular Weight: column 1, or column 2 with 3 dimensions.
				c.gridx = (model.getNDim() + 1) / 2;
				c.gridwidth = 1;
				pane.add(new FieldPanel(field), c);
				c.insets = new Insets(5, 15, 5, 15);
			}
			if (field.getName().equals("Seed")) 
			{
				// Seed goes right after Field Strength: column 2 with 2 dimensions, column 3 with
				// 3. Advancing gridy afterwards ends the system parameter row.
				c.gridx = (model.getNDim() + 1) / 2 + 1;
				pane.add(new FieldPanel(field), c);
				c.gridwidth = (model.getNDim() + 1) / 2 + 1;
				c.fill = GridBagConstraints.BOTH; 
				c.insets = new Insets(5, 15, 5, 15);
				c.gridy++;
				c.gridwidth = 1;
			}
		}
		
		//list of dimension objects in the model
		Vector<Dimension> dims = model.getDimensions(); 
		int j = 0;
		//one column of fields per dimension
		for (Dimension dim: dims) 
		{
			// Every dimension column restarts at row 2, just under the two system parameter rows,
			// so matching fields of different dimensions line up.
			c.gridy = 2;
			for (FormField field: (dim.getFields())) 
			{
				// The actual maximum increment and actual sweep width fields get no control here.
				if (field.getShortName() != "Actual Max. Incr." && field.getShortName() != "Actual Sweep Width" ) 
				{
					
					// Every column skips a row before Maximum Increment so the rows stay aligned.
					// In that row, the first column's pass places the Compute Defaults button
					// across all columns.
					if (field.getShortName() == "Maximum Increment") 
					{
						if (j == 0) 
						{
							c.fill = GridBagConstraints.NONE;
							c.gridwidth = model.getNDim() + 1;
							c.gridx = 0;
							pane.add(refactorButton, c);
							c.gridwidth = 1 ; //set back to 1
							c.fill = GridBagConstraints.BOTH;
						}
						c.gridy++;
					}
					// A T-number heading for the dimension takes one row in each column. The first
					// column sets gridx to 1 because gridx was left where the Seed field was
					// placed.
					if (field.getShortName() == "Nucleus") 
					{
						c.fill = GridBagConstraints.NONE;
						if  (j == 0)
						{
							c.gridx = 1;
							pane.add(new Label("T"+dim.getNDim()), c);
						}
						else 
							pane.add(new Label("T"+dim.getNDim()), c);
						c.gridy++;
						c.fill = GridBagConstraints.BOTH;
					}
					// Only the first dimension's pass writes short-name labels into column 0.
					// Later columns reuse those rows, so every dimension must list its fields in
					// the same order.
					if (j == 0) 
					{
						c.gridx = 0;
						c.insets = new Insets(5, 15, 5, 0);
						pane.add(new JLabel(field.getShortName()), c);
						c.gridx = 1;
						c.insets = new Insets(5, 15, 5, 15);
					}
					pane.add(new FieldPanel(field), c);
					c.gridy++;
				}
			}
			// From the second dimension on no labels are repeated, and each dimension moves one
			// column right.
			j = 1;
			c.gridx++;
		}
		c.gridy++;
		
		// total points panel
		for (FormField field : model.getFields()) 
		{
			// Total Points spans all columns on its own row below the dimension columns.
			if (field.getName().equals("Total Points")) 
			{
				c.gridx = 0;
				c.fill = GridBagConstraints.NONE;
				c.gridwidth = model.getNDim() + 1;
				pane.add(new FieldPanel(field), c);
				c.gridy++;
				c.gridwidth = model.getNDim() + 1; 
				c.fill = GridBagConstraints.BOTH;
			}
		}
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 3;
		c.gridy++;
		c.gridx = 0;
		//displays at bottom of window
		pane.add(createButton,c);
		// Create and the progress bar share one cell, and the listeners keep only one of them
		// visible at a time.
		pane.add(progressBar,c);	//shows progress of schedule creation bar
		c.gridx++;
		// The Abort, Radial Angles and Help buttons share a cell, anchored to the east side in one
		// row, so that Abort, shown while a schedule runs, never covers the others.
		c.anchor = GridBagConstraints.EAST;
		JPanel helpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		helpPanel.add(abortButton);	//aborts schedule thread
		helpPanel.add(anglesButton);
		helpPanel.add(helpButton);
		pane.add(helpPanel,c);
	}// end addComponentsToPane
	
	//generates UI (Swing)
	private void createAndShowGUI() {
		// Runs on each rebuild. A fresh progress bar replaces the old one, while the buttons are
		// reused, so their listeners registered once in the constructor still apply.
		abortButton.setVisible(false);
		progressBar = new JProgressBar(0, 100);
		progressBar.setVisible(false);
		progressBar.setStringPainted(true);
		
		// On a rebuild the old window is disposed, so only one main window exists.
		if (frame != null) {
			frame.dispose();
		}

		//Create and set up the window.
		frame = new JFrame("Sample Scheduler for Non-Uniform Sampling");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); 
		defaultColor = frame.getBackground();
		if (model.getNDim() == 1) {
			frame.setSize(750, 690);
		} else {
			// Width grows by 200 per dimension: 750 for 2 dimensions, 950 for 3. One dimension
			// uses 750 rather than the 550 this formula would give.
			frame.setSize(350 + model.getNDim() * 200, 690);
		}
		frame.setLocation(GuiUtils.getStartLocation(frame.getSize()));
		p = frame.getContentPane();
		
		//Set up the content pane.
		addComponentsToPane(p);
		
		//Display the window.
		frame.setVisible(true);
	}
	
	//pops up a new window created by the appropriate class
	private void showSchedulePopup() {
		// Dimension counts other than 1, 2 or 3 open no window and only print an error.
		int ndim = model.getNDim();
		if (ndim == 1) {//1D
			new SchedulePopup1D(model);

		} else if (ndim == 2) {// 2D
			new SchedulePopup2D(model);

		} else if (ndim == 3) {// 3D
			new SchedulePopup3D(model);

		} else {
			System.err.println("Illegal number of dimensions " + ndim);
		}
	}
	
	
	
	//displays help on a text across all the panels
	public void setDescription(String text){
		description.setText(text);
		
	}
	
	public void refreshAll() {
		// Walks only the direct children of the current content pane, where every FieldPanel is
		// added directly. Because p is replaced on every rebuild, panels of a disposed window are
		// not touched.
		for (Component c: p.getComponents()) {
			if (c instanceof FieldPanel) {
				((FieldPanel) c).refresh();
			}
		}
	}
	
	/**
	 * One input tied to a FormField. It builds a combo box, checkbox or text field for the field
	 * and adds an optional name, unit, extra checkbox or text, and info icon. setAction pushes the
	 * control's value to the model, and refresh pulls model state back.
	 */
	public class FieldPanel extends Container
	{
		JLabel label;
		JComponent tf;
		JLabel extra = new JLabel();
		JComponent extra2;
		JLabel infoIcon;
		FormField modelField;
		String validated;
		/**
		 * Called for every panel after any change. It re-derives enabled states that depend on
		 * other fields and copies the model's value back into the control.
		 */
		public void refresh()
		{
			String name = modelField.getName();
			String shortName = modelField.getShortName();
			if (shortName == "Decay Rate") //this should only be true if dwell is displayed
			{
				// Dimension numbers start at 1, so a field of dimension 2 reads index 1. A
				// constant-time dimension locks the decay rate at 0.
				if  ((model.getDimensions().get(modelField.getNDim()-1).isConstantTime())) {
					tf.setEnabled(false);
					modelField.setValueByString("0");
				}
				else {
					tf.setEnabled(true);
				}
				// The Force checkbox state is stored as the field's extra flag.
				if (!((JCheckBox) extra2).isSelected()) //update
					modelField.setExtra(false);
				else
					modelField.setExtra(true);
				
			} else if (name == "Seed") //this should only be true if sysParams is constructed
			{
				// When Random is checked, seed entry is disabled and the seed is stored as 0, with
				// the extra flag set to true.
				if ( (((JCheckBox) extra2).isSelected()))
				{
					tf.setEnabled(false);
					modelField.setExtra(true);
					modelField.setValueByString("0");
				} //checkbox has been set
				else
				{
					tf.setEnabled(true);
					modelField.setExtra(false);
				}
			} else if (shortName == "J-Coupling Value")
			{
				// With no J-coupling on the dimension, the coupling value is locked at 0.0.
				if (model.getDimensions().get(modelField.getNDim()-1).getJCoupling().equals("None"))
				{
					tf.setEnabled(false);
					modelField.setValueByString("0.0");
				}
				else
				{
					tf.setEnabled(true);
				}				
			}
			if (name == "Total Points") 
			{
				// The current value is run through validate again and stored, and the field's
				// extra text is shown beside it.
				modelField.setValueByString(modelField.validate(String.valueOf(modelField.getValue())));
				extra.setText((String) modelField.getExtra());
			}
			//View to model sync issue
			if (tf instanceof JTextComponent) 
			{
				((JTextComponent) tf).setText(modelField.getValue()+"");
			}
			//ToolTip
			if (modelField.getExtra() != null && modelField.getExtra() instanceof String)
			{
				if (infoIcon != null) 
				{
					infoIcon.setToolTipText((String) modelField.getExtra());
				}
			}
			
		}
		GuiUtils.SimpleAction setAction = new GuiUtils.SimpleAction("Set") 
		{
			// Reads the control, validates only text input, stores the result in the model, and
			// refreshes all panels so fields that depend on this one update.
			public void run() 
			{
				// validate the input and pass it to the model
				if (tf instanceof JTextComponent) 
				{
					// The text box is overwritten with the validated text, so the user sees the
					// value the model will hold.
					validated = modelField.validate(((JTextComponent) tf).getText());
					((JTextComponent) tf).setText(validated);
				}
				else if(tf instanceof  JComboBox) 
				{
					validated = (String) ((JComboBox) tf).getSelectedItem();
				}
				else if (tf instanceof  JCheckBox)
				{
					validated = Boolean.toString(((JCheckBox) tf).isSelected());
				}
				modelField.setValueByString(validated);
				// A new dimension count changes the column layout, so the whole window is rebuilt.
				// refreshAll then runs on the new window's panels, since createAndShowGUI replaced
				// p.
				if (modelField.getName() == "Number of Non-Uniform Dimensions") 
				{
					createAndShowGUI();
				}
				refreshAll();
			}
		};		
		public FieldPanel(FormField f)
		{
			super();
			modelField = f; 
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 3.0;
			String name = modelField.getName();
			String shortName = modelField.getShortName();
			label = new JLabel(name);
			infoIcon = new JLabel(createImageIcon("infoGray.jpg",""));
			infoIcon.setSize(5,5);
			infoIcon.setToolTipText("all sorts of stuff");
			extra.setFont(new Font("Times New Roman", Font.PLAIN, 11));
			// These fields choose from fixed options, and the stored value is validated before it
			// is selected.
			if (shortName == "Nucleus" || shortName == "Oversampling" || shortName == "J-Coupling" || shortName=="ndim" || shortName=="field")
			{
				tf = new JComboBox(modelField.getOptions());
				((JComboBox) tf).setSelectedItem(modelField.validate((String) modelField.getValue()));
			}
			else if (shortName == "Constant Time")
			{
				tf = new JCheckBox();
				((JCheckBox) tf).setSelected((boolean) f.getValue());
			}
			else if (shortName == "J-Coupling Value")
			{
				tf = new JTextField(5); //5 columns wide
				((JTextComponent) tf).setText(modelField.getValue()+"");
				// Starts disabled; refresh enables it once the dimension's coupling is not None.
				tf.setEnabled(false);
			}
			else
			{
				tf = new JTextField(5);
				((JTextComponent) tf).setText(modelField.getValue()+"");
			}
			tf.setToolTipText(modelField.getDescription());
			//add (name)
			if (name == "Molecular Weight" || name == "Seed" || name == "Number of Non-Uniform Dimensions" || name=="Total Points" || name == "Field Strength") 
			{
				add(label, c);
			}
			c.insets = new Insets(0,10,0,0);
			add(tf, c);
			if (name == "Total Points") 
			{
				infoIcon.setVisible(false);
				extra.setText(" out of " + model.getTotalPoints()+" ("+model.getPercentPoints()+"%)");
				add(extra, c);
			}
			else if (name == "Seed") 
			{
				extra2 = new JCheckBox();
				// The initial state follows the model's random-seed flag, and a checked Random box
				// disables seed entry.
				if ( (model.isRandomSeed()))
				{
					tf.setEnabled(false); //checkbox has been set
					((JCheckBox) extra2).setSelected(true);
				}
				else
				{
					tf.setEnabled(true);
					((JCheckBox) extra2).setSelected(false);
				}
				((JCheckBox) extra2).setText("Random");
				add(extra2, c);
			}
			if (f.getUnit() != null)
			{
				c.insets = new Insets(0,0,0,0);
				add(new Label(f.getUnit()), c);
			}
			if (shortName == "Decay Rate")//this is dwell
			{
				// Applies the same constant-time rule as refresh when the panel is first built.
				if ((model.getDimensions().get(modelField.getNDim()-1).isConstantTime()) ) {
					tf.setEnabled(false);
					((JTextField) tf).setText("0");
					modelField.setValueByString("0");
				}
				else {
					tf.setEnabled(true);
				}
				// The Force box starts unchecked, and refresh copies its state to the field's
				// extra flag.
				extra2 = new JCheckBox();
				((JCheckBox) extra2).setSelected(false);
				((JCheckBox) extra2).setText("Force");
				((JCheckBox) extra2).setToolTipText("Whether or not to adjust the decay rate automatically when bursty is added. Specifying 'Force' will not adjust it.");
				add(extra2, c);
			}
			
			
			
			// The info icon is added only when the field's extra is a String, which becomes its
			// tooltip.
			if (f.getExtra() != null && f.getExtra() instanceof String) 
			{
				if (infoIcon != null)
				{
					infoIcon.setToolTipText((String) f.getExtra());
					add(infoIcon);
				}
			}
			// Checkboxes and combo boxes commit as soon as they change. Text fields commit when
			// focus leaves and show their description when focus arrives.
			if (tf instanceof JCheckBox) 
			{
	            ((JCheckBox) tf).addItemListener( new ItemListener() 
	            {
	                public void itemStateChanged(ItemEvent event) 
	                {
	                	setAction.run();
	                }
	            });     
	        }
	        else if (tf instanceof JComboBox) 
	        {
	            ((JComboBox) tf).addItemListener( new ItemListener() 
	            {
	                public void itemStateChanged(ItemEvent event) 
	                {
	                	// A new choice deselects the old item, then selects the new one; act once.
	                	if (event.getStateChange() == ItemEvent.SELECTED)
	                		setAction.run();
	                }
	            });     
	        }
			else 
			{
				tf.addFocusListener(new FocusListener() 
				{
					public void focusGained(FocusEvent e) 
					{
						setDescription(modelField.getDescription());
					}
					public void focusLost(FocusEvent e) 
					{
						setAction.run();
					}
				});
			}
			// Toggling Random or Force also commits. setAction stores the text value, and
			// refreshAll then applies the box's state through refresh.
			if (extra2 instanceof JCheckBox) 
			{
				((JCheckBox) extra2).addItemListener( new ItemListener() 
				{
					public void itemStateChanged(ItemEvent event) 
					{
						setAction.run();
					}
				});     
			}
		}//end FieldPanel constructor
	}
	protected ImageIcon createImageIcon(String path,String description) 
	{
        // Looks the image up relative to MainGUI's package. A missing resource prints a message
        // and returns null, which the JLabel shows as no icon.
        URL imgURL = MainGUI.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }
	
	
		
	//The constructor that gets called		
	public MainGUI(SchedulerModel m)
	{
		model = m;
		// The model gets a reference back to this GUI before the window exists.
		model.setGui(this);
		// The buttons outlive each rebuild of the window, so their listeners are registered once here.
		createButton.addActionListener(this);
		refactorButton.addActionListener(this);
		abortButton.addActionListener(this);
		helpButton.addActionListener(this);
		anglesButton.addActionListener(this);
		//Schedule a job for the event dispatch thread, creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				createAndShowGUI();
			}
		});
	}//end of MainGUI constructor
	
}//end of MainGUI class
