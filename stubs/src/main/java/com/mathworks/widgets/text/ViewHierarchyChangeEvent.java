// Stand-in for the platform's text classes (com.mathworks.widgets.text), written from their callers.
package com.mathworks.widgets.text;

public class ViewHierarchyChangeEvent {
    public java.lang.Object getSource() { return null; }
}
