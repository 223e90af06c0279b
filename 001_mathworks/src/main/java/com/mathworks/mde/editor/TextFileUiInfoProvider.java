/*
 * Keeps a UI info provider's unique key, short name and long name in step with a text file backing
 * store, refreshing all three whenever the store's backingData property changes. The listener
 * added in the constructor is removed only by dispose.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.dataview.BasicUiInfoProvider;
import com.mathworks.widgets.datamodel.TextFileBackingStore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.apache.commons.lang.Validate;

/**
 * Keeps up to date with changes to the given backing store.  The listener on the backing
 * store is removed on dispose.
 */
public class TextFileUiInfoProvider extends BasicUiInfoProvider {
    private TextFileBackingStore fBackingStore;
    private String fUntitledName;
    private PropertyChangeListener fBackedDataListener;

    public TextFileUiInfoProvider(final TextFileBackingStore backingStore) {
        Validate.notNull(backingStore, "BackingStore cannot be null.");
        fBackingStore = backingStore;
        // Names are set before the listener is added, so they are valid from construction even if
        // no change ever fires.
        updateProperties();
        fBackedDataListener = createBackedDataListener();
        fBackingStore.addPropertyChangeListener(
                "backingData", fBackedDataListener);
    }
    
    public void dispose() {
        fBackingStore.removePropertyChangeListener("backingData", fBackedDataListener);
    }
    
    private PropertyChangeListener createBackedDataListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateProperties();
            }
        };
    }
    
    private void updateProperties() {
        File file = fBackingStore.getFile();
        // Without a file, all three use one untitled name; with /a/b/f.m the key and long name are
        // /a/b/f.m and the short name is f.m.
        setUniqueKey(file == null ? getUntitledName() : file.getPath());
        setShortName(file == null ? getUntitledName() : file.getName());
        setLongName(file == null ? getUntitledName() : file.getPath());
    }
    
    private String getUntitledName() {
        // Fetched once and cached, so later refreshes of an unsaved buffer keep the same name.
        if (fUntitledName == null) {
            fUntitledName = EditorUtils.getNextUntitledFilename();
        }
        return fUntitledName;
    }
}
