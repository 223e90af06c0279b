package com.mathworks.mde.desk;

import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientProperty;

/**
 * Holds the selected variables as client properties, which is how plot gallery code receives them.
 */
public class PlotableClientBase extends DTClientBase
{
    /**
     * Client property for the variable names
     */
    public static final DTClientProperty VARIABLES_TO_PLOT =
        new DTClientProperty("Variables to Plot");
    
    /**
     * Client property for the variable classes
     */
    public static final DTClientProperty VARIABLE_CLASSES =
            new DTClientProperty("Variable Classes");
    
    /**
     * Client property for when there are too many variables selected
     */
    public static final DTClientProperty VARIABLES_TO_PLOT_OVERFLOW =
        new DTClientProperty("Variables to Plot Overflow");
    
    /**
     * Called by the client to advertise new selected variables.
     */
    protected void setVariablesToPlot(String[] variablesToPlot)
    {
        // Classes default to an array of nulls of the same length, so code that indexes the
        // classes by variable position stays in range.
        String[] variableClasses = variablesToPlot != null ? new String[variablesToPlot.length] : null;
        setVariablesToPlot(variablesToPlot, variableClasses);
    }
    
    /**
     * Called by the client to advertise new selected variables.
     */
    protected void setVariablesToPlot(String[] variablesToPlot, String[] variableClasses)
    {   
        // Classes are stored before names, so anything reacting to the names change already sees
        // the matching classes.
        putClientProperty(VARIABLE_CLASSES, variableClasses);
        putClientProperty(VARIABLES_TO_PLOT, variablesToPlot);
    }
    
    /**
     * Returns the selected variable names.
     */
    protected String[] getVariablesToPlot()
    {   
        return (String[]) getClientProperty(VARIABLES_TO_PLOT);
    } 
    
    /**
     * Returns the classes of the selected variables.
     */
    protected String[] getVariableClasses()
    {   
        return (String[]) getClientProperty(VARIABLE_CLASSES);
    } 
}
