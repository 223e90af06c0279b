// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: an editor that edits in a window of its own, without blocking.
package com.mathworks.beans.editors;

public interface ModelessPropertyEditor extends java.beans.PropertyEditor {
    void invokeModelessEdit();
}
