package com.mathworks.mlwidgets.graphics;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Builds MATLAB command text of the form "figure; cmd (vars, 'flag', ..., 'DisplayName', '...',
 * 'XDataSource', ...); figure(gcf)".
 */
public class PlotCommandStringFactory {

    /**
     * Create a string to plot some data using the given plot command.  
     * @param definition Plot signature giving the command and its extra flags.
     * @param vars List of variable names to include in the plot.
     * @param newFig True if the plotting command should be prefixed with the "figure" command.
     */
    public static String createPlotCommand(PlotSignature definition, String vars, boolean newFig) {

	StringBuffer command = new StringBuffer();
	if (newFig)
	    command.append("figure; ");

	String plotCommand = definition.getCommand();
	command.append(plotCommand);
	command.append(" (");
	// vars is inserted verbatim, so it must already be a comma-separated list of MATLAB
	// expressions.
	command.append(vars);
	
	String [] flags = definition.getExtraFlags();
	if (flags != null){
	    command.append(", ");
	    // Each flag is wrapped in single quotes, so flags must be passed without quotes. For
	    // example, {"stacked"} gives ", 'stacked'".
	    for (int i = 0; i < flags.length; i++){
		command.append("'");
		command.append(flags[i]);
		command.append("'");
		// separator
		if (i < flags.length -1)
		    command.append(", ");
	    }
	}
	
	if (definition.isUsingDisplayName()) {
	    // add ' to make strings for DisplayName parameter
	    StringBuffer varSB = new StringBuffer(vars);
	    // Every single quote in vars is doubled so it survives inside a MATLAB string literal. For
	    // example, x' becomes x''. The offset moves past each inserted quote.
	    int offset = 0;
	    for (int i = 0; i < vars.length(); i++) {
		if (vars.charAt(i) == '\'') {
		    varSB.insert(offset, "'");
		    offset++;
		}
		offset++;
	    }
	    
	    command.append(", 'DisplayName', ");
	    
	    // show something like "something vs x"
	    String varsArray[] = varSB.toString().split(",");
	    if (varsArray.length < 2); // leave varArray alone
		
	    else {
		Vector tmpArray = new Vector();
		
		String anotherVar = varsArray[0];
		// Rejoins pieces split inside parentheses. For example, "a(1,2),b" splits into "a(1", "2)"
		// and "b", and is rebuilt as "a(1,2)" and "b". The counter names are swapped, but only
		// whether they are equal is checked.
		for (int i = 1; i < varsArray.length; i++) {
		    int cParenCount = 0, oParenCount = 0;
		    char c[] = anotherVar.toCharArray();
		    for (int j = 0; j < c.length; j++) {
			if (c[j] == '(')
			    cParenCount++;
			if (c[j] == ')')
			    oParenCount++;
		    }
		    if (cParenCount != oParenCount)
			anotherVar = anotherVar + ',' + varsArray[i];
		    else {
			tmpArray.add(anotherVar);
			anotherVar = varsArray[i];
		    }
		}
		if (anotherVar.length() > 0)
		    tmpArray.add(anotherVar);
		
		varsArray = (String[]) tmpArray.toArray(new String[tmpArray.size()]);
	    }
	    
	    List singleVarArguments = Arrays.asList(new String[] {"plot", "bar", "stem", "stairs", "area"});
	    List twoVarArguments = Arrays.asList(new String[] {"plot", "scatter"});
	    List twoVarZArguments = Arrays.asList(new String[] {"contour"});
	    
	    // For a two-variable plot or scatter the label becomes "y vs x". Otherwise it is the whole
	    // escaped variable list.
	    if (varsArray.length == 2 && twoVarArguments.contains(plotCommand))
		command.append("'" + varsArray[1] + " vs " + varsArray[0] + "'");
	    else
		command.append("'" + varSB + "'");
	    
	    // Data source properties are added only when the variable count fits the command, so a
	    // linked plot can refresh from those variable names.
	    if (varsArray.length == 1) {
		if (singleVarArguments.contains(plotCommand)) {
		    command.append(", 'YDataSource', ");
		    command.append("'" + varsArray[0].trim() + "'");
		}
		
		if (twoVarZArguments.contains(plotCommand)) {
		    command.append(", 'ZDataSource', ");
		    command.append("'" + varsArray[0].trim() + "'");
		}
	    } else if (varsArray.length == 2 && twoVarArguments.contains(plotCommand)) {
		command.append(", 'XDataSource', ");
		command.append("'" + varsArray[0].trim() + "'");
		command.append(", 'YDataSource', ");
		command.append("'" + varsArray[1].trim() + "'");
	    }
	}
	
	// The final figure(gcf) brings the current figure to the front after plotting.
	command.append("); figure(gcf)");
	
	return new String(command);
    }
   
}
