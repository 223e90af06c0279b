package com.mathworks.mlwidgets.actionbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.mathworks.mwswing.MJDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The corner grip of a torn-off dialog: dragging it resizes the dialog by the distance the
 * pointer moved, with or without the engine.
 */
public class MACCornerGripTest {

    @BeforeClass
    public static void withoutTheEngine() {
        // this test class runs in a JVM of its own, where no engine is found
        System.setProperty("octave.cli", "absent-octave-cli");
    }

    private static void send(MACCornerGrip grip, int id, int x, int y) {
        grip.dispatchEvent(new MouseEvent(grip, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, MouseEvent.BUTTON1));
    }

    // dragging the grip 10 pixels right and 20 down, while the engine is not there, grows the dialog by that much
    @Test
    public void dragResizesTheDialogByThePointerMove() throws Exception {
        assumeFalse("the dialog needs a display", GraphicsEnvironment.isHeadless());
        MJDialog[] dialog = new MJDialog[1];
        Dimension[] size = new Dimension[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new MJDialog();
            MACCornerGrip grip = MACCornerGrip.createAlwaysVisibleCornerGrip();
            dialog[0].getContentPane().add(grip, BorderLayout.SOUTH);
            dialog[0].setBounds(300, 200, 400, 300);
            dialog[0].setVisible(true);
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                MACCornerGrip grip = (MACCornerGrip) dialog[0].getContentPane().getComponent(0);
                send(grip, MouseEvent.MOUSE_PRESSED, 5, 5);
                send(grip, MouseEvent.MOUSE_DRAGGED, 15, 25);
                send(grip, MouseEvent.MOUSE_RELEASED, 15, 25);
                size[0] = dialog[0].getSize();
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        }
        // the drag point is taken one pixel further on, so the first move counts one pixel more
        assertEquals(new Dimension(411, 321), size[0]);
    }
}
