/*
 * Drives a desktop exit request through the interpreter and, when the interpreter stays busy,
 * through a countdown dialog and then a kill dialog. attemptMatlabExit queues a call to
 * exitStarting followed by the builtin exit, and either starts a grace timer or shows the busy
 * dialog at once. Two predicates registered with Matlab in the constructor decide whether the exit
 * may start and reset the state when it is canceled. The flags, timers and dialogs are static and
 * shared by every instance: sExitStatus moves from NONE to STARTED when exit begins, or to
 * CANCELED when the user declines, and sExitPending marks an attempt still waiting.
 */
package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

class MLDesktopShutdownHelper {

    private static Component sCommandWindow;
    private static MatlabMCR sMatlabMCR;

    /**
     * True from the moment an exit is posted until it starts, is declined or the dialogs are
     * dismissed; while it is set, further calls to attemptMatlabExit return at once.
     */
    private static volatile boolean sExitPending = false;
    /**
     * Set once the exitStarting and exit calls are queued, and cleared when the interpreter
     * reaches exitStarting, so a repeat attempt before then does not queue a second pair.
     */
    private static volatile boolean sExitStartingPosted = false;
    /**
     * The busy dialog appears 2 s after exit is posted if exit has not started, the kill dialog 8
     * s after an interrupt, and the countdown in the busy dialog runs 20 s.
     */
    private static final int EXIT_GRACE_MS = 2000;
    private static final int INTERRUPT_GRACE_MS = 8000;
    private static final int EXIT_DIALOG_DURATION_SECS = 20;
    private static AtomicReference<ExitStatus> sExitStatus = new AtomicReference<ExitStatus>(ExitStatus.NONE);

    /**
     * Mirrors whether the last interpreter command has finished, as reported by the execution
     * listener; it starts true, so an exit before any event treats the interpreter as idle.
     */
    private static volatile boolean sInterpreterReady = true;

    private static JDialog sExitDialog = null;
    private static JDialog sBigHammerDialog = null;
    private static Timer sBigHammerTimer = null;
    private static Timer sExitGraceTimer = null;

    /**
     * Per instance, unlike the static state: keeps the grace timer from opening a second busy
     * dialog while one is already up.
     */
    private boolean fExitDialogShowing;

    protected MLDesktopShutdownHelper() {
        MLExecuteServices.addMLExecutionListener(new MLExecutionListener() {
                public void stateChanged(ChangeEvent e) {
                    // There's other states if you care...
                    sInterpreterReady = ((MLExecutionEvent) e).isCommandOver();
                }
            });

        if (sMatlabMCR == null) {
            sMatlabMCR = new MatlabMCR();
        }

        // Consulted before exit proceeds: it always hides the dialogs and clears the pending flag,
        // and vetoes the exit only when the user has chosen Don't Exit or Cancel.
        Matlab.registerExitStartPredicate(new Callable<Boolean>() {
            public Boolean call() {
                dismissExitDialogs();
                sExitPending = false;
                // Don't start exiting if the user canceled the exit
                if (sExitStatus.get() == ExitStatus.CANCELED) {
                    return false;
                } else {
                    sExitStatus.set(ExitStatus.STARTED);
                    return true;
                }
            }
        });

        // Returns the status to NONE when an exit is canceled, so the dialogs of the next attempt
        // are not suppressed.
        Matlab.registerExitCanceledPredicate(new Callable<Boolean>() {
            public Boolean call() {
                sExitStatus.set(ExitStatus.NONE);
                return true;
            }
        });
    }

    private static enum ExitStatus { NONE, STARTED, CANCELED }

