package com.mathworks.mlwidgets.graphics;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.awt.Component;
import java.awt.Cursor;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Data structure for different plot types used with the plot picker
 * 
 */
public class PlotInfo implements Cloneable
{
    private String fFunctionName;

    private String fExecutionTextFcn;

    private String fDescription;

    private String fShortDescription;

    private String fVisibilityFunc;

    private String fLabelFunc;

    private Icon fIcon;

    private String fID; // Used to uniqify this plot type

    private String fRuleDescription;

    private String fProductHelp;

    private String fRefPagePath;

    private String fMethodOf;

    private boolean fAllowSwap = true;
    
    private boolean fIsGUI;

    /**
     * Static, so the path is checked at most once across all plot types.
     */
    private static boolean sPathChecked = false;

    // If we were unable to run plotpickerfunc, we should rehash the path.
    static boolean sNeedPathRehash = false;

    // queued worker execution
    private static volatile boolean sMatlabProcessing = false;
    /**
     * A single shared worker, so custom execution functions from every PlotInfo run one after
     * another.
     */
    private static ExecutionWorker sWorker = new ExecutionWorker();

    private enum CommandLineAction
    {
        INSERT,
        EXECUTEWITHFIGFOCUS,
        EXECUTENOFIGFOCUS
    };

    public PlotInfo(String id, String description, Icon icon, String shortDescription,
            String functionName, String visibilityFunc, String preProcessorFcn,
            String ruleDescription, String labelFunc, String productHelpID, String refPagePath,
            String methodOf, String allowSwap, String isGUI)
    {
        fFunctionName = functionName;
        fDescription = description;
        fShortDescription = shortDescription;
        fVisibilityFunc = visibilityFunc;
        fIcon = icon;
        fRuleDescription = ruleDescription;
        fExecutionTextFcn = preProcessorFcn;
        fLabelFunc = labelFunc;
        fID = id;
        fProductHelp = productHelpID;
        fRefPagePath = refPagePath;
        fMethodOf = methodOf;
        // Only the exact text "yes" enables these flags. Null or any other value leaves them
        // false.
        fAllowSwap = "yes".equals(allowSwap);
        fIsGUI = "yes".equals(isGUI);
    }

    /**
     * Returns the function name with arguments. Ex "plot(x,y)"
     * 
     * @param args
     * @return the name of the function with the arguments
     */
    public String getPlotLabel(String[] args)
    {
        // A non-empty short description replaces the generated label, and the arguments are then
        // ignored.
        if ((fShortDescription != null) && fShortDescription.length() > 0)
        {
            return fShortDescription;
        }

        return getFunctionName() + createArgumentString(args);
    }

    /**
     * Returns the function name with arguments sawpped. Ex "plot(x,y)" ==>
     * "plot(y,x)"
     * 
     * @param args
     * @return the name of the function with the arguments
     */
    String getSwappedPlotLabel(String[] args)
    {
        return getFunctionName() + createSwappedArgumentString(args);
    }

    /**
     * 
     * Returns the function execution string given the variables passed as
     * arguments. Ex plot(var1, var2).
     * 
     * @param vars
     *            set of variables to pass to the function to plot
     */
    public String getExecutionString(String[] vars)
    {
        return getExecutionString(vars, false);
    }

    /**
     * 
     * Returns the function execution string given the variables passed as
     * arguments. Ex plot(var1, var2).
     * 
     * @param vars
     *            set of variables to pass to the function to plot
     * @param useNewFigure
     *            boolean - if true executes the plot in a new figure window
     */
    public String getExecutionString(String[] vars, boolean useNewFigure)
    {
        if (useNewFigure)
        {
            // The trailing semicolon is added only in the new-figure form.
            return "figure;" + getFunctionName() + createArgumentString(vars) + ";";
        }
        else
        {
            return getFunctionName() + createArgumentString(vars);
        }
    }

    /**
     * Returns the function execution string given the variables passed as
     * arguments in reversed order. Ex plot(var2, var1)
     * 
     * @param vars
     * @return the name of the function with the arguments
     */
    private String getSwappedExecutionString(String[] vars, boolean useNewFigure)
    {
        if (useNewFigure)
        {
            return "figure;" + getFunctionName() + createSwappedArgumentString(vars) + ";";
        }
        else
        {
            return getFunctionName() + createSwappedArgumentString(vars);
        }
    }

