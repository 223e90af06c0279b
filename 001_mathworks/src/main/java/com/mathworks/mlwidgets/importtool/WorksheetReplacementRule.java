package com.mathworks.mlwidgets.importtool;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JTextField;

/**
 * Base class of the rules that replace cells with a number. The rule panel edits the number in a
 * text field.
 */
public abstract class WorksheetReplacementRule extends WorksheetRule {

    /**
     * NaN until a number is set or copied from another rule. Because
     * getSingleReplacementValueFromRules compares with Double.compare, two rules that are both
     * still NaN count as sharing one value.
     */
    protected double fReplacementNumber = Double.NaN;

    private JTextField fEditor;

    protected WorksheetReplacementRule() {
    }

    /**
     * Takes over the replacement number of the given rule when it is a replacement rule.
     */
    protected WorksheetReplacementRule(WorksheetRule copyRule) {
        // When the given rule is of another kind, the number stays NaN.
        if (copyRule instanceof WorksheetReplacementRule) {
            fReplacementNumber = ((WorksheetReplacementRule) copyRule).getReplacementNumber();
        }
    }

    public RuleType getType() {
        return RuleType.REPLACE;
    }

    public double getReplacementNumber() {
        return fReplacementNumber;
    }

    public void setReplacementNumber(double replacementNumber) {
        fReplacementNumber = replacementNumber;
        // Keeps the text field in step once it exists. Before the field is made, only the number
        // changes, and the field later starts from it.
        if (fEditor != null) {
            fEditor.setText(Double.toString(replacementNumber));
        }
    }

    Component getEditor() {
        if (fEditor == null) {
            // Made once per rule, on first request, with room for about 6 columns.
            fEditor = new JTextField(Double.toString(fReplacementNumber), 6);
            fEditor.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    try {
                        // Double.parseDouble also accepts texts such as "NaN" and "Infinity".
                        // Listeners are told only after a text parses.
                        fReplacementNumber = Double.parseDouble(fEditor.getText().trim());
                        fireRuleChanged();
                    } catch (NumberFormatException ex) {
                        // Text that does not parse puts the last good number back into the field.
                        // The number does not change and no listener is told.
                        fEditor.setText(Double.toString(fReplacementNumber));
                    }
                }
            });
        }
        return fEditor;
    }

    /**
     * The replacement number shared by every replacement rule in the list; null when there is
     * none or when the rules use different numbers.
     */
    static Double getSingleReplacementValueFromRules(List<WorksheetRule> rules) {
        Double value = null;
        if (rules == null) {
            return null;
        }
        for (WorksheetRule r : rules) {
            if (r instanceof WorksheetReplacementRule) {
                double n = ((WorksheetReplacementRule) r).getReplacementNumber();
                if (value == null) {
                    value = n;
                } else if (Double.compare(value, n) != 0) {
                    return null;
                }
            }
        }
        return value;
    }
}
