/*
 * Parses a signature string such as "name(a,b,...)" into three pieces: the arguments that can be
 * counted, a leftover tail string, and a maximum argument count where -1 means no fixed limit. All
 * parsing happens in the constructor, and createHTML and toString only read the resulting fields.
 * splitArgList splits on commas that are not inside square or curly brackets. createHTML then
 * renders the signature with the argument at a given position set in bold and colored.
 */
package com.mathworks.mlwidgets.help.functioncall;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Signature {
    private String fFunctionName;
    /**
     * Holds args that are a quoted string, a plain identifier (letters, digits, underscore, @) or
     * "~" and that come before any bare ellipsis, or null when none qualify.
     */
    private String[] fCountableArgs;
    private String fOtherArgs;
    /**
     * Equals the arg count only when every arg counts, and is -1 otherwise.
     */
    private int fMaxArgs;
    
    /**
     * Replaces the first countable arg, so class "Foo" with "m(obj,x)" gives "m(Foo object,x)".
     */
    public Signature(String objectClass, String functionName, String inputSignature)
            throws SignatureParseException {
        this(functionName, inputSignature);
        if ((fCountableArgs != null) && (fCountableArgs.length > 0)) {
            fCountableArgs[0] = objectClass + " object";
        }
    }
    
    public Signature(String functionName, String inputSignature)
            throws SignatureParseException {
        fFunctionName = functionName;
        // Takes the text between the first "(" and the last ")"; a signature with no ")" makes
        // substring throw.
        String inputArgList = inputSignature.substring(inputSignature.indexOf("(") +1, inputSignature.lastIndexOf(")"));
        String[] args = splitArgList(inputArgList);
        Vector<String> cArgs = new Vector<String>();
        String arg;
        boolean foundEllipsis = false;
        for (int i = 0; i < args.length; ++i) {
            if (args[i] == null)
                throw (new SignatureParseException());
            args[i] = args[i].trim();
            // "f()" splits into one empty arg, which is stored as a single empty countable arg
            // with no fixed maximum.
            if (args[i].length() == 0) {
                fMaxArgs = -1; 
                fCountableArgs = new String[1];
                fCountableArgs[0] = args[i];
                fOtherArgs = null;
                return;
            }
            // Bracketed text is collapsed to "x" before the pattern checks, so "c{1}" is tested as
            // "cx" and still counts as an identifier.
            arg = parenReplace(args[i], "x");
            // A bare run of one to three dots stops every later arg from counting.
            if (arg.equals(".") || arg.equals("..") || arg.equals("..."))
                foundEllipsis = true;
            else {
                // An arg with trailing dots such as "x..." has them removed and can still count.
                if (arg.matches(".*\\.\\.\\..*")) {
                    arg = arg.replaceAll("\\.\\.\\.", "");
                    arg = arg.trim();
                    args[i] = args[i].replaceAll("\\.\\.\\.", "");
                    args[i] = args[i].trim();
                }
                if (arg.matches("\\'.*\\'") || arg.matches("[\\@a-zA-Z0-9_]*") || arg.equals("~")) {
                    if (!foundEllipsis)
                        cArgs.add(args[i]);
                }
            }
        }
        if (cArgs.size() == args.length) { // all args count
            fMaxArgs = args.length;
            fCountableArgs = new String[fMaxArgs];
            for (int i = 0; i < fMaxArgs; ++i)
                fCountableArgs[i] = cArgs.elementAt(i);
            fOtherArgs = null;
        }
        else if (cArgs.size() > 0) { // some args count, some don't; 
            fMaxArgs = -1;
            fCountableArgs = new String[cArgs.size()];
            for (int i = 0; i < fCountableArgs.length; ++i) {
                fCountableArgs[i] = cArgs.elementAt(i);
            }
            fOtherArgs = "";
            for (int i = fCountableArgs.length; i < args.length-1; ++i) {
                fOtherArgs += args[i] + ",";
            }
            fOtherArgs += args[args.length-1];
        }
        else { // no arg counts
            fMaxArgs = -1;
            fCountableArgs = null;
            fOtherArgs = inputArgList;
        }
    }
    
    /**
     * To check if the input args are replaced with the ellipsis.
     */
    boolean areInputArgsEllipsis() {
        return (fCountableArgs == null) && ("...").equals(fOtherArgs);
    }
    
    /**
     * The parameter n is a zero-based position. For "f(a,b)", n=1 bolds b, and n=2 returns null
     * because the signature takes at most two args.
     */
    String createHTML(int n) {
        if ((fMaxArgs >= 1) && (fMaxArgs <= n))
            return null;
        if ((fCountableArgs != null) && (fCountableArgs.length > n)) {
            String html = fFunctionName + "(";
            for (int i = 0; i < fCountableArgs.length; ++i)
                if (i == n)
                    html +="<b><font color=#3775B9>" + fCountableArgs[i] + "</font></b>,";
                else
                    html += fCountableArgs[i] + ",";
            if (fOtherArgs != null)
                html += fOtherArgs;
            // Drops the trailing comma left after the last countable arg when there is no tail.
            if (html.substring(html.length()-1).equals(","))
                html = html.substring(0, html.length()-1);
            html += ")";
            return html;
        } else {
              return toString();
        }
    }
    
    public String toString() {
        String html = fFunctionName + "(";
        if ((fCountableArgs != null) && (fCountableArgs.length >= 1)) {
            for (String arg: fCountableArgs) {
                html += arg + ",";
            }
            if (fOtherArgs != null)
                html += fOtherArgs;
            if (html.substring(html.length()-1).equals(","))
                html = html.substring(0, html.length()-1);
            html += ")";
            return html;
        }
        else
            if (fOtherArgs != null)
                return (html + fOtherArgs + ")");
        // Reached only when there are no countable args and no tail.
        return "";
    }
    
    /**
     * The bracket depth is counted over the whole span since the last accepted comma. In
     * "[a,b],c", the first comma sees "[a" at depth 1 and is skipped, the second sees "[a,b]" and
     * splits, and "c" is the last token. Parentheses are not tracked.
     */
    public static String[] splitArgList(String input){
        if (input == null)
            return new String[0];
        input = input.trim();
        String match = ",";
        Pattern p1 = Pattern.compile(match);
        Matcher m1 = p1.matcher(input);
        List<String> tokenizedInput = new ArrayList<String>();
        int begin = 0;        
        while (m1.find()) {
            int left_par = 0;//square bracket depth
            int left_bra = 0;//curly bracket depth
            String testString = input.substring(begin, m1.start());
            if (testString == null)
                break;
            char[] char1 = testString.toCharArray();
            for (char c: char1)
                left_par = left_par + ((c == '[') ? 1 : 0) + ((c == ']') ? -1 : 0);
            for (char c: char1)
                left_bra = left_bra + ((c == '{') ? 1 : 0) + ((c == '}') ? -1 : 0);
            if ((left_par == 0) && (left_bra == 0)) { //adds token if balanced
                tokenizedInput.add(input.substring(begin, m1.start()));
                begin = m1.end(); 
            }
        }       
        //add the last token
        if (begin <= input.length())
         tokenizedInput.add(input.substring(begin));       
        
        // A non-null input always adds a last token, so the array has at least one entry.
        return tokenizedInput.toArray(new String[] {""});
    }
    
    /**
     * The greedy patterns span from the first opener to the last closer, so "a(1)+b(2)" becomes
     * "ax".
     */
    private static String parenReplace(String cut, String replace) {
        cut = cut.replaceAll("\\(.*\\)", replace);
        cut = cut.replaceAll("\\[.*\\]", replace);
        return cut.replaceAll("\\{.*\\}", replace);
    }

     static class SignatureParseException extends Exception {
        public SignatureParseException() {
            super();
        }
    }

}
