package com.mathworks.mlwidgets.graphics;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * This class encapsulates the information for a single plot action.
 * <p>
 * A plot action is something that needs to know what the selected variables in the
 * Workspace are. It is enabled or disabled according to the variables the
 * user has selected.
 * Each plot action can define MATLAB functions that decide its visibility, its label
 * and the command it executes.
 * <p>
 * NOTE: this class is not intended for public use and may change in a future release.
 *
 */
public final class PlotAction implements Cloneable {

    // The name of the plotting function, for example 'plot'.
    private String fFunctionName;
    // A MATLAB function (or anonymous function expression) that returns the command
    // text to execute for the selected variables.
    private String fExecutionTextFcn;
    // Description like "Plot Vectors of Y-Values"
    private String fDescription;
    // Description like "1-D scatter plot"
    private String fShortDescription;
    // A MATLAB function that is given the selected variables in a cell array and returns
    // a scalar boolean
    private String fVisibilityFunc;
    // This is a function to come up with a label for the menu item or execution text.
    // This function accepts {'ws_var1','ws_var2'}, {ws_var1_values,ws_var2_values} args and
    // returns a string.
    private String fLabelFunc;

    private ImageIcon fIcon;
    // The path for the large icon, either relative to MATLAB root ((matlabroot) notation),
    // a URL or a resource-relative path.
    private String fIconPath;
    // The small icon; when it cannot be loaded it is fIcon scaled to 20x16.
    private ImageIcon fSmallIcon;
    // The path for the small icon, either relative to MATLAB root ((matlabroot) notation),
    // a URL or a resource-relative path.
    private String fSmallIconPath;
    // Description of the rule that enables this plot action.
    private String fRuleDescription;
    private boolean fIsFavorite = false;
    private String fID;
    private String fProductHelp;
    private String fRefPagePath;
    private String fMethodOf;
    
    // Set once the existence of plotpickerfunc has been checked.
    static boolean sPathChecked = false;

    // Used to request a path rehash for plotpickerfunc to be found.
    static boolean sNeedPathRehash = false;

    // Used to indicate that MATLAB is currently processing an executed command;
    // execution is skipped while this is set.
    private static boolean sMatlabProcessing = false;


    /**
     * Creates a plot action from its parameters and loads its icons.
     *
     */
    PlotAction(String id, String description, String shortDescription,
               String functionName, String selMFile, String executionTextFcn,
               String ruleDescription, String labelFcnName,
               String iconPath, String smallIconPath,
               String product_help, String refpage_path, String method_of) {

        fFunctionName = functionName;
        fDescription = description;
        fShortDescription = shortDescription;
        fVisibilityFunc = selMFile;
        fIcon = loadIcon(iconPath, "resources/plottype-default.png");
        fSmallIcon = null;
        
        // Load the small icon from the path provided
        if (smallIconPath != null && smallIconPath.trim().length() > 0) {
            fSmallIcon = loadIcon(smallIconPath, null);
        }

        if (fSmallIcon == null) {
            // If the small icon cannot be loaded, create it by scaling the large icon.
            fSmallIcon = createIcon(fIcon);
        }

        fSmallIconPath = smallIconPath;
        fIconPath = iconPath;
        fRuleDescription = ruleDescription;

        fExecutionTextFcn = executionTextFcn;
        fLabelFunc = labelFcnName;
        fID = id;
        fProductHelp = product_help;
        fRefPagePath = refpage_path;
        fMethodOf = method_of;

    }


    /**
     * Returns the menu item text, for example "plot(ws_var1)".
     *
     */
    public String getPlotLabel(String[] vars) {
        // If a short description has been provided, return that
        if (fShortDescription != null && fShortDescription.length() > 0) {
            return fShortDescription;
        }

        return getFunctionName() + createArgumentString(vars);
    }

    /**
     * Returns the menu item text, for example "plot(ws_var2,ws_var1)".
     *
     */
    String getSwappedPlotLabel(String[] vars) {
        return getFunctionName() + createSwappedArgumentString(vars);
    }

    /**
     * Returns the MATLAB commands to execute when the user selects this menu item,
     * for example "plot(ws_var1);figure(gcf);".
     *
     */
    public String getExecutionString(String[] vars) {
        return getFunctionName() +
            createArgumentString(vars) +
            ";figure(gcf);";
    }

