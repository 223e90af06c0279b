package com.mathworks.mlwidgets;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.MJLabel;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

/**
 * The status image that shows whether
 *  MATLAB is busy or not.
 *
 */
public class MatlabStatusImage extends MJLabel
    implements MLExecutionListener, ActionListener {

    private ImageIcon fIdle = new ImageIcon(getClass().getResource(
        "/com/mathworks/mwswing/resources/status_matlab_idle.gif"));
    private ImageIcon fBusy = new ImageIcon(getClass().getResource(
        "/com/mathworks/mwswing/resources/status_matlab_busy.gif"));
    private ImageIcon fImage;

    private boolean fBusyTimerPending;
    private Timer fBusyTimer;
    private MLExecutionEvent fPendingEvent;

    private static final int BUSY_DELAY = 100;

    /**
     * Has an event from the interpreter been received yet?
     */
    private boolean fInitialized = false;

    /**
     * MatlabStatusImage constructor
     */
    public MatlabStatusImage() {
        // Starts as busy until the first interpreter event says otherwise.
        setIcon(fBusy);
        fImage = fBusy;
        fBusyTimer = new Timer(BUSY_DELAY, this);
        // One-shot timer: each start fires once after BUSY_DELAY milliseconds unless stopped.
        fBusyTimer.setRepeats(false);
        MLExecuteServices.addMLExecutionListener(this);
    }

    /**
     * @see javax.swing.JComponent#paintComponent
     */
    @Override
    public void paintComponent(final Graphics g) {
        g.drawImage(fImage.getImage(), 0, 0, getSize().width, getSize().height, this);
    }

    /**
     * @see com.mathworks.mlservices.MLExecutionListener#stateChanged
     */
    public void stateChanged(ChangeEvent event) {
        // Only the latest event is kept; the timer shows whichever event arrived last.
        fPendingEvent = (MLExecutionEvent)event;

        // Ignore events until the first one from the interpreter arrives.
        // Since MatlabStatusImage only needs to know whether the "interpreter" is busy or not,
        // "non-interpreter" events received before that are filtered out.
        if (!fInitialized) {
            fInitialized = fPendingEvent.fromInterpreter();
            if (!fInitialized) {
                return;
            }
        }
        // A second event within 100 ms applies at once and cancels the timer; a lone event waits
        // 100 ms, so brief changes still show up late.
        if (fBusyTimerPending) {
            fBusyTimerPending = false;
            fBusyTimer.stop();
            setImageIconBusy(fPendingEvent);
        } else {
            fBusyTimerPending = true;
            fBusyTimer.start();
        }
    }

    /**
     * Shows the busy or idle image depending on the given event.
     * @param mevent the execution event to evaluate
     */
    private void setImageIconBusy(final MLExecutionEvent mevent) {
        // Busy while a command runs, unless MATLAB waits at the keyboard or a breakpoint
        boolean busy = (mevent.isCommandBusy()
                    || mevent.isCommandInProgress()
                    || !mevent.isCommandOver())
                    && !mevent.isEnteringKeyboardMode()
                    && !mevent.isAtKeyboard()
                    && mevent.getInterpretedStatus() != MLExecutionEvent.InterpretedStatus.AT_BREAKPOINT;
        // Repaint is needed because paintComponent draws fImage directly rather than the label
        // icon.
        fImage = busy ? fBusy : fIdle;
        repaint();
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed
     */
    public synchronized void actionPerformed(final ActionEvent event) {
        // Skips the update when a second event already applied the state before the timer fired.
        if (fBusyTimerPending) {
            fBusyTimerPending = false;
            setImageIconBusy(fPendingEvent);
        }
    }
}
