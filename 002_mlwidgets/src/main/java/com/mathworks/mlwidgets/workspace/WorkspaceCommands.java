package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.util.NativeJava;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datatransfer.MATFileVariableReference;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is a collection of static helper methods that know how to send
 * commands to Matlab to complete various workspace-related operations.
 */
public class WorkspaceCommands
{
    // static instance of the Matlab object so that every command
    // does not have to create a new instance of one
    private static Matlab sMatlab = new Matlab();

    /**
     * One shared import-dialog listener is enough because IDCL holds no state and reads the
     * chooser's state when it is notified.
     */
    private static ChangeListener sCL = new IDCL();

    // directive for arrayviewfunc.m to know to retrieve the old value
    private static final String RETREIVE_AND_CLEAR_VALUE = "'retrieveAndClearValue'";

    // directive for arrayviewfunc.m to know to store a value
    private static final String STORE_VALUE = "'storeValue'";
    /**
     * ARRAYVIEWFUNC_END ends each call with "; ", so several calls can be concatenated into one
     * command as separate statements with their output suppressed.
     */
    private static final String ARRAYVIEWFUNC_START = "arrayviewfunc(";
    private static final String ARRAYVIEWFUNC_END = "); ";


    // private constructor so that this static-only class is never instantiated
    private WorkspaceCommands() {}


    /**
     * Returns true only when the clear command was sent. It returns false when sMatlab is null or
     * the dialog returns anything other than 0.
     */
    public static boolean clearAllVariables(boolean bConfirm, Frame parentFrame)
    {
        boolean bClear = false;

        if (sMatlab != null)
        {
            if (!bConfirm)
            {
                bClear = true;
            }
            else
            {
                bClear = WorkspaceDialogs.showDefaultDeletionDialog(parentFrame,
                        WorkspaceResources.getResource("alert.clear.title"),
                        -10 - 10) == 0;
            }

            if (bClear)
            {
                // clear the variables twice
                sMatlab.evalNoOutput("builtin('clear', 'variables'); builtin('clear', 'variables');");
            }
        }

        return bClear;
    }

    /**
     * This method will delete the given variables from the Matlab workspace.
     * @param vars     - A String array of the names of the variables to delete.
     * @param bConfirm - Confirm whether the user really wants to delete these
     *                   variables.
     */
    public static boolean clearVariables(String[] vars, boolean bConfirm, Frame parentFrame)
    {
        boolean bClear = false;

        // A null or empty array sends nothing, shows no dialog and returns false.
        if (sMatlab != null && vars != null && vars.length > 0)
        {
            if (!bConfirm)
            {
                bClear = true;
            }
            else
            {
                bClear = WorkspaceDialogs.showDefaultDeletionDialog(parentFrame,
                        WorkspaceResources.getResource("alert.clear.title"),
                        -10 - 10) == 0;
            }


            if (bClear)
            {
                StringBuffer buf = new StringBuffer("");

                for (int i = 0; i < vars.length; i++)
                {
                    // Each name is wrapped in single quotes, so {"a","b"} gives "builtin('clear',
                    // 'a', 'b');".
                    buf.append('\'').append(vars[i]).append('\'');

                    if (i < vars.length - 1)
                    {
                        buf.append(", ");
                    }
                }

                sMatlab.evalNoOutput("builtin('clear', " + buf + ");");
            }
        }

        return bClear;
    }

    /**
     * Duplicate's each variable - giving it a unique duplicate name numerically
     * derived from the original name
     */
    public static void duplicateVariables(String[] vars)
    {
        if (sMatlab != null && vars != null && vars.length > 0)
        {
            for (String varName : vars)
            {
                // Each variable gets its own command, so its copy name is chosen against the
                // output of who at the time that command runs. For "x" the command reads
                // "eval([workspacefunc('getcopyname', 'x', who) ' = x;']);".
                sMatlab.evalNoOutput(new StringBuffer("eval([workspacefunc")
                        .append("('getcopyname', '").append(varName)
                        .append("', who) ' = ").append(varName)
                        .append(";']);").toString());
            }
        }
    }

    /**
     * Create a new variable in the default workspace.
     */
    public static void createVariable()
    {
        createVariableUsingValue("0");
    }

    public static void createVariableUsingValue(String fmlValue)
    {
        if (sMatlab != null)
        {
            // fmlValue is placed inside a single-quoted MATLAB literal that eval runs, so it must
            // be a MATLAB expression.
            sMatlab.evalNoOutput("eval([workspacefunc" +
                    "('getnewname', who) ' = " + fmlValue + ";']);");
        }
    }

    /**
     * This method will get the short string representations of the given
     * variables and call the observer when they are retrieved and
     * ready to be displayed.
     *
     * @param   vars - a String array of the names of the variables to
     *                 inspect
     *
     * @param   ob   - CompletionObserver to be called when the short string
     *                 values of the variables have been retrieved.
     */
    @Deprecated
    public static void getVariableShortStringReps(String[] vars,
                                                  CompletionObserver ob)
    {
        if (sMatlab != null && vars != null && vars.length > 0)
        {
            // The names are left unquoted, so the cell holds the variables' values: {"a","b"}
            // gives "{a ,b}". On error, only the number of variables is passed to the error
            // handler.
            StringBuffer buf = new StringBuffer("{");

            for (int i = 0; i < vars.length - 1; i++)
            {
                buf.append(vars[i]).append(" ,");
            }

            buf.append(vars[vars.length - 1]).append('}');

            sMatlab.eval("try, workspacefunc('getshortvalues', " +
                    buf + "); catch, workspacefunc('getshortvalueserror', " +
                    vars.length + "); end",
                    ob);
        }
    }

    public static void getVariableAbstractSummaries(String[] vars,
                                                    CompletionObserver ob)
    {
        if (sMatlab != null && vars != null && vars.length > 0)
        {
            StringBuffer buf = new StringBuffer("{");

            for (int i = 0; i < vars.length - 1; i++)
            {
                buf.append(vars[i]).append(" ,");
            }

            buf.append(vars[vars.length - 1]).append('}');
            // One output is requested, and failures are logged before the observer is told.
            sMatlab.feval("eval",
                    new String[]{"workspacefunc('getabstractvaluesummariesj', " +
                            buf + ");"},
                    1,
                    (CompletionObserver) new ActionLogProcessor(ob,
                            "getVariableAbstractSummaries",
                            buf));

        }
    }

    /**
     * This overload asks for summaries only after every containing variable is found to exist. If
     * any is missing, the listener gets sNonExistentVariableProxy as its result instead of
     * summaries.
     */
    public static void getVariableAbstractSummaries(String[] vars,
                                                    MatlabListener ob)
    {
        if (sMatlab != null && vars != null && vars.length > 0)
        {
            checkForExistenceOfVariables(vars,
                    new ExistenceCheckerML(vars, ob));

        }
    }

    /** Evaluates to true iff all of the variables exist in the current scope.
     *
     *  General case: varname may include . { () -- need to check containing
     *  variable for existence */
    private static void checkForExistenceOfVariables(String[] varNames, MatlabListener ob)
    {
        // Only the containing variable of each name is checked, so "s.f" and "c{2}" test s and c.
        // The trailing "true" closes the && chain. Two names give
        // "exist('s','var')&&exist('c','var')&&true, ", and an empty array gives just "true, ".
        StringBuilder sb = new StringBuilder();

        for (String curName : varNames)
        {
            String container = WorkspaceCommands.getContainingVariable(curName);
            sb.append("exist('").append(container).append("','var')&&");
        }
        sb.append("true, ");

        sMatlab.feval("eval", new String[]{sb.toString()},
                1,
                (MatlabListener) new ActionLogProcessor(ob,
                        "getVariableAbstractSummaries",
                        sb));
    }

