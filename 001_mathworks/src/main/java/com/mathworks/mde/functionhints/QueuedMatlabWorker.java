package com.mathworks.mde.functionhints;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlwidgets.help.functioncall.MFunctionCall;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.ParseException;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/** This class is a MatlabWorker that guarantees that only one work item will be in process
 *  at a single time. In addition, it will be possible to cancel work that is in process
 *  */
class QueuedMatlabWorker extends MatlabWorker {
    // This is a flag that is set when a work unit has been submitted and stays set until
    // no further queued work remains to be processed.
    private volatile boolean fBusy = false;
    /**
     * Set by cancel and checked at each stage of the pipeline. Only maybeProcessQueuedItem,
     * resetAllFlags or a stage that consumes it clears it again.
     */
    private volatile boolean fCancelled = false;
    
    private WorkUnit fWorkUnit;
    private WorkUnit fQueuedWorkUnit;
    
    private static final String RES_STR = "com.mathworks.mlwidgets.help.resources.RES_FunctionCall";
    private static ResourceBundle resources = ResourceBundle.getBundle(RES_STR);

    /**
     * This method creates a work unit and submits it to MATLAB
     * @param mCode The input string we will examine
     * @param textAreaHost The TextComponent the hint is shown for
     */
    void startAsynchronous(String mCode, JTextComponent textAreaHost){
        // Set before start so isBusy already reports true while the MATLAB thread runs. This
        // ordering keeps a caller from submitting a second unit at the same time.
        fBusy = true;
        fWorkUnit = new WorkUnit(mCode, textAreaHost);
        this.start();
    }

    /**
     * This method submits a work unit to MATLAB and gets the result back synchronously
     * @param mCode The input string we will examine
     * @param textAreaHost The TextComponent the hint is shown for; it shows a wait cursor meanwhile
     */
    static void startSynchronous(String mCode, JTextComponent textAreaHost) {
        Cursor lastCursor = textAreaHost.getCursor();
        // This blocks the calling thread, which openFunctionHintsSynchronously asserts is the EDT,
        // for up to the 3000 ms timeout below.
        textAreaHost.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        // Carries a parse failure out of the MATLAB-thread callable, where it cannot be thrown to
        // this thread.
        final AtomicReference<ParseException> eSigEx = new AtomicReference<ParseException>();
        Future<Object> future =
            MatlabEventQueue.invoke(new MatlabCallable<Object>() {
                public void callOnEdt(Object o, boolean b) {}

                public Object call() throws Exception {
                    try {
                        return MFunctionCall.getInstance(mCode);
                    } catch (ParseException e) {
                        eSigEx.set(e);
                        return null;
                    }
                }
            });
        
        Object o = null;
        try {
            // A timeout, an interrupt or any other failure is turned into a ParseException so the
            // user sees a message in place of a hint.
            o = future.get(3000, TimeUnit.MILLISECONDS);
        } catch ( TimeoutException e ) {
            // The exception indicates that MATLAB isn't responding to the request in time.
            eSigEx.set(new ParseException(resources.getString("MFunctionCall.MATLABTimeout"), 0));
        } catch ( InterruptedException e ) {
            // An interrupt is reported with the same timeout message. The thread's interrupt
            // status is not restored.
            eSigEx.set(new ParseException(resources.getString("MFunctionCall.MATLABTimeout"), 0));
        } catch ( Exception e ) {
            eSigEx.set(new ParseException(resources.getString("MFunctionCall.CatchAll"), 0));
        }
        
        // A recorded error takes precedence over any returned object, so o is then a
        // ParseException and not an MFunctionCall.
        if (eSigEx.get() != null) {
            o = eSigEx.get();
        }
        
        // Null here means no error and no call object, so no popup is shown.
        if (o != null) {
            openFunctionHintsSynchronously(textAreaHost, o, mCode);
        }

        // Skipped if an unchecked exception escapes from showing the hint, which would leave the
        // wait cursor in place.
        textAreaHost.setCursor(lastCursor);
    }
    
    /**
     * This method cancels the current work and queues a work unit. It is at most only allowed
     * to have one work item queued at once; the previous queued item is overwritten.
     * @param mCode The input string we will examine
     * @param textAreaHost The TextComponent the hint is shown for
     */
    void queueAsynchronous(String mCode, JTextComponent textAreaHost) {
        // The in-flight unit is not stopped. Setting the cancel flag makes its next stage drop the
        // result and start the unit queued here.
        this.cancel();
        // Written after cancel(), which clears the queue. Reversing the two lines would discard
        // this new unit.
        fQueuedWorkUnit = new WorkUnit(mCode, textAreaHost);
    }

    /**
     * Used to obtain the TextComponent submitted with this thread
     * @return the TextComponent or null of none exists
     */
    JTextComponent getTextAreaHost() {
        if (fWorkUnit != null) {
            return fWorkUnit.getiTextAreaHost();
        } else
            return null;
    }
    
