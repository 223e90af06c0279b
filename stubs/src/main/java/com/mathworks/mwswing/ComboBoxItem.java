// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class ComboBoxItem {

    private final String fName;

    public ComboBoxItem(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public String toString() {
        return fName;
    }
    public ComboBoxItem(java.lang.String a0, java.lang.String a1) { }
    public java.lang.Object getValue() { return null; }
    public static java.lang.Object select(com.mathworks.mwswing.MJComboBox a0, java.lang.Object a1) { return null; }
}
