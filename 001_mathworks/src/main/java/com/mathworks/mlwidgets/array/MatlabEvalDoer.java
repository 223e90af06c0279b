package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.array.WorkspaceUndoManager.UndoKey;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;

import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;

import org.jetbrains.annotations.Nullable;

public class MatlabEvalDoer implements InvertableRunnable {
    private final String         iVarName;  // can be null
    private String         iCode;
    private final UndoKey  iKey;
    private final WorkspaceUndoManager iUndoManager;
    private boolean iViaMatlab = false;
    private boolean iViaCommandLine = true;
    
    /**
     * The last output is kept for an error or warning message, so at least 2 outputs are needed
     * for evalDoerInMatlabFromCodeGenMethod to return any results.
     */
    private int iNumOutputArgs = 2; /* number of outputs requested from eval;
                                     * the last one holds a possible error message String
                                     */
    
    private Runnable fRunnable = null;
    
    // Time at which the last operation finished processing
    static private long sLastOperationTime = 0;

    public MatlabEvalDoer(String iVarName, String iCode, boolean viaMatlab, boolean viaCommandLine, WorkspaceUndoManager undoManager,
                          UndoKey key) {
        this(iVarName, iCode, viaMatlab, viaCommandLine, undoManager, key, 2);
    }

    /**
     * @param numOutputArgs number of outputs to request from eval
     */
    public MatlabEvalDoer(String varName, String code, boolean viaMatlab, boolean viaCommandLine, WorkspaceUndoManager undoManager, UndoKey key, int numOutputArgs) {
        iVarName = varName;
        iCode = code;
        iKey = key;
        iUndoManager = undoManager;
        iViaMatlab = viaMatlab;
        iViaCommandLine = viaCommandLine;
        iNumOutputArgs = numOutputArgs;
    }

    @Override
    public void run() {
        if (iUndoManager != null) {
            // Bank the next undoable edit
            iUndoManager.receiveNextUndoableEdit();
        }
        MatlabWorker<Object[]> worker = createWorker();
        worker.start();
    }
    
    /**
     * Evaluates the code on the MATLAB thread and fires the workspace event afterwards.
     */
    private class MatlabEvalWorker extends MatlabWorker<Object[]> {
        @Override
        public Object[] runOnMatlabThread() {
            try {
                if (iViaMatlab) {
                    return evalDoerInMatlabFromCodeGenMethod(iCode, iKey, iVarName, iNumOutputArgs);
                } else {
                    evalDoerInMatlab(iViaCommandLine, iCode, iKey, iVarName, iNumOutputArgs);
                    return null;
                }
            } catch (Exception me) {
                // The eval failed, so the pending undo slot is cancelled to keep a half-done edit
                // off the undo stack.
                if (iUndoManager != null) {
                    // Operation did not go through, so fire no undoable edits.
                    iUndoManager.doNotReceiveUndoableEdits();
                }
                if ("DebugQuitException".equals(me.getMessage())) {
                    ArrayDialog.showErrorDialog(ArrayUtils.getResource("status.EvalErr"));
                } else {
                    ArrayDialog.showErrorDialog(me.getMessage());
                }
                // Refresh the clients manually so they stay in sync with MATLAB after the error.
                ValueUpdateRegistry.refreshClients();
                return null;
            }
        }

        @Override
        public void runOnAWTEventDispatchThread(final Object[] resultArray) {
            if (resultArray == null) {
                fireWorkspaceEvent();
                return;
            }
            
            // A string first result is run as a visible command, then each non-empty later string
            // is evaluated with no output. Every later element is cast to String, so a non-string
            // there throws.
            if ((resultArray.length >= 1) &&
                (resultArray[0] != null) &&
                (resultArray[0] instanceof String)) {
                // The first element is a command to execute; the remaining elements are further code to evaluate.
                String command = (String) resultArray[0];
                if (!command.isEmpty()) {
                    MLExecuteServices.executeCommand(command);
                    
                    if (resultArray.length > 1) {
                        for (int index = 1; index < resultArray.length; index++) {
                            String resultString = (String) resultArray[index];
                            if (!resultString.isEmpty()) {
                                WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(resultString);
                            }
                        }
                    }
                }
            }
            fireWorkspaceEvent();
        }
        