    /**
     * Used to obtain the MCode submitted with this thread
     * @return the MCode or null of none exists
     */
    String getMCode() {
        if (fWorkUnit != null) {
            return fWorkUnit.getiMCode();
        } else {
            return null;
        }
    }
    
    /**
     * This method tells the caller whether this worker has dispatched a work item that
     * it has not resolved yet.
     * @return true if the class as dispatched an unresolved work item
     */
    boolean isBusy() {
        return fBusy;
    }
        
    // Starts the queued work unit if there is one, otherwise marks the worker as idle.
    private void maybeProcessQueuedItem() {
        if (fQueuedWorkUnit != null) {
            WorkUnit tempQueue = fQueuedWorkUnit;
            fQueuedWorkUnit = null;
            // Reuses startAsynchronous, which sets fBusy again, so the worker never appears idle
            // between units.
            this.startAsynchronous(tempQueue.getiMCode(), tempQueue.getiTextAreaHost()); // Keep fBusy set!
        } else {
            // Clears a cancel that arrived with nothing queued, so the next submission is not
            // dropped.
            fCancelled = false;
            fBusy = false;
        }
    }
    
    /**
     * This method cancels whatever has not been dispatched yet
     */
    void cancel() {
        fCancelled = true;
        fQueuedWorkUnit = null;
    }

    /**
     * Used when the result cannot be shown. Pending queued work is discarded rather than started.
     */
    private void resetAllFlags() {
        fQueuedWorkUnit = null;
        fWorkUnit = null;
        fCancelled = false;
        fBusy = false;
    }
    
    // Structure that represents a single unit of work
    private static class WorkUnit {
        private volatile String iMCode;
        private volatile JTextComponent iTextAreaHost;
        
        WorkUnit (String mCode, JTextComponent textAreaHost) {
            setiMCode(mCode);
            setiTextAreaHost(textAreaHost);
        }

        public String getiMCode() {
            return iMCode;
        }

        public void setiMCode(String iMCode) {
            this.iMCode = iMCode;
        }

        public JTextComponent getiTextAreaHost() {
            return iTextAreaHost;
        }

        public void setiTextAreaHost(JTextComponent iTextAreaHost) {
            this.iTextAreaHost = iTextAreaHost;
        }
    }

    private static void openFunctionHintsSynchronously(JTextComponent textAreaHost, Object o, String mCode) {
        assert SwingUtilities.isEventDispatchThread();
        
        Rectangle location;
        try {
            location = textAreaHost.modelToView(textAreaHost.getCaretPosition());
        } catch (BadLocationException ble) {
            return;
        }

        // modelToView may return null before the component is laid out. In that case no popup can
        // be positioned.
        if (location == null) return;
        
        Point pt = new Point(location.x, location.y);
        SwingUtilities.convertPointToScreen(pt, textAreaHost);

        // The MCode could not be parsed as a function call; show the error unless a hint is already open.
        if (o instanceof ParseException) {
            // A parse error never replaces a hint that is already showing.
            if (!FunctionHints.isOpen())
                FunctionHints.triggerPopup(textAreaHost, new InvalidFunctionHintsPanel((ParseException) o), null, mCode, pt, true);
            return;
        }

        // Open the hint
        String sig = null;
        try {
            sig = ((MFunctionCall)o).createSignatureString();
        } catch (ParseException pe) {
            FunctionHints.triggerPopup(textAreaHost, new InvalidFunctionHintsPanel(pe), null, mCode, pt, true);
            return;
        }

        FunctionHints.triggerPopup(textAreaHost, new FunctionHintsPanel(textAreaHost, (MFunctionCall)o, sig), (MFunctionCall)o, mCode, pt, true);
    }

    /**
     * Runs on the MATLAB thread. A parse failure yields null, which the EDT stage treats as no
     * hint and hides the popup.
     */
    public Object runOnMatlabThread() {
        // This check can potentially avoid invoking the event when we are trying very fast to cancel it
        if (fCancelled) {
            return null;
        }
        
        try {
            return MFunctionCall.getInstance(fWorkUnit.getiMCode());
        } catch (ParseException e) {
            return null;
        }
    }

