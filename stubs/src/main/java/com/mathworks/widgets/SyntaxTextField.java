// Stand-in for the platform's widget library (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class SyntaxTextField extends javax.swing.JTextField {

    /** A one-line field for code, coloured as code (in the code font). */
    public SyntaxTextField() {
        setFont(com.mathworks.services.FontPrefs.getCodeFont());
    }
}