    private static class ExistenceCheckerML implements MatlabListener
    {
        private String[] lVars;
        private MatlabListener lBaseListener;

        ExistenceCheckerML(String[] vars, MatlabListener baseListener)
        {
            lVars = vars;
            lBaseListener = baseListener;
        }

        public void matlabEvent(MatlabEvent mlEvent)
        {
            // The result is examined only when the existence check itself ran with status 0.
            int status = Matlab.getExecutionStatus(mlEvent.getStatus());

            if (status == 0)
            {
                // The whole && chain produces one logical value, and it is read from the first
                // element of the boolean array.
                boolean[] result = (boolean[]) mlEvent.getResult();

                if (result[0])
                {
                    getVariableAbstractSummariesBody(lVars, lBaseListener);
                }
                else  // report a placeholder result for a non-existent variable
                {
                    // The original event type and status are passed on unchanged. Only the result
                    // is replaced by the shared placeholder object, which can be recognised by
                    // identity.
                    lBaseListener.matlabEvent(new MatlabEvent(mlEvent.getEventType(),
                            mlEvent.getStatus(),
                            sNonExistentVariableProxy));
                }
            }
        }
    }

    private static void getVariableAbstractSummariesBody(String[] vars,
                                                         MatlabListener ob)
    {
        if (sMatlab != null && vars != null && vars.length > 0)
        {
            StringBuilder b = new StringBuilder("{");

            for (int i = 0; i < vars.length - 1; i++)
            {
                b.append(vars[i]).append(" ,");
            }

            b.append(vars[vars.length - 1]).append('}');

            sMatlab.feval("eval",
                    new String[]{"workspacefunc('getabstractvaluesummariesj', " +
                            b + ");"},
                    1,
                    (MatlabListener) new ActionLogProcessor(ob,
                            "getVariableAbstractSummaries",
                            b));

        }
    }


    public static void getVariableShortObjects(String[] vars,
                                                    CompletionObserver ob)
    {
        if (sMatlab != null && vars != null && vars.length > 0)
        {
            StringBuffer buf = new StringBuffer("{");

            for (int i = 0; i < vars.length-1; i++)
            {
                buf.append(vars[i]).append(" ,");
            }

            buf.append(vars[vars.length-1]).append('}');

            sMatlab.feval("eval",
                new String[] {"workspacefunc('getshortvalueobjectsj', " +
                              buf + ");"},
                1,
                (CompletionObserver) new ActionLogProcessor(ob,
                                       "getVariableShortObjects",
                                       buf));

        }
    }

    public static void getVariableStatObjects(String[] vars,
        StatisticalFunction fun, boolean bUseNans, int numelLimit, CompletionObserver ob)
    {
        if (sMatlab != null && vars != null && vars.length > 0)
        {
            StringBuffer buf = new StringBuffer("{");

            for (int i = 0; i < vars.length-1; i++)
            {
                buf.append(vars[i]).append(" ,");
            }

            buf.append(vars[vars.length-1]).append('}');

            // The Java boolean is written as true or false and the limit as a decimal number. With
            // function name f, NaN use on and a limit of 500000, the command reads
            // "workspacefunc('getstatobjectsj', {a}, 'f', true,500000);".
            sMatlab.feval("eval",
                          new String[]{"workspacefunc('getstatobjectsj', " + buf + ", '" +
                                       fun.getMatlabFunction() + "', " +
                                       bUseNans + ',' + numelLimit + ");"},
                          1,
                          (CompletionObserver) new ActionLogProcessor(ob,
                                                 "getVariableStatObjects",
                                                 buf));
        }
    }


    public static void getVariableStatObjects(String[] vars,
        StatisticalFunction fun, CompletionObserver ob)
    {
        // NaN handling and the element limit come from the workspace preferences.
        getVariableStatObjects(vars, fun, WorkspacePrefs.getUseNaNsForStatCalculations(),
            WorkspacePrefs.getStatCalculationsNumelLimit(), ob);
    }

    public static void saveAllVariables(Frame parentFrame)
    {
        saveAllVariables((File) null, parentFrame);
    }

    public static void saveAllVariables(File outputFile,
                                        Frame parentFrame)
    {
        saveVariables(null, outputFile, parentFrame);
    }

    @Deprecated
    public static void saveAllVariables(String outputFile,
                                        Frame parentFrame)
    {
        // A null name means no file is given, so the save dialog is shown.
        saveVariables(null,
                outputFile == null ? null : new File(outputFile),
                parentFrame);
    }

    /** This is a convenience method that forwards to the save() command with
     *  the given inputs.
     *
     *  @param vars An array of variables to be saved
     *
     *  @param parentWindow The parent Frame to be used to display dialogs
     */
    public static void saveVariables(String[] vars,
                                     Frame parentWindow)
    {
        saveVariables(vars, (File) null, parentWindow);
    }

    public static void saveVariables(String[] vars,
                                     File outputDir,
                                     Frame parentFrame)
    {
        saveVariables(vars,
                outputDir,
                parentFrame,
                false,
                null);
    }

    public static void saveVariables(String[] vars,
                                     File outputDir,
                                     Frame parentFrame,
                                     boolean bAppendToExisting,
                                     MatlabListener ob)
    {
        if (sMatlab != null)
        {
            String[] varsToUse = vars;

            // A name containing '.', '{' or '(' cannot be saved by itself. The user is asked
            // whether to save the containing variable instead, and declining abandons the save.
            if (!areVariableNamesOK(vars))
            {
                boolean bOKToFixup = varNameNormalizationAllowed(parentFrame,
                        vars);
                if (!bOKToFixup)
                {
                    return;
                }

                // Normalized names can repeat, for example {"s.a","s.b"} becomes {"s","s"}.
                varsToUse = normalizeNames(vars);
            }

            // show a dialog with listener if no output file is given
            if (outputDir != null)
            {
                // bAppendToExisting and ob are used only when a file is given. The dialog path
                // always saves without append and uses its own SaveObserver.
                saveVariablesWithValidFile(varsToUse,
                        outputDir,
                        parentFrame,
                        bAppendToExisting,
                        ob);
            }
            else
            {
                // jfc-style, asynchronous dialog
                showSaveDialog(parentFrame,
                        new FileDialogListener(varsToUse, parentFrame));
            }
        }
    }

    @Deprecated
    public static void saveVariables(String[] vars,
                                     String outputFile,
                                     Frame parentFrame)
    {
        saveVariables(vars, outputFile == null ? null : new File(outputFile), parentFrame);
    }

    // asynchronous dialog box....non-block for save.m
    private static void showSaveDialog(Frame parentWindow,
                                       ChangeListener cl)
    {
        // The dialog does not block. It opens in the MATLAB current folder with matlab.mat
        // preselected, and cl is notified when it closes.
        MJFileChooserPerPlatform dlg =
                new MJFileChooserPerPlatform(MatlabPath.getCWD());

        dlg.setDialogTitle(WorkspaceResources.getResource("dialog.save.title"));

        dlg.setSelectedFile(new File("matlab.mat"));
        dlg.addChoosableFileFilter(FileExtensionFilter.getMatFileFilter());

        dlg.showSaveDialog(parentWindow, cl);
    }

    // automatically called by the save file dialog box
    private static class FileDialogListener implements ChangeListener
    {
        private Frame fFrame;
        private String[] fVarArray;

