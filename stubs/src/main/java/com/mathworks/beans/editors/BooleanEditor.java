// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: the editor of a true/false property (the inspector shows it as a check box).
package com.mathworks.beans.editors;

public class BooleanEditor extends java.beans.PropertyEditorSupport {
    public String getAsText() {
        Object v = getValue();
        return v instanceof Boolean ? (((Boolean) v) ? "true" : "false") : "";
    }

    public void setAsText(String text) {
        setValue(Boolean.valueOf(text.trim()));
    }
}
