// Stand-in for the platform's editor classes (com.mathworks.matlab.api.editor), written from their callers.
package com.mathworks.matlab.api.editor;

/** A message that the editor shows at a place of the text (an analyzer message). */
public interface EditorMessage {
}
