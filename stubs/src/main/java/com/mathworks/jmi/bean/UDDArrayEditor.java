// Stand-in for the host engine's property editor of an array of engine objects (com.mathworks.jmi.bean), a plain bean property editor.
package com.mathworks.jmi.bean;

public class UDDArrayEditor extends java.beans.PropertyEditorSupport {
    public UDDArrayEditor() {
    }
}