    /**
     * Returns the MATLAB commands to execute when the user selects this menu item,
     * for example "plot(ws_var2,ws_var1);figure(gcf);".
     *
     */
    String getSwappedExecutionString(String[] vars) {
        return getFunctionName() +
            createSwappedArgumentString(vars) +
            ";figure(gcf);";
    }

    /**
     * Returns the product help.
     */
    String getProductHelp() {
        return fProductHelp;
    }

    /**
     * Returns the reference page path.
     */
    String getRefPagePath() {
        return fRefPagePath;
    }

    String getMethodOf() {
        return fMethodOf;
    }
    
    @Override
    public String toString() {
	return fID;
    }

    boolean isFavorite() {
	return fIsFavorite;
    }

    void setFavorite(boolean fav) {
	fIsFavorite = fav;
    }

    String getLabelFunction() {
	return fLabelFunc;
    }

    boolean hasCustomLabelFunction() {
	if (fLabelFunc != null && fLabelFunc.length() > 0) {
	    return true;
	} else {
	    return false;
	}
    }

    boolean hasCustomExecutionFunction() {
	if (fExecutionTextFcn != null && fExecutionTextFcn.length() > 0) {
	    return true;
	} else {
	    return false;
	}
    }

    String getRuleDescription() {
        if (fRuleDescription == null || fRuleDescription.length() == 0) {
            // Default situation: use the resource string.
            return PlotPicker.getResourceString("PlotAction", "SeeDoc");
        }
        return fRuleDescription;
    }

    // Getter methods: additional info you might want to use

    String getFunctionName() {
        return fFunctionName;
    }

    String getDescription() {
        return fDescription;
    }

    String getShortDescription() {
        return fShortDescription;
    }

    ImageIcon getIcon() {
        return fIcon;
    }

    ImageIcon getSmallIcon() {
        return fSmallIcon;
    }

    String getSelectionMCode() {
        return fVisibilityFunc;
    }

    String getExecutionTextFcn() {
        return fExecutionTextFcn;
    }

    String getLargeIconPath() {
        return fIconPath;
    }

    String getSmallIconPath() {
        return fSmallIconPath;
    }

    String getID() {
        return fID;
    }

    // Loads the icon at imagePath, falling back to defaultResource (or null) if it
    // cannot be loaded.
    private static ImageIcon loadIcon(String imagePath, String defaultResource) {

        if (imagePath == null || imagePath.trim().length() == 0) {
            // Without a default resource, null is returned. The constructor then falls back by
            // scaling the large icon.
            return defaultResource != null ?
                new ImageIcon(PlotPicker.class.getResource(defaultResource)) : null;
        }
        
        // If it starts with a (matlabroot) marker, ignoring whitespace, replace the
        // marker with the MATLAB root and turn the path into a file URL.
        if (imagePath.matches("\\s*\\(\\s*matlabroot\\s*\\).*")) {
            imagePath = imagePath.replaceAll("\\(\\s*matlabroot\\s*\\)", Matlab.matlabRoot().replace(File.separatorChar, '/'));
            imagePath = XMLUtils.filePathAsUrl(imagePath);
        }
        
        URL imageUrl;
        
        try {
            // Strings that are not URLs are resolved as resources relative to PlotPicker.
            imageUrl = new URL(imagePath);
        }
        catch (MalformedURLException e) { // not a valid URL
            imageUrl = PlotPicker.class.getResource(imagePath); // try relative path
        }
        
        if (imageUrl == null) {
            return defaultResource != null ?
                new ImageIcon(PlotPicker.class.getResource(defaultResource)) : null;
        }

        ImageIcon icon = new ImageIcon(imageUrl);
        if (icon.getImage() == null) {
            return defaultResource != null ?
                new ImageIcon(PlotPicker.class.getResource(defaultResource)) : null;
        }

        return icon;
    }

    /**
     * For example, {a,b} gives "(a,b)". Null or empty input gives "", so the label is the bare
     * function name.
     */
    static String createArgumentString(String[] args) {
        if (args == null || args.length == 0)
            return "";
        if (args.length == 1)
            return "(" + args[0] + ")";
        String argString = "(" + args[0];
        int i = 1;
        while (i < args.length) {
            argString = argString + "," + args[i];
            i++;
        }
        return argString + ")";
    }

