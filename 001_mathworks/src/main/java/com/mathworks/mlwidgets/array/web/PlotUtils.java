/*
 * Static bridge that lets MATLAB read PlotInfo data and build MATLAB command strings for plot
 * gallery entries. A static map from strings to PlotInfo arrays is shared between whoever sets it
 * and whoever reads it. Most methods forward to PlotInfo. getCustomExecutionStringEvaluator
 * combines the others: it counts an anonymous function's inputs with getAnonymousInputCount, then
 * builds a feval call from the quoted and unquoted argument cell arrays.
 */
package com.mathworks.mlwidgets.array.web;

import com.mathworks.mlwidgets.graphics.PlotInfo;

import java.util.Map;

/**
 * Class to hold static Java methods accesses from within MATLAB
 */
public class PlotUtils {
    
    /**
     * Null until setPlotsMap is called, and the map passed in is stored and returned as is.
     */
    static Map<String, PlotInfo[]> sPlotsGalleryMap;
    
    private PlotUtils() {
    }
    
    public static Map<String, PlotInfo[]> getPlotsMap() {
        return sPlotsGalleryMap;
    }
    
    public static void setPlotsMap(final Map<String, PlotInfo[]> plotsMap) {
        sPlotsGalleryMap = plotsMap;
    }
    
    public static String getSelectionMCode(final PlotInfo plotInfo) {
        return plotInfo.getSelectionMCode();
    }
    
    public static String getID(final PlotInfo plotInfo) {
        return plotInfo.getID();
    }
    
    public static boolean isGUI(final PlotInfo plotInfo) {
        return plotInfo.isGUI();
    }
    
    public static String getExecutionString(final PlotInfo plotInfo, final String[] propValArray, final boolean repackFlag) {
        return plotInfo.getExecutionString(propValArray, repackFlag);
    }
    
    public static String getCustomExecutionStringEvaluator(final PlotInfo plotInfo, final String[] propValArray) {
        final String executionTextFcn = plotInfo.getExecutionTextFcn();
        
        // Evaluate function:
        if (getAnonymousInputCount(executionTextFcn) == 1) {
            // NOTE: when only one parameter is passed to the anonymous function, the FEVAL must use
            // it as a cell array and not expand it out.
            return "feval(" + executionTextFcn + "," + getArgumentStringCellArray(propValArray) + ")";
        } else {
            // With two or more inputs, or zero when the text is not an anonymous function, the
            // function gets both the quoted names and the values; e.g. inputs x,y with args a,b
            // give feval(fcn,{'a','b'},{a,b}).
            return "feval(" + executionTextFcn + "," + getArgumentStringCellArray(propValArray) + "," +
                    getArgumentCellArray(propValArray) + ")";
        }
    }
    
    public static boolean hasCustomExecutionFunction(final PlotInfo plotInfo) {
        return plotInfo.hasCustomExecutionFunction();
    }
    
    // utility functions to create the anonymous inline function string:
    public static int getAnonymousInputCount(final String funcStringParam) {
        int inputCount = 0;
        String funcString = funcStringParam;
        String exprString;
        if (funcString == null) {
            return 0;
        }
        
        // match anonymous function prefix
        exprString = "^@\\(.+\\).+";  // this does no error checking
        // check for valid format
        if (!funcString.matches(exprString)) {
            // Any text not of the form @(...) followed by more characters counts as zero inputs.
            return 0;
        } else {
            // get the input count:
            int begInputIdx = funcString.indexOf('(');
            int endInputIdx = funcString.indexOf(')');
            // Counts commas between the first '(' and the first ')', so only the first parenthesis
            // pair matters; e.g. '@(x,y) x+y' has one comma.
            for (int i = begInputIdx; i < endInputIdx; i++) {
                if (funcString.charAt(i) == ',') {
                    inputCount++;
                }
            }
            // Commas plus one, so '@(x,y) x+y' gives 2 and a single-input function gives 1.
            return inputCount + 1;
        }
    }
    
    public static String getArgumentCellArray(final String[] selectedPropsArgs) {
        // A single argument wrapped in cell2mat(...) is unwrapped and sent to the plot picker's
        // preprocessor; e.g. cell2mat(c) becomes c after both replacements, giving
        // internal.matlab.plotpicker.inputPreProc('cell2mat',{c}).
        if (selectedPropsArgs.length == 1 && selectedPropsArgs[0].matches("^cell2mat\\s*\\(.*\\)")) {
            // special case handler for cell2mat() inputs:
            // get the inner part of the statement
            String cell2matInput = selectedPropsArgs[0].replaceAll("^cell2mat\\s*\\(", "");
            cell2matInput = cell2matInput.replaceAll("\\)$", "");
            return "internal.matlab.plotpicker.inputPreProc('cell2mat',{" + cell2matInput + "})";
        } else {
            // default behavior:
            StringBuilder cellArrayString = new StringBuilder();
            cellArrayString.append("{");
            // Needs at least one argument, because an empty array fails the length check above and
            // throws ArrayIndexOutOfBoundsException here.
            cellArrayString.append(selectedPropsArgs[0]);
            for (int i = 1; i < selectedPropsArgs.length; i++) {
                cellArrayString.append(",");
                cellArrayString.append(selectedPropsArgs[i]);
            }
            cellArrayString.append("}");
            return cellArrayString.toString();
        }
    }
    
    public static String getArgumentStringCellArray(final String[] selectedPropsArgs) {
        StringBuilder cellArrayString = new StringBuilder();
        // Each argument is placed between single quotes exactly as given; e.g. {a, b} gives
        // {'a','b'}. An empty array throws at index 0.
        cellArrayString.append("{'");
        cellArrayString.append(selectedPropsArgs[0]);
        for (int i = 1; i < selectedPropsArgs.length; i++) {
            cellArrayString.append("','");
            cellArrayString.append(selectedPropsArgs[i]);
        }
        cellArrayString.append("'}");
        return cellArrayString.toString();
    }
    
}
