/*
 * Drives the Swing window and its popups on a live display: each test builds a model from a
 * Parameter list, clicks buttons or sets fields, and then reads the frames that opened. The
 * helpers find a field panel by its model field name, collect displayable frames by title, gather
 * components of a type recursively, and find menu items by their text. idle() flushes the event
 * queue so that queued work has finished before any assertion. Tests leave windows open, so the
 * @After hook disposes all of them, and the title lookups in the next test then see only that
 * test's frames.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import dravaRa.SchedulerModel;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import utilities.FormField;
import utilities.Parameter;

/**
 * The window and its popups, on a display (the README runs the tests under Xvfb).
 */
public class WindowTest {

    /**
     * Builds a model with ndim dimensions that all share the same Maximum Increment, uses the JVM
     * temp directory as the working directory, and fixes the seed at 3, which the schedule summary
     * later shows as "Seed: 3". For example, model(2, 20, 50) gives t1 and t2 a maximum of 20 each
     * and asks for 50 points.
     */
    static SchedulerModel model(int ndim, int maxIncrement, int totalPoints) {
        Vector<Parameter> params = new Vector<Parameter>();
        params.add(new Parameter("Constant Time t1", Boolean.FALSE));
        params.add(new Parameter("Working Directory", System.getProperty("java.io.tmpdir")));
        // Runs from 1 to ndim inclusive because field names are one-based, such as "Maximum
        // Increment t1".
        for (int t = 1; t <= ndim; t++) {
            params.add(new Parameter("Maximum Increment t" + t, maxIncrement));
        }
        params.add(new Parameter("Total Points", totalPoints));
        params.add(new Parameter("Seed", 3));
        return new SchedulerModel(ndim, params);
    }

