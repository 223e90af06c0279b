/*
 * Tests the colour picker button and its colour panel by driving their Swing components directly.
 * A Probe subclass reaches the picker's menu, and find walks a container tree to collect
 * components of one type, whose order the tests index into. The dialog tests start a thread from
 * pressWhenUp that polls the open windows for a showing dialog and clicks a chosen button on the
 * event thread. Meanwhile the test thread clicks or shows the dialog itself, then joins that
 * thread so the click has happened before it asserts. Tests that open a dialog are skipped when
 * there is no screen.
 */
package com.mathworks.mlwidgets.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The colour picker button and the colour picker panel. */
public class ColorPickerTest {

    /** Reaches the picker's menu and posts it the way a click does. */
    private static class Probe extends ColorPicker {
        Probe() {
            // Builds the picker with the constants and label its base constructor takes; the test
            // only needs the menu that comes with it.
            super(ColorPicker.AUTO, ColorPicker.FILL_ICON, "Face");
        }

        /**
         * postMenu runs before the menu field is read, so the test sees the menu as a click would
         * post it, with its items in place.
         */
        JPopupMenu popup() {
            postMenu();
            return menu;
        }
    }

    /**
     * Walks depth first, adding each match before descending into it, so a match's own matching
     * children follow it in the list; the list passed in is filled and returned, and tests rely on
     * this order when they pick a button by index.
     */
    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    @Test
    public void choosingASwatchInTheMenuSetsThePickersColour() {
        Probe picker = new Probe();
        final List<Object> told = new ArrayList<Object>();
        // Records the picker's value at the moment each action event fires, so the test checks
        // both the value reported and that exactly one event came.
        picker.addActionListener(e -> told.add(((ColorPicker) e.getSource()).getValue()));
        JMenuItem swatch = null;
        // Counts down over the swatch items, taken as the menu items whose action command starts
        // with a digit: the first five decrement index from 5 to 0 and the sixth matches, and once
        // swatch is set the && stops index-- from running again.
        int index = 5;
        for (JMenuItem item : find(picker.popup(), JMenuItem.class, new ArrayList<JMenuItem>())) {
            if (Character.isDigit(item.getActionCommand().charAt(0)) && swatch == null && index-- == 0) {
                swatch = item;
            }
        }
        assertNotNull(swatch);
        swatch.doClick();
        // The sixth swatch is expected to carry the sixth colour of the table, index 5.
        Color expected = ColorPicker.getColors()[5];
        assertEquals(expected, picker.getValue());
        assertEquals(1, told.size());
        assertEquals(expected, told.get(0));
    }

    @Test
    public void clickingASwatchOfThePanelMakesItTheCurrentColour() {
        ColorPickerPanel panel = new ColorPickerPanel();
        List<AbstractButton> buttons = find(panel, AbstractButton.class, new ArrayList<AbstractButton>());
        // the swatches, then the "More Colors" button
        assertEquals(ColorPicker.getColors().length + 1, buttons.size());
        // Buttons come in tree order, so the tenth one is expected to be the swatch for colour 9.
        buttons.get(9).doClick();
        assertEquals(ColorPicker.getColors()[9], panel.getCurrentColor());
    }

    // cancelling the "More Colors" dialog keeps the colour chosen before
    @Test
    public void cancellingMoreColorsKeepsThePanelsColour() throws Exception {
        assumeFalse("the dialog needs a screen", GraphicsEnvironment.isHeadless());
        ColorPickerPanel panel = new ColorPickerPanel();
        // Gives the panel a parent container before the More Colors dialog is opened from it.
        new JPanel().add(panel);
        List<AbstractButton> buttons = find(panel, AbstractButton.class, new ArrayList<AbstractButton>());
        // Chooses colour 9 first, so there is an earlier choice that the cancel must leave in
        // place.
        buttons.get(9).doClick();
        // The presser starts before the More Colors click, since the dialog is up while that click
        // runs; join then waits until Cancel has been pressed.
        Thread canceller = pressWhenUp(b -> "cancel".equalsIgnoreCase(b.getActionCommand()));
        // The last button in tree order is More Colors.
        buttons.get(buttons.size() - 1).doClick();
        canceller.join();
        assertEquals(ColorPicker.getColors()[9], panel.getCurrentColor());
    }

    /** Starts a thread that clicks the button of a shown dialog that the test picks, once it is up. */
    private static Thread pressWhenUp(java.util.function.Predicate<AbstractButton> which) {
        // Polls until a showing JDialog holds a button the predicate accepts; if several match,
        // the last one found in the scan is kept.
        Thread presser = new Thread(() -> {
            AbstractButton found = null;
            while (found == null) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        for (AbstractButton b : find((JDialog) w, AbstractButton.class, new ArrayList<AbstractButton>())) {
                            if (which.test(b)) {
                                found = b;
                            }
                        }
                    }
                }
                // Waits 20 ms (20,000,000 ns) between scans of the window list.
                java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
            }
            // The click is queued on the event thread, where Swing components are meant to be
            // used, rather than made from this thread.
            SwingUtilities.invokeLater(found::doClick);
        });
        presser.start();
        return presser;
    }

    /** Shows the colour dialog and clicks its button of that name once it is up. */
    private static Color showAndPress(ColorDialog dialog, String button) throws Exception {
        // Buttons are matched by component name, not by their text.
        Thread presser = pressWhenUp(b -> button.equals(b.getName()));
        // Shows the dialog with no parent; the colour it returns is the one the pressed button
        // gives.
        Color chosen = dialog.showDialog(null);
        presser.join();
        return chosen;
    }

    // the colour dialog gives no colour when cancelled, also after an earlier OK
    @Test
    public void cancellingTheColourDialogAfterAnOkGivesNoColour() throws Exception {
        assumeFalse("the dialog needs a screen", GraphicsEnvironment.isHeadless());
        ColorDialog dialog = new ColorDialog();
        dialog.setInitialColor(Color.RED);
        // The same dialog is shown twice, so the Cancel check runs after an OK has already
        // returned RED.
        assertEquals(Color.RED, showAndPress(dialog, "OKButton"));
        assertNull(showAndPress(dialog, "CancelButton"));
    }
}
