/*
 * Reports the App Designer app files (".mlapp") on the debugger call stack to MATLAB whenever the
 * stack changes. addDebugAdapter registers a listener that scans each stack snapshot. The scan
 * records the file and line of the current frame when that frame is an app, and collects the
 * distinct app files in stack order. The listener then calls sendDebugInfoToMatlab only when an
 * app frame is current or the set of apps differs from the last report. That last reported list is
 * the listener's only state.
 */
package com.mathworks.mde.appdesigner;

import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.util.PlatformInfo;

import java.io.Writer;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.output.NullWriter;

public class AppDesignerDebugServices {

    public static void addDebugAdapter() {
        StackInfoRegistry.addListener(new StackInfoRegistry.StackInfoChange() {
            // Holds the app list last sent to MATLAB, so a stack whose apps are unchanged and
            // whose current frame is not an app is not reported again; it starts empty.
            private ArrayList<String> fPreviousMlappsInStack = new ArrayList<>();
            @Override
            public void stackChanged(MatlabDebugServices.StackInfo stackInfo) {
                String fileBeingExecuted = "";
                int lineBeingExecuted = 0;
                ArrayList<String> mlappsInStack = new ArrayList<>();
                if (stackInfo != null) {
                    String[] fullFilenames = stackInfo.getFullFilenames();
                    int currentEntryIndex = stackInfo.getCurrentEntryIndex();

                    for (int i = 0; i < fullFilenames.length; i++) {
                        String filename = fullFilenames[i];
                        if (isMlappFile(filename)) {
                            if (i == currentEntryIndex) {
                                fileBeingExecuted = filename;
                                lineBeingExecuted = stackInfo.getLineNumbers()[i];
                            }
                            // Keeps first-seen order and lists an app once even when several
                            // frames belong to it.
                            if (!mlappsInStack.contains(filename)) {
                                mlappsInStack.add(filename);
                            }
                        }
                    }
                }
                // Example: frames [a.m, b.mlapp, b.mlapp] with current index 0 give an empty file
                // and the list [b.mlapp], which is sent only if the previous list differed.
                if (!fileBeingExecuted.isEmpty() || !mlappsInStack.equals(fPreviousMlappsInStack)) {
                    fPreviousMlappsInStack = mlappsInStack;
                    sendDebugInfoToMatlab(fileBeingExecuted, lineBeingExecuted, mlappsInStack.toArray(new String[0]));
                }
            }
        });
    }

    private static boolean isMlappFile(String filename) {
        if (PlatformInfo.isWindows()) {
            // match the extension case-insensitively on Windows
            filename = filename.toLowerCase();
        }
        return FilenameUtils.isExtension(filename, "mlapp");
    }

    private static void sendDebugInfoToMatlab(String fullFilename, int lineNumber, String[] mlappsInStack) {
        Object[] args = new Object[3];
        args[0] = fullFilename;
        args[1] = lineNumber;
        args[2] = mlappsInStack;
        MatlabExecutor executor = MvmFactory.getCurrentMVM().getExecutor();
        Writer nullWriter = new NullWriter();
        // The feval asks for zero outputs, sends its output and error text to writers that discard
        // them, and its returned result is ignored.
        executor.submit(new MatlabFevalRequest("appdesigner.internal.application.processAppDebugInfo", 0,
                nullWriter, nullWriter, args));
    }


}