    /**
     * Returns the function execution string given the variables passed as
     * arguments in reversed order. Ex plot(var2, var1)
     * 
     * @param vars
     * @return the name of the function with the arguments
     */
    String getSwappedExecutionString(String[] vars)
    {
        return getSwappedExecutionString(vars, false);
    }

    String getProductHelp()
    {
        return fProductHelp;
    }

    String getRefPagePath()
    {
        return fRefPagePath;
    }

    String getMethodOf()
    {
        return fMethodOf;
    }

    @Override
    public String toString()
    {
        return fID;
    }

    String getLabelFunction()
    {
        return fLabelFunc;
    }

    boolean hasCustomLabelFunction()
    {
        return (fLabelFunc != null) && (fLabelFunc.length() > 0);
    }

    public boolean hasCustomExecutionFunction()
    {
        return (fExecutionTextFcn != null) && (fExecutionTextFcn.length() > 0);
    }

    /**
     * Returns a description of the rules by which the plot type applies.
     * 
     * @return description of rules for this plot type.
     */
    public String getRuleDescription()
    {
        if ((fRuleDescription != null) && (fRuleDescription.length() != 0))
        {
            return fRuleDescription;
        }

        return ModelStateFactory.getResourceString("PlotInfo", "SeeDoc");
    }

    /**
     * Returns the MATLAB function name
     * 
     * @return the name of the function either plot, semilogx, etc...
     */
    public String getFunctionName()
    {
        return fFunctionName;
    }

    /**
     * Sets the function description string
     * 
     * @param s
     */
    public void setDescription(String s)
    {
        fDescription = s;
    }

    /**
     * Returns the function description string
     * 
     * @return description
     */
    public String getDescription()
    {
        return fDescription;
    }

    /**
     * Returns the function short description string
     * 
     * @return short description
     */
    public String getShortDescription()
    {
        return fShortDescription;
    }

    /**
     * Returns the icon associated with this function
     * 
     * @return Icon
     */
    public Icon getIcon()
    {
        return fIcon;
    }

    /**
     * Returns the M-code deciding whether this plot type applies to a selection
     * 
     * @return String;
     */
    public String getSelectionMCode()
    {
        return fVisibilityFunc;
    }

    /**
     * Returns preprocessor function for a variable
     * 
     * @return String
     */
    public String getExecutionTextFcn()
    {
        return fExecutionTextFcn;
    }

    void setRuleDescription(String s)
    {
        fRuleDescription = s;
    }

    void setExecutionTextFcn(String s)
    {
        fExecutionTextFcn = s;
    }

    public String getID()
    {
        return fID;
    }

    boolean allowSwap()
    {
        return fAllowSwap;
    }

    void setAllowSwap(boolean allowSwap)
    {
        fAllowSwap = allowSwap;
    }
    
    public boolean isGUI()
    {
        return fIsGUI;
    }

    void setProductHelp(String s)
    {
        fProductHelp = s;
    }

    void setRefPagePath(String s)
    {
        fRefPagePath = s;
    }

    /**
     * Returns a string argument list
     * 
     * @param args
     * @return string prepresenation of args as an argument list
     */
    static String createArgumentString(String[] args)
    {
        if (args == null || args.length == 0)
            return "";

        // Short cut if only one argument
        if (args.length == 1)
            return "(" + args[0] + ")";

        StringBuilder argString = new StringBuilder();
        argString.append("(");
        argString.append(args[0]);
        for (int i = 1; i < args.length; i++)
        {
            argString.append(",");
            argString.append(args[i]);
        }
        argString.append(")");
        return argString.toString();
    }

    /**
     * Returns a string argument list reversed
     * 
     * @param args
     * @return string presentation of args as an argument list
     */
    private static String createSwappedArgumentString(String[] args)
    {
        if (args == null || args.length == 0)
            return "";

        // Short cut if only one argument
        if (args.length == 1)
            return "(" + args[args.length - 1] + ")";

        StringBuilder argString = new StringBuilder();
        argString.append("(");
        argString.append(args[args.length - 1]);
        for (int i = args.length - 2; i >= 0; i--)
        {
            argString.append(",");
            argString.append(args[i]);
        }
        argString.append(")");
        return argString.toString();
    }

