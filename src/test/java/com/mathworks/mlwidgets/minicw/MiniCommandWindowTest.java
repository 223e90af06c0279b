/*
 * One test runs a real command through the engine, waits for the completion observer, reads the
 * value back from the engine and then recalls the command. The other test swaps in an empty Enter
 * action and checks only the history.
 */
package com.mathworks.mlwidgets.minicw;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mwswing.MJAbstractAction;
import org.junit.Assume;
import org.junit.Test;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The one-line command window runs what is typed in the engine and recalls it with the up arrow. */
public class MiniCommandWindowTest {

    @Test
    public void enterRunsTheCommandAndUpRecallsIt() throws Exception {
        // The test is skipped when the engine cannot start.
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        final MiniCommandWindow[] field = new MiniCommandWindow[1];
        final CountDownLatch done = new CountDownLatch(1);
        EventQueue.invokeAndWait(() -> {
            field[0] = new MiniCommandWindow();
            // Keeps the command out of the main command window.
            field[0].setShowCommandsInCommandWindow(false);
            field[0].setCompletionObserver(event -> done.countDown());
            field[0].setText("mini_value = 2*21;");
            // Fires the field's action as pressing Enter would.
            field[0].postActionEvent();
        });
        assertTrue("the engine finished the command", done.await(30, TimeUnit.SECONDS));
        // 2*21 is 42, and the value is read back as text through num2str.
        assertEquals("42", OctaveEngine.evalValue("num2str(mini_value)", 1).value());
        final String[] recalled = new String[1];
        EventQueue.invokeAndWait(() -> {
            // The "upaction" entry of the action map is the up-arrow recall.
            field[0].getActionMap().get("upaction").actionPerformed(new ActionEvent(field[0], ActionEvent.ACTION_PERFORMED, ""));
            recalled[0] = field[0].getText();
        });
        assertEquals("mini_value = 2*21;", recalled[0]);
    }

    @Test
    public void upAfterAnEmptyEnterRecallsTheLastCommand() throws Exception {
        final String[] recalled = new String[1];
        EventQueue.invokeAndWait(() -> {
            MiniCommandWindow field = new MiniCommandWindow();
            // The empty action runs nothing, yet the test expects the field to keep its history.
            field.setEnterAction(new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) { }
            });
            field.setText("x = 1;");
            field.postActionEvent();
            field.setText("");
            // The test expects this empty entry not to displace "x = 1;" as the command the up
            // arrow recalls.
            field.postActionEvent();
            field.getActionMap().get("upaction").actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, ""));
            recalled[0] = field.getText();
        });
        assertEquals("x = 1;", recalled[0]);
    }
}