    private static String createSwappedArgumentString(String[] args) {
        if (args == null || args.length == 0)
            return "";
        // Arguments are emitted in reverse order, e.g. {a,b,c} gives "(c,b,a)".
        if (args.length == 1)
            return "(" + args[args.length - 1] + ")";
        String argString = "(" + args[args.length - 1];
        int i = args.length - 2;
        while (i >= 0) {
            argString = argString + "," + args[i];
            i--;
        }
        return argString + ")";
    }

    // Inserts the text into the Command Window through the function browser's
    // TargetDialog, looked up by reflection.
    private static void insertToCommandWindow(final String plotText) {
	MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    try {
                        Class functionBrowserClass = Class.forName("com.mathworks.mde.functionbrowser.TargetDialog");
                        if (functionBrowserClass != null) {
                            Method insertMethod = functionBrowserClass.getMethod("insertToCommandWindow", String.class);
                            if (insertMethod != null)
                                insertMethod.invoke(functionBrowserClass, plotText);
                        }
                    }
                    catch (Exception e) {
                        Log.log(e.toString());
                    }
                }
            });
    }


    /**
     * Executes this plot action for the given variable names.
     *
     */
    void execute(String[] vars, boolean isSwapped, Object src) {
        invoke(vars, isSwapped, src, false);
    }

    // These two methods are mirrors of the execute/insert methods that take a list of
    // vars, but take a ready-made command string instead.
    void execute(String argList, Object src) {
        invoke(argList, src, false);
    }

    void insert(String[] vars, boolean isSwapped) {
        invoke(vars, isSwapped, null, true);
    }

    void insert(String argList) {
        invoke(argList, null, true);
    }

    /**
     * Custom execution text is computed on the MATLAB thread, then the command is run or inserted
     * on the event dispatch thread. If the custom function returns null, a non-string or an empty
     * string, the default command text is used instead.
     */
    private void invoke(final String[] selectedVars, boolean isSwapped, final Object src, final boolean insertOnlyFlag) {
        if (hasCustomExecutionFunction()) {
            MatlabWorker customExecuteWorker = new MatlabWorker() {
                    public Object runOnMatlabThread() {
                        // Only exactly two variables are swapped before reaching the custom
                        // function. For any other count, the original order is passed even when
                        // isSwapped is set.
                        if (isSwapped && selectedVars != null && selectedVars.length == 2) {
                            return evalCustomExecutionFunc(new String[]{selectedVars[1], selectedVars[0]});
                        }
                        else {
                            return evalCustomExecutionFunc(selectedVars);
                        }
                    }

                    public void runOnAWTEventDispatchThread(Object object) {
                        String executionString;
                        if (object != null && object instanceof String && (((String)object).length() > 0))
                            executionString = (String)object;
                        else { // use the default one if custom returns error
                            if (isSwapped) {
                                executionString = getSwappedExecutionString(selectedVars);
                            }
                            else {
                                executionString = getExecutionString(selectedVars);
                            }
                        }
                        invoke(executionString, src, insertOnlyFlag);
                    }
                };

            customExecuteWorker.start();
        }
        else {
            String executionString;

            if (isSwapped) {
                executionString = getSwappedExecutionString(selectedVars);
            }
            else {
                executionString = getExecutionString(selectedVars);
            }
            
            invoke(executionString, src, insertOnlyFlag);
        }

    }

    /**
     * The cursor is read before the command is sent, so resetCursor can restore it once MATLAB
     * returns to idle.
     */
    private static void invoke(String executionString, Object src, boolean insertOnlyFlag) {
        Cursor oldCursor = null;
        if (src instanceof Component) {
            oldCursor = ((Component)src).getCursor();    // Used to reset from wait cursor
        }

        if (insertOnlyFlag) {
            insertToCommandWindow(executionString);
        }
        else {
            // Don't execute if MATLAB is processing a command.
            if (sMatlabProcessing) {
                return;
            }
            MLExecuteServices.executeCommand(executionString);
            if (src instanceof Component) {
                resetCursor((Component)src, oldCursor);
            }
        }
        
    }
    
    // Sets the cursor as a wait cursor, adds a listener for when MATLAB idles, then
    // removes itself and resets the cursor to the previous value that was cached.
    private static void resetCursor(final Component src, final Cursor cursorCache) {
        // Set the current cursor to the wait cursor
        src.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        sMatlabProcessing = true;
        MLExecuteServices.addMLExecutionListener(new MLExecutionListener() {
                public void stateChanged(ChangeEvent e) {
                    MLExecutionEvent executionEvent = (MLExecutionEvent)e;
                    if (executionEvent.getInterpretedStatus() != MLExecutionEvent.InterpretedStatus.IDLE) {
                        return;
                    }
                    // We no longer care about this listener as MATLAB is back
                    // to the ready state.
                    MLExecuteServices.removeMLExecutionListener(this);
                    Runnable setCursorRunnable = new Runnable() {
                            public void run() {
                                src.setCursor(cursorCache);
                                // Let clients know that MATLAB has finished processing.
                                sMatlabProcessing = false;
                            }
                        };
                    SwingUtilities.invokeLater(setCursorRunnable);
                }
            });
        
    }

    /**
     *
     * This function takes a search string typed in by the end-user and determines
     * whether or not the objects should be visible in the filtered object browser.
     *
     * If substringsToo is true, this method matches substrings that are not also
     * whole-word matches. Otherwise it checks whether the search string matches
     * at word boundaries.
     *
     */
    boolean isSearchResult(String search, boolean substringsToo) {
        // search must be non-null. It is lowercased so matching is case-insensitive against the
        // lowercased description and function name.
        search = search.trim().toLowerCase();
        // The search text is matched literally, not as a regular expression.
        String quotedSearch = Pattern.quote(search);

        // The substring branch excludes whole-word hits by negating the word-boundary search. This
        // keeps the two result sets disjoint: "lot" matches "plot" here, but "plot" itself does
        // not.
        if (substringsToo) {
            // Match against both the description and the function's name:
            return (fDescription.toLowerCase().matches(".*" + quotedSearch + ".*") ||
                    fFunctionName.toLowerCase().matches(".*" + quotedSearch + ".*")) &&
                !isSearchResult(search, false);
        }
        else {
            return fDescription.toLowerCase().matches(".*\\b" + quotedSearch + "\\b.*") ||
                fFunctionName.toLowerCase().matches(".*\\b" + quotedSearch + "\\b.*");
        }
    }

    // creates a argument string where args are in a cell, e.g. {'ws_var1','ws_var2'}
    private static String getArgumentStringCellArray(String[] args) {
        String result = args[0];
        String cellResult = "{" + "'" + args[0];
        int i = 1;
        while (i < args.length) {
            result = result + "," + args[i];
            cellResult = cellResult + "'" + "," + "'" + args[i];
            i++;
        }
        cellResult = cellResult + "'" + "}";
        return cellResult;
    }


    /**
     * This method creates a string like {ws_var1,ws_var2,...} from the current arguments.
     * For a single "cell2mat(...)" argument it instead creates a call to
     * internal.matlab.plotpicker.inputPreProc('cell2mat',{...}) on the inner expression.
     *
     */
    static String getArgumentCellArray(String[] args) {
        // A single argument such as "cell2mat(x)" becomes
        // internal.matlab.plotpicker.inputPreProc('cell2mat',{x}). Only the leading "cell2mat("
        // and one trailing ")" are stripped.
        if (args.length == 1 && args[0].matches("^cell2mat\\s*\\(.*\\)")) {
            String pureVar = args[0];
            pureVar = pureVar.replaceAll("^cell2mat\\s*\\(", "");
            pureVar = pureVar.replaceAll("\\)$", "");
            return "internal.matlab.plotpicker.inputPreProc('cell2mat',{" + pureVar + "})";
        }

        // Other inputs give unquoted values, e.g. {"a","b"} gives {a,b}, so MATLAB receives the
        // variables' values. args must be non-empty.
        String result = args[0];
        String cellResult = "{" + args[0];
        int i = 1;
        while (i < args.length) {
            result = result + "," + args[i];
            cellResult = cellResult + "," + args[i];
            i++;
        }
        cellResult = cellResult + "}";
        return cellResult;
    }


    // We use feval so that it is possible to have functionname as a variable for
    // the execution text or label functions.
    // Such strings could be "@getIt" that binds the function handle to it, or
    // the user could type in "@(X)bar(X)" in the descriptor file.
    // Note: we presume the function will return a string.
    String evalCustomLabelFunc(String[] selectedVars) {
        String result = null;

        // only evaluate custom label function if there is anything to evaluate!
        if (fLabelFunc == null || fLabelFunc.trim().length() == 0) {
             return result;
        }

        // Any MATLAB error, or a non-string result that fails the cast, gives null.
        try {
            String ret = (String) Matlab.mtEval(
                "feval(" + fLabelFunc + "," + getArgumentStringCellArray(selectedVars) + "," + getArgumentCellArray(selectedVars) + ")",
                1);
            if (ret != null) {
                result = ret;
            }
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }

    String evalCustomExecutionFunc(String[] selectedVars, boolean isSwapped) {
        if (isSwapped && selectedVars != null && selectedVars.length == 2) {
            return evalCustomExecutionFunc(new String[]{selectedVars[1], selectedVars[0]});
        }
        else {
            return evalCustomExecutionFunc(selectedVars);
        }
    }

    private String evalCustomExecutionFunc(String[] selectedVars) {
        // Calls Matlab.mtEval, so it must run on the MATLAB thread. The worker in invoke
        // guarantees this for execution.
        assert NativeMatlab.nativeIsMatlabThread();

        String result = null;
        if (fExecutionTextFcn == null || fExecutionTextFcn.trim().length() == 0) {
             return result;
        }

        try {
            // An anonymous function with a single input only gets the variable names
            if (getAnonymousInputCount(fExecutionTextFcn) == 1) {
                result = (String) Matlab.mtEval(
                    "feval(" + fExecutionTextFcn + "," + getArgumentStringCellArray(selectedVars) + ")",
                    1);
            }
            else {
                result = (String) Matlab.mtEval(
                    "feval(" + fExecutionTextFcn + "," + getArgumentStringCellArray(selectedVars) + "," + getArgumentCellArray(selectedVars) + ")",
                    1);
            }
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }

    // Computes the number of inputs the string expression anonymous function has,
    // or 0 if it is not an anonymous function expression.
    private static int getAnonymousInputCount(String anonymousFunctionExpression) {
        // If the anonymousFunctionExpression has the @(...)... format
        if (anonymousFunctionExpression == null ||
            !anonymousFunctionExpression.matches("^@\\(.+\\).+")){
            return 0;
        }

        // Counts commas only up to the first ")", e.g. "@(x,y)f(x,y)" gives 2. A nested
        // parenthesis in the input list would cut the count short.
        int openParIdx = anonymousFunctionExpression.indexOf("(");
        int closeParIdx = anonymousFunctionExpression.indexOf(")");
        int commaCount = 0;
        // Find the number of commas between the ( and  ), which will
        // be the number of inputs to the anonymous function expression.
        for (int i = openParIdx; i < closeParIdx; i++) {
            if (anonymousFunctionExpression.charAt(i) == ',') {
                commaCount++;
            }
        }

        return commaCount + 1;
    }

    /**
     * Evaluates the visibility function (or plotpickerfunc's default rule) in MATLAB
     * for the selected variables; returns true if it returns a true logical value.
     *
     */
    boolean isEnabledBySelectedVars(String[] selectedVars) {
        boolean canShow[] = null;

        // Errors are treated as not enabled. A result that is not a logical array fails the cast
        // and lands here too.
        try {
            if (fVisibilityFunc != null) {
                canShow = (boolean[]) Matlab.mtEval(
                    "feval(" + fVisibilityFunc + "," + getArgumentCellArray(selectedVars) + ")",
                    1);
            }
            else {
                String vars = getArgumentCellArray(selectedVars);
                canShow = (boolean[]) Matlab.mtEval(
                    "plotpickerfunc('defaultshow','" + getID() + "',{}," + vars + ")",
                    1);
            }
        }
        catch (Exception ex) {
            // Check (once) to see if plotpickerfunc can be found. If it cannot, a path
            // rehash is requested.
            if (!sPathChecked) {
                sPathChecked = true;
                try {
                    double[] pathCheckResult = (double[]) Matlab.mtFeval(
                        "exist",
                        new Object[]{"plotpickerfunc"},
                        1);
                    // exist returns 0 when the name is not found, so any value below 1, or a
                    // missing result, requests a rehash.
                    if (pathCheckResult == null || pathCheckResult.length < 1 || !(pathCheckResult[0] >= 1)) {
                        sNeedPathRehash = true;
                    }
                }
                catch (Exception exPathCheck) {
                    Log.log(exPathCheck.toString());
                }
            }
            
            return false;
        }
        if (canShow != null && canShow.length > 0 && canShow[0] == true) {
            return true;
        }

        return false;
    }

    boolean isEnabledBySwappedVars(String[] selectedVars) {
        // Can't swap if we don't have exactly 2 variables
        if (selectedVars == null || selectedVars.length != 2) {
            return false;
        }
        // The default rule receives the swapped names joined into a brace list, e.g. {b,a}, which
        // matches getArgumentCellArray except for the cell2mat special case.
        String vars = selectedVars[1] + "," + selectedVars[0];
        String swappedVars[] = new String[] {selectedVars[1], selectedVars[0]};

        boolean canShow[];
        try {
            if (fVisibilityFunc != null) {
                canShow = (boolean[]) Matlab.mtEval(
                    "feval(" + fVisibilityFunc + "," + getArgumentCellArray(swappedVars) + ")",
                    1);
            }
            else {
                canShow = (boolean[]) Matlab.mtEval(
                    "plotpickerfunc('defaultshow','" + getID() + "'," + "{},{" + vars + "})",
                        1);
            }
        } catch (Exception ex) {
            return false;
        }
        if (canShow != null && canShow.length > 0 && canShow[0] == true) {
            return true;
        }

        return false;
    }

    // Returns the first rotation of selectedVars that is enabled, or null if
    // no rotation is enabled.
    String[] getAlternativeSelectedVars(String[] selectedVars) {
        // Rotation i moves the first i names to the end, e.g. [a,b,c] with i=1 gives [b,c,a]. i=0
        // tests the original order.
        for (int i = 0; i < selectedVars.length; i++) {
            String vars[] = new String[selectedVars.length];
            System.arraycopy(selectedVars, i, vars, 0, selectedVars.length - i);
            if (i >= 1) {
                System.arraycopy(selectedVars, 0, vars, selectedVars.length - i, i);
            }

            if (isEnabledBySelectedVars(vars)) {
                return vars;
            }
        }
        return null;
    }

    private static ImageIcon createIcon(ImageIcon icon) {
        // The small icon is fixed at 20x16 pixels. The large icon is stretched to fit, regardless
        // of its aspect ratio.
        BufferedImage image = new BufferedImage(20, 16,
                                                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.drawImage(icon.getImage(), 0, 0, 20, 16, null);
        ImageIcon smallIcon = new ImageIcon(image);
        g2d.dispose();
        // Clear the icon's description.
        smallIcon.setDescription(null);
        return smallIcon;
    }

    @Override
    public PlotAction clone() throws CloneNotSupportedException {
        PlotAction newAction = (PlotAction) super.clone();
        newAction.fID = getID();
        newAction.fFunctionName = getFunctionName();
        newAction.fDescription = getDescription();
        newAction.fShortDescription = getShortDescription();
        newAction.fVisibilityFunc = getSelectionMCode();
        newAction.fIcon = getIcon();
        newAction.fSmallIcon = getSmallIcon();
        // Uses getRuleDescription, so an empty rule description becomes the resource default in
        // the copy. The icon paths are carried over only by super.clone. PlotAction
        // implements Cloneable, so super.clone produces the copy.
        newAction.fRuleDescription = getRuleDescription();
        newAction.fExecutionTextFcn = getExecutionTextFcn();
        newAction.fLabelFunc = getLabelFunction();
        newAction.fIsFavorite = isFavorite();
        newAction.fProductHelp = getProductHelp();
        newAction.fRefPagePath = getRefPagePath();
        newAction.fMethodOf = getMethodOf();
        
        return newAction;
    }
}