        FileDialogListener(String[] vars,
                           Frame frame)
        {
            fVarArray = vars;
            fFrame = frame;
        }

        public void stateChanged(ChangeEvent e)
        {
            // Only an approved selection saves. Its absolute path is used and it is never saved
            // with append.
            MJFileChooserPerPlatform c = (MJFileChooserPerPlatform) e.getSource();

            // execute actual save command
            if (c.getState() == JFileChooser.APPROVE_OPTION)
            {
                saveVariablesWithValidFile(fVarArray,
                        c.getSelectedFile().getAbsoluteFile(),
                        fFrame,
                        false,
                        null);
            }
        }
    }


    private static void saveVariablesWithValidFile(String[] vars,
                                                   File outputFile,
                                                   Frame parentWindow,
                                                   boolean bAppendToExisting,
                                                   MatlabListener ob)
    {
        // A file that is not read-only is saved directly. For a read-only file, result 1 reopens
        // the save dialog, 2 saves without a dialog, and 3 abandons the save.
        boolean bShowSaveDlg = true;
        boolean bDoSave = true;
        // handle readonly stuff
        if (isFileReadOnly(outputFile))
        {
            // dialog processing here
            int nReturn = handleSaveReadOnly(outputFile,
                    parentWindow);

            if (nReturn == 2)
            {
                bShowSaveDlg = false;
            }
            else if (nReturn == 3)
            {
                bShowSaveDlg = false;
                bDoSave = false;
            }
            // else go ahead and fall-through to save dlg
        }
        else
        {
            bShowSaveDlg = false;
            bDoSave = true;
        }

        if (!bDoSave)
        {
            return;
        }

        if (!bShowSaveDlg)
        {
            StringBuffer buf = new StringBuffer("");

            if (vars != null)
            {
                for (String curVar : vars)
                {
                    buf.append(", '").append(curVar).append('\'');
                }
            }
            // "-append" is added only when the file already exists, so a new file is written
            // plainly. Saving vars {"a","b"} to o.mat with append gives "save('-append',
            // '/d/o.mat', 'a', 'b');". With null vars no names are listed.
            String evalCmd = "save(" + (bAppendToExisting && outputFile.exists() ? "'-append', " : "") +
                    "'" + StringUtils.quoteSingleQuotes(outputFile.getAbsolutePath()) + '\'' + buf + ");";

            // Only a save without a caller-supplied listener shows the wait state and gets a
            // SaveObserver. A SaveObserver retry passes itself here as ob, so the wait state is
            // not started a second time.
            if (ob == null)
            {
                startWaitOperation(parentWindow, outputFile);

                ob = new SaveObserver(outputFile, vars, parentWindow, bAppendToExisting);
            }
            sMatlab.eval(evalCmd, ob);
        }
        else
        {
            // The user chose "Save" in the read-only prompt, so the file chooser is shown again
            // for the same variables.
            saveVariables(vars, parentWindow);
        }
    }

    /**
     * The name is cut at the first '.', then at the first '{', then at the first '('. "s(2).f"
     * becomes "s(2)" and then "s", and "c{1}.x" becomes "c{1}" and then "c". Elements must not be
     * null.
     */
    private static String[] normalizeNames(String[] varNames)
    {
        String[] result = new String[varNames.length];

        for (int i = 0; i < varNames.length; i++)
        {
            String curVal = varNames[i];

            int nIndex = curVal.indexOf('.');
            if (nIndex != -1)
            {
                curVal = curVal.substring(0, nIndex);
            }

            nIndex = curVal.indexOf('{');
            if (nIndex != -1)
            {
                curVal = curVal.substring(0, nIndex);
            }

            nIndex = curVal.indexOf('(');
            if (nIndex != -1)
            {
                curVal = curVal.substring(0, nIndex);
            }

            result[i] = curVal;
        }

        return result;
    }

    private static boolean varNameNormalizationAllowed(Frame parentFrame,
                                                       String[] vars)
    {
        String shortQuestion;

        // A null vars means every variable is being saved, so the plural wording is used.
        if (vars == null ||
                vars.length > 1)
        {
            shortQuestion = WorkspaceResources
                    .getResource("error.save.field.question.plural");
        }
        else
        {
            shortQuestion = WorkspaceResources
                    .getResource("error.save.field.question.singular");
        }

        String fullMessage =
                WorkspaceResources
                        .getResource("error.save.field.description") +
                        "\n\n" + shortQuestion;

        String title = WorkspaceResources
                .getResource("error.save.field.title");

        // Only an explicit Yes allows the names to be normalized, so No or closing the dialog
        // stops the save.
        return MJOptionPane.showConfirmDialog(parentFrame,
                fullMessage,
                title,
                JOptionPane.YES_NO_OPTION) ==
                JOptionPane.YES_OPTION;
    }

    // returns true if none of the vars are struct fields or cell elements
    private static boolean areVariableNamesOK(String[] vars)
    {
        // A null or empty array means all variables are saved, so nothing needs normalizing.
        if (vars == null ||
                vars.length == 0)
        {
            return true;
        }

        for (String curVar : vars)
        {
            if (curVar.indexOf('.') != -1)
            {
                return false;
            }
            if (curVar.indexOf('{') != -1)
            {
                return false;
            }
            if (curVar.indexOf('(') != -1)
            {
                return false;
            }
        }

        return true;
    }

    public static void loadData()
    {
        sMatlab.evalNoOutput("uiload;");
    }

    public static void importDataFromClipboard()
    {
        sMatlab.evalNoOutput("uiimport('-pastespecial');");
    }

    public static void importData()
    {
        sMatlab.evalNoOutput("uiimport;");
    }

    public static void importData(File outputFile)
    {
        String file = outputFile.getAbsolutePath();

        String command = "uiimport('" + StringUtils.quoteSingleQuotes(file) + "');";

        sMatlab.evalNoOutput(command);
    }

    private static Map<File,List<MATFileVariableReference>> mapByFile(MATFileVariableReference[] refs)
    {
        Map<File,List<MATFileVariableReference>> result = new HashMap<File,List<MATFileVariableReference>>();

        // Within one file the variables keep the order in which they appear in refs.
        for (MATFileVariableReference curRef : refs)
        {
            List<MATFileVariableReference> section = result.get(curRef.getFile());

            if (section == null)
            {
                section = new Vector<MATFileVariableReference>();
                result.put(curRef.getFile(), section);
            }

            section.add(curRef);
        }

        return result;
    }

    // load the referenced variables from their .mat files
    static void importDataSilentMat(MATFileVariableReference[] sources)
    {
        // Variables are grouped by file so each file is loaded with one command, for example
        // "load('/d/a.mat', 'x', 'y');". The order of files follows the HashMap and is not
        // defined.
        Map<File,List<MATFileVariableReference>> map = mapByFile(sources);

        for (Map.Entry<File,List<MATFileVariableReference>> curEntry : map.entrySet())
        {
            StringWriter strBuf = new StringWriter();
            PrintWriter writer  = new PrintWriter(strBuf);

            writer.printf("load('%s'",
                        StringUtils.quoteSingleQuotes(curEntry.getKey().getAbsolutePath()));

            for (MATFileVariableReference curRef : curEntry.getValue())
            {
                writer.printf(", '%s'", StringUtils.quoteSingleQuotes(curRef.getVariableName()));
            }

            writer.printf(");");
            writer.close();

            sMatlab.evalNoOutput(strBuf.toString(), 0);
        }
    }

