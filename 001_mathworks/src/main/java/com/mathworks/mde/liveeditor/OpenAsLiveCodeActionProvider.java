/*
 * Adds two entries to the Open menu section for MATLAB code files: one for scripts and one for
 * functions, each opening the selected file through the live editor. isApplicable limits the
 * provider to non-folder entries whose location MLFileUtils accepts as an M-file. configureActions
 * then defines both actions in the registry, giving each a run body, a context-menu visibility
 * test and an enabled test. Every body and test reads only the first selected entry. The run body
 * publishes a message when running in MATLAB Online and otherwise calls LiveEditorApplication with
 * the desktop main frame.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.util.Predicate;

import java.util.ResourceBundle;

/**
 * <p>
 *  Provider for actions associated with converting normal code to live code.
 * </p>
 */
public class OpenAsLiveCodeActionProvider implements ActionProvider {
    /**
     * Both menu labels are read from this bundle during class initialization, so a missing key
     * fails that initialization and neither action gets defined.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /**
     * The first argument is the action id, and the label is resolved once here; both definitions
     * share the OPEN menu section.
     */
    private static final ActionDefinition OPEN_AS_LIVE_CODE = new ActionDefinition("openAsLiveCode", CoreMenuSection.OPEN.getSection(), BUNDLE.getString("OpenAsLiveCode.MenuItem.Label"));
    private static final ActionDefinition OPEN_AS_LIVE_FUNCTION = new ActionDefinition("openAsLiveFunction", CoreMenuSection.OPEN.getSection(), BUNDLE.getString("OpenAsLiveFunction.MenuItem.Label"));

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        // A null entry or a folder returns false before getLocation is called, so only file
        // entries reach the M-file check on their location string.
        return entry != null && !entry.isFolder() && MLFileUtils.isMFile(entry.getLocation().toString());
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        configureOpenAsLiveCode(registry);
        configureOpenAsLiveFunction(registry);
    }

    private void configureOpenAsLiveCode(ActionRegistry registry) {
        // The core OPEN action's definition is the anchor for both actions, so that action must
        // already be registered or getAction's null result is dereferenced here.
        ActionDefinition anchor = registry.getAction(CoreActionID.OPEN).getDefinition();
        registry.setActionPosition(anchor, OPEN_AS_LIVE_CODE);

        ActionConfiguration configuration = registry.defineAction(OPEN_AS_LIVE_CODE);
        configuration.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                // The action is registered under explicit single-file selection, so only index 0
                // is read, and the file is passed on as a java.io.File built from its location.
                FileSystemEntry entry = input.getSelection().get(0);
                // In MATLAB Online the file goes out as the payload of a message-service publish
                // on this channel instead of opening a desktop window.
                if (MatlabPlatformUtil.isMatlabOnline()) {
                    MessageServiceFactory.getMessageService().publish("/mlx/service/openAsLiveScript", entry.getLocation().toFile());
                } else {
                    LiveEditorApplication.openAsLiveCode(MatlabDesktopServices.getDesktop().getMainFrame(), entry.getLocation().toFile());
                }
                // Both branches return COMPLETED without checking any result from the publish or
                // open call.
                return Status.COMPLETED;
            }
        });

        // The item is shown only when MFileTypeFinder classifies the entry as SCRIPT; equals is
        // called on the finder's result, so that result must not be null.
        configuration.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            @Override
            public boolean accept(ActionInput input) {
                final FileSystemEntry selectedEntry = input.getSelection().get(0);
                return MFileTypeFinder.findMFileType(selectedEntry).equals(MFileType.SCRIPT);
            }
        });

        // Enabling delegates to OpenAsLiveCode.isApplicable with SCRIPT, which is a separate check
        // from the visibility test above.
        configuration.setEnabled(new Predicate<ActionInput>() {
            @Override
            public boolean accept(ActionInput input) {
                final FileSystemEntry selectedEntry = input.getSelection().get(0);
                return OpenAsLiveCode.isApplicable(selectedEntry, MFileType.SCRIPT);
            }
        });
    }

    private void configureOpenAsLiveFunction(ActionRegistry registry) {
        ActionDefinition anchor = registry.getAction(CoreActionID.OPEN).getDefinition();
        registry.setActionPosition(anchor, OPEN_AS_LIVE_FUNCTION);

        ActionConfiguration configuration = registry.defineAction(OPEN_AS_LIVE_FUNCTION);
        // This is the same run body as the script action: it publishes to the same channel when
        // online and otherwise calls the same openAsLiveCode method.
        configuration.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                FileSystemEntry entry = input.getSelection().get(0);
                if (MatlabPlatformUtil.isMatlabOnline()) {
                    MessageServiceFactory.getMessageService().publish("/mlx/service/openAsLiveScript", entry.getLocation().toFile());
                } else {
                    LiveEditorApplication.openAsLiveCode(MatlabDesktopServices.getDesktop().getMainFrame(), entry.getLocation().toFile());
                }

                return Status.COMPLETED;
            }
        });

        // Visibility requires the FUNCTION type, and one entry has a single type, so this item and
        // the script item never both appear for one file.
        configuration.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            @Override
            public boolean accept(ActionInput input) {
                final FileSystemEntry selectedEntry = input.getSelection().get(0);
                return MFileTypeFinder.findMFileType(selectedEntry).equals(MFileType.FUNCTION);
            }
        });

        // Unlike the script action, enabling repeats the visibility test, so whenever this item is
        // visible it is also enabled.
        configuration.setEnabled(new Predicate<ActionInput>() {
            @Override
            public boolean accept(ActionInput input) {
                final FileSystemEntry selectedEntry = input.getSelection().get(0);
                return MFileTypeFinder.findMFileType(selectedEntry).equals(MFileType.FUNCTION);
            }
        });
    }
}
