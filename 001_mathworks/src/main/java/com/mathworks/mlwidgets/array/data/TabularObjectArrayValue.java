/*
 * The base for tabular values: subclasses register each variable's data under its starting display
 * column and supply the three-argument read. Shared helpers detect the empty edit of a missing
 * string, refresh clients once MATLAB is idle, and turn typed text into MATLAB right-hand sides.
 */
package com.mathworks.mlwidgets.array.data;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.array.ValueUpdateRegistry;
import com.mathworks.widgets.recordlist.StringClassUtils;
import com.mathworks.widgets.spreadsheet.data.StringScalar;

import java.util.Map;
import java.util.TreeMap;

public abstract class TabularObjectArrayValue implements ITabularObjectArrayValue {
    /**
     * Sorted by column, so lookups by nearest lower key work; addVariable replaces any data
     * already at that index.
     */
    protected final Map<Integer, Object> fVariablesMap = new TreeMap<>();
    
    public void addVariable(Object varData, int index) {
        fVariablesMap.put(index, varData);
    }
    
    public Object getValueAt(final int row, final int col) {
        return (getValueAt(row, col, false));
    }
    protected boolean isMissingStringSetToEmpty(int row, int col, String value) {
        try {
            Object valueAt = getValueAt(row, col);
            // Clearing a missing string only refreshes the view; if the check throws, the edit
            // goes ahead.
            if (valueAt != null && valueAt instanceof StringScalar && ((StringScalar) valueAt).isMissing() && value.isEmpty()) {
                refreshClients(); // Refresh the displayed value instead of setting it
                return true;
            }
        } catch (Exception e) {
        return false;
        }
        return false;
    }
    
    private static void refreshClients() {
        // Without MATLAB nothing is scheduled, and refresh errors are swallowed.
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabIdle(new Runnable() {
                @Override
                public void run() {
                    try {
                        ValueUpdateRegistry.refreshClients();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    protected String getRHSValue(String value, boolean quote) {
        return getRHSValue(value, quote, true);
    }

    /**
     * Example: 'ab' with spaces around it, with quote and leftTrim true: trim, drop one leading
     * and one trailing quote of either kind to get ab, trim again, then wrap it as 'ab'. Without
     * quote, only the optional trim applies.
     */
    protected String getRHSValue (String value, boolean quote, boolean leftTrim) {
        if (leftTrim) {
            value = value.trim();
        }
        if (quote) {
            if(value.matches("^'.*") || value.matches("^\".*")) {
                value = value.substring(1);
            }
            if( value.matches(".*'$") || value.matches(".*\"$")) {
                value = value.substring(0, value.length() - 1);
            }
            if (leftTrim) {
                value = value.trim();
            }
            value = "'" + value + "'";
        }
        return (value);
    }

    protected String getRHSStringValue(String value) {
        String rhsStringValue;
        // Empty quotes of either kind become "", and a lone quote character passes through
        // unchanged.
        if (value.equals("''") || value.equals("\"\"")) {
            rhsStringValue = "\"\"";
        } else if (value.equals("'") || value.equals("\"")) {
            rhsStringValue = value;
        } else if (value.startsWith("'") && !value.startsWith("''") && value.endsWith("'") && !value.endsWith("''")) {
            rhsStringValue =  getRHSValue(value.substring(1, value.length() - 1).replaceAll("'", "''"), true);
        } else if (value.startsWith("''") && value.endsWith("''") && value.length() >= 4) {
            rhsStringValue =  getRHSValue("'" + value + "'", true);
        } else if (value.startsWith("\"\"") && value.endsWith("\"\"")) {
            String temp = getRHSValue("\"" + value + "\"", true);
            rhsStringValue = "\"" + temp.substring(1, temp.length() - 1) + "\"";
        } else {
            // Other text becomes a double-quoted literal: one outer quote is stripped and lone
            // double quotes are doubled, so a"b gives "a""b".
            String temp = getRHSValue(value, true, false);
            if (temp.contains("\"") && !temp.contains("\"\"")) {
                temp = temp.replace("\"", "\"\"");
            }
            rhsStringValue = "\"" + temp.substring(1, temp.length() - 1) + "\"";
        }

        // Text holding either of the two tested code points is rewritten by StringClassUtils.
        if ( rhsStringValue.contains(Character.toString((char)8629))
                || rhsStringValue.contains(Character.toString((char)8594))) {
            rhsStringValue =
                StringClassUtils.getRHSWithReplacedCharacters(rhsStringValue);
        }
        return rhsStringValue;
    }
}