    public void runOnAWTEventDispatchThread(final Object o) {
        // A cancel requested while MATLAB was working is consumed here, and the queued unit, if
        // any, takes over.
        if (fCancelled) {
            fCancelled = false;
            this.maybeProcessQueuedItem();
            return;
        }
        
        Rectangle location;
        try {
            location = fWorkUnit.getiTextAreaHost().modelToView(fWorkUnit.getiTextAreaHost().getCaretPosition());
        } catch(BadLocationException ble){
            FunctionHints.hidePopup();
            resetAllFlags();
            return;
        }
        
        if (location == null){
            FunctionHints.hidePopup();
            resetAllFlags();
            return;
        }
        
        final Point pt = new Point(location.x, location.y);
        SwingUtilities.convertPointToScreen(pt, fWorkUnit.getiTextAreaHost());
        
        final MFunctionCall functionCall = (MFunctionCall)o;
        if (functionCall == null) {
            FunctionHints.hidePopup();
            resetAllFlags();
            return;
        } else {
            // Matches on function name only. Below, this either skips a repeat or keeps the
            // popup's horizontal position.
            boolean sameFunction = (FunctionHints.getFunctionName() != null) && FunctionHints.getFunctionName().equals(functionCall.getFunctionName()); 
    
            // Same call on the same line as the open hint: nothing is redrawn, but queued work
            // still runs so the worker does not stay busy.
            if ( sameFunction && FunctionHints.isOpen() && FunctionHints.getMFunctionCall() != null && FunctionHints.getMFunctionCall().equals((MFunctionCall)o) && (FunctionHints.getLastTriggerPoint() != null && FunctionHints.getLastTriggerPoint().y == pt.y) ) {
                // same function call is open and is at the same location.
                this.maybeProcessQueuedItem();
                return;
            }
            
            if ( sameFunction && FunctionHints.isOpen() && FunctionHints.getLocation() != null ) {
                // While typing arguments on a changed line, the popup moves vertically but does
                // not jump sideways.
                pt.x = FunctionHints.getLocation().x; // Keep the x position of the open popup
            }
            
            // Builds the signature off the EDT, then shows the result on the EDT
            Runnable worker = new Runnable() {
                public void run() {
                    // Cancel is checked before, after and on the EDT around the possibly slow
                    // signature build. Each check consumes the flag and moves to the queued unit.
                    if (fCancelled) {
                        fCancelled = false;
                        maybeProcessQueuedItem();
                        return;
                    }
                    
                    String sig = null;
                    ParseException pe = null;
                    try {
                        sig = functionCall.createSignatureString();
                    } catch (ParseException e) {
                        pe = e;
                    }
                    final String sigText = sig;
                    final ParseException parseEx = pe;
                    
                    if (fCancelled) {
                        fCancelled = false;
                        maybeProcessQueuedItem();
                        return;
                    }
                
                    MJUtilities.runOnEventDispatchThread(
                        new Runnable() {
                            public void run() {
                                if (fCancelled) {
                                    fCancelled = false;
                                    maybeProcessQueuedItem();
                                    return;
                                }
                                if (sigText == null) {
                                    // Hide the popup and show the parse error, unless it is a "no reference" error.
                                    FunctionHints.hidePopup();
                                    
                                    // A "no reference" error only hides the popup. Other parse
                                    // errors are shown as an invalid-hint panel.
                                    if (parseEx != null && !isNoRefPaseException(parseEx)) {
                                        FunctionHints.triggerPopup(fWorkUnit.getiTextAreaHost(), new InvalidFunctionHintsPanel(parseEx), null, fWorkUnit.getiMCode(), pt, false);
                                    }
                                } else if (!FunctionHints.isOpen()) {
                                    FunctionHintsPanel hint = new FunctionHintsPanel(fWorkUnit.getiTextAreaHost(), functionCall, sigText);
                                    FunctionHints.triggerPopup(fWorkUnit.getiTextAreaHost(), hint, functionCall, fWorkUnit.getiMCode(), pt, false);
                                } else {
                                    // Performance: Check to make sure we aren't issuing a relayout and a repaint
                                    // on a window where this isn't necessary.
                                    // This only happens when the function call is different or the
                                    // signature parse is different.
                                    if ( functionCall.getFullyQualifiedFuncionName().equals(FunctionHints.getFullyQualifiedFuncionName()) && sigText.equals(FunctionHints.getContent()) ) {
                                        // Do nothing, we don't want to flicker the window
                                    } else {
                                        // Close the old one.
                                        FunctionHints.hidePopupWindow();
                                        // Create the one that needs repainting and relayout
                                        FunctionHintsPanel hint = new FunctionHintsPanel(fWorkUnit.getiTextAreaHost(), functionCall, sigText);
                                        FunctionHints.triggerPopup(fWorkUnit.getiTextAreaHost(), hint, functionCall, fWorkUnit.getiMCode(), pt, false);
                                    }
                                }
                                
                                // All that remains is to check whether we should process a different item within this context
                                maybeProcessQueuedItem();
                            }
                        }
                    );
                }
            };
        
            // Each work unit that reaches this point spawns a new thread, but only one unit is
            // ever active because of the busy/queue protocol.
            new Thread(worker, "QueuedMatlabWorker").start();
        }
    }

    // Recognises the "no reference" parse error by its message text
    private boolean isNoRefPaseException(ParseException e) {
        // Compared by exact message text, so a change to either resource string breaks this match.
        return e.getMessage().equals(resources.getString("MFunctionCall.NoRef"));
    }
}
