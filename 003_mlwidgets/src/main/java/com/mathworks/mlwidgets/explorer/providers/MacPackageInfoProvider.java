/*
 * On macOS, for directories that FileUtils identifies as native Mac packages, replaces the
 * explorer's Open action. Each selected package is passed to the system "open" command through
 * MATLAB's unix function. Each eval reports back through a CompletionObserver that marks a
 * per-document Status completed and shows an error dialog when the command's exit status is
 * nonzero. getFileInfo returns null, so these packages get no file info from this provider.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public final class MacPackageInfoProvider implements FileInfoProvider, ActionProvider {

    @Override
    public boolean isApplicable(FileWithAttributes target) {
        // All three tests must pass, so on any other platform this provider never applies.
        return PlatformInfo.isMacintosh() && target.isDirectory() && FileUtils.isANativeMacPackage(target.getFile());
    }

    @Override
    public void configureActions(ActionRegistry actionRegistry) {
        actionRegistry.getAction(CoreActionID.OPEN).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
                @Override
                public Status run(ActionInput input) {
                    final List<Status> children = new ArrayList<Status>();
                    // The label uses the single or multiple progress wording depending on the size
                    // of the selection.
                    String progressLabel = CoreActionProvider.formatLabel("progress.open", "progress.open.multiple", input.getSelection());

                    for (final Document document : (List<Document>) (List) input.getSelection()) {
                        Status currentStatus = new Status(progressLabel, true);
                        /* Quote the path for the shell, then for the MATLAB string literal. */
                        String shellPath = "'" + document.getFile().getAbsolutePath().replace("'", "'\\''") + "'";
                        String completeCommand = "unix('open " + StringUtils.quoteSingleQuotes(shellPath) + "')";
                        // Each document is run by its own Matlab instance and its own eval.
                        new Matlab().eval(completeCommand, new CompletionObserver() {
                                @Override
                                public void completed(int tag, Object error) {
                                    // The status is completed before the result is checked, so a
                                    // failed open still finishes its progress entry.
                                    currentStatus.markCompleted();
                                    // The callback argument is read as an Object array whose first
                                    // element is a double array. Its first value is the status
                                    // returned by unix, and anything other than 0 shows the error
                                    // dialog.
                                    if (((double[])((Object[])error)[0])[0] != 0) {
                                        MJOptionPane.showMessageDialog(null,
                                                                       ExplorerResources.getString("open.outside.error"),
                                                                       ExplorerResources.getString("open.outside.error.title"),
                                                                       JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                            });
                    }
                    return new Status(children);
                }
            });
    }

    @Override
    public FileInfo getFileInfo(FileWithAttributes target) {
        return null;
    }
}
