/*
 * Adapts a LiveEditorClient to LiveEditorRepresentative. Most calls forward to the client, its
 * live editor, or that editor's backing store. Busy and debugging state come instead from the
 * EditorToolstripOptions given at construction.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;

import java.awt.Component;
import java.io.File;

/**
 * An implementation of LiveEditorRepresentative for a live editor document.
 *
 */
public class LiveEditorRepresentativeImpl implements LiveEditorRepresentative {

    private final LiveEditorClient fLiveEditorClient;
    private final EditorToolstripOptions fEditorToolstripOptions;

    public LiveEditorRepresentativeImpl(final LiveEditorClient liveEditorClient, EditorToolstripOptions editorToolstripOptions) {
            fLiveEditorClient = liveEditorClient;
            fEditorToolstripOptions = editorToolstripOptions;
    }

    public Object getProperty(String propertyName) {
        return fLiveEditorClient.getProperty(propertyName);
    }
    public void putProperty(String propertyName, Object value) {
        fLiveEditorClient.putProperty(propertyName, value);
    }
    
    public boolean isUsingUntitledBuffer() {
        // A document counts as untitled when its backing store has no persistence location set.
        return !fLiveEditorClient.getLiveEditor().getBackingStore().isPersistenceLocationSet();
    }
    
    public File getFile() {
        return fLiveEditorClient.getLiveEditor().getFile();
    }
    
    public Component getLiveEditorComponent() {
        // The client object itself is returned as the component.
        return fLiveEditorClient;
    }
    
    public String getToolsetName() {
        // The toolset name is derived from the editor's short name by LiveEditorToolSetFactory.
        return LiveEditorToolSetFactory.getToolsetName(fLiveEditorClient.getLiveEditor().getShortName());
    }
    
    public boolean negotiateSave() {
        return fLiveEditorClient.negotiateSave();
    }

    public boolean isDirty() {
        return fLiveEditorClient.isDirty();
    }
    
    public void addDirtyListener(DirtyStateSupport.DirtyStateListener listener) {
        fLiveEditorClient.addDirtyListener(listener);
    }

    public void removeDirtyListener(DirtyStateSupport.DirtyStateListener listener) {
        fLiveEditorClient.removeDirtyListener(listener);
    }
    
    public void addBackingStoreListener(BackingStoreEventListener listener) {
        // Backing-store listeners attach to the editor's backing store, not to the client.
        fLiveEditorClient.getLiveEditor().getBackingStore().addBackingStoreEventListener(listener);
    }

    public void removeBackingStoreListener(BackingStoreEventListener listener) {
        fLiveEditorClient.getLiveEditor().getBackingStore().removeBackingStoreEventListener(listener);
    }

    public void refreshToolstrip() {
        fLiveEditorClient.refreshToolstripWithCurrentState();
    }

    public int getCaretPosition() {
        throw new RuntimeException("getCursorPosition has not been implemented yet");
    }

    public boolean isInBusyState() {
        // Read from the toolstrip options, not from the client.
        return fEditorToolstripOptions.getBusyState();
    }

    public boolean isInDebuggingState() {
        return fEditorToolstripOptions.getDebuggingState();
    }
}
