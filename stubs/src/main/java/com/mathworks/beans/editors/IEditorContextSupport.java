// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: an editor that takes an editor context.
package com.mathworks.beans.editors;

public interface IEditorContextSupport {
    void setContext(EditorContext context);
}
