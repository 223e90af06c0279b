/*
 * Adds the compare entries to the file browser's context menu and installs their key bindings. One
 * DocumentDiffToolInfo is shared by the selected-files action, the unsaved-changes action and the
 * compare-against submenu. Each menu component provider first hands the current ActionInput to it,
 * then refreshes the matching control, then returns a new menu component, so enabled state and
 * file lookups reflect the selection the menu was built for. The info object turns the selection
 * into files, dirty state and autosave files, and starts each comparison on its own thread.
 */
package com.mathworks.mde.difftool;

import com.mathworks.explorer.KeyBindingProvider;
import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.model.editorfs.EditorFileSystem;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class DiffActionProvider implements ActionProvider, KeyBindingProvider {
    private final static ActionDefinition sDiffSelectedActionPlaceholder = new ActionDefinition("diffSelectedFiles", CoreMenuSection.DIFF_SCM.getSection(), "diffSelectedFiles");
    private final static ActionDefinition sDiffMenuPlaceholder = new ActionDefinition("diffMenu", CoreMenuSection.DIFF_SCM.getSection(), "diffMenu");
    private final static ActionDefinition sDiffEditorActionPlaceholder = new ActionDefinition("diffAgainstEditor", CoreMenuSection.DIFF_SCM.getSection(), "diffAgainstEditor");

    private final SelectedFilesDiffToolAction fDiffSelectedAction;
    private final UnsavedChangesDiffToolAction fDiffEditorAction;
    private final FileDiffToolMenu fFileDiffToolMenu;
    /**
     * Shared by all three controls; since each setInput replaces its selection, whichever menu was
     * built last decides what any of them acts on.
     */
    private final DocumentDiffToolInfo fDiffToolInfo;

    public DiffActionProvider() {
        fDiffToolInfo = new DocumentDiffToolInfo();
        fDiffSelectedAction = new SelectedFilesDiffToolAction(fDiffToolInfo);
        fDiffEditorAction = new UnsavedChangesDiffToolAction(fDiffToolInfo);
        fFileDiffToolMenu = new FileDiffToolMenu(fDiffToolInfo);
    }

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        // Every entry is rejected when running in MATLAB Online, so none of the compare actions
        // appears there; otherwise all entries qualify.
        if (MatlabPlatformUtil.isMatlabOnline()) {  // Do not add actions in MATLAB Online context
            return false;
        }
        return true;
    }

    @Override
    public void installKeyBindings(JComponent component, int instances) {
        // Autosave and browse bindings use the given instance count; the selected-files binding is
        // always added with WHEN_FOCUSED.
        fFileDiffToolMenu.installKeyBindings(component, instances);
        // Key binding for comparing 2 selected files
        MatlabKeyBindings.getManager().addKeyBindings(component, JComponent.WHEN_FOCUSED, fDiffSelectedAction.getAction());
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        registry.defineAction(sDiffSelectedActionPlaceholder)
                .setMenuComponentProvider(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, new ActionComponentProvider() {
                    @Override
                    public JComponent getComponent(ActionInput input) {
                        // setInput must come before updateActionStatus, because the status check
                        // reads files from the shared info.
                        fDiffToolInfo.setInput(input);
                        fDiffSelectedAction.updateActionStatus();
                        return new MJMenuItem(fDiffSelectedAction.getAction());
                    }
                });

        ActionConfiguration configuration = registry.defineAction(sDiffEditorActionPlaceholder);
        configuration.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            @Override
            public boolean accept(ActionInput input) {
                // Shown only for a single selected entry that is dirty, as defined by isDirty
                // below.
                return input.getSelection().size() == 1 && isDirty(input.getSelection());
            }
        });
        configuration.setMenuComponentProvider(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, new ActionComponentProvider() {
            @Override
            public JComponent getComponent(ActionInput input) {
                fDiffToolInfo.setInput(input);
                fDiffEditorAction.updateActionStatus();
                // The action's label is replaced here with the explorer's own resource string each
                // time the item is built.
                fDiffEditorAction.getAction().setName(ExplorerResources.getString("context.diffEditor"));
                return new MJMenuItem(fDiffEditorAction.getAction());
            }
        });

        registry.defineAction(sDiffMenuPlaceholder)
                .setMenuComponentProvider(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, new ActionComponentProvider() {
                    @Override
                    public JComponent getComponent(ActionInput input) {
                        fDiffToolInfo.setInput(input);
                        fFileDiffToolMenu.updateActionStatus();
                        MJMenu menu = fFileDiffToolMenu.getMenu();
                        // Overrides the text the menu took from the submenu action's dirty or
                        // clean name.
                        menu.setText(ExplorerResources.getString("context.compareAgainst"));
                        return menu;
                    }
                });
    }

    /**
     * True only for exactly one real, non-folder entry with unsaved edits in either the editor
     * file system or a Live Editor client; the checks short-circuit in that order, so folders and
     * non-real entries never reach the dirty lookups.
     */
    private static boolean isDirty(final List<FileSystemEntry> selection) {
        return selection.size() == 1 && selection.get(0).isReal() && !selection.get(0).isFolder() && isSelectedEntryDirty(selection.get(0));
    }

    private static boolean isSelectedEntryDirty(FileSystemEntry entry) {
        return EditorFileSystem.getInstance().isDirty(entry.getLocation()) || isFileInLiveEditorDirty(entry.getLocation());
    }

    /**
     * A Live Editor client counts only when one exists for the file and the file path is not an
     * mlx file; an mlx file open in the Live Editor is reported as not dirty here.
     */
    private static boolean isFileInLiveEditorDirty(FileLocation entry) {
        final LiveEditorClient liveEditorClient = LiveEditorApplication.findLiveEditorClient(new FileStorageLocation(entry.toFile()));
        if (liveEditorClient != null && !MlxFileUtils.isMlxFile(entry.toFile().toString())) {
            return liveEditorClient.isDirty();
        }
        return false;
    }

    /**
     * A single class for unsaved changes, selected files and file-based compare actions when in the editor context
     */
    public static class DocumentDiffToolInfo
            implements FileDiffToolInfo, SelectedFilesDiffToolInfo, UnsavedChangesDiffToolInfo {
        /**
         * Entries as returned by VirtualFileSystem.getUnderlyingEntryIfMountPoint in setInput;
         * starts empty, so getFile and getFiles return null before any input arrives.
         */
        private List<FileSystemEntry> fSelection = new ArrayList<FileSystemEntry>();
        private Component fComponent;

        /**
         * Releases the MATLAB-accessible stubs held for the previous selection, logging and
         * skipping any that fail, before storing the new selection as a fresh list along with the
         * input's component.
         */
        public synchronized void setInput(ActionInput input) {
            for (FileSystemEntry fileSystemEntry : fSelection) {
                try {
                    MLFileSystemUtils.releaseMatlabAccessibleStub(fileSystemEntry);
                } catch (IOException ex) {
                    Log.logException(ex);
                }
            }

            fSelection = new ArrayList<>();
            for (FileSystemEntry ununderlyingEntry : input.getSelection()) {
                fSelection.add(VirtualFileSystem.getUnderlyingEntryIfMountPoint(ununderlyingEntry));
            }
            fComponent = input.getComponent();
        }

        @Override
        public String getText() {
            // Text of document, for the usual case of a single selected file that needs comparing to unsaved changes
            if (!isDirty()) {
                // Null unless the selection is a single dirty file, so callers get text only when
                // there is something unsaved to compare.
                return null;
            }
            final File file = fSelection.get(0).getLocation().toFile();
            final LiveEditorClient liveEditorClient = LiveEditorApplication.findLiveEditorClient(new FileStorageLocation(file));
            // An open Live Editor client takes precedence and supplies its M content; otherwise
            // the text comes from the MATLAB editor open on the file, with system line endings.
            if (liveEditorClient != null) {
                return liveEditorClient.getMContent();
            } else {
                FileStorageLocation fileStorageLocation = new FileStorageLocation(file);
                return MLEditorServices.getEditorApplication().getEditor(fileStorageLocation).getTextWithSystemLineEndings();
            }
        }

        @Override
        public synchronized File getFile() {
            // File, for the usual case of a single selected file that needs comparing to unsaved changes
            // or to browse and compare
            if (fSelection.isEmpty()) {
                // An empty selection gives null; otherwise only the first entry is used, even when
                // several are selected.
                return null;
            }
            try {
                return MLFileSystemUtils.getMatlabAccessibleStub(fSelection.get(0)).getLocation().toFile();
            } catch (IOException e) {
                Log.logException(e);
                // If the stub lookup fails, the error is logged and the entry's own location is
                // returned instead.
                return fSelection.get(0).getLocation().toFile();
            }
        }

        @Override
        public synchronized File[] getFiles() {
            // Files, for the case of two selected files in the current folder that need comparing
            if (!fSelection.isEmpty()) {
                List<File> files = new ArrayList<File>();
                for (FileSystemEntry fileSystemEntry : fSelection) {
                    try {
                        // Entries whose stub lookup throws are logged and left out, so the array
                        // can be shorter than the selection: two selected with one failing yields
                        // one file, which keeps the two-file action disabled.
                        files.add(MLFileSystemUtils.getMatlabAccessibleStub(fileSystemEntry).getLocation().toFile());
                    } catch (IOException e) {
                        Log.logException(e);
                    }
                }
                if (files.isEmpty()) {
                    // Null rather than an empty array when every lookup failed.
                    return null;
                } else {
                    return files.toArray(new File[files.size()]);
                }
            }
            return null;
        }

        @Override
        public synchronized File getAutoSaveFile() {
            File f = getFile();
            if (f != null) {
                // The autosave path is derived from the file's name and parent folder, and is
                // returned only if that file exists on disk; null otherwise.
                File autoFile = AutoSaveUtils.translateToAutoSaveFile(f.getName(), f.getParent());
                if (autoFile != null && autoFile.exists()) {
                    return autoFile;
                }
            }
            return null;
        }

        @Override
        public synchronized Component getComponentForDialog() {
            return fComponent;
        }

        @Override
        public boolean isSingleFileActive() {
            return fSelection.size() == 1;
        }

        @Override
        public void executeDiffRunnable(Runnable runnable) {
            // Stubs are filled on the calling thread for every selected entry before the worker
            // starts; fill failures are logged and the runnable still runs.
            for (FileSystemEntry fileSystemEntry : fSelection) {
                try {
                    MLFileSystemUtils.fillMatlabAccessibleStub(fileSystemEntry);
                } catch (IOException ex) {
                    Log.logException(ex);
                }
            }
            // Each comparison gets its own thread named DiffActionProvider, so the caller returns
            // without waiting for the comparison.
            new Thread(runnable, "DiffActionProvider").start();
        }

        @Override
        public boolean isDirty() {
            return DiffActionProvider.isDirty(fSelection);
        }

        /**
         * Always false, so FileDiffToolMenu's submenu name depends only on isDirty.
         */
        @Override
        public boolean isBuffer() {
            // Editor always has a file in system
            return false;
        }
    }

}
