package com.mathworks.mde.editor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class that keeps track of whether this object is busy or not, and notifies any listeners when this state changes.
 * 
 */
public abstract class BusyIdleStateManager
{
    /**
     * The interface to implement in listeners that want to receive notification of busy/idle state changes.
     * 
     */
    public interface BusyIdleListener
    {
        /**
         * Called when a busy/idle state change happens.
         * @param isBusy - True if the object this listener is listening to has started doing work that will take an
         *        indeterminate amount of time, or false when this work is completed.
         */
        public void handleBusyIdleStateChange(boolean isBusy);
    }

    /**
     * Guarded by this object's monitor; addListener and removeListener are synchronized on it.
     */
    private final HashSet<BusyIdleListener> listeners = new HashSet<BusyIdleListener>();
    protected final AtomicBoolean fIsBusy = new AtomicBoolean(false);
    /**
     * Last state sent to listeners, used to suppress repeated notifications of the same state.
     */
    protected boolean fLastNotifyStateWasBusy = false;

    public BusyIdleStateManager()
    {
    }

    /**
     * @return whether this object is currently busy doing something that will take an indeterminate amount of time. This
     *         result may or may not be communicated to listeners yet.
     */
    public boolean isBusy()
    {
        return fIsBusy.get();
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener may add or remove
     * listeners without a concurrent modification error.
     */
    protected final void notifyListeners(boolean busy)
    {
        // Only notify listeners if the result is different from last time.
        if ((fLastNotifyStateWasBusy && !busy) || (!fLastNotifyStateWasBusy && busy))
        {
            List<WeakReference<BusyIdleListener>> listenersCopy = new ArrayList<WeakReference<BusyIdleListener>>();
            synchronized (this)
            {
                for (BusyIdleListener listener : listeners)
                {
                    listenersCopy.add(new WeakReference<BusyIdleListener>(listener));
                }
            }

            // Recorded before the callbacks run, so a notify from inside a listener with the same
            // state is suppressed.
            fLastNotifyStateWasBusy = busy;
            for (WeakReference<BusyIdleListener> listener : listenersCopy)
            {
                BusyIdleListener actualListener = listener.get();
                if (actualListener != null)
                {
                    actualListener.handleBusyIdleStateChange(busy);
                }
            }
        }
    }

    /**
     * Adds the input listener to listen to busy/idle state changes of this object. If this listener is already
     * listening to this object it will not be added again.
     * 
     * @param listener - The listener to add.
     */
    public synchronized void addListener(BusyIdleListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes an already added listener from getting busy/idle changed notifications for this object. If this listener
     * was not a listener for this object, then no operation will occur.
     * 
     * @param listener - The listener to completely remove from listening to state changes.
     */
    public synchronized void removeListener(BusyIdleListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Clean up the data and stop any operation that may be going on with this class that is no longer needed.
     */
    public void dispose()
    {

    }
}
