package com.mathworks.mde.liveeditor;

import com.mathworks.messageservice.MessageServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DirtyStateSupport is responsible for tracking the dirty state of a
 * LiveEditorDocument and notifying listeners of changes.
 */
public final class DirtyStateSupport implements LiveEditorDirtyState {

    /**
     * Whether the document is considered dirty or not.
     */
    private final AtomicBoolean fDirtyState = new AtomicBoolean(false);

    /**
     * The listeners that have registered interest in DirtyStateSupport state changes.
     */
    private final List<DirtyStateListener> fDirtyListeners = new ArrayList<>();

    /**
     * The event channel prefix we publish to when the state goes from dirty to not dirty.
     */
    private static final String NOTDIRTY_EVENT_PREFIX = "/liveeditor/events/notdirty/";

    /**
     * The event channel for when the state goes from dirty to not dirty.
     * A channel is an empty string by default. If not empty, we publish
     * an event to the event queue when the DirtyStateSupport goes from dirty
     * to not dirty. 
     */
    private String fEventChannel = "";

    /**
     * Creates an instance with an empty channel, so no events are published.
     */
    public DirtyStateSupport() { }

    /**
     * Constructor.
     * @param channelSuffix the channel suffix to append to the prefix to create
     * the channel to publish events to
     */
    public DirtyStateSupport(String channelSuffix) {
        // For example, suffix "abc" gives "/liveeditor/events/notdirty/abc". Even an empty suffix
        // yields a non-empty channel, so events are published.
        fEventChannel = NOTDIRTY_EVENT_PREFIX + channelSuffix;
    }

    /**
     * Returns whether the DirtyStateSupport is dirty.
     * @return boolean whether the content has changed and is not yet saved
     */
    public boolean isDirty() {
        return fDirtyState.get();
    }

    /**
     * Sets whether the DirtyStateSupport is dirty.
     * @param dirty whether the content has changed and is not yet saved
     */
    public void setDirty(boolean dirty) {
       // Defaults to publishing the dirty-to-not-dirty event.
       setDirty(dirty, true);
    }

    /**
     * Sets whether the DirtyStateSupport is dirty.
     * @param dirty whether the content has changed and is not yet saved
     * @param publish whether to publish an event on the dirty to not dirty transition
     */
    public void setDirty(boolean dirty, boolean publish) {
        // Repeated calls with the same value notify nobody and publish nothing.
        if (fDirtyState.get() == dirty) {
            // state unchanged
            return;
        }
        fDirtyState.set(dirty);

        // Notify local listeners.
        for (DirtyStateListener dirtyListener : fDirtyListeners) {
            dirtyListener.handleDirtyStateChanged(dirty);
        }

        // Publish event to the fEventChannel on the dirty to not dirty transition
        if (publish && (!dirty) && (!fEventChannel.isEmpty())) {
            Map<String, String> map = new HashMap<String, String>();
            MessageServiceFactory.getMessageService().publish(fEventChannel, map);
        }

    }

    /**
     * Adds the specified listener to the list of DirtyState listeners.
     * @param l The listener to be added to the list.
     */
    public void addDirtyListener(DirtyStateListener l) {
        // Duplicates are kept and notified once per registration; removal drops one occurrence.
        fDirtyListeners.add(l);
    }

    /**
     * Removes the specified listener from the list of DirtyState Listeners.
     * @param l The listener to be removed from the list.
     */
    public void removeDirtyListener(DirtyStateListener l) {
        fDirtyListeners.remove(l);
    }


    /**
     * Interface meant to be used by listeners to changes in DirtyStateSupport
     * state.
     */
    public interface DirtyStateListener {
        void handleDirtyStateChanged(boolean nowDirty);
    }
}
