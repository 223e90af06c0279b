package com.mathworks.mlwidgets.importtool;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the code that the code factories and the worksheet rules generate, with the
 * names of the temporary variables it uses, so that a script can clear them at its end.
 */
public class GeneratedCode {

    /**
     * How the generated code holds dates: as datetime values, or as numeric (Excel) dates in a
     * cell array.
     */
    public enum DATE_FORMAT {
        MATLAB_DATETIME, EXCEL_DATE
    }

    private final DATE_FORMAT fDateFormat;
    private final StringBuilder fCode = new StringBuilder();
    /**
     * Insertion-ordered and free of duplicates, so clearvars lists each name once, in the order of
     * first use.
     */
    private final Set<String> fNewVariables = new LinkedHashSet<String>();
    private final Set<String> fOutputVariables = new LinkedHashSet<String>();

    private String fRawCellArray = "raw";
    private String fIntermediateImportDataMatrix = "data";
    private String fRowExclusionIndex = "I";
    private boolean fBlanksExcluded = false;
    private boolean fUsesCellVectors = false;
    private int fExclusionIndexCount = 0;

    public GeneratedCode(DATE_FORMAT dateFormat) {
        fDateFormat = dateFormat;
    }

    public void addCode(String code) {
        fCode.append(code);
    }

    public String getCode() {
        return fCode.toString();
    }

    /**
     * Registers a temporary variable of the generated code.
     */
    public void addNewVariableName(String name) {
        fNewVariables.add(name);
    }

    /**
     * Registers a variable that the generated code leaves for the user; it is never cleared.
     */
    public void addOutputVariableName(String name) {
        fOutputVariables.add(name);
    }

    /**
     * A name that is also an output variable is left out, even when it is registered as a
     * temporary.
     */
    private List<String> getVariablesToClear() {
        List<String> names = new ArrayList<String>();
        for (String name : fNewVariables) {
            if (!fOutputVariables.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    public boolean hasVariablesToClear() {
        return !getVariablesToClear().isEmpty();
    }

    /**
     * Writes e.g. "clearvars raw data I;". With no names to clear, it writes a bare "clearvars;".
     */
    public void addClearCode() {
        StringBuilder clear = new StringBuilder("clearvars");
        for (String name : getVariablesToClear()) {
            clear.append(' ').append(name);
        }
        fCode.append(clear).append(";\n");
    }

    /**
     * Every name getter goes through this, so asking for a name is what schedules it for clearing.
     */
    private String use(String name) {
        addNewVariableName(name);
        return name;
    }

    public String getRawCellArray() {
        return use(fRawCellArray);
    }

    /**
     * Only changes the name handed out from now on. A name already handed out stays registered.
     */
    public void setRawCellArray(String name) {
        fRawCellArray = name;
    }

    public String getDateArray() {
        return use("dates");
    }

    public String getCellVectors() {
        fUsesCellVectors = true;
        return use("cellVectors");
    }

    public boolean usesCellVectors() {
        return fUsesCellVectors;
    }

    public String getIntermediateImportDataMatrix() {
        return use(fIntermediateImportDataMatrix);
    }

    public void setIntermediateImportDataMatrix(String name) {
        fIntermediateImportDataMatrix = name;
    }

    public String getRowExclusionIndex() {
        return use(fRowExclusionIndex);
    }

    public void setRowExclusionIndex(String name) {
        fRowExclusionIndex = name;
    }

    public String getColumnExclusionIndex() {
        return use("J");
    }

    public String getDatetimeColumnExclusionIndex() {
        return use("K");
    }

    public String getReplacementIndex() {
        return use("R");
    }

    /**
     * A fresh index variable for each further exclusion: I1, I2, ...
     */
    public String getNextExclusionIndex() {
        // The counter only grows, so the first call gives I1, then I2, and so on.
        fExclusionIndexCount++;
        return use("I" + fExclusionIndexCount);
    }

    /**
     * The variable that holds one block of a multi-block read, e.g. raw0_1.
     */
    public String getBlockVariable(String name, int row, int col) {
        // There is no separator between the name and the row, so name raw1 with row 2 and column 3
        // gives raw12_3.
        return use(name + row + "_" + col);
    }

    public String generateIntermediateVariableName(String base) {
        // Avoids both temporaries and output names. The chosen name is itself registered as a
        // temporary.
        Set<String> taken = new LinkedHashSet<String>(fNewVariables);
        taken.addAll(fOutputVariables);
        return use(generateUnequalVarNames(base, taken.toArray(new String[0])));
    }

    /**
     * The given name, or the name with a number appended, such that it differs from every one of
     * the given names.
     */
    public String generateUnequalVarNames(String name, String[] otherNames) {
        Set<String> others = new LinkedHashSet<String>();
        if (otherNames != null) {
            for (String other : otherNames) {
                others.add(other);
            }
        }
        String candidate = name;
        int suffix = 1;
        // For example, base data with data and data1 taken gives data2. A null otherNames means no
        // name is taken.
        while (others.contains(candidate)) {
            candidate = name + suffix;
            suffix++;
        }
        return candidate;
    }

    public boolean isNumericDatetime() {
        return fDateFormat == DATE_FORMAT.EXCEL_DATE;
    }

    public boolean isBlanksExcluded() {
        return fBlanksExcluded;
    }

    public void setBlanksExcluded(boolean blanksExcluded) {
        fBlanksExcluded = blanksExcluded;
    }

    /**
     * Code text of the integers, each plus the offset: a single value alone, several as [a,b,c].
     */
    public static String createMatlabIntegerArrayString(List<Integer> values, int offset) {
        // For example, [3] with offset 1 gives 4, and [0,2] gives [1,3]. An empty list gives [].
        if (values.size() == 1) {
            return Integer.toString(values.get(0) + offset);
        }
        StringBuilder result = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                result.append(',');
            }
            result.append(values.get(i) + offset);
        }
        return result.append(']').toString();
    }
}