    // treats files differently based on suffix
    public static void importDataSilentMat(File outputFile)
    {
        String file = outputFile.getAbsolutePath();

        // The suffix test is case-sensitive, so "A.MAT" goes to uiimport rather than load.
        if (file.endsWith(".mat"))
        {
            String command = "load('" + StringUtils.quoteSingleQuotes(file) + "');";

            sMatlab.evalNoOutput(command);
        }
        else
        {
            importData(outputFile);
        }
    }

    // load in vars with names specified.
    public static void importDataSilentMat(File outputFile, String[] vars)
    {
        // An empty array returns at once, because a load with no variable names would read every
        // variable in the file.
        if (vars.length == 0)
            return;

        String file = outputFile.getAbsolutePath();

        StringBuffer names = new StringBuffer();
        for (String name : vars)
        {
            names.append(", '");
            names.append(StringUtils.quoteSingleQuotes(name));
            names.append('\'');
        }

        String command = "load('" + StringUtils.quoteSingleQuotes(file) + "'";
        command = command + names + ");";

        sMatlab.evalNoOutput(command);    // no need to observe....
    }

    public static void importDataWithDialog()
    {
        sMatlab.evalNoOutput("uiimport('-file');");
    }

    public static void importDataWithDialog(Component parent)
    {
        if (parent == null)
        {
            importDataWithDialog();
        }
        else
        {
            ImportFileChooser.showImportFileDialog(parent, sCL);
        }

    }

    // automatically called by the import file dialog box
    private static class IDCL implements ChangeListener
    {
        /**
         * The state and selected file are read from ImportFileChooser, not from the event. A null
         * selection is ignored.
         */
        public void stateChanged(ChangeEvent e)
        {
            // execute actual import command
            if (ImportFileChooser.getState() == JFileChooser.APPROVE_OPTION)
            {
                File selFile = ImportFileChooser.getSelectedFile();

                if (selFile != null)
                {
                    importData(selFile);
                }
            }
        }
    }

    public static void openVariable(String varName)
    {
        // The name is used both quoted and as an expression, so "s.f" gives "openvar('s.f',
        // s.f);".
        sMatlab.evalNoOutput("openvar('" + varName + "', " +
                varName + ");");
    }

    /**
     * This method will open the given variables for editing.
     *
     * @param vars - A String array of the names of the variables to edit.
     */
    public static void openVariables(String[] vars)
    {
        for (String curVar : vars)
        {
            openVariable(curVar);
        }
    }