    private static void insertToCommandWindow(final String plotText)
    {
        // Runs on the event dispatch thread. The target class is loaded by name, and any failure
        // is only logged.
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {

            public void run()
            {
                try
                {
                    Class c = Class.forName("com.mathworks.mde.functionbrowser.TargetDialog");
                    if (c != null)
                    {
                        Method commandWindow = c.getMethod("insertToCommandWindow", new Class[] { String.class });

                        if (commandWindow != null)
                        {
                            commandWindow.invoke(c, plotText);
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.log(e.toString());
                }
            }

        });
    }

    /**
     * Executed this plot type with the given parameters
     * 
     * @param params 
     *            array of variable names/function parameters
     * @param swap
     *            if true, the parameters are passed in reversed order. ie
     *            "plot(B,A)" instead of "plot(A,B)"
     * @param mainWindow 
     *            parent window of this operation (used for cursor state changes)
     */
    public void execute(String[] params, boolean swap, Object mainWindow)
    {
        invoke(params, swap, mainWindow, /* insertOnly */false, /* newFig */false);
    }

    /**
     * Executed this plot type with the given params in a new figure window
     * 
     * @param params
     *            array of variable names/function parameters
     * @param swap
     *            if true, the parameters are passed in reversed order. ie
     *            "plot(B,A)" instead of "plot(A,B)"
     * @param mainWindow
     *            parent window of this operation (used for cursor state
     *            changes)
     */
    void executeInNewFigure(String[] params, boolean swap, Object mainWindow)
    {
        invoke(params, swap, mainWindow, /* insertOnly */false, /* newFig */true);
    }

    /**
     * Executed this plot type with the given parameters
     * 
     * @param params 
     *            array of variable names/function parameters
     * @param mainWindow 
     *            parent window of this operation (used for cursor state changes)
     */
    void execute(String[] params, Object mainWindow)
    {
        invoke(params, mainWindow, /* insertOnly */false, /* newFig */false);
    }

    /**
     * Executed this plot type with the given params in a new figure window
     * 
     * @param params
     * @param mainWindow
     */
    void executeInNewFigure(String[] params, Object mainWindow)
    {
        invoke(params, mainWindow, /* insertOnly */false, /* newFig */true);
    }

    /**
     * Inserts this plot type ithe command line with the given parameters
     * 
     * @param params 
     *            array of variable names/function parameters
     */
    void insert(String[] params, boolean swap)
    {
        invoke(params, swap, null, /* insertOnly */true, /* newFig */false);
    }

    /**
     * Inserts the given command into the command line
     * 
     * @param command 
     *            M-code to insert
     */
    void insert(String command)
    {
        invokeMCode(command, null, CommandLineAction.INSERT);
    }

    private void invoke(String[] selectedVars, boolean swap, Object mainWindow,
            boolean insertOnly, boolean newFig)
    {
        // If there's a custom execution function defined, use it to build
        // command string.
        if (hasCustomExecutionFunction())
        {
            // Custom execution functions must be evaluated in MATLAB, so the work is handed to the
            // shared worker instead of being built here.
            WorkerParameters workerParams = new WorkerParameters(selectedVars, this, insertOnly,
                    newFig, mainWindow, swap);
            sWorker.invoke(workerParams);
        }
        else
        {
            String execString;
            if (swap)
            {
                execString = this.getSwappedExecutionString(selectedVars, newFig);
            }
            else
            {
                execString = this.getExecutionString(selectedVars, newFig);
            }

            if (insertOnly)
            {
                invokeMCode(execString, mainWindow, CommandLineAction.INSERT);
            }
            else
            {
                // Force figure focus unless this is a GUI or a new figure was requested.
                if( newFig || isGUI() )
                {
                    invokeMCode(execString, mainWindow, CommandLineAction.EXECUTENOFIGFOCUS);
                }
                else
                {
                    invokeMCode(execString, mainWindow, CommandLineAction.EXECUTEWITHFIGFOCUS);
                }
            }
        }
    }

    private void invoke(String[] selectedVars, Object mainWindow, boolean insertOnly, boolean newFig)
    {
        // If there's a custom execution function defined, use it to build
        // command string.
        if (hasCustomExecutionFunction())
        {
            WorkerParameters workerParams = new WorkerParameters(selectedVars, this, insertOnly, newFig, mainWindow, false);
            sWorker.invoke(workerParams);
        }
        else
        {
            
            // Force figure focus unless this is a GUI or a new figure was requested.
            if( newFig || isGUI() )
            {
                invokeMCode(getExecutionString(selectedVars, newFig), mainWindow, CommandLineAction.EXECUTENOFIGFOCUS);
            }
            else
            {
                invokeMCode(getExecutionString(selectedVars, newFig), mainWindow, CommandLineAction.EXECUTEWITHFIGFOCUS);
            }
        }
    }

    private static void invokeMCode(String execString, Object mainWindow, final CommandLineAction action)
    {
        // The cursor is captured before the command runs, so resetCursor can put it back after
        // showing the wait cursor.
        final Cursor origCursor = (mainWindow instanceof Component) ? ((Component) mainWindow).getCursor()
                : null;

        if (action == CommandLineAction.INSERT)
        {
            insertToCommandWindow(execString);
        }
        else
        {
            // The command runs before the focus call, so focusCurrentFigure acts on the figure the
            // plot has just used.
            MLExecuteServices.executeCommand(execString);
            
            //we should call consoleEval only one time 
            if (action == CommandLineAction.EXECUTEWITHFIGFOCUS)
            {
                MLExecuteServices.consoleEval( "internal.matlab.plotpicker.focusCurrentFigure" );
            }
                
            // Cursor handling applies only to execution, never to insertion into the command
            // window.
            if (mainWindow instanceof Component)
            {
                resetCursor((Component) mainWindow, origCursor);
            }
        }
    }

    private static void resetCursor(final Component src, final Cursor cursorCache)
    {
        // Set the cursor to WAIT_CURSOR while we execute.
        src.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Stays true until MATLAB reports it is no longer busy. getMATLABProcessingState exposes
        // this flag.
        sMatlabProcessing = true;

        // Add a MLExecutionListener so that we can listen
        // to see when Matlab is done executing the plot statement.
        MLExecuteServices
                .addMLExecutionListener(new MLExecutionListener()
                {
                    public void stateChanged(final ChangeEvent e)
                    {
                        if (e instanceof MLExecutionEvent)
                        {
                            // Events that report a busy state are ignored. The cursor is restored
                            // only on the first event that says MATLAB is idle.
                            final boolean isStillExecuting = ((MLExecutionEvent) e)
                                    .isCommandBusy();
                            if (!isStillExecuting)
                            {
                                // Remove listener so we only execute the
                                // following block once
                                MLExecuteServices.removeMLExecutionListener(this);
                                // The cursor change and the flag reset are moved onto the event
                                // dispatch thread because the listener may be called from another
                                // thread.
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        // A null cache means the window was not a Component when
                                        // the cursor was captured, so there is nothing to restore.
                                        if (cursorCache != null)
                                        {
                                            src.setCursor(cursorCache);
                                        }
                                        sMatlabProcessing = false;
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Indicates whether Matlab is processing commands from the plot picker
     * 
     * @return boolean
     */
    public static boolean getMATLABProcessingState()
    {
        return sMatlabProcessing;
    }

    /**
     * Takes the given seachString and filters the list of plot functoin based
     * on that search.
     * 
     * @param searchString
     */
    boolean isSearchResult(String searchString, boolean occurance)
    {
        // The whole search is lower-cased and trimmed. However, the whole-word branch and the
        // recursive calls use the original searchString, so case and spacing are kept there.
        String search = searchString.trim().toLowerCase();

        // If there is whitespace in the search string, split it up and check
        // for each token.
        if (search.matches(".*\\s.*"))
        {
            // Splitting on single whitespace characters can produce empty tokens, which are
            // skipped below. Any single token that matches is enough.
            String[] tokens = searchString.split("\\s");
            for (String t : tokens)
            {
                t = t.trim();
                if (t.length() != 0 && isSearchResult(t, occurance))
                {
                    return true;
                }
            }

            return false;
        }

        // For an occurrence search, match the text anywhere.
        if (occurance)
        {
            // The search text is quoted before it is inserted into the regular expression, so
            // regex characters in the search are matched literally.
            boolean exact = fDescription.toLowerCase().matches(".*" + Pattern.quote(search) + ".*")
                    || fFunctionName.toLowerCase().matches(".*" + Pattern.quote(search) + ".*");

            // Exclude whole-word matches
            return exact && !isSearchResult(searchString, false);
        }
        else
        {
            return fDescription.toLowerCase().matches(".*\\b" + Pattern.quote(searchString) + "\\b.*")
                    || fFunctionName.toLowerCase().matches(".*\\b" + Pattern.quote(searchString) + "\\b.*");
        }
    }

    /**
     * 
     * Returns a cell array containing each of the variable names in the MATLAB
     * cell array representation.
     * 
     * @param args
     *            list of selected variables
     * @return a matlab cell array string
     */
    private static String getArgumentStringCellArray(String[] args)
    {
        // Names are wrapped in quotes, giving a cell array of name strings. For {a,b} this gives
        // {'a','b'}. args must have at least one element.
        StringBuilder argString = new StringBuilder();
        argString.append("{'");
        argString.append(args[0]);
        for (int i = 1; i < args.length; i++)
        {
            argString.append("','");
            argString.append(args[i]);
        }
        argString.append("'}");
        return argString.toString();
    }

    /**
     * 
     * Returns the character array of the MATLAB representation of this string
     * cell array
     * 
     * @param args
     * @return
     */
    static String getArgumentCellArray(String[] args)
    {
        // This supports the case "volume(cell2mat(varName))". In this case you
        // can't just pass in "varName"
        // because then it would be as though the plotting function were handed
        // the cell instead of the matrix.
        // This only supports 1 argument; a cell2mat call
        if (args.length == 1 && args[0].matches("^cell2mat\\s*\\(.*\\)"))
        {
            // Here we will pull off the first "cell2mat(" and remove the last
            // ")".
            String s = args[0].replaceAll("^cell2mat\\s*\\(", "").replaceAll("\\)$", "");
            return "internal.matlab.plotpicker.inputPreProc('cell2mat',{" + s + "})";
        }
        else
        {
            // Otherwise, assume each arg is a variable.
            StringBuilder argString = new StringBuilder();
            // Variable names are placed unquoted, so the cell array holds their values. args must
            // have at least one element.
            argString.append("{");
            argString.append(args[0]);
            for (int i = 1; i < args.length; i++)
            {
                argString.append(",");
                argString.append(args[i]);
            }
            argString.append("}");
            return argString.toString();
        }
    }

    /**
     * Evaluates the customLabelFcn on the fly
     * 
     * @param vars
     *            selected vars to pass into the function
     * @return new label string
     */
    String evalCustomLabelFunc(String[] vars)
    {
        if (fLabelFunc == null || fLabelFunc.trim().length() == 0)
        {
            return null;
        }
        else
        {
            String out;

            try
            {
                out = (String) Matlab.mtEvalNoBreakpoints("feval(" + fLabelFunc + ","
                        + getArgumentStringCellArray(vars) + "," + getArgumentCellArray(vars)
                        + ")", 1);
            }
            catch (Exception e)
            {
                return null;
            }

            return out;
        }
    }

    /**
     * Evaluates the preprocessor function on the fly
     * 
     * @param vars
     * @return String execution function
     */
    public String evalCustomExecutionFunc(String[] vars, boolean swap)
    {
        if (swap)
        {
            // Swapping applies only to exactly two variables. Any other count is evaluated in its
            // original order.
            if ((vars != null) && (vars.length == 2))
            {
                return evalCustomExecutionFunc(new String[] { vars[1], vars[0] });
            }
        }

        return evalCustomExecutionFunc(vars);
    }

    /**
     * Evaluates the preprocessor function on the fly
     * 
     * @param vars
     * @return String execution function
     */
    public String evalCustomExecutionFunc(String[] vars)
    {
        // Must be called on the MATLAB thread. Any evaluation error produces null, which the
        // caller treats as "no command".
        assert NativeMatlab.nativeIsMatlabThread();
        if (fExecutionTextFcn == null || fExecutionTextFcn.trim().length() == 0)
        {
            return null;
        }
        else
        {
            String out;

            try
            {
                // A one-input function receives only the quoted name list. Any other form also
                // receives the variable values as a second cell array.
                if (getAnonymousInputCount(fExecutionTextFcn) == 1)
                {
                    out = (String) Matlab.mtEval("feval(" + fExecutionTextFcn + ","
                            + getArgumentStringCellArray(vars) + ")", 1);
                }
                else
                {
                    out = (String) Matlab.mtEval("feval(" + fExecutionTextFcn + ","
                            + getArgumentStringCellArray(vars) + ","
                            + getArgumentCellArray(vars) + ")", 1);
                }
            }
            catch (Exception e)
            {
                return null;
            }

            return out;
        }
    }

    /**
     * Counts the inputs of an anonymous function by counting commas between the first '(' and the
     * first ')', plus one. For example, "@(a,b) f(a,b)" gives 2 and "@(v) g(v)" gives 1. Anything
     * not of the form "@(...)..." gives 0.
     */
    private static int getAnonymousInputCount(String s)
    {
        if ((s != null) && s.matches("^@\\(.+\\).+"))
        {
            int firstParen = s.indexOf('(');
            int lastParen = s.indexOf(')');
            int inputCount = 0;

            for (int x = firstParen; x < lastParen; x++)
            {
                if (s.charAt(x) == ',')
                    ++inputCount;
            }

            return inputCount + 1;
        }

        return 0;
    }

    /**
     * Indicates that the MATLAB path has not been properly configured.
     * 
     * @param needsRehash
     */
    static void setNeedsRehash(boolean needsRehash)
    {
        sNeedPathRehash = needsRehash;
    }

    public String getMatlabEvalFunction()
    {
        if (fVisibilityFunc != null)
        {
            return fVisibilityFunc;
        }
        else
        {
            // If there is no MATLAB eval function associated with this plot,
            // then return the default.
            return "@(args) plotpickerfunc('defaultshow','" + getID() + "',{}, args)";
        }
    }

    /**
     * A null visibility function falls back to the default check. An empty string is used as the
     * function itself.
     */
    String getMatlabEvalFunction(String[] vars)
    {
        if (fVisibilityFunc != null)
        {
            return "feval(" + fVisibilityFunc + "," + getArgumentCellArray(vars) + ")";
        }
        else
        {
            // If there is no MATLAB eval function associated with this plot,
            // then return the defalut.
            return "plotpickerfunc('defaultshow','" + getID() + "',{}," + getArgumentCellArray(vars)
                    + ")";
        }
    }

    /**
     * Returns null unless exactly two variables are given. For {a,b}, the check evaluates with
     * {b,a}.
     */
    String getMatlabSwappedEvalFunction(String[] vars)
    {
        if ((vars == null) || (vars.length != 2))
        {
            return null;
        }

        String first;
        String second;
        first = vars[1];
        second = vars[0];

        vars = new String[] { first, second };

        String noFuncVarString = first + "," + second;

        if (fVisibilityFunc != null)
        {
            return "feval(" + fVisibilityFunc + "," + getArgumentCellArray(vars) + ")";
        }
        else
        {
            return "plotpickerfunc('defaultshow','" + getID() + "',{},{" + noFuncVarString + "})";
        }
    }

    /**
     * Any evaluation error is treated as "not enabled". An empty or null result is also treated as
     * disabled.
     */
    boolean isEnabledBySelectedVars(String[] vars)
    {
        boolean[] done = null;

        try
        {
            done = (boolean[]) Matlab.mtEvalNoBreakpoints(getMatlabEvalFunction(vars), 1);
        }
        catch (Exception e)
        {
            // On the first failure, check whether plotpickerfunc is on the
            // path and request a path rehash if it is not.
            if (!sPathChecked)
            {
                // The path check runs only on the first failure of any PlotInfo in this session,
                // because sPathChecked is static and never reset here.
                sPathChecked = true;
                try
                {
                    double[] result = (double[]) Matlab.mtFeval(
                            "exist",
                            new Object[] { "plotpickerfunc"}, 1);
                    // If exist returns no value or a value below 1, plotpickerfunc is treated as
                    // not found and a rehash is requested.
                    if((result == null) || (result.length < 1) || !(result[0] >= 1))
                    {
                        setNeedsRehash(true);
                    }
                }
                catch (Exception e2)
                {
                    Log.log(e2.toString());
                }
            }
            return false;
        }

        return ((done != null) && (done.length > 0) && done[0]);
    }

    boolean isEnabledBySwappedVars(String[] vars)
    {
        if ((vars == null) || (vars.length != 2))
        {
            return false;
        }

        boolean[] done = null;

        try
        {
            done = (boolean[]) Matlab.mtEvalNoBreakpoints(getMatlabSwappedEvalFunction(vars), 1);

        }
        catch (Exception e)
        {
            return false;
        }

        return ((done != null) && done.length > 0 && done[0]);
    }

    /**
     * 
     * @param vars
     *            string array of variable names to be used to determine if a
     *            plot type is enabled.
     * @return a parameter string array which satisfies this plot type, or null
     *         if no combination of parameters satisfy this plot type.
     */
    String[] getAlternativeSelectedVars(String[] vars)
    {
        // Try rotating the order of the variables, 1 position at a time.
        for (int rot = 0; rot < vars.length; rot++)
        {
            String[] swappedVars = new String[vars.length];

            // Copy the last (nvars - rot) vars into the head of swappedVars
            System.arraycopy(vars, rot, swappedVars, 0, vars.length - rot);

            // If rot is < 1, then this copy is unnecessary.
            if (rot >= 1)
            {
                // Copy the first rot vars into the tail end of the
                // new vars array.
                System.arraycopy(vars, 0, swappedVars, vars.length - rot, rot);
            }

            // Check if this new ordering works.
            if (isEnabledBySelectedVars(swappedVars))
            {
                // The first ordering that MATLAB accepts wins. Later rotations are not tried.
                return swappedVars;
            }
        }

        // If we got this far, then there are no apropriate plot types
        return null;
    }

    /**
     * Creates a copy of this PlotInfo object
     * 
     * @return PlotInfo;
     * @throws CloneNotSupportedException 
     *            if Object clone fails.
     */
    @Override
    public PlotInfo clone() throws CloneNotSupportedException
    {
        // super.clone copies every field, including the icon and the flags. Note that the rule
        // description is reassigned from getRuleDescription, so an empty value becomes the
        // resource text in the copy.
        PlotInfo result = (PlotInfo) super.clone();

        result.fID = getID();
        result.fFunctionName = getFunctionName();
        result.fDescription = getDescription();
        result.fShortDescription = getShortDescription();
        result.fVisibilityFunc = getSelectionMCode();
        result.fRuleDescription = getRuleDescription();
        result.fExecutionTextFcn = getExecutionTextFcn();
        result.fLabelFunc = getLabelFunction();
        result.fProductHelp = getProductHelp();
        result.fRefPagePath = getRefPagePath();
        result.fMethodOf = getMethodOf();

        return result;
    }

    /**
     * Internal structure used for evaluating the execution function on the main
     * Matlab thread When it is done, the evaluation result is handed back into
     * the AWT event thread to be executed.
     */
    private static class WorkerParameters
    {
        private String[] iSelectedVars;
        private PlotInfo iPlotInfo;
        private boolean iInsertOnlyFlag;
        private boolean iCreateNewFigure;
        private Object iSrc;
        private boolean iSwapped = false;

        WorkerParameters(String[] selectedVars, PlotInfo plotInfo, boolean insertOnlyFlag,
                boolean createNewFigure, Object src, boolean swapped)
        {
            iSelectedVars = selectedVars;
            iPlotInfo = plotInfo;
            iInsertOnlyFlag = insertOnlyFlag;
            iCreateNewFigure = createNewFigure;
            iSrc = src;
            iSwapped = swapped;
        }

        // Creates the full plot picker command
        private String createCustomExecutionFcn()
        {
            assert NativeMatlab.nativeIsMatlabThread();
            String execString;

            if (iSwapped)
            {
                String first = iSelectedVars[1];
                String second = iSelectedVars[0];
                String[] vars = new String[] {first, second};
                execString = iPlotInfo.evalCustomExecutionFunc(vars);
            }
            else
            {
                execString = iPlotInfo.evalCustomExecutionFunc(iSelectedVars);
            }

            return execString;
        }

        private void evalCustomExecutionFcn(final String execString)
        {
            assert SwingUtilities.isEventDispatchThread();
            if ((execString != null) && (execString.length() > 0))
            {
                if (iCreateNewFigure)
                {
                    if (iInsertOnlyFlag)
                    {
                        final String command = execString;

                        // The new figure is opened first. A trailing "figure(gcf);" is removed so
                        // the focus call does not bring the previous figure back in front of the
                        // new one.
                        invokeMCode("figure;"
                                        + command.replaceAll("\\s*figure\\(gcf\\);*\\s*$", ""),
                                iSrc, CommandLineAction.INSERT);
                    }
                    else
                    {
                        final String command = execString;
                        invokeMCode("figure;"
                                        + command.replaceAll("\\s*figure\\(gcf\\);*\\s*$", ""),
                                iSrc, CommandLineAction.EXECUTENOFIGFOCUS);
                    }
                }
                else
                {
                    if (iInsertOnlyFlag)
                    {
                        invokeMCode(execString, iSrc, CommandLineAction.INSERT);
                    }
                    else
                    {
                        // Force figure focus if not a GUI.
                        if( iPlotInfo.isGUI() )
                        {
                            invokeMCode(execString, iSrc, CommandLineAction.EXECUTENOFIGFOCUS);
                        }
                        else
                        {
                            invokeMCode(execString, iSrc, CommandLineAction.EXECUTEWITHFIGFOCUS);
                        }
                    }
                }
            }
            else
            {
                // If the execution function produced no command, use the default method.
                String defaultString = iSwapped
                        ? iPlotInfo.getSwappedExecutionString(iSelectedVars, iCreateNewFigure)
                        : iPlotInfo.getExecutionString(iSelectedVars, iCreateNewFigure);
                if (iInsertOnlyFlag)
                {
                    invokeMCode(defaultString, iSrc, CommandLineAction.INSERT);
                }
                else if ((!iCreateNewFigure) && !iPlotInfo.isGUI() )
                {
                   invokeMCode(defaultString, iSrc, CommandLineAction.EXECUTEWITHFIGFOCUS);
                }
                else
                {
                    invokeMCode(defaultString, iSrc, CommandLineAction.EXECUTENOFIGFOCUS);
                }
            }
        }
    }

    /**
     * Queued worker thread for plot execution functions.
     */
    private static class ExecutionWorker extends MatlabWorker<String>
    {
        /**
         * The request currently being evaluated. It is replaced only when the worker moves on to
         * the queued request.
         */
        private WorkerParameters iWorkerParameters;
        /**
         * Holds at most one pending request. Each new request while busy overwrites it.
         */
        private WorkerParameters iQueuedWorkerParameters;
        private boolean iIsRunning;

        /**
         * Run the execution function on the main Matlab thread
         */
        public String runOnMatlabThread()
        {
            // Runs on the MATLAB thread because evalCustomExecutionFunc asserts it. The returned
            // string is handed to runOnAWTEventDispatchThread.
            return iWorkerParameters.createCustomExecutionFcn();
        }

        /**
         * Run the MATLAB plot command on the AWT event dispatch thread
         */
        public void runOnAWTEventDispatchThread(String execString)
        {
            // This runs the finished command first, then starts any queued request. Queued work
            // therefore runs in order after the current one, one at a time.
            iWorkerParameters.evalCustomExecutionFcn(execString);

            // Dequeue and start worker
            if (iQueuedWorkerParameters != null)
            {
                // Setup parameters
                iWorkerParameters = iQueuedWorkerParameters;
                // The slot is cleared before start() so the same request is not run twice.
                iQueuedWorkerParameters = null;

                // Start worker
                start();
            }
            else
            {
                // Cleared only when nothing is queued. The next invoke then starts the worker
                // directly instead of queueing.
                iIsRunning = false;
            }
        }

        void queueWorkerParamaters(WorkerParameters params)
        {
            // Queue worker.
            iQueuedWorkerParameters = params;
        }

        /**
         * Starts the worker only when none is running. Otherwise the request goes into a single
         * queue slot, so a newer request replaces any earlier one still waiting there. iIsRunning
         * is read and written without locking, so callers are expected to use one thread, such as
         * the event dispatch thread.
         */
        void invoke(WorkerParameters params)
        {
            if (!iIsRunning)
            {
                // Setup parameters
                iWorkerParameters = params;
                iIsRunning = true;

                // Start worker
                start();
            }
            else
            {
                queueWorkerParamaters(params);
            }
        }
    }
}
