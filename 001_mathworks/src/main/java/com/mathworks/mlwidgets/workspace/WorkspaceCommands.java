package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLArrayEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.ArrayDialog;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager.UndoKey;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MATFileUtils;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.Log;
import com.mathworks.util.NativeJava;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datatransfer.MATFileVariableReference;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.recordlist.StringClassUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WorkspaceCommands
{

    private static final String RETRIEVE_AND_CLEAR_VALUE = "'retrieveAndClearValue'";
    private static final String STORE_VALUE = "'storeValue'";
    private static final String ARRAYVIEWFUNC_START = "arrayviewfunc(";
    private static final String ARRAYVIEWFUNC_END = "); ";
    private static final Object sNonExistentVariableProxy = new Object();

    private WorkspaceCommands() {

    }
    
    /**
     * clear all variables from workspace, supports confirmation dialog
     */
    public static boolean clearAllVariables(boolean confirm, Frame parent){
        return clear(confirm, parent, "variables");
    }

    /**
     * clear everything from workspace, supports confirmation dialog(incl.
     * functions,variables,classes)
     */
    public static boolean clearAll(boolean confirm, Frame parent){
        return clear(confirm, parent, "all");
    }

    private static boolean clear(boolean confirm, Frame parent, String mode){
        boolean ok;
        if(!confirm){
            ok = true;
        } else{
            ok = WorkspaceDialogs.showDefaultDeletionDialog(parent, WorkspaceResources
                    .getResource("alert.clear.title"), mode) == MJOptionPane.OK_OPTION;
        }
        if(ok){
            if(!Matlab.isMatlabAvailable())
                return ok;
            String cmd = "builtin('clear', '" + mode + "');";
            // the clear command is issued twice in a single eval
            WorkspaceMCRProvider
                    .getMCRForUserActions().evalNoOutput(cmd + " " + cmd);
        }
        return ok;
    }
    
    /**
     * clear variables from workspace, supports confirmation dialog
     */
    public static boolean clearVariables(String[] varNames,boolean confirm, Frame parent){
        boolean cleared = false;
        if(varNames != null && varNames.length > 0){
            boolean showDialog = confirm;
            if(!showDialog){
                cleared = true;
            } else{
                cleared = WorkspaceDialogs.showDefaultDeletionDialog(parent, WorkspaceResources
                        .getResource("alert.clear.title"), "selected") == MJOptionPane.OK_OPTION;
            }
            if(cleared){
                StringBuilder varList = new StringBuilder("");
                for(int i = 0;i < varNames.length;i++){
                    varList.append('\'').append(varNames[i]).append('\'');
                    if(i < varNames.length - 1){
                        varList.append(", ");
                    }
                }
                if(!Matlab.isMatlabAvailable())
                    return cleared;
                WorkspaceMCRProvider.getMCRForUserActions()
                        .evalNoOutput("builtin('clear', " + varList + ");");
            }
        }
        return cleared;
    }

    public static void duplicateVariables(String[] vars)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        if(vars != null && vars.length > 0){
            for(String aVar : vars){
                String command = new StringBuffer("eval([workspacefunc('getcopyname', '").append(aVar)
                        .append("', who) ' = ").append(
                                aVar).append(";']);").toString();
                WorkspaceMCRProvider.getMCRForUserActions()
                        .evalNoOutput(command);
            }
        }
    }

    public static void createVariable()
    {
        createVariableUsingValue("0");
    }
    
    public static void createVariableUsingValue(String value)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        WorkspaceMCRProvider.getMCRForUserActions()
                .evalNoOutput("eval([workspacefunc('getnewname', who) ' = " + value + ";']);");
    }

    public static void createAndOpenVariable()
    {
        createAndOpenVariable("0");
    }

    public static void createAndOpenVariable(String value)
    {
        if(!Matlab.isMatlabAvailable())
            return;

        // The generated name goes into the temporary variable first, so the value can be assigned
        // under that name and opened without knowing it in Java.
        final StringBuilder str = new StringBuilder();

        // Make sure there is no name conflict
        str.append(UNLIKELY_VARIABLE_NAME);
        str.append("=workspacefunc('getnewname', who); ");

        // Now use the value to create a variable with that name
        str.append("eval([");
        str.append(UNLIKELY_VARIABLE_NAME);
        str.append(" ' = ");
        str.append(value);
        str.append(";']); ");

        // Finally open it and delete the temporary variable
        str.append("openvar(");
        str.append(UNLIKELY_VARIABLE_NAME);
        str.append("); ");
        str.append("clear('");
        str.append(UNLIKELY_VARIABLE_NAME);
        str.append("')");

        WorkspaceMCRProvider.getMCRForUserActions()
                .evalNoOutput(str.toString());
    }

    /**
     * given a variable, return an array with the result of calling compact(
     * WorkspaceObject ) for every element in WorkspaceObject if
     * WorkspaceObject(element) is compactable; return null otherwise.
     */
    public static Object[] getVariableAbstractSummaries(WorkspaceVariable info)
    {
        // Workspace ID 0 means the default workspace, which is addressed by variable name. Other
        // IDs pass the WorkspaceVariable to workspacefunc.
        if(info.getWorkspaceID() == 0)
            return WorkspaceCommands.getVariableAbstractSummaries(new String[] { info
                    .getVariableName() });
        try{

            return (Object[]) Matlab.mtFevalNoBreakpoints("workspacefunc", new Object[] {
                    "getabstractvaluesummaries", info }, 1);
        }catch(Exception e){
            if(WorkspaceLog.isEnabled())
                ActionLogProcessor.log(e, "getVariableAbstractSummaries", info);
            return null;
        }
    }

    /**
     * given a variable name, return the output of calling compact( varName ) on it.
     * Will return null if varName is not compactable.
     */
    public static Object[] getVariableAbstractSummaries(String[] varNames)
    {
        if(checkForExistenceOfParentVariables(varNames)){
            try{
                return getVariableAbstractSummariesBody(varNames);
            }catch(Exception e){
                if(WorkspaceLog.isEnabled())
                    ActionLogProcessor.log(e, "getVariableAbstractSummaries", varNames);
            }
        }

        return null;
    }

    /**
     * Given an array of variable names, return current class of each variable.
     * Return null if any of the variables does not exist.
     */
    public static String[] getVariableFullClassNames(String[] varNames)
    {
        if(checkForExistenceOfParentVariables(varNames)){
            return getVariableFullClassNamesBody(varNames);
        }

        return null;
    }

    /**
     * Given a data object, returns its current fully-qualified class, or null if the 
     * corresponding variable no longer exists in its workspace.
     */
    public static String[] getVariableFullClassNames(WorkspaceVariable info)
    {
        if(info.getWorkspaceID() == 0)
            return getVariableFullClassNames(new String[] { info.getVariableName() });

        String var;
        String[] result;
        try{
            var = (String) Matlab.mtFevalNoBreakpoints("workspacefunc", new Object[] {
                    "getvariableclass", info }, 1);
            result = new String[] { var };
        }catch(Exception e){
            if(WorkspaceLog.isEnabled())
                ActionLogProcessor.log(e, "getVariableFullClassNames", info);
            return null;
        }
        return result;
    }

    private static final List<WorkspaceCommandListener> sWorkspaceCommandListeners = new ArrayList<WorkspaceCommandListener>();

    /**
     * Add a {@link WorkspaceCommandListener} that will be informed of all commands
     * in this class that result in a change in the workspace.  
     */
    public static void addWorkspaceCommandListener(WorkspaceCommandListener l)
    {
        // Removing before adding prevents duplicate registration, so a listener is notified once
        // per event.
        sWorkspaceCommandListeners.remove(l);
        sWorkspaceCommandListeners.add(l);
    }

    /**
     * Remove a {@link WorkspaceCommandListener} from this class.  
     */
    public static void removeWorkspaceCommandListener(WorkspaceCommandListener l)
    {
        sWorkspaceCommandListeners.remove(l);
    }

    /**
     * The command is evaluated in MATLAB. It is true only if the top-level variable of every name
     * exists. Any evaluation failure counts as false, so callers return null.
     */
    private static boolean checkForExistenceOfParentVariables(String[] varNames)
    {
        boolean tmp;
        try{
            final boolean[] result = (boolean[]) Matlab.mtEvalNoBreakpoints(
                    getParentExistenceCheckCommand(varNames), 1);
            tmp = result[0];
        }catch(Exception exc){
            WorkspaceLog.println("WorkspaceCommands failed: " + exc.toString());
            tmp = false;
        }
        return tmp;
    }

    private static String getParentExistenceCheckCommand(String varNames[])
    {
        final StringBuilder str = new StringBuilder();
        for(final String varName : varNames){
            final String var = StringUtils.quoteSingleQuotes(varName);
            // Each name is reduced to its top-level variable. For example, "s.a{2}" yields
            // "builtin('exist','s','var')&&". The trailing "true" closes the && chain, so an empty
            // array checks as true.
            str.append("builtin('exist','").append(getParentIdentifier(var)).append("','var')&&");
        }
        str.append("true, ");
        return str.toString();
    }

    private static Object[] getVariableAbstractSummariesBody(String[] varNames)
    {
        Object[] tmp = null;
        if(varNames != null && varNames.length > 0){
            final StringBuilder str = new StringBuilder("{");
            for(int i = 0;i < varNames.length - 1;i++){
                str.append("'");
                str.append(varNames[i]).append("' ,");
            }
            // add last string without comma
            str.append("'").append(varNames[varNames.length - 1]).append("'}");

            try{
                tmp = (Object[]) Matlab.mtEvalNoBreakpoints(
                        "workspacefunc('getabstractvaluesummariesjnames', " + str + ");", 1);
            }catch(Exception exc){
                tmp = null;
            }
        }
        return tmp;
    }

    private static String[] getVariableFullClassNamesBody(String[] varNames)
    {
        if(varNames == null)
            return null;

        final String[] varClasses = new String[varNames.length];
        final int numVars = varClasses.length;
        for(int i = 0;i < numVars;i++){
            try{
                final String varClass = (String) Matlab.mtFeval("workspacefunc", new Object[] {
                        "getvariableclass", varNames[i] }, 1);
                varClasses[i] = varClass;
            }catch(Exception e){
                return null;
            }
        }
        return varClasses;
    }

    /**
     * Returns the short object modelling the specified values.
     * 
     * @param varNames the names of the variables
     * @param listener the handler to call once the result is ready. The result is a java object, or
     * <code>null</code> if computation failed.
     */
    public static void getVariableShortObjects(String[] varNames, CompletionObserver listener)
    {
        if(varNames == null || varNames.length <= 0)
            return;

        final StringBuffer str = new StringBuffer("{");
        for(int i = 0;i < varNames.length - 1;i++){
            str.append("'").append(varNames[i]).append("' ,");
        }
        // add last string without comma
        str.append("'").append(varNames[varNames.length - 1]).append("'}");

        String cmd = "workspacefunc('getshortvalueobjectswithevalj', " + str + ");";

        WorkspaceMCRProvider.getMCRForWorkspaceRefresh()
                .feval("eval", new String[] { cmd }, 1,
                        (CompletionObserver) new ActionLogProcessor(listener, "getVariableShortObjects", str));
    }

    /**
     * Returns the shortvalue for the given named property for the specified values.
     * 
     * @param varNames
     *            the names of the variables
     * @param listener
     *            the handler to call once the result is ready. The result is a java
     *            object, or <code>null</code> if computation failed.
     */
    public static void getVariableShortObjects(String[] varNames, String propName,
            CompletionObserver listener)
    {
        if(varNames == null || varNames.length <= 0)
            return;

        final StringBuffer str = new StringBuffer("{");
        for(int i = 0;i < varNames.length - 1;i++){
            str.append("'").append(varNames[i]).append("'").append(" ,");
        }
        str.append("'").append(varNames[varNames.length - 1]).append("'").append('}');

        final String[] cmd = new String[] { "workspacefunc('getshortvaluesbypropj'," + propName
                + ", " + str + ");" };
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("eval", cmd, 1,
                (CompletionObserver) new ActionLogProcessor(listener, "getVariableShortObjects", cmd[0]));
    }

    /**
     * Returns the short object modelling the specified values.
     * @param varNames the names of the variables
     * @param workspaceId It is the Array Handle corresponding to the workspace where the variable lies
     * @param listener the handler to call once the result is ready. The result is a java object, or
     * <code>null</code> if computation failed.
     */
    public static void getVariableShortObjects(String[] varNames, String propName, int workspaceId, CompletionObserver listener)
    {
        if(workspaceId == 0){
            getVariableShortObjects(varNames, propName, listener);
            return;
        }

        if(varNames == null || varNames.length < 1)
            return;

        // The order is "getshortvaluesbyprop", workspaceId, varNames, propName.
        final Object[] base = new Object[] { "getshortvaluesbyprop", workspaceId };
        // set up parameters for workspacefunc call:
        final Object[] params = new Object[base.length + 2];
        System.arraycopy(base, 0, params, 0, base.length);
        params[base.length] = varNames;
        params[base.length + 1] = propName;

        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("workspacefunc", params, 1, (CompletionObserver) new ActionLogProcessor(
                listener, "getVariableShortObjects", varNames[0]));
    }

    /**
     * Returns the short object modelling the specified values.
     * @param varNames the names of the variables
     * @param workspaceId It is the Array Handle corresponding to the workspace where the variable lies
     * @param listener the handler to call once the result is ready. The result is a java object, or
     * <code>null</code> if computation failed.
     */
    public static void getVariableShortObjects(String[] varNames, int workspaceId, CompletionObserver listener)
    {
        if(workspaceId == 0){
            getVariableShortObjects(varNames, listener);
            return;
        }
        if(!Matlab.isMatlabAvailable())
            return;

        if(varNames == null || varNames.length < 1)
            return;

        final Object[] base = new Object[] { "getshortvalueobjects", workspaceId };
        // set up parameters for workspacefunc call:
        final Object[] params = new Object[base.length + 1];
        System.arraycopy(base, 0, params, 0, base.length);
        params[base.length] = varNames;

        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("workspacefunc", params, 1, (CompletionObserver) new ActionLogProcessor(
                listener, "getVariableShortObjects", varNames[0]));
    }
    
    /**
     * Returns the statistics object modelling the specified values.
     *  @param varNames the names of the variables
     *  @param workspaceId workspace related to the variable
     * @param function the statistical function to apply (see {@link WorkspaceStats})
     * @param skipMissings exclude or not NaNs or missing values (only meaningful for some functions, see {@link WorkspaceStats})
     * @param numelLimit the numeric ceiling above which the variable should not be handled
     * @param listener the handler to call once the result is ready. The result is a java object, or
     * <code>null</code> if computation failed.
     */
    public static void getVariableStatObjects(String[] varNames, int workspaceId, StatisticalFunction function, boolean skipMissings, int numelLimit, CompletionObserver listener)
    {
        if(workspaceId == 0){
            getVariableStatObjects(varNames, function,
                    skipMissings, numelLimit, listener);
            return;
        }
        if(!Matlab.isMatlabAvailable())
            return;
        
        if(varNames == null || varNames.length < 1)
            return;

        final Object[] base = new Object[] { "getvariablestatobjects", workspaceId };
        // For example, the call becomes "getvariablestatobjects", workspaceId, varNames, the
        // function, skipMissings, numelLimit.
        final Object[] params2 = new Object[] { function.getMatlabFunction(), skipMissings, numelLimit };
        // set up parameters for workspacefunc call:
        final Object[] params = new Object[base.length + 1 + params2.length];
        System.arraycopy(base, 0, params, 0, base.length);
        params[base.length] = varNames;
        System.arraycopy(params2, 0, params, base.length + 1, params2.length);

        WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("workspacefunc", params, 1, (CompletionObserver) new ActionLogProcessor(
                listener, "getVariableStatObjects", varNames[0]));
    }
    
    /**
     * Returns the statistics object modelling the specified values.
     * @param varNames the names of the variables
     * @param workspaceId The workspace to which the variable belongs. If it is 0, then default workspace (i.e. WorkspacePanel) is used 
     * @param function the statistical function to apply (see {@link WorkspaceStats})
     * @param listener the handler to call once the result is ready. The result is a java object, or
     * <code>null</code> if computation failed.
     */
    public static void getVariableStatObjects(String[] varNames, int workspaceId, StatisticalFunction function, CompletionObserver listener)
    {
        if(workspaceId == 0){
            getVariableStatObjects(varNames, function, listener);
            return;
        }
       
        getVariableStatObjects(varNames, workspaceId, function,
                WorkspacePrefs.getUseNaNsForStatCalculations(),
                WorkspacePrefs.getStatCalculationsNumelLimit(), listener);
    }
    
    /**
     * Returns the statistics object modelling the specified values.
     * @param varNames the names of the variables
     * @param function the statistical function to apply (see {@link WorkspaceStats})
     * @param skipMissings exclude or not NaNs or missing values (only meaningful for some functions, see {@link WorkspaceStats})
     * @param numelLimit the numeric ceiling above which the variable should not be handled
     * @param listener the handler to call once the result is ready. The result is a java object, or
     * <code>null</code> if computation failed.
     */
    public static void getVariableStatObjects(String[] varNames, StatisticalFunction function, boolean skipMissings, int numelLimit, CompletionObserver listener)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        
        if(varNames == null || varNames.length <= 0)
            return;

        final StringBuffer str = new StringBuffer("{");
        for(int i = 0;i < varNames.length - 1;i++){
            str.append("'").append(varNames[i]).append("' ,");
        }
        // add last string without comma
        str.append("'").append(varNames[varNames.length - 1]).append("'}");
        // The boolean and limit are written as MATLAB literals. For example, the tail becomes ",
        // 'mean', true,100000);".
        String cmd = "workspacefunc('getstatobjectsj', " + str + ", '" + function.getMatlabFunction()
                + "', " + skipMissings + ',' + numelLimit + ");";
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh()
                .feval("eval", new String[] { cmd }, 1,
                        (CompletionObserver) new ActionLogProcessor(listener, "getVariableStatObjects", str));
    }
    
    /**
     * Returns the statistics object modelling the specified values.
     * @param varNames the names of the variables
     * @param function the statistical function to apply (see {@link WorkspaceStats})
     * @param listener the handler to call once the result is ready. The result is a java object, or
     * <code>null</code> if computation failed.
     */
    public static void getVariableStatObjects(String[] varNames, StatisticalFunction function, CompletionObserver listener)
    {
        getVariableStatObjects(varNames, function,
                WorkspacePrefs.getUseNaNsForStatCalculations(),
                WorkspacePrefs.getStatCalculationsNumelLimit(), listener);
    }

    /**
     * Save all variables in the default workspace to the given file.
     * @param f The Frame for the workspace.
     */
    public static void saveAllVariables(Frame f)
    {
        saveAllVariables(null, f);
    }

    /**
     * Save all variables in the default workspace to the given file.
     * @param file the file to which to save the variables
     * @param f The Frame for the workspace.
     */
    public static void saveAllVariables(File file, Frame f)
    {
        saveVariables(null, file, f);
    }

    /**
     * Write the named variables in the default workspace to a file.  A file
     * chooser dialog with an overwrite option is generated for the user.
     * @param varNames The set of variables to save.  When null, then all
     * variables are saved.
     * @param f The Frame for the workspace.
     */
    public static void saveVariables(String[] varNames, Frame f)
    {
        saveVariables(varNames, null, f);
    }

    /**
     * Write the named variables in the default workspace to a file.
     * @param varNames The set of variables to save.  When null, then all
     * variables are saved.
     * @param file the file to which to save the variables.  When null, a file
     * chooser dialog with an overwrite option is generated for the user, as in
     * {@link #saveVariables(String[], Frame)}.
     * @param f The Frame for the workspace.
     */
    public static void saveVariables(String[] varNames, File file, Frame f)
    {
        saveVariables(varNames, file, f, false, null);
    }

    /**
     * @param varNames The set of variables to save.  When null, then all
     * variables are saved.
     * @param file the file to which to save the variables.  When null, a file
     * chooser dialog with an overwrite option is generated for the user, as in
     * {@link #saveVariables(String[], Frame)}.
     * @param f The Frame for the workspace.
     * @param appendData True when additional variables are to be appended to
     * the specified MAT-file.
     */
    public static void saveVariables(String[] varNames, File file, Frame f, boolean appendData,
            MatlabListener listener)
    {
        String[] normalizedNames = varNames;
        // A name containing '.', '{' or '(' cannot be saved directly. The user may agree to cut it
        // back to the containing variable. Refusing sends the error status and saves nothing.
        if(!WorkspaceCommands.areVariableNamesOK(varNames)){
            if(varNameNormalizationAllowed(f, varNames))
                normalizedNames = WorkspaceCommands.normalizeNames(varNames);
            else{
                if(listener != null)
                    listener.matlabEvent(new MatlabEvent(MatlabEvent.COMPLETION,
                            sMatlabRuntimeErrorCode, ""));
                return;
            }
        }

        if(file != null)
            saveVariablesWithValidFile(normalizedNames, file, 1, null, false, f, appendData, null, listener);
        else
            showSaveDialog(f, normalizedNames, listener);
    }
    
    private static void showSaveDialog(final Frame f, final String[] varNames, final MatlabListener listener){
        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(MatlabPath.getCWD());
        fileChooser.setDialogTitle(WorkspaceResources.getResource("dialog.save.title"));
        fileChooser.setSelectedFile(new File("matlab.mat"));
        fileChooser.addChoosableFileFilter(FileExtensionFilter.getMatFileFilter());
        final String desc = WorkspaceResources.getResource("dialog.save.mfileDescription");
        final FileExtensionFilter fileFilterM = new FileExtensionFilter(desc, "m", true);
        fileChooser.addChoosableFileFilter(fileFilterM);
        fileChooser.setIncludeFilterExtension(true);

        fileChooser.showSaveDialog(f,new ChangeListener(){
            public void stateChanged(ChangeEvent arg0){
                // A cancelled dialog, or one with no file, reports the error status to the
                // listener. A save into a non-writable directory only shows a message, and the
                // listener is not called.
                if(fileChooser.getState() == JFileChooser.APPROVE_OPTION
                        && fileChooser.getSelectedFile() != null){
                    final File parentFile = fileChooser.getSelectedFile().getParentFile();
                    if(parentFile.canWrite()){
                        final OverwriteOptionHandler handler = new OverwriteOptionHandler();
                        if(handler.run(fileChooser)){
                            saveVariablesWithValidFile(varNames, fileChooser.getSelectedFile(),
                                    fileChooser.getFileFilterIndex(), handler.getSelectedFileAction(),
                                    handler.isIgnoreMATFileDeletionWarning(), f, false, null,
                                    listener);
                        }
                    }else{
                        final String msg = WorkspaceResources.getResource("dialog.save.dirReadOnly");
                        final String title = WorkspaceResources.getResource("error.Title");
                        MJOptionPane.showMessageDialog(f, msg, title, MJOptionPane.ERROR_MESSAGE);
                    }
                }else{
                    if(listener != null)
                        listener.matlabEvent(new MatlabEvent(MatlabEvent.COMPLETION,
                            sMatlabRuntimeErrorCode, ""));
                }
            }
        });
    }

    private static class OverwriteOptionHandler
    {

        private String fSelectedFileAction = null;
        private boolean fIgnoreMATFileDeletionWarning = false;

        OverwriteOptionHandler()
        {
        }

        private String getSelectedFileAction()
        {
            return fSelectedFileAction;
        }

        private boolean isIgnoreMATFileDeletionWarning()
        {
            return fIgnoreMATFileDeletionWarning;
        }

        private String getSelectedFileNameExtension(MJFileChooserPerPlatform fileChooser)
        {
            String selectedFileNameExt = "";
            String fileFullName = fileChooser.getSelectedFile().getName();
            // The extension is taken after the last period of the file name. Without a
            // period, the filter index gives it: 1 is "mat", 2 is "m", and any other index gives
            // "".
            int indexPeriod = fileFullName.lastIndexOf('.');
            int fileFilterIdx = 0;

            if(indexPeriod != -1){
                selectedFileNameExt = fileFullName.substring(indexPeriod + 1, fileFullName.length());
            }else{
                fileFilterIdx = fileChooser.getFileFilterIndex();
                if(1 == fileFilterIdx){
                    selectedFileNameExt = "mat";
                }
                if(2 == fileFilterIdx){
                    selectedFileNameExt = "m";
                }
            }
            return selectedFileNameExt;
        }

        private String getSelectedFullFileNameWithExtension(MJFileChooserPerPlatform fileChooser)
        {
            String fileFullName = fileChooser.getSelectedFile().getAbsolutePath();
            // This uses lastIndexOf, like getSelectedFileNameExtension. An extension is appended
            // only when the file name contains no period at all.
            int indexPeriod = fileChooser.getSelectedFile().getName().lastIndexOf('.');

            int len = fileFullName.length();

            if(indexPeriod == -1){
                int fileFilterIdx = fileChooser.getFileFilterIndex();
                String selectedFileNameExt = "";
                if(1 == fileFilterIdx){
                    selectedFileNameExt = ".mat";
                }else{
                    if(2 == fileFilterIdx){
                        selectedFileNameExt = ".m";
                    }
                }
                fileFullName += selectedFileNameExt;
            }
            return fileFullName;
        }

        private boolean run(MJFileChooserPerPlatform fileChooser)
        {
            String selectedFileNameExt = getSelectedFileNameExtension(fileChooser);
            String fileFullName = getSelectedFullFileNameWithExtension(fileChooser);
            File mFile = new File(fileFullName);
            boolean isMandatContinue = true;
            if(selectedFileNameExt.equals("m")){
                if(mFile.exists()){
                    final MJPanel cPanelM = createSaveModeOptionsPanel();
                    int selectedOption = MJOptionPane.showConfirmDialog(null, cPanelM, WorkspaceResources.getResource("dialog.save.OverwriteMFileTitle"),
                            MJOptionPane.OK_CANCEL_OPTION);

                    if(selectedOption == MJOptionPane.OK_OPTION){
                        SetSelectedFileAction(cPanelM);
                        // Now check companion mat file
                        String fileFullNameM = fileFullName.substring(0, fileFullName.lastIndexOf('.') + 1);
                        fileFullNameM += "mat";
                        File matFile = new File(fileFullNameM);
                        if(matFile.exists()){
                            // When the script already loads this MAT-file, the overwrite dialog
                            // covers both files, so no extra prompt is needed. Otherwise the user
                            // must agree to delete the unrelated MAT-file, or the save stops.
                            if(!checkIfCompanionMATFilePresent(mFile, matFile)){
                                isMandatContinue = isExistingMATFileDelete(fileFullName,
                                        matFile.getName());
                            }else{
                                ;// do nothing existing dialog handles overwriting
                                // both m and mat file display dialog to overwrite mat
                                // file anyway.
                            }
                        }
                    }else{
                        // cancel pressed on OverwriteDialog, stop the save.
                        isMandatContinue = false;
                    }
                }else{

                    String fileFullNameM = fileFullName.substring(0, fileFullName.lastIndexOf('.') + 1);
                    fileFullNameM += "mat";

                    File matFile = new File(fileFullNameM);
                    if(matFile.exists()){
                        // display message dialog and let file be overwritten
                        isMandatContinue = isExistingMATFileDelete(fileFullName,
                                matFile.getName());
                    }
                }
            }else{
                // Is MAT-File.
                if(selectedFileNameExt.equals("mat")){
                    File matFile = mFile;
                    if(matFile.exists()){
                        String fileFullNameM = fileFullName.substring(0, fileFullName.lastIndexOf('.') + 1);
                        fileFullNameM += "m";
                        File mFle = new File(fileFullNameM);
                        if(mFle.exists()){
                            // A MAT-file loaded by an existing .m script of the same stem triggers
                            // a warning. Declining it returns false and cancels the save.
                            boolean isMFileGreated = checkIfCompanionMATFilePresent(mFle, matFile);
                            if(isMFileGreated){
                                String matFileName = matFile.getName();
                                String mFileName = mFle.getName();

                                // display message dialog and let file be overwritten.
                                MJPanel dialogOverDelMSg = new MJPanel(new MGridLayout(1, 1, 4, 6,
                                        196608, 0, null));
                                Object[] messageArguments = { matFileName, mFileName, };

                                int selectedOption = MJOptionPane.showConfirmDialog(null,
                                        MessageFormat.format(
                                                WorkspaceResources
                                                        .getResource("dialog.save.warnMFileLoadFail"),
                                                messageArguments), WorkspaceResources
                                                .getResource("dialog.save.overwriteMATFileTitle"),
                                        MJOptionPane.YES_NO_OPTION);
                                // In Swing, OK_OPTION and YES_OPTION are both 0, so Yes on this
                                // YES_NO dialog counts as OK.
                                if(selectedOption == MJOptionPane.OK_OPTION){
                                    isMandatContinue = true;
                                }else{
                                    isMandatContinue = false;
                                }
                            }
                        }
                    }
                }
            }
            return isMandatContinue;
        }

        private MJPanel createSaveModeOptionsPanel()
        {
            // Panel
            final MJPanel cOverWritePanel = new MJPanel(
                    new MGridLayout(3, 1, 4, 6, 196608, 0, null));

            // Create button group to create mutually exclusive options
            final ButtonGroup grp = new ButtonGroup();

            final MJRadioButton cOverWriteButton = createOverWriteButton(5, 6, grp);

            final MJRadioButton cAppendButton = createAppendButton(5, 6, grp);

            final MJRadioButton cUpdateButton = createUpdateButton(5, 6, grp);

            // add buttons to panel
            cOverWritePanel.add(cOverWriteButton);
            cOverWritePanel.add(cAppendButton);
            cOverWritePanel.add(cUpdateButton);

            return cOverWritePanel;
        }

        private MJRadioButton createOverWriteButton(int top, int right, ButtonGroup group)
        {
            final MJRadioButton cOverWriteButton = new MJRadioButton(
                    WorkspaceResources.getResource("dialog.save.overwrite"));
            cOverWriteButton.setName("OverWriteFile");
            cOverWriteButton.setSelected(true);
            group.add(cOverWriteButton);
            return cOverWriteButton;
        }

        private MJRadioButton createAppendButton(int top, int right, ButtonGroup group)
        {
            final MJRadioButton cAppendButton = new MJRadioButton(
                    WorkspaceResources.getResource("dialog.save.append"));
            cAppendButton.setName("AppendFile");
            group.add(cAppendButton);
            return cAppendButton;
        }

        private MJRadioButton createUpdateButton(int top, int right, ButtonGroup group)
        {
            final MJRadioButton cUpdateButton = new MJRadioButton(
                    WorkspaceResources.getResource("dialog.save.update"));
            cUpdateButton.setName("UpdateFile");
            group.add(cUpdateButton);
            return cUpdateButton;
        }

        private void SetSelectedFileAction(MJPanel panelOptions)
        {
            Component[] components = panelOptions.getComponents();
            // The radio-button index is tied to the order of the add calls in
            // createSaveModeOptionsPanel: 0 Overwrite ("Create"), 1 Append, 2 Update. Reordering
            // the panel changes the mode chosen. The loop stops at the first selected button, and
            // an action already set is never overwritten.
            for(int i = 0;i < components.length && fSelectedFileAction == null;i++){
                Component cComponent = components[i];
                if((cComponent instanceof MJRadioButton)
                        && ((MJRadioButton) cComponent).isSelected()){
                    switch(i){
                    case 0:
                        fSelectedFileAction = "Create";
                        break;
                    case 1:
                        fSelectedFileAction = "Append";
                        break;
                    case 2:
                        fSelectedFileAction = "Update";
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        private boolean checkIfCompanionMATFilePresent(File mFle, File matFile)
        {
            boolean isMFileGreated = false;
            String matFileName = matFile.getName();
            // search for full string to avoid risk that a MATFile's name is a substring of other MATFile's name.
            String stringLoadMatFile = "saveVarsMat = load('" + matFileName + "');";

            BufferedReader inputStreamReader = null;
            try{
                String matFileFullPath = mFle.getAbsolutePath();
                FileInputStream inputStream = new FileInputStream(matFileFullPath);
                InputStreamReader reader = new InputStreamReader(inputStream);
                inputStreamReader = new BufferedReader(reader);
                String strLine;
                int numLines = 0;
                // Only the first 10 lines are read. A load line further down is not detected.
                final int maxLines = 10;// only the first lines of the file are searched
                while(((strLine = inputStreamReader.readLine()) != null) && numLines < maxLines){
                    numLines++;
                    if((strLine.equals(stringLoadMatFile))){
                        isMFileGreated = true;
                        break;
                    }
                }
            }catch(Exception e){
            }finally{
                try{
                    if(inputStreamReader != null)
                        inputStreamReader.close();
                }catch(Throwable e){
                }
            }
            return isMFileGreated;
        }

        private boolean isExistingMATFileDelete(String fileFullName, String matFileName)
        {
            // Display message dialog and let file be deleted/overwritten
            final MJPanel panelOverDelMSg = new MJPanel(new MGridLayout(1, 1, 4, 6,
                    196608, 0, null));
            Object[] messageArguments = { fileFullName, matFileName };
            int selectedOption = MJOptionPane.showConfirmDialog(null, MessageFormat.format(
                    WorkspaceResources.getResource("dialog.save.warnOverwriteMATFile"),
                    messageArguments),
                    WorkspaceResources.getResource("dialog.save.overwriteMATFileTitle"),
                    MJOptionPane.YES_NO_OPTION);

            // Agreeing forces "Create" mode. It also suppresses the later cleanup warning, because
            // the user has already accepted the deletion.
            if(selectedOption == MJOptionPane.OK_OPTION){
                fSelectedFileAction = "Create";
                fIgnoreMATFileDeletionWarning = true;
                return true;
            }else{
                return false;// do nothing
            }
        }

    }

    private static void saveVariablesWithValidFile(String[] varNames, File file,
            int fileFilterIndex, String fileAction, boolean ignoreMATFileDeletionWarning,
            Frame f, boolean appendData, SaveWorker saveWorker, MatlabListener listener)
    {
        boolean continueProcessing = true;
        boolean ignoreReadonly = false;

        // handleSaveReadOnly returns 1 to choose another file, 2 to overwrite, and 3 to cancel.
        // With 1, ignoreReadonly stays false and the file dialog is shown again. With 3, nothing
        // is saved. A file that is not read-only goes straight to saving.
        if(isFileReadOnly(file)){
            final int readOnlyHandleStatus = handleSaveReadOnly(file, f);
            if(readOnlyHandleStatus == 2){
                ignoreReadonly = true;
            }

            if(readOnlyHandleStatus == 3){
                ignoreReadonly = true;
                continueProcessing = false;
            }

        }else{
            ignoreReadonly = true;
        }

        if(continueProcessing){
            if(ignoreReadonly){
                // A worker passed in is a retry from SaveWorker and is restarted as-is. Only a
                // first attempt starts the wait cursor and builds a worker. The availability check
                // comes after the cursor is set, so an early return here leaves the wait cursor
                // on.
                if(null == saveWorker){
                    startWaitOperation(f, file);
                    if(!Matlab.isMatlabAvailable())
                        return;
                    saveWorker = new SaveWorker(file, fileFilterIndex, fileAction,
                            ignoreMATFileDeletionWarning, varNames, f, appendData, listener);
                }
                saveWorker.start();
            }else{
                saveVariables(varNames, null, f, false, listener);
            }
        }

    }

    /**
     * Each name is cut at its first '.', then '{', then '('. For example, "s.a{2}" becomes "s" and
     * "m(3)" becomes "m". Duplicates are not removed.
     */
    private static String[] normalizeNames(String[] varNames)
    {
        String[] normalizedVarNames = new String[varNames.length];

        for(int i = 0;i < varNames.length;i++){
            String name = varNames[i];

            int firstDot = name.indexOf('.');
            if(firstDot != -1)
                name = name.substring(0, firstDot);

            int firstBracket = name.indexOf('{');
            if(firstBracket != -1)
                name = name.substring(0, firstBracket);

            int firstParen = name.indexOf('(');
            if(firstParen != -1)
                name = name.substring(0, firstParen);

            normalizedVarNames[i] = name;
        }

        return normalizedVarNames;
    }

    private static boolean varNameNormalizationAllowed(Frame f, String[] varNames)
    {
        String questionString = null;
        // A null list means all variables, so the plural wording is used, as it is for more than
        // one name.
        if(varNames == null || varNames.length > 1)
            questionString = WorkspaceResources.getResource("error.save.field.question.plural");
        else
            questionString = WorkspaceResources.getResource("error.save.field.question.singular");

        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(WorkspaceResources.getResource("error.save.field.description"));
        messageBuilder.append("\n\n");
        messageBuilder.append(questionString);

        int savePlottedVar = MJOptionPane.showConfirmDialog(f, messageBuilder.toString(),
                WorkspaceResources.getResource("error.save.field.title"),
                MJOptionPane.YES_NO_OPTION);

        return (savePlottedVar == MJOptionPane.OK_OPTION);
    }

    private static boolean areVariableNamesOK(String[] varNames)
    {
        // A null or empty list means all variables and needs no normalization.
        if(varNames == null || varNames.length == 0)
            return true;

        for(String name : varNames){
            if(name.indexOf('.') != -1 || name.indexOf('{') != -1 || name.indexOf('(') != -1)
                return false;
        }

        return true;
    }

    /**
     * Uses the Open Dialog to load a MAT file into the Workspace.
     */
    public static void loadData()
    {
        if(!Matlab.isMatlabAvailable())
            return;
        WorkspaceMCRProvider.getMCRForUserActions()
                .evalNoOutput("uiload;");
    }
    
    

    /**
     * Runs a 'uiimport ... with "paste special"' to allow the user to import data from the clipboard
     */
    public static void importDataFromClipboard()
    {
        if(!Matlab.isMatlabAvailable())
            return;
        WorkspaceMCRProvider.getMCRForUserActions()
                .evalNoOutput("uiimport('-pastespecial');");
    }

    /*
     * Enumerated type (i.e. constants) for each of the major supported WorkspaceFunc commands.
     */
    public enum WhichCall {
        copyworkspacevariables,
        pasteworkspacevariables,
        clearstoredworkspacevariables
    }

    /*
     * MatlabWorker to run WorkspaceFunc calls one after another.
     */
    public static class SerializingMatlabWorker extends MatlabWorker<Object>
    {

        private Object[] fInputsToWorkspacefunc;
        private int[] fInputIndicesWhichRequireUniqueMatlabVariableNames;

        public static void callSerializedWorker(Object[] whichmatlabfuncWithInputs)
        {
            if(!Matlab.isMatlabAvailable())
                return;
            // No additional input indices require unique variables
            SerializingMatlabWorker worker = new SerializingMatlabWorker(whichmatlabfuncWithInputs);
            worker.start();
        }

        public static void callSerializedWorker(Object[] whichmatlabfuncWithInputs,
                int[] inputIndicesWhichRequireUniqueMatlabVariableNames)
        {
            if(!Matlab.isMatlabAvailable())
                return;
            SerializingMatlabWorker worker = new SerializingMatlabWorker(whichmatlabfuncWithInputs,
                    inputIndicesWhichRequireUniqueMatlabVariableNames);
            worker.start();
        }

        public SerializingMatlabWorker(Object[] whichmatlabfuncWithInputs)
        {
            setFields(whichmatlabfuncWithInputs, null);
        }

        public SerializingMatlabWorker(Object[] whichmatlabfuncWithInputs,
                int[] inputIndicesWhichRequireUniqueMatlabVariableNames)
        {
            setFields(whichmatlabfuncWithInputs, inputIndicesWhichRequireUniqueMatlabVariableNames);
        }

        private void setFields(Object[] whichmatlabfuncWithInputs,
                int[] inputIndicesWhichRequireUniqueMatlabVariableNames)
        {
            fInputsToWorkspacefunc = whichmatlabfuncWithInputs;
            fInputIndicesWhichRequireUniqueMatlabVariableNames = inputIndicesWhichRequireUniqueMatlabVariableNames;
        }

        @Override
        public Object runOnMatlabThread()
        {
            try{
                final Object firstInput = fInputsToWorkspacefunc[0];
                // If the first input is an enum
                if(firstInput instanceof WhichCall){
                    // Replace the enum with the string value of the enum instead.
                    fInputsToWorkspacefunc[0] = firstInput.toString();
                }
                // If any inputs should be treated as requiring unique Matlab variable names
                if(null != fInputIndicesWhichRequireUniqueMatlabVariableNames){
                    // Take each input index
                    for(int inputIndex : fInputIndicesWhichRequireUniqueMatlabVariableNames){
                        // Except for the first one, which will always be the command (e.g. "copyworkspacevariables")
                        if(inputIndex > 0){
                            final Object possibleVariableNames = fInputsToWorkspacefunc[inputIndex];
                            // If it is an array of Strings
                            if(possibleVariableNames instanceof String[]){
                                // Ensure the name is valid
                                final String[] desiredVariableNames = (String[]) possibleVariableNames;
                                final int numDesiredVariableNames = desiredVariableNames.length;
                                final String[] uniqueVariableNames = new String[numDesiredVariableNames];
                                for(int ii = 0;ii < numDesiredVariableNames;ii++){
                                    uniqueVariableNames[ii] = ArrayUtils
                                            .getUniqueMatlabVariableName(desiredVariableNames[ii],
                                                    "Copy");
                                }
                                fInputsToWorkspacefunc[inputIndex] = uniqueVariableNames;
                            }
                        }
                    }
                }
                // The command is called with zero outputs. Failures are only logged, and the
                // worker always returns null.
                Matlab.mtFeval("workspacefunc", fInputsToWorkspacefunc, 0);
            }catch(Exception e){
                Log.log(e.toString());
            }
            return null;
        }

        @Override
        public void runOnAWTEventDispatchThread(Object o)
        {
        }
    };

    /**
     * Runs a 'workspacefunc('pasteworkspacevariables', simpleVariablesList... )' to paste all
     * variables on the clipboard into the MATLAB workspace with a unique name.
     */
    public static void pasteDataFromClipboard()
    {
        if(!Matlab.isMatlabAvailable())
            return;
        String commaSeparatedVariableList = getCommaSeparatedListFromSimpleVariableListOnMJClipboard();
        // An empty clipboard list still splits into one empty string. The same array is passed
        // twice: index 1 keeps the original names, and index 2 is replaced by unique names on the
        // MATLAB thread.
        final String[] commaSeparatedVariableListSplit = commaSeparatedVariableList.split(", ");
        final Object[] arguments = new Object[] { WhichCall.pasteworkspacevariables,
                commaSeparatedVariableListSplit, commaSeparatedVariableListSplit };
        // Give the second input to workspacefunc(pasteworkspacevariables) a unique name
        final int[] variablesToCheck = new int[] { 2 };// Check the second input only for
                                                       // uniqueness

        SerializingMatlabWorker.callSerializedWorker(arguments, variablesToCheck);
    }

    /**
     * @return The content of MLDataFlavor.simpleVariableList on the clipboard as a
     *         comma-separated list of strings.
     */
    public static String getCommaSeparatedListFromSimpleVariableListOnMJClipboard()
    {
        if(!Matlab.isMatlabAvailable())
            return "";
        if(MJClipboard.getMJClipboard().isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)
                || MJClipboard.getMJClipboard().isDataFlavorAvailable(
                        MLDataFlavor.serializedVariableListFlavor)){
            final String separator = ", ";
            SimpleVariableDefinition[] variables = null;
            final StringBuilder importVarsListBuilder = new StringBuilder();
            try{
                if(MJClipboard.getMJClipboard().isDataFlavorAvailable(
                        MLDataFlavor.simpleVariableListFlavor)){
                    // The simple list flavour takes priority when both flavours are on the
                    // clipboard.
                    variables = MLDataFlavor.decodeSimpleVariableListFlavor(MJClipboard
                            .getMJClipboard().getContents(null));
                }else{
                    variables = MLDataFlavor.decodeSerializedVariableListFlavor(MJClipboard
                            .getMJClipboard().getContents(null));
                }
                // Make the command
                for(final SimpleVariableDefinition variable : variables){
                    importVarsListBuilder.append(variable.getVariable());
                    importVarsListBuilder.append(separator);
                }
            }catch(UnsupportedFlavorException ufe){
                Log.log(ufe.toString());
            }catch(IOException ioe){
                Log.log(ioe.toString());
            }
            // Remove the last comma and space
            final int trimPosition = importVarsListBuilder.lastIndexOf(separator);
            // The final ", " separator is dropped. With no variables, or a failed decode, the
            // result is the empty string.
            return (trimPosition > 0) ? importVarsListBuilder.toString()
                    .substring(0, trimPosition) : importVarsListBuilder.toString();
        }
        return "";
    }

    /**
     * Uses the Import File Panel dialog to import from any file type into the Workspace.
     */
    public static void importData()
    {
        if(!Matlab.isMatlabAvailable())
            return;
        WorkspaceMCRProvider.getMCRForUserActions()
                .evalNoOutput("uiimport;");
    }

    /**
     * Uses the Import File Panel with a specified file path to import from into the Workspace.
     * @param file import file
     */
    public static void importData(final File file)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        String filePath = file.getAbsolutePath();
        WorkspaceMCRProvider.getMCRForUserActions()
                .evalNoOutput("uiimport('" + StringUtils.quoteSingleQuotes(filePath) + "');");
    }

    private static Map<File, List<MATFileVariableReference>> mapByFile(
            MATFileVariableReference[] fileVarRefs)
    {
        final Map<File, List<MATFileVariableReference>> map = new HashMap<File, List<MATFileVariableReference>>();
        for(MATFileVariableReference current : fileVarRefs){
            List<MATFileVariableReference> list = map.get(current.getFile());
            if(null == list){
                list = new Vector<MATFileVariableReference>();
                map.put(current.getFile(), list);
            }
            list.add(current);
        }
        return map;
    }

    private static void importDataMat(MATFileVariableReference[] fileVarRefs)
    {
        for(Map.Entry<File, List<MATFileVariableReference>> current : mapByFile(fileVarRefs)
                .entrySet()){ // Entry iterates the file name and the variables for that file
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            try{
                printWriter.printf("load('%s'", getFileToLoad(current.getKey()));
                for(MATFileVariableReference currentVariable : current.getValue()){// for each variable for that file
                    printWriter.printf(", '%s'", StringUtils.quoteSingleQuotes(currentVariable
                            .getVariableName()));
                }
                printWriter.printf(")");
            }catch(IllegalFormatException ife){
                System.out.println(ife);
            }finally{
                // The command is executed even if formatting failed part way, so it may be
                // incomplete.
                printWriter.close();
                MLExecuteServices.executeCommand(writer.toString());
            }
        }
    }

    public static void importDataMat(final File mat)
    {
        if(MLFileUtils.isMatFile(mat.getAbsolutePath())){
            MLExecuteServices.executeCommand("load('" + getFileToLoad(mat) + "')");
        }else{
            importData(mat);
        }
    }

    public static void importDataMat(final File mat, final String[] selectedVars)
    {
        // An empty selection loads nothing. With no list given, the whole file would be loaded.
        if(selectedVars.length == 0){
            return;
        }else{
            final StringBuilder vars = new StringBuilder();
            for(String var : selectedVars){
                // add:, '<fieldname>'
                vars.append(", '");
                vars.append(StringUtils.quoteSingleQuotes(var));
                vars.append('\'');
            }
            MLExecuteServices.executeCommand("load('" + getFileToLoad(mat) + "'" + vars + ")");
        }
    }

    private static String getFileToLoad(final File file)
    {
        final File currentDir = MatlabPath.getCurrentDirectory();
        // Files in the current directory are loaded by bare name. All others are loaded by
        // absolute path.
        if(currentDir.equals(file.getParentFile()))
            return StringUtils.quoteSingleQuotes(file.getName());
        else
            return StringUtils.quoteSingleQuotes(file.getAbsolutePath());
    }

    /**
     * Import variables specified by the MATFile data flavor from a DropTargetDropEvent
     * @param src Component receiving the drop event
     * @param e The drop event
     * @return true if the event contained data appropriate for MATFile import.
     */
    public static boolean importVariablesFromDropEvent(Component src, DropTargetDropEvent e)
    {
        try{
            if(e.isDataFlavorSupported(MLDataFlavor.matReferenceListFlavor)){
                final MATFileVariableReference[] fileVarRefs = MLDataFlavor
                        .decodeMatReferenceListFlavor(e.getTransferable());
                // The drop is accepted before the overwrite prompt. A declined prompt still
                // completes the drop as successful and returns true.
                e.acceptDrop(DnDConstants.ACTION_COPY);
                final boolean doImport = MATFileUtils.confirmOverwriteWorkspaceIfNecessary(src,
                        fileVarRefs);
                if(doImport)
                    importDataMat(fileVarRefs);
                e.dropComplete(true);
                return true;
            }
        }catch(java.io.IOException ioe){
            Log.logException(ioe);
        }catch(java.awt.datatransfer.UnsupportedFlavorException ufe){
            Log.logException(ufe);
        }
        return false;
    }

    /**
     * Runs a 'uiimport ... with file dialog' to allow the user to import data
     * from any file type
     * @param importAction import Action, disabled while the import runs
     */
    public static void importDataWithDialog(final Action importAction)
    {
        // The action is disabled until runOnAWTEventDispatchThread re-enables it.
        importAction.setEnabled(false);
        MatlabWorker<Boolean> importWorker = new MatlabWorker<Boolean>() {
            @Override
            public Boolean runOnMatlabThread()
            {
                try{
                    // Show the File Import Tool
                    WorkspaceMCRProvider.getMCRForUserActions()
                            .evalNoOutput("uiimport('-file');");
                }catch(Exception e){
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void runOnAWTEventDispatchThread(Boolean b)
            {
                importAction.setEnabled(true);
            }

        };
        // Without MATLAB, both halves run inline, so the action is always re-enabled.
        if(Matlab.isMatlabAvailable())
            importWorker.start();
        else
            try{importWorker.runOnAWTEventDispatchThread(importWorker.runOnMatlabThread());}
            catch(Exception e)
            {   e.printStackTrace(); }
    }

    public static void openVariable(final String varName)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        final StringBuilder stringBuilder = new StringBuilder();
        // A missing variable triggers a workspace change report before openvar is called. openvar
        // receives the name and its value.
        stringBuilder.append("if builtin('exist', '").append(varName).append(
                "', 'var') ~= 1;").append(
                "com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener.reportWSChange(); end;openvar('");
        stringBuilder.append(varName).append("', ").append(varName).append(");");
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh()
                .evalNoOutput(stringBuilder.toString());
    }

    public static void openVariables(final String[] varNames)
    {
        for(String varName : varNames){
            openVariable(varName);
        }
    }
    
    public static void openVariable(final WorkspaceVariable workspaceVariable)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        MLArrayEditorServices.openVariableLater(workspaceVariable);
    }
    
    public static void openVariables(final WorkspaceVariable[] workspaceVariables)
    {
        for(WorkspaceVariable workspaceVariable : workspaceVariables){
            openVariable(workspaceVariable);
        }
    }

    private static class WaitCursorML implements MatlabListener
    {

        private Cursor iOrigCursor;

        private Component iComponent;

        WaitCursorML(Component aComponent, Cursor aOrigCursor)
        {
            iComponent = aComponent;
            iOrigCursor = aOrigCursor;
        }

        public void matlabEvent(MatlabEvent e)
        {
            if(iComponent != null && iOrigCursor != null){
                iComponent.setCursor(iOrigCursor);
            }
        }
    }

    public static void renameVariable(String varName, String newName, CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        final String query;
        // Renaming to the same name evaluates ";", so the observer still completes. The clear runs
        // after the copy, so the value is never lost.
        if(!varName.equals(newName))
            query = newName + " = " + varName + "; builtin('clear', '" + varName + "');";
        else
            query = ";";
        WorkspaceMCRProvider.getMCRForUserActions()
                .eval(query, new RenameCompletionObserver(completionObserver, varName, newName));
    }
    
    /**
     * An internal CompletionObserver that records completion events and performs
     * array editor view renaming.
     */
    private static class RenameCompletionObserver implements CompletionObserver
    {
        private CompletionObserver iCompletionObserver;
        private String iOldName;
        private String iNewName;
        
        private RenameCompletionObserver(
                CompletionObserver completionObserver, String oldName, String newName)
        {
            iCompletionObserver = completionObserver;
            iOldName = oldName;
            iNewName = newName;
        }

        public void completed(int id, Object result)
        {
            // The caller's observer is notified first, whatever the outcome. The array editor
            // rename and the listeners run only when the execution status is 0.
            iCompletionObserver.completed(id, result);
            
            if (Matlab.getExecutionStatus(id) != 0)
                return;
                
            // clean up the array editor 
            WorkspaceMCRProvider.getMCRForUserActions()
                    .fevalNoOutput("datamanager.renameArrayEditorVariable", new Object[] { iOldName, iNewName });
            
            // inform listeners
            final Iterator<WorkspaceCommandListener> it = sWorkspaceCommandListeners.iterator();
            while(it.hasNext()){
                it.next().workspaceCommandOccured(
                        new WorkspaceCommandEvent("renameVariable", new Object[] { iOldName, iNewName }));
            }
            MatlabWorkspaceListener.reportWSChange();
        }
    }

    public static void renameField(WorkspaceVariable var, String fieldName, String newFieldName,
            CompletionObserver completionObserver)
    {
        if(var.getWorkspaceID() == 0){
            WorkspaceCommands.renameField(var.getVariableName(), fieldName, newFieldName,
                    completionObserver);
        }else{
            if(!Matlab.isMatlabAvailable())
                return;
            if(!fieldName.equals(newFieldName))
                WorkspaceMCRProvider.getMCRForUserActions().feval(
                        "workspacefunc",
                        new Object[] { "renamefield", var, fieldName, newFieldName },
                        completionObserver);
            else
                WorkspaceMCRProvider.getMCRForUserActions().eval(";", completionObserver);
        }
    }

    public static void renameField(String varName, String fieldName, String newFieldName,
            CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        String query;
        if(!fieldName.equals(newFieldName))
            query = varName + " = " + ARRAYVIEWFUNC_START + "'renamefield', " + varName + ", '"
                    + fieldName + "', '" + newFieldName + '\'' + ARRAYVIEWFUNC_END;
        else
            query = ";";
        WorkspaceMCRProvider.getMCRForUserActions().eval(query, completionObserver);
    }
    
    /**
     * Duplicates a field in a structure in the MATLAB Command Window within the base workspace
     */
    public static void duplicateField(String varName, String fieldName, CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        StringBuilder query = new StringBuilder();
        final String getCopyName = "workspacefunc('getcopyname', '" + fieldName + "', fields("
                + varName + "))";
        query.append(varName).append(".(").append(getCopyName).append(") = ").append(varName)
                .append('.').append(fieldName).append(';');
        WorkspaceMCRProvider.getMCRForUserActions().eval(query.toString(), completionObserver);
    }
    
    public static void duplicateField(WorkspaceVariable var, String fieldName, CompletionObserver completionObserver){
        if(var.getWorkspaceID() == 0){
            WorkspaceCommands.duplicateField(var.getVariableName(), fieldName, completionObserver);
        }else{
            if(!Matlab.isMatlabAvailable())
                return;
            WorkspaceMCRProvider.getMCRForUserActions().feval(
                    "workspacefunc",
                    new Object[] { "duplicateField", var, fieldName },
                    completionObserver);
            
        }
    }
    
    
    /**
     * Duplicate an array of field in a structure in the MATLAB Command Window within the base workspace and store their
     * values to an array of new record keys. The new key for fieldName[0] is newRecordKey[0].
     * 
     * @param varName
     * @param fieldNames
     * @param newRecordKey
     */
    public static void duplicateFieldNamesIntoKeys(String varName, String[] fieldNames, UndoKey[] newRecordKey,
            CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        StringBuilder storeValuesCommand = new StringBuilder();
        // fieldNames[i] is stored under newRecordKey[i]. newRecordKey must be at least as long as
        // fieldNames, because it is not checked here.
        for(int i = 0; i < fieldNames.length; i++){
            storeValuesCommand.append(getStoreValueIntoKeyCommand(varName, fieldNames[i],
                    newRecordKey[i]));
        }
        String cmd = storeValuesCommand.toString() + getDuplicateFieldsCommand(varName, fieldNames);
        WorkspaceMCRProvider.getMCRForUserActions().eval(cmd, completionObserver);
    }

    private static String getStoreValueIntoKeyCommand(String varName, String fieldName, UndoKey key)
    {
        return ARRAYVIEWFUNC_START + STORE_VALUE + ", " + UndoKey.translateKeyForMatlab(key)
                + ", workspacefunc('getcopyname', '" + fieldName + "', fields(" + varName + "))"
                + ARRAYVIEWFUNC_END;
    }

    private static String getDuplicateFieldsCommand(String varName, String[] fieldNames)
    {
        StringBuilder command = new StringBuilder(varName);
        command.append(" = arrayviewfunc('doMultiFieldAutoCopy', ").append(varName).append(", {");
        for(int i = 0; i < fieldNames.length - 1; i++){
            command.append('\'').append(fieldNames[i]).append('\'').append(',');
        }
        command.append('\'').append(fieldNames[fieldNames.length - 1]).append('\'').append("});");
        return command.toString();
    }

    /**
     * Creates a new unique field in a structure in the MATLAB Command Window within the base
     * workspace
     */
    public static void createUniqueField(WorkspaceVariable var, String prefixField)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        if(var == null)
            return;
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh()
                .feval("workspacefunc", new Object[] { "createUniqueField", var,
                        prefixField == null ? "" : prefixField }, null);
    }

    public static void createUniqueFieldNameIntoKey(String varName, String newValue,
            UndoKey newRecordKey, CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        // The getnewname expression is evaluated twice: once for storing into the key and once for
        // the assignment. Both see the fields before the new one is added, so they yield the same
        // name.
        String uniqueName = "workspacefunc('getnewname', fields(" + varName + "))";
        StringBuilder storeValueCommand = new StringBuilder();
        storeValueCommand.append(ARRAYVIEWFUNC_START).append(STORE_VALUE).append(", ").append(
                UndoKey.translateKeyForMatlab(newRecordKey)).append(", ").append(uniqueName).append(
                ARRAYVIEWFUNC_END);
        storeValueCommand.append(varName);
        storeValueCommand.append(".(").append(uniqueName).append(") = ").append(newValue).append(
                ';');
        WorkspaceMCRProvider.getMCRForUserActions().eval(storeValueCommand.toString(),
                completionObserver);

    }

    /**
     * Deletes a field in a structure in the MATLAB Command Window within the base workspace
     */
    public static void rmField(WorkspaceVariable var, String fieldName)
    {
        if(var.getWorkspaceID() == 0){
            WorkspaceCommands.rmField(var.getVariableName(), fieldName, null);
        }else{
            if(!Matlab.isMatlabAvailable())
                return;
            WorkspaceMCRProvider.getMCRForWorkspaceRefresh()
                    .feval("workspacefunc", new Object[] { "rmfield", var, fieldName }, null);
        }
    }

    /**
     * Deletes a field in a structure in the MATLAB Command Window within the base workspace
     */
    public static void rmField(String varName, String fieldName, CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        String[] fieldNames = { fieldName };
        WorkspaceMCRProvider.getMCRForUserActions().eval(getRmFieldsCommand(varName, fieldNames),
                completionObserver);
    }

    /**
     * Delete an array of fields in a structure in the MATLAB Command Window within the base workspace
     * and store their values into the array of keys.
     * @param varName
     * @param fieldNames
     * @param recordKeys
     */
    public static void rmFieldValuesIntoKeys(String varName, String[] fieldNames, UndoKey[] recordKeys,
            CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        // Each field needs a matching key. A length mismatch throws before anything is evaluated.
        if(fieldNames.length != recordKeys.length){
            throw new IllegalArgumentException("Number of fields (" + fieldNames.length
                    + ") does not equal number of keys(" + recordKeys.length + ").");
        }
        // All values are stored before rmfield runs, because they are gone from the structure once
        // removed.
        StringBuilder storeValuesCommand = new StringBuilder();
        for(int i = 0; i < fieldNames.length; i++){
            storeValuesCommand.append(getStoreCommand(varName, fieldNames[i], recordKeys[i]));
        }
        String cmd = storeValuesCommand.toString() + getRmFieldsCommand(varName, fieldNames);
        WorkspaceMCRProvider.getMCRForUserActions().eval(cmd, completionObserver);

    }

    private static String getStoreCommand(String varName, String fieldName, UndoKey key)
    {
        return ARRAYVIEWFUNC_START + STORE_VALUE + ", " + UndoKey.translateKeyForMatlab(key) + ", "
                + varName + '.' + fieldName + ARRAYVIEWFUNC_END;
    }

    private static String getRmFieldsCommand(String varName, String[] fieldNames)
    {
        final StringBuilder command = new StringBuilder(varName).append(" = rmfield(").append(
                varName).append(", {");
        for(int i = 0; i < fieldNames.length - 1; i++){
            command.append('\'').append(fieldNames[i]).append('\'').append(',');
        }
        command.append('\'').append(fieldNames[fieldNames.length - 1]).append('\'').append("});");
        return command.toString();
    }

    /**
     * Delete the fields of a structure in the MATLAB Command Window within the base workspace
     * whose names are retrieved (and cleared) from the array of keys.
     * @param varName
     * @param recordKeys
     * @param completionObserver
     */
    public static void rmFieldNamesFromKeys(String varName, UndoKey[] recordKeys,
            CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        final StringBuilder command = new StringBuilder(varName);
        command.append(" = rmfield(").append(varName).append(", {");
        // Each key's stored value, retrieved and cleared, becomes one field name. The last one is
        // added without a trailing comma. An empty key array is not handled.
        for(int i = 0; i < recordKeys.length - 1; i++){
            command.append(ARRAYVIEWFUNC_START).append(RETRIEVE_AND_CLEAR_VALUE).append(", ").append(
                    UndoKey.translateKeyForMatlab(recordKeys[i])).append(ARRAYVIEWFUNC_END).append(
                    ',');
        }
        command.append(ARRAYVIEWFUNC_START).append(RETRIEVE_AND_CLEAR_VALUE).append(", ").append(
                UndoKey.translateKeyForMatlab(recordKeys[recordKeys.length - 1])).append(
                ARRAYVIEWFUNC_END).append("});");

        WorkspaceMCRProvider.getMCRForUserActions().eval(command.toString(), completionObserver);
    }

    public static void assignVariable(WorkspaceVariable var, String rhs, CompletionObserver completionObserver){
        if(var.getWorkspaceID()==0){
            WorkspaceCommands.assignVariable(var.getVariableName(), rhs, completionObserver);
        } else {
            // An empty value is a no-op that still completes the observer.
            if(rhs == null || rhs.isEmpty()){
                WorkspaceMCRProvider.getMCRForUserActions().eval(";", completionObserver);
                return;
            }
            WorkspaceMCRProvider.getMCRForUserActions().feval(
                    "workspacefunc",
                    new Object[]{"assignVariable", var, rhs},
                    ArrayDialog.getErrorDialogCompletionObserver(completionObserver, true));
        } 
    }
    
    public static void assignVariable(String varName, String rhs, CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable()){
            return;
        }
        // If it is quoted, remove the quotations, and then quote it again
        String correctRHS = rhs;
        String trimmedRHS = correctRHS.trim();
        // A string that is only a pair of double quotes (length 2) is left as it is. Embedded
        // quotes are doubled only when none are already doubled, so an input that mixes single and
        // doubled quotes is passed through unchanged.
        if(trimmedRHS.startsWith("\"") && trimmedRHS.endsWith("\"") && trimmedRHS.length() > 2){
            trimmedRHS = trimmedRHS.substring(1, trimmedRHS.length() - 1);
            // Double any embedded quotes that are not already doubled
            if (trimmedRHS.contains("\"") && !trimmedRHS.contains("\"\"")){
                trimmedRHS = trimmedRHS.replace("\"", "\"\"");
            }
            // The arrow characters are replaced through StringClassUtils before the string is
            // requoted.
            if (trimmedRHS.contains(Character.toString('\u21b5')) || trimmedRHS.contains(Character.toString('\u2192'))){
                trimmedRHS = StringClassUtils.getRHSWithReplacedCharacters(trimmedRHS);
            }
            correctRHS = '"' + trimmedRHS + '"';
        }
        String query = ";";
        // An empty right-hand side evaluates ";", so the observer still completes and nothing is
        // assigned.
        if(correctRHS != null && !correctRHS.isEmpty()){
            query = varName + " = " + correctRHS + ';';
        }
        WorkspaceMCRProvider.getMCRForUserActions().eval(query, completionObserver);
    }

    public static void reassignVariableValueIntoKey(String varName, String rhs, UndoKey newRecordKey,
            CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        if(rhs == null || rhs.isEmpty()){
            WorkspaceMCRProvider.getMCRForUserActions().eval(";", completionObserver);
            return;
        }

        // The current value is stored under the key before the assignment, so the old value can be
        // retrieved for undo. Empty input evaluates ";" so the observer still completes.
        String query = new StringBuilder().append(ARRAYVIEWFUNC_START).append(STORE_VALUE).append(
                ", ").append(UndoKey.translateKeyForMatlab(newRecordKey)).append(", ").append(
                varName).append(ARRAYVIEWFUNC_END).append(varName).append(" = ").append(rhs)
                .append(';').toString();
        WorkspaceMCRProvider.getMCRForUserActions().eval(query, completionObserver);
    }

    public static void reassignVariableValueIntoKeyFromKey(String varName, UndoKey oldUndoKey,
            UndoKey newUndoKey, CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;

        // The current value is stored under the new key first. Then the variable is replaced by
        // the value retrieved and cleared from the old key. Swapping these steps would store the
        // value just restored.
        final String query = new StringBuilder().append(ARRAYVIEWFUNC_START).append(STORE_VALUE)
                .append(", ").append(UndoKey.translateKeyForMatlab(newUndoKey)).append(", ").append(
                        varName).append(ARRAYVIEWFUNC_END).append(varName).append(" = ").append(
                        ARRAYVIEWFUNC_START).append(RETRIEVE_AND_CLEAR_VALUE).append(", ").append(
                        UndoKey.translateKeyForMatlab(oldUndoKey)).append(ARRAYVIEWFUNC_END)
                .toString();
        WorkspaceMCRProvider.getMCRForUserActions().eval(query, completionObserver);
    }

    public static void createNewValueFromKey(String varName, UndoKey undoKey,
            CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;

        final String query = new StringBuilder().append(varName).append(" = ").append(
                ARRAYVIEWFUNC_START).append(RETRIEVE_AND_CLEAR_VALUE).append(", ").append(
                UndoKey.translateKeyForMatlab(undoKey)).append(ARRAYVIEWFUNC_END).toString();
        WorkspaceMCRProvider.getMCRForUserActions().eval(query, completionObserver);

    }

    public static void createNewFieldsFromKeys(String varName, String[] newFieldNames,
            UndoKey[] newRecordKey, CompletionObserver completionObserver)
    {
        if(!Matlab.isMatlabAvailable())
            return;
        if(newFieldNames.length != newRecordKey.length){
            throw new IllegalArgumentException("Number of fields (" + newFieldNames.length
                    + ") does not equal number of keys(" + newRecordKey.length + ").");
        }
        final StringBuilder query = new StringBuilder();
        // Each retrieval clears its key, so a key can be restored only once.
        for(int i = 0; i < newFieldNames.length; i++){
            query.append(varName).append('.').append(newFieldNames[i]).append(" = ").append(
                    ARRAYVIEWFUNC_START).append(RETRIEVE_AND_CLEAR_VALUE).append(", ").append(
                    UndoKey.translateKeyForMatlab(newRecordKey[i])).append(ARRAYVIEWFUNC_END);
        }
        WorkspaceMCRProvider.getMCRForUserActions()
                .eval(query.toString(), completionObserver);
    }

    public static boolean isValidVariableName(String name)
    {
        if(name != null && !name.isEmpty()){
            // check beginning character
            if(!Character.isLetter(name.charAt(0)))
                return false;

            for(int i = 1;i < name.length();i++){
                char c = name.charAt(i);
                if(!(Character.isLetterOrDigit(c) || c == '_'))
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * This is 131072. It is the status sent to listeners when a save is refused or cancelled, as
     * opposed to 0 on success.
     */
    private static final int sMatlabRuntimeErrorCode = 1 << 17;

    private static boolean isFileReadOnly(File f)
    {
        return (f.exists() && !f.canWrite());
    }

    /**
     * Asks how to handle a read-only target file.
     * @return 1 to choose another file, 2 to overwrite, 3 to cancel
     */
    private static int handleSaveReadOnly(final File file, final Frame f)
    {
        final boolean fileExists = file.exists();
        final Object[] arguments = { file.getAbsolutePath() };
        final String message;
        if(fileExists)
            message = MessageFormat.format(WorkspaceResources.getResource("dialog.readonly.message"), arguments);
        else
            message = MessageFormat.format(WorkspaceResources.getResource("dialog.readonlydir.message"), arguments);

        final String title = WorkspaceResources.getResource("dialog.save.title");

        final int status;

        if(fileExists)
            status = showReadOnlyOverwrite(f, message, title);
        else
            status = MJOptionPane.showConfirmDialog(f, message, title, MJOptionPane.YES_NO_OPTION);

        // YES is the first option. That is "Save" for an existing file, and it means pick another
        // file (1). NO is "Overwrite". For an existing file it clears the read-only attribute and
        // returns 2. When the file does not exist, the prompt is about the directory, and NO
        // returns 3 just like cancel.
        if(status == MJOptionPane.YES_OPTION)
            return 1;
        else if(status == MJOptionPane.NO_OPTION){
            if(fileExists){
                final String absPath = file.getAbsolutePath();
                NativeJava.changeFileAttribute(absPath, "w");
                return 2;
            }
            return 3;
        }
        return 3;// cancel option
    }

    private static int showReadOnlyOverwrite(Component f, String message, String title)
    {
        // The order of these options gives the YES/NO/CANCEL results that handleSaveReadOnly
        // interprets. Reordering them changes what each return value means.
        final Object[] options = { "Save", "Overwrite", "Cancel" };
        final String saveOption = "Save";
        return MJOptionPane.showOptionDialog(f, message, title, MJOptionPane.YES_NO_CANCEL_OPTION, MJOptionPane.WARNING_MESSAGE,
                null, options, saveOption);
    }

    /**
     * Do the actual work of saving the Variable.
     */
    public static class SaveWorker extends MatlabWorker<Object>
    {
        private File fFile;
        private int fFileFilterIndex;
        private String fFileAction;
        private String fFileExtension;
        private boolean fIgnoreMATFileDeletionWarning;
        private String[] fVarsToSave;
        private Frame fParentFrame;
        private boolean fAppend;
        private MatlabListener fMatlabListener;
        private String fOptionalSaveVersion;

        public SaveWorker()
        {
        }

        SaveWorker(File file, int aFileFilterIndex, String fileAction,
                boolean ignoreMATFileDeletionWarning, String[] varsToSave, Frame aParentFrame,
                boolean aAppend, MatlabListener listener)
        {
            fFile = file;
            fFileFilterIndex = aFileFilterIndex;
            fFileAction = fileAction;
            fFileExtension = null;
            fIgnoreMATFileDeletionWarning = ignoreMATFileDeletionWarning;
            // The array is cloned so that later changes by the caller do not alter what this
            // worker saves.
            fVarsToSave = (varsToSave != null) ? varsToSave.clone() : null;
            fParentFrame = aParentFrame;
            fAppend = aAppend;
            fMatlabListener = listener;
        }

        /**
         * Sets option for version of save function. This will be appended to the MATLAB save
         * command if specified as (for example) '-v7.3'.
         */
        private void setOptionalSaveVersion(String optionalSaveVersion)
        {
            fOptionalSaveVersion = optionalSaveVersion;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.mathworks.jmi.MatlabWorker#runOnMatlabThread()
         */
        public Object runOnMatlabThread() throws Exception
        {
            String fileName = fFile.getName();
            String filePath = fFile.getAbsolutePath();
            int fileExtIndex = fileName.lastIndexOf('.');
            int fileNameLength = fileName.length();
            // An index greater than 0 is required, so a name like ".mat" counts as having no
            // extension. For "data.mat" the index is 4 and the extension is "mat". A name with no
            // dot gets the extension from the chooser filter: index 1 gives "mat", anything else
            // gives "m". The extension is appended to both the name and the path.
            if((fileExtIndex > 0) && (fileExtIndex < fileNameLength)){
                // File has this format - name.ext,
                // e.g., data.mat, script.m ext=mat,m
                fFileExtension = fileName.substring(fileExtIndex + 1, fileNameLength);
            }else{
                if(fFileFilterIndex == 1){
                    fFileExtension = "mat";
                }else{
                    assert (fFileFilterIndex == 2);
                    fFileExtension = "m";
                }
                fileName += ("." + fFileExtension);
                filePath += ("." + fFileExtension);

            }
            final StringBuffer varList = new StringBuffer("");
            if(fVarsToSave != null){
                // MAT-files take each name as its own quoted argument, for example ", 'a', 'b'".
                // Scripts take one cell array, for example ", {'a' 'b' }". With null fVarsToSave
                // the list stays empty and every variable is saved.
                if(fFileExtension.equalsIgnoreCase("mat")){
                    for(String varName : fVarsToSave){
                        varList.append(", '").append(varName).append('\'');
                    }
                }else if(fFileExtension.equalsIgnoreCase("m")){
                    varList.append(", {");
                    for(String varName : fVarsToSave){
                        varList.append('\'').append(varName).append('\'').append(' ');
                    }
                    varList.append("}");
                }
            }

            // The caller's last warning is saved, then cleared, so that any non-empty lastwarn
            // read after the save can only have come from the save command itself. The saved value
            // is restored before returning, so the user's warning state is left as it was.
            try{
                // Save any existing last warning.
                final Object[] lastwarn = (Object[]) Matlab.mtFeval("lastwarn", null, 2);

                // Set the last warn to empty string to detect if a new warning is set in the
                // command below.
                Matlab.mtFeval("lastwarn", new Object[] { "" }, 0);
                if(fFileExtension.equalsIgnoreCase("mat")){
                    Matlab.mtEval(getMATFileSaveCmd(varList));
                }else if(fFileExtension.equalsIgnoreCase("m")){
                    final StringBuffer optionsBuffer = new StringBuffer(" ");
                    if(fFileAction != null){
                        optionsBuffer.append(", ").append('\'').append("SaveMode").append('\'').append(
                                ", ").append('\'').append(fFileAction).append('\'');
                    }
                    // eval save to script command ; no output returned
                    Matlab.mtEval("matlab.io.saveVariablesToScript('"
                            + StringUtils.quoteSingleQuotes(filePath) + "'" + varList + optionsBuffer
                            + ");");
                }
                // Get any warning raised while executing save.
                final Object[] saveErrorInfo = (Object[]) Matlab.mtFeval("lastwarn", null, 2);

                // Restore the previous last warning.
                Matlab.mtFeval("lastwarn", lastwarn, 2);

                return saveErrorInfo;
            }catch(Exception e){
                // The exception is returned, not thrown, so that runOnAWTEventDispatchThread
                // always runs. It tells failure from success by checking instanceof Exception.
                return e;
            }
        }

        /**
         * Get the MATLAB save command string.
         * 
         * @param varList Variable list to save.
         * @return save command in string format.
         */
        public String getMATFileSaveCmd(final StringBuffer varList)
        {
            // '-append' is added only when the file already exists. Appending to a missing file
            // would have nothing to append to, so a plain save is issued instead.
            final StringBuilder saveCmdBuf = new StringBuilder("save("
                    + ((fAppend && fFile.exists()) ? "'-append', " : "") + "'"
                    + StringUtils.quoteSingleQuotes(fFile.getAbsolutePath()) + '\'' + varList);

            // This holds the already quoted option, for example '-v7.3'. It is inserted verbatim
            // after the variable list.
            if(fOptionalSaveVersion != null){
                saveCmdBuf.append(", ").append(fOptionalSaveVersion);
            }

            saveCmdBuf.append(");");

            return saveCmdBuf.toString();
        }

        public void runOnAWTEventDispatchThread(Object response)
        {
            // The wait cursor and status text are cleared first, so they never outlive the save on
            // any of the paths below.
            endWaitOperation(fParentFrame);
            // A failed save into a .m file, into a directory that cannot be written, or into a file
            // that is not read-only, is reported as an error. A failure on a read-only file goes
            // back through saveVariablesWithValidFile, passing this worker. Because the worker is non-null, no
            // new wait cursor is started and the same settings are reused. The read-only prompt
            // can then offer another file or an overwrite.
            if(response instanceof Exception){
                final boolean saveDotMFileNoReadOnly = (fFileExtension != null)
                        && fFileExtension.equalsIgnoreCase("m");
                final File parentFile = fFile.getParentFile();
                if(saveDotMFileNoReadOnly || !parentFile.canWrite() || !isFileReadOnly(fFile)){
                    final Exception e = (Exception) response;
                    final String msg = e.getLocalizedMessage();
                    showErrorDialog(msg);
                }else{
                    WorkspaceCommands.saveVariablesWithValidFile(fVarsToSave, fFile, 1, null, false,
                            fParentFrame, fAppend, this, null);
                }
            }else{
                final Object[] errorInfo = (Object[]) response;

                // A warning is acted on only when both a non-empty message and an identifier came
                // back. An empty lastwarn means the save raised no warning.
                if((errorInfo[0] instanceof String) && (((String) errorInfo[0]).length() > 0)
                        && (errorInfo.length >= 2)){
                    // If size of variable is too big for the MATFile.
                    if("MATLAB:save:sizeTooBigForMATFile".equals(errorInfo[1])
                            || "SubsetNotSupportedFileType".equals(errorInfo[1])){
                        final int saveOverWrite = MJOptionPane.showConfirmDialog(fParentFrame,
                                WorkspaceResources.getResource(this.getVarTooLargeMessage()),
                                WorkspaceResources.getResource("dialog.save.errorTitle", fFile
                                        .getName()), MJOptionPane.OK_CANCEL_OPTION);
                        if(saveOverWrite == MJOptionPane.OK_OPTION){
                            final File parentFile = fFile.getParentFile();
                            if(parentFile.canWrite()){
                                // Resave using -v7.3
                                final SaveWorker reSaveWorker = new SaveWorker(fFile,
                                        fFileFilterIndex, fFileAction, fIgnoreMATFileDeletionWarning,
                                        fVarsToSave, fParentFrame, fAppend, fMatlabListener);
                                reSaveWorker.setOptionalSaveVersion("'-v7.3'");
                                reSaveWorker.start();
                            }else{
                                final String msg = WorkspaceResources
                                        .getResource("dialog.save.dirReadOnly");
                                showErrorDialog(msg);
                            }
                            return;
                        }
                    }else if("MATLAB:savevars:SaveVarsMATFileCleanup".equals(errorInfo[1])
                            || fIgnoreMATFileDeletionWarning == true){
                        // VarsMat File is created for file extension set to '.m'.
                        // User has confirmed that the individual VarsMat Files can be deleted from
                        // disk.
                        // No need to display warning message.
                    }else{
                        // Display warning for the above case in non default mode.
                        showWarningDialog((String) errorInfo[0]);
                    }
                }

                // Variable is saved correctly notify users of this class.
                if(Matlab.isMatlabAvailable() && fFile != null){
                    MLFileUtils.resetFileType(fFile);
                }
                // The listener gets status 0 only on this success path. The cancel and refusal
                // paths elsewhere send sMatlabRuntimeErrorCode.
                if(fMatlabListener != null){
                    fMatlabListener.matlabEvent(new MatlabEvent(MatlabEvent.COMPLETION, 0, ""));
                }
            }
        }

        /**
         * A null list means all variables. It uses the singular message, the same as a list of
         * one.
         */
        private String getVarTooLargeMessage()
        {
            final String msg;
            if((fVarsToSave == null) || (fVarsToSave.length == 1))
                msg = "dialog.save.VariableTooLarge";
            else
                msg = "dialog.save.VariablesTooLarge";

            return msg;
        }

        private static void endWaitOperation(Frame call)
        {
            // The cursor must be cleared on the Swing event thread. Calls from other threads are
            // queued.
            if(SwingUtilities.isEventDispatchThread())
                endWaitOperationImpl(call);
            else
                SwingUtilities.invokeLater(new EndWaitOperator(call));
        }

        /**
         * Display Warning Dialog Box.
         * 
         * @param warningMsg Warning Message.
         */
        public void showWarningDialog(final String warningMsg)
        {
            MJOptionPane.showMessageDialog(fParentFrame, warningMsg, WorkspaceResources
                    .getResource("warn.Title"), MJOptionPane.WARNING_MESSAGE);
        }

        /**
         * Display Error Dialog Box.
         * 
         * @param errorMsg Error Message.
         */
        public void showErrorDialog(final String errorMsg)
        {
            MJOptionPane.showMessageDialog(fParentFrame, errorMsg, WorkspaceResources
                    .getResource("error.Title"), MJOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * This is the temporary variable name used by createAndOpenVariable. It is cleared at the end
     * of the same command.
     */
    private static final String UNLIKELY_VARIABLE_NAME = "qfkomq2o034u62yjqweriogeferhewt";

    private static void startWaitOperation(final Frame parentFrame, final File file)
    {
        if(parentFrame == null)
            return;// do nothing
        // This is the same threading rule as endWaitOperation. A null frame does nothing.
        if(SwingUtilities.isEventDispatchThread())
            startWaitOperationImpl(parentFrame, file);
        else
            SwingUtilities.invokeLater(new StartWaitOperator(parentFrame, file));
    }

    private static class StartWaitOperator implements Runnable
    {
        private Frame iCO;
        private File iFile;

        StartWaitOperator(Frame aCO, File aFile)
        {
            iCO = aCO;
            iFile = aFile;
        }

        public void run()
        {
            startWaitOperationImpl(iCO, iFile);
        }
    }

    private static void startWaitOperationImpl(final Frame frame, final File file){
        if(frame == null)
            return;// do nothing
        GlobalCursor.setWait(frame);
        if(frame instanceof DTFrame){
            String saveMsg = WorkspaceResources.getResource("status.saving", file.getAbsolutePath());
            ((DTFrame) frame).setStatusText(saveMsg);
        }
    }

    private static class EndWaitOperator implements Runnable
    {
        private Frame iCO;

        private EndWaitOperator(Frame aCO)
        {
            iCO = aCO;
        }

        public void run()
        {
            endWaitOperationImpl(iCO);
        }
    }

    private static void endWaitOperationImpl(Frame frame){
        if(frame == null)
            return;// do nothing
        GlobalCursor.clear(frame);
        if(frame instanceof DTFrame){
            ((DTFrame) frame).setStatusText(null);
        }
    }

    /**
     * Indicates whether the type is a supported numeric data type: double, single, half and the
     * signed and unsigned integer types (including types whose name starts with one of these).
     * Note that the types char and numeric categoricals are not numeric types.
     *
     * @param type The type to test.
     * @return true if the type is a numeric type, false otherwise.
     *
     * @throws NullPointerException if type is null.
     */
    public static boolean isBuiltinNumericType(final String type)
    {
        final String[] numTypes = {"double", "uint8", "uint16", "uint32", "uint64", "int8","int16", "int32", "int64", "single", "half" };
        for(String numType:numTypes)
        {
            // The prefix match also accepts decorated names such as "double (complex)". Any type
            // that starts with a listed name counts as numeric.
            if(type.equals(numType) || type.startsWith(numType))
                return true;
        }

        return false;
    }

    /**
     * Indicates whether the type is a supported built-in data type: a numeric, char or
     * timeseries type. This does _not_ include other MATLAB objects.
     *
     * @param type The type to test.
     * @return true if the type is a built-in type, false otherwise.
     *
     * @throws NullPointerException if type is null.
     */
    public static boolean isBuiltinType(final String type)
    {
        return WorkspaceCommands.isBuiltinNumericType(type)
                || WorkspaceCommands.isBuiltinCharType(type) || WorkspaceCommands.isTimeseriesType(type);
    }
    
    /**
     * Indicates whether the type is char.
     *
     * @param type The type to test.
     * @return true if the type is char, false otherwise.
     *
     * @throws NullPointerException if type is null.
     */
    public static boolean isBuiltinCharType(final String type)
    {
        // A trailing space is required, so "char" followed by a qualifier matches but a type like
        // "charX" does not.
        return type.equals("char") || type.startsWith("char ");
    }
    
    /**
     * Indicate whether the type is TimeSeries
     * 
     * @param type
     * @return 
     */
    public static boolean isTimeseriesType(final String type){
        return (type.equals("timeseries") || type.startsWith("timeseries "));
    }
    
    /**
     * Indicates whether the type is dataset.
     *
     * @param type The type to test.
     * @return true if the type is dataset, false otherwise.
     *
     * @throws NullPointerException if type is null.
     */
    public static boolean isDatasetType(final String type)
    {
        return type.equals("dataset") || type.startsWith("dataset ");
    }
    
    /**
     * Indicates whether the type is table
     *
     * @param type
     * @return
     */
    public static boolean isTableType(final String type)
    {
        return type.equals("table");
    }
    
    /**
     * Indicates whether the type is timetable
     *
     * @param type
     * @return
     */
    public static boolean isTimeTableType(final String type)
    {
        return type.equals("timetable");
    }
    
    /**
     * Indicates whether the type is matlab string
     *
     * @param type
     * @return
     */
    public static boolean isMatlabStringType(final String type)
    {
        return type.equals("string");
    }
    
    /**
     * Indicates whether the type is a categorical type.
     * 
     * @param type
     * @return 
     */
    public static boolean isCategoricalType(final String type){
        return (type.equals("nominal") || type.equals("ordinal") || type.equals("categorical"));
    }
    
    // Maps a workspace event code to its name
    static String getEventNameFromCode(int code)
    {
        final String event;
        switch(code){
        case 536870912:
            event = ("WS_CLEAR");
            break;
        case 268435456:
            event = ("WS_DELETE");
            break;
        case 1073741824:
            event = ("WS_ADD");
            break;
        case -2147483648:
            event = ("WS_SCOPE");
            break;
        case 134217728:
            event = ("WS_ARRAY_CHANGE");
            break;
        case 1:
            event = ("WS_ARRAY_ALL");
            break;
        default:
            event = ("UNKNOWN");
        }
        return event;
    }

    private final static class ActionLogProcessor implements CompletionObserver,
            MatlabListener {
        private CompletionObserver iCO;
        private MatlabListener iListener;
        private String iLocation;
        private Object iSpecifics;

        ActionLogProcessor(CompletionObserver aCO, String aLoc, Object aSpecifics){
            iCO = aCO;
            iLocation = aLoc;
            iSpecifics = aSpecifics;
        }

        ActionLogProcessor(MatlabListener aListener, String aLoc, Object aSpecifics){
            iListener = aListener;
            iLocation = aLoc;
            iSpecifics = aSpecifics;
        }

        static void log(Object aError, String aLoc, Object aSpecifics){
            final String msg = (aError == null) ? "Unknown" : aError.toString();
            WorkspaceLog.println("WorkspaceCommands failed: " + aLoc + " :args: "
                    + aSpecifics.toString() + " :error:" + msg);
        }

        /**
         * Failures are logged only when workspace logging is on. The wrapped observer is always
         * called.
         */
        public void completed(int id, Object result){
            if(WorkspaceLog.isEnabled())
                if(Matlab.getExecutionStatus(id) != 0)
                    log(result, iLocation, iSpecifics);
            if(iCO != null)
                iCO.completed(id, result);
        }

        public void matlabEvent(MatlabEvent aEvent){
            final int status = aEvent.getStatus();
            final Object result = aEvent.getResult();
            if(WorkspaceLog.isEnabled())
                if(Matlab.getExecutionStatus(status) != 0){
                    final String msg = (result == null) ? "Unknown" : result.toString();
                    WorkspaceLog.println("WorkspaceCommands failed: " + iLocation + " :args: "
                            + iSpecifics.toString() + " :error:" + msg);
                }
            if(iListener != null)
                iListener.matlabEvent(aEvent);
        }
    }
    
    /**
     * For an identifier, extract the variable name
     * @param identifier
     * @return name of the corresponding variable
     */
    public static String getContainingVariable(String identifier){
        if(identifier == null)
            return null;

        final int firstDotIndex = identifier.indexOf('.');
        final int firstParenIndex = identifier.indexOf('(');
        final int firstBracketIndex = identifier.indexOf('{');

        final int endOfString = identifier.length();

        // The cut is at whichever of '(', '.' or '{' comes first. A missing character counts as
        // the string length. For example, "a.b(2)" gives "a" and "x" gives "x".
        final int firstChar = Math.min(
                Math.min(firstParenIndex != -1 ? firstParenIndex : endOfString,
                        firstDotIndex != -1 ? firstDotIndex : endOfString),
                        firstBracketIndex != -1 ? firstBracketIndex : endOfString);

        return identifier.substring(0, firstChar);
    }
    
    /**
     * For an identifier, extract the immediate parent
     * identifier. If the identifier has no parent, null is returned.
     * @param identifier
     * @return identifier or null
     */
    static public String getImmediateParentIdentifier(final String identifier){
        String parentIdentifier = null;
        
        if(identifier == null)
            return parentIdentifier;
        
        // Only '.' and '{' split an identifier. A trailing "(...)" on the parent is removed. For
        // example, "s(2).a" gives "s(2)", which becomes "s", and "c{1}" gives "c". "a(3)" has no
        // parent and returns null.
        final int splitIndex = Math.max(identifier.lastIndexOf('.'), identifier.lastIndexOf('{'));
        if(splitIndex != -1){
            parentIdentifier = identifier.substring(0, splitIndex);
            // need to trim of the ending (
            // this only should happen when dealing with non-scalar structures
            if(parentIdentifier.endsWith(")"))
                parentIdentifier = parentIdentifier.substring(0, parentIdentifier.lastIndexOf('('));
        }
        return parentIdentifier;
    }
    
    /**
     * For an identifier, extract the top-most parent (e.g. A.b.c -> A)
     * @param identifier
     * @return parent identifier
     */
    static public String getParentIdentifier(final String identifier){
        String nextId = identifier;
        String parentId = null;
        // This walks up through getImmediateParentIdentifier until there is no parent. "A.b.c"
        // goes to "A.b" and then to "A". A name with no parent is returned unchanged.
        while(parentId == null){
            String immediateParent = getImmediateParentIdentifier(nextId);
            if (immediateParent == null)
                parentId = nextId;
            else
                nextId = immediateParent;
        }
        return parentId;
    }
    
    static public List<String> getParentIdentifierHierarchy(final String identifier){
        List<String> hierarchy = new ArrayList<String>();
        String nextId = identifier;
        // The list runs from the identifier itself up to the top-level variable. For example,
        // "A.b.c" gives ["A.b.c", "A.b", "A"].
        while (nextId != null){
           hierarchy.add(nextId);
           nextId = getImmediateParentIdentifier(nextId);
        }
        return hierarchy;
    }
    
    /**
     * given a List of Variable names indicative of a parent hierarchy, check if any of them is read-only in the workspace
     * @param hierarchy List of Variable names ordered from youngest to oldest eg. a top level structure and children of that structure
     * @param matlabListener
     */
    public static void isParentIdentifierHierarchyReadOnly(List<String> hierarchy, final MatlabListener matlabListener){
        if(!Matlab.isMatlabAvailable())
            return;

        final StringBuilder checkROcommand = new StringBuilder("workspacefunc('areAnyVariablesReadOnly', ");
    
        // put the base variables that we are checking into a more readable form 
        StringBuilder baseVarString = new StringBuilder("{");
        StringBuilder baseVarLabel = new StringBuilder("{");
        // The entries go once as unquoted expressions (the values) and once as quoted strings
        // (labels for the same entries). Both cell arrays keep the hierarchy order.
        for (int i = 0; i < hierarchy.size(); i++){
            baseVarString.append(hierarchy.get(i));
            baseVarLabel.append('\'').append(hierarchy.get(i)).append('\'');
            if (i < hierarchy.size() - 1)
            {
                baseVarString.append(',');
                baseVarLabel.append(',');
            }
        }
        baseVarString.append('}');
        baseVarLabel.append('}');
        
        checkROcommand.append(baseVarString).append(", ").append(baseVarLabel).append(");");
        
        // if base var doesn't exist return false (e.g. undefined could occur)
        String cmd = "builtin('exist','" + hierarchy.get(hierarchy.size() - 1) + "', 'var') && " + checkROcommand;
        
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh()
        .feval("eval", new String[] { cmd }, 1, matlabListener);

    }
    
    /**
     * Given the IDs of the variable and its parent(s), check whether all variables in the 
     * hierarchy being written on is allowed, including the check on the variable ID.
     * 
     * @param fileVarRef variable information
     * @param hierarchy
     * @param matlabListener
     */
    public static void isParentIdentifierHierarchyReadOnly(WorkspaceVariable fileVarRef, List<String> hierarchy, final MatlabListener matlabListener){
        if(!Matlab.isMatlabAvailable())
            return;
     
        final String [] baseVarList = hierarchy.toArray(new String[hierarchy.size()]);
        WorkspaceMCRProvider.getMCRForWorkspaceRefresh()
        .feval("workspacefunc", new Object[] { "readonly", fileVarRef.getWorkspaceID(), fileVarRef.getVariableName() , baseVarList }, 1, matlabListener);
    }
    
    /**
     * Create a temporary import file from a string.
     * @param text
     * @return MATLAB file path for storing the data as text
     * @throws IOException
     */
    public static File createImportFileFromClipboardData(final String text)
            throws IOException
    {
        // The file is created fresh, overwritten, closed, and removed when the JVM exits.
        final File tmpFile = File.createTempFile("MatlabImportTool_paste_", "tmp.txt");
        final BufferedWriter otw = new BufferedWriter(
               new FileWriter(tmpFile, false));
        otw.write(text);
        otw.close();
        tmpFile.deleteOnExit();
        return tmpFile;
    }
}
