package com.mathworks.mlwidgets.workspace.util;

import com.mathworks.common.icons.VariableIcon;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;

import javax.swing.ImageIcon;

/**
 * Class to provide Icons for the Workspace
 */
public final class WorkspaceIcon {

    /**
     * Get the numeric icon
     * @return numeric icon 
     */
    public static ImageIcon getNumericIcon() {
        return VariableIcon.MATRIX.getIcon();
    }

    /**
     * Get the char icon
     * @return char icon
     */
    public static ImageIcon getCharIcon() {
        return VariableIcon.CHAR.getIcon();
    }
    
    /**
     * Get the string icon
     * @return string icon 
     */
    public static ImageIcon getStringIcon() {
        return VariableIcon.STRING.getIcon();
    }
    
    /**
     * Get the cell icon
     * @return cell icon
     */
    public static ImageIcon getCellIcon() {
        return VariableIcon.CELL.getIcon();
    }
    
    /**
     * Get the structure icon 
     * @return structure icon
     */
    public static ImageIcon getStructureIcon() {
        return VariableIcon.STRUCT.getIcon();
    }
    
    /**
     * Get the sparse icon
     * @return sparse icon
     */
    public static ImageIcon getSparseIcon() {
        return VariableIcon.SPARSE.getIcon();
    }
    
    public static ImageIcon getObjectIcon() {
        return VariableIcon.OBJECT.getIcon();
    }

    public static ImageIcon getLogicalIcon() {
        return VariableIcon.LOGIC.getIcon();
    }
    
    /**
     * @return The timeseries icon
     */
    public static ImageIcon getTimeseriesIcon() {
        return VariableIcon.TIMESERIES.getIcon();
    }
    
    
    public static ImageIcon getDefaultIcon() {
        return getNumericIcon();
    }

    public static ImageIcon getNonexistentIcon() {
        return VariableIcon.NONEXISTENT.getIcon();
    }
    
    public static ImageIcon getDatasetIcon() {
        return VariableIcon.DATASET.getIcon();
    }
    
    /**
     * Tables share the dataset icon.
     */
    public static ImageIcon getTableIcon() {
        return VariableIcon.DATASET.getIcon();
    }
    
    public static ImageIcon getTimeTableIcon() {
        return VariableIcon.TIMETABLE.getIcon();
    }
    
    public static ImageIcon getTallIcon() {
        return VariableIcon.TALL.getIcon();
    }
    
    public static ImageIcon getCategoricalIcon() {
        return VariableIcon.CATEGORICAL.getIcon();
    }
    
    public static ImageIcon getDatetimeIcon() {
        return VariableIcon.DATETIME.getIcon();
    }
    
    public static ImageIcon getDurationIcon() {
        return VariableIcon.DURATION.getIcon();
    }
    
    public static ImageIcon getCalendarDurationIcon() {
        return VariableIcon.CALENDAR_DURATION.getIcon();
    }
    
    public static ImageIcon getDictionaryIcon() {
        return VariableIcon.DICTIONARY.getIcon();
    } 
    
    /**
     * @param type MATLAB's type string
     * @return Icon to use for this type.
     */
    public static ImageIcon getIcon(String type)
    {
        if (type == null) {
            // A missing type is shown as numeric.
            return getNumericIcon();
        }
         
        // Checked before the " (global)" strip and before any other type test: any type ending in
        // a parenthesised group containing "sparse", such as "double (sparse)", gets the sparse
        // icon even if its base type would match a later rule.
        if (type.matches(".*\\(.*sparse.*\\)$")) {
            return getSparseIcon();
        }

        // Removes the global marker so that, for example, "logical (global)" becomes "logical" and
        // matches the exact and prefix tests below.
        type = type.replace(" (global)", "");
        
        if (WorkspaceCommands.isBuiltinNumericType(type)) {
            return getNumericIcon();
        }        
        if (WorkspaceCommands.isBuiltinCharType(type)) {
            return getCharIcon();
        }
        // Exact name or the name followed by a space, so "logical 3x3" matches but "logicalFoo"
        // does not and would fall through to the single-word object rule.
        if (type.equals("logical") || type.startsWith("logical ")) {
            return getLogicalIcon();
        }
        if (type.equals("cell") || type.startsWith("cell ")) {
            return getCellIcon();
        }
        if (type.equals("struct") || type.startsWith("struct ")) {
            return getStructureIcon();
        }

        if (WorkspaceCommands.isTimeseriesType(type)) {
            return getTimeseriesIcon();
        }
        if (WorkspaceCommands.isDatasetType(type)) {
            return getDatasetIcon();
        }
        if (WorkspaceCommands.isTableType(type)) {
            return getTableIcon();
        }
        if (WorkspaceCommands.isTimeTableType(type)) {
            return getTimeTableIcon();
        }
        if (WorkspaceCommands.isMatlabStringType(type)) {
            return getStringIcon();
        }
        if (WorkspaceCommands.isCategoricalType(type)) {
             return getCategoricalIcon();
        }
        if (type.equals("datetime")) {
             return getDatetimeIcon();
        }
        if (type.equals("duration")) {
             return getDurationIcon();
        }
        if (type.equals("calendarDuration")) {
             return getCalendarDurationIcon();
        }

        if (type.equals("tall")) {
            return getTallIcon();
        }
        
        if (type.equals("dictionary")) {
             return getDictionaryIcon();
        }
        if (type.equals("eventtable")) {
            // Event tables share the timetable icon.
            return getTimeTableIcon();
       }
        
        // Tested after all named types, so a type containing " object" only gets here if nothing
        // above matched.
        if (type.contains(" object")) { 
            return WorkspaceIcon.getObjectIcon();
        } 

        // An empty type is shown as numeric.
        if (type.isEmpty()) { 
            return WorkspaceIcon.getNumericIcon();
        }
        
        // A single-word type is treated as a class name and shown as an object
        if (!type.contains(" ")) {
            return getObjectIcon();
        }
        
        // Anything else falls back to numeric.
        return getNumericIcon();
	}
    
    /**
     * Return the maximum height for any of the icons.
     * @return The maximum height for any of the icons
     */
    public static int getMaxIconHeight()
    {
        // Fixed value; it is not computed from the icons themselves.
        return 16;
    }

    /**
     * Private constructor. No instances allowed.
     */
    private WorkspaceIcon() {
        super();
    }
}
