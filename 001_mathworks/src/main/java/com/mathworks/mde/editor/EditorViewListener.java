/*
 * Listener told when an editor view's language or filename changes.
 */
package com.mathworks.mde.editor;

public interface EditorViewListener {
    public void languageOrFilenameChanged();
}