    protected void attemptMatlabExit(Component comp) {
        sCommandWindow = comp;

        if (sExitPending) {
            // An exit attempt is already pending
            return;
        }
        
        // A CANCELED left over from an earlier attempt would make the start predicate veto this
        // exit, so it is cleared first; STARTED is left as it is.
        sExitStatus.compareAndSet(ExitStatus.CANCELED, ExitStatus.NONE); 
        // If the interpreter is busy, wait one second for it to finish before showing the busy
        // dialog, so a short command does not cause a popup.
        if (!sInterpreterReady) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (!sInterpreterReady) {
                displayDelayedExitDialog();
            }
        }
        // The one-shot timer covers an idle interpreter that has still not started exiting 2 s
        // after the commands are posted, unless a dialog is already up.
        if (sInterpreterReady) {
            sExitGraceTimer = new Timer(EXIT_GRACE_MS, new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    if (fExitDialogShowing || sExitStatus.get() == ExitStatus.STARTED) {
                        return;
                    }
                    displayDelayedExitDialog();
                }
            });
            sExitGraceTimer.setRepeats(false);
            sExitGraceTimer.start();
            
        }
        // sExitPending is set before posting so repeated calls return early; the commands are
        // posted only if no earlier pair is still waiting for exitStarting.
        try {
            sExitPending = true;
            if (!sExitStartingPosted) {
                issueExitCommand();
                sExitStartingPosted = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both commands are queued on the interpreter in order: the call to exitStarting runs first
     * and clears the posted flag and the dialogs, then the builtin exit runs.
     */
    private void issueExitCommand() {
        sMatlabMCR.evalConsoleOutput("com.mathworks.mde.desk.MLDesktopShutdownHelper.exitStarting");
        sMatlabMCR.fevalConsoleOutput("builtin", new Object[] { "exit" });
    }

    /**
     * Called from the interpreter by the command that issueExitCommand queues; it is public and
     * static so it can be reached by its full name from there.
     */
    public static void exitStarting() {
        sExitStartingPosted = false;
        dismissExitDialogs();
    }

    private void displayDelayedExitDialog() {
    
        fExitDialogShowing = true;
        
        SwingUtilities.invokeLater(new Runnable() {
            // Counter shown in the message; the initial text and the first tick both show 20, and
            // each tick then decrements it.
            private int fSecsToDie = EXIT_DIALOG_DURATION_SECS;

            public void run() { 
                // Skip the dialog if exit has already started or the attempt was canceled before
                // this ran on the event thread.
                if (sExitStatus.get() != ExitStatus.NONE) {
                    return;
                }
                if (!sExitPending) {
                    return; // Exit canceled in mean time                    
                }

                final String dontExit = MLDesktop.sMLRes.getString("button.DontExit");
                final String exitNow = MLDesktop.sMLRes.getString("button.ExitNow");
                final MJOptionPane pane = new MJOptionPane(MessageFormat.format(MLDesktop.sMLRes.getString("error.ScriptRunning"), fSecsToDie),
                                                           MJOptionPane.INFORMATION_MESSAGE,
                                                           MJOptionPane.YES_NO_OPTION,
                                                           null,
                                                           new String[]{ exitNow, dontExit },
                                                           dontExit); 
                sExitDialog = pane.createDialog(sCommandWindow, MLDesktop.sMLRes.getString("title.MatlabBusy"));

                // Set a countdown timer
                new Timer(1000, new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (sExitStatus.get() == ExitStatus.STARTED || !pane.isVisible()) {
                                ((Timer) e.getSource()).stop();
                                return;
                            }
                            // On the tick where the counter reads 1, about 20 s after the dialog
                            // appears, the Exit Now choice is set as the pane's value as if the
                            // user had pressed it.
                            if (fSecsToDie == 1) {
                                pane.setValue(exitNow);
                            }
                            pane.setMessage(MessageFormat.format(MLDesktop.sMLRes.getString("error.ScriptRunning"),
                                                                 fSecsToDie--));
                        }
                    }).start();
    
                // Force popup to the foreground
                sExitDialog.setVisible(true);
                
                // Read once setVisible returns; null means the dialog was closed without a choice.
                final Object value = pane.getValue();
                sExitDialog = null;
                fExitDialogShowing = false;
                
                // dismissExitDialogs may have closed the dialog because exit began, and in that
                // case the choice is ignored.
                if (!sExitPending) {
                    return; // Exit canceled in mean time
                }
                
                // Exit Now interrupts the running command; if the status is still NONE 8 s later,
                // the kill dialog offers to end the process at once.
                if (value == exitNow) {

                    // User wants to exit so fire off the big hammer interrupt
                    MLDesktopShutdownHelper.sMatlabMCR.interrupt();
                    // If the interpreter doesn't get back, bring up the big hammer dialog
                    sBigHammerTimer = new Timer(INTERRUPT_GRACE_MS, new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    if (sExitStatus.get() != ExitStatus.NONE) {
                                        return;
                                    }
                                    if (!sExitPending) {
                                        return; // Exit canceled in mean time
                                    }
                                    final String cancel = MLDesktop.sMLRes.getString("button.Cancel");
                                    final String endNow = MLDesktop.sMLRes.getString("button.EndNow");
                                    final MJOptionPane pane = new MJOptionPane
                                        (MLDesktop.sMLRes.getString("error.KillMatlab"),
                                         MJOptionPane.ERROR_MESSAGE,
                                         MJOptionPane.YES_NO_OPTION,
                                         null,
                                         new String[]{ endNow, cancel },
                                         cancel);
                                    sBigHammerDialog = pane.createDialog(sCommandWindow, MLDesktop.sMLRes.getString("title.NotResponding"));
                                    // Force popup to the foreground
                                    sBigHammerDialog.setVisible(true);
                    
                                    final Object value = pane.getValue();
                                    if (!sExitPending) {
                                        return; // Exit canceled in mean time
                                    }
                                    // Only End Now ends the process; Cancel or closing the dialog
                                    // falls through and cancels the attempt.
                                    if (value == endNow) {
                                        Matlab.nativeFastExit("Killed by User Request");                        
                                    }
                                    sExitStatus.compareAndSet(ExitStatus.NONE, ExitStatus.CANCELED); 
                                    sExitPending = false;
                                }
                            });
                    sBigHammerTimer.setRepeats(false);
                    sBigHammerTimer.start();
                }
                // If user doesn't want to exit or closed dialog, cancel the process
                else if (value == dontExit || value == null) {
                    sExitStatus.compareAndSet(ExitStatus.NONE, ExitStatus.CANCELED); 
                    sExitPending = false;
                }
            }
        });
    }

    /*
     * Stops the pending exit timers and hides any exit dialogs on the event thread.
     */
    private static void dismissExitDialogs() {
        // Cleared first so that dialogs and timer callbacks that check it afterwards treat the
        // attempt as over.
        sExitPending = false;
        if (sBigHammerTimer != null) {
            sBigHammerTimer.stop();
            sBigHammerTimer = null;
        }
        if (sExitGraceTimer != null) {
            sExitGraceTimer.stop();
            sExitGraceTimer = null;
        }        
        // The dialog fields are checked again inside the runnable, because a dialog may have been
        // cleared by the time it runs.
        if (sExitDialog != null || sBigHammerDialog != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (sExitDialog != null) {
                        sExitDialog.setVisible(false);
                        sExitDialog.dispose();
                        sExitDialog = null;
                    }
                    if (sBigHammerDialog != null) {
                        sBigHammerDialog.setVisible(false);
                        sBigHammerDialog.dispose();
                        sBigHammerDialog = null;
                    }
                }
            });
        }
    }
}
