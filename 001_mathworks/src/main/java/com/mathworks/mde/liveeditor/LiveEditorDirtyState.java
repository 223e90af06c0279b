package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.editor.DirtyState;

/**
 * Dirty state of a Live Editor that can also be set explicitly.
 */
public interface LiveEditorDirtyState extends DirtyState {
    
    /**
     * Sets the dirty state.
     * @param dirty
     */
    public void setDirty(boolean dirty);
}
