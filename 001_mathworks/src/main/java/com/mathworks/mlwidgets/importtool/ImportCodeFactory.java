package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImportCodeFactory {
    /**
     * Get commented timestamp string to append to last of import code
     */
    protected static String getTimeStampComment() {
        String formatStr = "yyyy/MM/dd HH:mm:ss"; // //$NON-NLS-1$
        DateFormat df = new SimpleDateFormat(formatStr);
        Date today = new Date();
        String returnStr = "\n" + ImportToolUtils.getResourceString("codeGen.timestamp") + " " + df.format(today)+ "\n"; //$NON-NLS-1$ //$NON-NLS-2$
       return returnStr;
    }
    
    /**
     * Given a list of row ranges (array 2 elements) return a string representation of the start rows
     * @param rows
     * @return e.g. [1,3,5]
     */
    protected static String getStartRowString(List<int[]> rows) {
    	List<Integer> startRows = new ArrayList<Integer>();
    	for(int[] rowRange:rows) {
    		startRows.add(rowRange[0]);
    	}
    	return GeneratedCode.createMatlabIntegerArrayString(startRows, 1);
    }

    /**
     * Given a list of row ranges (array 2 elements) return a string representation of the end rows
     * @param rows
     * @return e.g. [1,3,5]
     */
    protected static String getEndRowString(List<int[]> rows) {
    	// Collects the second element of each range, the end row.
    	List<Integer> startRows = new ArrayList<Integer>();
    	for(int[] rowRange:rows) {
    		startRows.add(rowRange[1]);
    	}
    	return GeneratedCode.createMatlabIntegerArrayString(startRows, 1);
    }

	/**
     * convert String[] of one which has fields of non-blank strings to a code string
     * @param varNames
     * @return the code string
     */
    protected static String stringArrayToOutputArray(String varNames[]) {
        // An empty array, or a blank first name, produces no output list at all; a single name is
        // returned without brackets, and {"a","b"} becomes "[a,b]".
        if (varNames == null || varNames.length == 0 || varNames[0].trim().isEmpty()) {
            return "";
        }
        if (varNames.length == 1) {
            return varNames[0];
        }
        String varName = "[";
        for (int i = 0; i < varNames.length - 1; i++) {
            varName += varNames[i] + ",";
        }
        varName += varNames[varNames.length - 1] + "]";
        return varName;
    }

    /**
     * Determine if a variable name cannot be used in the user interface
     * 
     * @param variableName
     *            name of the proposed variable
     * @return true if the variable name cannot be used, false if it can
     */
    private static boolean isMatlabReserved(String variableName) {
    	try {
    		String classSignature = "internal.matlab.importtool.server.ImportUtils.variableExists";
    		Object[] inputs = new Object[1];
    		inputs[0] = variableName;
    		int nargout = 1;
    		double retValDouble[] = (double[])Matlab.mtFeval(classSignature,inputs,nargout);
    		// Only a return value above 1 counts as reserved; 0 and 1 let the name be used.
    		if(retValDouble[0] > 1) {
    			return true;
    		} else {
    			return false;
    		}
    	} catch (Exception exception) {
    		// we can't call the server function to report to user
    		// so return false, assuming that the variable name can be used.
    		return false;
    	}

    }

    /**
     * Take an array of variable names and update each of them to valid
     * variable names
     * 
     * @param varNames
     *            is an array of Strings that must be validated
     * @return the input argument, varNames
     */
    public static String[] validateVariableNames(String[] varNames) {
        List<String> validVarNames = new ArrayList<String>();

        for (int i = 0; i < varNames.length; i++) {
            int counter = 1;
            String candidate = varNames[i];
            // Appends an increasing counter until the name is neither a duplicate of an earlier
            // name in the array nor reported as in use; "x","x" becomes "x","x1". The input array
            // is modified in place.
            while (validVarNames.contains(candidate) || isMatlabReserved(candidate)){
                candidate = varNames[i] + counter++;
            }
            validVarNames.add(candidate);
            varNames[i] = candidate;
        }

        return varNames;
    }

    /**
     * Update a single variable name to a valid variable name
     * 
     * @param varName
     *            the variable name to check
     * @return the new variable name
     */
    public static String validateVariableName(final String varName) {
		return validateVariableNames(new String[] { varName })[0];
	}
    
    /**
     * Add a datetime duration comment in a consistent format to the generated
     * code builder object Input is a GeneratedCode object. We append to the
     * code string buffer.
     * 
     * @param code
     * @param sb e.g.
     *            "%REVISIT: Variable 't' was converted from a text field to a
     *            cell array due to containing datetimes.
     *            %Use t=datetime(t)to convert to datetimes."
     */
    protected static void addDatenumCommentToGeneratedCode(GeneratedCode code, StringBuilder sb) {
        // The doubled percent sign prints a literal MATLAB comment marker in front of the resource
        // text.
        code.addCode(String.format("%% %s%n%n", ImportToolUtils.getResourceString("codeGen.datetimeToDatenum")));
        code.addCode("% " + sb);
        code.addCode("\n\n");
    }
    
    /** Generate a datenum formatted comment for the import code. Example: t=datenum(t); %Convert from datetime to number.
     * @param varName
     * @param maxCharInThisColumn
     */
    protected static String getDatenumFormattedComment(String varName, int maxCharInThisColumn) {
	String  commentStr = String.format("%s=datenum(%s);", varName,varName);
	// Left-justifies the text to maxCharInThisColumn characters so trailing comments line up; it
	// must be at least 1, or the format string is invalid.
	return String.format("%-" + maxCharInThisColumn + "s", commentStr);
}
}
