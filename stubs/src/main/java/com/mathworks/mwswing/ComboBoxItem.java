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
    private Object fValue;
    public java.lang.Object getValue() { return fValue; }
    public static java.lang.Object select(com.mathworks.mwswing.MJComboBox comboBox, java.lang.Object value) { return null; }
    public ComboBoxItem(java.lang.String name, java.lang.Object value) { this(name); fValue = value; }
}
