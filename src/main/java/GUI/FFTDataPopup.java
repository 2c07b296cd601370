/*
 * Extends SaveTextPopup to show the FFT data of the model's current schedule as text, 1000 points
 * at a time. The text starts at point 1. A start field at the top, applied by the Go button or by
 * pressing Enter in it, replaces the text with the 1000 points from that start.
 */
package GUI;

import dravaRa.SchedulerModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FFTDataPopup extends SaveTextPopup {
	protected JTextField levelField;
	SchedulerModel model;
	public FFTDataPopup(SchedulerModel m, String content,String title) {
		super(m,content,title); //calls the SaveTextPopup constructor
		model=m;
		super.setSize(500,620);
	    super.setPreferredSize(new Dimension(500,620));
	    setTextArea(model.getSchedule().getFFTObject().getFFTDataString(1,1000));
	    JPanel contourParamsPanel= new JPanel();
	    JLabel contourLabel=new JLabel("Show 1000 points staring at point");
	    JButton levelButton=new JButton("Go");
	    
	    // The listener reads levelField only when the button is clicked, so it works even though
	    // the field is assigned further down.
	    levelButton.addActionListener(new ActionListener(){
	    	int start;
	    	public void actionPerformed(ActionEvent e) {
	    		// A non-integer entry makes parseInt throw NumberFormatException before the text
	    		// is replaced, so the page already shown stays.
	    		start=Integer.parseInt(levelField.getText());
	    		setTextArea(model.getSchedule().getFFTObject().getFFTDataString(start,1000));
	    	}
	    });
	    levelField=new JTextField("1");
	    levelField.setColumns(6);
	    levelField.addKeyListener(new KeyListener() {
	    	int start;
	    	public void keyPressed(KeyEvent e) {
	    		// Only Enter triggers a reload; other keys just edit the field.
	    		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	    			start=Integer.parseInt(levelField.getText());
	    			setTextArea(model.getSchedule().getFFTObject().getFFTDataString(start,1000));
	    		}
	    	}
	    	public void keyTyped(KeyEvent e) {}
	    	public void keyReleased(KeyEvent e) {}
	    });
	    
	    contourParamsPanel.add(contourLabel);
	    contourParamsPanel.add(levelField);
	    contourParamsPanel.add(levelButton);
	    
	    JPanel wrapper = new JPanel();
	    wrapper.add(contourParamsPanel);
	    
	    super.add(wrapper,BorderLayout.NORTH);
	}
}