    @After
    public void closeWindows() throws Exception {
        // Disposal runs on the event thread and the call waits for it, so every window, popups
        // included, is gone before the next test; frames() then skips them because disposed frames
        // are not displayable.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    static void idle() throws Exception {
        // Queues an empty task behind the pending events; when it returns, everything posted
        // earlier, such as a frame rebuild, has already run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Looks only at direct children of the content pane and matches the model field's name, not
     * the label text; a missing field fails the test and reports its name.
     */
    static MainGUI.FieldPanel panel(MainGUI gui, String name) {
        for (Component c : gui.frame.getContentPane().getComponents()) {
            if (c instanceof MainGUI.FieldPanel && ((MainGUI.FieldPanel) c).modelField.getName().equals(name)) {
                return (MainGUI.FieldPanel) c;
            }
        }
        throw new AssertionError("no field " + name);
    }

    static List<JFrame> frames(String title) {
        List<JFrame> found = new ArrayList<JFrame>();
        for (Frame f : Frame.getFrames()) {
            // Frame.getFrames still lists disposed frames, so isDisplayable filters them out; the
            // cast assumes every frame with a matching title is a JFrame.
            if (f.isDisplayable() && f.getTitle().equals(title)) {
                found.add((JFrame) f);
            }
        }
        return found;
    }

    /**
     * Walks the tree depth first and adds every descendant of the given type to the caller's list;
     * a match that is itself a Container is still searched.
     */
    static <T extends Component> List<T> all(Container c, Class<T> type, List<T> into) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                into.add(type.cast(child));
            }
            if (child instanceof Container) {
                all((Container) child, type, into);
            }
        }
        return into;
    }

    /**
     * Searches only the top-level items of each menu, not submenus.
     */
    static JMenuItem menuItem(JFrame frame, String text) {
        for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
            for (int i = 0; i < frame.getJMenuBar().getMenu(m).getItemCount(); i++) {
                if (frame.getJMenuBar().getMenu(m).getItem(i).getText().equals(text)) {
                    return frame.getJMenuBar().getMenu(m).getItem(i);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    @Test
    public void mainWindowFieldsButtonsAndDimensionChange() throws Exception {
        SchedulerModel model = model(2, 20, 50);
        MainGUI gui = new MainGUI(model);
        idle();
        assertTrue(gui.frame.isVisible());

        // Info icons carry the derived values in their tooltips.
        boolean tmIcon = false;
        // An icon whose tooltip begins with " tm: " is the info icon that carries the derived tm
        // value.
        for (JLabel l : all(gui.frame.getContentPane(), JLabel.class, new ArrayList<JLabel>())) {
            if (l.getIcon() != null && l.getToolTipText() != null && l.getToolTipText().startsWith(" tm: ")) {
                tmIcon = true;
            }
        }
        assertTrue(tmIcon);

        // Listeners fire synchronously on the event thread, so each assertion in this block sees
        // the effect of the change just above it.
        SwingUtilities.invokeAndWait(() -> {
            // Constant Time disables Decay Rate and zeroes it.
            ((JCheckBox) panel(gui, "Constant Time t1").tf).setSelected(true);
            assertFalse(panel(gui, "Decay Rate t1").tf.isEnabled());
            assertEquals(0.0, model.getDimensions().get(0).getDecayRate(), 0);
            // Constant Time is per dimension, so t2's Decay Rate stays enabled.
            assertTrue(panel(gui, "Decay Rate t2").tf.isEnabled());

            // J-Coupling "None" disables its value; another choice enables it.
            assertFalse(panel(gui, "J-Coupling Value t2").tf.isEnabled());
            ((JComboBox) panel(gui, "J-Coupling t2").tf).setSelectedItem("cos");
            assertTrue(panel(gui, "J-Coupling Value t2").tf.isEnabled());

            // Bad input is reset by the field's validate, and Total Points shows its share.
            JTextField sw = (JTextField) panel(gui, "Sweep Width t2").tf;
            sw.setText("wide");
            // setText alone does not reach the model; setAction passes the text through
            // validation, which turns "wide" into "0.0" in both the field and the model.
            panel(gui, "Sweep Width t2").setAction.run();
            assertEquals("0.0", sw.getText());
            assertEquals(0.0, model.getDimensions().get(1).getSweepWidth(), 0);
            // The 2 × 20 × 20 grid has 400 points, and 50 of them is 12.5%.
            assertEquals(" out of 400 points (12.5%) ", panel(gui, "Total Points").extra.getText());

            // Compute Defaults derives the maximum increments again.
            gui.refactorButton.doClick();
            // Compute Defaults writes the newly derived maximum back into the text field; the test
            // only requires that it exceed the starting 20.
            assertEquals(model.getDimensions().get(0).getMaxIndex() + "",
                    ((JTextField) panel(gui, "Maximum Increment t1").tf).getText());
            assertTrue(model.getDimensions().get(0).getMaxIndex() > 20);

            // The help button is exercised only to show that the click does not throw.
            gui.helpButton.doClick();
        });

        JFrame before = gui.frame;
        List<Object> opened = new ArrayList<Object>();
        // Records every window that opens, so the count shows how many frames the dimension change
        // built.
        AWTEventListener openings = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED) {
                opened.add(e.getSource());
            }
        };
        // The listener is added just before the change and removed after idle(), so it counts only
        // the openings that the change caused.
        Toolkit.getDefaultToolkit().addAWTEventListener(openings, AWTEvent.WINDOW_EVENT_MASK);
        SwingUtilities.invokeAndWait(() ->
                ((JComboBox) panel(gui, "Number of Non-Uniform Dimensions").tf).setSelectedItem("3"));
        idle();
        Toolkit.getDefaultToolkit().removeAWTEventListener(openings);
        // Exactly one WINDOW_OPENED means the frame was rebuilt once; two would mean the change
        // handler ran twice.
        assertEquals("one rebuild", 1, opened.size());
        assertNotSame(before, gui.frame);
        assertFalse(before.isDisplayable());
        assertEquals(3, model.getDimensions().size());
        // panel() throws when a field is absent, so this call alone checks that the third
        // dimension was added.
        panel(gui, "Nucleus t3");
        // Molecular Weight, Field Strength and Seed share row 1 without sharing a cell.
        GridBagLayout layout = (GridBagLayout) gui.frame.getContentPane().getLayout();
        // end is the first column free after the previous panel, and each panel must start at or
        // past it. For example, Molecular Weight at gridx 0 with width 2 gives end 2, so Field
        // Strength must start at 2 or later.
        int end = 0;
        for (String name : new String[] {"Molecular Weight", "Field Strength", "Seed"}) {
            GridBagConstraints cell = layout.getConstraints(panel(gui, name));
            assertTrue(name, cell.gridx >= end);
            end = cell.gridx + cell.gridwidth;
        }
        // After the rebuild, one press of Radial Angles is handled once.
        SwingUtilities.invokeAndWait(() -> gui.anglesButton.doClick());
        // A single open Radial Angles frame shows that the rebuilt frame has one listener on the
        // button.
        assertEquals(1, frames("Radial Angles").size());
    }

    @Test(timeout = 60000)
    public void createScheduleShowsProgressThenThePopup() throws Exception {
        SchedulerModel model = model(2, 20, 50);
        MainGUI gui = new MainGUI(model);
        idle();
        // The click returns at once while the schedule is built elsewhere, so the test polls
        // below.
        SwingUtilities.invokeAndWait(() -> gui.createButton.doClick());
        // The popup opens, then the toolbar is restored.
        while (frames("Sample Schedule").isEmpty() || !gui.createButton.isVisible()) {
            Thread.sleep(50);
        }
        idle();
        assertFalse(gui.abortButton.isVisible());
        SchedulePopup popup = (SchedulePopup) frames("Sample Schedule").get(0);
        // The popup has three tabs with FFT third, and its schedule text includes the fixed seed
        // from model().
        assertEquals(3, popup.tabbedPane.getTabCount());
        assertEquals("FFT", popup.tabbedPane.getTitleAt(2));
        assertTrue(popup.schedArea.getText().contains("Seed: 3\n"));
    }

    @Test
    public void popupsShowScheduleFftAndTheirMenus() throws Exception {
        // Each model is run first, so every popup is built from a finished schedule; the three
        // models have 1, 2 and 3 dimensions.
        SchedulerModel one = model(1, 64, 20);
        one.run();
        SchedulerModel two = model(2, 24, 80);
        two.run();
        SchedulerModel three = model(3, 8, 60);
        three.run();
        SwingUtilities.invokeAndWait(() -> {
            SchedulePopup1D p1 = new SchedulePopup1D(one);
            // 64 points over 8000 Hz: point i at -4000 + i * 125, zero frequency at index 32.
            assertEquals(-4000.0, p1.fftSeries.getX(0).doubleValue(), 1e-9);
            assertEquals(0.0, p1.fftSeries.getX(32).doubleValue(), 1e-9);
            assertEquals(20, p1.dataSeries.getItemCount());

            SchedulePopup2D p2 = new SchedulePopup2D(two);
            assertEquals(80, p2.dataSeries.getItemCount());
            // A non-numeric contour level is passed through updateCLevels only to show that it
            // does not throw.
            p2.levelField.setText("not a number");
            p2.updateCLevels(p2.levelField.getText());

            SchedulePopup3D p3 = new SchedulePopup3D(three);
            int inPlane = 0;
            // Counts the schedule rows whose last coordinate is 2, which are the points in the
            // third-dimension plane at increment 2; changeScheduleChart(2) must plot exactly that
            // many.
            for (String row : three.getSchedule().toString().split("\n")) {
                if (row.trim().endsWith(" 2")) {
                    inPlane++;
                }
            }
            p3.changeScheduleChart(2);
            assertEquals(inPlane, p3.dataSeries.getItemCount());
            // Changing the FFT slice to 8 and the contour levels to 3 is checked only for not
            // throwing.
            p3.changeFFTChart(8);
            p3.updateCLevels("3");

            // Each menu item opens a text popup, and the popups are looked up by title once this
            // block ends.
            menuItem(p3, "See command line...").doClick();
            menuItem(p3, "Version").doClick();
            menuItem(p3, "FFT data").doClick();
            menuItem(p3, "Peaks").doClick();

            Vector<String> lines = new Vector<String>(List.of("a", "b"));
            // The popup joins the lines with a newline after each one and is visible as soon as it
            // is built.
            SaveTextPopup list = new SaveTextPopup(three, lines, "Lines");
            assertTrue(list.isVisible());
            assertEquals("a\nb\n", list.textBox.getText());
        });
        assertTrue(frames("Command Line Parameters").get(0).isVisible());
        String commandLine = ((SaveTextPopup) frames("Command Line Parameters").get(0)).textBox.getText();
        assertTrue(commandLine.startsWith("java -jar ScheduleTool --ndim 3 "));
        assertTrue(commandLine.endsWith("--seed 3 --totalPoints 60"));
        assertTrue(((SaveTextPopup) frames("Version").get(0)).textBox.getText().startsWith("Version 1.2"));
        String fftData = ((SaveTextPopup) frames("FFT Data").get(0)).textBox.getText();
        assertTrue(fftData.startsWith("#                      RRR"));
        // One header line plus one line for each of the 8 × 8 × 8 = 512 spectrum cells of the 3D
        // model.
        assertEquals(1 + 8 * 8 * 8, fftData.split("\n").length);
        boolean peaks = false;
        // Any open Peaks frame that shows the 3D column header is enough.
        for (JFrame f : frames("Peaks")) {
            peaks |= ((SaveTextPopup) f).textBox.getText().startsWith("#   N    T1    T2    T3");
        }
        assertTrue(peaks);
        assertNotNull(frames("Sample Schedule"));
    }
}
