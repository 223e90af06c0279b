// Stand-in for the platform's validation classes (com.mathworks.mwswing.validation), written from their callers.
package com.mathworks.mwswing.validation;

public class ValidatableTextField extends javax.swing.JTextField {
    public boolean isTextValid() { return false; }
    public ValidatableTextField() { }
    public ValidatableTextField(java.lang.Object validatable) { }
    public void setText(String text, boolean validate) { setText(text); }
}