        /**
         * The end-of-run callback and the refresh are both queued, so they run after the current
         * event and once MATLAB is idle.
         */
        private void fireWorkspaceEvent() {
            if(fRunnable != null){
                SwingUtilities.invokeLater(fRunnable);
            }
            if (Matlab.isMatlabAvailable()) {
                Matlab.whenMatlabIdle(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ValueUpdateRegistry.refreshClients();
    
                            // The undo entry is only recorded after the refresh; if either fails,
                            // the pending undo slot is cancelled instead.
                            UndoableEditFromRunnables undoableEdit = new UndoableEditFromRunnables(getInverse());
                            UndoableEditEvent evt = new UndoableEditEvent(this, undoableEdit);
    
                            if (iUndoManager != null) {
                                iUndoManager.undoableEditHappened(evt);
                            }
                        } catch (Exception e) {
                            if (iUndoManager != null) {
                                iUndoManager.doNotReceiveUndoableEdits();
                            }
                        }
    
                        sLastOperationTime = System.currentTimeMillis();
                    }
                });
            }
        }
    }

    private MatlabWorker<Object[]> createWorker() {
        return new MatlabEvalWorker();
    }

    @Override
    public InvertableRunnable getInverse() {
        MatlabEvalUndoer undoer = new MatlabEvalUndoer(iVarName, iCode, iViaMatlab, iViaCommandLine, iUndoManager, iKey);
        undoer.iNumOutputArgs = iNumOutputArgs;
        return undoer;
    }

    /**
     * Performs MATLAB work for {@link MatlabEvalDoer} or related classes.
     * <p>
     * To be used on the MATLAB thread.
     * 
     * Stores the variable's value for undo, then either executes the code as a
     * command (when viaCommandLine is set and code generation is enabled) or
     * evaluates it directly.
     * 
     * @param varName can be null
     * @throws Exception
     */
    public static void evalDoerInMatlab(boolean viaCommandLine, String code, @Nullable UndoKey key, String varName, int numOutputArgs) throws Exception {
        if (key != null && varName != null) {
            // The storage eval runs before the code, so the stored value is the one from before
            // the change.
            Matlab.mtEvalNoBreakpoints(UndoKey.getStorageString(key, varName), 1);
        }
        // With code generation on, the code goes through the command line so it appears to the
        // user; if MATLAB is unavailable nothing runs, although the value has already been stored.
        if ((viaCommandLine) && ArrayUtils.isCodeGenEnabled()) {
            if (Matlab.isMatlabAvailable()) {
                MLExecuteServices.executeCommand(code);
            }
        } else {
            Matlab.mtFevalNoBreakpoints("eval", new Object[] {code}, 0);
        }
    }
    
    /**
     * Stores the variable's value for undo and evaluates the code, requesting
     * numOutputArgs outputs. A non-empty last output is shown as a warning.
     * If code generation is disabled and the first remaining output is a string,
     * each non-empty string output is evaluated and null is returned; otherwise
     * the remaining outputs are returned.
     * 
     * @param varName can be null
     * @throws Exception
     */
    public static Object[] evalDoerInMatlabFromCodeGenMethod(String code, @Nullable UndoKey key, String varName, int numOutputArgs) throws Exception {
        if (key != null && varName != null) {
            Matlab.mtEvalNoBreakpoints(UndoKey.getStorageString(key, varName), 1);
        }
        Object result = Matlab.mtFevalNoBreakpoints("eval", new Object[] {code}, numOutputArgs);
        if (result instanceof Object[]) {
            
            final Object[] resultArray = (Object[]) result;
            
            // Drops the final message output. If MATLAB returned fewer values, copyOf pads with
            // nulls.
            final Object[] updatedResultArray = Arrays.copyOf(resultArray, numOutputArgs-1);
                                                
            // A non-empty message in the last output is shown as a warning on the event thread;
            // the operation is still treated as a success.
            if (resultArray.length >= numOutputArgs && resultArray[numOutputArgs-1] != null && resultArray[numOutputArgs-1] instanceof String
                && ((String)resultArray[numOutputArgs-1]).length() > 0) {
                
                MJUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        MJOptionPane.showMessageDialog(null, resultArray[numOutputArgs-1], ArrayUtils.getResource("alert.Title"),
                            JOptionPane.WARNING_MESSAGE);
                    }
                });
            }
            
            // With code generation off, the string outputs are evaluated here on the MATLAB thread
            // instead of being sent back as a command.
            if (!ArrayUtils.isCodeGenEnabled() &&
                (updatedResultArray.length >= 1) &&
                (updatedResultArray[0] != null) &&
                (updatedResultArray[0] instanceof String)) {
                // Evaluate each non-empty string output

                for (int index = 0; index < updatedResultArray.length; index++) {
                    if (updatedResultArray[index] != null && updatedResultArray[index] instanceof String && !((String) updatedResultArray[index]).isEmpty()) {
                        Matlab.mtFevalNoBreakpoints("eval", new Object[] {updatedResultArray[index]}, 0);
                    }
                }
                return null;
            } else {
                return updatedResultArray;
            }
        }
        
        // Otherwise, return nothing.
        return null;
    }
    
    /**
     * Undoes what the eval doer did by restoring the stored value of the variable.
     */
    private static class MatlabEvalUndoer implements InvertableRunnable {
        private final String iVarName;
        private final String iCode;
        private final UndoKey  iKey;
        private final WorkspaceUndoManager iUndoManager;
        private boolean iViaMatlab = false; 
        private boolean iViaCommandLine = true;
        private int iNumOutputArgs = 2;
        
        MatlabEvalUndoer(String varName, String code, boolean viaMatlab, boolean viaCommandLine, WorkspaceUndoManager undoManager, UndoKey key) {
            iVarName = varName;
            iCode = code;
            iKey = key;
            iUndoManager = undoManager;
            iViaMatlab = viaMatlab;
            iViaCommandLine = viaCommandLine;
        }

        @Override
        public void run() {
            if (iUndoManager != null) {
                // Bank the next undoable edit
                iUndoManager.receiveNextUndoableEdit();
            }
            WorkspaceMCRProvider.getMCRForUserActions().eval(UndoKey.getRetrieveAndClearValueString(iKey, iVarName),
                                        new UndoerCompletionObserver(iUndoManager));
        }

        @Override
        public InvertableRunnable getInverse() {
            return new MatlabEvalDoer(iVarName, iCode, iViaMatlab, iViaCommandLine, iUndoManager, iKey, iNumOutputArgs);
        }
    }

    public void setRunnableToExecuteAtEnd(Runnable aRunnable){
        fRunnable = aRunnable;
    }
}
