/*
 * Wires the actions that hand files to the operating system: opening entries with the platform's
 * default application, showing the current folder, and revealing selected entries in Explorer or
 * Finder. configureActions binds code, labels and enablement to actions looked up by CoreActionID,
 * with visibility chosen once from java.awt.Desktop support. Both action bodies take their entries
 * from the selection, falling back to the current location, and create a Status per underlying
 * entry. Finder reveal runs asynchronously through MATLAB eval and completes its status only in
 * the final callback.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Converter;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import javax.swing.JOptionPane;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoreExternalActionProvider implements ActionProvider {
    
    /**
     * One shared MATLAB engine handle runs the asynchronous osascript commands in showInFinder.
     */
    private static final Matlab sMatlab = new Matlab();

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        return true;
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        Predicate<ActionInput> setContextMenuParameter;
        Predicate<ActionInput> setEnabledParameter;
        // When Desktop OPEN is unavailable, open-outside and show-folder are both hidden and
        // disabled outright. When it is available, they are always enabled but appear on the
        // context menu only through the NO_DIRECTORIES predicate.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            setContextMenuParameter = ActionPredicates.NO_DIRECTORIES;
            setEnabledParameter = ActionConfiguration.ALWAYS;
        } else {
            setEnabledParameter = ActionConfiguration.NEVER;
            setContextMenuParameter = ActionConfiguration.NEVER;
        }
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setVisibleOnContextMenu(setContextMenuParameter);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(setEnabledParameter);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                return openOutsideMatlab(input);
            }
        });
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setLabel(new Converter<ActionInput, String>() {
            @Override
            public String convert(ActionInput input) {
                return ExplorerResources.getString("context.openOutsideMatlab");
            }
        });
        registry.getAction(CoreActionID.SHOW_FOLDER_IN_FILESYSTEM).setVisibleOnContextMenu(setContextMenuParameter);
        registry.getAction(CoreActionID.SHOW_FOLDER_IN_FILESYSTEM).setEnabled(setEnabledParameter);
        // Show-folder shares locateOnDisk with locate-on-disk; only the selection mode differs.
        registry.getAction(CoreActionID.SHOW_FOLDER_IN_FILESYSTEM).setCode(SelectionMode.CURRENT_LOCATION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                return locateOnDisk(input);
            }
        });
        // No visibility is set here for locate-on-disk; it is enabled by the NOT_X_WINDOWS
        // predicate, independent of Desktop support.
        registry.getAction(CoreActionID.LOCATE_ON_DISK).setEnabled(ActionPredicates.NOT_X_WINDOWS);
        registry.getAction(CoreActionID.LOCATE_ON_DISK).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                return locateOnDisk(input);
            }
        });
    }

    private static Status openOutsideMatlab(ActionInput input) {
        List<Status> result = new ArrayList<>();
        List<FileSystemEntry> selection = getSelectionOrCurrentLocation(input);
        String label = CoreActionProvider.formatLabel("progress.open", "progress.open.multiple", selection);
        for (FileSystemEntry file : FileSystemUtils.getUnderlyingEntries(selection)) {
            // Each underlying entry gets its own status with the shared label, added to result
            // before the work so the returned Status covers every entry.
            Status currentStatus = new Status(label, true);
            result.add(currentStatus);
            try {
                // Shortcuts and links are resolved before the entry is mapped to a
                // MATLAB-accessible one. If either step or the open throws, the dialog names
                // whatever file was held at that point, and finally still marks the status
                // completed so the progress ends.
                file = file.getSystem().followShortcutOrLink(file);
                file = MLFileSystemUtils.getMatlabAccessibleEntry(file);
                openSelectionOrCurrentLocationOutsideMatlab(currentStatus, file);
            } catch (Exception e) {
                MJOptionPane.showMessageDialog(input.getComponent(),
                                               MessageFormat.format(ExplorerResources.getString("open.outside.error"), file.getName()),
                                               ExplorerResources.getString("open.outside.error.title"),
                                               JOptionPane.ERROR_MESSAGE);
            } finally {
                currentStatus.markCompleted();
            }
        }
        return new Status(result);
    }

    /**
     * On Windows, Desktop.open is tried first, with rundll32 ShellExec_RunDLL as the fallback when
     * it throws IOException. macOS uses Desktop.open only, Linux defers to LinuxOpenHelper, and
     * any other platform does nothing.
     */
    private static void open(Path path) throws IOException, URISyntaxException {
        Desktop desktop = Desktop.getDesktop();
        if (PlatformInfo.isWindows()) {
            try {
                desktop.open(path.toFile());
            } catch (IOException ioException) {
                Runtime.getRuntime().exec(new String[]{"rundll32", "SHELL32.DLL,ShellExec_RunDLL", path.toAbsolutePath().toString()});
            }
        } else if (PlatformInfo.isMacintosh()) {
            desktop.open(path.toFile());
        } else if (PlatformInfo.isLinux()) {
            LinuxOpenHelper.open(path);
        }
    }

    private static Status locateOnDisk(ActionInput input) {
        List<Status> result = new ArrayList<>();
        List<FileSystemEntry> selection = getSelectionOrCurrentLocation(input);
        String label = CoreActionProvider.formatLabel("progress.locating", "progress.locating.multiple", selection);
        for (FileSystemEntry file : FileSystemUtils.getUnderlyingEntries(selection)) {
            Status currentStatus = new Status(label, true);
            // Entries that are not real are skipped. An IOException from one entry shows the
            // platform error dialog, and the loop continues with the next entry.
            if (file.isReal()) {
                try {
                    locateAndOpenFilePathOnDisk(currentStatus, input, file);
                } catch (IOException ioException) {
                    MJOptionPane.showMessageDialog(input.getComponent(),
                                                   ExplorerResources.getString("open.selectioninfilesystem.platform.error"),
                                                   ExplorerResources.getString("open.selectioninfilesystem.platform.error.title"),
                                                   JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        return new Status(result);
    }

    public static void locateAndOpenFilePathOnDisk(Status currentStatus, ActionInput input, FileSystemEntry file) throws IOException {
        // An empty selection means the entry came from the current location, so the folder itself
        // is opened; otherwise the entry is revealed in the native file browser. A
        // URISyntaxException is only printed.
        if (input.getSelection().isEmpty()) {
            try {
                openSelectionOrCurrentLocationOutsideMatlab(currentStatus, file);
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
        } else {
            showSelectionInNativeFileBrowser(currentStatus, file);
        }
    }

    private static void showSelectionInNativeFileBrowser(Status currentStatus, FileSystemEntry file) {
        if (PlatformInfo.isMacintosh()) {
            showInFinder(file, currentStatus);
        } else if (PlatformInfo.isWindows()) {
            NativeCfb.shellExecuteExplore(file.getLocation().toString());
            currentStatus.markCompleted();
        } else {
            // This unchecked exception is not caught by locateOnDisk, which handles only
            // IOException.
            throw new IllegalStateException("locate on disk is not supported on this platform.");
        }
    }

    public static void openSelectionOrCurrentLocationOutsideMatlab(final Status currentStatus, final FileSystemEntry file) throws IOException, URISyntaxException {
        File fileToShowOnPath = new File(file.getLocation().toString());
        // A location that no longer exists is not opened, but the status is still completed so the
        // progress ends.
        if (!fileToShowOnPath.exists()) {
            currentStatus.markCompleted();
        } else {
            open(fileToShowOnPath.toPath());
            currentStatus.markCompleted();
        }
    }

    private static List<FileSystemEntry> getSelectionOrCurrentLocation(ActionInput input) {
        List<FileSystemEntry> result = input.getSelection();
        if (result.isEmpty()) {
            // The fallback is a fixed-size, one-element list holding the current location.
            result = Arrays.asList(input.getLocation());
        }
        return result;
    }

    private static void showInFinder(final FileSystemEntry file, final Status status) {
        assert PlatformInfo.isMacintosh();
        assert file.isReal();
        // Escape the path for the AppleScript string, the shell's single quotes and the MATLAB string literal.
        final String escapedPath = file.getLocation().toString()
                .replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("'", "'\\''").replace("'", "''");
        // Single quotes are doubled because the command is a MATLAB string literal.
        final String selectCommand = "unix 'osascript -e ''tell app \"Finder\" to select file \"" + escapedPath + "\" as POSIX file'''";
        // Finder is told to select the file first and is activated only in the completion
        // callback, so the window comes forward with the selection made; the status completes
        // after the second command. For a path ending in it's, the shell step gives it'\''s and
        // the MATLAB doubling then gives it''\''''s.
        sMatlab.eval(selectCommand, new CompletionObserver() {
            @Override
            public void completed(int evalStatus, Object result) {
                final String activateCommand = "unix 'osascript -e ''tell app \"Finder\" to activate'''";
                sMatlab.evalNoOutput(activateCommand, new CompletionObserver() {
                    @Override
                    public void completed(int evalStatus, Object result) {
                        status.markCompleted();
                    }
                });
            }
        });
    }
}
