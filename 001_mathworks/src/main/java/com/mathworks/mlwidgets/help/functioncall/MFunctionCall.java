/*
 * Parses a partly typed MATLAB call, such as text that ends inside an open argument list, and
 * turns it into HTML signature hints. getInstance tokenizes the text and splits it at the break
 * token into a name part and an argument part. It counts the completed arguments and, on the
 * MATLAB thread, asks the workspace for the first argument's class and asks which for the
 * function's file. createSignatureString then tries three sources in turn: reference-page syntax
 * lines, the declaration in that file, and the class list from functionhintsfunc. Non-empty
 * reference syntax text is cached in a static map that every instance shares. Off the MATLAB
 * thread most queries are skipped and the related fields keep their defaults.
 */
package com.mathworks.mlwidgets.help.functioncall;

import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.helpsearch.reference.ReferenceEntityRequest;
import com.mathworks.helpsearch.reference.ReferenceRequest;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlwidgets.help.DocCenterReferenceRetrievalStrategy;
import com.mathworks.util.Log;
import com.mathworks.util.tree.Visitor;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * The other methods read fields that only getInstance fills through the private setters. An
 * instance made with the public constructor alone has only the dot-call flag set and a null name.
 */
public class MFunctionCall {
    private String fFuncName = null;
    /**
     * Must stay non-null because several methods call isEmpty on it. Empty means the first
     * argument did not resolve to an object.
     */
    private String fFirstArgClassName = "";
    /**
     * Holds the class names returned by functionhintsfunc. It is null off the MATLAB thread or
     * when that call fails.
     */
    private String[] fAllClassNames = null;
    /**
     * Counts the arguments completed before the cursor. A dot call on a workspace variable counts
     * the object as the first argument.
     */
    private int fCallPosition;
    /**
     * Derived from which through validateMFilePath. It is set only when no first-argument class
     * was found and the MATLAB thread is current.
     */
    private String fMFilePath;
    /**
     * True only when the name was written as variable.method. getSignatureString then does not
     * fall back to the bare name.
     */
    private boolean fDotMethodCall;
    public static final String M_FILE_EXTENSION = ".m";
    private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_FunctionCall");
    /**
     * Keyed by the exact name queried. Only found entries are stored, so a name with no reference
     * page is queried again on every call.
     */
    private static HashMap<String, String> sFunctionSignatureMap = new HashMap<>();


    public MFunctionCall(boolean dotMethodCall) {
        fDotMethodCall = dotMethodCall;
    }

