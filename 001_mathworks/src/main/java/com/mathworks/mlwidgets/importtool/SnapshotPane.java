package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJComponent;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JRootPane;

/**
* Snapshot pane uses a buffered image to emulate the application interface without
* regeneration through the screen refresh. This allows the application layers to take
* some time to update the model without changing the snapshot seen by the user.
* The buffer is shown one or more times, then deleted.
*/
public class SnapshotPane extends MJComponent {

    protected JRootPane fRootPane;
    protected BufferedImage fBufferedImage = null;
    protected boolean fShowBufferedImage = false;
    protected int fBufferedImageCounter = 0;

    public SnapshotPane(JRootPane rootPane) {
        super();
        fRootPane = rootPane;
    }

    @Override
    public void paintComponent(Graphics g) {
        if (fBufferedImage != null && fShowBufferedImage) {
            Graphics2D graphicsCopy = (Graphics2D) g.create();
            graphicsCopy.drawImage(fBufferedImage, 0, 0, this);
            graphicsCopy.dispose();
        } else {
            super.paintComponent(g);
        }
    }

    /**
     * Takes a snapshot of the whole root pane at its current size; a zero width or height makes
     * the BufferedImage constructor throw.
     */
    public void bufferRootPaneImage() {
        fBufferedImage = new BufferedImage(fRootPane.getWidth(), fRootPane.getHeight(), BufferedImage.TYPE_INT_RGB);
        fRootPane.paintAll(fBufferedImage.getGraphics());
    }

    /**
     * Calls are counted and reuse the first snapshot, so the image is dropped only after a
     * matching number of update events.
     */
    public void bufferScreenUntilTableUpdate() {
        if (fBufferedImage == null) {
            bufferRootPaneImage();
        }
        fShowBufferedImage = true;
        fBufferedImageCounter++;
    }

    /**
     * Clamps at zero so extra update events cannot leave the counter negative.
     */
    public void bufferUpdateEventOccurred() {
        fBufferedImageCounter--;
        if (fBufferedImageCounter <= 0) {
            fBufferedImage = null;
            fBufferedImageCounter = 0;
            fShowBufferedImage = false;
        }
    }

    public boolean isBufferingImage() {
        return (fBufferedImage != null && fShowBufferedImage);
    }
}
