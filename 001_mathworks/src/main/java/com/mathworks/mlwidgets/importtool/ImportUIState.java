/*
 * Holds the settings of one import as plain mutable fields: the rules and the active subset,
 * selected row intervals, target type, source file, column and variable names in raw and validated
 * form, dimensions, a count of active column-exclusion rules and the text type. Each setter stores
 * the reference it is given, and each getter returns it. The is* type checks delegate to the
 * target, so setTarget must come first.
 */
package com.mathworks.mlwidgets.importtool;

import java.io.File;
import java.util.List;

public class ImportUIState {
    protected List<WorksheetRule> fRules;

    protected List<WorksheetRule> fActiveRules;

    protected List<int[]> fSelectedRowIntervals;
    
    protected ImportClient.TargetType fTarget;

    protected File fFile;

    /**
     * Raw and validated names are separate fields set independently; nothing here derives one from
     * the other.
     */
    protected String[] fSelectedColumnNames;
    protected String fGlobalVariableName;
    protected String[] fValidatedSelectedColumnNames;
    protected String fValidatedGlobalVariableName;
    protected int[] fDimensions;

    /**
     * Starts at 0 and changes only through its setter; it is not computed from fActiveRules.
     */
    protected int fActiveColumnExclusionRuleCount = 0;

    protected String fTextType;

    public List<WorksheetRule> getRules() {
        return fRules;
    }

    public void setRules(List<WorksheetRule> fRules) {
        this.fRules = fRules;
    }

    public List<WorksheetRule> getActiveRules() {
        return this.fActiveRules;
    }

    public void setActiveRules(List<WorksheetRule> fActiveRules) {
        this.fActiveRules = fActiveRules;
    }

    public int getActiveColumnExclusionRuleCount() {
        return fActiveColumnExclusionRuleCount;
    }

    public void setActiveColumnExclusionRuleCount(int fActiveColumnExclusionRuleCount) {
        this.fActiveColumnExclusionRuleCount = fActiveColumnExclusionRuleCount;
    }

    public List<int[]> getSelectedRowIntervals() {
        return fSelectedRowIntervals;
    }

    public void setSelectedRowIntervals(List<int[]> fSelectedRowIntervals) {
        this.fSelectedRowIntervals = fSelectedRowIntervals;
    }

    public ImportClient.TargetType getTarget() {
        return fTarget;
    }

    public void setTarget(ImportClient.TargetType fTarget) {
        this.fTarget = fTarget;
    }

    public File getFile() {
        return fFile;
    }

    public void setFile(File fFile) {
        this.fFile = fFile;
    }

    public String[] getSelectedColumnNames() {
        return fSelectedColumnNames;
    }
    public String[] getValidatedSelectedColumnNames() {
        return fValidatedSelectedColumnNames;
    }

    public void setSelectedColumnNames(String[] fSelectedColumnNames) {
        this.fSelectedColumnNames = fSelectedColumnNames;
    }
    public void setValidatedSelectedColumnNames(String[] fValidatedSelectedColumnNames) {
        this.fValidatedSelectedColumnNames = fValidatedSelectedColumnNames;
    }

    public String getGlobalVariableName() {
        return fGlobalVariableName;
    }

    public String getValidatedGlobalVariableName() {
        return fValidatedGlobalVariableName;
    }

    public void setGlobalVariableName(String fGlobalVariableName) {
        this.fGlobalVariableName = fGlobalVariableName;
    }

    public void setValidatedGlobalVariableName(String fValidatedGlobalVariableName) {
        this.fValidatedGlobalVariableName = fValidatedGlobalVariableName;
    }

    public int[] getDimensions() {
        return fDimensions;
    }

    public void setDimensions(int[] fDimensions) {
        this.fDimensions = fDimensions;
    }
    /**
     * Like the other type checks below, this throws NullPointerException if no target has been
     * set.
     */
    public boolean isCellArray() {
        return fTarget.isCellArray();
    }
    public boolean isDataset() {
        return fTarget.isDataSet();
    }
    public boolean isTable() {
        return fTarget.isTable();
    }
    public boolean isMatrix() {
        return fTarget.isMatrix();
    }
    public boolean isStringArray() {
        return fTarget.isStringArray();
    }
    public boolean isColumnVectors() { 
        return fTarget.isColumnVectors();
    }
    
    public boolean isTimeSeries() {
    	return fTarget.isTimeseries();
    }
    

    public String getTextType() {
        return fTextType;
    }

    /**
     * Null-safe: an unset text type gives false, and only the exact, case-sensitive string "char"
     * gives true.
     */
    public boolean isTextTypeChar() {
        return ((fTextType != null) && fTextType.equals("char"));
    }
    
    public void setTextType(String textType) {
        fTextType = textType;
    }

}