    /**
     * Returns null for a dot call with nothing before the dot. Otherwise it returns an instance or
     * throws ParseException with a localized message, for example for unbalanced parentheses,
     * extra dots, keywords, variable indexing, external objects or a failed MATLAB query.
     */
    public static MFunctionCall getInstance(String string) throws ParseException {

        MFunctionCall functionCall = null;

        // Four main tasks are involved in parsing this string:
        //      1.) Find the function break token (open parens), and break the string there to keep the
        //          left (the function name) separate from the right (the arguments)
        //      2.) Using the right, arguments, figure out the call position. We must ignore any open array parens
        //          or nested parens (within which commas should be ignored)
        //      3.) Using the left, determine the function name (or method name).
        //      4.) Determine the vararg (first argument) class name if there is one

        Tokenizer.TokenInfo[] tokens = TokenizerFactory.getMTokenizer().tokenize(string);

        //1. Break the token array at the function Break, keeping the right part.
        int functionBreakToken = getFunctionBreakToken(tokens, string);

        // A negative index means no paren after an identifier stayed unclosed to the end of the
        // text, so there is no call to describe.
        if (functionBreakToken < 0)
            throw (new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.InvParens"), 0));

        // The break token itself is in neither part: tokens after it are the arguments and tokens
        // before it hold the name.
        Tokenizer.TokenInfo[] rightTokenArray = subTokenArrayToEnd(tokens, functionBreakToken + 1);
        Tokenizer.TokenInfo[] leftTokenArray = subTokenArray(tokens, 0, functionBreakToken);

        //2. Determine the first open array brackets, keeping the right part.
        int firstOpenArrayParen = getFirstOpenArrayParen(rightTokenArray);

        // While an array opener is still unclosed, only the tokens before it are kept. Separators
        // typed inside the unfinished opener are therefore not counted as arguments.
        if (firstOpenArrayParen >= 0) {
            rightTokenArray = subTokenArray(rightTokenArray, 0, firstOpenArrayParen);
        }

        ArrayList<String> subStringList = new ArrayList<>();

        // Cut up the string at the commas, ignoring all nested commas (that is, if we have not yet hit a closing paren or brace)
        if (rightTokenArray != null && rightTokenArray.length > 0) {
            int startToken = 0;
            // Each pass re-slices from startToken through i. A segment is closed only when it ends
            // in a token with id 51 and the three open/close id pairs balance within it. Example:
            // two closed segments before the cursor leave two entries and a call position of 2,
            // while a trailing segment without that token is not counted.
            for(int i = 0 ; i < rightTokenArray.length ; i++){
                Tokenizer.TokenInfo[] subTokenArray = subTokenArray(rightTokenArray, startToken, i + 1); //i is inclusive
                if (subTokenArray[subTokenArray.length - 1].getTokenID().getNumericID() == 51 &&
                        parenCount(subTokenArray, 52, 53) == 0 &&
                        parenCount(subTokenArray, 54, 55) == 0 &&
                        parenCount(subTokenArray, 56, 57) == 0) {

                    startToken = i + 1;
                    // The stored text runs from the first token's start to one character short of
                    // the closing token's end, so that token's last character is left out.
                    subStringList.add(string.substring(subTokenArray[0].getOffset(),
                            subTokenArray[subTokenArray.length - 1].getOffset()+subTokenArray[subTokenArray.length - 1].getLength() - 1));

                }
            }
        }

        //3. Find the function name (don't forget dotMethod case), break at the first unbalanced, unnested open paren
        String functionName = "";
        String object = "";
        boolean dotMethod = false;

        // Determine function name (and if necessary, object name)
        for (int i = leftTokenArray.length - 1; i >= 0; i--) {
            int tokenID = leftTokenArray[i].getTokenID().getNumericID();
            if (tokenID == 40) {
                String name = string.substring(leftTokenArray[i].getOffset(), leftTokenArray[i].getOffset() + leftTokenArray[i].getLength());
                if (!dotMethod) functionName = name + functionName;
                else object = name + object;
            }
            else if (tokenID == 111 || tokenID == 116
                    || tokenID == 102) {
                // These symbols can be used to identify the terminal variable, however they are not added to the functionName
            }
            else {
                // A second dot throws, so only one object.method level is accepted.
                if (string.charAt(leftTokenArray[i].getOffset()) == '.') {
                    if (dotMethod)
                        throw (new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.ExcessDots"), 0));
                    dotMethod = true;
                }
                else break;
            }
        }

        // Determine if we should have an arg count of 0 or 1
        boolean isDotMethod = false;
        if (dotMethod) {
            // A leading dot with no name before it yields null rather than an exception.
            if (object == null || object.isEmpty())
                return null;

            // When the part before the dot is a workspace variable, it becomes the first argument
            // and raises the call position by one. Otherwise the dotted text is kept as a
            // qualified name such as pkg.func and handled as a plain function.
            if (isVariableName(object)) {
                // In this case, the call position will be one greater.
                subStringList.add(0, object);
                isDotMethod = true;
            } else {
                functionName = object + "." + functionName;
            }

        } else if (null != functionName) {
            functionName = functionName.trim();

            // Only check for keywords if we have Matlab avail.
            // Dealing with a function, so properties, methods and events are also not supported.
            boolean aKeyword = false;
            // Without MATLAB the keyword test is skipped, but properties, methods and events are
            // still refused.
            if (Matlab.isMatlabAvailable()) {
                aKeyword = MatlabLanguage.isKeyword(functionName);
            }

            if (aKeyword ||
                    "properties".equals(functionName) ||
                    "methods".equals(functionName) ||
                    "events".equals(functionName)) {
                throw (new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.PropMethodKeywords"), 0));
            }
        }

        // A name that exists as a workspace variable means the paren indexes that variable, so no
        // signature applies. Off the MATLAB thread isVariableName returns false and this check
        // passes.
        if (isVariableName(functionName)) {
            throw (new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.VarName"), 0));
        }

        functionCall = new MFunctionCall(isDotMethod);

        functionCall.setFuncName(functionName.trim());

        //4. Using the full list of function arguments and the rightTokenArray, figure out the call position.
        functionCall.setCallPosition(subStringList.size());

        // Looked up before the workspace query. It is null when off the MATLAB thread.
        functionCall.setAllClassNames(getClassNamesForMethod(functionCall.getFuncName()));

        // Default the first argument class name to empty, only set if we have it and it is an object.
        functionCall.setFirstArgClassName("");

        // Look at available vars in Matlab workspace to resolve function call
        if(functionCall.getCallPosition() >= 1 && !subStringList.isEmpty()) {
            // The workspace is consulted only from the MATLAB thread and only once at least one
            // argument is complete.
            if (NativeMatlab.nativeIsMatlabThread()) {
                try {
                    // Only a first argument that is itself a workspace variable is examined. A dot
                    // call whose object fails the object test is refused below.
                    if (isVariableName(subStringList.get(0))) {

                        // Query whether the first argument is an object or handle; only then record its class name.
                        boolean[] isThisAnObjectOrHandle = (boolean[]) Matlab.mtEval("isobject(" + subStringList.get(0) + ") || (all(ishandle(" + subStringList.get(0)
                                + "(:))) && ~any(ishghandle(" + subStringList.get(0) + "(:)))) && ~isjava(" + subStringList.get(0) + ");", 1);
                        // Only a true first element of the returned logical array records the
                        // class name. The isjava and iscom queries that follow then reject Java
                        // and COM values.
                        if (isThisAnObjectOrHandle != null && isThisAnObjectOrHandle.length > 0 && isThisAnObjectOrHandle[0]) {
                            functionCall.setFirstArgClassName((String) Matlab.mtEval("class(" + subStringList.get(0) + ");", 1));

                            // Give up if we have a handle to a Java or an ActiveX or external for now.
                            boolean[] isJava = (boolean[]) Matlab.mtEval("isjava(" + subStringList.get(0) + ")", 1);
                            boolean[] isActiveX = (boolean[]) Matlab.mtEval("iscom(" + subStringList.get(0) + ")", 1);
                            if (isJava != null && isJava.length > 0 && isJava[0]) {
                                throw new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.External"), 0);
                            } else if (isActiveX != null && isActiveX.length > 0 && isActiveX[0]) {
                                throw new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.External"), 0);
                            }
                        }
                        else if (isDotMethod) {
                            throw new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.External"), 0);
                        }
                    }
                    else{
                        // A dot call whose first argument is not a variable is refused here.
                        if(isDotMethod){
                            throw new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.External"), 0);
                        }
                    }
                } catch (Exception ex) {
                    // Every exception from this block, including the ParseExceptions thrown above,
                    // reaches the caller with the CatchAll message.
                    throw new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.CatchAll"), 0);
                }
            }
        }

        // If we were able to resolve to a Matlab object variable, then no need to get path. However if we don't
        // know if it is an object or a function, then try to get the m-file path for the function call.
        if (functionCall.getFirstArgClassName().isEmpty()) {
            try {
                if (NativeMatlab.nativeIsMatlabThread()) {
                    functionCall.setMFilePath(validateMFilePath((String) Matlab.mtFeval("which",
                            new String[]{functionCall.getFuncName()}, 1),
                            (String) Matlab.mtFeval("mexext", new String[]{}, 1)));
                }
            } catch (Exception ex) {
                throw new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.CatchAll"), 0);
            }
        }

        return (functionCall);
    }
    /**
     * Normalizes a which result to a path ending in .m or .mlx; null is returned unchanged. A
     * built-in (...) wrapper is stripped to its inner path, and a trailing .p or mexExt suffix
     * becomes .m. Anything else gets .m appended. Example with mexExt mexw64: /tb/f.mexw64 gives
     * /tb/f.m, and an empty result gives just .m.
     */
    public static String validateMFilePath(String path, String mexExt) {
        String pattern = ".*." + mexExt + "$";

        if (path != null) {
            path = path.trim();
            // Example: built-in (/tb/plus) becomes /tb/plus and then has .m appended below.
            if (path.matches("built-in\\s*\\(.*\\)")) {
                path = path.replaceAll("^built-in\\s*\\(", "").replaceAll("\\)$", "");
            }
            if (path.matches(".*.p$")) {
                path = path.replaceAll(".p$", ".m");
            }
            if (path.matches(pattern)) {
                path = path.replaceAll("." + mexExt + "$", ".m");
            }
            if (!path.matches(".*.m(lx)?$")) {
                path += M_FILE_EXTENSION;
            }
        }
        return path;
    }


    /**
     * Builds the tooltip from the first source that yields lines: reference-page syntax, then the
     * declaration in the file, then a generic line when the first argument's class is among the
     * class names. When no argument is complete, one line per class is appended as well. Throws
     * NoRef when nothing can be looked up and NoParse when the result is empty.
     */
    public String createSignatureString() throws ParseException {
        String allSignatures = "";

        Signature[] refPageSignatures = parseRefPageSignatures(getSignatureString());

        // The conditions short-circuit, so hasFuncNameRefPage queries again only when class names,
        // reference signatures and path are all missing. A path equal to .m is what
        // validateMFilePath returns for an empty which result.
        if (((getAllClassNames() == null)   || (getAllClassNames().length == 0)) &&
                ((refPageSignatures == null) || (refPageSignatures.length == 0)) &&
                ((getMFilePath() == null)    || (getMFilePath().equals(M_FILE_EXTENSION))) && !hasFuncNameRefPage()){
            throw (new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.NoRef"), 0));
        }
        else if ((refPageSignatures != null) && (refPageSignatures.length != 0)) { // Reference page signatures found
            for (Signature refPageSignature : refPageSignatures) {
                // Signatures whose inputs are only an ellipsis are left out. A null from
                // createHTML also adds nothing.
                if (!refPageSignature.areInputArgsEllipsis()) {
                    String signature = refPageSignature.createHTML(getCallPosition());
                    if (signature != null) {
                        allSignatures += "<div>" + signature + "</div>";
                    }
                }
            }
        }
        else if (getFirstArgClassName().isEmpty() && getMFilePath()!= null && new File(getMFilePath()).exists()) { // m-file call not object call
            Signature[] signatures = parseMFileSignatures();
            if (signatures != null && signatures.length > 0){
                String signature = signatures[0].createHTML(getCallPosition());
                if (signature != null) {
                    allSignatures += "<div>" + signature + "</div>";
                }
            }
        }
        else if (!getFirstArgClassName().isEmpty() && getAllClassNames() != null) {
            // If arg[0] is a valid class, but we don't have signature from the reference page, match it to class we found earlier
            for (String className : getAllClassNames()) {
                // Emits at most one line, for the first class name equal to the resolved
                // first-argument class.
                if (getFirstArgClassName().equals(className)) {
                    allSignatures += "<div>" + getFuncName() + "(<b><font color=#3775B9>" + getFirstArgClassName()
                            + " object...</font></b>)</div>";
                    break;
                }
            }
        }

        // A position of zero or less means no argument is complete, so every class name is listed.
        // These lines may follow lines already added above.
        if (getCallPosition() <= 0 && getAllClassNames() != null) {
            // No arguments typed yet: list every class that defines this method
            for (String className : getAllClassNames()) {
                allSignatures += "<div>" + getFuncName() + "(<b><font color=#3775B9>" + className + " object...</font></b>)</div>";
            }
        }
        if (!allSignatures.isEmpty()) {
            allSignatures = "<html>" + allSignatures + "</html>";
        } else {
            throw (new ParseException(RESOURCE_BUNDLE.getString("MFunctionCall.NoParse"), 0));
        }
        return allSignatures;
    }

    /**
     * This overloads Object.equals rather than overriding it, so collections relying on
     * equals(Object) and hashCode never call it. The file path and the dot-call flag are not
     * compared.
     */
    public boolean equals(MFunctionCall functionCall) {
        if (getFuncName().equals(functionCall.getFuncName()) &&
                getFirstArgClassName().equals(functionCall.getFirstArgClassName()) &&
                getCallPosition() == functionCall.getCallPosition() &&
                Arrays.equals(getAllClassNames(), functionCall.getAllClassNames())) {
            return true;
        } else {
            return false;
        }
    }

    public String getFunctionName() {
        return getFuncName();
    }

    /**
     * Example: class Foo and function bar give Foo.bar; without a resolved class the result is
     * just bar.
     */
    public String getFullyQualifiedFuncionName(){
        if(!getFirstArgClassName().isEmpty()){
            return getFirstArgClassName() + "." + getFuncName();
        }
        else{
            return getFuncName();
        }
    }

    /**
     * True when the text ends in a token with id 52 and, walking left past ids 111, 116 and 102,
     * the first other token is an identifier that is not a workspace variable. Fewer than two
     * tokens, or a different token met first, gives false.
     */
    public static boolean isValidOpeningString(String string) {
        Tokenizer.TokenInfo[] tokens = TokenizerFactory.getMTokenizer().tokenize(string);
        if (tokens != null && tokens.length >= 2) {
            if (tokens[tokens.length - 1].getTokenID().getNumericID() == 52) {
                for (int i = tokens.length - 2; i >= 0 ; i--) {
                    int tokenID = tokens[i].getTokenID().getNumericID();
                    if (tokenID == 40) {
                        return !isVariableName(string.substring(tokens[i].getOffset(), tokens[i].getOffset() + tokens[i].getLength()));
                    }
                    else if (tokenID != 111 && tokenID != 116
                            && tokenID != 102){
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * MATLAB's exist returns 1 for a workspace variable. Off the MATLAB thread, or on any
     * exception, the answer is false, so callers then treat every name as a function.
     */
    private static boolean isVariableName(String functionName) {
        if (NativeMatlab.nativeIsMatlabThread()) {
            try {
                Object exist = MatlabMCR.mtFeval("exist", new Object[]{functionName}, 1);
                return (exist != null && ((double[]) exist).length > 0 && (int) ((double[]) exist)[0] == 1);
            } catch (Exception ex) { return (false); }
        }
        return (false);
    }

    /**
     * Scans from the right for a token with id 52 that follows an identifier and is never closed
     * in its suffix, as measured by getMinUnclosedParenCount. Example: in foo(a, bar(b), the
     * suffix from bar's paren falls back to 0 but the suffix from foo's paren stays at least 1, so
     * foo's index is returned. With foo(a, bar( the inner paren wins.
     */
    private static int getFunctionBreakToken(Tokenizer.TokenInfo[] tokenInfos, String string){
        // This isn't just the first '(', it has to be the first unclosed and unnested open paren
        for (int i = tokenInfos.length - 1; i >= 1; i--) {
            // Need to consider the issue of the token before is a variable.
            if( (isTerminatedByIdentifier(tokenInfos, i - 1) && isVariableName(string.substring(tokenInfos[i-1].getOffset(), tokenInfos[i-1].getOffset()+tokenInfos[i-1].getLength())))){
                continue;
            }
            else if (isTerminatedByIdentifier(tokenInfos, i - 1) &&
                    tokenInfos[i].getTokenID().getNumericID() == 52) {
                Tokenizer.TokenInfo[] ests = subTokenArrayToEnd(tokenInfos, i);
                if (getMinUnclosedParenCount(ests, 52, 53) > 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the rightmost token with id 54 or 56 whose suffix holds no more matching closers
     * than openers, or -1. An opener with a closer later in the array gives a negative count and
     * is ignored. An opener with none gives 0 or more and is returned.
     */
    private static int getFirstOpenArrayParen(Tokenizer.TokenInfo[] tokenInfos) {
        // This isn't just the first open paren, it has to be the first unclosed and unnested open paren
        for (int i = tokenInfos.length - 1; i >= 0; i--) {
            if ((tokenInfos[i].getTokenID().getNumericID() == 54 &&
                    parenCount(subTokenArrayToEnd(tokenInfos, i + 1), 54, 55) >= 0)
                    ||
                    (tokenInfos[i].getTokenID().getNumericID() == 56 &&
                            parenCount(subTokenArrayToEnd(tokenInfos, i + 1), 56, 57) >= 0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies from start to the end of the array. A start equal to the length yields an empty
     * array, and a larger start throws.
     */
    private static Tokenizer.TokenInfo[] subTokenArrayToEnd(Tokenizer.TokenInfo[] tokenInfos, int start) {
        Tokenizer.TokenInfo[] rests = new Tokenizer.TokenInfo[tokenInfos.length-start];
        System.arraycopy(tokenInfos, start, rests, 0, tokenInfos.length-start);
        return rests;
    }

    /**
     * Copies the half-open range from start to end, with end exclusive. An end below start throws
     * NegativeArraySizeException.
     */
    private static Tokenizer.TokenInfo[] subTokenArray(Tokenizer.TokenInfo[] tokenInfos, int start, int end) {
        Tokenizer.TokenInfo[] rests = new Tokenizer.TokenInfo[end-start];
        System.arraycopy(tokenInfos, start, rests, 0, end-start);
        return rests;
    }

    /**
     * Gives the net count of openers minus closers without regard to order, so a closer placed
     * before its opener still balances. Null or empty input gives 0.
     */
    private static int parenCount(Tokenizer.TokenInfo[] tokenInfos, int openParenToken, int endParenToken) {
        if (tokenInfos == null || tokenInfos.length == 0)
            return 0;
        int openParens = 0, closeParens = 0;
        for (Tokenizer.TokenInfo ti : tokenInfos) {
            if (ti.getTokenID().getNumericID() == openParenToken)
                openParens++;
            if (ti.getTokenID().getNumericID() == endParenToken)
                closeParens++;
        }
        return (openParens - closeParens);
    }

    /**
     * Returns the lowest running value of openers minus closers across the prefixes, so a result
     * above 0 means the leading opener is never closed. Example: open, x, close, close, open give
     * running values 1, 1, 0, -1, 0 and a result of -1. Null or empty gives 0.
     */
    private static int getMinUnclosedParenCount(Tokenizer.TokenInfo[] parenTokenInfos, int openParenToken, int closeParenToken) {
        if (parenTokenInfos == null || parenTokenInfos.length == 0)
            return 0;
        int openParens = 0, closeParens = 0, minUnclosed = Integer.MAX_VALUE;
        for (Tokenizer.TokenInfo ti : parenTokenInfos) {
            if (ti.getTokenID().getNumericID() == openParenToken)
                openParens++;
            if (ti.getTokenID().getNumericID() == closeParenToken)
                closeParens++;
            minUnclosed = minUnclosed > (openParens - closeParens)? (openParens - closeParens) : minUnclosed;
        }
        return minUnclosed;
    }

    /**
     * Walks left from index, clamped to the last element, over tokens with id 116. Returns true on
     * reaching an identifier (id 40). Returns false on any other token or on running past the
     * start, which includes a negative index.
     */
    private static boolean isTerminatedByIdentifier(Tokenizer.TokenInfo[] ests, int index) {
        if(ests == null)
            return false;
        if (index > ests.length - 1)
            index = ests.length - 1;
        for (int i = index ; i >= 0 ; i--) {
            if (ests[i].getTokenID().getNumericID() == 40)
                return true;

            if (ests[i].getTokenID().getNumericID() != 116) {
                return false;
            }
        }
        return false;
    }

    /**
     * Evaluates functionhintsfunc for the name on the MATLAB thread. Off that thread, or on
     * failure, it returns null, and a failure is logged later on the Swing event thread.
     */
    private static String [] getClassNamesForMethod(String methodName) {
        try {
            if (!NativeMatlab.nativeIsMatlabThread()) {
                return (null);
            }

            return (String[]) Matlab.mtFeval("functionhintsfunc", new String[]{methodName}, 1);
        } catch (Exception ex) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Log.log("functionhintsfunc not on the path, try rehash toolboxreset");
                }
            });
        }
        return (null);
    }


    /**
     * Tries the class-qualified name first when an object class is known. A dot call stops there
     * with null; otherwise the plain name is tried.
     */
    private String getSignatureString(){
        String signature = null;
        if(!getFirstArgClassName().isEmpty()){
            signature = getSignatureString(fFirstArgClassName + '.' + fFuncName);
        }
        if(signature != null){
            return signature;
        }
        if(fDotMethodCall){
            return null;
        }
        return getSignatureString(fFuncName);
    }

    private String getSignatureString(String functionName){

        // A cached entry is returned without any query. Entries are keyed by the exact name passed
        // in, whether class-qualified or not.
        String ret = sFunctionSignatureMap.get(functionName);
        if(ret != null){
            return ret;
        }
        ret = "";

        // Function, method and class pages are requested. After sorting, class pages come last, so
        // the syntax lines come from a function or method page whenever one exists.
        List<ReferenceData> refData = sortReferenceData((getReferenceData(new ReferenceEntityRequest(functionName, new RefEntityType[]{RefEntityType.FUNCTION, RefEntityType.METHOD,RefEntityType.CLASS}))));

        if(!refData.isEmpty()){

            for(String s : refData.get(0).getSyntaxLines()){
                ret += s+"\n";
            }
            // Each syntax line ends in a newline, which parseRefPageSignatures later turns into a
            // space.
            sFunctionSignatureMap.put(functionName,ret);
            return ret;
        }
        // A name with no pages returns null and is not cached.
        return null;

    }


    @NotNull
    private List<ReferenceData> sortReferenceData(List<ReferenceData> refData) {

        List<ReferenceData> sortedList = new ArrayList<>(refData);
        Collections.sort(sortedList, new Comparator<ReferenceData>() {
            @Override
            public int compare(ReferenceData refA, ReferenceData refB) {
                if (!refA.getRefEntity().getType().equals(refB.getRefEntity().getType())) {
                    if (refA.getRefEntity().getType().equals(RefEntityType.CLASS)
                            || refB.getRefEntity().getType().equals(RefEntityType.CLASS)) {
                        if (refA.getRefEntity().getType().equals(RefEntityType.CLASS)) {
                            return 1;
                        }
                        return -1;
                    }
                }
                return 0;
            }
        });
        return sortedList;
    }

    /**
     * Runs its own reference query for the plain name; the result is not cached.
     */
    private boolean hasFuncNameRefPage(){
        String functionName = getFuncName();
        List<ReferenceData> refData = getReferenceData(new ReferenceEntityRequest(functionName, new RefEntityType[]{RefEntityType.FUNCTION, RefEntityType.METHOD,RefEntityType.CLASS}));
        return !refData.isEmpty();

    }

    /**
     * A new retriever is opened for each request and closed in finally. An IOException from close
     * is discarded, while errors from the query itself propagate.
     */
    private static List<ReferenceData> getReferenceData(ReferenceRequest request) {
        final ReferenceDataRetriever retriever = DocCenterReferenceRetrievalStrategy.createDataRetriever();
        try {
            return retriever.getReferenceData(request);
        } finally {
            try {
                retriever.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * Turns reference syntax text into Signature objects. Forms such as s.name( are rewritten to
     * name(h, so that the object becomes the first argument. The text is then split at each
     * occurrence of the name, together with any preceding output assignment. Example: s.close()
     * becomes close(h,) and then close(h).
     */
    private Signature[] parseRefPageSignatures(String toParse) {
        if (toParse == null) {
            return null;
        }
        toParse = toParse.replaceAll("(\n)", " "); // Convert all newlines to a single space
        Vector<String> functionSignatureStrings = new Vector<>();
        // Any single dot is changed to method, this makes the paren pick up the method and not just one variable.
        toParse = toParse.replaceAll("\\b[a-zA-Z\\_]+\\." + getFuncName() + "\\s*\\(", getFuncName() + "(h,");
        toParse = toParse.replaceAll("\\(h,\\s*\\)", "(h)");
        // Split at each occurrence of the function name, including any output assignment in front of it.
        String[] signatureStrings =  toParse.split("\\[\\b[^\\]]*?\\b\\]\\s*?=\\s*?\\b" + getFuncName() + "\\b|[a-zA-Z0-9\\_]+?\\s*?=\\s*?\\b" + getFuncName() + "\\b|\\b" + getFuncName() + "\\b");
        // Each piece after the split is a candidate argument list. Pieces are read from index 1
        // onward.
        for(int cnt = 1; cnt < signatureStrings.length; cnt++){

            String signatureString = signatureStrings[cnt];

            int first = signatureString.indexOf("(");
            int last = signatureString.lastIndexOf(")");
            // With parentheses, the text from the first ( to the last ) is kept. Candidates
            // containing = are dropped as name-value forms, and duplicates are ignored.
            if ((first >= 0) && (last >= 0) && (last > first)) {
                String signature = signatureString.substring(first, last + 1);
                if((signature.indexOf("=") < 0)  && !functionSignatureStrings.contains(signature) ) {  // Filter out param=value args
                    functionSignatureStrings.add(signature);
                }
            }
            else if ((first < 0) && (last < 0)) { // Does not have parens Example:'log ln' => ('log','ln')
                // Command syntax without parentheses becomes quoted arguments. Example: the piece
                // a b becomes ('a','b'), and an empty piece becomes (). A quoted ... is unquoted
                // so it stays an ellipsis.
                signatureString = signatureString.trim();
                String tempString = "('" + signatureString.replaceAll(" ++", "','") + "')";
                tempString = tempString.replace("('')", "()").replace("(';')","()");
                tempString = tempString.replaceAll("'\\.\\.\\.'", "...");
                if(!functionSignatureStrings.contains(tempString)) {
                    functionSignatureStrings.add(tempString);
                }
            }
        }
        Vector<Signature> uniqueSignatures = new Vector<>();

        for (int cnt = 0; cnt < functionSignatureStrings.size(); cnt++) {

            // The class-aware Signature constructor is used when an object class is known.
            // Candidates that fail to parse are dropped without notice.
            if (!getFirstArgClassName().isEmpty()) {
                try {
                    uniqueSignatures.add(new Signature(getFirstArgClassName(), getFuncName(), functionSignatureStrings.elementAt(cnt)));
                } catch (Signature.SignatureParseException signatureParseException) {  }
            } else {
                try {
                    uniqueSignatures.add(new Signature(getFuncName(), functionSignatureStrings.elementAt(cnt)));
                } catch (Signature.SignatureParseException signatureParseException) {  }
            }
        }

        return (uniqueSignatures.toArray(new Signature[0]));
    }

    /**
     * Parses the file at the stored path and builds one Signature from the declaration matching
     * the function name. varargin is shown as ..., so f(a,varargin) becomes f(a,...). A missing
     * path, a read failure, no match or a parse failure gives null.
     */
    private Signature[] parseMFileSignatures() {
        if (getMFilePath() == null || getMFilePath().isEmpty()) {
            return null;
        }
        MTree tree = null;
        try {
            tree = MTree.parse(new File(getMFilePath()));
        } catch (IOException ex) {
            return null;
        }
        String signatureString = getFunctionSignature(tree, getFuncName());
        if (signatureString == null) {
            return null;
        }
        Signature[] signatures = new Signature[1];

        try {
            signatures[0] = new Signature(getFuncName(), signatureString.replaceAll("varargin","..."));
        } catch (Signature.SignatureParseException signatureParseException) {
            return null;
        }

        return (signatures);
    }

    // Finds the first function node whose name matches the given method name.
    private static class FunctionVisitor implements Visitor<MTree.Node> {
        /**
         * Stays null until a match is found. Once it is set, later nodes are ignored, so the first
         * matching function in visit order wins.
         */
        private MTree.Node fFirstNode;
        private String fMethodName;

        private FunctionVisitor(String methodName) {
            fMethodName = methodName;
        }

        public void visit(MTree.Node node) {
            if (fFirstNode == null) {
                if (node.getType() == MTree.NodeType.FUNCTION) {
                    // The name is read from the left, then right, then left child.
                    // getFunctionSignature reads the inputs from the right child of the same
                    // intermediate node.
                    MTree.Node child = node.getLeft().getRight().getLeft();
                    if (child.isTextSupported()) {
                        String nodeName = child.getText();
                        if (fMethodName.equals(nodeName)) {
                            fFirstNode = node;
                        }
                    }
                }
            }
        }

        private MTree.Node getFirstNode() {
            return fFirstNode;
        }
    }

    /**
     * Renders a declaration as name(arg1,arg2). A dotted name searches for the part after the last
     * dot, so pkg.Cls.meth looks for meth, but the returned text keeps the full dotted name. A
     * plain name uses the file's main function, or for a class file its constructor when the names
     * match.
     */
    private static String getFunctionSignature(MTree tree, String functionCallName) {

        List<String> slist;
        if (functionCallName != null && functionCallName.matches(".+\\..+")) {
            String methodName = functionCallName.replaceAll(".*\\.", "");
            FunctionVisitor visitor = new FunctionVisitor(methodName);
            MTreeUtils.visit(tree, visitor);
            MTree.Node node = visitor.getFirstNode();
            if (node == null)
                return null;

            node = node.getLeft();
            node = node.getRight();
            node = node.getRight();
            // With no input node, a dotted name yields null rather than name().
            if (node == MTree.NULL_NODE)
                return null;
            else {
                slist = new ArrayList<String>();
                // Each input adds its text and an ignored input (a NOT node) adds ~. Any other
                // node kind makes the whole lookup return null.
                if (node.isTextSupported())
                    slist.add(node.getText());
                else if (node.getType() == MTree.NodeType.NOT)
                    slist.add("~");
                else
                    return null;
                while (node.getNext() != MTree.NULL_NODE) {
                    node = node.getNext();
                    if (node.isTextSupported())
                        slist.add(node.getText());
                    else if (node.getType() == MTree.NodeType.NOT)
                        slist.add("~");
                    else
                        return null;
                }
            }
        }
        else if (functionCallName != null) {
            MTree.Node node = MDocumentUtils.getSemanticalRoot(tree);
            // For a class file only the constructor is used, and only on an exact name match.
            // Otherwise node becomes null and the lookup ends.
            if (node != null && node.getType().isClass()) {
                MTree.Node constructor = MTreeUtils.getClassConstructorNode(node);
                node = (constructor != null && constructor.getFunctionName().isTextSupported() && functionCallName.equals(constructor.getFunctionName().getText())) ? constructor : null;
            }
            // A name that matches only when case is ignored, such as Foo against foo, also gives
            // null.
            if (node == null)
                return null;
            else if (functionCallName.equalsIgnoreCase(node.getFunctionName().getText())
                    && !functionCallName.equals(node.getFunctionName().getText()))
                return null;
            slist = MDocumentUtils.getFunctionArgumentList(node);
        }
        else {
            return null;
        }

        // Example: inputs a, b and ~ give name(a,b,~).
        if(slist == null || slist.isEmpty()){
            return functionCallName + "()";
        }
        String signature = functionCallName + "(" + slist.get(0);
        for (int i = 1; i < slist.size(); i++) {
            signature += "," + slist.get(i);
        }
        signature += ")";
        return signature;
    }


    /**
     * These accessors are private, and the setters are called only from getInstance.
     */
    private String getFuncName() {
        return fFuncName;
    }

    private void setFuncName(String fFuncName) {
        this.fFuncName = fFuncName;
    }

    private String getFirstArgClassName() {
        return fFirstArgClassName;
    }

    private void setFirstArgClassName(String fFirstArgClassName) {
        this.fFirstArgClassName = fFirstArgClassName;
    }

    private String[] getAllClassNames() {
        return fAllClassNames;
    }

    private void setAllClassNames(String[] fAllClassNames) {
        this.fAllClassNames = fAllClassNames;
    }

    private int getCallPosition() {
        return fCallPosition;
    }

    private void setCallPosition(int fCallPosition) {
        this.fCallPosition = fCallPosition;
    }

    private String getMFilePath() {
        return fMFilePath;
    }

    private void setMFilePath(String fMFilePath) {
        this.fMFilePath = fMFilePath;
    }
}
