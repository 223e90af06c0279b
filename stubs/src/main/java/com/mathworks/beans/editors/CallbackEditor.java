// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: the editor of a callback property (text of code to run).
package com.mathworks.beans.editors;

public class CallbackEditor extends java.beans.PropertyEditorSupport {
    public void setAsText(String text) {
        setValue(text);
    }
}
