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
 * MatlabStatusImage provides image feedback on running commands in the MATLAB Command Window. 
 */
public class MatlabStatusImage extends MJLabel implements MLExecutionListener, ActionListener {
    private ImageIcon fIdle = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/status_matlab_idle.gif"));
    private ImageIcon fBusy = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/status_matlab_busy.gif"));
    
    //fImage is the image we're drawing.  It may be either idle or busy depending on message.
    private ImageIcon fImage;

    //Set while the busy timer is running; a second event before it fires is applied at once
    private boolean fBusyTimerPending;

    private Timer fBusyTimer;

    private MLExecutionEvent fPendingEvent;

    private static final int BUSY_DELAY = 100;//ms

    private boolean fInitialized = false;
    
    /**
     * Constructs a new MATLAB status image component.
     */
    public MatlabStatusImage() {
        super();
	        // The busy icon is shown from the start so the label never appears idle when no idle
	        // event ever arrives.
	        setIcon(fBusy); //Just in case the "idle" message is never delivered.
        fImage = fBusy;
        fBusyTimer = new Timer(BUSY_DELAY, this);
        // One-shot timer: each first event arms it once, and actionPerformed applies the event
        // held at that moment.
        fBusyTimer.setRepeats(false);
        MLExecuteServices.addMLExecutionListener(this);
	    }

    public void paintComponent(Graphics g) {
	    // The icon is stretched to the label's current size rather than drawn at its natural size.
	    g.drawImage(fImage.getImage(), 0, 0, getSize().width, getSize().height, this);
        }

    public void stateChanged(ChangeEvent e) {
        fPendingEvent = (MLExecutionEvent) e;
        //Events are ignored until the first one that comes from the interpreter.
        if (!fInitialized)  {
            // Until an interpreter event arrives every event is dropped, and the flag never resets
            // once set.
            fInitialized = fPendingEvent.fromInterpreter(); 
            if (!fInitialized)  {
                return;
            }
        }
        // A second event while the timer is armed cancels it and applies the newest event at once,
        // so two quick events produce one immediate update.
        if (fBusyTimerPending) {
            fBusyTimerPending = false;
            fBusyTimer.stop();
            setImageIconBusy(fPendingEvent);
        } else {
            fBusyTimerPending = true;
            fBusyTimer.start();
        }
    }

    private void setImageIconBusy(MLExecutionEvent event) {
        // Idle only when the command is over and neither busy nor in progress; entering keyboard
        // mode, being at the keyboard or stopping at a breakpoint also count as idle.
        boolean busy = !(!event.isCommandBusy() && !event.isCommandInProgress() && event.isCommandOver() || event.isEnteringKeyboardMode() || event.isAtKeyboard() || 
            event.getInterpretedStatus() == MLExecutionEvent.InterpretedStatus.AT_BREAKPOINT);
        if (busy) {
            fImage = fBusy;
        } else {
            fImage = fIdle;
        }
        repaint();
    }

    // Timer fires on EDT
    public synchronized void actionPerformed(ActionEvent e) {
        // A stop() in stateChanged can race a timer already fired, so the flag is rechecked to
        // avoid applying the same event twice.
        if (fBusyTimerPending) {
            fBusyTimerPending = false;
            setImageIconBusy(fPendingEvent);
        }
    }
}
