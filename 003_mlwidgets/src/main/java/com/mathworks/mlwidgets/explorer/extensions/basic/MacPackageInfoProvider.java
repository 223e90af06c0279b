/*
 * Treats native Mac package directories as openable items outside MATLAB Online and replaces the
 * explorer's Open action for them. The Open code goes through every selected entry, resolves
 * shortcuts or links, converts each to a MATLAB-accessible entry and has MATLAB run the shell's
 * open command on its path. Each entry gets its own Status, and the combined Status is returned at
 * once while completion arrives asynchronously. An IOException while resolving, or a nonzero
 * MATLAB execution status, produces an error dialog naming the file.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Support for Mac packages.
 *
 */
public final class MacPackageInfoProvider implements FileInfoProvider, ActionProvider {

    @Override
    public boolean isApplicable(FileSystemEntry file) {
        // In MATLAB Online the provider never applies, and the native package check on a local
        // File is not reached.
        if(MatlabPlatformUtil.isMatlabOnline()){
            return false;
        }
        // The location string is turned into a java.io.File so the native package test runs
        // against the local disk.
        return FileUtils.isANativeMacPackage(new File(file.getLocation().toString()));
    }

    @Override
    public void configureDecorations(FileSystemEntry file, FileDecorators decorators, FileDecorations decorations) {
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        // Replaces the Open code for explicit multiple selections with code that hands each
        // package to the operating system.
        registry.getAction(CoreActionID.OPEN).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput input) {
                List<Status> result = new ArrayList<Status>();
                String label = CoreActionProvider.formatLabel("progress.open", "progress.open.multiple", input.getSelection());
                for (FileSystemEntry file : input.getSelection()) {
                    Status currentStatus = new Status(label, true);
                    // The status is recorded before the try, so an entry that fails to resolve
                    // still appears in the combined result and is marked completed in the catch.
                    result.add(currentStatus);
                    try {
                        // Reassigning file means the catch's error dialog names the followed entry
                        // when only the MATLAB-accessible conversion fails.
                        file = file.getSystem().followShortcutOrLink(file);
                        final FileSystemEntry fileName = MLFileSystemUtils.getMatlabAccessibleEntry(file);
                        // quote the path for the shell, then the whole shell command for MATLAB
                        String shellPath = "'" + fileName.toString().replace("'", "'\\''") + "'";
                        // Example: a path /x/it's.app becomes the shell argument '/x/it'\''s.app',
                        // so the shell sees one argument even with embedded quotes.
                        String command = "unix('" + StringUtils.quoteSingleQuotes("open " + shellPath) + "')";
                        // eval returns before the command runs; the observer is called when MATLAB
                        // finishes.
                        new Matlab().eval(command, new CompletionObserver() {
                            @Override
                            public void completed(int i, Object o) {
                                // Marked completed whatever the outcome, so a failed open does not
                                // leave the progress status pending.
                                currentStatus.markCompleted();
                                // Any nonzero execution status counts as failure and shows the
                                // error for the resolved entry.
                                if (Matlab.getExecutionStatus(i) != 0) {
                                    showError(input.getComponent(), fileName);
                                }
                            }
                        });
                    }
                    catch (IOException iox) {
                        currentStatus.markCompleted();
                        showError(input.getComponent(), file);
                    }
                }
                // Combines the per-file statuses; it is returned before the MATLAB commands
                // finish.
                return new Status(result);
            }
        });
    }

    /**
     * Shows a modal error dialog over the given component, inserting the entry's name into the
     * "open.outside.error" resource text.
     */
    private static void showError(JComponent parent, FileSystemEntry file) {
        MJOptionPane.showMessageDialog(parent,
                MessageFormat.format(ExplorerResources.getString("open.outside.error"), file.getName()),
                ExplorerResources.getString("open.outside.error.title"),
                JOptionPane.ERROR_MESSAGE);
    }

}
