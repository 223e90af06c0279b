package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * This is the batched version of MatlabBusyIdleStateManager. It waits for a
 * certain amount of time for the busy state to persist for notification of the
 * "busy" state.
 */
public class MatlabBatchedBusyIdleStateManager extends BusyIdleStateManager implements BusyIdleStateManager.BusyIdleListener
{
    /**
     * Created lazily under the class lock in getInstance(); the shutdown hook disposes it.
     */
    private static MatlabBatchedBusyIdleStateManager sSingleton = null;
    private static final int DELAY = 100;
    private final Timer fBusyTimer;
    
    public static synchronized MatlabBatchedBusyIdleStateManager getInstance() 
    {
        if (sSingleton == null) {
            sSingleton = new MatlabBatchedBusyIdleStateManager();
            
            // Receives raw busy and idle changes from the unbatched manager and batches only the
            // busy ones.
            MatlabBusyIdleStateManager.getInstance().addListener(sSingleton);
            GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
                public void actionPerformed(String eventName) {
                    sSingleton.dispose();
                }
            });
        }
        
        return sSingleton;
    }
    
    private MatlabBatchedBusyIdleStateManager() 
    {
        // Fires once, DELAY ms after the last busy report; a Swing Timer runs this on the event
        // dispatch thread.
        fBusyTimer = new Timer(DELAY, new ActionListener() {

            public void actionPerformed(ActionEvent e) 
            {
                fIsBusy.set(true);
                notifyListeners(true);
            }
        });
        
        fBusyTimer.setRepeats(false);
    }

    /**
     * Check to see if the busy state persisted for too long. If it did for more
     * than 100 ms, then inform the listeners that MATLAB is busy. If it didn't
     * persist, then don't inform the listeners at all.
     * 
     * Note that if it goes into the idle state, we always inform the listeners immediately.
     *
     */
    public void handleBusyIdleStateChange(boolean busy) 
    {
        if (busy) {
            // restart() resets the delay, so repeated busy reports within 100 ms delay the busy
            // notification instead of sending several.
            fBusyTimer.restart();
        }
        else {
            // Stopping the timer cancels a pending busy notification, so a busy spell under 100 ms
            // is never reported.
            fIsBusy.set(false);
            fBusyTimer.stop();
            // Listeners are always called on the event dispatch thread, matching the timer's busy
            // notification.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    notifyListeners(false);
                }
            });
        }
    }

    /**
     * Free up references.
     */
    public void dispose() 
    {
        fBusyTimer.stop();
        MatlabBusyIdleStateManager.getInstance().removeListener(sSingleton);
    }
}
