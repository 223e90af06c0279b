/*
 * Runs the Property Inspector end to end and checks two of its helpers. The first test starts the
 * desktop with the engine, has the engine inspect a JFrame it creates, finds the showing
 * JidePropertyViewTable, types a new title into its row and waits for the frame's title to change.
 * within polls a condition on the event thread, find searches a component tree depth first, and
 * table scans the showing windows. The other tests check that the colour converter's text reads
 * back under a German locale and, through reflection, where HelpAction places its context help
 * window and that its action runs with neither owner nor window size set.
 */
package com.mathworks.mlwidgets.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.DesktopStart;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.inspector.Inspector;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.inspector.celleditors.color.MLColorConverter;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.Callable;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The engine's inspect opens the Property Inspector on a Java object the engine made; a value typed in its table is set on the object. */
public class InspectCommandTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; it holds the preferences
     * folder.
     */
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * Evaluates the condition on the event thread every 200 ms for up to 60 seconds; an exception
     * counts as false, and the last result is returned for the caller to assert.
     */
    private static boolean within(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        // A one-element array lets the lambda on the event thread hand its result back.
        boolean[] ok = new boolean[1];
        do {
            SwingUtilities.invokeAndWait(() -> {
                try { ok[0] = Boolean.TRUE.equals(condition.call()); } catch (Exception e) { ok[0] = false; }
            });
            if (!ok[0]) Thread.sleep(200);
        } while (!ok[0] && System.currentTimeMillis() < end);
        return ok[0];
    }

    /**
     * Returns the first match in depth-first order, c itself included, or null when the tree holds
     * none.
     */
    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) {
            T found = find(child, type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns the table from the first showing window that holds one, or null if none does.
     */
    private static JidePropertyViewTable table() {
        for (Window w : Window.getWindows()) {
            JidePropertyViewTable t = w.isShowing() ? find(w, JidePropertyViewTable.class) : null;
            if (t != null) return t;
        }
        return null;
    }

    // inspect(jmi_java(...)) shows the object's properties; typing a title in its row sets the frame's title
    @Test(timeout = 240_000)
    public void inspectShowsTheObjectsPropertiesAndSetsOne() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        System.setProperty("prefs.dir", fTemp.newFolder("prefs").getPath());
        DesktopStart.main(new String[0]);
        // Fails if the desktop, its main frame and the engine are not all ready within 60 seconds.
        assertTrue("the main frame opens", within(() -> MLDesktop.getInstanceNoCreate() != null
                && MLDesktop.getInstanceNoCreate().hasMainFrame() && Matlab.isReady()));
        // jmi_java makes the JFrame in the engine, titled "Made by the engine", and inspect opens
        // the inspector on it.
        MLExecuteServices.executeCommand("inspect(jmi_java('javax.swing.JFrame', 'Made by the engine'))");
        // Waits until a table shows and the inspector renders the title property as the frame's
        // title.
        assertTrue("the inspector lists the title", within(() -> table() != null
                && "Made by the engine".equals(Inspector.getRenderedTextForTesting("title"))));
        // The edit runs on the event thread: it finds the row whose name column reads "title",
        // edits its value column, types the new text and commits it with stopCellEditing.
        SwingUtilities.invokeAndWait(() -> {
            JidePropertyViewTable t = table();
            int row = 0;
            while (!"title".equals(t.getValueAt(row, 0))) row++;
            t.editCellAt(row, 1);
            find(t.getEditorComponent(), JTextComponent.class).setText("Renamed");
            t.getCellEditor().stopCellEditing();
        });
        // The first selected object in the inspector's registry is the inspected frame.
        JFrame frame = (JFrame) Inspector.getInstance().getRegistry().getSelectedObjects()[0];
        // The title may change after the edit returns, so it is polled.
        assertTrue("the frame's title is set", within(() -> "Renamed".equals(frame.getTitle())));
    }

    // a colour cell's text reads back as the same colour where the locale writes decimal commas
    @Test
    public void aColourCellsTextReadsBackUnderADecimalCommaLocale() {
        // The default locale is saved here and restored in finally, so later tests run under it
        // again.
        Locale saved = Locale.getDefault();
        // Under GERMANY decimals are written with commas, for example 0,2 instead of 0.2.
        Locale.setDefault(Locale.GERMANY);
        try {
            MLColorConverter converter = new MLColorConverter(false);
            // Color rounds each float to 8 bits as (int)(f * 255 + 0.5), giving 51, 102 and 153,
            // and equals compares those values, so the text must read back to the same three.
            Color color = new Color(0.2f, 0.4f, 0.6f);
            assertEquals(color, converter.fromString(converter.toString(color, null), null));
        } finally {
            Locale.setDefault(saved);
        }
    }

    // the context help window goes beside its owner on the screen, also when the owner sits inside a frame
    @Test
    public void contextHelpIsPlacedBesideAnOwnerInsideAFrame() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // Arrays carry the point pair and any exception out of the event-thread lambda; the
        // exception is rethrown on the test thread after it.
        Point[] placed = new Point[2];
        Exception[] failed = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            JPanel content = new JPanel(new BorderLayout());
            // The empty border puts the owner 40 pixels down and 50 across inside the content
            // pane, so its screen position differs from the frame's.
            content.setBorder(BorderFactory.createEmptyBorder(40, 50, 0, 0));
            JPanel owner = new JPanel();
            // The owner is 100 wide and 80 tall; pack sizes the frame around it.
            owner.setPreferredSize(new Dimension(100, 80));
            content.add(owner, BorderLayout.CENTER);
            frame.setContentPane(content);
            frame.pack();
            frame.setLocation(200, 150);
            frame.setVisible(true);
            try {
                HelpAction help = new HelpAction(new Object(), "ColorOrder", false);
                help.setOwner(owner);
                help.setContextHelpWindowSize(60, 60);
                // calculateScreenLocation is private, so it is called through reflection.
                Method location = HelpAction.class.getDeclaredMethod("calculateScreenLocation");
                location.setAccessible(true);
                placed[0] = (Point) location.invoke(help);
                // The owner's screen position is read while the frame is showing, before it is
                // disposed.
                placed[1] = owner.getLocationOnScreen();
            } catch (Exception e) {
                failed[0] = e;
            }
            frame.dispose();
        });
        if (failed[0] != null) throw failed[0];
        // Expects the window just right of the owner, level with its top: an owner at (262, 221)
        // on screen gives (362, 221).
        assertEquals(new Point(placed[1].x + 100, placed[1].y), placed[0]);
    }

    // Pressing Help with neither an owner nor a help window size set still asks for the help page.
    @Test
    public void helpIsAskedForWithNeitherOwnerNorWindowSize() throws Exception {
        HelpAction help = new HelpAction(new Object(), "ColorOrder", false);
        // helpViewArgs is set through reflection to two strings; the test passes if
        // actionPerformed, given a null event, returns without throwing.
        Field args = HelpAction.class.getDeclaredField("helpViewArgs");
        args.setAccessible(true);
        args.set(help, new String[] {"a", "b"});
        help.actionPerformed(null);
    }
}
