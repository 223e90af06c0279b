package com.mathworks.mlwidgets.importtool;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class of the rules that the import tool applies to worksheet cells: replace, exclude a row,
 * exclude a column, or convert. Each rule writes its own part of the generated code.
 */
public abstract class WorksheetRule implements Cloneable {

    /**
     * Engine class that holds the functions that getApplyFcn names.
     */
    protected static final String AbstractSpreadsheetPath = "internal.matlab.importtool.AbstractSpreadsheet";

    /**
     * Each type has a resource key for its display name and the background color of the cells it
     * marks. The two exclude types share a color, and so do the two convert types.
     */
    public enum RuleType {
        REPLACE("RuleType.replace", new Color(255, 250, 200)),
        ROWEXCLUDE("RuleType.rowexclude", new Color(255, 215, 215)),
        COLUMNEXCLUDE("RuleType.columnexclude", new Color(255, 215, 215)),
        CONVERT("RuleType.convert", new Color(215, 235, 255)),
        CONVERTTEXT("RuleType.converttext", new Color(215, 235, 255));

        private final String fKey;
        private final Color fColor;

        RuleType(String key, Color color) {
            fKey = key;
            fColor = color;
        }

        public Color getColor() {
            return fColor;
        }

        /**
         * Gives the localized name, so a list or combo box that shows the type by its text shows
         * that name.
         */
        public String toString() {
            return ImportToolUtils.getResourceString(fKey);
        }

        /** The combo box that offers the given rules of this type as targets, below a prompt. */
        javax.swing.JComboBox createRuleTargetCombo(List<WorksheetRule> rules) {
            WorksheetRulePanelComboBox combo = new WorksheetRulePanelComboBox();
            for (WorksheetRule rule : rules) {
                combo.addItem(rule);
            }
            return combo;
        }
    }

    /**
     * Kept per rule instance. Listeners are told only through fireRuleChanged.
     */
    private final List<WorksheetRuleListener> fListeners = new ArrayList<WorksheetRuleListener>();

    // Set by the code factories before the rules generate their code.
    private static List<Integer> sDatetimeColumnVectorPositions = new ArrayList<Integer>();
    private static List<Integer> sNumericColumnVectorPositions = new ArrayList<Integer>();
    private static boolean sOnlyDatetimesSelected = false;

    public abstract RuleType getType();

    public abstract Object clone();

    public abstract String getSummaryComment();

    public abstract void generateMatlabCode(List<WorksheetRule> rules, GeneratedCode code);

    public abstract String getApplyFcn();

    /**
     * The engine function that applies this rule to cells read as text.
     */
    public String getStringApplyFcn() {
        return getApplyFcn();
    }

    void addWorksheetRuleListener(WorksheetRuleListener listener) {
        fListeners.add(listener);
    }

    void removeWorksheetRuleListener(WorksheetRuleListener listener) {
        fListeners.remove(listener);
    }

    /**
     * Tells the listeners (the rule panels) that this rule's value was edited.
     */
    protected void fireRuleChanged() {
        // Walks a copy of the list, so a listener may add or remove listeners during the call
        // without a ConcurrentModificationException.
        for (WorksheetRuleListener listener : new ArrayList<WorksheetRuleListener>(fListeners)) {
            // Each listener gets its own one-element list that holds only this rule.
            listener.ruleChanged(Collections.singletonList(this));
        }
    }

    public boolean isReplaceType() {
        return getType() == RuleType.REPLACE;
    }

    public boolean isRowExcludeType() {
        return getType() == RuleType.ROWEXCLUDE;
    }

    public boolean isColumnExcludeType() {
        return getType() == RuleType.COLUMNEXCLUDE;
    }

    public boolean codeGenUsesDates() {
        return false;
    }

    public boolean codeGenNeedsNaNConvert() {
        return false;
    }

    /**
     * The component that edits this rule's value in the rule panel; null when it has none.
     */
    Component getEditor() {
        return null;
    }

    /**
     * True when a rule after the given one in the list works on dates.
     */
    static boolean isRuleFollowedByDateRule(List<WorksheetRule> rules, WorksheetRule rule) {
        // indexOf uses equals, so the first rule equal to the given one sets the starting point. A
        // rule that is not in the list gives false.
        int index = rules.indexOf(rule);
        if (index < 0) {
            return false;
        }
        // Only rules after the given one are checked. The rule itself and earlier rules never
        // count.
        for (int i = index + 1; i < rules.size(); i++) {
            if (rules.get(i).codeGenUsesDates()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list gives false.
     */
    static boolean rulesNeedNaNConvert(List<WorksheetRule> rules) {
        for (WorksheetRule r : rules) {
            if (r.codeGenNeedsNaNConvert()) {
                return true;
            }
        }
        return false;
    }

    /**
     * These values are static, so every rule sees the positions from the last call until the next
     * one.
     */
    static void setColumnVectorPositions(List<Integer> datetimePositions, List<Integer> numericPositions) {
        // Null becomes a new empty list, so the getters never return null. A non-null list is kept
        // as given, not copied, so the caller's later changes show through.
        sDatetimeColumnVectorPositions = datetimePositions == null ? new ArrayList<Integer>() : datetimePositions;
        sNumericColumnVectorPositions = numericPositions == null ? new ArrayList<Integer>() : numericPositions;
    }

    static List<Integer> getDatetimeColumnVectorPositions() {
        return sDatetimeColumnVectorPositions;
    }

    static List<Integer> getNumericColumnVectorPositions() {
        return sNumericColumnVectorPositions;
    }

    /**
     * Static, so the flag holds for every rule until it is set again.
     */
    static void setOnlyDatetimesSelected(boolean onlyDatetimes) {
        sOnlyDatetimesSelected = onlyDatetimes;
    }

    static boolean isOnlyDatetimesSelected() {
        return sOnlyDatetimesSelected;
    }
}
