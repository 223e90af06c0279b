/*
 * Lists, streams, validates, loads and saves MATLAB variables for the file explorer. Variable
 * lists come from the MATLAB function projdumpmat, called and waited on through MatlabUtils.
 * Streaming reads use the nativemat library through an open/next/close handle cycle and pass each
 * variable to an AsyncReceiver. Saves go through WorkspaceCommands with a Refresher listener,
 * which reports the changed file and can be awaited. The overwrite checks compare existing and
 * incoming names and show an optional confirmation dialog tied to the preference keys that
 * getDialogItems also exposes.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MatlabThreadContext;
import com.mathworks.mlwidgets.explorer.util.MatlabUtils;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.datatransfer.MATFileVariableReference;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

public final class MATFileUtils {
    static {
        // Runs once at class load, so the flag below is set before any method can check it; a
        // missing library leaves the class usable but makes read deliver nothing.
        try {
            System.loadLibrary("nativemat");
            sNativeLibUnavailable = false;
        } catch (UnsatisfiedLinkError e) {
            sNativeLibUnavailable = true;
        }
    }

    private MATFileUtils() {
    }

    /**
     * Makes a blocking MATLAB call that uses the absolute path, so relative files resolve against
     * the JVM working directory.
     */
    public static List<Variable> getVariables(final File file) {
        return dump(file.getAbsolutePath());
    }

    /**
     * Passes the literal "global" in place of a file path, so both callers share the same result
     * parsing in dump.
     */
    public static List<Variable> getWorkspaceVariables() {
        return dump("global");
    }

    /**
     * Expects projdumpmat to return a two-element Object[] whose second element is an Object[] of
     * per-variable Object[] rows. Any other shape gives an empty list, and rows that are not
     * Object[] are skipped. Row {"a", s1, s2} becomes new Variable("a", s2, s1): the third and
     * second cells are passed in that swapped order.
     */
    @SuppressWarnings({"unchecked"})
    private static List<Variable> dump(final String matfileOrGlobal) {
        final List<Variable> variables = new Vector<Variable>();
        final Object dumpobj = MatlabUtils.fevalAndWait("projdumpmat", RETURN_ONE_VALUE, matfileOrGlobal);
        if (dumpobj instanceof Object[]) {
            final Object[] dumpInfo = (Object[]) dumpobj;
            if (dumpInfo.length == 2 && dumpInfo[1] instanceof Object[]) {
                final Object[] varlist = (Object[]) dumpInfo[1];
                for (final Object value : varlist) {
                    if (value instanceof Object[]) {
                        final Object[] varinfo = (Object[]) value;
                        variables.add(new Variable(varinfo[0].toString(), varinfo[2].toString(), varinfo[1].toString()));
                    }
                }
            }
        }
        return variables;
    }

    /**
     * Keeps list order, so names[i] matches variables.get(i); an empty list gives an empty array.
     */
    public static String[] getNames(final List<Variable> variables) {
        final String[] names = new String[variables.size()];

        for (int i = 0; i < names.length; i++) {
            names[i] = variables.get(i).getName();
        }
        return names;
    }

    public static String[] getReferenceVariableNames(final List<MATFileVariableReference> variables) {
        final String[] names = new String[variables.size()];

        for (int i = 0; i < names.length; i++) {
            names[i] = variables.get(i).getVariableName();
        }
        return names;
    }

    public static String[] getVariableNames(final List<SimpleVariableDefinition> variables) {
        final String[] names = new String[variables.size()];

        for (int i = 0; i < names.length; i++) {
            names[i] = variables.get(i).getVariable();
        }
        return names;
    }

    /**
     * Calls receiver.finished exactly once on every path: when the library is missing (the early
     * return still runs finally), when the file cannot be opened, when reading ends, and after any
     * Throwable.
     */
    @SuppressWarnings("unchecked")
    public static void read(final File file,
                            final AsyncReceiver<Variable> receiver) {
        long handle = 0L;
        try {
            // Normalizes the path before the library check, so a failure here is also caught below
            // and still ends in finished.
            final String normalizedMatFileName = NativeCfb.getNormalizedWindowsPath(file);
            if (sNativeLibUnavailable) {
                return;
            }
            // A zero handle means the open failed; nothing is received and close is skipped.
            handle = nativeOpen(normalizedMatFileName);
            if (handle != 0L) {
                Variable var;
                // Reading stops when nativeGetNext returns null or when receive returns false,
                // which lets the receiver cancel early.
                while ((var = nativeGetNext(handle, new StringFunctionInvoker() {
                    // Native code calls back through this to have MATLAB format a value. It calls
                    // MATLAB directly when already on the MATLAB thread and otherwise waits on a
                    // MatlabThreadContext call.
                    public String invoke(final Object parameter) {
                        Object retval = "";
                        try {
                            Object[] feval_parms = new Object[]{"num2complex", parameter};
                            retval = NativeMatlab.nativeIsMatlabThread() ? Matlab.mtFeval("workspacefunc", feval_parms, 1) :
                                    new MatlabThreadContext().fevalAndWait("workspacefunc", feval_parms, 1);
                        } catch (Exception ex) {
                            // fall back to an empty string
                        }
                        // A failed call or a null result both give "", so the native reader always
                        // gets a string back.
                        return retval == null ? "" : retval.toString();
                    }
                })) != null) {
                    if (!receiver.receive(var)) {
                        break;
                    }
                }
            }
        } catch (Throwable err) {
            // Errors, including MATAPIReadException from nativeGetNext, are printed and not
            // rethrown, so callers see only the shortened sequence and finished.
            err.printStackTrace();
        } finally {
            if (handle != 0) {
                nativeClose(handle);
            }
            receiver.finished();
        }
    }

    /**
     * Returns normally when the file is valid and otherwise throws MATAPIReadException from the
     * native check; IOException comes from obtaining the MATLAB-accessible entry.
     */
    public static void validate(FileSystemEntry entry) throws IOException, MATAPIReadException {
        entry = MLFileSystemUtils.getMatlabAccessibleEntry(entry);
        nativeIsMATFileValid(NativeCfb.getNormalizedWindowsPath
            (new File(entry.getLocation().toString())));
    }

    private static native long nativeOpen(String filename);

    private static native void nativeIsMATFileValid(String filename) throws MATAPIReadException;

    private static native long nativeClose(long handle);

    private static native Variable nativeGetNext(long handle, StringFunctionInvoker invoker) throws MATAPIReadException;

    /**
     * Callback handed to nativeGetNext so native reading can ask MATLAB to turn a value into text.
     */
    private interface StringFunctionInvoker {
        String invoke(Object parameter);
    }

    public static void load(final File file) {
        WorkspaceCommands.importDataMat(file);
    }

    public static void load(final File file, final String[] variableNames) {
        WorkspaceCommands.importDataMat(file, variableNames);
    }

    /**
     * Non-blocking save with null variable names.
     */
    public static void save(final Component component,
                            final File file) {
        save(component, file, null, false);
    }

    public static void save(final Component component,
                            final File file,
                            final String[] variableNames,
                            final boolean blocking) {
        // Creates a fresh Refresher for each save, because its latch counts down only once.
        final Refresher refresher = new Refresher(file);
        WorkspaceCommands.saveVariables(variableNames, file, (Frame) SwingUtilities.windowForComponent(component), true, refresher);
        if (blocking) {
            try {
                // Waits until MATLAB reports the save finished. An interrupt ends the wait early
                // and the method returns as normal.
                refresher.await();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Reads the destination file's variable names with a blocking MATLAB call, then checks them
     * against the names about to be written.
     */
    public static boolean confirmOverwriteFileIfNecessary(final Component component, final List<SimpleVariableDefinition> variableNames, final File realFile) {
        return confirmIfNecessary(component, MATFileUtils.getVariableNames(variableNames), getNames(getVariables(realFile)), realFile, CONFIRM_PROMPT, CONFIRM_TITLE, ExplorerPrefs.CONFIRM_MAT_REPLACE.getKey());
    }

    public static boolean confirmOverwriteWorkspaceIfNecessary(final Component component, final MATFileVariableReference[] references) {
        // Returns true with no dialog for an empty array. Otherwise the workspace names are the
        // existing set, and the first reference's file names the prompt.
        return references.length == 0 || confirmIfNecessary(component, getNames(getWorkspaceVariables()), getReferenceVariableNames(Arrays.asList(references)), references[0].getFile(), WS_CONFIRM_PROMPT, CONFIRM_TITLE, ExplorerPrefs.CONFIRM_MAT_WORKSPACE_REPLACE.getKey());
    }

    /**
     * Returns true when no name overlaps. Otherwise it shows one dialog at the first collision and
     * returns whether the dialog result is 0. For example, existing {a,b} and writing {c,b}
     * collide on b, so one prompt shows the destination file name. Duplicate existing names
     * collapse in the set.
     */
    private static boolean confirmIfNecessary(final Component component,
                                              final String[] existingNames,
                                              final String[] variablesToWrite,
                                              final File destination,
                                              final String prompt,
                                              final String title,
                                              final String showAgainPreference) {
        final Set<String> nameSet = new HashSet<String>();
        nameSet.addAll(Arrays.asList(existingNames));

        for (final String nameToWrite : variablesToWrite) {
            if (nameSet.contains(nameToWrite)) {
                final String message = MessageFormat.format(ExplorerResources.getString(prompt), destination.getName());
                return Dialogs.showOptionalConfirmDialog(component,
                                                         message,
                                                         ExplorerResources.getString(title),
                                                         2,
                                                         2,
                                                         showAgainPreference,
                                                         0,
                                                         true) == 0;
            }
        }
        return true;
    }

    /**
     * Counts the latch down on every event, even when execution status is nonzero, so a blocking
     * save never waits forever. The file-system notifier is told of the change only when the
     * status is 0.
     */
    public static class Refresher implements MatlabListener {
        private final File fFile;
        private final CountDownLatch fLatch;

        public Refresher(final File file) {
            fFile = file;
            fLatch = new CountDownLatch(1);
        }

        public void matlabEvent(final MatlabEvent event) {
            if (Matlab.getExecutionStatus(event.getStatus()) == 0) {
                FileSystemUtils.getFileSystemNotifier().changed(fFile);
            }
            fLatch.countDown();
        }

        /**
         * Blocks until the first matlabEvent; later events leave the latch at zero.
         */
        void await() throws InterruptedException {
            fLatch.await();
        }
    }

    /**
     * Uses the same preference keys as the two confirm methods, so the preferences panel toggles
     * those same dialogs.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        return new ConfirmationDialogPrefsPanel.DialogItem[]{
                new ConfirmationDialogPrefsPanel.DialogItem(ExplorerResources.getString("matconfirm.desc"),
                                                            ExplorerPrefs.CONFIRM_MAT_REPLACE.getKey(),
                                                            ExplorerResources.getString("title"),
                                                            true),
                new ConfirmationDialogPrefsPanel.DialogItem(ExplorerResources.getString("matconfirm.ws.desc"),
                                                            ExplorerPrefs.CONFIRM_MAT_WORKSPACE_REPLACE.getKey(),
                                                            ExplorerResources.getString("title"),
                                                            true),
        };
    }

    private static final String WS_CONFIRM_PROMPT = "matwsconfirm.prompt";
    private static final String CONFIRM_PROMPT = "matconfirm.prompt";
    private static final String CONFIRM_TITLE = "matconfirm.title";
    /**
     * Number of outputs requested from projdumpmat.
     */
    private static final int RETURN_ONE_VALUE = 1;
    /**
     * Written only by the static initializer and checked by read.
     */
    private static boolean sNativeLibUnavailable;
}
