package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabListener;

import java.io.File;

/**
 * Editor specific services for the MATLAB&reg; application.
 *
 * @see    com.mathworks.mde.editor.EditorUtils
 */
public interface EditorMatlab {

    /**
     * @param command string specifying a command to evaluate.
     * @param observer command observer
     * @param nargout number of expected output arguments
     */
    void evalConsoleOutputHonoringBreakpoints(String command, CompletionObserver observer, int nargout);

    /**
     * Evaluate a text string in the MATLAB interpreter as if it was typed on the command line.
     * <p>
     * MATLAB will display "ans" if output is not suppressed.  Errors in execution are displayed
     * in the command window.
     * <p>
     * If command is suppressed, MATLAB will not echo it on the command window.
     * 
     * @param command string specifying a command to evaluate.
     * @param observer command observer
     */
    void evalConsoleOutput(String command, CompletionObserver observer);

    /**
     * @param command string specifying a command to evaluate.
     * @param observer command observer
     * @param nargout number of expected output arguments
     */
    void eval(String command, CompletionObserver observer, int nargout);

    /**
     * @param command    string specifying a command to evaluate.
     * @param observer   command observer
     */
    void eval(String command, MatlabListener observer);

    /**
     * @param command string specifying a command to evaluate.
     * @param observer command observer
     */
    void eval(String command, CompletionObserver observer);

    /**
     * Evaluate a text string in the MATLAB interpreter as if it was typed on the command line,
     * but don't echo the value it returns.  MATLAB will display "ans" if output is not
     * suppressed.  Errors in execution are displayed in the command window.
     * <p>
     * If command is suppressed, MATLAB will not echo it on the command window.
     * 
     * @param command string specifying a command to evaluate.
     */
    void evalConsoleOutput(String command);

    /**
     * @param functionName function name
     * @param args array of arguments
     * @param observer command observer
     */
    void feval(String functionName, Object[] args, CompletionObserver observer);

    /**
     * @param functionName function name
     * @param args array of arguments
     * @param nargout number of expected output arguments
     * @param observer command observer
     */
    void fevalConsoleOutput(String functionName,
                            Object[] args,
                            int nargout,
                            CompletionObserver observer);

    /**
     * @param functionName function name
     * @param args array of arguments
     * @param nargout number of expected output arguments
     * @param observer command observer
     */
    void feval(String functionName,
               Object[] args,
               int nargout,
               CompletionObserver observer);

    /**
     * Updates FamilyCache when calling directory changes.
     * @param modifiedFileName string name of directory
     */
    void callFSChange(String modifiedFileName);

    /**
     * Calls rehash toolbox if a toolbox file is saved.
     * @param file toolbox file
     */
    void callRehashToolboxIfToolboxFile(File file);

    /**
     * Removes all breakpoints in the specified file.
     * @param currentFile file
     */
    void clearBreakpointsInMatlab(File currentFile);

    /**
     * Removes all breakpoints having a file name of FileName
     * @param file file name
     */
    void callClear(File file);

    /**
     * @param honorBreakpoints  If true, evals will honor breakpoints, otherwise they 
     * will not. 
     */
    void honorBreakpointsDuringEvals(boolean honorBreakpoints);
}
