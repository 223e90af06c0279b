package com.mathworks.mlwidgets.array.data;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.array.ValueUpdateRegistry;
import com.mathworks.widgets.recordlist.StringClassUtils;
import com.mathworks.widgets.spreadsheet.data.StringScalar;

import java.util.Map;
import java.util.TreeMap;

/**
 * The class used for getValue and setValue of the object array
 */
public abstract class TabularObjectArrayValue implements ITabularObjectArrayValue
{
    /**
     * TreeMap keeps the keys in column order. The key is the table column and the value is that
     * column's variable.
     */
    protected final Map<Integer, Object> fVariablesMap = new TreeMap<Integer, Object>();

    /**
     * A second variable added at the same column replaces the first.
     */
    public void addVariable(Object var, int col)
    {
        fVariablesMap.put(col, var);
    }
    
    public Object getValueAt(int row, int col)
    {
        return getValueAt(row, col, false);
    }

    /**
     * Checks whether the user has tried to set strings values to be set to empty when the string
     * values in Matlab are already missing. This is a no-op.
     * 
     * @return true if the users sets empty on a missing string, false otherwise
     */
    protected boolean isMissingStringSetToEmpty(int row, int col, String value)
    {
        try {
            // Any exception during the lookup, including a null value, gives false, so the edit
            // goes ahead.
            Object valueAtCell = getValueAt(row, col);
            if ( valueAtCell != null && 
                 valueAtCell instanceof StringScalar && ((StringScalar) valueAtCell).isMissing() &&
                 value.isEmpty() ) {
                // Nothing is sent to MATLAB, so the clients are refreshed to put the edited cell
                // back to its stored display.
                refreshClients();
                return true;
            }
        }
        catch (Exception e) {
            //do nothing, return default of false
        }
        return false;
    }
    
    private static void refreshClients(){
        // Without MATLAB no refresh is queued.
        if (Matlab.isMatlabAvailable()) {
            // invoke refresh when MATLAB is idle
            Matlab.whenMatlabIdle(new Runnable() {
                public void run() {
                    try {
                        ValueUpdateRegistry.refreshClients();
                    }
                    catch (Exception ignore) {
                    }
                }
            });
        }
    }    
    
    /**
     * @param dirtyValueString
     *            A string representing the value to be used on the right hand side, usually being entered by a user and may be invalid
     * @param forStringValue
     *            true if this Right Hand Side is relative to a String value in Matlab
     * @return A String representing the sanitized value for the right hand side
     */
    protected String getRHSValue(String dirtyValueString, final boolean forStringValue)
    {
        return getRHSValue(dirtyValueString, forStringValue, true);
    }

    /**
     * When forStringValue is false, the text only goes through the optional trim.
     */
    protected String getRHSValue(String dirtyValueString, final boolean forStringValue, final boolean stripWhitespace)
    {
        String rhsValue = dirtyValueString;
        if (stripWhitespace) {
            // The trim runs before the quote checks, so quotes after leading spaces are still
            // found.
            rhsValue = rhsValue.trim();
        }
        if (forStringValue)
        {
            //first remove any existing single or double quotes
            if (rhsValue.matches("^'.*") || rhsValue.matches("^\".*"))
            {
                rhsValue = rhsValue.substring(1); //remove leading quote character
            }
            if (rhsValue.matches(".*'$") || rhsValue.matches(".*\"$"))
            {
                rhsValue = rhsValue.substring(0, rhsValue.length() - 1); //remove trailing quote character
            }
            // A second trim removes spaces that were inside the removed quotes.
            if (stripWhitespace) {
                rhsValue = rhsValue.trim();
            }
            return "'" +  rhsValue + "'"; //return value surrounded with single quotes
        }
        return rhsValue;
    }

    /**
     * Escapes single quote characters and removes surrounding single/double quotes. 
     * Disregards existing single/double quotes inside the string. 
     */
    protected String getRHSStringValue(final String value) {
        String out = null;
        // Both empty literals become an empty string literal.
        if (value.equals("''") || value.equals("\"\"")) {
            out = "\"\""; //empty char. set to empty string. string replacement is not needed
        } else if (value.equals("'") || value.equals("\"")) {
            out = value;  //lone ' or " is passed through unchanged
        } else if (value.startsWith("'") && !value.startsWith("''") && value.endsWith("'") && !value.endsWith("''")) {
            //single-quoted string
            String content = value.substring(1, value.length() - 1);
            content = content.replaceAll("'", "''"); //escape remaining single quotes 
            out = getRHSValue(content, true, true);
        } else if (value.startsWith("''") && value.endsWith("''") && value.length() >= 4){
            //value wrapped in doubled single quotes: wrap once more and treat as a single-quoted literal
            String content = '\'' + value + '\'';
            out = getRHSValue(content, true, true);
        } else if (value.startsWith("\"\"") && value.endsWith("\"\"")){
            //value wrapped in doubled double quotes: wrap once more and treat as a double-quoted literal
            String content = '\"' + value + '\"';
            String tmpVal = getRHSValue(content, true, true);
            // The single quotes added by getRHSValue are removed and double quotes are put back.
            content = tmpVal.substring(1, tmpVal.length() - 1);
            out = "\"" + content + "\"";
        } else {
            //treat as literal to escape quote characters
            String content = getRHSValue(value, true, false); //escape single quote characters
            //remove outer single quotes and surround with double-quotes
            content = content.substring(1, content.length() - 1);
            out = "\"" + content + "\"";
        }
        
        // The return-key glyph is replaced last so that every branch gets the replacement.
        if (out.contains(Character.toString('\u21b5'))) {
            out = StringClassUtils.getRHSWithReplacedCharacters(out);
        }
        
        return out;
    }    
}
