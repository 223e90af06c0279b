/*
 * Declares how other code reads and changes a live editor document (properties, file, dirty and
 * backing-store listeners, toolstrip refresh, busy and debugging state) through an abstraction
 * rather than the client object itself.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;

import java.awt.Component;
import java.io.File;

/**
 * An abstract interface for accessing and operating on a LiveEditorClient.
 *
 */
public interface LiveEditorRepresentative {
    public Object getProperty(String key);

    public void putProperty(String key, Object value);

    public boolean isUsingUntitledBuffer();

    public Component getLiveEditorComponent();

    public String getToolsetName();

    public boolean negotiateSave();

    public File getFile();

    public boolean isDirty();
    
    /**
     * Listener methods come in add/remove pairs, one pair for dirty-state listeners and one for
     * backing-store listeners.
     */
    public void addDirtyListener(DirtyStateSupport.DirtyStateListener listener);

    public void removeDirtyListener(DirtyStateSupport.DirtyStateListener listener);
   
    public void addBackingStoreListener(BackingStoreEventListener listener);

    public void removeBackingStoreListener(BackingStoreEventListener listener);

    public void refreshToolstrip();

    /**
     * LiveEditorRepresentativeImpl throws a RuntimeException from this method.
     */
    public int getCaretPosition();
    
    public boolean isInBusyState();
    
    public boolean isInDebuggingState();
}