    public static void openVariableInTSTool(String varName, Component caller)
    {
        Cursor origCursor = null;

        if (caller != null)
        {
            origCursor = caller.getCursor();
            // The wait cursor is restored by WaitCursorML when MATLAB replies. A null caller means
            // no cursor is changed.
            caller.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        sMatlab.eval("tstool(" + varName + ");",
                new WaitCursorML(caller,
                        origCursor));

    }


    private static class WaitCursorML implements MatlabListener
    {
        private Cursor lOrigCursor;
        private Component lComponent;

        WaitCursorML(Component component, Cursor origCursor)
        {
            lComponent = component;
            lOrigCursor = origCursor;
        }

        public void matlabEvent(MatlabEvent mlEvent)
        {
            if (lComponent != null && lOrigCursor != null)
            {
                lComponent.setCursor(lOrigCursor);
            }
        }
    }

    /*
     * This method will rename a variable.
     */
    public static void renameVariable(String oldName,
                                      String newName,
                                      CompletionObserver ob)
    {
        // When the names are equal, the command ";" is still evaluated so the observer is called
        // either way. The copy is made before the clear. Renaming "a" to "b" gives "b = a;
        // builtin('clear', 'a');".
        String cmd = ";";

        if (!oldName.equals(newName))
        {
            cmd = newName + " = " + oldName + "; builtin('clear', '" +
                    oldName + "');";
        }

        sMatlab.eval(cmd, ob);
    }

    /**
     * This method will rename a field within the given structure.
     *
     * @param structName - Name of the structure to rename the field in.
     *
     * @param oldField   - The name of the field that will be renamed.
     *
     * @param newField   - The new name of the field that will replace the old
     *     field.
     *
     * @param observer   - The CompletionObserver to be notified when the rename
     *     has completed.
     */
    public static void renameField(String structName,
                                   String oldField,
                                   String newField,
                                   CompletionObserver observer)
    {
        String command = ";";

        if (!oldField.equals(newField))
        {
            // Equal field names send only ";", so the observer is still called. A change gives "s
            // = arrayviewfunc('renamefield', s, 'old', 'new'); ".
            command = structName + " = " + ARRAYVIEWFUNC_START +
                    "'renamefield', " + structName +
                    ", '" + oldField + "', '" + newField + '\'' +
                    ARRAYVIEWFUNC_END;
        }

        sMatlab.eval(command, observer);
    }

    /**
     * This method will duplicate the given field within the given structure.
     *
     * @param structName - The name of the structure containing the field to
     * duplicate.
     *
     * @param fieldName  - The name of the field to be duplicated.
     *
     * @param observer   - The CompletionObserver to be notified when the
     *     duplication has completed.
     */
    public static void duplicateField(String structName,
                                      String fieldName,
                                      CompletionObserver observer)
    {
        // The copy gets a dynamic field name chosen against the current fields, as in
        // "s.(workspacefunc('getcopyname', 'f', fields(s))) = s.f;".
        sMatlab.eval(structName + ".(workspacefunc" +
                "('getcopyname', '" + fieldName +
                "', fields(" + structName + "))) = " + structName +
                '.' + fieldName + ';',
                observer);
    }

/**
 * This method will duplicate the given fields and store the names
 * of the new fields to the specified keys.
 *
 * @param structName - The name of the structure containing the fields to
 * duplicate.
 *
 * @param fieldNames  - The names of the fields to be duplicated.
 *
 * @param keys        - These undo manager keys will each be associated
 * with the copy name of the particular fields as specified by their
 * ordinal position in the array.
 *
 * @param observer   - The CompletionObserver to be notified when the operation
 * has completed
 */
    public static void duplicateFieldNamesIntoKeys(String structName,
                                                   String[] fieldNames,
                                                   WorkspaceUndoManager.UndoKey[] keys,
                                                   CompletionObserver observer)
    {
        // The store commands come before the copy command, so each copy name is computed while
        // fields(structName) does not yet contain any of the copies. The keys array must have at
        // least as many entries as fieldNames, and fieldNames must not be empty, because
        // getDuplicateFieldsCommand reads its last element.
        StringBuilder sb = new StringBuilder();

        for (int curIndex = 0; curIndex < fieldNames.length; curIndex++)
        {
            sb.append(getStoreValueIntoKeyCommand(structName,
                    fieldNames[curIndex],
                    keys[curIndex]));
        }
        sb.append(getDuplicateFieldsCommand(structName, fieldNames));
        sMatlab.eval(sb.toString(), observer);
    }

    private static String getStoreValueIntoKeyCommand(String structName,
                                                      String fieldName,
                                                      WorkspaceUndoManager.UndoKey key)
    {
        return ARRAYVIEWFUNC_START + STORE_VALUE + ", " +
                WorkspaceUndoManager.UndoKey.translateKeyForMatlab(key)
                + ", " +
                "workspacefunc" +
                "('getcopyname', '" + fieldName +
                "', fields(" + structName +
                "))" + ARRAYVIEWFUNC_END;
    }

    private static String getDuplicateFieldsCommand(String structName,
                                                    String[] fieldNames)
    {
        // Two fields give "s = arrayviewfunc('doMultiFieldAutoCopy', s, {'a','b'});".
        StringBuilder result = new StringBuilder(structName).append(" = arrayviewfunc('doMultiFieldAutoCopy', ")
                .append(structName).append(", {");

        for (int curCommaIdx = 0; curCommaIdx < fieldNames.length - 1; curCommaIdx++)
        {
            result.append('\'').append(fieldNames[curCommaIdx]).append('\'').append(',');
        }

        result.append('\'').append(fieldNames[fieldNames.length - 1]).append('\'').append("});");

        return result.toString();
    }

/**
 * This method will create a new field in the given structure and
 * assign the value 0 to the field.
 *
 * @param structName - The name of the structure to add a new field to.
 *
 * @param observer   - The CompletionObserver to be notified when the add
 *                     field operation has completed.
 */
    public static void createUniqueField(String structName,
                                         CompletionObserver observer)
    {
        // The new field is named against the struct's current fields and set to 0.
        sMatlab.eval(structName + ".(workspacefunc" +
                "('getnewname', fields(" + structName +
                "))) = 0;", observer);
    }

/**
 * This method will create a new field in the given structure and
 * assign it the given value.
 *
 * @param structName - The name of the structure to add a new field to.
 *
 * @param value      - String command for the value to assign in the new
 * field.
 *
 * @param observer   - The CompletionObserver to be notified when the add
 *                     field operation has completed.
 *
 * @see #createUniqueFieldNameIntoKey(String, String, WorkspaceUndoManager.UndoKey, CompletionObserver)
 */
    public static void createUniqueField(String structName,
                                         String value,
                                         CompletionObserver observer)
    {
        sMatlab.eval(structName + ".(workspacefunc" +
                "('getnewname', fields(" + structName + ")))" +
                " = " + value + ';',
                observer);
    }

/**
 * This method will create a new field in the given structure and
 * assign it the given value.  The name of the new field will
 * first be stored at the given key by calling
 * <code>arrayviewfunc('storeValue', KEY, name)</code>.
 *
 * @param structName - The name of the structure to add a new field to.
 *
 * @param value      - String command for the value to assign in the new
 * field.
 *
 * @param key        - The undo manager key to be associated with the name
 * of the new field.
 *
 * @param observer   - The CompletionObserver to be notified when the add
 *                     field operation has completed.
 */
    public static void createUniqueFieldNameIntoKey(String structName,
                                                    String value,
                                                    WorkspaceUndoManager.UndoKey key,
                                                    CompletionObserver observer)
    {
        // The name is stored before the field is created, and both calls to
        // workspacefunc('getnewname', fields(s)) see the same field list, so the stored name is
        // the name actually assigned. If the order were swapped, the store would see the new field
        // and pick a different name.
        sMatlab.eval(ARRAYVIEWFUNC_START + STORE_VALUE + ", " +
                WorkspaceUndoManager.UndoKey.translateKeyForMatlab(key)
                // pick unique name regardless of newfield
                + ", " +
                "workspacefunc('getnewname', fields(" +
                structName + "))" + ARRAYVIEWFUNC_END +
                structName + ".(workspacefunc" +
                "('getnewname', fields(" + structName +
                "))) = " + value + ';',
                observer);
    }

/**
 * This method will remove the given field from the given structure and
 * remove it from the structure using the <code>rmfield.m</code> command.
 *
 * @param structName - The name of the structure to remove the field
 * from.
 *
 * @param fieldName  - The name of the field to remove from the structure.
 *
 * @param observer   - A CompletionObserver to be notified when the
 * removal is completed.
 *
 * @see #rmFieldValuesIntoKeys(String, String[], WorkspaceUndoManager.UndoKey[], CompletionObserver)
 */
    public static void rmField(String structName,
                               String fieldName,
                               CompletionObserver observer)
    {
        sMatlab.eval(getRmFieldsCommand(structName, new String[]{fieldName}),
                observer);
    }

/**
 * This method will remove the given fields from the given structure after
 * storing the value of the field into a given key.
 *
 * @param structName - The name of the structure to remove the field
 * from.
 *
 * @param fieldNames  - The names of the fields to remove from the structure.
 *
 * @param fieldKeys   - The undo manager keys each associated with the value of
 * the particular fields as specified by their ordinal position in the
 * array.
 *
 * @param observer    - A CompletionObserver to be notified when the
 * removal is completed.
 *
 * @see #rmField(String, String, CompletionObserver)
 */
    public static void rmFieldValuesIntoKeys(String structName,
                                             String[] fieldNames,
                                             WorkspaceUndoManager.UndoKey[] fieldKeys,
                                             CompletionObserver observer)
    {
        // The two arrays are paired by position, so unequal lengths are rejected before any
        // command is sent.
        if (fieldNames.length != fieldKeys.length)
        {
            throw new IllegalArgumentException("Number of fields " +
                    "(" + fieldNames.length + ") does not equal " +
                    "number of keys(" + fieldKeys.length + ").");
        }

        // Every field value is stored under its key before the single rmfield statement runs,
        // because once rmfield has run those values are gone. For fields {"a","b"} the command
        // reads "arrayviewfunc('storeValue', K1, s.a); arrayviewfunc('storeValue', K2, s.b); s =
        // rmfield(s, {'a','b'});".
        StringBuilder sb = new StringBuilder();
        for (int curIndex = 0; curIndex < fieldNames.length; curIndex++)
        {
            String curCommand = getStoreCommand(structName, fieldNames[curIndex], fieldKeys[curIndex]);
            sb.append(curCommand);
        }
        sb.append(getRmFieldsCommand(structName, fieldNames));

        sMatlab.eval(sb.toString(), observer);
    }

    private static String getStoreCommand(String structName,
                                          String fieldName,
                                          WorkspaceUndoManager.UndoKey undoKey)
    {
        return ARRAYVIEWFUNC_START + STORE_VALUE + ", " +
                WorkspaceUndoManager.UndoKey.translateKeyForMatlab(undoKey) +
                ", " +
                structName + '.' + fieldName +
                ARRAYVIEWFUNC_END;
    }

    private static String getRmFieldsCommand(String structName,
                                             String[] fieldNames)
    {
        // The last name is written without a trailing comma, so fieldNames must not be empty.
        // {"a","b"} gives "s = rmfield(s, {'a','b'});".
        StringBuilder sb = new StringBuilder(structName).append(" = rmfield(").append(structName).append(", {");

        for (int curCommaIdx = 0; curCommaIdx < fieldNames.length - 1; curCommaIdx++)
        {
            sb.append('\'').append(fieldNames[curCommaIdx]).append('\'').append(',');
        }

        sb.append('\'').append(fieldNames[fieldNames.length - 1]).append('\'').append("});");

        return sb.toString();
    }

/**
 * This method will remove the fields with the given keys from the
 * specified structure after retrieving and clearing the value stored
 * at the key.
 *
 * @param structName - The name of the structure to remove the field
 * from.
 *
 * @param keys       - The undo manager keys each associated with the value
 * stored at the field at the ordinal position.
 *
 * @param observer   - A CompletionObserver to be notified when the
 * removal is completed.
 *
 * @see #rmFieldValuesIntoKeys(String, String[], WorkspaceUndoManager.UndoKey[], CompletionObserver)
 */
    public static void rmFieldNamesFromKeys(String structName,
                                            WorkspaceUndoManager.UndoKey[] keys,
                                            CompletionObserver observer)
    {
        // Every field name comes out of its key, and retrieving a name also clears that key. keys
        // must not be empty, because the last key is read outside the loop.
        StringBuilder newCommand = new StringBuilder(structName);

        newCommand.append(" = rmfield(").append(structName).append(", {");

        for (int curCommaIdx = 0; curCommaIdx < keys.length - 1; curCommaIdx++)
        {
            newCommand.append("arrayviewfunc(").append(RETREIVE_AND_CLEAR_VALUE).append(", ")
                    .append(WorkspaceUndoManager.UndoKey.translateKeyForMatlab(keys[curCommaIdx]))
                    .append("); ")
                    .append(',');
        }

        // final one with an end paren instead of a comma
        newCommand.append("arrayviewfunc(").append(RETREIVE_AND_CLEAR_VALUE).append(", ")
                .append(WorkspaceUndoManager.UndoKey.translateKeyForMatlab(keys[keys.length - 1]))
                .append("); ")
                .append("});");
        sMatlab.eval(newCommand.toString(), observer);
    }

/**
 * This method will assign the given variable to the given value.
 *
 * @param varName  - The name of the variable to hold the value.
 *
 * @param value    - Matlab command for the value to be assigned to the
 * variable.
 *
 * @param observer - CompletionObserver to be notified when the assignment
 * has been completed.
 *
 * @see #reassignVariableValueIntoKey(String, String, WorkspaceUndoManager.UndoKey, CompletionObserver)
 */
    public static void assignVariable(String varName,
                                      String value,
                                      CompletionObserver observer)
    {
        // A null or empty value sends only ";", so no assignment happens but the observer is still
        // called.
        String command = ";";

        if (value != null &&
                value.length() != 0)
        {
            command = varName + " = " + value + ';';
        }
        sMatlab.eval(command, observer);
    }

/**
 * This method will reassign the given variable to the given value and
 * save the previous contents of the variable to the given key.
 *
 * @param varName  - The name of the variable to hold the value.
 *
 * @param value    - Matlab command for the value to be assigned to the
 * variable.
 *
 * @param key      - The undo manager key to be associated with the previous
 * value of the variable.
 *
 * @param observer - CompletionObserver to be notified when the assignment
 * has been completed.
 *
 * @see #assignVariable(String, String, CompletionObserver)
 */
    public static void reassignVariableValueIntoKey(String varName,
                                                    String value,
                                                    WorkspaceUndoManager.UndoKey key,
                                                    CompletionObserver observer)
    {
        String command = ";";

        if (value != null && value.length() != 0)
        {
            // The old value is stored before it is overwritten, which lets the undo manager
            // restore it. For varName "x", value "5" and key K the command reads
            // "arrayviewfunc('storeValue', K, x); x = 5;".
            command = ARRAYVIEWFUNC_START + STORE_VALUE + ", " +
                    WorkspaceUndoManager.UndoKey.translateKeyForMatlab(key) +
                    ", " + varName + ARRAYVIEWFUNC_END +
                    varName + " = " + value + ';';
        }

        sMatlab.eval(command, observer);
    }

/**
 * This method will reassign the given variable to the value associated
 * with the given retrieval key  and save the previous fecthed contents
 * of the variable to the given store key.
 *
 * @param varName  - The name of the variable to hold the value.
 *
 * @param retrieveKey    - The undo manager key to retrieve the value to use
 * to assignment into the given variable.
 *
 * @param storeKey    - The undo manager key to be associated with the previous
 * value of the variable.
 *
 * @param observer    - CompletionObserver to be notified when the assignment
 * has been completed.
 *
 * @see #assignVariable(String, String, CompletionObserver)
 */
    public static void reassignVariableValueIntoKeyFromKey(String varName,
                                                           WorkspaceUndoManager.UndoKey retrieveKey,
                                                           WorkspaceUndoManager.UndoKey storeKey,
                                                           CompletionObserver observer)
    {
        // The current value goes into storeKey before the variable is replaced with the value
        // taken out of retrieveKey. For "x" the command reads "arrayviewfunc('storeValue', S, x);
        // x = arrayviewfunc('retrieveAndClearValue', R); ".
        StringBuilder newCommand = new StringBuilder(ARRAYVIEWFUNC_START);
        newCommand.append(STORE_VALUE).append(", ")
                .append(WorkspaceUndoManager.UndoKey.translateKeyForMatlab(storeKey))
                .append(", ")
                .append(varName)
                .append(ARRAYVIEWFUNC_END)
                .append(varName)
                .append(" = ")
                .append(ARRAYVIEWFUNC_START)
                .append(RETREIVE_AND_CLEAR_VALUE)
                .append(", ").append(WorkspaceUndoManager.UndoKey.translateKeyForMatlab(retrieveKey))
                .append(ARRAYVIEWFUNC_END);
        sMatlab.eval(newCommand.toString(), observer);
    }

/**
 * This method will assign the given variable to the value retrieved
 * from the given key. The value associated with the key will be cleared
 * from the key-value stack.
 *
 * @param varName  - The name of the variable to hold the value.
 *
 * @param key      - The undo manager key associated with the value to assigned
 * to the variable.
 *
 * @param observer - CompletionObserver to be notified when the assignment
 * has been completed.
 *
 * @see #assignVariable(String, String, CompletionObserver)
 */
    public static void createNewValueFromKey(String varName,
                                             WorkspaceUndoManager.UndoKey key,
                                             CompletionObserver observer)
    {
        // Retrieving the value also clears the key, so each key is used once. The command reads "x
        // = arrayviewfunc('retrieveAndClearValue', K); ".
        StringBuilder newCommand = new StringBuilder(varName);
        newCommand.append(" = ")
                .append(ARRAYVIEWFUNC_START)
                .append(RETREIVE_AND_CLEAR_VALUE)
                .append(", ").append(WorkspaceUndoManager.UndoKey.translateKeyForMatlab(key))
                .append(ARRAYVIEWFUNC_END);

        sMatlab.eval(newCommand.toString(), observer);
    }

/**
 * This method will assign the given fields to the values retrieved
 * from the given keys. The values associated with each key will be cleared
 * from the key-value stack individually after assignment.
 *
 * @param fieldNames - The names of the fields to assign the given undo manager values to.
 *
 * @param keys       - The undo manager keys, ordered to correspond to the
 * position of the fieldNames array. Each key will be associated with
 * the value that will be assigned to the particular field with the
 * same ordinal position in the array.
 *
 *
 * @param structName - The name of the structure holding the given fields.
 *
 * @param observer   - CompletionObserver to be notified when the assignments
 * have been completed.
 *
 * @see #assignVariable(String, String, CompletionObserver)
 */
    public static void createNewFieldsFromKeys(String structName,
                                               String[] fieldNames,
                                               WorkspaceUndoManager.UndoKey[] keys,
                                               CompletionObserver observer)
    {
        if (fieldNames.length != keys.length)
        {
            throw new IllegalArgumentException("Number of fields " +
                    "(" + fieldNames.length + ") does not equal " +
                    "number of keys(" + keys.length + ").");
        }

        StringBuilder sb = new StringBuilder();
        for (int curIndex = 0; curIndex < fieldNames.length; curIndex++)
        {
            // Each field is assigned in its own statement. Empty arrays produce an empty command.
            sb.append(structName)
                    .append('.').append(fieldNames[curIndex])
                    .append(" = ")
                    .append(ARRAYVIEWFUNC_START)
                    .append(WorkspaceCommands.RETREIVE_AND_CLEAR_VALUE)
                    .append(", ").append(WorkspaceUndoManager.UndoKey.translateKeyForMatlab(keys[curIndex]))
                    .append(ARRAYVIEWFUNC_END);
        }
        sMatlab.eval(sb.toString(), observer);
    }

    /*
     * This method will determine if the given string is a valid variable name.
     * To be valid, it must:
     *    1.  Start with a letter.
     *    2.  Only contain letters, digits, or the underscore character.
     */
    public static boolean isValidVariableName(String var)
    {
        // isLetter and isLetterOrDigit follow Unicode, so letters outside ASCII are accepted. "_a"
        // and "1a" are rejected, while "a_1" is accepted.
        if (var == null ||
                var.length() == 0)
            return false;

        if (!Character.isLetter(var.charAt(0)))
            return false;

        for (int i = 1; i < var.length(); i++)
        {
            char c = var.charAt(i);

            if (!Character.isLetterOrDigit(c) &&
                    c != '_')
            {
                return false;
            }
        }

        return true;
    }

    private static boolean isFileReadOnly(File outputFile)
    {
        // A file that does not exist is never reported as read-only.
        return outputFile.exists() &&
                !outputFile.canWrite();
    }

    private static boolean doesParentAppearReadOnly(File outputFile)
    {
        return isFileReadOnly(outputFile.getParentFile());
    }

    /**
     * @return 1 - Yes - save the file with the dialog box anyway
     *         2 - No  - overwrite the file and don't show dialogs
     *         3 - Cancel - don't save anything
     */
    private static int handleSaveReadOnly(File file,
                                          Frame parentWindow)
    {
        // An existing file gets the three-button Save/Overwrite/Cancel dialog, and any other file
        // gets a Yes/No confirmation.
        boolean bFileExists = file.exists();
        String msgInput;

        if (bFileExists)
        {
            msgInput =
                    WorkspaceResources.getResource("dialog.readonly.message");
        }
        else if (doesParentAppearReadOnly(file))
        {
            msgInput =
                    WorkspaceResources.getResource("dialog.readonlydir.message");
        }
        else
        {
            msgInput =
                    WorkspaceResources.getResource("dialog.readonlydir.message");
        }

        String dialogMessage = MessageFormat.format(
                msgInput,
                new Object[]{file.getAbsolutePath()}
        );

        String title = WorkspaceResources.getResource("dialog.save.title");

        int type;

        if (bFileExists)
        {
            type = showReadOnlyOverwrite(parentWindow, dialogMessage, title);
        }
        else
        {
            type = MJOptionPane.showConfirmDialog(parentWindow, dialogMessage, title, JOptionPane.YES_NO_OPTION);
        }

        // showOptionDialog returns the index of the pressed button, and JOptionPane.YES_OPTION is
        // 0 and NO_OPTION is 1. So "Save" maps to 1, "Overwrite" maps to 2 after the attribute
        // change, and "Cancel" or closing the dialog (-1) maps to 3.
        if (type == JOptionPane.YES_OPTION)  // open file selection dialog box
        {
            return 1;
        }
        else if (type == JOptionPane.NO_OPTION) // override contents
        {
            if (bFileExists)
            {
                // The attribute is changed before returning 2, because the caller then writes
                // straight to this file without showing another dialog.
                NativeJava.changeFileAttribute(file.getAbsolutePath(), "w");
                return 2;
            }
        }

        return 3; // total cancel command
    }

    // returns the index of the chosen option: Save, Overwrite or Cancel
    private static int showReadOnlyOverwrite(Component parentWindow,
                                             String message,
                                             String title)
    {
        // These button labels are literals, and their positions 0, 1 and 2 decide the value
        // returned.
        Object[] options = {"Save", "Overwrite", "Cancel"};

        int type = MJOptionPane.showOptionDialog(parentWindow, message, title,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null, options, options[0]);

        return type;
    }

    private static class SaveObserver implements MatlabListener
    {
        private File fMATFile;
        private String[] fVarsToSave;
        private Frame fParentFrame;
        private boolean fAppend;

        SaveObserver(File outputFile,
                     String[] vars,
                     Frame parentWindow,
                     boolean bAppendToExisting)
        {
            fMATFile = outputFile;
            fVarsToSave = vars;
            fParentFrame = parentWindow;
            fAppend = bAppendToExisting;
        }

        public void matlabEvent(MatlabEvent mlEvent)
        {
            // The wait state is ended first, whatever the outcome, because a retry passes this
            // observer back and does not start the wait state again.
            endWaitOperation(fParentFrame);

            int executionStatus = Matlab.getExecutionStatus(mlEvent.getStatus());

            if (executionStatus != 0)
            {
                // When the file is read-only the save is attempted again through the read-only
                // check, which lets the user clear the attribute, pick another file or cancel.
                // Each retry uses the same file, vars and append flag.
                if (isFileReadOnly(fMATFile))
                {
                    WorkspaceCommands.saveVariablesWithValidFile(fVarsToSave,
                            fMATFile,
                            fParentFrame,
                            fAppend,
                            this);
                }
            }
            else  // executed fine, can change filetype on disk now
            {
                // The file type on disk is reset only after a successful save.
                MLFileUtils.resetFileType(fMATFile);

            }
        }

        private static void endWaitOperation(Frame parentFrame)
        {
            // Cursor and status-bar changes are made on the event dispatch thread. If the caller
            // is already on that thread they happen at once, otherwise they are queued.
            if (SwingUtilities.isEventDispatchThread())
            {
                endWaitOperationImpl(parentFrame);
            }
            else
            {
                SwingUtilities.invokeLater(new EndWaitOperator(parentFrame));
            }
        }

    }

    // shows the wait state on the event dispatch thread
    private static void startWaitOperation(Frame parentWindow,
                                           File outputFile)
    {
        // The wait state follows the same thread rule as the end of the wait.
        if (SwingUtilities.isEventDispatchThread())
        {
            startWaitOperationImpl(parentWindow, outputFile);
        }
        else
        {
            SwingUtilities.invokeLater(new StartWaitOperator(parentWindow, outputFile));
        }
    }

    private static class StartWaitOperator implements Runnable
    {
        private Frame lCO;
        private File lFile;

        StartWaitOperator(Frame co, File file)
        {
            lCO = co;
            lFile = file;
        }

        public void run()
        {
            startWaitOperationImpl(lCO, lFile);
        }
    }

    private static void startWaitOperationImpl(Frame parentWindow,
                                               File outputFile)
    {
        if (parentWindow != null)
        {
            GlobalCursor.setWait(parentWindow);

            // Only a DTFrame gets the status text naming the file, and other frames get only the
            // wait cursor.
            if (parentWindow instanceof DTFrame)
            {

                ((DTFrame) parentWindow).setStatusText(
                        WorkspaceResources.getResource("status.saving", outputFile.getAbsolutePath())
                );
            }
        }
    }

    private static class EndWaitOperator implements Runnable
    {
        private Frame lCO;

        private EndWaitOperator(Frame co)
        {
            lCO = co;
        }

        public void run()
        {
            endWaitOperationImpl(lCO);
        }
    }

    private static void endWaitOperationImpl(Frame parentWindow)
    {
        if (parentWindow != null)
        {
            // This clears both the cursor and the status text set by startWaitOperationImpl.
            GlobalCursor.clear(parentWindow);

            if (parentWindow instanceof DTFrame)
            {
                ((DTFrame) parentWindow).setStatusText(null);
            }
        }
    }

    public static boolean isBuiltinNumericType(String type)
    {
        String[] numericTypes = new String[]{"double",
                                             "uint8",
                                             "uint16",
                                             "uint32",
                                             "uint64",
                                             "int8",
                                             "int16",
                                             "int32",
                                             "int64",
                                             "single"};

        for (String curNumericType : numericTypes)
        {
            // This is a prefix test with no separator, so "double" and any type text starting with
            // "double" count as numeric. startsWith already covers the equals case.
            if (type.equals(curNumericType) ||
                    type.startsWith(curNumericType))
            {
                return true;
            }
        }

        return false;
    }

    public static boolean isBuiltinType(String type)
    {
        return isBuiltinNumericType(type) ||
                isBuiltinCharType(type) ||
                isTimeseriesType(type);
    }

    public static boolean isBuiltinCharType(String type)
    {
        // A space must follow the prefix, so "char" and "char 1x5" match but "char2" does not.
        return type.equals("char") ||
                type.startsWith("char ");
    }

    public static boolean isTimeseriesType(String type)
    {
        return type.equals("timeseries") ||
                type.startsWith("timeseries ");
    }


    static String getEventNameFromCode(int eventCode)
    {
        switch (eventCode)
        {
            case 1 :
                return "WS_ARRAY_ALL";
            case 0x10000000 :
                return "WS_DELETE";
            case 0x20000000 :
                return "WS_CLEAR";
            case 0x40000000 :
                return "WS_ADD";
            case 0x08000000 :
                return "WS_ARRAY_CHANGE";
            // 0x80000000 is Integer.MIN_VALUE as a Java int, so only that exact negative code
            // matches. A code with more than one of these bits set falls through to "UNKNOWN".
            case 0x80000000 :
                return "WS_SCOPE";
        }

        return "UNKNOWN";
    }

    /**
     * Each constructor sets just one delegate, so only completed() or only matlabEvent() forwards
     * anything. Failures are logged only when WorkspaceLog is enabled.
     */
    private static final class ActionLogProcessor
            implements CompletionObserver, MatlabListener
    {
        private CompletionObserver lCO;
        private MatlabListener lListener;
        private String lLocation;
        private Object lSpecifics;


        ActionLogProcessor(CompletionObserver co,
                           String location,
                           Object specifics)
        {
            lCO = co;
            lLocation = location;
            lSpecifics = specifics;
        }

        ActionLogProcessor(MatlabListener listener,
                           String location,
                           Object specifics)
        {
            lListener = listener;
            lLocation = location;
            lSpecifics = specifics;
        }


        public void completed(int commandNumber, Object response)
        {
            // The specifics are turned into a string only when a failure is logged, so the text
            // reflects the buffer contents at that moment.
            if (WorkspaceLog.isEnabled())
            {
                int executionStatus = Matlab.getExecutionStatus(commandNumber);

                if (executionStatus != 0)
                {
                    // A null response is logged as "Unknown".
                    String responseStr = response == null ? "Unknown" : response.toString();

                    WorkspaceLog.println("WorkspaceCommands failed: " +
                            lLocation + " :args: " + lSpecifics.toString() +
                            " :error:" + responseStr);
                }
            }

            // The delegate is called whether or not the command failed.
            if (lCO != null)
            {
                lCO.completed(commandNumber, response);
            }
        }

        public void matlabEvent(MatlabEvent mlEvent)
        {
            int commandNumber = mlEvent.getStatus();
            Object response = mlEvent.getResult();

            if (WorkspaceLog.isEnabled())
            {
                int executionStatus = Matlab.getExecutionStatus(commandNumber);

                if (executionStatus != 0)
                {
                    String responseStr = response == null ? "Unknown" : response.toString();

                    WorkspaceLog.println("WorkspaceCommands failed: " +
                            lLocation + " :args: " + lSpecifics.toString() +
                            " :error:" + responseStr);
                }
            }

            if (lListener != null)
            {
                lListener.matlabEvent(mlEvent);
            }
        }
    }

    /** This method will return the name of the top level variable containing
     *  the given unique identifier that may contain structures and cell arrays.
     *  e.g. x.name will return x, x{5} will return x, x(3) will return x.  This
     *  method does not support inputs with multiple levels of fields or cell
     *  elements, e.g. x(3).name will return x.*/
    public static String getContainingVariable(String fullName)
    {
        String returnVal = null;

        if (fullName != null) // null input yields null
        {
            int pos1 = fullName.indexOf('.');
            int pos2 = fullName.indexOf('{');
            int pos3 = fullName.indexOf('(');
            int len = fullName.length();

            if (pos1 == -1)
            {
                pos1 = len;
            }
            if (pos2 == -1)
            {
                pos2 = len;
            }
            if (pos3 == -1)
            {
                pos3 = len;
            }

            // Missing delimiters were set to the string length, so the smallest position marks the
            // end of the top-level name. "x(3).name" gives "x", "abc" gives "abc", and "" gives
            // "".
            returnVal = fullName.substring(0, Math.min(Math.min(pos1, pos2), pos3));
        }

        return returnVal;
    }

    public static String getImmediateParentIdentifier(String fullName)
    {
        String returnVal = null;

        if (fullName != null) // null input yields null
        {
            int pos1 = fullName.lastIndexOf('.');
            int pos2 = fullName.lastIndexOf('{');
            int pos3 = fullName.lastIndexOf('(');

            // The parent is everything before the last delimiter of any kind. "s.a.b" gives "s.a",
            // "x(3).name" gives "x(3)", "c{2}" gives "c", and "x" gives null.
            int maxIndex = Math.max(Math.max(pos2, pos1), pos3);

            if (maxIndex != -1)
            {
                returnVal = fullName.substring(0, maxIndex);
            }
        }

        return returnVal;
    }

    /**
     * The list starts with the identifier itself and ends with the top-level variable, so "s.a(2)"
     * gives ["s.a(2)", "s.a", "s"]. A null input gives an empty list.
     */
    public static List<String> getParentIdentifierHierarchy(String currentIdentifier)
    {
        List<String> returnVal = new ArrayList<String>();

        String parent = currentIdentifier;
        while (parent != null)
        {
            returnVal.add(parent);
            parent = getImmediateParentIdentifier(parent);
        }

        return returnVal;
    }

    public static void isParentIdentifierHierarchyReadOnly(List<String> identifierList,
                                                           MatlabListener ml)
    {
        StringBuilder varnameCell = new StringBuilder("workspacefunc('areAnyVariablesReadOnly', ");
        StringBuilder varnameCellNoQuotes = new StringBuilder("{");
        StringBuilder varnameCellQuotes = new StringBuilder("{");

        for (int i = 0; i < identifierList.size(); i++)
        {
            String curVal = identifierList.get(i);

            varnameCellNoQuotes.append(curVal);
            varnameCellQuotes.append('\'').append(curVal).append('\'');

            if (i < identifierList.size() - 1)
            {
                varnameCellNoQuotes.append(',');
                varnameCellQuotes.append(',');
            }
        }

        varnameCellNoQuotes.append('}');
        varnameCellQuotes.append('}');

        varnameCell.append(varnameCellNoQuotes).append(", ")
                .append(varnameCellQuotes).append(");");

        // The unquoted names in the first cell are evaluated as values. The && short-circuits on
        // exist() for the last, top-level entry, so a missing variable yields false before those
        // values are evaluated. For ["s.a","s"] the command reads "exist('s', 'var') &&
        // workspacefunc('areAnyVariablesReadOnly', {s.a,s}, {'s.a','s'});". The list must not be
        // empty.
        String curCommand = "exist('" + identifierList.get(identifierList.size() - 1) + "', 'var') && " +
                varnameCell.toString();

        sMatlab.feval("eval",
                new String[]{curCommand},
                1,
                ml);
    }

    private static final Object sNonExistentVariableProxy = new Object();
}
