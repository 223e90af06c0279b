// Stand-in for the host engine's property editor of one element of an array of engine objects (com.mathworks.jmi.bean).
package com.mathworks.jmi.bean;

public class UDDArrayIndexedEditor extends UDDArrayEditor {
    public UDDArrayIndexedEditor() {
    }
}
